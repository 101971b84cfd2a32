// Stand-in for the ads SDK's banner view: there is no ad server, so every load ends with a
// no-fill failure reported to the listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extends View directly, whereas the SDK's AdView is a ViewGroup that holds the ad's child views.
 */
public class AdView extends View {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is read when the failure is delivered, so one set right after this call
     * still hears about it.
     */
    public void loadAd(AdRequest request) {
        mainHandler.post(() -> {
            AdListener listener = adListener;
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    // No ad is ever shown, so there is nothing to pause or resume.
    public void pause() {
    }

    public void resume() {
    }

    /** A load still in flight reports to no one. */
    public void destroy() {
        adListener = null;
    }
}
