package com.common.library.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * An ArrayAdapter over the caller's own list, which builds its rows in getView.
 */
public class SimpleArrayAdapter<T> extends ArrayAdapter<T> {

    public SimpleArrayAdapter(Context context, int resource, List<T> objects) {
        // ArrayAdapter keeps objects itself, not a copy, so changes the caller makes show after
        // notifyDataSetChanged.
        super(context, resource, objects);
    }
}
