/*
 * Holds the event types sent over the app's event bus, such as VDApp.bus, which
 * InterstitialAdManager posts to. Classes with no fields are pure signals whose type alone carries
 * the meaning. The others store one or two values given in the constructor and expose them through
 * getters. Fields have package access, so code in this package can read them even where no getter
 * exists.
 */
package videodownloader.photodownloader.helper;

import videodownloader.photodownloader.model.MediaPost;

public class BusEvents {

    public static class MediaAddedEvent {

    }

    public static class UpdateSavedListEvent {

    }

    /**
     * Carries one text message; whatever string is given, null included, is returned unchanged.
     */
    public static class MessageEvent {
        String message;

        public MessageEvent(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Holds the position of the deleted item exactly as given; no range check is made.
     */
    public static class MediaDeletedEvent {
        int position;

        public MediaDeletedEvent(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }

    public static class StartVideoEvent{

    }

    public static class LoginEvent {

    }

    public static class ReloadEvent {

    }

    /**
     * The index and position events each wrap a single int with no bounds check, so receivers
     * decide what range is valid.
     */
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
     * Only the caption has a getter, so mediaUrl cannot be read from outside this class.
     */
    public static class SourceReadyEvent {
        String caption;
        String mediaUrl;


        public SourceReadyEvent(String caption, String mediaUrl) {
            this.caption = caption;
            this.mediaUrl = mediaUrl;
        }

        public String getCaption() {
            return caption;
        }
    }

    /**
     * The path is stored but has no getter; receivers see only the item.
     */
    public static class MediaItemEvent {
        String path;
        MediaPost item;

        public MediaItemEvent(String path, MediaPost item) {
            this.path = path;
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
     * The file name says which download the progress value belongs to, since several may report at
     * once.
     */
    public static class ProgressEvent {
        /**
         * Progress is stored as the float passed in; its scale is set by whoever posts the event.
         */
        String fileName;
        float progress;

        public ProgressEvent(String fileName, float progress) {
            this.fileName = fileName;
            this.progress = progress;
        }

        public float getProgress() {
            return progress;
        }

        public String getFileName() {
            return fileName;
        }
    }

    public static class ToggleUIEvent {

    }

    public static class ShowUIEvent {

    }

    /**
     * Posted by InterstitialAdManager when the main interstitial fails to load; AdLoadedEvent
     * below is posted when it loads.
     */
    public static class AdFailedEvent {
    }

    public static class AdLoadedEvent {
    }

    public static class HideUIEvent {
    }
}
