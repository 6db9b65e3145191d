package com.garnenix.membersapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garnenix.membersapp.fl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "MaFl";
  public static final int VERSION_CODE = 130;
  public static final String VERSION_NAME = "1.28.0";
  public static final boolean USE_PROXY = false;
  public static final String PROXY_PORT = "8888";
}
