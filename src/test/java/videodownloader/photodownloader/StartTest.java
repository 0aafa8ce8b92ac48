/*
 * Robolectric tests of the app's first three screens: the splash, the intro and the main screen.
 * The splash decides between intro and main from the "intro_shown" preference, and it opens that
 * screen either after AppConfig.delayMillis on the paused main looper or at once when an
 * AdFailedEvent arrives on the bus. The intro's close and enter buttons set that preference, and
 * Back does not. Each test builds fresh activities with buildActivity().setup() and checks the
 * screen each one started through its shadow.
 */
package videodownloader.photodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import net.hibodevlop.easyinstadownloader.R;

import videodownloader.photodownloader.activity.EnterActivity;
import videodownloader.photodownloader.helper.AppConfig;
import videodownloader.photodownloader.helper.BusEvents;
import videodownloader.photodownloader.intro.IntroActivity;

/** Jobs 1 to 3: splash, intro and main screen. */
public class StartTest extends AppTestBase {

    private EnterActivity startSplash() {
        // the ad answer of the app's start reaches no screen yet
        shadowOf(Looper.getMainLooper()).idle();
        // setup() drives the splash through create, start and resume, so its delay timer is
        // already queued when afterDelay advances the clock.
        return Robolectric.buildActivity(EnterActivity.class).setup().get();
    }

    /**
     * Returns the intent the splash started once the delay has passed, and checks that nothing was
     * started before it and that the splash is finishing.
     */
    private Intent afterDelay(EnterActivity splash) {
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Advancing the paused main looper by exactly the configured delay runs the splash's
        // delayed task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.delayMillis));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private boolean introShown() {
        // False when the key was never written, which is the first-start case the tests begin
        // from.
        return VDApp.getInstance().getPrefsHelper().getBoolean("intro_shown", false);
    }

    @Test
    public void firstStartGoesToIntroAndLaterStartToMain() {
        // A later start of a fresh splash, with the flag now true, opens main instead, so the
        // preference is read on each start.
        assertEquals(IntroActivity.class.getName(), afterDelay(startSplash()).getComponent().getClassName());

        VDApp.getInstance().getPrefsHelper().putBoolean("intro_shown", true);
        assertEquals(MainActivity.class.getName(), afterDelay(startSplash()).getComponent().getClassName());
    }

    @Test
    public void adFailedEventOpensTheNextScreenBeforeTheDelay() {
        EnterActivity splash = startSplash();
        // The event alone must start the next screen, with no time advanced.
        VDApp.bus.post(new BusEvents.AdFailedEvent());
        assertEquals(IntroActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // the timer was cancelled: nothing opens a second time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.delayMillis));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void closeButtonSetsTheFlagAndOpensMainOnce() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.pager);
        // Three pages, so index 2 is the last page that the enter-button test moves to.
        assertEquals(3, pager.getAdapter().getCount());

        intro.findViewById(R.id.close).performClick();
        assertTrue(introShown());
        assertTrue(intro.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // a second intro (how to use) only closes
        IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The flag is already true from the first intro here, and the test expects close to finish
        // without starting main.
        again.findViewById(R.id.close).performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void lastPageEnterButtonSetsTheFlagAndOpensMain() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        // Runs the main-looper work queued by the page change before the enter button is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        intro.findViewById(R.id.enter).performClick();
        assertTrue(introShown());
        assertTrue(intro.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backLeavesTheIntroWithoutTheFlag() {
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        // Back finishes the intro without writing the flag, so the next splash still routes to the
        // intro.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        assertFalse(introShown());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void mainScreenHasTheDownloadAndSavedTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(main.getString(R.string.tab_download), tabs.getTabAt(0).getText());
        assertEquals(main.getString(R.string.tab_saved), tabs.getTabAt(1).getText());

        // The PositionEvent carries the tab index, and index 1 is the saved tab.
        VDApp.bus.post(new BusEvents.PositionEvent(1));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue(main.findViewById(R.id.btnPaste) != null);
    }
}
