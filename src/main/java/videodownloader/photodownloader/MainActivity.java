/*
 * Hosts a two-page ViewPager linked to the TabLayout: page 0 is a PhotoVideoFragment (the download
 * tab) and page 1 a DownloadsFragment (the saved tab). The options menu handles two kinds of item.
 * The three layout items store a mode under "list_type" in the prefs helper and post an IndexEvent
 * on the VDApp bus. The other items start the intro screen or hand off to AppUtils. The screen is
 * registered on the bus only from onResume to onPause, so a PositionEvent reaches onSelectTab only
 * while it is resumed.
 */
package videodownloader.photodownloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.squareup.otto.Subscribe;

import net.hibodevlop.easyinstadownloader.R;

import videodownloader.photodownloader.downloads.DownloadsFragment;
import videodownloader.photodownloader.downloads.PhotoVideoFragment;
import videodownloader.photodownloader.helper.AppUtils;
import videodownloader.photodownloader.helper.BusEvents;
import videodownloader.photodownloader.intro.IntroActivity;

/**
 * Main screen: a download tab and a saved list tab, with the list layouts and the app helpers in
 * the options menu.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate and used by onSelectTab to switch pages; it is null before onCreate
     * runs.
     */
    private ViewPager viewPager;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // FragmentPagerAdapter looks up the page's fragment in the FragmentManager first and calls
        // getItem only when none is found, so each tab's fragment is created once for the manager.
        viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }


    /**
     * Called by the bus. Position 0 shows the download tab and 1 the saved tab; DownloadTest
     * expects page 1 after an already downloaded link is pasted.
     */
    @Subscribe public void onSelectTab(BusEvents.PositionEvent positionEvent) {
        viewPager.setCurrentItem(positionEvent.getPosition());
    }


    //  ---------- ---------- ---------- Menu ---------- ---------- ----------


    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Each branch breaks and then returns the superclass result; an id not in the switch does
     * nothing here.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_list:
                // MenuTest reads back 0, 1 and 2 from "list_type" after the list, grid and stream
                // items.
                setListType(AppUtils.MODE_LIST);
                break;
            case R.id.action_grid:
                setListType(AppUtils.MODE_GRID);
                break;
            case R.id.action_stream:
                setListType(AppUtils.MODE_STREAM);
                break;
            case R.id.action_how_to_use:
                startActivity(new Intent(this, IntroActivity.class));
                // Must follow startActivity, since it sets the animation of the transition just
                // started.
                overridePendingTransition(R.anim.zoom_in, R.anim.stay);
                break;
            case R.id.action_about:
                AppUtils.showAboutDialog(this);
                break;
            case R.id.action_rate:
                AppUtils.openPlayStore(this);
                break;
            case R.id.action_share_app:
                AppUtils.shareApp(this);
                break;
            case R.id.action_feedback:
                AppUtils.sendFeedbackMail(this);
                break;
            case R.id.action_privacy_policy:
                AppUtils.openPrivacyPolicy(this);
                break;
            case R.id.action_open_instagram:
                AppUtils.openInstagram(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Storing comes before posting. The stored mode is what a saved list built later reads, as the
     * stream-from-preference test shows, and the event changes a list that already exists at once.
     */
    private void setListType(int listType) {
        VDApp.getInstance().getPrefsHelper().putInt("list_type", listType);
        // The saved list swaps its layout manager on this event: MenuTest sees a GridLayoutManager
        // right after the grid item and a different one after list or stream.
        VDApp.bus.post(new BusEvents.IndexEvent(listType));
    }


    //  ---------- ---------- ---------- Bus ---------- ---------- ----------


    @Override protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so only a resumed screen receives bus events.
        VDApp.bus.register(this);
    }


    @Override protected void onPause() {
        VDApp.bus.unregister(this);
        super.onPause();
    }


    /**
     * An inner, non-static class, because getPageTitle needs the activity's getString.
     */
    private class TabsPagerAdapter extends FragmentPagerAdapter {

        TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override public Fragment getItem(int position) {
            // Any position other than 0 gives the saved tab; getCount keeps positions to 0 and 1.
            return position == 0 ? new PhotoVideoFragment() : new DownloadsFragment();
        }

        @Override public int getCount() {
            return 2;
        }

        @Override public CharSequence getPageTitle(int position) {
            // Titles follow the same split as getItem: 0 is the download tab, anything else the
            // saved tab.
            return getString(position == 0 ? R.string.tab_download : R.string.tab_saved);
        }
    }
}
