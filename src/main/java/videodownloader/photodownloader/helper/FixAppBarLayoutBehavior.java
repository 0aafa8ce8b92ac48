package videodownloader.photodownloader.helper;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * App bar behavior that halts a fling at the bar's fully expanded or fully collapsed edge instead
 * of letting it keep running.
 */
public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public FixAppBarLayoutBehavior() {
        super();
    }

    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called after the child has scrolled; dyUnconsumed is the part of the scroll that the app bar
     * could not absorb.
     */
    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                           int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                           int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        stopNestedScrollOnEdge(dyUnconsumed, child, target, type);
    }

    /**
     * Called before the child scrolls, so dy is the whole requested scroll.
     */
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy,
                           int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        stopNestedScrollOnEdge(dy, child, target, type);
    }

    /**
     * Stops a non-touch nested scroll of the target once the app bar has reached its edge.
     *
     * @param dy       The vertical component of the scroll.
     * @param child    The app bar.
     * @param target   The target view.
     * @param nestedScrollType The nested scroll type.
     */
    private void stopNestedScrollOnEdge(int dy, AppBarLayout child, View target, int nestedScrollType) {
        // 1 is the non-touch (fling) scroll type
        if (nestedScrollType == ViewCompat.TYPE_NON_TOUCH) {
            // Current top offset: 0 when fully expanded, minus the total scroll range when fully
            // collapsed.
            final int topInset = getTopAndBottomOffset();

            // Scrolling up while already expanded, or down while already collapsed, leaves nothing
            // to move, so the fling is stopped.
            if ((dy < 0 && topInset == 0) || (dy > 0 && topInset == -child.getTotalScrollRange())) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }
}
