/*
 * Runs the swipeable intro screen. IntroPagerAdapter supplies the pages, and the ink indicator is
 * bound to the same pager so its dots follow the current page. Tapping the close image calls
 * finishIntro. On the first completion, finishIntro records "intro_shown" and opens MainActivity;
 * after that it only closes this screen. Back and close leave with the same stay/zoom-out
 * animation.
 */
package videodownloader.photodownloader.intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.pixelcan.inkpageindicator.InkPageIndicator;

import net.hibodevlop.easyinstadownloader.R;

import videodownloader.photodownloader.MainActivity;
import videodownloader.photodownloader.VDApp;

public class IntroActivity extends AppCompatActivity implements View.OnClickListener {

    IntroPagerAdapter adapter;
    ViewPager pager;
    InkPageIndicator indicator;
    ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        // Logs a custom analytics event every time onCreate runs, so a recreated screen is counted
        // again.
        Answers.getInstance().logCustom(new CustomEvent("Intro Screen"));

        adapter = new IntroPagerAdapter(getSupportFragmentManager());

        closeButton = (ImageView) findViewById(R.id.close);
        closeButton.setOnClickListener(IntroActivity.this);
        pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(adapter);
        indicator = (InkPageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finishIntro();
                break;
            case R.id.enter:
                finishIntro();
                break;
        }
    }

    private void finishIntro() {
        // The flag defaults to false, so on a first run MainActivity starts before this screen
        // finishes; later runs just close the intro.
        if(!VDApp.getInstance().getPrefsHelper().getBoolean("intro_shown", false)) {
            VDApp.getInstance().getPrefsHelper().putBoolean("intro_shown", true);
            startActivity(new Intent(IntroActivity.this, MainActivity.class));
        }
        finish();
        // Called right after finish so the exit uses these animations instead of the default
        // transition.
        overridePendingTransition(R.anim.stay, R.anim.zoom_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.zoom_out);
    }

}
