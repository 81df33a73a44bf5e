/*
 * CommonListItemView subclass with only a context constructor and no added behavior.
 */
package com.garrevio.feportal.business.contact.view;

import android.content.Context;

import shark.CommonListItemView;

public class FeCommonListItemView extends CommonListItemView {
    public FeCommonListItemView(Context context) {
        super(context);
    }

}
