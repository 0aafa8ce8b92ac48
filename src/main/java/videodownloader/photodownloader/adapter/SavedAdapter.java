/*
 * Shows saved media posts in a RecyclerView in one of three layouts and runs the actions for each
 * post: share, repost to Instagram, copy tags or caption, delete, and open the full viewer. A
 * post's files are found on disk by joining the app folder path, the post's getComments() entry
 * and an extension chosen from its getImageUrls() entry: MediaManager.videoKind gives .mp4,
 * anything else gives .jpg. The posts list is the caller's own list, held by reference and changed
 * in place by removePost, insertPost and setPosts. The context is cast to Activity for sharing,
 * dialogs and transitions.
 */
package videodownloader.photodownloader.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.hibodevlop.easyinstadownloader.R;

import videodownloader.photodownloader.VDApp;
import videodownloader.photodownloader.activity.ShowAnyActivity;
import videodownloader.photodownloader.helper.AppUtils;
import videodownloader.photodownloader.media.MediaManager;
import videodownloader.photodownloader.model.MediaPost;

public class SavedAdapter extends RecyclerView.Adapter {
    /**
     * shareMedia, repostToInstagram, showOptions and onClick all cast this to Activity.
     */
    private Context context;
    private List<MediaPost> posts;
    private RequestOptions imageOptions;
    /**
     * Set once in the constructor. It decides the item layout and which views each holder looks
     * up.
     */
    private int layoutMode;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createHolder(parent, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns SavedViewHolder instances.
        bindViewHolder((SavedViewHolder) holder, position);
    }

    private void shareMedia(int position) {
        // Uses only index 0, so for a post with several items only the first item's file is
        // shared. That file gets .mp4 when its kind entry equals MediaManager.videoKind and .jpg
        // otherwise.
        File file = new File(AppUtils.getAppFolderPath(context) + posts.get(position).getComments().get(0)
                + (posts.get(position).getImageUrls().get(0).equals(MediaManager.videoKind) ? ".mp4" : ".jpg"));

        // plain file URIs on older devices, content URIs otherwise
        Uri uri;
        if (Build.VERSION.SDK_INT <= 19) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".provider",
                    file);
        }

        Intent shareIntent = ShareCompat.IntentBuilder.from((Activity) context).setStream(uri).getIntent();

        shareIntent.setData(uri);
        shareIntent.setType(context.getString(posts.get(position).getImageUrls().get(0).equals(MediaManager.videoKind)
                ? R.string.share_intent_type_any_video : R.string.share_intent_type_any_image));
        // Lets the receiving app open the content Uri it is handed.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(shareIntent);
    }

    private void showOptions(final int position) {
        // Returns early for a negative position such as RecyclerView.NO_POSITION (-1).
        if (position < 0) return;
        // Skips the dialog when the Activity is finishing, since a window cannot be shown for it
        // then.
        if (!(((Activity) context).isFinishing())) {
            new MaterialDialog.Builder(context)
                    .title((CharSequence) null)
                    .items(R.array.use_media_options)
                    .contentColor(android.support.v4.content.ContextCompat.getColor(context, R.color.my_md_color_content))
                    .titleColor(android.support.v4.content.ContextCompat.getColor(context, R.color.my_md_color_title))
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                            // The index follows the order of R.array.use_media_options: 0 repost,
                            // 1 share, 2 copy tags, 3 copy caption, 4 delete. Any other index does
                            // nothing.
                            switch (i) {
                                case 0:
                                    repostToInstagram(position);
                                    break;
                                case 1:
                                    shareMedia(position);
                                    break;
                                case 2:
                                    copyTags(position);
                                    break;
                                case 3:
                                    copyCaption(position);
                                    break;
                                case 4:
                                    deletePost(position);
                                    break;
                            }
                        }
                    }).show();
        }
    }

    private void deletePost(int position) {
        // The post is read before removeSavedMedia, so its file names and counts are still at hand
        // after the stored record is gone.
        MediaPost post = posts.get(position);
        // Removes the store's record at the same index as the adapter position. The adapter's own
        // list and its notifications are not touched in this method.
        VDApp.getInstance().getDownloadStore().removeSavedMedia(position);
        int mediaCount = post.getMediaCount();
        String postType = post.getDescription();

        // Deletes one .jpg for every media index whatever the item's kind, matching the .jpg
        // preview that bindViewHolder loads for index 0.
        for (int i = 0; i < post.getMediaCount(); i++) {
            VDApp.getInstance().getDownloadStore().deleteMedia(AppUtils.getAppFolderPath(context) + post.getComments().get(i) + ".jpg"
                    , MediaManager.MediaKind.IMAGE);
        }

        // if a "single" video
        if (postType.equals("video") && mediaCount == 1) {
            // Only the first name gets an .mp4 deleted here. A video post whose mediaCount is not
            // 1 has only its .jpg files removed.
            VDApp.getInstance().getDownloadStore().deleteMedia(AppUtils.getAppFolderPath(context) + post.getComments().get(0) + ".mp4"
                    , MediaManager.MediaKind.VIDEO);
        }

        if (postType.equals("sidecar")) {
            // For an album of three items with kinds image, video, image and names a, b, c, this
            // removes a.jpg, b.mp4 and c.jpg, each passed with MediaKind.VIDEO.
            for (int i = 0; i < mediaCount; i++) {
                VDApp.getInstance().getDownloadStore().deleteMedia(AppUtils.getAppFolderPath(context) + post.getComments().get(i) +
                        (post.getImageUrls().get(i).equals(MediaManager.imageKind) ? ".jpg" : ".mp4"
                        ), MediaManager.MediaKind.VIDEO);
            }
        }
    }

    private void repostToInstagram(int position) {
        File localPath = new File(AppUtils.getAppFolderPath(context) + posts.get(position).getComments().get(0)
                + (posts.get(position).getImageUrls().get(0).equals(MediaManager.videoKind) ? ".mp4" : ".jpg"));

        // Unlike shareMedia, this always uses a FileProvider content Uri, with no branch for older
        // API levels.
        Uri uri = FileProvider.getUriForFile(context,
                context.getPackageName() + ".provider", localPath);

        Intent shareIntent = ShareCompat.IntentBuilder.from((Activity) context).setStream(uri).getIntent();

        shareIntent.setData(uri);
        shareIntent.setType(context.getString(posts.get(position).getImageUrls().get(0).equals(MediaManager.videoKind)
                ? R.string.share_intent_type_any_video : R.string.share_intent_type_any_image));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Limits the intent to the Instagram package. If that app is not installed, startActivity
        // throws ActivityNotFoundException, which is caught below to show a toast.
        shareIntent.setPackage("com.instagram.android");
        try {
            context.startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(context, context.getString(R.string.no_any_ig_app_found), Toast.LENGTH_SHORT).show();
        }
    }

    private void copyCaption(int position) {
        // getAuthor() holds the caption text that the list and stream rows display, so the whole
        // caption is copied.
        copyToClipboard(posts.get(position).getAuthor(), R.string.copied_all);
    }

    private void copyTags(int position) {
        StringBuilder stringBuilder = new StringBuilder();
        String caption = posts.get(position).getAuthor();
        // group() includes the leading #, and a tag stops at any character other than a letter,
        // digit, underscore or hyphen. For "Sunset #beach #sun_set!" the result is "#beach
        // #sun_set " with a trailing space. With no tags, an empty string is still copied and the
        // toast still shows.
        Matcher matcher = Pattern.compile("#([A-Za-z0-9_-]+)").matcher(caption);

        while (matcher.find())
            stringBuilder.append(matcher.group()).append(" ");

        timber.log.Timber.d("tags > " + stringBuilder);
        copyToClipboard(stringBuilder.toString(), R.string.tags_copied);
    }


    private void copyToClipboard(String string, int message) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", string);
        // If the clipboard service is unavailable, nothing is copied and no toast appears.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            VDApp.getInstance().getAppUtils().showToast(context.getString(message));
        }
    }

    public SavedAdapter(Context context, List<MediaPost> posts, int layoutMode) {
        this.context = context;
        this.posts = posts;
        this.layoutMode = layoutMode;
        // One RequestOptions object is built here and reused for every bind: cache everything on
        // disk, load at high priority, and center-crop into the preview.
        imageOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .centerCrop();
    }

    public SavedViewHolder createHolder(ViewGroup parent, int type) {
        // LIST and GRID each have their own layout; every other mode value falls through to the
        // stream layout.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(layoutMode == AppUtils.MODE_LIST ? R.layout.saved_linear_list_item
                        : layoutMode == AppUtils.MODE_GRID ? R.layout.saved_grid_list_item
                        : R.layout.saved_stream_list_item
                        , parent, false);

        return new SavedViewHolder(itemView);
    }

    public void bindViewHolder(SavedViewHolder holder, int position) {
        MediaPost post = posts.get(position);

        if (layoutMode == AppUtils.MODE_LIST) {
            // Both ternary branches give getAuthor(), so every post shows its caption whatever its
            // type. Grid rows have no caption view and skip this.
            holder.captionText.setText(
                    !post.getDescription().equals("video") ?
                            post.getAuthor()
                            : post.getAuthor()
            );

            if (post.getDescription().equals("video")) holder.videoIcon.setVisibility(View.VISIBLE);
            else holder.videoIcon.setVisibility(View.GONE);

            // Album posts show the album icon, and the video icon follows the first item's kind.
            // INVISIBLE rather than GONE keeps the icon's space in the row.
            if (post.getDescription().equals("sidecar")) {
                holder.sidecarIcon.setVisibility(View.VISIBLE);
                if (post.getImageUrls().get(0).equals(MediaManager.videoKind)) {
                    holder.videoIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.videoIcon.setVisibility(View.INVISIBLE);
                }
            } else holder.sidecarIcon.setVisibility(View.GONE);
        } else if (layoutMode == AppUtils.MODE_GRID) {
            if (post.getDescription().equals("video")) holder.videoIcon.setVisibility(View.VISIBLE);
            else holder.videoIcon.setVisibility(View.GONE);

            if (post.getDescription().equals("sidecar")) {
                holder.sidecarIcon.setVisibility(View.VISIBLE);
                if (post.getImageUrls().get(0).equals(MediaManager.videoKind)) {
                    holder.videoIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.videoIcon.setVisibility(View.INVISIBLE);
                }
            } else holder.sidecarIcon.setVisibility(View.GONE);
        } else {
            holder.captionText.setText(
                    !post.getDescription().equals("video") ?
                            post.getAuthor()
                            : post.getAuthor()
            );

            if (post.getDescription().equals("video")) holder.videoIcon.setVisibility(View.VISIBLE);
            else holder.videoIcon.setVisibility(View.GONE);

            if (post.getDescription().equals("sidecar")) {
                holder.sidecarIcon.setVisibility(View.VISIBLE);
                if (post.getImageUrls().get(0).equals(MediaManager.videoKind)) {
                    holder.videoIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.videoIcon.setVisibility(View.INVISIBLE);
                }
            } else holder.sidecarIcon.setVisibility(View.GONE);
        }

        // The preview always loads the first item's .jpg, so a video post shows a picture only if
        // a .jpg was saved under the same name.
        Glide.with(context).load(AppUtils.getAppFolderPath(context) + post.getComments().get(0) + ".jpg")
                .apply(imageOptions).into(holder.previewImage);
    }

    public boolean removePost(int position) {
        // Removes only when position is below the list size, and reports whether it did. No notify
        // method is called, so the RecyclerView is not told about the change here.
        if (posts.size() >= position + 1) {
            posts.remove(position);
            return true;
        }
        return false;
    }

    public void insertPost(MediaPost post, int removedIndex) {
        // removedIndex must be between 0 and the current size, or add throws
        // IndexOutOfBoundsException. A post taken out by removePost can be put back at its old
        // index.
        posts.add(removedIndex, post);
        notifyItemInserted(removedIndex);
    }

    public void setPosts(ArrayList<MediaPost> newPosts) {
        // The old size is read before clear, so the removal notice covers exactly the rows that
        // were shown; the insert notice then covers the new size.
        int posts_size = posts.size();
        posts.clear();
        notifyItemRangeRemoved(0, posts_size);
        posts.addAll(newPosts);
        notifyItemRangeInserted(0, posts.size());
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    public class SavedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout itemLayout;
        public TextView captionText;
        ImageView previewImage;
        ImageView videoIcon;
        ImageButton deleteButton;
        ImageButton repostButton;
        ImageButton shareButton;
        ImageButton moreOptionsButton;
        ImageView sidecarIcon;
        private LinearLayout shareLayout;
        private LinearLayout optionsLayout;
        private CardView cardView;

        public SavedViewHolder(View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.item);
            // Each mode looks up only the views its layout has, so fields for other modes' views
            // stay null. For example, grid holders have no captionText, which is why
            // bindViewHolder sets no text in grid mode.
            if (layoutMode == AppUtils.MODE_GRID) {
                previewImage = itemView.findViewById(R.id.preview_image);
                moreOptionsButton = itemView.findViewById(R.id.more_options);
                videoIcon = itemView.findViewById(R.id.video_icon);
                sidecarIcon = itemView.findViewById(R.id.sidecar_icon);

                previewImage.setOnClickListener(this);
                moreOptionsButton.setOnClickListener(this);
            }

            if (layoutMode == AppUtils.MODE_LIST) {
                previewImage = itemView.findViewById(R.id.preview_image);
                moreOptionsButton = itemView.findViewById(R.id.more_options);
                videoIcon = itemView.findViewById(R.id.video_icon);
                sidecarIcon = itemView.findViewById(R.id.sidecar_icon);
                captionText = itemView.findViewById(R.id.postContent);
                repostButton = itemView.findViewById(R.id.ibRepost);
                shareButton = itemView.findViewById(R.id.ibShare);
                deleteButton = itemView.findViewById(R.id.ibDelete);

                // In list mode the whole row, the preview, the menu button and the three action
                // buttons all route to onClick.
                itemLayout.setOnClickListener(this);
                previewImage.setOnClickListener(this);
                moreOptionsButton.setOnClickListener(this);

                repostButton.setOnClickListener(this);
                shareButton.setOnClickListener(this);
                deleteButton.setOnClickListener(this);
            }

            if (layoutMode == AppUtils.MODE_STREAM) {
                cardView = itemView.findViewById(R.id.cardView);
                previewImage = itemView.findViewById(R.id.preview_image);
                moreOptionsButton = itemView.findViewById(R.id.more_options);
                videoIcon = itemView.findViewById(R.id.video_icon);
                sidecarIcon = itemView.findViewById(R.id.sidecar_icon);
                captionText = itemView.findViewById(R.id.postContent);
                optionsLayout = itemView.findViewById(R.id.my_fab_options_layout);
                shareLayout = itemView.findViewById(R.id.my_fab_share_layout);

                // In stream mode the card, the preview and the two option layouts are the click
                // targets.
                cardView.setOnClickListener(this);
                previewImage.setOnClickListener(this);
                optionsLayout.setOnClickListener(this);
                shareLayout.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the holder is no longer bound to an item, for example during a
            // removal animation, so clicks at that moment are ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

            // Dispatches by view id. The row, the card and the preview all open the viewer; the
            // list share button and the stream share layout both call shareMedia; both menu
            // targets open the options dialog.
            switch (v.getId()) {
                case R.id.ibRepost:
                    repostToInstagram(getAdapterPosition());
                    break;
                case R.id.ibShare:
                    shareMedia(getAdapterPosition());
                    break;
                case R.id.ibDelete:
                    deletePost(getAdapterPosition());
                    break;
                case R.id.my_fab_share_layout:
                    shareMedia(getAdapterPosition());
                    break;
                case R.id.my_fab_options_layout:
                    showOptions(getAdapterPosition());
                    break;
                case R.id.more_options:
                    showOptions(getAdapterPosition());
                    break;
                case R.id.preview_image:
                    // The viewer receives only the adapter position and the source tag "saved",
                    // not the post itself.
                    Intent i1 = new Intent(context, ShowAnyActivity.class);
                    i1.putExtra("position", getAdapterPosition());
                    i1.putExtra(AppUtils.EXTRA_FROM, "saved");
                    context.startActivity(i1);
                    (((Activity) context)).overridePendingTransition(R.anim.fade_in, R.anim.stay);
                    break;
                case R.id.item:
                    Intent i2 = new Intent(context, ShowAnyActivity.class);
                    i2.putExtra("position", getAdapterPosition());
                    i2.putExtra(AppUtils.EXTRA_FROM, "saved");
                    context.startActivity(i2);
                    (((Activity) context)).overridePendingTransition(R.anim.fade_in, R.anim.stay);
                    break;
                case R.id.cardView:
                    Intent i3 = new Intent(context, ShowAnyActivity.class);
                    i3.putExtra("position", getAdapterPosition());
                    i3.putExtra(AppUtils.EXTRA_FROM, "saved");
                    context.startActivity(i3);
                    (((Activity) context)).overridePendingTransition(R.anim.fade_in, R.anim.stay);
                    break;
            }
        }
    }
}
