/*
 * Holds the JPush message permission name as a string constant.
 */
package com.telvolio.webapp.ke;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.telvolio.kcxtdzq.permission.JPUSH_MESSAGE";
  }
}
