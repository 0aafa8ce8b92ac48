// Stand-in for the PRDownloader library: completion or error of a DownloadRequest, on the main thread.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
