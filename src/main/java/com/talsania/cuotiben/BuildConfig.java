package com.talsania.cuotiben;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.talsania.cuotiben";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zzjzd";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.2.0";
  public static final String PARAM_VERSION = "1002000";
  public static final String PARAM_DEVICE = "android";
  public static final int USER_SP_VERSION = 1;
  public static final int SP_VERSION = 1;
}
