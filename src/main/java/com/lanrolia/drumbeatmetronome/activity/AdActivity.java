/*
 * Manages a banner ad view, a blank placeholder shown in its place, and a rewarded video ad, all
 * through the Mobile Ads SDK. onCreate initializes the SDK. onPostCreate then finds the banner and
 * the placeholder, makes a tap on the placeholder open the store page, and creates the rewarded ad
 * when an ad unit string is configured. loadBanner requests a banner, and its listener switches
 * between banner and placeholder through setBannerShown and showBlankSpace. The lifecycle
 * overrides pass pause, resume and destroy on to both ads, and a granted reward has its time
 * written to a private file.
 */
package com.lanrolia.drumbeatmetronome.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lanrolia.drumbeatmetronome.R;
import com.lanrolia.drumbeatmetronome.core.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/**
 *  Base activity that manages the banner and rewarded video ads
 */
public class AdActivity extends androidx.appcompat.app.AppCompatActivity implements RewardedVideoAdListener {

    /**
     * Looked up once in onPostCreate; it stays null when the layout has no such view, so every
     * banner method checks for null first.
     */
    private AdView adView = null;

    final int getAdViewId() {
        return R.id.adView_Admob;
    }

    final int getNoAdBlankId(){
        return R.id.button_NoAdMobBlank;
    }

    /**
     * Created in onPostCreate only when getRewardAdId returns a positive id; this activity is
     * registered as its listener.
     */
    private RewardedVideoAd rewardedVideoAd = null;

    /**
     * When true, loadBanner makes no request and shows the blank placeholder instead.
     */
    private boolean adBlocked = false;
    /**
     * Milliseconds since the epoch; saveRewardTime sets it before writing, so memory keeps the
     * value even when the file write fails.
     */
    private long lastRewardedTime = 0;

    /**
     * A fresh request with no extra options is built for each loadBanner call.
     */
    private AdRequest buildAdRequest() {

        AdRequest.Builder builder = new AdRequest.Builder();

        return builder.build();

    }

    /**
     * Google Play store search url opened from the blank ad space
     * @return store url
     */

    final String getStoreUrl(){
        // Opened by openStore when the blank placeholder is tapped.
        return "https://play.google.com/store/search?q=examplestudio";
    }

    /**
     * Reward ad ID to use. Return -1 for not showing ads.
     * @return reward ad ID
     */

    final int getRewardAdId() {
        String adId = getString(R.string.Admob_RewardVideoAD);
        // A string shorter than 20 characters counts as no ad unit and yields -1, so onPostCreate
        // skips the rewarded ad; otherwise the string's resource id is returned, not the string
        // itself.
        return (adId.length() < 20) ? -1 : R.string.Admob_RewardVideoAD;
    }

    /**
     * Writes the time as a serialized Long to LastRewardedTime.dat in the app's private files,
     * replacing any earlier value. Any exception gives false, and a stream that was already opened
     * is closed first.
     */
    protected boolean saveRewardTime(long time) {
        lastRewardedTime = time;
        ObjectOutput out = null;
        try {
            File file = getFileStreamPath("LastRewardedTime.dat");
            if (file == null) {
                return false;
            }

            out = new ObjectOutputStream (new FileOutputStream(file));
            out.writeObject(lastRewardedTime);
            out.close();

        } catch (Exception e) {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e1) {
                    return false;
                }
            }
            return false;
        }
        return true;
    }


    protected void openStore() {
        // Debug builds never leave the app for the store.
        if (Config.isDebugMode()){
            return;
        }
        Intent intent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(getStoreUrl())
        );
        startActivity(intent);
    }

    /**
     * When visible is true, the placeholder becomes GONE so it frees its space, and the banner is
     * shown. When false, the placeholder becomes INVISIBLE, which keeps its space while the banner
     * is GONE, so the layout does not shift.
     */
    public void setBannerShown(boolean visible) {

        int noAdBlankId = getNoAdBlankId();
        if (noAdBlankId != -1 ){
            findViewById(noAdBlankId).setVisibility(visible?View.GONE:View.INVISIBLE);
        }

        if (adView != null) {
            adView.setVisibility(visible?View.VISIBLE:View.GONE);
        }

    }

    /**
     * The banner is set to GONE whichever way visible goes; only the placeholder's visibility
     * follows the flag.
     */
    public void showBlankSpace(boolean visible) {

        int noAdBlankId = getNoAdBlankId();
        if (noAdBlankId != -1 ){
            findViewById(noAdBlankId).setVisibility(visible?View.VISIBLE:View.INVISIBLE);
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        }

    }

    public void loadBanner() {
        // In debug mode, when ads are blocked, or when there is no banner view, no request is sent
        // and the placeholder is shown at the bottom instead.
        if (!Config.isDebugMode() &&!adBlocked && adView != null) {
            try {
                adView.loadAd(buildAdRequest());
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        // A failed load swaps the placeholder into the banner's place.
                        showBlankSpace(true);
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdLoaded() {
                        // A successful load hides the placeholder and shows the banner.
                        setBannerShown(true);
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }
                });

            }catch (Exception e){
                // An exception during the request hides the banner; the placeholder stays
                // INVISIBLE but keeps its layout space.
                setBannerShown(false);
            }
            // Stops the method here so that a load attempt never falls through to showing the
            // placeholder.
            return;
        }
        showBlankSpace(true);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    @Override
    public void onDestroy() {
        // Both ads are released before the activity itself is torn down.
        if (rewardedVideoAd != null){
            rewardedVideoAd.destroy(this);
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (rewardedVideoAd != null){
            rewardedVideoAd.pause(this);
        }
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onPostCreate(android.os.Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        int adViewId = getAdViewId();
        // The null check keeps an already found view, so the lookup runs only once.
        if (adView == null && adViewId > 0) {
            adView = findViewById(adViewId);
        }

        int noAdBlankId = getNoAdBlankId();
        if (noAdBlankId > 0) {
            // A tap on the placeholder opens the store listing through openStore.
            findViewById(noAdBlankId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStore();
                }
            });
        }

        int rewardAdId = getRewardAdId();
        // Only one rewarded ad instance is created per activity, and only when an ad unit is
        // configured.
        if (rewardedVideoAd == null && rewardAdId > 0) {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            rewardedVideoAd.setRewardedVideoAdListener(this);
        }

    }

    @Override
    public void onResume() {
        // The rewarded ad resumes before super.onResume and the banner after it, the reverse of
        // the order used in onPause.
        if (rewardedVideoAd != null){
            rewardedVideoAd.resume(this);
        }
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Stores the wall-clock time of the reward through saveRewardTime; the result of the save
        // is not checked.
        saveRewardTime(System.currentTimeMillis());
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }


    /**
     * The remaining rewarded-video callbacks do nothing.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {}

    @Override
    public void onRewardedVideoAdLoaded() {}

    @Override
    public void onRewardedVideoAdOpened() {}

    @Override
    public void onRewardedVideoStarted() {}

    @Override
    public void onRewardedVideoCompleted() {}

}
