// Stand-in for the PRDownloader library: a small working downloader on OkHttp. initialize() builds
// the client from the config; download() starts a request for a url into dirPath/fileName.
package com.downloader;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class PRDownloader {

    private static OkHttpClient client;

    private PRDownloader() {
    }

    public static synchronized void initialize(Context context, PRDownloaderConfig config) {
        client = new OkHttpClient.Builder()
                .readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS)
                .connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .build();
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    static synchronized OkHttpClient getClient() {
        if (client == null) {
            initialize(null, PRDownloaderConfig.newBuilder().build());
        }
        return client;
    }
}
