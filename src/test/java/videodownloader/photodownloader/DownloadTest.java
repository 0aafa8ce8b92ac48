/*
 * Drives the app end to end against the ServedPosts rule. service.post, service.page and
 * service.answering register content and return the link to paste. ServedPosts.download pastes the
 * link and returns the resulting MediaPost, and ServedPosts.file locates its stored files by media
 * index and extension. Results are checked on the returned post, the files, the toasts and the
 * main screen's views. Refused links are checked only through the toast they raise.
 */
package videodownloader.photodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import net.hibodevlop.easyinstadownloader.R;

import videodownloader.photodownloader.model.MediaPost;

/** Jobs 4 and 5: a pasted link is fetched, downloaded, previewed and saved, or refused. */
public class DownloadTest extends AppTestBase {
    /**
     * A new rule instance per test, so every link in a test is built from that test's
     * service.base().
     */
    @Rule public final ServedPosts service = new ServedPosts();

    /** Pastes the link and waits for the toast with that text. */
    private static void refused(MainActivity main, String link, int message) throws Exception {
        ServedPosts.paste(main, link);
        // ShadowToast.showedToast matches any toast shown so far with that text, not just the
        // latest, so an earlier toast with the same message already satisfies the wait.
        idleUntil(() -> ShadowToast.showedToast(main.getString(message)));
    }

    @Test
    public void imagePostIsSavedPreviewedAndListed() throws Exception {
        MainActivity main = ServedPosts.startMain();
        // Caption plus a single picture file: the simplest post kind.
        String link = service.post("p/IMG1", "Sunny day #beach #sun", "photo.jpg");

        MediaPost post = ServedPosts.download(main, link);

        // A single picture post is described as "image", and its title keeps the pasted link
        // unchanged.
        assertEquals("image", post.getDescription());
        assertEquals(link, post.getTitle());
        assertTrue(ServedPosts.file(post, 0, ".jpg").length() > 0);
        // The saved toast may arrive after download returns, so this polls the looper instead of
        // asserting at once.
        idleUntil(() -> main.getString(R.string.media_saved).equals(ShadowToast.getTextOfLatestToast()));
        // The progress text puts the percent sign before the number.
        assertEquals("%100", ((TextView) main.findViewById(R.id.tvProgress)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardView).getVisibility());
        Spanned caption = (Spanned) ((TextView) main.findViewById(R.id.postContent)).getText();
        assertEquals("Sunny day #beach #sun", caption.toString());
        ForegroundColorSpan[] tags = caption.getSpans(0, caption.length(), ForegroundColorSpan.class);
        // One ForegroundColorSpan per hashtag: "#beach" and "#sun" give two.
        assertEquals(2, tags.length);
        // "Sunny day " is 10 characters (5 + 1 + 3 + 1), so the first tag's span starts at index
        // 10.
        assertEquals(10, caption.getSpanStart(tags[0]));
        // the saved tab lists it
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void videoAlbumAndTvPostsSaveEveryFile() throws Exception {
        MainActivity main = ServedPosts.startMain();

        // A video post carries the video and its thumbnail picture; both are stored under media
        // index 0.
        MediaPost video = ServedPosts.download(main, service.post("p/VID1", "A clip", "clip.mp4", "clip.jpg"));
        assertEquals("video", video.getDescription());
        assertTrue(ServedPosts.file(video, 0, ".mp4").length() > 0);
        assertTrue(ServedPosts.file(video, 0, ".jpg").length() > 0);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.video_saved)));

        // An album of a.jpg, then b.mp4 with its thumbnail b.jpg: three files but only two media,
        // because a video and its thumbnail share an index.
        MediaPost album = ServedPosts.download(main, service.post("p/ALB1", null, "a.jpg", "b.mp4", "b.jpg"));
        assertEquals("sidecar", album.getDescription());
        assertEquals(2, album.getMediaCount());
        assertTrue(ServedPosts.file(album, 0, ".jpg").length() > 0);
        assertTrue(ServedPosts.file(album, 1, ".mp4").length() > 0);
        assertTrue(ServedPosts.file(album, 1, ".jpg").length() > 0);
        // The album marker is shown on the download tab's card for a sidecar post.
        assertEquals(View.VISIBLE, main.findViewById(R.id.sidecarIconLayout).getVisibility());

        // A "tv/" link is handled like a video post.
        MediaPost tv = ServedPosts.download(main, service.post("tv/TV1", null, "show.mp4", "show.jpg"));
        assertEquals("video", tv.getDescription());
        assertTrue(ServedPosts.file(tv, 0, ".mp4").length() > 0);

        assertEquals(3, ServedPosts.saved().size());
        // The saved tab shows all three posts with no refresh, so each download reaches the list
        // as it is saved.
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void profileStoryAndNonJsonPostPagesGiveTheirPicture() throws Exception {
        MainActivity main = ServedPosts.startMain();

        // service.page returns the link of a page carrying the given marker string, picture and
        // author name. The download takes the author and the picture from that page.
        MediaPost profile = ServedPosts.download(main, service.page("someuser", AppStrings.stringOne, service.picture("user.jpg"), "someone"));
        assertEquals("someone", profile.getAuthor());
        assertTrue(ServedPosts.file(profile, 0, ".jpg").length() > 0);

        MediaPost story = ServedPosts.download(main, service.page("s/story1", AppStrings.stringTwo, service.picture("story.jpg"), "teller"));
        assertEquals("teller", story.getAuthor());
        assertTrue(ServedPosts.file(story, 0, ".jpg").length() > 0);

        // a post whose answer is a page, not JSON, is scraped as a profile page
        MediaPost page = ServedPosts.download(main, service.page("p/PAGE1", AppStrings.stringOne, service.picture("page.jpg"), "paged"));
        // Same scrape path as a profile: author and picture come from the page.
        assertEquals("paged", page.getAuthor());
        assertTrue(ServedPosts.file(page, 0, ".jpg").length() > 0);

        // so is a post whose JSON has a type that the app does not know
        String json = "{\"graphql\":{\"shortcode_media\":{\"id\":\"OTHER\",\"edge_media_to_caption\":{\"edges\":[]},\"__typename\":\"GraphOther\"}}}";
        // answering serves the JSON below for the post link and the page text for the follow-up
        // request. The unknown "__typename" sends the download to the page.
        MediaPost other = ServedPosts.download(main, service.answering(json, ServedPosts.pageText(AppStrings.stringOne, service.picture("other.jpg"), "othered")));
        assertEquals("othered", other.getAuthor());
        assertTrue(ServedPosts.file(other, 0, ".jpg").length() > 0);
    }

    @Test
    public void linksThatAreNotTakenAreRefused() throws Exception {
        MainActivity main = ServedPosts.startMain();

        // Same path on a different host: only the host decides that the link is refused.
        refused(main, service.base().replace("instagram.com/", "example.com/") + "p/X/", R.string.only_supports);

        String first = service.post("p/ONE", null, "one.jpg");
        ServedPosts.paste(main, first);
        // The first paste is still downloading, so a second link is refused until it ends; the
        // next line waits for that end.
        refused(main, service.post("p/TWO", null, "two.jpg"), R.string.wait_until_previous_d_finishes);
        idleUntil(() -> ServedPosts.saved().size() == 1);

        refused(main, first, R.string.already_downloaded);
        // Besides the toast, an already saved link switches the pager to the saved tab (page 1)
        // and stores nothing twice.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(1, ServedPosts.saved().size());
    }

    @Test
    public void fetchAndDownloadErrorsAreShown() throws Exception {
        MainActivity main = ServedPosts.startMain();

        // This path was never registered on the service, so the fetch fails.
        refused(main, service.base() + "p/MISSING/", R.string.can_not_get_data_from_s);
        // A page with no picture is reported as a changed or deleted user, not as a fetch failure.
        refused(main, service.page("nopicture", AppStrings.stringOne, null, "nobody"), R.string.username_changed_or_deleted);
        // the video's thumbnail is not on the service
        refused(main, service.post("p/NOTHUMB", null, "clip.mp4"), R.string.server_error);
        assertFalse(ServedPosts.saved().size() > 1);

        // a post answer that is no JSON, then an empty page
        ShadowToast.reset();
        // ShadowToast.reset, just above, clears the matching toast from the first missing post, so
        // this wait needs a new toast with the same text.
        refused(main, service.answering("<html></html>", ""), R.string.can_not_get_data_from_s);
    }
}
