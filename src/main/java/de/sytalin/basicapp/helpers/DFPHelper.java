package de.sytalin.basicapp.helpers;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

/**
 * Loads the DFP banner and interstitial of an ad zone. The activity that owns the banner passes
 * its pause, resume and destroy on through getAdView().
 */
public class DFPHelper {

    private PublisherAdView adView;
    private PublisherInterstitialAd interstitial;

    public void loadAdViewBanner(String zone, ViewGroup container, Activity activity) {
        adView = new PublisherAdView(activity);
        adView.setAdUnitId(zone);
        adView.setAdSizes(AdSize.BANNER);
        container.addView(adView);
        adView.loadAd(new PublisherAdRequest.Builder().build());
    }

    /**
     * The interstitial is shown as soon as it has loaded.
     */
    public void loadAdViewInterstitial(String zone, Activity activity) {
        interstitial = new PublisherInterstitialAd(activity);
        interstitial.setAdUnitId(zone);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitial.show();
            }
        });
        interstitial.loadAd(new PublisherAdRequest.Builder().build());
    }

    public void reloadAd() {
        if (adView != null) {
            adView.loadAd(new PublisherAdRequest.Builder().build());
        }
    }

    /**
     * @return the banner, or null before loadAdViewBanner
     */
    public PublisherAdView getAdView() {
        return adView;
    }
}
