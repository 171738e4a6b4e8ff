/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.vellato.com.ng;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.vellato.com.ng.permission.C2D_MESSAGE";
  }
}
