/*
 * Shows the first-run tutorial as a swipeable pager whose pages are fragment classes listed in
 * onCreate. The inner adapter creates each page by reflection from that list and takes the page
 * count from the list's size, so the list must be complete before the adapter is set. The list has
 * 30 pages below API 29 and 26 on API 29 and later. The footer's next button only moves the pager
 * one page forward; the pages themselves are plain fragments the adapter instantiates when they
 * are needed.
 */
package com.belvator.security.suite.activities.tutorial;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belvator.security.suite.R;
import com.belvator.security.suite.fragments.tutorial.Tutorial_SafeBrowsing_Frag_3;
import com.belvator.security.suite.fragments.tutorial.Tutorial_SafeBrowsing_Frag_4;
import com.belvator.security.suite.fragments.tutorial.Tutorial_ScannerScheduler_Frag_1;
import com.belvator.security.suite.fragments.tutorial.Tutorial_ScannerScheduler_Frag_2;

import java.util.ArrayList;
import java.util.List;

import app.tutorial.AntivirusTutorial1Fragment;
import app.tutorial.AntivirusTutorial2Fragment;
import app.tutorial.AntivirusTutorial3Fragment;
import app.tutorial.AntivirusTutorial4Fragment;
import app.tutorial.AntivirusTutorial5Fragment;
import app.tutorial.AntivirusTutorial6Fragment;
import app.tutorial.DeviceAdminTutorialFragment;
import app.tutorial.PhotoTakingTutorialFragment;
import app.tutorial.QuarantineTutorialFragment;
import app.tutorial.SafeBrowsingMenuTutorialFragment;
import app.tutorial.SafeBrowsingTutorialFragment;
import app.tutorial.SchedulerTutorialFragment;
import app.tutorial.SettingsTutorialFragment;
import app.tutorial.SimProtectionTutorialFragment;
import app.tutorial.TutorialAntivirusFragment;
import app.tutorial.TutorialAppLockingFeatureFragment;
import app.tutorial.TutorialAppLockingFragment;
import app.tutorial.TutorialDashboardFragment;
import app.tutorial.TutorialDashboardMenuFragment;
import app.tutorial.TutorialEndFragment;
import app.tutorial.TutorialMicCaptureFragment;
import app.tutorial.TutorialSimProtectionFragment;
import app.tutorial.TutorialWebcamBlockerFragment;
import app.tutorial.TutorialWebcamBlockerInfoFragment;
import app.tutorial.TutorialWelcomeFragment;
import app.tutorial.TutorialWelcomeIntroFragment;

/**
 * First-run tutorial: a pager over the tutorial pages with a footer (next).
 * The End page hides the footer while it is shown and finishes this activity.
 */
public class TutorialMainActivity extends AppCompatActivity {

    private ViewPager pager;
    /**
     * Page order of the pager, read by TutorialPagerAdapter for both count and creation. Each
     * class must have an accessible no-argument constructor, because getItem builds pages through
     * getDeclaredConstructor().newInstance().
     */
    private final List<Class<? extends Fragment>> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_main);

        // The order of these adds is the order the user swipes through. The 24 unconditional pages
        // here are followed by 4 optional ones and 2 closing ones, so the End page sits at index
        // 29 below API 29 and at index 25 otherwise.
        pages.add(TutorialWelcomeFragment.class);
        pages.add(TutorialWelcomeIntroFragment.class);
        pages.add(TutorialDashboardFragment.class);
        pages.add(TutorialDashboardMenuFragment.class);
        pages.add(AntivirusTutorial1Fragment.class);
        pages.add(AntivirusTutorial2Fragment.class);
        pages.add(AntivirusTutorial3Fragment.class);
        pages.add(AntivirusTutorial4Fragment.class);
        pages.add(AntivirusTutorial5Fragment.class);
        pages.add(AntivirusTutorial6Fragment.class);
        pages.add(TutorialAntivirusFragment.class);
        pages.add(QuarantineTutorialFragment.class);
        pages.add(Tutorial_ScannerScheduler_Frag_1.class);
        pages.add(Tutorial_ScannerScheduler_Frag_2.class);
        pages.add(SchedulerTutorialFragment.class);
        pages.add(SafeBrowsingTutorialFragment.class);
        pages.add(SafeBrowsingMenuTutorialFragment.class);
        pages.add(Tutorial_SafeBrowsing_Frag_3.class);
        pages.add(Tutorial_SafeBrowsing_Frag_4.class);
        pages.add(TutorialAppLockingFragment.class);
        pages.add(TutorialAppLockingFeatureFragment.class);
        pages.add(DeviceAdminTutorialFragment.class);
        pages.add(PhotoTakingTutorialFragment.class);
        pages.add(TutorialMicCaptureFragment.class);
        // SIM protection and the webcam blocker are only offered below API 29, as in the drawer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            pages.add(SimProtectionTutorialFragment.class);
            pages.add(TutorialSimProtectionFragment.class);
            pages.add(TutorialWebcamBlockerInfoFragment.class);
            pages.add(TutorialWebcamBlockerFragment.class);
        }
        // Settings and End are always last, whichever branch ran above, so the End page is the
        // final index in both cases.
        pages.add(SettingsTutorialFragment.class);
        pages.add(TutorialEndFragment.class);

        // The adapter is set only after the list is filled, since the pager asks getCount right
        // away and would otherwise see fewer pages.
        pager = findViewById(R.id.tutorial_pager);
        pager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));

        Button nextBtn = findViewById(R.id.tutorial_next_btn);
        // Advances by one page from the current index. On the last page the target equals the
        // count, and ViewPager clamps it, so the pager stays on the last page.
        nextBtn.setOnClickListener(v -> pager.setCurrentItem(pager.getCurrentItem() + 1));
    }

    /**
     * Built with the one-argument constructor (BEHAVIOR_SET_USER_VISIBLE_HINT), so the pages get
     * setUserVisibleHint as they come and go; the End page relies on it.
     */
    private class TutorialPagerAdapter extends FragmentStatePagerAdapter {

        @SuppressWarnings("deprecation")
        TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            try {
                // Called only when the pager needs a fresh fragment for a position. The reflective
                // call's checked exceptions are wrapped, so a page class without a usable
                // constructor fails at once. At position 5, for example, the message is "Cannot
                // create tutorial page 5".
                return pages.get(position).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create tutorial page " + position, e);
            }
        }

        @Override
        public int getCount() {
            // Tracks the list, so with 30 entries valid positions are 0 to 29.
            return pages.size();
        }
    }
}
