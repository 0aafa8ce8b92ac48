/*
 * Supplies the intro's pages from a fixed list of three layouts, each shown by an
 * IntroPageFragment that getItem creates. The fragment holds its layout id in a field, writes it
 * to saved state and reads it back in onCreate, so a page the system recreates still knows what to
 * inflate. A page whose layout has an enter button ends the intro itself, using the same first-run
 * logic as IntroActivity.
 */
package videodownloader.photodownloader.intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.hibodevlop.easyinstadownloader.R;

import videodownloader.photodownloader.MainActivity;
import videodownloader.photodownloader.VDApp;

class IntroPagerAdapter extends FragmentPagerAdapter {

    /**
     * Holds two entries for three pages; getPageTitle wraps by modulo, so positions 0, 1 and 2 map
     * to titles 0, 1 and 0.
     */
    protected static final String[] titles = new String[] { " ", " "};

    private int[] layouts = new int[] {
                                R.layout.intro_page_start,
                                R.layout.intro_page_guide,
                                R.layout.intro_page_end,
                                };

    /**
     * Fixed from the layout array when the adapter is built, so the pager shows exactly three
     * pages.
     */
    private int count = layouts.length;

    public IntroPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Because count equals layouts.length, position stays in 0..2 and the modulo leaves it
        // unchanged; for example, position 2 gives the end layout.
        return IntroPageFragment.newInstance(layouts[position % layouts.length]);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position % titles.length];
    }

    /**
     * A page of the intro that inflates one of the intro layouts.
     */
    public static final class IntroPageFragment extends Fragment implements View.OnClickListener {

        /**
         * Set by newInstance rather than through fragment arguments, so onSaveInstanceState and
         * onCreate must carry it across recreation.
         */
        private int layoutRes;

        public static IntroPageFragment newInstance(int layoutRes) {
            IntroPageFragment fragment = new IntroPageFragment();
            fragment.layoutRes = layoutRes;
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The key exists only when this fragment saved its state earlier; a fresh instance
            // keeps the value from newInstance.
            if (savedInstanceState != null && savedInstanceState.containsKey("Fragment:Content")) {
                layoutRes = savedInstanceState.getInt("Fragment:Content");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getActivity());
            text.setGravity(Gravity.CENTER);
            text.setText(layoutRes);
            text.setTextSize(20 * getResources().getDisplayMetrics().density);
            text.setPadding(20, 20, 20, 20);
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            layout.setGravity(Gravity.CENTER);
            layout.addView(text);

            View view = inflater.inflate(layoutRes, container, false);
            // Only layouts that contain an enter view give a button here; for the others
            // findViewById returns null and no listener is attached.
            Button enterView = (Button) view.findViewById(R.id.enter);
            if(enterView != null) {
                enterView.setOnClickListener(IntroPageFragment.this);
            }
            return view;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("Fragment:Content", layoutRes);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.enter:
                    finishIntro();
                    break;
            }
        }

        private void finishIntro() {
            if(!VDApp.getInstance().getPrefsHelper().getBoolean("intro_shown", false)) {
                VDApp.getInstance().getPrefsHelper().putBoolean("intro_shown", true);
                startActivity(new Intent(getActivity(), MainActivity.class));
            }
            // Finishes the hosting activity, not just this fragment, so the whole intro closes.
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.stay, R.anim.zoom_out);
        }
    }
}
