/*
 * Holds the string name of the app's C2D_MESSAGE permission as a compile-time constant.
 */
package com.welvabex.playtube.download.videoder.videodownloader;

public final class Manifest {

  public static final class permission {

    public static final String C2D_MESSAGE =
        "com.welvabex.playtube.download.videoder.videodownloader.permission.C2D_MESSAGE";
  }
}
