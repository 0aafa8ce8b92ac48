/*
 * Checks two helpers without a screen. One is the ad manager's decision for a few counts. The
 * other is GridSpacingDecoration's offsets, read from a real RecyclerView that was measured and
 * laid out so that its children exist. The offsets of all six children are joined into one string
 * per edge setting and compared as a whole.
 */
package videodownloader.photodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import videodownloader.photodownloader.helper.GridSpacingDecoration;
import videodownloader.photodownloader.helper.InterstitialAdManager;

/** Job 10: the ad frequency and the grid spacing. */
public class HelpersTest extends AppTestBase {

    @Test
    public void adIsShownOnEveryThirdCountOnly() {
        InterstitialAdManager ads = VDApp.getInstance().getAdManager();
        // Count 0 is refused even though it is a multiple of three; only 0, 3 and 4 are checked.
        assertFalse(ads.shouldShowAd(0));
        assertTrue(ads.shouldShowAd(3));
        assertFalse(ads.shouldShowAd(4));
    }

    /** Offsets "left/right/top" of the six items of a laid out three-column grid. */
    private static String offsets(boolean includeEdge) {
        // A bare three-column grid, 600 px wide, of six items 50 px high: exactly two rows.
        RecyclerView grid = new RecyclerView(RuntimeEnvironment.getApplication());
        grid.setLayoutManager(new GridLayoutManager(grid.getContext(), 3));
        grid.addItemDecoration(new GridSpacingDecoration(3, 30, includeEdge));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(item) { };
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            @Override public int getItemCount() { return 6; }
        });
        // Without measure and layout the RecyclerView has no children, and the loop below would
        // add nothing.
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 600, 1000);

        StringBuilder out = new StringBuilder();
        Rect rect = new Rect();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Fills rect with the offsets the item decorations give this child; left, right and
            // top are the ones kept.
            grid.getLayoutManager().calculateItemDecorationsForChild(grid.getChildAt(i), rect);
            out.append(rect.left).append('/').append(rect.right).append('/').append(rect.top).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void gridSpacingWithAndWithoutEdges() {
        // With edges and spacing 30 over 3 columns, column c gets left 30 - c*10 and right
        // (c+1)*10, and only the first row gets top 30: "30/10/30" for c = 0.
        assertEquals("30/10/30 20/20/30 10/30/30 30/10/0 20/20/0 10/30/0", offsets(true));
        // Without edges, column c gets left c*10 and right 20 - c*10, so the outer sides are 0,
        // and only rows after the first get top 30.
        assertEquals("0/20/0 10/10/0 20/0/0 0/20/30 10/10/30 20/0/30", offsets(false));
    }
}
