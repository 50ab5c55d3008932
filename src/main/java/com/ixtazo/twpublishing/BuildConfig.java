package com.ixtazo.twpublishing;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.example.newsreader";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sample_clientAcme";
  public static final int VERSION_CODE = 404371;
  public static final String VERSION_NAME = "4.3.7.1";
  // Fields from the variant
  public static final String FLAVOR_client = "sample_client";
  public static final String FLAVOR_company = "acme";
  public static final int MIN_SDK_VERSION = 19;
  public static final String GIT_BRANCH_NAME = "platform/4.9.8";
}
