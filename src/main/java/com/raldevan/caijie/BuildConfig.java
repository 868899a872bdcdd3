package com.raldevan.caijie;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
