package com.dalrodex.report.utils;

/**
 * Sent to native code as ordinal(): Deposit 0, Withdraw 1.
 */
public enum WalletOperation {
    Deposit,
    Withdraw
}
