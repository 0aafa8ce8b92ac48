/*
 * Lets the user paste an Instagram link from the clipboard, starts its download through the app's
 * download store, and shows progress, a preview card and actions for the saved post. A paste click
 * checks the link, clears the last result and calls download; from then on, Otto bus events drive
 * the screen. SourceReadyEvent shows the caption and per-file progress, ProgressEvent updates the
 * average, MediaItemEvent stores the finished post and shows it, and MessageEvent reports a
 * failure. The flags downloading and hasMedia are shared by every handler: the first blocks a
 * second paste, the second gates the preview and action clicks. The bus registration runs from
 * onAttach to onDetach.
 */
package videodownloader.photodownloader.downloads;

import android.animation.Animator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import net.hibodevlop.easyinstadownloader.R;

import videodownloader.photodownloader.VDApp;
import videodownloader.photodownloader.activity.ShowAnyActivity;
import videodownloader.photodownloader.helper.AppUtils;
import videodownloader.photodownloader.helper.BusEvents;
import videodownloader.photodownloader.intro.IntroActivity;
import videodownloader.photodownloader.media.MediaManager;
import videodownloader.photodownloader.model.MediaPost;

public class PhotoVideoFragment extends Fragment {
    /**
     * Set true by showPreviewCard and false by hidePreviewCard. It is static, so it can be read
     * without a fragment instance.
     */
    public static boolean previewVisible;
    private TextInputEditText urlInput;
    private Button pasteButton;
    private Button howToUseButton;
    /**
     * Keeps its old value when the clipboard holds no text, because loadClipboardUrl only assigns
     * it when text is present.
     */
    private String clipboardUrl;
    private ImageView lastImage;
    private TextView postContent;
    private CardView cardView;
    private MediaPost mediaPost;
    /**
     * Holds the shown post's description, such as "video", "sidecar" or "image", or "" when the
     * post has no comments.
     */
    private String mediaType = "";
    private ImageView promoImage;
    private TextView promoTitle;
    private RelativeLayout sidecarIconLayout;
    private RelativeLayout videoIconLayout;
    /**
     * True only from a MediaItemEvent until the next paste or reset. The preview and action clicks
     * return early while it is false, so they never read mediaPost before a download has finished.
     */
    private boolean hasMedia = false;
    private String mediaPath;
    /**
     * Assigned only for video posts, so it can keep a stale path, but showMedia reads it only when
     * mediaType is "video".
     */
    private String thumbnailPath;
    private MaterialProgressBar progressBar;
    private LinearLayout fabOptionsLayout;
    private LinearLayout fabShareLayout;
    private MaterialProgressBar circularProgress;
    private TextView progressText;
    /**
     * One entry per file name, so repeated updates for the same file replace its value rather than
     * adding to the average. It is cleared on every accepted paste click.
     */
    private Map progressMap = new HashMap();
    /**
     * Becomes true when a new download starts and stays true through SourceReadyEvent. It is
     * cleared by MediaItemEvent or MessageEvent, and while it is set the paste button only shows a
     * toast.
     */
    private boolean downloading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_photo_video, container, false);

        urlInput = (TextInputEditText) view.findViewById(R.id.etUrl);
        pasteButton = (Button) view.findViewById(R.id.btnPaste);
        lastImage = (ImageView) view.findViewById(R.id.ivLast);
        postContent = (TextView) view.findViewById(R.id.postContent);
        cardView = (CardView) view.findViewById(R.id.cardView);
        sidecarIconLayout = (RelativeLayout) view.findViewById(R.id.sidecarIconLayout);
        videoIconLayout = (RelativeLayout) view.findViewById(R.id.videoIconLayout);
        progressBar = (MaterialProgressBar) view.findViewById(R.id.progressBar);
        fabOptionsLayout = (LinearLayout) view.findViewById(R.id.my_fab_options_layout);
        fabShareLayout = (LinearLayout) view.findViewById(R.id.my_fab_share_layout);
        progressText = (TextView) view.findViewById(R.id.tvProgress);
        circularProgress = (MaterialProgressBar) view.findViewById(R.id.circularProgressBar);
        promoImage = (ImageView) view.findViewById(R.id.promoImage);
        promoTitle = (TextView) view.findViewById(R.id.promoTitle);
        howToUseButton = (Button) view.findViewById(R.id.btnHowToUse);

        // Runs on every view creation, before any click can reach the store's containsMedia or
        // download calls.
        VDApp.getInstance().getDownloadStore().initialize();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (downloading) {
                    VDApp.getInstance().getAppUtils().showToast(getString(R.string.wait_until_previous_d_finishes));
                    return;
                }

                // Clears the progress left from the previous download so the new average counts
                // only this download's files.
                progressMap.clear();
                progressText.setText("%0");
                circularProgress.setProgress(0);

                if (getActivity() != null)
                    hideKeyboard(getActivity());

                // Reads the clipboard into clipboardUrl and echoes it into urlInput before
                // validation. A rejected link therefore still appears in the field.
                loadClipboardUrl();
                if (clipboardUrl == null || clipboardUrl.isEmpty() || !clipboardUrl.contains("instagram.com/")) {
                    downloading = false;
                    VDApp.getInstance().getAppUtils().showToast(getString(R.string.only_supports));

                    // The rejected text is recorded as given, which can be null when the clipboard
                    // never held text.
                    Crashlytics.setString("wrongUrl", clipboardUrl);
                    Answers.getInstance().logCustom(new CustomEvent("Wrong Url")
                            .putCustomAttribute("wrongUrl", clipboardUrl));
                } else {
                    // A link the store already holds starts no download. It shows a toast and
                    // posts PositionEvent(1) to the bus instead.
                    if (!VDApp.getInstance().getDownloadStore().containsMedia(clipboardUrl)) {
                        downloading = true;
                        hasMedia = false;
                        // Collapses a caption that an earlier tap expanded to 10000 lines.
                        postContent.setMaxLines(3);
                        hideDownloadButton();
                        startDownload();
                        // Showing a fresh MediaPost and hiding the card clears the last result.
                        // The indeterminate bar then stays up until SourceReadyEvent or
                        // MessageEvent.
                        showMedia(new MediaPost());
                        hidePreviewCard();
                        showProgressBar();
                    } else {
                        downloading = false;
                        VDApp.getInstance().getAppUtils().showToast(getString(R.string.already_downloaded));
                        VDApp.bus.post(new BusEvents.PositionEvent(1));
                    }
                }
            }
        });

        postContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap expands the caption. The next paste collapses it back to three lines.
                postContent.setMaxLines(10000);
            }
        });

        lastImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!hasMedia) return;

                Intent intent;
                // Builds a path from the first comment as the file base name and passes it to
                // isImageFile before opening ShowAnyActivity. For example, a "video" post whose
                // first comment is "123" gives the app folder plus "123.mp4".
                if (!mediaPost.getDescription().equals("sidecar")) {
                    intent = new Intent(getActivity(), ShowAnyActivity.class);
                    VDApp.getInstance().getDownloadStore().isImageFile((AppUtils.getAppFolderPath(getActivity()) + mediaPost.getComments().get(0) + (mediaPost.getDescription().equals("video") ? ".mp4" : ".jpg")));
                } else {
                    // Checks the list's string form for both kind markers to detect a sidecar
                    // mixing images and videos. In that case mediaPath, which ends in .jpg for
                    // sidecars, is used.
                    if (mediaPost.getImageUrls().toString().contains(MediaManager.imageKind) && mediaPost.getImageUrls().toString().contains(MediaManager.videoKind)) {
                        intent = new Intent(getActivity(), ShowAnyActivity.class);
                        VDApp.getInstance().getDownloadStore().isImageFile(mediaPath);
                    } else {
                        intent = new Intent(getActivity(), ShowAnyActivity.class);
                        // A sidecar holding a single kind takes its extension from the kind of its
                        // first item.
                        VDApp.getInstance().getDownloadStore().isImageFile((AppUtils.getAppFolderPath(getActivity()) + mediaPost.getComments().get(0) + (mediaPost.getImageUrls().get(0).equals(MediaManager.videoKind) ? ".mp4" : ".jpg")));
                    }
                }
                // Position 0 with empty file name and path, plus the "photo_video" origin, are the
                // extras handed to ShowAnyActivity.
                intent.putExtra("position", 0);
                intent.putExtra("file_name", "");
                intent.putExtra("file_path", "");
                intent.putExtra(AppUtils.EXTRA_FROM, "photo_video");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.stay);
            }
        });

        fabOptionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!hasMedia) return;

                showMediaOptions();
            }
        });

        fabShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!hasMedia) return;

                shareMedia();
            }
        });

        howToUseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), IntroActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.zoom_in, R.anim.stay);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called once per activity creation, after onCreateView has bound promoImage and
        // promoTitle.
        updatePromo();
    }

    /**
     * Rotates through the promos and saves the index in preferences, so each creation shows the
     * next one. The stored default of -1 makes the first run show 0. There are five promos when
     * the language is "tr" and two otherwise. For example, a stored 1 on a non-Turkish device
     * gives 2, which is reset to 0; a stored 4 on a Turkish device gives 5, which is also reset to
     * 0.
     */
    private void updatePromo() {
        String lang = Locale.getDefault().getLanguage();
        int nextInt = VDApp.getInstance().getPrefsHelper().getInt("promo_index", -1) + 1;

        if (nextInt >= (lang.equals("tr") ? 5 : 2)) {
            nextInt = 0;
        }

        VDApp.getInstance().getPrefsHelper().putInt("promo_index", nextInt);

        // Cases 2 to 4 can only be reached when the language is "tr".
        switch (nextInt) {
            case 0:
                promoImage.setImageResource(R.drawable.ic_sd);
                promoTitle.setText(getString(R.string.action_sd));
                break;
            case 1:
                promoImage.setImageResource(R.drawable.ic_bpp);
                promoTitle.setText(getString(R.string.action_bpp));
                break;
            case 2:
                promoImage.setImageResource(R.drawable.ic_kg);
                promoTitle.setText(getString(R.string.action_kg));
                break;
            case 3:
                promoImage.setImageResource(R.drawable.ic_ds);
                promoTitle.setText(getString(R.string.action_ds));
                break;
            case 4:
                promoImage.setImageResource(R.drawable.ic_gs);
                promoTitle.setText(getString(R.string.action_gs));
                break;
        }
    }

    private void showMediaOptions() {
        // Skips the dialog while the activity is finishing.
        if (getActivity().isFinishing()) return;

        new MaterialDialog.Builder(getActivity())
                .title((CharSequence) null)
                .contentColor(ContextCompat.getColor(getActivity(), R.color.my_md_color_content))
                .titleColor(ContextCompat.getColor(getActivity(), R.color.my_md_color_title))
                .items(R.array.use_media_options)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog o, View view, int which, CharSequence text) {
                        // The index follows the order of R.array.use_media_options. Its five
                        // entries must stay in the order share to Instagram, share, copy tags,
                        // copy caption, delete.
                        switch (which) {
                            case 0:
                                shareToInstagram();
                                break;
                            case 1:
                                shareMedia();
                                break;
                            case 2:
                                copyTags();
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
     * Static so that it can be called with any activity. The paste click calls it before reading
     * the clipboard.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shares only the first item of the post, with the same path rule as the preview click. The
     * FileProvider authority is the package name plus ".provider".
     */
    private void shareToInstagram() {
        File postImageFile = new File((AppUtils.getAppFolderPath(getActivity()) + mediaPost.getComments().get(0) + (mediaPost.getImageUrls().get(0).equals(MediaManager.videoKind) ? ".mp4" : ".jpg")));
        Uri imageUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", postImageFile);
        Intent shareIntent = ShareCompat.IntentBuilder.from(getActivity()).setStream(imageUri).getIntent();
        shareIntent.setData(imageUri);
        shareIntent.setType(getString(mediaPost.getImageUrls().get(0).equals(MediaManager.videoKind) ? R.string.share_intent_type_any_video : R.string.share_intent_type_any_image));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Limits the intent to the Instagram app. When that app is missing, startActivity throws
        // ActivityNotFoundException, which is turned into a toast below.
        shareIntent.setPackage("com.instagram.android");

        try {
            startActivity(shareIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.no_any_ig_app_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares the post's first item to any app that accepts the stream. The MIME type string is
     * picked from the first item's kind.
     */
    private void shareMedia() {
        File postImageFile = new File((AppUtils.getAppFolderPath(getActivity()) + mediaPost.getComments().get(0) + (mediaPost.getImageUrls().get(0).equals(MediaManager.videoKind) ? ".mp4" : ".jpg")));
        Uri imageUri;

        // API 19 and below get a plain file Uri. Newer versions get a content Uri from the
        // FileProvider, which the read-permission flag makes readable by the receiver.
        if (Build.VERSION.SDK_INT <= 19) {
            imageUri = Uri.fromFile(postImageFile);
        } else {
            imageUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", postImageFile);
        }

        Intent shareIntent = ShareCompat.IntentBuilder.from(getActivity()).setStream(imageUri).getIntent();
        shareIntent.setData(imageUri);
        shareIntent.setType(getString(mediaPost.getImageUrls().get(0).equals(MediaManager.videoKind) ? R.string.share_intent_type_any_video : R.string.share_intent_type_any_image));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(shareIntent);
    }

    /**
     * Removes the saved entry at index 0, then deletes the files in three passes. First comes
     * every item's .jpg, then the .mp4 of a single video, then every item by its own kind. For
     * example, a sidecar with image "a" and video "b" sends a.jpg and b.jpg, then a.jpg and b.mp4.
     */
    private void deletePost() {
        MediaPost mediaPost2 = mediaPost;
        MediaManager downloadStore = VDApp.getInstance().getDownloadStore();

        String postType;
        int size;
        downloadStore.removeSavedMedia(0);
        // The count and description are read before any deletion, and the video pass depends on
        // both.
        size = mediaPost2.getMediaCount();
        postType = mediaPost2.getDescription();

        for (int i = 0; i < mediaPost2.getMediaCount(); i++) {
            VDApp.getInstance().getDownloadStore().deleteMedia(AppUtils.getAppFolderPath(getActivity()) + mediaPost2.getComments().get(i) + ".jpg", MediaManager.MediaKind.IMAGE);
        }

        if (postType.equals("video") && size == 1) {
            VDApp.getInstance().getDownloadStore().deleteMedia(AppUtils.getAppFolderPath(getActivity()) + mediaPost2.getComments().get(0) + ".mp4", MediaManager.MediaKind.VIDEO);
        }

        for (int i = 0; i < mediaPost2.getMediaCount(); i++) {
            VDApp.getInstance().getDownloadStore().deleteMedia((AppUtils.getAppFolderPath(getActivity()) + mediaPost2.getComments().get(i) + (mediaPost2.getImageUrls().get(i).equals(MediaManager.imageKind) ? ".jpg" : ".mp4")),
                    mediaPost2.getImageUrls().get(i).equals(MediaManager.imageKind) ? MediaManager.MediaKind.IMAGE : MediaManager.MediaKind.VIDEO);
        }

        // Clears the preview once the files are gone.
        resetState();
    }

    /**
     * Uses the author text as the caption source, as copyCaption does. The copied tags are joined
     * by spaces and end with a trailing space. For example, "Nice #sun_set day #ok!" copies
     * "#sun_set #ok ". A tag starting with a letter outside A–Z, such as "#çay", is not matched.
     */
    private void copyTags() {
        String author = mediaPost.getAuthor();
        StringBuilder tagItems = new StringBuilder();
        Pattern MY_PATTERN = Pattern.compile("#([A-Za-z0-9_-]+)");
        Matcher mat = MY_PATTERN.matcher(author);
        while (mat.find()) {
            tagItems.append(mat.group());
            tagItems.append(" ");
        }

        copyToClipboard(tagItems.toString(), R.string.tags_copied);
    }

    private void copyCaption() {
        copyToClipboard(mediaPost.getAuthor(), R.string.copied_all);
    }

    /**
     * The toast appears only when the clipboard service exists. The clip label is left empty.
     */
    private void copyToClipboard(String text, int stringId) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("", text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clipData);
            VDApp.getInstance().getAppUtils().showToast(getString(stringId));
        }
    }

    /**
     * Resets the button to fully visible first, so the fade always starts from the same state even
     * if a previous animation stopped midway. It becomes unclickable at the start and INVISIBLE at
     * the end, which keeps its layout space.
     */
    private void hideDownloadButton() {
        pasteButton.setVisibility(View.VISIBLE);
        pasteButton.setAlpha(1);
        pasteButton.setScaleX(1);
        pasteButton.setScaleY(1);
        pasteButton.animate().alpha(0).scaleX(0.9f).scaleY(0.9f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                pasteButton.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                pasteButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).setDuration(200).start();
    }

    /**
     * The start state is set in onAnimationStart. Clicks are enabled only when the 200 ms fade-in
     * ends, so a tap during the animation is ignored.
     */
    private void showDownloadButton() {
        pasteButton.animate().alpha(1).scaleX(1).scaleY(1).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                pasteButton.setVisibility(View.VISIBLE);
                pasteButton.setAlpha(0);
                pasteButton.setScaleX(0.9f);
                pasteButton.setScaleY(0.9f);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                pasteButton.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).setDuration(200).start();
    }

    private void hidePreviewCard() {
        previewVisible = false;
        // INVISIBLE rather than GONE keeps the card's space, so the layout does not jump between
        // downloads.
        cardView.setVisibility(View.INVISIBLE);
    }

    /**
     * The indeterminate bar covers the time from paste to SourceReadyEvent or MessageEvent. The
     * circular bar and its text cover SourceReadyEvent to MediaItemEvent.
     */
    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private void showCircularProgress() {
        circularProgress.setVisibility(View.VISIBLE);
    }

    private void hideCircularProgress() {
        circularProgress.setVisibility(View.GONE);
    }

    private void showProgressText() {
        progressText.setVisibility(View.VISIBLE);
    }

    private void hideProgressText() {
        progressText.setVisibility(View.GONE);
    }

    @Subscribe
    public void onSourceReadyEvent(BusEvents.SourceReadyEvent event) {
        // The paste button returns here, but the downloading flag still turns a tap into the wait
        // toast until the file is ready.
        downloading = true;
        hideProgressBar();
        showDownloadButton();
        showPreviewCard();
        // Resource id 0 clears the previous image while the new post is still downloading.
        lastImage.setImageResource(0);
        setCaption(event.getCaption());
        showCircularProgress();
        showProgressText();
    }

    /**
     * Shows the average progress over every file seen since the last paste. Integer division
     * truncates: with 40 and 81 the sum is 121 and 121 / 2 shows 60. The map is never empty here,
     * because put runs before the division.
     */
    @Subscribe
    public void onUpdateProgressEvent(BusEvents.ProgressEvent event) {
        progressMap.put(event.getFileName(), event.getProgress());
        float sum = 0;
        for (Object key : progressMap.keySet()) {
            sum += (float) progressMap.get(key);
        }
        circularProgress.setProgress((int) (sum) / progressMap.size());
        // The text puts the percent sign first, so the example above reads "%60", matching the
        // "%0" set on paste.
        progressText.setText("%" + (int) (sum) / progressMap.size());
    }

    private void setCaption(String caption) {
        // Colors each hashtag with the same pattern that copyTags uses. Flags of 0 apply the
        // default span behaviour.
        SpannableString str = new SpannableString(caption);
        Pattern MY_PATTERN = Pattern.compile("#([A-Za-z0-9_-]+)");
        Matcher mat = MY_PATTERN.matcher(str);
        while (mat.find()) {
            str.setSpan(new ForegroundColorSpan(Color.parseColor("#003569")), mat.start(), mat.end(), 0);
        }
        postContent.setText(str);
    }

    @Subscribe
    public void onFileReadyEvent(BusEvents.MediaItemEvent event) {
        // Stores the post and sets hasMedia before showMedia runs. From then on, the preview,
        // share and options clicks act on this post.
        downloading = false;
        mediaPost = event.getItem();
        hasMedia = true;
        // Any description other than "video", including "sidecar", gets the general saved message.
        VDApp.getInstance().getAppUtils().showToast(getString(event.getItem().getDescription().equals("video") ? R.string.video_saved : R.string.media_saved));
        hideCircularProgress();
        hideProgressText();
        showMedia(event.getItem());
    }

    /**
     * Reset only when the newest post, at position 0, is deleted and no download runs, so an active
     * download keeps its preview.
     */
    @Subscribe
    public void onMediaDeletedFromListEvent(BusEvents.MediaDeletedEvent event) {
        if (event.getPosition() == 0 && !downloading) {
            resetState();
            // Posts LoginEvent to the bus only after the reset.
            VDApp.bus.post(new BusEvents.LoginEvent());
        }
    }

    @Subscribe
    public void onErrorOccuredEvent(BusEvents.MessageEvent event) {
        // Clearing the flag lets the next paste start a new download after a failure.
        downloading = false;
        VDApp.getInstance().getAppUtils().showToast(event.getMessage());
        hideProgressBar();
        showDownloadButton();
    }

    /**
     * hasMedia is cleared first, so the click handlers stop acting on the old post. The caption
     * placeholder is ". . .".
     */
    private void resetState() {
        hasMedia = false;
        mediaPost = new MediaPost();
        setCaption(". . .");
        showMedia(mediaPost);
        hidePreviewCard();
    }

    private void showPreviewCard() {
        // Hides the how-to-use button with GONE, and nothing else in this class makes it visible
        // again.
        previewVisible = true;
        howToUseButton.setVisibility(View.GONE);
        cardView.setVisibility(View.VISIBLE);
    }

    /**
     * Posts without comments give an empty path. For videos the .jpg thumbnail beside the .mp4 is
     * loaded rather than the video itself.
     */
    private void showMedia(MediaPost mediaPost) {
        if (mediaPost.getComments() != null) {
            // The first comment is used as the file base name inside the app folder for every
            // type.
            mediaType = mediaPost.getDescription();
            if (mediaType.equals("video")) {
                mediaPath = AppUtils.getAppFolderPath(getActivity()) + mediaPost.getComments().get(0) + ".mp4";
                thumbnailPath = AppUtils.getAppFolderPath(getActivity()) + mediaPost.getComments().get(0) + ".jpg";
            } else {
                mediaPath = AppUtils.getAppFolderPath(getActivity()) + mediaPost.getComments().get(0) + ".jpg";
            }
        } else {
            mediaType = "";
            mediaPath = "";
        }

        // For videos, Glide receives the thumbnail path, and for every other type it receives
        // mediaPath, with a cross-fade into lastImage.
        Glide.with(getActivity()).load(mediaType.equals("video") ? thumbnailPath : mediaPath).transition(DrawableTransitionOptions.withCrossFade()).into(lastImage);
        // "video" shows only the video icon, and "sidecar" shows the sidecar icon plus the video
        // icon when its first item is a video. "image" or a null image list hides both icons. Any
        // other description leaves them as they were.
        if (mediaPost.getImageUrls() != null) {
            if (mediaPost.getDescription().equals("video")) {
                videoIconLayout.setVisibility(View.VISIBLE);
                sidecarIconLayout.setVisibility(View.INVISIBLE);
            } else if (mediaPost.getDescription().equals("sidecar")) {
                sidecarIconLayout.setVisibility(View.VISIBLE);
                if (mediaPost.getImageUrls().get(0).equals(MediaManager.videoKind)) {
                    videoIconLayout.setVisibility(View.VISIBLE);
                } else {
                    videoIconLayout.setVisibility(View.INVISIBLE);
                }
            } else if (mediaPost.getDescription().equals("image")) {
                sidecarIconLayout.setVisibility(View.INVISIBLE);
                videoIconLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            sidecarIconLayout.setVisibility(View.INVISIBLE);
            videoIconLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void startDownload() {
        // Nothing is returned here. The fragment updates its views from the bus handlers below.
        VDApp.getInstance().getDownloadStore().download(clipboardUrl);
    }

    /**
     * Reads only the first item of the primary clip and trims surrounding whitespace. When there
     * is no text, the previous clipboardUrl is kept and shown again.
     */
    private void loadClipboardUrl() {
        final ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null
                && clipboard.getPrimaryClip() != null
                && clipboard.getPrimaryClip().getItemAt(0).getText() != null)
            clipboardUrl = clipboard.getPrimaryClip().getItemAt(0).getText().toString().trim();

        urlInput.setText(clipboardUrl);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered from onAttach to onDetach, so the @Subscribe methods receive events only
        // while the fragment is attached.
        VDApp.bus.register(this);
    }

    @Override
    public void onDetach() {
        // Unregisters before super.onDetach, so no event is delivered after detaching begins.
        VDApp.bus.unregister(this);
        super.onDetach();
    }
}
