package com.game.solitario;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
