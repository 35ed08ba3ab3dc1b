package cn.dorrivex.wst;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
