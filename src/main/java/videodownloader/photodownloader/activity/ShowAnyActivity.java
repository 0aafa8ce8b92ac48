/*
 * Shows the saved media posts fullscreen, one post at a time, with a pager page for each item of
 * that post. onCreate loads the saved posts into the static mediaItems list, picks the post from
 * the intent extras and builds the pager; each PreviewPageFragment reads the same static list
 * through the static hostIndex to load that item's .jpg and .mp4 files. The toolbar and options
 * button hide and show through bus events posted by the pages: a photo tap toggles them, and the
 * video controller hides them while it is shown. The share, repost, copy and delete actions all
 * act on the post at currentIndex and, where a file is needed, the item at currentPage.
 */
package videodownloader.photodownloader.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.hibodevlop.easyinstadownloader.R;

import videodownloader.photodownloader.VDApp;
import videodownloader.photodownloader.helper.AppUtils;
import videodownloader.photodownloader.helper.BusEvents;
import videodownloader.photodownloader.helper.FragmentPagerBase;
import videodownloader.photodownloader.media.MediaManager;
import videodownloader.photodownloader.model.MediaPost;
import videodownloader.photodownloader.view.HackyViewPager;

/**
 * Activity for fullscreen preview not only a "saved" images, but others
 */
public class ShowAnyActivity extends AppCompatActivity
{
    /**
     * Gives the pager one page per item of the post at currentIndex.
     */
    private PreviewPagerAdapter pagerAdapter;

    private HackyViewPager viewPager;

    /**
     * Shows the "n/total" counter, visible only for posts with more than one item.
     */
    private TextView sidecarNumber;

    /**
     * Item position within the current post, taken from the pager's scroll callbacks; share and
     * repost use it to pick the file.
     */
    private int currentPage;

    /**
     * Index of the shown post in mediaItems; it is also handed to each page as hostIndex.
     */
    private int currentIndex;

    /**
     * Static so the static PreviewPageFragment can read it directly; each onCreate replaces it
     * with the store's current list of saved posts.
     */
    private static ArrayList<MediaPost> mediaItems;

    private Toolbar toolbar;

    private ImageButton fabButton;

    private LinearLayout fabLayout;

    private AdView adView;

    /**
     * Current state of the toolbar and options button, read by toggleChrome to decide which way to
     * flip.
     */
    private boolean uiVisible = true;

    /**
     * Value of AppUtils.EXTRA_FROM; it stays null when the intent has no extras.
     */
    private String source;

    // ---------------- ---------------- ---------------- ---------------- ---------------- Activity ---------------- ---------------- ---------------- ---------------- ----------------


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar for this window so the media fills the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_show_any);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        fabLayout = (LinearLayout) findViewById(R.id.my_fab_layout);
        fabButton = (ImageButton) findViewById(R.id.my_fab);
        sidecarNumber = (TextView) findViewById(R.id.sidecar_number);

        // extract index from extra
        if (getIntent().getExtras() != null) {
            // With no "position" extra the first post, index 0, is shown.
            currentIndex = getIntent().getExtras().getInt("position", 0);
            // Falls back to "another" when the extra is absent.
            source = getIntent().getExtras().getString(AppUtils.EXTRA_FROM, "another");
        } else {
            currentIndex = 0;
        }

        // A launch from "photo_video" always shows the first post; for example position 5 with
        // that source still gives index 0.
        if ("photo_video".equals(source)) {
            currentIndex = 0;
        }
        // The pager always opens on the first item of the post.
        currentPage = 0;

        // get medias
        mediaItems = VDApp.getInstance().getDownloadStore().getSavedMedias();

        pagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager());

        // top level container with fragment instances
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage);

        // the counter is shown only for posts with several items
        if (mediaItems.get(currentIndex).getComments().size() > 1) {
            sidecarNumber.setVisibility(View.VISIBLE);
            // Starts the counter at the first item; for a post with 3 entries it reads "1/3".
            updatePageCounter(0);
        } else {
            sidecarNumber.setVisibility(View.GONE);
        }

        //on swipe
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Keeps currentPage in step with the position the pager reports while scrolling.
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPage = position;
            }


            @Override public void onPageScrollStateChanged(int state) {

            }


            // Only the counter follows page selection here; currentPage is set by onPageScrolled.
            @Override public void onPageSelected(int position) {
                updatePageCounter(position);
            }
        });

        // show options
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                showMediaOptions();
            }
        });


        // Banner ad in the layout; its loading is started here and its listener is attached just
        // below.
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest); // banner

        // listen to events for banner ad
        adView.setAdListener(new AdListener() {

            @Override public void onAdClosed() {
            }


            @Override public void onAdFailedToLoad(int i) {
            }


            @Override public void onAdLeftApplication() {
            }


            /**
             * Listen for when banner ad is loaded.will push the fab up to account for the banner
             * ad.
             */
            @Override public void onAdLoaded() {
                //  setup layout with margin from bottom
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) fabLayout.getLayoutParams();
                // Sets a 16dp right margin and a 64dp bottom margin on the button layout,
                // replacing any margins it had before.
                layoutParams.setMargins(0, 0, AppUtils.dpToPx(16), AppUtils.dpToPx(64));
                fabLayout.setLayoutParams(layoutParams);
            }


            @Override public void onAdOpened() {
            }

        });

        // show interstitial depending on how many other screens were opened
        boolean couldShow = VDApp.getInstance().getAdManager().shouldShowAd(VDApp.getInstance().getPrefsHelper()
                                                                         .getInt("other_screens_opened_count", 0));
        // The count is read before the increment below, so on the very first open shouldShowAd
        // receives 0.
        if (couldShow) {
            showInterstitialIfReady();
        }

        // increment
        VDApp.getInstance().getPrefsHelper().putInt("other_screens_opened_count", VDApp.getInstance().getPrefsHelper()
                .getInt("other_screens_opened_count", 0) + 1);

        // some analytics
        Answers.getInstance().logCustom(new CustomEvent("Preview Screen"));

    }


    /**
     * Refresh the page counter.
     */
    private void updatePageCounter(int position) {
        // Builds "position+1/total" with the total taken from the post's getComments() size; for
        // example position 1 of 4 gives "2/4".
        sidecarNumber.setText((position + 1) + "/" + mediaItems.get(currentIndex).getComments().size());
    }


    private void showInterstitialIfReady() {
        // only if loaded
        if (VDApp.getInstance().getAdManager().getOtherInterstitial().isLoaded()) {
            VDApp.getInstance().getAdManager().getOtherInterstitial().show();
        }
    }


    /**
     * Only forwards to the superclass.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    /**
     * The ad resumes and bus events are received only while the screen is in the foreground.
     */
    @Override protected void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
        // listen
        VDApp.bus.register(this);
    }


    /**
     * Pairs with onResume, so no bus events reach this screen once it is paused.
     */
    @Override protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        VDApp.bus.unregister(this);

        super.onPause();
    }


    /**
     * Releases the banner ad together with the screen.
     */
    @Override protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    /**
     * Skips the dialog when the screen is already closing, so no dialog opens on a finishing
     * activity.
     */
    private void showMediaOptions() {
        if (isFinishing()) {
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        // The order of entries in R.array.use_media_options has to match the indices 0 to 4
        // handled in the switch below.
        builder.title((CharSequence) null)
               .items(R.array.use_media_options)
               .contentColor(ContextCompat.getColor(this, R.color.my_md_color_content))
               .titleColor(ContextCompat.getColor(this, R.color.my_md_color_title))
               .itemsCallback(new MaterialDialog.ListCallback() {
                   @Override public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                       // An index outside 0 to 4 does nothing.
                       switch (which) {
                           case 0:
                               repostMedia();
                               break;

                           case 1:
                               shareMedia();
                               break;

                           case 2:
                               copyHashtags();
                               break;

                           case 3:
                               copyCaption();
                               break;

                           case 4:
                               deletePost();
                               break;
                       }
                   }

               })
               .show();
    }


    /**
     * Copies the whole text returned by getAuthor() as the caption.
     */
    private void copyCaption() {
        String copiedString = mediaItems.get(currentIndex).getAuthor();
        copyToClipboard(copiedString, R.string.copied_all);
    }


    /**
     * Collects every hashtag in the caption, each followed by a space; for "Nice #sun #beach-day!"
     * the copied text is "#sun #beach-day ".
     */
    private void copyHashtags() {
        StringBuilder copiedString = new StringBuilder();

        String fullTagsContent = mediaItems.get(currentIndex).getAuthor();

        // extract tags
        Pattern r = Pattern.compile("#([A-Za-z0-9_-]+)");
        // Only ASCII letters, digits, underscore and hyphen continue a tag, so any other character
        // ends it; with no tags an empty string is still copied and the toast still shows.
        Matcher m = r.matcher(fullTagsContent);
        while (m.find()) {
            copiedString.append(m.group());
            copiedString.append(" ");
        }

        copyToClipboard(copiedString.toString(), R.string.tags_copied);
    }


    private void copyToClipboard(String copied, int msgId) {
        // When the clipboard service is not available, nothing is copied and no toast is shown.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is saved with an empty label.
        ClipData clip = ClipData.newPlainText("", copied);

        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            VDApp.getInstance().getAppUtils().showToast(getString(msgId));
        }
    }


    // ---------------- ---------------- ---------------- ---------------- ---------------- Menu ---------------- ---------------- ---------------- ---------------- ----------------


    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_show_image_or_video, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Every handled item still falls through to the superclass call, whose result is returned.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_repost:
                repostMedia();
                break;

            case R.id.action_share:
                shareMedia();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The fade-out transition is set after super.onBackPressed so it applies to this screen's
     * closing.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.fade_out);
    }


    /**
     * A tap on the photo posts ToggleUIEvent, which toggles the toolbar and button.
     */
    @Subscribe public void onToggleOtherUIElements(BusEvents.ToggleUIEvent toggleUIEvent) {
        toggleChrome();
    }


    /**
     * HideUIEvent is posted when the video controller is shown, so the chrome makes room
     * for it.
     */
    @Subscribe public void onHideOtherUIElements(BusEvents.HideUIEvent hideUIEvent) {
        hideChrome();
    }


    /**
     * INVISIBLE keeps the views' space in the layout, so hiding them does not move the pager.
     */
    private void hideChrome() {
        uiVisible = false;
        toolbar.setVisibility(View.INVISIBLE);
        fabLayout.setVisibility(View.INVISIBLE);
    }


    /**
     * ShowUIEvent is posted when the video controller hides, so the chrome comes back.
     */
    @Subscribe public void onShowOtherUIElements(BusEvents.ShowUIEvent showUIEvent) {
        showChrome();
    }


    private void showChrome() {
        uiVisible = true;
        toolbar.setVisibility(View.VISIBLE);
        fabLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Flips between the same two states that hideChrome and showChrome set.
     */
    private void toggleChrome() {
        if (uiVisible) {
            uiVisible = false;
            toolbar.setVisibility(View.INVISIBLE);
            fabLayout.setVisibility(View.INVISIBLE);
        } else {
            uiVisible = true;
            toolbar.setVisibility(View.VISIBLE);
            fabLayout.setVisibility(View.VISIBLE);
        }
    }


    // ---------------- ---------------- ---------------- ---------------- ---------------- Share ---------------- ---------------- ---------------- ---------------- ----------------


    public void shareMedia() {

        // The file path is the app folder plus the item's getComments() entry plus an extension
        // picked from its getImageUrls() kind; for example entry "abc" of video kind gives the
        // folder followed by "abc.mp4".
        String path = AppUtils.getAppFolderPath(this) + mediaItems.get(currentIndex).getComments()
                                                                  .get(currentPage) + (mediaItems.get(currentIndex).getImageUrls()
                                                                  .get(currentPage)
                                                                  .equals(MediaManager.videoKind) ? ".mp4" : ".jpg");

        // create uri for the image
        File file = new File(path);
        Uri uri;

        // API 19 and below get a plain file URI; newer versions get a content URI from the
        // FileProvider registered under the package name plus ".provider".
        if (Build.VERSION.SDK_INT <= 19) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
        }

        // The URI is set both as the stream extra and as the intent data, and the MIME type comes
        // from a string resource chosen by the item's kind.
        Intent intent = ShareCompat.IntentBuilder.from(ShowAnyActivity.this).setStream(uri).getIntent();
        intent.setData(uri);
        intent.setType(getString(mediaItems.get(currentIndex).getImageUrls().get(currentPage)
                                          .equals(MediaManager.videoKind)
                                 ? R.string.share_intent_type_any_video : R.string.share_intent_type_any_image));
        // Lets the receiving app read the content URI for the duration of the share.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }


    /**
     * Resolves the same file and type as shareMedia but always through the FileProvider, and sends
     * it to the one package set below.
     */
    public void repostMedia() {
        String path = AppUtils.getAppFolderPath(this) + mediaItems.get(currentIndex).getComments()
                                                                  .get(currentPage) + (mediaItems.get(currentIndex).getImageUrls()
                                                                  .get(currentPage)
                                                                  .equals(MediaManager.videoKind) ? ".mp4" : ".jpg");

        // create uri for the image
        File file = new File(path);

        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);

        Intent intent = ShareCompat.IntentBuilder.from(ShowAnyActivity.this).setStream(uri).getIntent();
        intent.setData(uri);
        intent.setType(getString(mediaItems.get(currentIndex).getImageUrls().get(currentPage)
                                          .equals(MediaManager.videoKind)
                                 ? R.string.share_intent_type_any_video : R.string.share_intent_type_any_image));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Limits the intent to that single package, so no chooser is shown.
        intent.setPackage("com.instagram.android");

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(ShowAnyActivity.this, getString(R.string.no_any_ig_app_found), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Removes the store entry at currentIndex, then deletes the post's files built from
     * mediaItems. For example, a sidecar with an image "a" and a video "b" first deletes a.jpg and
     * b.jpg, then in the sidecar loop deletes a.jpg again and b.mp4.
     */
    public void deletePost() {
        VDApp.getInstance().getDownloadStore().removeSavedMedia(currentIndex);

        // Captures the item count and type that decide which extra files are deleted below.
        int mediaCount = mediaItems.get(currentIndex).getMediaCount();
        String mediaType = mediaItems.get(currentIndex).getDescription();

        // Every item's .jpg is deleted first. A single video then also loses its .mp4, and a
        // sidecar post deletes each item with the extension its kind requires.
        for (int i = 0; i < mediaItems.get(currentIndex).getMediaCount(); i++) {
            VDApp.getInstance().getDownloadStore()
                 .deleteMedia(AppUtils.getAppFolderPath(this) + mediaItems.get(currentIndex).getComments()
                                                                .get(i) + ".jpg", MediaManager.MediaKind.IMAGE);
        }

        // Only single-video posts take this branch; a post whose type is "video" but with more
        // than one item deletes only its .jpg files.
        if (mediaType.equals("video") && mediaCount == 1) {
            VDApp.getInstance().getDownloadStore()
                 .deleteMedia(AppUtils.getAppFolderPath(this) + mediaItems.get(currentIndex).getComments()
                                                                .get(0) + ".mp4", MediaManager.MediaKind.VIDEO);
        }

        // For each item, the extension and MediaKind both follow the item's getImageUrls() entry:
        // imageKind gives .jpg and IMAGE, anything else gives .mp4 and VIDEO.
        if (mediaType.equals("sidecar")) {

            for (int j = 0; j < mediaCount; j++) {

                VDApp.getInstance().getDownloadStore()
                     .deleteMedia(AppUtils.getAppFolderPath(this) + mediaItems.get(currentIndex).getComments()
                                                                                      .get(j) + (mediaItems.get(
                             currentIndex).getImageUrls().get(j).equals(MediaManager.imageKind) ? ".jpg" : ".mp4"),
                        mediaItems.get(currentIndex).getImageUrls().get(j).equals(MediaManager.imageKind)
                                ? MediaManager.MediaKind.IMAGE : MediaManager.MediaKind.VIDEO);
            }
        }

        // The preview closes after the files are deleted.
        finish();
    }

    // ---------------- ---------------- ---------------- ---------------- ---------------- Pager ---------------- ---------------- ---------------- ---------------- ----------------


    public class PreviewPagerAdapter extends FragmentPagerBase {

        public PreviewPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        /**
         * With no list, the pager shows no pages; otherwise it shows one page per item of the
         * current post.
         */
        @Override public int getCount() {
            return mediaItems != null ? mediaItems.get(currentIndex).getMediaCount() : 0;
        }


        @Override public Fragment getItem(int position) {
            // Each page gets its item position and the post index shared through hostIndex.
            return PreviewPageFragment.newInstance(position, currentIndex);
        }


        @Override public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }

    }


    /**
     * Fragment within view pager with image itself
     */
    public static class PreviewPageFragment extends Fragment {
        /**
         * Position of this page's item within the post, used to pick the file name and the kind.
         */
        int itemNum;

        /**
         * Static rather than stored in the arguments, so every page reads whatever value the
         * latest newInstance call set.
         */
        static int hostIndex;

        /**
         * Set once the video is prepared; onResume and onPause use it to resume and pause
         * playback.
         */
        private MediaPlayer mediaPlayer;
        private MediaController mediaController;
        private VideoView videoView;

        /**
         * Last value given to setUserVisibleHint; onCreateView starts the video right away when it
         * is true.
         */
        private boolean userVisible = false;


        static PreviewPageFragment newInstance(int num, int another_index) {
            hostIndex = another_index;
            PreviewPageFragment f = new PreviewPageFragment();
            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);
            return f;
        }


        @Override public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the page falls back to item 1.
            itemNum = getArguments() != null ? getArguments().getInt("num") : 1;
        }


        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Each page loads the item's .jpg into the PhotoView, including video items, so a
            // video shows that image until play is tapped.
            View v = inflater.inflate(R.layout.fragment_pager_show_any_act, container, false);

            //layout holders
            final PhotoView photoView = (PhotoView) v.findViewById(R.id.photo_view);
            final ImageView videoIcon = (ImageView) v.findViewById(R.id.video_icon);

            // image click
            photoView.setOnClickListener(new View.OnClickListener() {

                // The activity receives this event and flips its toolbar and button.
                @Override public void onClick(View v) {
                    // toggle
                    VDApp.bus.post(new BusEvents.ToggleUIEvent());
                }
            });

            // always show play icon for video
            if (mediaItems.get(hostIndex).getImageUrls().get(itemNum).equals(MediaManager.videoKind)) {

                videoIcon.setVisibility(View.VISIBLE);

            } else {
                videoIcon.setVisibility(View.GONE);
            }

            // image
            Glide.with(this).load(
                    AppUtils.getAppFolderPath(getActivity()) + mediaItems.get(hostIndex).getComments().get(itemNum) + ".jpg").transition(
                    DrawableTransitionOptions.withCrossFade()).into(photoView);

            //video
            videoView = (VideoView) v.findViewById(R.id.video_view);

            // show() passes a timeout of 0, which keeps the controller up until hide() is called;
            // each show posts HideUIEvent and each hide posts ShowUIEvent for the activity.
            mediaController = new MediaController(getActivity()) {
                @Override public void show() {
                    super.show(0);
                    VDApp.bus.post(new BusEvents.HideUIEvent());
                }


                @Override public void hide() {
                    super.hide();
                    VDApp.bus.post(new BusEvents.ShowUIEvent());
                }
            };

            // The controller is placed over the video view.
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);

            // Tapping the play icon swaps the photo for the video view and starts playback.
            videoIcon.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View view) {
                    videoView.setVisibility(View.VISIBLE);
                    photoView.setVisibility(View.GONE);
                    videoIcon.setVisibility(View.GONE);

                    videoView.start();
                }
            });

            // The .mp4 path is set on every page, image items included.
            videoView.setVideoPath(
                    AppUtils.getAppFolderPath(getActivity()) + mediaItems.get(hostIndex).getComments().get(itemNum) + ".mp4");

            // Keeps the prepared player so lifecycle calls can resume and pause it.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override public void onPrepared(MediaPlayer mediaPlayer) {
                    PreviewPageFragment.this.mediaPlayer = mediaPlayer;
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                // When playback ends, hiding the controller posts ShowUIEvent, and the photo and
                // play icon are shown again; the video view's visibility is left as it is.
                @Override public void onCompletion(MediaPlayer mediaPlayer) {

                    if (mediaController != null) {
                        mediaController.hide();
                    }

                    photoView.setVisibility(View.VISIBLE);
                    videoIcon.setVisibility(View.VISIBLE);
                }
            });

            // stretch the video view to the screen size
            if (getActivity() != null) {
                // Sets the video view to the full display width and height in pixels.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                ViewGroup.LayoutParams params = videoView.getLayoutParams();
                params.width = displayMetrics.widthPixels;
                params.height = displayMetrics.heightPixels;

                videoView.setLayoutParams(params);
            }

            // A page that is already visible when its view is built starts playing immediately.
            if (userVisible) {
                videoView.start();
            }

            return v;
        }


        /**
         * Only forwards to the superclass.
         */
        @Override public void onActivityCreated(Bundle outState) {
            super.onActivityCreated(outState);
        }


        /**
         * Only forwards to the superclass.
         */
        @Override public void onDestroy() {
            super.onDestroy();
        }


        /**
         * Registers for StartVideoEvent and resumes a prepared player; any exception from start is
         * printed and the page carries on.
         */
        @Override public void onResume() {
            super.onResume();
            // listen
            VDApp.bus.register(this);

            if (mediaPlayer != null) {
                try {
                    mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        /**
         * Stops receiving events, hides the controller and pauses a playing video; an
         * IllegalStateException from the player is printed and ignored.
         */
        @Override public void onPause() {
            VDApp.bus.unregister(this);
            if (mediaController != null) {
                mediaController.hide();
            }

            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                try {
                    mediaPlayer.pause();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            super.onPause();
        }


        /**
         * Drops the controller and video view references together with the view.
         */
        @Override public void onDestroyView() {
            if (mediaController != null) {
                mediaController.hide();
                mediaController.removeAllViews();
                mediaController = null;
            }
            if (videoView != null) {
                videoView = null;
            }

            super.onDestroyView();
        }


        /**
         * Every page registered at that moment seeks its video to the start and plays it.
         */
        @Subscribe public void onStartVideo(BusEvents.StartVideoEvent startVideoEvent) {
            // restart from the beginning
            videoView.seekTo(0);
            videoView.start();
        }


        /**
         * This can run before onCreateView, while videoView is still null; the stored flag then
         * decides autoplay when the view is built, and a page swiped away pauses its playing
         * video.
         */
        @Override public void setUserVisibleHint(boolean isVisibleToUser) {
            this.userVisible = isVisibleToUser;
            if (!isVisibleToUser && videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }

            super.setUserVisibleHint(isVisibleToUser);
        }
    }

}
