/*
 * RecyclerView subclass that adds one public isTouch flag, false by default and never changed
 * inside this class. Each constructor only delegates to the matching RecyclerView constructor.
 */
package com.garrevio.feportal.business.contact.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class ContactRecycleView extends RecyclerView {

    public boolean isTouch = false;

    public ContactRecycleView(@NonNull Context context) {
        super(context);
    }

    public ContactRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    public ContactRecycleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
