/*
 * Builds a three-page onboarding guide inside a ViewPager taken from rootView, with one dot
 * indicator per page in the viewGroup layout. The constructor inflates all pages up front from one
 * layout, shows the start button only on the last page, and gives the pager an adapter that adds
 * and removes those same page views. A page-change listener keeps only the selected page's dot
 * highlighted. The context must be an Activity for the inflater and an OasisActivity for the start
 * button; show only writes debug logs.
 */
package com.miroro.oasis.widget.guide;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miroro.oasis.OasisActivity;
import com.miroro.oasis.R;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.fragment.WelcomeFragment;
import com.miroro.zues.utils.LogUtils;

import java.util.ArrayList;

public class GuideView2{

    private Context context = null;
    private ViewPager pager = null;
    private ArrayList<View> pageViews = null;
    private ImageView[] indicators = null;

    private View rootView = null;
    private WelcomeFragment welcomeFragment = null;


    public GuideView2(Context context, View rootView, WelcomeFragment fragment) {
        this.context = context;
        this.rootView = rootView;
        this.welcomeFragment = fragment;

        pageViews = new ArrayList<>();
        // Cast to Activity to reach its inflater; any other Context type fails here.
        LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
        View page1 = inflater.inflate(R.layout.guide_item, null);
        ImageView iv1 = (ImageView) page1.findViewById(R.id.iv_guide);
        pageViews.add(page1);

        View page2 = inflater.inflate(R.layout.guide_item, null);
        ImageView iv2 = (ImageView) page2.findViewById(R.id.iv_guide);
        pageViews.add(page2);

        View page3 = inflater.inflate(R.layout.guide_item, null);
        ImageView iv3 = (ImageView) page3.findViewById(R.id.iv_guide);
        // Only the third page makes the start button visible.
        Button btnStart = (Button) page3.findViewById(R.id.btn_start);
        btnStart.setVisibility(View.VISIBLE);
        btnStart.setOnClickListener(new View.OnClickListener()
        {
            // Turns off the welcome fragment's auto skip and clears the activity's waiting flag
            // before starting the app at the current login stage.
            public void onClick(View v) {
                welcomeFragment.setAutoSkip(false);
                ((OasisActivity) context).setWaitingWelcome(false);
                ((OasisActivity) context).startApp(LoginManager.getInstance().getLoginStage());
            }
        });
        pageViews.add(page3);

        // 设置引导页的指示器
        indicators = new ImageView[pageViews.size()];
        LinearLayout indicatorLayout = (LinearLayout) rootView.findViewById(R.id.viewGroup);

        pager = (ViewPager) rootView.findViewById(R.id.guidePages);
        for (int i = 0; i < indicators.length; i++){
            ImageView ivIndicator = new ImageView(this.context);
            ivIndicator.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 10, 0);
            ivIndicator.setLayoutParams(params);
            // Page 0 starts selected, matching the pager's first position, so its dot uses the
            // selected drawable.
            if(i==0)
                ivIndicator.setBackgroundResource(R.drawable.guide_p);
            else
                ivIndicator.setBackgroundResource(R.drawable.guide_n);
            indicators[i] = ivIndicator;
            indicatorLayout.addView(indicators[i]);
        }

        GuidePagerAdapter adapter = new GuidePagerAdapter();
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // Only the dot at the selected index gets guide_p; every other dot goes back to
                // guide_n.
                for(int j=0;j<indicators.length;j++){
                    if(j==index)
                        indicators[j].setBackgroundResource(R.drawable.guide_p);
                    else
                        indicators[j].setBackgroundResource(R.drawable.guide_n);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void show()
    {
        LogUtils.debug("View_Guide", "show() <-----");

        LogUtils.debug("View_Guide", "show() ----->");
    }





    /**
     * Serves the views already inflated in pageViews rather than creating new ones, so each page
     * object is its own view.
     */
    private class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check works because instantiateItem returns the page view itself.
            return view == object;
        }

        /**
         * Removes the kept view from the pager without discarding it, so instantiateItem can add
         * the same view again when that page comes back.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void startUpdate(View container) {
        }
    }

}
