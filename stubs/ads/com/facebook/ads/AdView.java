// Stand-in for the Audience Network ad SDK, which no registry serves: a plain grey banner that
// fetches no ad and tells its listener at once whether it loaded.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View implements Ad {
    private final int height;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        height = (int) (size.height * context.getResources().getDisplayMetrics().density);
        setBackgroundColor(Color.LTGRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), height);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener == null) {
            return;
        }
        if (AudienceNetworkAds.initialized) {
            listener.onAdLoaded(this);
        } else {
            listener.onError(this, new AdError("AudienceNetworkAds is not initialized"));
        }
    }

    public void destroy() {
        listener = null;
    }
}
