package com.LanvoDex.Spacecraft;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
