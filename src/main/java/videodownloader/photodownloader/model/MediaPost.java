/*
 * Plain data holder for one fetched post: text fields, lists of image and video links, tags,
 * comments and a media count, filled through setters and read through getters. The getters return
 * the stored list objects themselves, so changes made through a returned list show in the post.
 */
package videodownloader.photodownloader.model;

import java.util.ArrayList;

public class MediaPost {
    String title;
    String author;
    String description;
    ArrayList<String> imageUrls;
    ArrayList<String> videoUrls;
    String thumbnailUrl;
    String shortcode;
    /**
     * Defaults to 0 and is not derived from the URL lists; whoever fills the post must set it.
     */
    int mediaCount;
    ArrayList<String> tags;
    ArrayList<String> comments;

    public MediaPost() {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * thumbnailUrl and shortcode have setters only, so code outside this package can write them
     * but not read them.
     */
    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getMediaCount() {
        return mediaCount;
    }

    public void setMediaCount(int mediaCount) {
        this.mediaCount = mediaCount;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }


    public void setShortcode(String shortcode) {
        this.shortcode = shortcode;
    }

    public ArrayList<String> getComments() {
        return comments;
    }

    public void setComments(ArrayList<String> comments) {
        this.comments = comments;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public ArrayList<String> getVideoUrls() {
        return videoUrls;
    }

    public void setVideoUrls(ArrayList<String> videoUrls) {
        this.videoUrls = videoUrls;
    }
}
