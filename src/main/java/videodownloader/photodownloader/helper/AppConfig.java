package videodownloader.photodownloader.helper;

public class AppConfig {
    /**
     * Static and false until set somewhere.
     */
    public static boolean useTestAds; // when true, the test interstitial ad unit is used
    public static int delayMillis = 3000; // 3 seconds
}
