/*
 * Holds the full name of one custom app permission as a constant.
 */
package com.nordenor.sign;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.nordenor.sign.permission.JPUSH_MESSAGE";
  }
}
