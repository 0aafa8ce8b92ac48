package videodownloader.photodownloader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.squareup.otto.Subscribe;

import net.hibodevlop.easyinstadownloader.R;

import videodownloader.photodownloader.MainActivity;
import videodownloader.photodownloader.VDApp;
import videodownloader.photodownloader.helper.AppConfig;
import videodownloader.photodownloader.helper.BusEvents;
import videodownloader.photodownloader.intro.IntroActivity;

/**
 * Splash screen that opens the next screen once, on the first of three triggers: the
 * AppConfig.delayMillis timer, an ad-loaded event or an ad-failed event.
 */
public class EnterActivity extends AppCompatActivity {
    private Handler skipHandler;
    private Runnable skipTask;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_activity);

        Answers.getInstance().logCustom(new CustomEvent("Enter Screen"));

        //setup opening of the next screen after the delay
        skipHandler = new Handler();
        skipTask = new Runnable() {
            @Override public void run() {
                openNextScreen();
            }
        };
        // start after delay
        skipHandler.postDelayed(skipTask, AppConfig.delayMillis);
    }


    private void openNextScreen() {
        // Once opened, the screen is finishing, so a later trigger opens nothing.
        if (isFinishing()) {
            return;
        }
        // intro is shown until it was seen once
        Intent intent = new Intent(this, VDApp.getInstance().getPrefsHelper().getBoolean("intro_shown", false)
                                             ? MainActivity.class : IntroActivity.class);
        startActivity(intent);

        // fade in animation
        overridePendingTransition(R.anim.fade_in, R.anim.stay);
        // Finishing here keeps Back from returning to the splash.
        finish();
    }


    @Subscribe public void onNewMainAdLoaded(BusEvents.AdLoadedEvent mainAdLoadedEvent) {
        // The pending timer is cancelled so that openNextScreen does not run a second time when
        // the delay runs out.
        skipHandler.removeCallbacks(skipTask);
        skipHandler = null;
        openNextScreen();
    }


    @Subscribe public void onNewMainAdFailedToLoad(BusEvents.AdFailedEvent mainAdFailedToLoadEvent) {
        skipHandler.removeCallbacks(skipTask);
        skipHandler = null;
        openNextScreen();
    }


    //  ---------- ---------- ---------- Bus ---------- ---------- ----------


    @Override protected void onResume() {
        super.onResume();

        // Bus events reach this screen only while it is resumed. The delayed task still fires if
        // the screen is paused.
        VDApp.bus.register(this);
    }


    @Override protected void onPause() {
        VDApp.bus.unregister(this);

        super.onPause();
    }


    @Override protected void onDestroy() {
        // A pending delay must not outlive the screen, for example after Back.
        if (skipHandler != null) {
            skipHandler.removeCallbacks(skipTask);
        }

        super.onDestroy();
    }

}
