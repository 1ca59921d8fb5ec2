package com.valbeno;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
