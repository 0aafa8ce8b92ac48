/*
 * Manages two interstitial ads, a main one and an other one, using the Google Mobile Ads SDK. The
 * constructor builds both and starts loading the main ad. Whether that load succeeds or fails, the
 * main listener posts an event to VDApp.bus and then starts loading the other ad, which reloads
 * itself each time it is closed. Callers fetch the ads through the getters, show them, and use
 * shouldShowAd to decide when.
 */
package videodownloader.photodownloader.helper;

import android.content.Context;

import net.hibodevlop.easyinstadownloader.R;

import videodownloader.photodownloader.VDApp;

public class InterstitialAdManager {
    private com.google.android.gms.ads.InterstitialAd mainInterstitial;
    private com.google.android.gms.ads.InterstitialAd otherInterstitial;

    private com.google.android.gms.ads.AdRequest mainAdRequest;
    private com.google.android.gms.ads.AdRequest otherAdRequest;
    private Context context;

    private final int mainAdFrequency = 3;
    private final int otherAdFrequency = 3;

    private final int adGroupSize = 2;

    public InterstitialAdManager(Context context) {
        this.context = context;
        // initAds must run first, since loadMainAd uses the ad and the request that it creates.
        initAds();
        loadMainAd();
    }


    private void initAds() {
        mainInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        // The unit id is chosen once here from AppConfig.useTestAds, so changing the flag later
        // does not affect this instance.
        mainInterstitial.setAdUnitId(AppConfig.useTestAds ? context.getString(R.string.interstitial_ad_unit_id_test) :
                context.getString(R.string.interstitial_ad_unit_id_main_3));
        mainAdRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

        mainInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                VDApp.bus.post(new BusEvents.AdLoadedEvent());
                loadOtherAd();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                VDApp.bus.post(new BusEvents.AdFailedEvent());
                // Because the other ad is loaded after either outcome, it starts loading only once
                // the main load has finished.
                loadOtherAd();
            }
        });

        otherInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        otherInterstitial.setAdUnitId(AppConfig.useTestAds ? context.getString(R.string.interstitial_ad_unit_id_test) :
                context.getString(R.string.interstitial_ad_unit_id_other_3));
        otherAdRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

        otherInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reloads right after closing so that a fresh ad is ready for the next show.
                loadOtherAd();
            }
        });
    }

    public void loadOtherAd() {
        otherInterstitial.loadAd(otherAdRequest);
    }

    public void loadMainAd() {
        mainInterstitial.loadAd(mainAdRequest);
    }

    public com.google.android.gms.ads.InterstitialAd getMainInterstitial() {
        return mainInterstitial;
    }

    public com.google.android.gms.ads.InterstitialAd getOtherInterstitial() {
        return otherInterstitial;
    }

    /**
     * For example, counts 3 and 6 give true, while 0, 4 and 5 give false.
     */
    public boolean shouldShowAd(int downloadCount) {
        // true for every nonzero multiple of mainAdFrequency

        return downloadCount != 0 && downloadCount % mainAdFrequency == 0;
    }
}
