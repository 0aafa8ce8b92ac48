// Stand-in for the PRDownloader library: the OnPauseListener callback of a DownloadRequest.
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
