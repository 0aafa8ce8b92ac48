// Stand-in for the PRDownloader library: one download. start() fetches the url with OkHttp on a
// background thread into new File(dirPath, fileName) and posts every callback to the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadRequest {
    private static final String TAG = "PRDownloader";
    private static final int CHUNK_SIZE = 8192;

    private static final AtomicInteger nextId = new AtomicInteger(1);
    // Downloads run in parallel, as with the real library; daemon threads do not keep the JVM up.
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "PRDownloader");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.onStartOrResumeListener = listener;
        return this;
    }

    // Pause and cancel are not supported, so these listeners are kept but never called.
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        this.onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    public int start(OnDownloadListener listener) {
        this.onDownloadListener = listener;
        int id = nextId.getAndIncrement();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
        return id;
    }

    private void download() {
        postStart();
        File dir = new File(dirPath);
        File file = new File(dir, fileName);
        Response response = null;
        try {
            Request request = new Request.Builder().url(url).build();
            response = PRDownloader.getClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                Log.w(TAG, "HTTP " + response.code() + " for " + url);
                postError(new Error(false, true));
                return;
            }
            ResponseBody body = response.body();
            long total = body.contentLength();
            if (total < 0) {
                String header = response.header("Content-Length");
                if (header != null) {
                    try {
                        total = Long.parseLong(header.trim());
                    } catch (NumberFormatException ignored) {
                        // keep -1: the total is unknown
                    }
                }
            }
            dir.mkdirs();
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[CHUNK_SIZE];
                long current = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    postProgress(new Progress(current, total));
                }
                out.flush();
            } finally {
                out.close();
            }
            postComplete();
        } catch (Exception e) {
            Log.w(TAG, "download failed: " + url, e);
            file.delete();
            postError(new Error(true, false));
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    private void postStart() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onStartOrResumeListener != null) {
                    onStartOrResumeListener.onStartOrResume();
                }
            }
        });
    }

    private void postProgress(final Progress progress) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onProgressListener != null) {
                    onProgressListener.onProgress(progress);
                }
            }
        });
    }

    private void postComplete() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onDownloadListener != null) {
                    onDownloadListener.onDownloadComplete();
                }
            }
        });
    }

    private void postError(final Error error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onDownloadListener != null) {
                    onDownloadListener.onError(error);
                }
            }
        });
    }
}
