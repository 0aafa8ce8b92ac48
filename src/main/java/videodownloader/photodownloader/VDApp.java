/*
 * Application subclass that, when the process starts, sets up push notifications, crash reporting
 * and the download library, then creates the shared helper objects and exposes them through
 * getters. Other code reaches them through the static instance, which is only assigned during
 * onCreate.
 */
package videodownloader.photodownloader;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.onesignal.OneSignal;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import io.fabric.sdk.android.Fabric;

import videodownloader.photodownloader.helper.AppUtils;
import videodownloader.photodownloader.helper.InterstitialAdManager;
import videodownloader.photodownloader.helper.PreferencesManager;
import videodownloader.photodownloader.media.MediaManager;

public class VDApp extends Application {

    /**
     * Null until onCreate runs, and assigned only after the OneSignal and Fabric setup.
     */
    public static VDApp instance;

    /**
     * Otto bus built with ThreadEnforcer.MAIN, so registering and posting must happen on the main
     * thread.
     */
    public static Bus bus = new Bus(ThreadEnforcer.MAIN);

    private AppUtils appUtils;
    private PreferencesManager prefsHelper;
    private MediaManager downloadStore;
    private InterstitialAdManager adManager;

    public static synchronized VDApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // OneSignal Initialization
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        Fabric.with(this, new Crashlytics());

        instance = this;

        // Both values are 15000; the pair is passed to PRDownloader together with the application context.
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setReadTimeout(15000)
                .setConnectTimeout(15000)
                .build();

        // Runs before the four helpers are constructed. Their getters return null until onCreate
        // reaches the lines below.
        PRDownloader.initialize(getApplicationContext(), config);
        appUtils = new AppUtils(this);
        prefsHelper = new PreferencesManager(this);
        downloadStore = new MediaManager(this);
        adManager = new InterstitialAdManager(this);
    }

    public AppUtils getAppUtils() {
        return appUtils;
    }

    public PreferencesManager getPrefsHelper() {
        return prefsHelper;
    }

    public MediaManager getDownloadStore() {
        return downloadStore;
    }

    public InterstitialAdManager getAdManager() {
        return adManager;
    }

}
