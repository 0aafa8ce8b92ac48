package videodownloader.photodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import net.hibodevlop.easyinstadownloader.R;

import videodownloader.photodownloader.helper.AppUtils;
import videodownloader.photodownloader.model.MediaPost;

/** Jobs 4 and 5: a pasted link is fetched, downloaded, previewed and saved. */
public class DownloadTest extends AppTestBase {
    @Rule public final ServedPosts service = new ServedPosts();

    private List<MediaPost> saved() {
        return VDApp.getInstance().getDownloadStore().getSavedMedias();
    }

    /** Pastes the link and waits for the post at the top of the saved list. */
    private MediaPost download(MainActivity main, String link) throws Exception {
        int before = saved().size();
        ServedPosts.paste(main, link);
        idleUntil(() -> saved().size() > before);
        return saved().get(0);
    }

    private File file(MediaPost post, int item, String extension) {
        return new File(AppUtils.getAppFolderPath(VDApp.getInstance()) + post.getComments().get(item) + extension);
    }

    @Test
    public void imagePostIsSavedPreviewedAndListed() throws Exception {
        MainActivity main = ServedPosts.startMain();
        String link = service.post("p/IMG1", "Sunny day #beach #sun", "photo.jpg");

        MediaPost post = download(main, link);

        assertEquals("image", post.getDescription());
        assertEquals(link, post.getTitle());
        assertTrue(file(post, 0, ".jpg").length() > 0);
        idleUntil(() -> main.getString(R.string.media_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardView).getVisibility());
        assertEquals("Sunny day #beach #sun", ((TextView) main.findViewById(R.id.postContent)).getText().toString());
        // the saved tab lists it
        ViewPager pager = main.findViewById(R.id.view_pager);
        android.support.v7.widget.RecyclerView list = main.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
