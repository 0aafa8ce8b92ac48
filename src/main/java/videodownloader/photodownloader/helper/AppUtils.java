/*
 * Gathers small app-wide helpers. An instance wraps a Context only for showToast, while the static
 * methods take a Context on each call and fire Android intents for the store page, the feedback
 * mail, the privacy policy, launching Instagram and sharing the app. Where a method catches
 * ActivityNotFoundException, it falls back to a web link or shows a toast. The class also holds
 * shared constants for view modes and an intent extra key, a dp-to-pixel converter that reads
 * display metrics from the VDApp singleton, an about dialog built with the material dialogs
 * library, and the external-storage folder path for saved files.
 */
package videodownloader.photodownloader.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;
import android.widget.Toast;

import net.hibodevlop.easyinstadownloader.R;

import videodownloader.photodownloader.VDApp;

/**
 * Class with simple app utils
 */
public class AppUtils {

    /**
     * Used only by showToast; the static helpers ignore it and use their own Context argument.
     */
    private Context context;

    /**
     * Key name for an intent extra, shared by the sender and the receiver of that intent.
     */
    public static String EXTRA_FROM = "from";

    /**
     * View mode codes 0, 1 and 2. defaultMode starts at list mode and, being non-final, can be
     * reassigned at run time, which changes it for every reader.
     */
    public static int MODE_LIST = 0;
    public static int MODE_GRID = 1;
    public static int MODE_STREAM = 2;

    public static int defaultMode = MODE_LIST;

    /**
     * Fixed sample links: post links carrying a share-sheet query, then one profile link and one
     * tv link.
     */
    public static String[] sampleUrls = new String[]{
            "https://www.instagram.com/p/BsWP7CpjWqQ/?utm_source=ig_web_options_share_sheet",
            "https://www.instagram.com/p/BsGQ0gpDBsB/?utm_source=ig_web_options_share_sheet",
            "https://www.instagram.com/p/BsFloTRgTHI/?utm_source=ig_web_options_share_sheet",
            "https://www.instagram.com/p/BsGzJwkj5oH/?utm_source=ig_web_options_share_sheet",
            "https://www.instagram.com/p/Br_ExIwD7cD/?utm_source=ig_web_options_share_sheet",
            "https://www.instagram.com/p/Br3WYhqjTQW/?utm_source=ig_web_options_share_sheet",
            "https://www.instagram.com/p/Br2D_G5jp32/?utm_source=ig_web_options_share_sheet",
            "https://www.instagram.com/p/Brfo5d1j0Bd/?utm_source=ig_web_options_share_sheet",
            "https://www.instagram.com/p/BrNoee4jbVQ/?utm_source=ig_web_options_share_sheet",
            "https://www.instagram.com/p/Bq5jTmXj6Ac/?utm_source=ig_web_options_share_sheet",
            "https://www.instagram.com/p/BqcKBtzAf6p/?utm_source=ig_web_options_share_sheet",
            "https://www.instagram.com/p/BqNPdfuD7mm/?utm_source=ig_web_options_share_sheet",
            "https://www.instagram.com/p/Bp73J0mgmD4/?utm_source=ig_web_options_share_sheet",
            "https://www.instagram.com/p/BsappJXHphD/?utm_source=ig_web_options_share_sheet",
            "https://www.instagram.com/p/BsUhtmtgHxA/?utm_source=ig_web_options_share_sheet",
            "https://www.instagram.com/p/BsoB84Vgd01/?utm_source=ig_web_options_share_sheet",
            "https://www.instagram.com/beebomco/",
            "https://www.instagram.com/tv/BtEKyQJgpqe/?utm_source=ig_web_options_share_sheet"
    };

    public AppUtils(Context context) {
        this.context = context;
    }

    public void showToast(String string) {
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the display density of the VDApp instance rather than any caller Context, then rounds
     * to the nearest pixel; for example, at density 1.5, 3 dp gives 4.5, which rounds to 5.
     */
    public static int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                VDApp.getInstance().getResources().getDisplayMetrics()));
    }

    /*
    * method for opening this app's page in google play store
    * */
    public static void openPlayStore(final Context context) {
        final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
        try {
            // The market scheme opens the store app; if no app handles it, the catch retries with
            // the web URL of the same page.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public static void sendFeedbackMail(final Context context){

            Intent email = new Intent(Intent.ACTION_SEND);
            // The rfc822 type narrows the chooser to mail apps; when none can take the intent, the
            // catch shows a toast instead.
            email.setType("message/rfc822");
            email.putExtra(Intent.EXTRA_EMAIL,
                    new String[] { context.getString(R.string.developer_mail) });
            email.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.mail_subject));
            email.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.mail_initial_body));
            try {
                context.startActivity(Intent.createChooser(email, context.getString(R.string.chooser_title)));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(context, context.getString(R.string.no_mail_client_error), Toast.LENGTH_SHORT).show();
            }

    }


    public static void openPlayStoreById(final Context context, String id) {
        try {
           // Same store-then-web fallback as openPlayStore, but for any package id the caller
           // passes.
           context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    /**
     * Method to open privacy policy page of the app
     *
     * @param context context
     */
    public static void openPrivacyPolicy(final Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(context.getString(R.string.privacy_policy_url))));
        } catch (ActivityNotFoundException e) {
            // Shown for longer than the other failure toasts in this class.
            Toast.makeText(context, context.getString(R.string.no_apps_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Method for opening Instagram app
     * @param context context
     */
    public static void openInstagram(Context context){
        // Returns null when the package is not installed or has no launcher activity, which leads
        // to the toast in the else branch.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
        if (launchIntent != null) {
            try {
                context.startActivity(launchIntent);
            }catch (ActivityNotFoundException e){
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.no_any_ig_app_found), Toast.LENGTH_SHORT)
                        .show();
            }

        } else {
            Toast.makeText(context, context.getString(R.string.no_any_ig_app_found), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Methods to show about dialog using material dialogs library
     *
     * @param context context
     */
    public static void showAboutDialog(final Context context) {
        // The title is the about title string with 1.0 appended. Only the negative button has a
        // callback, which opens the privacy policy; the positive button has no callback of its
        // own.
        com.afollestad.materialdialogs.MaterialDialog dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(context)
                .title(context.getString(R.string.about_dialog_title) + "1.0")
                .content(R.string.about_dialog_content)
                .iconRes(R.mipmap.ic_launcher)
                .cancelable(true)
                .positiveText(R.string.ok)
                .negativeText(R.string.privacy_policy)
                .onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        openPrivacyPolicy(context);
                    }
                })
                .build();

        if (dialog != null) {
            // The window can be null, so the animation style is set only when a window exists.
            if (dialog.getWindow() != null) {
                dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_MaterialDialogs_Normal;
            }
            dialog.show();
        }
    }

    /**
     * @return path to the app's folder on external storage, named after the app
     */
    public static String getAppFolderPath(Context context) {
        // Always ends in a slash, so callers can add a file name directly.
        return Environment.getExternalStorageDirectory().toString() + "/" + context.getString(R.string.app_name) + "/";
    }

    public static void shareApp(Context context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Shares plain text made of the app name and the web store link built from this app's
        // package name.
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + " App - " + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        sendIntent.setType("text/plain");
        context.startActivity(sendIntent);
    }
}
