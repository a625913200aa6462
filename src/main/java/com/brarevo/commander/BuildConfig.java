package com.brarevo.commander;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
