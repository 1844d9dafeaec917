package com.dalrodex.api;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
