package com.zalvono.finance.comp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
