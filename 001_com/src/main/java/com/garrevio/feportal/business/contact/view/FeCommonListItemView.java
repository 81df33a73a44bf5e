package com.garrevio.feportal.business.contact.view;

import android.content.Context;

import shark.aga;

/**
 * It has only a Context constructor, so it can be created from code but not inflated from XML.
 */
public class FeCommonListItemView extends aga {
    public FeCommonListItemView(Context context) {
        super(context);
    }

}
