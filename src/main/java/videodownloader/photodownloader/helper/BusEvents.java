package videodownloader.photodownloader.helper;

import videodownloader.photodownloader.model.MediaPost;

/**
 * Event types posted on the app bus; most of them carry no data and are told apart only by their
 * class.
 */
public class BusEvents {

    public static class StartEvent {

    }

    public static class StopEvent {

    }

    public static class MessageEvent {
        String message;

        public MessageEvent(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class CountEvent {
        int count;

        public CountEvent(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }

    public static class DeleteEvent{

    }

    public static class LoginEvent {

    }

    public static class ReloadEvent {

    }

    public static class IndexEvent {
        int index;

        public IndexEvent(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Only the first path has a getter, so secondPath cannot be read from outside this class.
     */
    public static class PathEvent {
        String firstPath;
        String secondPath;


        public PathEvent(String firstPath, String secondPath) {
            this.firstPath = firstPath;
            this.secondPath = secondPath;
        }

        public String getFirstPath() {
            return firstPath;
        }
    }

    /**
     * The shortcode is stored but has no getter; receivers see only the item.
     */
    public static class MediaItemEvent {
        String shortcode;
        MediaPost item;

        public MediaItemEvent(String shortcode, MediaPost item) {
            this.shortcode = shortcode;
            this.item = item;
        }


        public MediaPost getItem() {
            return item;
        }

    }

    public static class PositionEvent {
        int position;

        public PositionEvent(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * The URL says which download the progress value belongs to, since several may report at once.
     */
    public static class ProgressEvent {
        String url;
        float progress;

        public ProgressEvent(String url, float progress) {
            this.url = url;
            this.progress = progress;
        }

        public float getProgress() {
            return progress;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class RefreshEvent {

    }

    public static class ClearCacheEvent {

    }

    public static class AdFailedEvent {
    }

    public static class AdClosedEvent {
    }

    public static class DownloadFinishedEvent {
    }
}
