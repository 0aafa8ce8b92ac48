/*
 * Builds a fully set up MainActivity, clicks options items through its Robolectric shadow and
 * reads back what each click did. That can be the stored list type and the saved list's layout
 * manager, the about dialog, the intent the click started, or a toast. The promo test creates
 * screens one after another to follow the promo rotation in two locales.
 */
package videodownloader.photodownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import net.hibodevlop.easyinstadownloader.R;

import videodownloader.photodownloader.downloads.DownloadsFragment;
import videodownloader.photodownloader.intro.IntroActivity;

/** Jobs 3, 9 and 10: the main screen's menu and the promo card. */
public class MenuTest extends AppTestBase {

    private MainActivity main() {
        // setup runs the screen through create, start and resume, so its fragments have views and
        // it is registered on the bus.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent click(MainActivity main, int id) {
        // Each call consumes one started intent; null means the click started no activity.
        shadowOf(main).clickMenuItem(id);
        return shadowOf(main).getNextStartedActivity();
    }

    private static int listType() {
        // -1 is returned only when "list_type" was never stored.
        return VDApp.getInstance().getPrefsHelper().getInt("list_type", -1);
    }

    @Test
    public void layoutItemsReachTheSavedListAndAreStored() {
        MainActivity main = main();
        RecyclerView list = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Finds the saved tab's list among the screen's fragments; if no DownloadsFragment is
            // found, list stays null and the next line throws.
            if (f instanceof DownloadsFragment) list = f.getView().findViewById(R.id.recycler_view);
        }
        // With no stored type, the saved list starts in a layout other than grid.
        assertTrue(!(list.getLayoutManager() instanceof GridLayoutManager));

        click(main, R.id.action_grid);
        assertEquals(1, listType());
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);

        click(main, R.id.action_stream);
        assertEquals(2, listType());
        assertTrue(!(list.getLayoutManager() instanceof GridLayoutManager));

        click(main, R.id.action_grid);
        // Grid then list checks that the list item switches back from grid, not only from stream.
        click(main, R.id.action_list);
        assertEquals(0, listType());
        assertTrue(!(list.getLayoutManager() instanceof GridLayoutManager));
    }

    @Test
    public void aboutDialogPrivacyButtonOpensThePolicy() {
        MainActivity main = main();
        // About starts no activity; it shows a dialog instead.
        assertNull(click(main, R.id.action_about));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.about_dialog_content), dialog.getContentView().getText().toString());

        // The dialog's negative button is the one that opens the privacy policy.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(main.getString(R.string.privacy_policy_url), policy.getDataString());
    }

    @Test
    public void storeShareMailPolicyAndHowToIntentsCarryTheAppsData() {
        MainActivity main = main();
        String pkg = main.getPackageName();

        Intent rate = click(main, R.id.action_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate item opens the store's market URI for this package.
        assertEquals("market://details?id=" + pkg, rate.getDataString());

        Intent share = click(main, R.id.action_share_app);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is the app name, " App - ", then the store's web link for this package.
        assertEquals(main.getString(R.string.app_name) + " App - https://play.google.com/store/apps/details?id=" + pkg,
                share.getStringExtra(Intent.EXTRA_TEXT));

        Intent chooser = click(main, R.id.action_feedback);
        // Feedback starts a chooser; the mail intent itself travels as its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(main.getString(R.string.chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        // The recipient goes as a one-element array, as EXTRA_EMAIL expects.
        assertArrayEquals(new String[]{main.getString(R.string.developer_mail)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(main.getString(R.string.mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(main.getString(R.string.mail_initial_body), mail.getStringExtra(Intent.EXTRA_TEXT));

        Intent policy = click(main, R.id.action_privacy_policy);
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(main.getString(R.string.privacy_policy_url), policy.getDataString());

        assertEquals(IntroActivity.class.getName(), click(main, R.id.action_how_to_use).getComponent().getClassName());
    }

    @Test
    public void openingThePhotoServicesAppWithoutItShowsTheToast() {
        MainActivity main = main();
        // With no app installed to handle it, nothing is started and a toast is shown.
        assertNull(click(main, R.id.action_open_instagram));
        assertEquals(main.getString(R.string.no_any_ig_app_found), ShadowToast.getTextOfLatestToast());
    }

    private void assertPromos(int... titles) {
        for (int title : titles) {
            // A new screen per expected title; each newly created screen is expected to show the
            // next promo in turn.
            MainActivity main = main();
            assertEquals(main.getString(title), ((TextView) main.findViewById(R.id.promoTitle)).getText().toString());
        }
    }

    @Test
    public void promoRotatesOverTwoPromosOrFiveInTurkish() {
        // In the default locale two promos alternate.
        assertPromos(R.string.action_sd, R.string.action_bpp, R.string.action_sd);
        Locale before = Locale.getDefault();
        try {
            // Under Turkish five titles are expected in turn; the sixth screen shows the first
            // title again.
            Locale.setDefault(new Locale("tr"));
            assertPromos(R.string.action_bpp, R.string.action_kg, R.string.action_ds, R.string.action_gs,
                    R.string.action_sd, R.string.action_bpp);
        } finally {
            // Restores the locale even when an assertion fails, so later tests do not run in
            // Turkish.
            Locale.setDefault(before);
        }
    }
}
