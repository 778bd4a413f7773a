/*
 * An ArrayAdapter using Android's built-in single-line list item layout, which shows each string
 * in its text view.
 */
package im.getsocial.sdk.core.util;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Shows a list of texts, one per row.
 */
public class SimpleStringAdapter extends ArrayAdapter<String> {
    public SimpleStringAdapter(Context context, String[] strings) {
        super(context, android.R.layout.simple_list_item_1, strings);
    }
}
