/*
 * Exposes the app's JPush message permission name as a String constant.
 */
package com.raldevan.caijie;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.raldevan.caijie.permission.JPUSH_MESSAGE";
  }
}
