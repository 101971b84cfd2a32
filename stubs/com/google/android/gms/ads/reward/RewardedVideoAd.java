// Stand-in for the ads SDK's rewarded video ad.
package com.google.android.gms.ads.reward;

import android.content.Context;

/**
 * Lacks the SDK's loadAd, isLoaded and show, so nothing is ever requested or shown.
 */
public interface RewardedVideoAd {
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void pause(Context context);

    void resume(Context context);

    void destroy(Context context);
}
