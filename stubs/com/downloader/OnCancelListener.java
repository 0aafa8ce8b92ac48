// Stand-in for the PRDownloader library: the OnCancelListener callback of a DownloadRequest.
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
