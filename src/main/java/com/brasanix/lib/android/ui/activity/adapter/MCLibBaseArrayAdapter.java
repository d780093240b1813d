/*
 * Thin ArrayAdapter base that accepts a list of any element type through an unchecked cast, so
 * subclasses can pass typed model lists.
 */
package com.brasanix.lib.android.ui.activity.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Base of the list adapters. Subclasses keep their own list and override getItem.
 */
public class MCLibBaseArrayAdapter extends ArrayAdapter<Object> {

    @SuppressWarnings("unchecked")
    public MCLibBaseArrayAdapter(Context context, int rowResourceId, List<?> objects) {
        super(context, rowResourceId, (List<Object>) objects);
    }

}
