package com.mirolio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  // 'applicationId' in build.gradle
  public static final String APPLICATION_ID = "fr.ouestfrance.feuilleteur";
  public static final String BUILD_TYPE = "release";
  // 'productFlavors.flavor' in build.gradle
  public static final String FLAVOR = "ofrofjnProd";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  /**
   * If set to false, you will be using JSC instead. Android only.
   */
  public static final boolean IS_HERMES_ENABLED = true;

  public static final String APP_NAME = "Sample Newspaper";

  public static final String CLIENT = "ofr";

  public static final String BRAND = "ofjn";

  public static final String ADOBE_ID = "";

  public static final String ADOBE_ENV = "";

  public static final String WEBREADER = "https://webreader.example/";

  public static final String API_ENDPOINT = "https://reader-api.example/";

  public static final String LOAD_ADOBE_SDK = "false";

  public static final String COMMIT_HASH = "a7bf271fea296c3596adac7bbee4893b08003ed7";

  public static final String BRANCH_NAME = "master";

  public static final String FLAVOR_env = "prod";

  public static final String FLAVOR_client = "ofrofjn";
}
