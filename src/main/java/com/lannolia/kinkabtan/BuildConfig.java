package com.lannolia.kinkabtan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
