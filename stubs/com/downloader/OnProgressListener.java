// Stand-in for the PRDownloader library: the OnProgressListener callback of a DownloadRequest.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
