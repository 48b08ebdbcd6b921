// Stand-in for Google Mobile Ads (not served here): a banner showing a grey placeholder bar once loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        request.load(getContext(), () -> adListener, ok -> {
            loaded = ok;
            setBackgroundColor(ok ? Color.LTGRAY : Color.TRANSPARENT);
            requestLayout();
        });
    }

    /**
     * Does nothing here; the Google Mobile Ads AdView pauses its ad refreshing in pause.
     */
    public void pause() {
    }

    public void resume() {
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean show = loaded && adSize != null;
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(show ? getDefaultSize(0, widthSpec) : 0,
                show ? Math.round(adSize.getHeight() * density) : 0);
    }
}
