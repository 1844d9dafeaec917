package com.dalrodex.report.utils;

/**
 * Sent to native code as ordinal(): Success 0, Failed 1, Cancel 2.
 */
public enum WalletResult {
    Success,
    Failed,
    Cancel
}
