package com.webapp.OnlineSMSMessaging;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
