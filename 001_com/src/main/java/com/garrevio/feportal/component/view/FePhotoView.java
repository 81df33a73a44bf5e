/*
 * Overlays a full-screen photo browser on a given container and pages through a list of image
 * paths. The constructor inflates the browser layout and adds it to the container. It looks up the
 * pager and the position label through the activity, then wires an adapter whose close callback
 * detaches the browser again. A page-change listener keeps the label in sync as a 1-based
 * "current/total" count.
 */
package com.garrevio.feportal.component.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garrevio.feportal.R;
import com.garrevio.feportal.business.home.adapter.SamplePageAdapter;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import java.util.List;

public class FePhotoView {

    public FePhotoView(Activity activity, List<String> imagePathList, ViewGroup viewGroup){
        View photoBrowser = LayoutInflater.from(activity).inflate(R.layout.view_photo_browser, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewGroup.addView(photoBrowser, layoutParams);
        // The label is found through the activity, not through photoBrowser. It is only found once
        // the container is part of the activity's window.
        TextView bottomText = activity.findViewById(R.id.id_photo_bottom_text);
        // The label starts on the first page, showing 1 over the list size.
        bottomText.setText("1/"+imagePathList.size());
        ViewPager viewPager = activity.findViewById(R.id.id_view_pager);
        SamplePageAdapter sampleAdapter = new SamplePageAdapter(imagePathList);
        // Closing through the adapter removes the whole browser from the container it was added
        // to.
        sampleAdapter.closeCallBack = () -> {
            viewGroup.removeView(photoBrowser);
        };
        viewPager.setAdapter(sampleAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                QAPMActionInstrumentation.onPageSelectedEnter(position, this);
                // position is 0-based, so selecting the third of five pages shows 3/5.
                String text = (position+1) + "/"+imagePathList.size();
                bottomText.setText(text);
                QAPMActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}
