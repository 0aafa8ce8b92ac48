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

    // Pause and cancel are not supported, so these listeners are never called.
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    public int start(OnDownloadListener listener) {
        this.onDownloadListener = listener;
        // Ids count up from 1 in each process, unlike PRDownloader, which derives the id from the
        // url, folder and file name, so the same request gets the same id.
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
        onMain(() -> {
            if (onStartOrResumeListener != null) onStartOrResumeListener.onStartOrResume();
        });
        File dir = new File(dirPath);
        File file = new File(dir, fileName);
        Request request = new Request.Builder().url(url).build();
        try (Response response = PRDownloader.getClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                Log.w(TAG, "HTTP " + response.code() + " for " + url);
                onMain(() -> onDownloadListener.onError(new Error(false)));
                return;
            }
            ResponseBody body = response.body();
            final long total = body.contentLength(); // -1 when the length is unknown
            dir.mkdirs();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[CHUNK_SIZE];
                long current = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    final Progress progress = new Progress(current, total);
                    onMain(() -> {
                        if (onProgressListener != null) onProgressListener.onProgress(progress);
                    });
                }
            }
            onMain(() -> onDownloadListener.onDownloadComplete());
        } catch (Exception e) {
            Log.w(TAG, "download failed: " + url, e);
            file.delete();
            onMain(() -> onDownloadListener.onError(new Error(true)));
        }
    }

    /** Every callback runs on the main thread, as the app's bus requires. */
    private static void onMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
