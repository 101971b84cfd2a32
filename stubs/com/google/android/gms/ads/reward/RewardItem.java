// Stand-in for the ads SDK's reward granted by a rewarded video: callers read nothing from it.
package com.google.android.gms.ads.reward;

/**
 * Unlike the SDK's, this has no getType or getAmount.
 */
public interface RewardItem {
}
