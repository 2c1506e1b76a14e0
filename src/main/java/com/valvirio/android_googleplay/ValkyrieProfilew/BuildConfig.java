package com.valvirio.android_googleplay.ValkyrieProfilew;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.valvirio.android_googleplay.ValkyrieProfilew";
  public static final String BUILD_TYPE = "releaseSQEX";
  public static final String FLAVOR = "sqex_GP";
  public static final int VERSION_CODE = 10500;
  public static final String VERSION_NAME = "1.0.5";
  public static final int XAPK_FILE01_VERSION = 10500;
  public static final long XAPK_FILE01_SIZE = Long.parseLong("975994963");
}
