package com.ei.ei;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
