// Stand-in for the PRDownloader library: why a download failed, a connection error (I/O) or not
// (a server's response that is not 2xx).
package com.downloader;

public class Error {
    private final boolean connectionError;

    Error(boolean connectionError) {
        this.connectionError = connectionError;
    }

    public boolean isConnectionError() {
        return connectionError;
    }
}
