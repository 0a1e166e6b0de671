package com.dranelio.ludoland;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dranelio.ludoland";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 207;
  public static final String VERSION_NAME = "2.0.47";
}
