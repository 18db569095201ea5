/*
 * Maps the color int stored in Constant.color to a style resource id and writes it to
 * Constant.theme. Both values are shared static state, so callers read Constant.theme after
 * calling setColorTheme. Matching is by exact int, and any value not listed falls back to
 * AppTheme.
 */
package com.welvabex.playtube.download.videorder.downloader;

import android.graphics.Color;

import com.welvabex.playtube.download.videoder.videodownloader.R;

class Methods {
    /**
     * Each case must equal the stored int exactly; a value that differs in any bit gets the
     * default theme.
     */
    public void setColorTheme() {
        switch (Constant.color) {
            // Only black is matched through a named constant; the other cases are literal color
            // ints.
            case Color.BLACK:
                Constant.theme = R.style.AppTheme_black;
                break;

            case -14575885: //bluee
                Constant.theme = R.style.AppTheme_bluee;
                break;
            case -16738680: //teal
                Constant.theme = R.style.AppTheme_teal;
                break;
            case -7617718: //lightgreen
                Constant.theme = R.style.AppTheme_lgreen;
                break;
            case -11751600: //green
                Constant.theme = R.style.AppTheme_green;
                break;
            case -3285959: //lime green
                Constant.theme = R.style.AppTheme_lime;
                break;
            case -5317: // yellow
                Constant.theme = R.style.AppTheme_yellow;
                break;
            case -16121: // amber yellow
                Constant.theme = R.style.AppTheme_amber;
                break;
            case -26624: //orange
                Constant.theme = R.style.AppTheme_orange;
                break;
            case -43230: //darkorange
                Constant.theme = R.style.AppTheme_dorange;
                break;
            case -769226: //red
                Constant.theme = R.style.AppTheme_red;
                break;
            case -1499549: //pink
                Constant.theme = R.style.AppTheme_pink;
                break;
            case -6543440: //darkpink
                Constant.theme = R.style.AppTheme_darpink;
                break;
            case -10011977: //violet
                Constant.theme = R.style.AppTheme_violet;
                break;
            case -12627531: //blue
                Constant.theme = R.style.AppTheme_blue;
                break;
            case -16728876: //cyan
                Constant.theme = R.style.AppTheme_cyan;
                break;
            case -16537100: //skyblue
                Constant.theme = R.style.AppTheme_skyblue;
                break;
            case -8825528: //brown
                Constant.theme = R.style.AppTheme_brown;
                break;
            case -6381922: //grey
                Constant.theme = R.style.AppTheme_grey;
                break;
            case -10453621: //darkgrey
                Constant.theme = R.style.AppTheme_gray;
                break;
            // Covers every color not listed above, including an unset value.
            default:
                Constant.theme = R.style.AppTheme;
                break;
        }
    }


}
