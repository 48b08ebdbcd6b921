// Stand-in for Google Mobile Ads (not served here): an ad request; it loads only on a connected network.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    /**
     * Succeeds whenever a network is connected and fails with code 2 otherwise, while the Google
     * Mobile Ads SDK fetches an ad from a server.
     */
    void load(Context context, Supplier<AdListener> listener, Consumer<Boolean> onResult) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean ok = info != null && info.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            onResult.accept(ok);
            AdListener l = listener.get();
            if (l != null && ok) {
                l.onAdLoaded();
            } else if (l != null) {
                l.onAdFailedToLoad(new LoadAdError(2));
            }
        });
    }
}
