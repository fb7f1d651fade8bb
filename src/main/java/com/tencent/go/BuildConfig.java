package com.tencent.go;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
