/*
 * Supplies a ViewPager with one zoomable PhotoView per image address. The constructor sorts the
 * addresses once: remote ones are loaded through Glide, and local ones are set directly as a Uri.
 * Tapping any page calls closeCallBack if one is set.
 */
package com.garrevio.feportal.business.home.adapter;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SamplePageAdapter extends PagerAdapter {

    public interface CloseCallBack {
        void close();
    }

    /**
     * Read at tap time, so it may be set after the adapter is built, and it may stay null.
     */
    public CloseCallBack closeCallBack;
    public List uris;

    public File file;

    public SamplePageAdapter(List<String> uris) {
        // The list mixes types. Strings with an http(s) prefix stay Strings for Glide, and
        // all others become Uri for local display. instantiateItem switches on this type.
        List uris1 = new ArrayList();

        for (String url : uris) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                uris1.add(Uri.parse(url));
            } else {
                uris1.add(url);
            }
        }
        this.uris = uris1;
    }

    public int getCount() {
        return this.uris.size();
    }

    public View instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(container.getContext());

        photoView.setOnClickListener(view -> {

            if (closeCallBack != null) {
                closeCallBack.close();
            }
        });
        if (uris.get(position) instanceof Uri) {
            Uri uri = (Uri) uris.get(position);
            if (uri != null) {
                photoView.setImageURI(uri);
            }
        } else {
            String url = (String) uris.get(position);
            Glide.with(container)
                    .load(url)
                    .into(photoView);
        }
        // Both -1 values are MATCH_PARENT, so each page fills the pager.
        container.addView(photoView, -1, -1);
        // The PhotoView itself is the page key, which is why isViewFromObject compares identity
        // and destroyItem casts it back to a View.
        return photoView;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
