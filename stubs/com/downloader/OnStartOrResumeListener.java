// Stand-in for the PRDownloader library: the OnStartOrResumeListener callback of a DownloadRequest.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
