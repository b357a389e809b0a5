package com.lorrevo;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
