package org.velbetia.t8zf;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
