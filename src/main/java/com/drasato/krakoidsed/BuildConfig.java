package com.drasato.krakoidsed;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
