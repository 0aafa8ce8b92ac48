package videodownloader.photodownloader.helper;

import android.content.Context;

import net.hibodevlop.easyinstadownloader.R;

import videodownloader.photodownloader.VDApp;

/**
 * Holds two interstitials: the main one is loaded once at creation, and the other is loaded after
 * the main one closes or fails.
 */
public class InterstitialAdManager {
    private com.google.android.gms.ads.g mainInterstitial;
    private com.google.android.gms.ads.g otherInterstitial;

    private com.google.android.gms.ads.c_2 mainAdRequest;
    private com.google.android.gms.ads.c_2 otherAdRequest;
    private Context context;

    /**
     * Used by shouldShowAd; otherAdFrequency and adGroupSize are not read in this class.
     */
    private final int mainAdFrequency = 3;
    private final int otherAdFrequency = 3;

    private final int adGroupSize = 2;

    public InterstitialAdManager(Context context) {
        this.context = context;
        initAds();
        // Only the main ad is requested here; the other ad is requested only from the listeners
        // below.
        loadMainAd();
    }


    private void initAds() {
        mainInterstitial = new com.google.android.gms.ads.g(context);
        mainInterstitial.a(AppConfig.useTestAds ? context.getString(R.string.interstitial_ad_unit_id_test) :
                context.getString(R.string.interstitial_ad_unit_id_main_3));
        mainAdRequest = new com.google.android.gms.ads.c_2.a_2().a();

        mainInterstitial.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void a() {
                super.a();
                VDApp.networkClient.c(new BusEvents.AdClosedEvent());
                loadOtherAd();
            }

            @Override
            public void c() {
                super.c();
            }

            @Override
            public void a(int i) {
                super.a(i);
                VDApp.networkClient.c(new BusEvents.AdFailedEvent());
                loadOtherAd();
            }
        });

        otherInterstitial = new com.google.android.gms.ads.g(context);
        otherInterstitial.a(AppConfig.useTestAds ? context.getString(R.string.interstitial_ad_unit_id_test) :
                context.getString(R.string.interstitial_ad_unit_id_other_3));
        otherAdRequest = new com.google.android.gms.ads.c_2.a_2().a();

        otherInterstitial.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void c() {
                super.c();
                loadOtherAd();
            }
        });
    }

    public void loadOtherAd() {
        otherInterstitial.a(otherAdRequest);
    }

    public void loadMainAd() {
        mainInterstitial.a(mainAdRequest);
    }

    public com.google.android.gms.ads.g getMainInterstitial() {
        return mainInterstitial;
    }

    public com.google.android.gms.ads.g getOtherInterstitial() {
        return otherInterstitial;
    }

    /**
     * For example, 3 and 6 give true while 0, 1 and 4 give false; a negative multiple such as -3
     * also gives true.
     */
    public boolean shouldShowAd(int downloadCount) {
        // true for every nonzero multiple of mainAdFrequency

        return downloadCount != 0 && downloadCount % mainAdFrequency == 0;
    }
}
