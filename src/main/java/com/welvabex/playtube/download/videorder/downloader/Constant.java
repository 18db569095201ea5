/*
 * Static mutable settings shared across the package; DownloadActivity reads the theme resource
 * before inflating its layout.
 */
package com.welvabex.playtube.download.videorder.downloader;

import com.welvabex.playtube.download.videoder.videodownloader.R;

class Constant {
    public static Boolean isNavClicked = false;
    public static int nav_clicked;
    public static Boolean isToggle=true;
    public static int color = 0xFF3B5998;
    public static int theme = R.style.AppTheme;

}
