/*
 * Hosts the first-run guide screen. initView builds three GuidePagerContentFragment pages, places
 * them in a ViewPager through a FragmentPagerAdapter, and keeps the dot strip in step with the
 * selected page. Tapping the start button clears the first-run and first-enter flags through Utils
 * and launches the login screen with NEW_TASK and CLEAR_TOP. It then finishes the hosting
 * activity, so the guide is not left on the back stack.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.Guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.huawei.devcloudmobile.Activity.LoginActivity;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.View.Component.DevPagerSlidingPointStrip;

import java.util.ArrayList;
import java.util.List;

//向导页
public class GuidePagerFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout rootView;
    private ViewPager viewPager;
    private List<GuidePagerContentFragment> contentFragments;
    private Button startButton;
    private DevPagerSlidingPointStrip pagerStrip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (RelativeLayout) inflater.inflate(R.layout.we_guide_pager_fragment, null);
        initView();
        return rootView;
    }

    private void initView() {
        viewPager = rootView.findViewById(R.id.vp_container);
        startButton = rootView.findViewById(R.id.btn_guide_start);
        startButton.setOnClickListener(this);
        pagerStrip = rootView.findViewById(R.id.wpsps_pager_strip);
        // No adapter is set yet at this point, so getCurrentItem returns 0 and the strip starts on
        // the first dot.
        pagerStrip.setCurrentIndex(viewPager.getCurrentItem());
        pagerStrip.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.VISIBLE);
        contentFragments = new ArrayList<>();
        // The count of 3 has to match the three backgrounds per language in
        // GuidePagerContentFragment; a larger count would index past the end of those arrays.
        for (int i = 0; i < 3; i++) {
            contentFragments.add(GuidePagerContentFragment.newInstance(i));
        }
        // The page fragments are attached through the activity's support fragment manager, and the
        // adapter gets the same list built above.
        viewPager.setAdapter(new GuidePageContentAdapter(getActivity().getSupportFragmentManager(), contentFragments));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // By the time onPageSelected runs, getCurrentItem already equals the selected
                // index i, so the strip marks the page that was just selected.
                pagerStrip.setCurrentIndex(viewPager.getCurrentItem());
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the start button is registered with this listener, so the one case covers every
        // click this fragment receives.
        switch (v.getId()) {
            case R.id.btn_guide_start:
                startLoginActivity();
                break;
        }
    }

    private void startLoginActivity() {
        Utils.setFirstRun(false); //是否首次触发软件欢迎页。
        Utils.setFirstEnter(false);
        //finish为了不保留向导页
        new LoginActivity();
        Intent intent = LoginActivity.getStartIntent();
        // With CLEAR_TOP, if a LoginActivity is already in the task, the activities above it are
        // removed and that instance is brought forward instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    /**
     * Serves the prebuilt page fragments from the list it is given. FragmentPagerAdapter calls
     * getItem only when it does not already hold a fragment for that position.
     */
    class GuidePageContentAdapter extends FragmentPagerAdapter {
        private List<GuidePagerContentFragment> fragments;

        public GuidePageContentAdapter(FragmentManager fm, List<GuidePagerContentFragment> contentFragments) {
            super(fm);
            this.fragments = contentFragments;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages instead of throwing.
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            // A position past the end of the list returns null rather than throwing
            // IndexOutOfBoundsException.
            return fragments != null && position < fragments.size() ? fragments.get(position) : null;
        }
    }
}
