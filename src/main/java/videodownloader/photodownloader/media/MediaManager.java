/*
 * Turns a shared link into saved media files and keeps a list of saved posts. download starts a
 * DownloadTask, which fetches the page in the background, reads post and tv links as JSON or
 * scrapes profile and story pages with patterns, and fills one MediaPost. Back on the UI thread,
 * the task starts one file download per item plus a thumbnail per video, and counts completions so
 * the post is saved and announced once. Saved posts live as a Gson list in preferences under
 * "saved_medias", newest first, and finished files are registered with MediaStore. Results and
 * errors reach the rest of the app only as events on VDApp.bus.
 */
package videodownloader.photodownloader.media;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.hibodevlop.easyinstadownloader.R;

import videodownloader.photodownloader.AppStrings;
import videodownloader.photodownloader.VDApp;
import videodownloader.photodownloader.helper.AppUtils;
import videodownloader.photodownloader.helper.BusEvents;
import videodownloader.photodownloader.model.MediaPost;

public class MediaManager {
    /**
     * Static, but written by each constructor and read by every DownloadTask, so a MediaManager
     * must be built before any download starts or files go to a null folder.
     */
    public static String downloadDir;
    /**
     * One client shared by every page fetch.
     */
    private static OkHttpClient httpClient = new OkHttpClient();
    /**
     * Values of the top-level JSON __typename field, compared in fetchMedia to pick the IMAGE,
     * SIDECAR or VIDEO reading.
     */
    public static String graphImageType = "GraphImage";
    public static String graphSidecarType = "GraphSidecar";
    public static String graphVideoType = "GraphVideo";
    /**
     * Kind tags stored per file in the post's imageUrls list; they pick the .jpg or .mp4 extension
     * and the MediaStore table.
     */
    public static String imageKind = "GraphImage";
    public static String videoKind = "GraphVideo";
    /**
     * Page types chosen from the link in fetchMedia; post and tv are parsed as JSON, profile and
     * story are scraped.
     */
    public static String postPath = "post";
    public static String tvPath = "tv";
    public static String profilePath = "profile";
    public static String storyPath = "story";
    /**
     * Ends in a slash so the app folder name can be appended directly.
     */
    private String storageRoot = (Environment.getExternalStorageDirectory().toString() + "/");
    public Context context;

    /**
     * One task per link. Its fields carry state from fetchMedia on the background thread to
     * publishResult and the download listeners, including the two counters that decide when a post
     * is complete.
     */
    private static class DownloadTask extends AsyncTask<String, Void, MediaPost> {
        String caption;
        BusEvents.MessageEvent error;
        ArrayList<String> fileNames = new ArrayList<>();
        String fileName;
        /**
         * Number of finished downloads that make the post complete: one per item plus one per
         * video thumbnail.
         */
        int expectedCount = 0;
        /**
         * Raised by each finished download of this task, main files and thumbnails alike.
         */
        int completedCount = 0;
        MediaPost mediaItem = new MediaPost();
        ArrayList<String> mediaTypes = new ArrayList<>();
        ArrayList<String> mediaUrls = new ArrayList<>();
        String pathType = MediaManager.postPath;
        String url;
        boolean isSidecar = false;
        String pageHtml = null;
        MediaType mediaType;
        ArrayList<String> thumbnailUrls = new ArrayList<>();
        String thumbnailUrl;
        String mediaUrl;

        private DownloadTask() {
        }

        protected MediaPost doInBackground(String... params) {
            return fetchMedia(params);
        }

        protected void onPostExecute(MediaPost mediaPost) {
            publishResult(mediaPost);
        }

        protected void onProgressUpdate(Void... voids) {
            updateProgress(voids);
        }

        protected void onPreExecute() {
        }

        /**
         * strings[0] is the address to fetch and classify; strings[1] is the link as the user gave
         * it, kept for the retry and for analytics. The MediaPost fields are reused: tags hold
         * download URLs, comments hold file names, imageUrls hold kind tags, videoUrls hold
         * thumbnail URLs, author holds the caption and description holds "image", "video" or
         * "sidecar".
         */
        protected MediaPost fetchMedia(String... strings) {

            this.url = strings[1];

            // Checked in order, so a link with both "/p/" and "/tv/" counts as a post; anything
            // matching none is treated as a profile.
            if (strings[0].contains("/p/")) {
                this.pathType = MediaManager.postPath;
            } else if (strings[0].contains("/tv/")) {
                this.pathType = MediaManager.tvPath;
            } else if (strings[0].contains("/s/")) {
                this.pathType = MediaManager.storyPath;
            } else {
                this.pathType = MediaManager.profilePath;
            }

            MediaPost mediaPost = this.mediaItem;
            // The title is strings[0] with both appended suffixes removed; containsMedia later
            // compares saved titles against a given string.
            mediaPost.setTitle(strings[0].replace(AppStrings.stringFour, "").replace(AppStrings.stringFive, ""));

            // A failed fetch is recorded but does not stop the method; pageHtml stays null, so the
            // empty-page check below replaces this message with the can-not-get-data one.
            try {
                this.pageHtml = MediaManager.fetchHtml(strings[0]);
            } catch (IOException e) {
                e.printStackTrace();
                this.error = new BusEvents.MessageEvent(e.getLocalizedMessage());
                Crashlytics.logException(e);
            }

            // Profile and story pages are read with regular expressions instead of JSON.
            if (!pathType.equals(MediaManager.postPath) && !pathType.equals(MediaManager.tvPath)) {

                if (pageHtml == null || pageHtml.isEmpty()) {
                    error = new BusEvents.MessageEvent(VDApp.getInstance().getResources().getString(net.hibodevlop.easyinstadownloader.R.string.can_not_get_data_from_s));
                } else {
                    mediaType = MediaType.IMAGE;
                    // Profile pages and story pages need different patterns to find the picture
                    // url. Group 1 goes into mediaUrl.
                    Matcher matcherMediaUrl = Pattern.compile(pathType.equals(MediaManager.profilePath) ? AppStrings.stringOne : AppStrings.stringTwo).matcher(pageHtml);
                    if (matcherMediaUrl.find()) {
                        mediaUrl = matcherMediaUrl.group(1);
                    }
                    // The post is still filled in after this error, with a null URL entry, but
                    // publishResult sees the error and starts no download.
                    if (mediaUrl == null) {
                        error = new BusEvents.MessageEvent(VDApp.getInstance().getResources().getString(net.hibodevlop.easyinstadownloader.R.string.username_changed_or_deleted));
                        Answers.getInstance().logCustom(new CustomEvent("Broken or Deleted Url").putCustomAttribute("url", this.url));
                    }

                    Matcher matchCaption = Pattern.compile(AppStrings.stringThree).matcher(pageHtml);
                    if (matchCaption.find()) {
                        fileName = matchCaption.group(1);
                    }

                    // The caption is the matched text before the timestamp is added; if the
                    // pattern finds nothing, fileName is still null and the stored name becomes
                    // "null_" plus the time.
                    caption = fileName;

                    mediaItem.setAuthor(caption);

                    this.fileName = MediaManager.toFileName(this.fileName + "_" + System.currentTimeMillis());

                    mediaItem.setDescription("image");

                    mediaItem.setMediaCount(1);
                    mediaItem.setThumbnailUrl("");
                    thumbnailUrls.clear();
                    mediaTypes.clear();
                    mediaUrls.clear();
                    mediaUrls.add(mediaUrl);
                    thumbnailUrls.add(mediaUrl);
                    mediaItem.setTags(this.mediaUrls);
                    fileNames.clear();
                    fileNames.add(this.fileName);
                    mediaTypes.add(MediaManager.imageKind);
                    mediaItem.setComments(this.fileNames);
                    mediaItem.setShortcode("");
                    mediaItem.setImageUrls(this.mediaTypes);
                    mediaItem.setVideoUrls(this.thumbnailUrls);
                }

            } else if (pageHtml == null || pageHtml.isEmpty()) {
                error = new BusEvents.MessageEvent(VDApp.getInstance().getResources().getString(net.hibodevlop.easyinstadownloader.R.string.can_not_get_data_from_s));
            } else {

                try {
                    // Any missing key here, or a page that is not JSON at all, throws
                    // JSONException and lands in the scraping fallback below.
                    JSONObject jsonData = new JSONObject(pageHtml).getJSONObject("graphql").getJSONObject("shortcode_media");
                    JSONArray edges = jsonData.getJSONObject("edge_media_to_caption").getJSONArray("edges");

                    // Only the first caption edge is used; a post with none gets an empty caption.
                    if (edges.length() > 0) {
                        caption = edges.getJSONObject(0).getJSONObject("node").getString("text");
                    } else {
                        caption = "";
                    }

                    mediaItem.setAuthor(caption);

                    String typeName = jsonData.getString("__typename");
                    if (typeName.equals(MediaManager.graphImageType)) {
                        mediaType = MediaType.IMAGE;
                    } else if (typeName.equals(MediaManager.graphSidecarType)) {
                        mediaType = MediaType.SIDECAR;
                    } else if (typeName.equals(MediaManager.graphVideoType)) {
                        mediaType = MediaType.VIDEO;
                    } else {
                        // Any other type is read like a missing key: by the fallback below.
                        throw new JSONException("unknown __typename " + typeName);
                    }


                    if (pageHtml.contains("\"edge_sidecar_to_children\":")) {
                        isSidecar = true;
                    } else {
                        isSidecar = false;
                    }


                    switch (this.mediaType) {
                        case SIDECAR:
                            mediaItem.setDescription("sidecar");

                            mediaItem.setThumbnailUrl("");
                            mediaUrls.clear();
                            thumbnailUrls.clear();
                            fileNames.clear();
                            mediaTypes.clear();
                            // The album's own id plus the time becomes the shortcode; each child
                            // gets its own name below.
                            fileName = MediaManager.toFileName(jsonData.getString("id") + "_" + System.currentTimeMillis());
                            JSONArray edgeNodes = jsonData.getJSONObject("edge_sidecar_to_children").getJSONArray("edges");
                            int nodesCount = edgeNodes.length();
                            mediaItem.setMediaCount(nodesCount);

                            // Each child adds one entry to all four lists, so index i lines up
                            // across names, kinds, URLs and thumbnails.
                            for (int i = 0; i < nodesCount; i++) {

                                JSONObject edgeNode = edgeNodes.getJSONObject(i);

                                fileNames.add(MediaManager.toFileName(edgeNode.getJSONObject("node").getString("id") + "_" + System.currentTimeMillis()));

                                String nodeTypeName = edgeNode.getJSONObject("node").getString("__typename");

                                mediaTypes.add(nodeTypeName);

                                // A child whose kind is GraphVideo is downloaded from video_url;
                                // every other child from display_url, which also serves as its
                                // thumbnail.
                                mediaUrls.add(edgeNode.getJSONObject("node").getString(nodeTypeName.equals(MediaManager.videoKind) ? "video_url" : "display_url"));

                                thumbnailUrls.add(edgeNode.getJSONObject("node").getString("display_url"));
                            }

                            mediaItem.setTags(mediaUrls);
                            mediaItem.setComments(fileNames);
                            mediaItem.setImageUrls(mediaTypes);
                            mediaItem.setShortcode(fileName);
                            mediaItem.setVideoUrls(thumbnailUrls);
                            break;
                        case VIDEO:
                            mediaTypes.clear();
                            thumbnailUrls.clear();
                            mediaItem.setDescription("video");
                            mediaItem.setMediaCount(1);
                            // The video and its thumbnail share this stem, giving name.mp4 and
                            // name.jpg.
                            fileName = MediaManager.toFileName(jsonData.getString("id") + "_" + System.currentTimeMillis());
                            mediaUrl = jsonData.getString("video_url");

                            mediaUrls.clear();
                            mediaUrls.add(mediaUrl);
                            mediaItem.setTags(mediaUrls);

                            thumbnailUrl = jsonData.getString("display_url");

                            thumbnailUrls.add(thumbnailUrl);
                            mediaItem.setThumbnailUrl(thumbnailUrl);

                            fileNames.clear();
                            fileNames.add(fileName);
                            mediaTypes.add(MediaManager.videoKind);
                            mediaItem.setComments(fileNames);
                            mediaItem.setShortcode(fileName);
                            mediaItem.setImageUrls(mediaTypes);
                            mediaItem.setVideoUrls(thumbnailUrls);
                            break;
                        case IMAGE:
                            mediaItem.setDescription("image");
                            mediaItem.setMediaCount(1);
                            mediaItem.setThumbnailUrl("");
                            thumbnailUrls.clear();
                            fileName = MediaManager.toFileName(jsonData.getString("id") + "_" + System.currentTimeMillis());
                            mediaTypes.clear();
                            // Takes the third entry of display_resources; with fewer than three
                            // entries getJSONObject throws and the scraping fallback runs instead.
                            mediaUrl = jsonData.getJSONArray("display_resources").getJSONObject(2).getString("src");
                            mediaUrls.clear();
                            mediaUrls.add(mediaUrl);
                            thumbnailUrls.add(mediaUrl);
                            mediaItem.setTags(mediaUrls);
                            fileNames.clear();
                            fileNames.add(fileName);
                            mediaTypes.add(MediaManager.imageKind);
                            mediaItem.setComments(fileNames);
                            mediaItem.setShortcode("");
                            mediaItem.setImageUrls(mediaTypes);
                            mediaItem.setVideoUrls(thumbnailUrls);
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    // the response is not JSON: reload the original url and scrape it like a profile page
                    pathType = MediaManager.profilePath;

                    try {
                        // Refetches strings[1], the link without the appended suffix, and reads it
                        // like a profile page.
                        this.pageHtml = MediaManager.fetchHtml(url);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        Crashlytics.logException(e1);
                        error = new BusEvents.MessageEvent(e1.getLocalizedMessage());
                    }

                    // An empty page here gives the same error as an empty first fetch.
                    if (pageHtml != null && !pageHtml.isEmpty()) {

                        mediaType = MediaType.IMAGE;
                        Matcher matcherMediaUrl = Pattern.compile(pathType.equals(MediaManager.profilePath) ? AppStrings.stringOne : AppStrings.stringTwo).matcher(pageHtml);
                        if (matcherMediaUrl.find()) {
                            mediaUrl = matcherMediaUrl.group(1);
                        }
                        if (mediaUrl == null) {
                            error = new BusEvents.MessageEvent(VDApp.getInstance().getResources().getString(net.hibodevlop.easyinstadownloader.R.string.username_changed_or_deleted));
                            Answers.getInstance().logCustom(new CustomEvent("Broken or Deleted Url").putCustomAttribute("url", this.url));
                        }

                        Matcher matchCaption = Pattern.compile(AppStrings.stringThree).matcher(pageHtml);
                        if (matchCaption.find()) {
                            fileName = matchCaption.group(1);
                        }

                        caption = fileName;

                        mediaItem.setAuthor(caption);

                        this.fileName = MediaManager.toFileName(this.fileName + "_" + System.currentTimeMillis());

                        mediaItem.setDescription("image");

                        mediaItem.setMediaCount(1);
                        mediaItem.setThumbnailUrl("");
                        thumbnailUrls.clear();
                        mediaTypes.clear();
                        mediaUrls.clear();
                        mediaUrls.add(mediaUrl);
                        thumbnailUrls.add(mediaUrl);
                        mediaItem.setTags(this.mediaUrls);
                        fileNames.clear();
                        fileNames.add(this.fileName);
                        mediaTypes.add(MediaManager.imageKind);
                        mediaItem.setComments(this.fileNames);
                        mediaItem.setShortcode("");
                        mediaItem.setImageUrls(this.mediaTypes);
                        mediaItem.setVideoUrls(this.thumbnailUrls);

                    } else {
                        error = new BusEvents.MessageEvent(VDApp.getInstance().getResources().getString(net.hibodevlop.easyinstadownloader.R.string.can_not_get_data_from_s));
                    }
                }
            }

            // Returned even when error is set; publishResult checks error before touching any
            // list.
            return mediaItem;
        }

        protected void updateProgress(Void... voids) {
        }

        /**
         * Runs on the UI thread after fetchMedia. An error posts only the message; otherwise
         * listeners first get SourceReadyEvent with the caption and first download URL, then the
         * downloads start.
         */
        protected void publishResult(MediaPost mediaPost) {
            if (error != null) {
                VDApp.bus.post(error);
            } else {
                VDApp.bus.post(new BusEvents.SourceReadyEvent(caption, mediaPost.getTags().get(0)));
                // every video also downloads its thumbnail, which counts as a finished download
                expectedCount = mediaPost.getMediaCount();
                // Example: an album of two images and one video has mediaCount 3, one GraphVideo
                // kind, so expectedCount becomes 4.
                for (int i = 0; i < mediaPost.getMediaCount(); i++) {
                    if (mediaPost.getImageUrls().get(i).equals(MediaManager.videoKind)) {
                        expectedCount++;
                    }
                }

                // After the JSON fallback mediaType is IMAGE, so scraped pages always take the
                // single-image branch.
                switch (mediaType) {
                    case SIDECAR:
                        for (int i = 0; i < mediaUrls.size(); i++) {
                            // Only the first call for each item is the main one. Thumbnails pass
                            // isMain=false, so they add to completedCount and only finish an
                            // album when they are its last file.
                            downloadFile(fileNames.get(i), mediaUrls.get(i), mediaType, mediaPost, true, mediaTypes.get(i), false);

                            if (mediaPost.getImageUrls().get(i).equals(MediaManager.videoKind)) {
                                // Same stem as the video with kind imageKind, so the thumbnail is
                                // saved as name.jpg next to name.mp4, and no progress events are
                                // sent for it.
                                downloadFile(fileNames.get(i), mediaPost.getVideoUrls().get(i), MediaType.IMAGE, mediaPost, false, MediaManager.imageKind, true);
                            }
                        }
                        break;
                    case VIDEO:
                        downloadFile(fileName, mediaUrl, mediaType, mediaPost, true, MediaManager.videoKind, false);
                        // The thumbnail is not main, so finishing it only raises completedCount;
                        // the post is saved when the video itself completes.
                        downloadFile(fileName, thumbnailUrl, MediaType.IMAGE, mediaPost, false, MediaManager.imageKind, true);
                        break;
                    case IMAGE:
                        downloadFile(fileName, mediaUrl, mediaType, mediaPost, true, MediaManager.imageKind, false);
                        break;
                }
            }
        }

        private void downloadFile(String fileName, String url, MediaType mediaType, MediaPost mediaPost, boolean isMain, String mediaKind, boolean hideProgress) {
            // The extension comes only from mediaKind: ".mp4" for the video kind, ".jpg" for
            // anything else.
            String finalFileName = fileName + (mediaKind.equals(MediaManager.videoKind) ? ".mp4" : ".jpg");
            PRDownloader.download(url, downloadDir, finalFileName).build().setOnStartOrResumeListener(new OnStartOrResumeListener() {

                public void onStartOrResume() {
                }
            }).setOnPauseListener(new OnPauseListener() {
                public void onPause() {
                }
            }).setOnCancelListener(new OnCancelListener() {
                public void onCancel() {
                }
            }).setOnProgressListener(new OnProgressListener() {

                public void onProgress(Progress progress) {
                    if (!hideProgress) {
                        // Progress is reported as a percentage keyed by the file name stem, e.g.
                        // 512 of 2048 bytes gives 25.0.
                        VDApp.bus.post(new BusEvents.ProgressEvent(fileName, (((float) progress.currentBytes) / ((float) progress.totalBytes)) * 100.0f));
                    }
                }
            }).start(new OnDownloadListener() {

                public void onDownloadComplete() {
                    // completedCount is shared by all downloads started for this task, which is
                    // what lets an album wait for its last file.
                    completedCount++;

                    // Albums save once, when the count reaches expectedCount; single posts save
                    // when their main file completes, whatever the thumbnail does.
                    if (isMain || mediaPost.getDescription().equals("sidecar")) {
                        if (mediaPost.getDescription().equals("sidecar")) {
                            if (completedCount == expectedCount) {
                                // fileName here is this call's parameter, so for an album the
                                // event points at the .jpg named after whichever file finished
                                // last.
                                VDApp.bus.post(new BusEvents.MediaItemEvent(downloadDir + fileName + ".jpg", mediaPost));
                                VDApp.getInstance().getDownloadStore().addSavedMedia(mediaPost);
                                VDApp.bus.post(new BusEvents.MediaAddedEvent());
                            }
                        } else {
                            VDApp.bus.post(new BusEvents.MediaItemEvent(downloadDir + fileName + ".jpg", mediaPost));
                            VDApp.getInstance().getDownloadStore().addSavedMedia(mediaPost);
                            VDApp.bus.post(new BusEvents.MediaAddedEvent());
                        }
                    }
                }

                public void onError(Error error) {
                    // The Error parameter hides the task's field, hence DownloadTask.this.error;
                    // the message is chosen by connection versus server failure and posted at
                    // once.
                    DownloadTask.this.error = new BusEvents.MessageEvent(error.isConnectionError() ? VDApp.getInstance().getResources().getString(net.hibodevlop.easyinstadownloader.R.string.connection_error) : VDApp.getInstance().getResources().getString(net.hibodevlop.easyinstadownloader.R.string.server_error));
                    VDApp.bus.post(DownloadTask.this.error);
                }
            });
        }
    }

    public enum MediaType {
        IMAGE,
        SIDECAR,
        VIDEO
    }

    public enum MediaKind {
        IMAGE,
        VIDEO
    }

    public MediaManager(Context ctx) {
        this.context = ctx;
        // Assigns the static folder shared by all tasks, e.g. storageRoot plus the app name plus
        // "/".
        this.downloadDir = this.storageRoot + this.context.getString(R.string.app_name) + "/";
        initialize();
    }

    /**
     * Makes the app folder when it is not there yet.
     */
    public void initialize() {
        // Same folder as downloadDir, built from the same root and app name.
        File dir = new File(this.storageRoot, this.context.getString(R.string.app_name));
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public void download(String url) {
        Crashlytics.setString("url", url);
        if (url.contains("/p/") || url.contains("/tv/")) {
            // Post and tv links get one of two suffixes, picked by whether the link already has
            // "/?", so the fetched page is the JSON form; the plain link travels along as the
            // second argument.
            new DownloadTask().execute(new String[]{url + (url.contains("/?") ? AppStrings.stringFour : AppStrings.stringFive), url});
            return;
        }
        // Other links are fetched as given and also passed unchanged as the retry address.
        new DownloadTask().execute(new String[]{url, url});
    }

    /**
     * Blocking call, so it must run off the main thread, as in doInBackground. OkHttp does not
     * throw on error status codes, so an error page's body comes back as text, and a missing body
     * gives an empty string.
     */
    private static String fetchHtml(String url) throws IOException {
        String str = "";
        Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute();
        if (response.body() != null) {
            str = response.body().string();
        }
        return str;
    }

    private static String toFileName(String name) {
        // Turns path separators into underscores so the name stays one file inside the download
        // folder.
        return name.replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_');
    }

    public boolean isImageFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixels are loaded; a file BitmapFactory cannot read
        // leaves width or height at -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return (options.outWidth == -1 || options.outHeight == -1) ? false : true;
    }

    public void deleteMedia(String path, MediaKind mediaType) {
        File fileOrDirectory = new File(path);
        // A missing path does nothing: no MediaStore change, no toast, no counter change.
        if (fileOrDirectory.exists()) {
            if (mediaType == MediaKind.IMAGE) {
                // Removes the MediaStore row whose _data column equals the path, from the image or
                // video table chosen by the kind.
                this.context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{path});
            } else {
                this.context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{path});
            }
            fileOrDirectory.delete();
            showToast(this.context.getString(mediaType == MediaKind.IMAGE ? net.hibodevlop.easyinstadownloader.R.string.image_deleted : net.hibodevlop.easyinstadownloader.R.string.video_deleted));
            // Each deletion raises the stored in_app_actions_count by one, starting from 0 when
            // unset.
            VDApp.getInstance().getPrefsHelper().putInt("in_app_actions_count", VDApp.getInstance().getPrefsHelper().getInt("in_app_actions_count", 0) + 1);
        }
    }

    public ArrayList<MediaPost> getSavedMedias() {
        // When nothing is stored, the default is the JSON of an empty list, so the result is an
        // empty list, never null; each call builds a new list.
        return (ArrayList) new Gson().fromJson(VDApp.getInstance().getPrefsHelper().getString("saved_medias", new Gson().toJson(new ArrayList())), new TypeToken<List<MediaPost>>() {
        }.getType());
    }

    public void addSavedMedia(MediaPost mediaPost) {
        // Files are registered with MediaStore before the duplicate check, so a repeated post is
        // registered again.
        insertMedia(mediaPost);
        List<MediaPost> posts = getSavedMedias();
        // A post counts as saved when its first file name appears anywhere in the serialized list;
        // a new one goes to index 0, keeping the list newest first.
        if (!new Gson().toJson(posts).contains(mediaPost.getComments().get(0))) {
            posts.add(0, mediaPost);
            saveMediaList(posts);
        }
    }

    private void insertMedia(MediaPost mediaPost) {
        for (int i = 0; i < mediaPost.getMediaCount(); i++) {
            // Kind decides the extension and table; anything other than imageKind is registered as
            // an .mp4 video. Paths come from AppUtils.getAppFolderPath, not downloadDir.
            if (mediaPost.getImageUrls().get(i).equals(imageKind)) {
                insertImage(AppUtils.getAppFolderPath(context) + mediaPost.getComments().get(i) + ".jpg");
            } else {
                insertVideo(AppUtils.getAppFolderPath(context) + mediaPost.getComments().get(i) + ".mp4");
            }
        }
    }

    public void saveMediaList(List<MediaPost> posts) {
        VDApp.getInstance().getPrefsHelper().putString("saved_medias", new Gson().toJson(posts));
    }

    public boolean containsMedia(String shortCode) {
        // Same deserializing as getSavedMedias, but it matches the given string against each
        // post's title, which fetchMedia set from the fetched address.
        Iterator it = ((ArrayList) new Gson().fromJson(VDApp.getInstance().getPrefsHelper().getString("saved_medias", new Gson().toJson(new ArrayList())), new TypeToken<List<MediaPost>>() {
        }.getType())).iterator();
        while (it.hasNext()) {
            if (shortCode.equals(((MediaPost) it.next()).getTitle())) {
                return true;
            }
        }
        return false;
    }

    private void insertImage(String imagePath) {
        ContentValues values = new ContentValues();
        // Records the time of registration, not the file's own date.
        values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
        values.put("mime_type", "image/*");
        values.put("_data", imagePath);
        this.context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private void insertVideo(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long duration = 0;
        try {
            retriever.setDataSource(this.context, Uri.fromFile(new File(videoPath)));
            // Key 9 is METADATA_KEY_DURATION, in milliseconds. If it fails, the duration stays 0.
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        } finally {
            try {
                // Runs in finally so the retriever is released whether or not the duration was
                // read.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ContentValues values = new ContentValues();
        values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
        values.put("mime_type", "video/*");
        // Stored in milliseconds; 0 when it could not be read.
        values.put("duration", Long.valueOf(duration));
        values.put("_data", videoPath);
        this.context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    private void showToast(String msg) {
        Toast.makeText(this.context, msg, Toast.LENGTH_SHORT).show();
    }

    public void removeSavedMedia(int position) {
        List<MediaPost> posts = getSavedMedias();
        // position must be a valid index into the stored list, or List.remove throws and nothing
        // is saved or posted.
        posts.remove(position);
        saveMediaList(posts);
        // The event carries the removed index so the UI can drop that row.
        VDApp.bus.post(new BusEvents.MediaDeletedEvent(position));
    }
}
