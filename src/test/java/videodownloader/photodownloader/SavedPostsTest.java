/*
 * Downloads posts through ServedPosts, then drives the three places that act on them: the download
 * tab's card, the ShowAnyActivity preview and the saved tab's list in each layout. The results are
 * checked as started intents, clipboard text, toasts, stored files and list counts. As the tests
 * use them, the options dialog rows are 0 repost, 1 share, 2 copy tags, 3 copy caption and 4
 * delete. pick taps a row, assertSends checks a send intent, and assertOpensPreview checks the
 * preview's position and origin extras.
 */
package videodownloader.photodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import net.hibodevlop.easyinstadownloader.R;

import videodownloader.photodownloader.activity.ShowAnyActivity;
import videodownloader.photodownloader.downloads.DownloadsFragment;
import videodownloader.photodownloader.helper.AppUtils;
import videodownloader.photodownloader.intro.IntroActivity;
import videodownloader.photodownloader.model.MediaPost;

/**
 * Jobs 6, 7 and 8: a post downloaded through the app is previewed, reposted, shared, copied and
 * deleted from the download tab, the preview and the saved list in its three layouts.
 */
public class SavedPostsTest extends AppTestBase {
    /**
     * Two hashtags, one with an underscore and a digit, so the extracted tags show those are kept.
     */
    private static final String CAPTION = "Sunny #beach day with #friends_2";
    /**
     * The expected copied tags: each tag in caption order, each followed by one space.
     */
    private static final String TAGS = "#beach #friends_2 ";

    @Rule public final ServedPosts service = new ServedPosts();

    /** FileProvider keeps each authority's roots in a static map: drop the last test's folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // A private field of the support library's FileProvider, read by reflection; it throws
        // NoSuchFieldException if that field is not present.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Views built outside a window are not laid out by Robolectric; this gives them a phone-sized
     * frame.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Taps a row of the options dialog that was shown last. */
    private static void pick(int row) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView rows = dialog.getRecyclerView();
        // Rows exist as view holders only after layout; without it
        // findViewHolderForAdapterPosition returns null.
        layout(rows);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Runs the work the row click posted to the main looper before the caller checks its
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started() {
        // Reads the application's record, so starts from any screen or dialog are caught; each
        // call takes the next intent, and null means nothing new was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String type(boolean video) {
        return app().getString(video ? R.string.share_intent_type_any_video : R.string.share_intent_type_any_image);
    }

    /**
     * A send of the file as a readable content uri of the app's FileProvider, with its type. The
     * uri travels as the stream extra (the app's setType after setData drops the data).
     */
    private static Intent assertSends(Intent sent, boolean video, File file) {
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(type(video), sent.getType());
        // The file is checked through the EXTRA_STREAM uri, not the intent's data.
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The uri must belong to the app's "<package>.provider" authority, and its last segment
        // must be the file's own name.
        assertEquals(app().getPackageName() + ".provider", uri.getAuthority());
        assertEquals(file.getName(), uri.getLastPathSegment());
        // Without the read grant, the receiving app could not open the content uri.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return sent;
    }

    private static void assertShares(boolean video, File file) {
        // A plain share names no package and leaves the target open; a repost names the photo
        // service's package.
        assertNull(assertSends(started(), video, file).getPackage());
    }

    /** Robolectric records the send to the photo service's app, though that app isn't installed. */
    private static void assertReposts(boolean video, File file) {
        assertEquals("com.instagram.android", assertSends(started(), video, file).getPackage());
    }

    private static void assertCopied(String text, int toast) {
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first clip item is compared, as plain text.
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app().getString(toast), ShadowToast.getTextOfLatestToast());
    }

    private static Intent assertOpensPreview(View tapped, int position, String from) {
        tapped.performClick();
        Intent open = started();
        assertEquals(ShowAnyActivity.class.getName(), open.getComponent().getClassName());
        // The preview opens at this position, and EXTRA_FROM says which list it indexes:
        // "photo_video" from the card, "saved" from the saved list.
        assertEquals(position, open.getIntExtra("position", -1));
        assertEquals(from, open.getStringExtra(AppUtils.EXTRA_FROM));
        return open;
    }

    /** The saved tab's list, shown and laid out. */
    private static RecyclerView savedList(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Idling lets the pager attach the saved tab before its list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.recycler_view);
    }

    private static View item(RecyclerView list, int position, int id) {
        // Lays the list out again before each lookup, since an earlier action may have changed the
        // rows.
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    @Test
    public void downloadTabOptionsActOnTheDownloadedVideo() throws Exception {
        MainActivity main = ServedPosts.startMain();
        MediaPost post = ServedPosts.download(main, service.post("p/VID1", CAPTION, "v.mp4", "v.jpg"));
        File video = ServedPosts.file(post, 0, ".mp4");
        File thumbnail = ServedPosts.file(post, 0, ".jpg");
        // The card's options button opens the options dialog; each pick below reopens it first.
        View options = main.findViewById(R.id.my_fab_options_layout);

        // The card's own share button sends the video, not its thumbnail.
        main.findViewById(R.id.my_fab_share_layout).performClick();
        assertShares(true, video);
        options.performClick();
        pick(0);
        assertReposts(true, video);
        options.performClick();
        pick(1);
        assertShares(true, video);
        options.performClick();
        pick(2);
        // Copy tags puts TAGS on the clipboard and shows the tags toast; copy all puts the full
        // caption.
        assertCopied(TAGS, R.string.tags_copied);
        options.performClick();
        pick(3);
        assertCopied(CAPTION, R.string.copied_all);

        options.performClick();
        pick(4);
        // Delete removes the saved entry and both the video and its thumbnail file.
        assertTrue(ServedPosts.saved().isEmpty());
        assertFalse(video.exists());
        assertFalse(thumbnail.exists());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.cardView).getVisibility());
        // The card is hidden and its caption goes back to the ". . ." placeholder.
        assertEquals(". . .", ((TextView) main.findViewById(R.id.postContent)).getText().toString());
        assertEquals(0, count(savedList(main)));
        // the reset card no longer opens a preview
        main.findViewById(R.id.ivLast).performClick();
        // The click on the reset card, just above, started nothing.
        assertNull(started());
    }

    @Test
    public void previewFromTheCardPagesAnAlbumTogglesBarsSendsAndDeletes() throws Exception {
        MainActivity main = ServedPosts.startMain();
        MediaPost post = ServedPosts.download(main, service.post("p/ALB1", CAPTION, "a.jpg", "b.mp4", "b.jpg"));
        // From the download tab's card the preview opens at position 0 with origin "photo_video".
        Intent open = assertOpensPreview(main.findViewById(R.id.ivLast), 0, "photo_video");
        // opened with no extras, it shows the first saved post too
        ShowAnyActivity bare = Robolectric.buildActivity(ShowAnyActivity.class).setup().get();
        // The album's two media are two pages, as for the card's own intent below.
        assertEquals(2, ((ViewPager) bare.findViewById(R.id.view_pager)).getAdapter().getCount());
        ShowAnyActivity preview = Robolectric.buildActivity(ShowAnyActivity.class, open).setup().get();

        ViewPager pages = preview.findViewById(R.id.view_pager);
        TextView counter = preview.findViewById(R.id.sidecar_number);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(View.VISIBLE, counter.getVisibility());
        // The counter shows the current page counted from 1, then the total.
        assertEquals("1/2", counter.getText().toString());
        pages.setCurrentItem(1, false);
        // Idling lets the page change reach the counter before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", counter.getText().toString());

        View bars = preview.findViewById(R.id.my_fab_layout);
        View toolbar = preview.findViewById(R.id.toolbar);
        // A tap on the photo hides both the toolbar and the bottom buttons, and a second tap shows
        // them again.
        preview.findViewById(R.id.photo_view).performClick();
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
        assertEquals(View.INVISIBLE, bars.getVisibility());
        preview.findViewById(R.id.photo_view).performClick();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.VISIBLE, bars.getVisibility());

        // the menu sends the item in view: the album's video
        shadowOf(preview).clickMenuItem(R.id.action_share);
        // With page 1 in view, the menu's share sends that page's video, not the first page's
        // picture.
        assertShares(true, ServedPosts.file(post, 1, ".mp4"));
        shadowOf(preview).clickMenuItem(R.id.action_repost);
        assertReposts(true, ServedPosts.file(post, 1, ".mp4"));

        // The floating button opens the options dialog; delete (row 4) also finishes the preview.
        preview.findViewById(R.id.my_fab).performClick();
        pick(4);
        assertTrue(preview.isFinishing());
        assertTrue(ServedPosts.saved().isEmpty());
        assertFalse(ServedPosts.file(post, 0, ".jpg").exists());
        assertFalse(ServedPosts.file(post, 1, ".jpg").exists());
        assertFalse(ServedPosts.file(post, 1, ".mp4").exists());
        // The saved list also drops the deleted album, although it was deleted from another
        // screen.
        assertEquals(0, count(savedList(main)));
    }

    @Test
    public void listLayoutItemsOpenRepostShareCopyAndDelete() throws Exception {
        MainActivity main = ServedPosts.startMain();
        MediaPost image = ServedPosts.download(main, service.post("p/IMG1", CAPTION, "a.jpg"));
        MediaPost video = ServedPosts.download(main, service.post("p/VID1", "Clip", "v.mp4", "v.jpg"));
        RecyclerView list = savedList(main);
        // The newest download comes first: the video is at position 0 and the image at 1.
        assertEquals(2, count(list));

        // A tap on a list row opens the preview at that row's position with origin "saved".
        assertOpensPreview(item(list, 0, R.id.item), 0, "saved");
        // the preview of a saved item shows that post: one page, no counter, its own file
        Intent open = assertOpensPreview(item(list, 1, R.id.preview_image), 1, "saved");
        ShowAnyActivity preview = Robolectric.buildActivity(ShowAnyActivity.class, open).setup().get();
        // Opened from the saved list, the preview holds only that post: one page, so the counter
        // is gone.
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(View.GONE, preview.findViewById(R.id.sidecar_number).getVisibility());
        shadowOf(preview).clickMenuItem(R.id.action_share);
        assertShares(false, ServedPosts.file(image, 0, ".jpg"));

        // Row buttons act on their own row: repost at 1 sends the image, share at 0 sends the
        // video.
        item(list, 1, R.id.ibRepost).performClick();
        assertReposts(false, ServedPosts.file(image, 0, ".jpg"));
        item(list, 0, R.id.ibShare).performClick();
        assertShares(true, ServedPosts.file(video, 0, ".mp4"));
        item(list, 1, R.id.more_options).performClick();
        pick(2);
        assertCopied(TAGS, R.string.tags_copied);

        // Deleting row 0 removes the video entry and its two files; the image entry and its file
        // stay.
        item(list, 0, R.id.ibDelete).performClick();
        assertEquals(1, count(list));
        // The remaining entry is shown to be the image by its comments.
        assertEquals(image.getComments(), ServedPosts.saved().get(0).getComments());
        assertEquals(1, ServedPosts.saved().size());
        assertFalse(ServedPosts.file(video, 0, ".mp4").exists());
        assertFalse(ServedPosts.file(video, 0, ".jpg").exists());
        assertTrue(ServedPosts.file(image, 0, ".jpg").exists());
    }

    @Test
    public void streamLayoutFromThePreferenceAndGridFromTheMenu() throws Exception {
        // Stored before the screen starts, so the saved list is built in stream layout.
        VDApp.getInstance().getPrefsHelper().putInt("list_type", AppUtils.MODE_STREAM);
        MainActivity main = ServedPosts.startMain();
        MediaPost image = ServedPosts.download(main, service.post("p/IMG1", CAPTION, "a.jpg"));
        MediaPost video = ServedPosts.download(main, service.post("p/VID1", "Clip", "v.mp4", "v.jpg"));
        RecyclerView list = savedList(main);

        // In stream layout both the card and its picture open the preview.
        assertOpensPreview(item(list, 1, R.id.cardView), 1, "saved");
        assertOpensPreview(item(list, 0, R.id.preview_image), 0, "saved");
        // Stream rows carry the same share and options buttons as the download tab's card.
        item(list, 0, R.id.my_fab_share_layout).performClick();
        assertShares(true, ServedPosts.file(video, 0, ".mp4"));
        item(list, 1, R.id.my_fab_options_layout).performClick();
        pick(0);
        assertReposts(false, ServedPosts.file(image, 0, ".jpg"));
        item(list, 1, R.id.my_fab_options_layout).performClick();
        pick(1);
        assertShares(false, ServedPosts.file(image, 0, ".jpg"));
        item(list, 1, R.id.my_fab_options_layout).performClick();
        pick(3);
        assertCopied(CAPTION, R.string.copied_all);

        shadowOf(main).clickMenuItem(R.id.action_grid);
        // After switching to grid the rows have no share button, so this lookup is null.
        assertNull(item(list, 0, R.id.my_fab_share_layout));
        assertOpensPreview(item(list, 1, R.id.preview_image), 1, "saved");
        // Grid rows keep the options button; delete removes the video, leaving one row.
        item(list, 0, R.id.more_options).performClick();
        pick(4);
        assertEquals(1, count(list));
        assertEquals(image.getComments(), ServedPosts.saved().get(0).getComments());
        assertFalse(ServedPosts.file(video, 0, ".mp4").exists());
    }

    @Test
    public void savedListKeepsWhatChangedBeforeItsViewWasBuilt() throws Exception {
        // a saved tab that is attached to a screen that is only created, so it has no view yet
        ActivityController<MainActivity> later = Robolectric.buildActivity(MainActivity.class).create();
        // Added without a container to a screen that is only created, so this saved tab has no
        // view yet.
        DownloadsFragment tab = new DownloadsFragment();
        later.get().getSupportFragmentManager().beginTransaction().add(tab, "saved").commitNow();
        // A second, resumed screen does the downloads and the delete while the first one waits.
        MainActivity main = ServedPosts.startMain();
        ServedPosts.download(main, service.post("p/IMG1", CAPTION, "a.jpg"));
        ServedPosts.download(main, service.post("p/VID1", "Clip", "v.mp4", "v.jpg"));
        item(savedList(main), 0, R.id.ibDelete).performClick();
        // The delete happened while this tab had no view; nothing was built for it yet.
        assertNull(tab.getView());

        // When its view is built on start, the tab shows the current state: two saved, one
        // deleted, one row, list visible.
        later.start().resume();
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view);
        assertEquals(1, count(list));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void emptyStateHowToButtonAndPullToRefresh() throws Exception {
        MainActivity main = ServedPosts.startMain();
        RecyclerView list = savedList(main);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        View tab = (View) swipe.getParent();
        View empty = tab.findViewById(R.id.empty_view);
        View howTo = tab.findViewById(R.id.btnHowToUse);
        // With nothing saved the list is hidden and the empty text and the how-to button are
        // shown.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.VISIBLE, howTo.getVisibility());
        howTo.performClick();
        assertEquals(IntroActivity.class.getName(), started().getComponent().getClassName());

        ServedPosts.download(main, service.post("p/IMG1", CAPTION, "a.jpg"));
        // The first download swaps the empty state for the list.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.GONE, howTo.getVisibility());

        // the saved entries change behind the list; a pull reads them again
        VDApp.getInstance().getDownloadStore().saveMediaList(new ArrayList<MediaPost>());
        // Replacing the stored entries does not update the list; only the pull below reads them
        // again.
        assertEquals(1, count(list));
        pull(swipe);
        // After the pull the list is empty, the empty state is back, and the spinner has stopped.
        assertEquals(0, count(list));
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.VISIBLE, howTo.getVisibility());
        assertFalse(swipe.isRefreshing());
    }

    /**
     * A pull: the spinner shows and the layout calls its listener. Robolectric never ends the
     * spinner's view animation that calls it after a drag, so the listener is called directly.
     */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // Shows the spinner first, so the check that the refresh ends it is meaningful.
        swipe.setRefreshing(true);
        // mListener is private to SwipeRefreshLayout and is reached by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
