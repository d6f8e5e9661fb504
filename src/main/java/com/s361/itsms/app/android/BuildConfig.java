package com.s361.itsms.app.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
