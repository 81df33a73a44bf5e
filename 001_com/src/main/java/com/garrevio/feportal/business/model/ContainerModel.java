/*
 * Launches a container screen from an activity or a fragment. The constructor supplies the source
 * activity, window name and data; setData and setExtra can then adjust these by chaining.
 * startWindow packs the fields into intent extras at launch time, so any setter calls must come
 * before it.
 */
package com.garrevio.feportal.business.model;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.garrevio.feportal.constant.FeConstant;
import com.google.gson.JsonObject;

public class ContainerModel {
    public Activity activity;
    public String windowName = "";
    public JsonObject extras;
    public String data = "";

    public ContainerModel(Activity activity, String windowName, String data) {
        this.activity = activity;
        this.windowName = windowName;
        this.data = data;
    }

    public void startWindow(Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        if (!TextUtils.isEmpty(windowName)) {
            // Everything from the last '?' onward is dropped, then every occurrence of APP_HOST is
            // removed. With host H, "H/page?id=1" becomes "/page". A null or empty window name
            // adds no extra at all.
            int index = windowName.lastIndexOf("?");
            String name = index == -1 ? windowName : windowName.substring(0, index);
            intent.putExtra("param_window_name", name.replace(FeConstant.APP_HOST, ""));
        }
        if (!TextUtils.isEmpty(data)) {
            intent.putExtra("data", data);
        }
        if (extras != null) {
            // Extras are sent as JSON text under param_extra, not as a JsonObject.
            intent.putExtra("param_extra", extras.toString());
        }
        // The result comes back to this activity's onActivityResult with request code 9999.
        activity.startActivityForResult(intent, 9999);
    }

    public void startWindow(Class<?> cls, Fragment fragment) {
        // The fragment supplies the context and receives the result, so the activity field is not
        // used on this path.
        Intent intent = new Intent(fragment.getContext(), cls);
        if (!TextUtils.isEmpty(windowName)) {
            int index = windowName.lastIndexOf("?");
            String name = index == -1 ? windowName : windowName.substring(0, index);
            intent.putExtra("param_window_name", name.replace(FeConstant.APP_HOST, ""));
        }
        if (!TextUtils.isEmpty(data)) {
            intent.putExtra("data", data);
        }
        if (extras != null) {
            intent.putExtra("param_extra", extras.toString());
        }
        fragment.startActivityForResult(intent, 9999);
    }

    public ContainerModel setData(String data) {
        this.data = data;
        return this;
    }

    public ContainerModel setExtra(JsonObject extras) {
        this.extras = extras;
        return this;
    }
}
