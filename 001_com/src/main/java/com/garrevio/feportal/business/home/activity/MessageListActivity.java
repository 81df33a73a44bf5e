/*
 * Shows two message pages in a swipeable pager under a custom tab strip placed in the title area.
 * After the first draw, the titles are set, then the pager and its adapter are built, then the tab
 * strip is inflated and bound to the pager. This order matters because initTablayout throws unless
 * the pager, its adapter and a matching title count already exist. Each page is a BaseViewGroup
 * that loads a fixed path on FeConstant.APP_HOST. The lifecycle overrides wrap their super calls
 * in QAPM tracing markers.
 */
package com.garrevio.feportal.business.home.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garrevio.feportal.R;
import com.garrevio.feportal.business.base.FeBaseActivity;
import com.garrevio.feportal.business.home.view.CustomViewPager;
import com.garrevio.feportal.component.widget.BaseViewGroup;
import com.garrevio.feportal.constant.FeConstant;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.tmf.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;

import shark.DensityUtil;

@QAPMInstrumented
public class MessageListActivity extends FeBaseActivity {

    /**
     * The titles also set the page count: the adapter's getCount and the pager's offscreen limit
     * both read this array.
     */
    private String[] _titles;
    private CustomViewPager _viewPager;
    private SlidingTabLayout _tablayout;

    @Override
    public void onFirstDrawFinish() {
        super.onFirstDrawFinish();
        
        // Two titles, "all messages" and "task messages", give two pages in that order.
        _titles = new String[] { "全部消息", "任务消息" };
        initViewPager();
        initTablayout();
    }

    private void initTablayout() {
        // 自定义布局
        ViewGroup titleViewGroup = findViewById(R.id.id_title_view);
        // The strip is inflated with no parent, so its layout params are set by hand on the next
        // line before it is added to the title view.
        LinearLayout tablayoutClew = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.message_tab_layout, null);
        tablayoutClew.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleViewGroup.addView(tablayoutClew);

        // 样式设置
        _tablayout = tablayoutClew.findViewById(R.id.main_tab_layout);
        // The colors are ARGB ints with full alpha: black for the selected text and grey for the
        // unselected text.
        _tablayout.setTextSelectColor(0xFF000000);
        _tablayout.setTextUnselectColor(0xFF888888);
        _tablayout.setIndicatorColor(0xff000000);
        _tablayout.setIndicatorGravity(Gravity.BOTTOM);
        // dp2px converts density-independent sizes to pixels, giving an indicator 1 dp tall and 10
        // dp wide.
        _tablayout.setIndicatorHeight(DensityUtil.dp2px(this, 1));
        _tablayout.setIndicatorWidth(DensityUtil.dp2px(this,10));
        _tablayout.setIndicatorCornerRadius(1.5f);
        // 指示器左、上、右、下边距
        _tablayout.mIndicatorMarginLeft = _tablayout.dp2px(5f);
        _tablayout.mIndicatorMarginTop = _tablayout.dp2px(0f);
        _tablayout.mIndicatorMarginRight = _tablayout.dp2px(5f);
        _tablayout.mIndicatorMarginBottom = _tablayout.dp2px(0f);
        _tablayout.invalidate();

        _tablayout.setTabSpaceEqual(true);

        // 绑定 ViewPager 与标题
        if (_viewPager == null || _viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager or ViewPager adapter can not be NULL !");
        }
        if (_titles == null || _titles.length == 0) {
            throw new IllegalStateException("Titles can not be EMPTY !");
        }
        if (_titles.length != _viewPager.getAdapter().getCount()) {
            throw new IllegalStateException("Titles length must be the same as the page count !");
        }
        // The tab strip is bound to the pager through its fields rather than a setter, so the
        // titles list, the pager and the page-change listener are all filled here.
        _tablayout.mViewPager = _viewPager;
        _tablayout.mTitles = new ArrayList<>();
        Collections.addAll(_tablayout.mTitles, _titles);
        // Removing before adding keeps the strip registered as a listener only once, even if this
        // binding runs again.
        _tablayout.mViewPager.removeOnPageChangeListener(_tablayout);
        _tablayout.mViewPager.addOnPageChangeListener(_tablayout);
        // Rebuilds the tab views from mTitles; the strip would have no tabs without it.
        _tablayout.notifyDataSetChanged();

        _tablayout.setCurrentTab(0);
        // A tap moves to the tapped tab, and tapping the current tab does nothing.
        _tablayout.setOnTabSelectListener(new OnTabSelectListener() {

            @Override
            public void onTabSelect(int position) {
                _tablayout.setCurrentTab(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    private void initViewPager() {
        _viewPager = (CustomViewPager)findViewById(R.id.vp);
        // A limit equal to the page count (2) keeps every page alive, so pages are never torn down
        // while swiping.
        _viewPager.setOffscreenPageLimit(_titles.length);
        _viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {};

            @Override
            public void onPageScrollStateChanged(int state) {};

            @Override
            public void onPageSelected(int position) {
                // The enter and exit markers bracket an empty body, so selection only records a
                // QAPM action.
                QAPMActionInstrumentation.onPageSelectedEnter(position, this);

                QAPMActionInstrumentation.onPageSelectedExit();
            }
        });

        _viewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return _titles.length;
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return true;
            }

            @NonNull
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ViewGroup vg = container;
                // Position 0 loads the all-messages path, and any other position loads the task
                // path.
                String urlPath = position == 0 ? "/HP/HP0/NHP0003.html" : "/HP/HP0/NHP0004.html";
                String url = FeConstant.APP_HOST + urlPath;
                BaseViewGroup baseViewGroup = new BaseViewGroup(MessageListActivity.this, urlPath, url);
                baseViewGroup.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Each page is offset by a full screen width per position: on a 1080 px screen,
                // page 1 sits at x = 1080.
                baseViewGroup.setX(position * ScreenUtils.getScreenWidth(MessageListActivity.this));
                vg.addView(baseViewGroup);
                return vg;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the span includes the base class setup.
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
