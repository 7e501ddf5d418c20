package com.albelix.myfitapplib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.albelix.tdcleisure";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 410700;
  public static final String VERSION_NAME = "105.43";
  // Fields from build type: release
  public static final boolean SHOW_LOGS = false;
}
