package com.quadania.mobileappsdk.sdk.report;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter of the report form's choices; getItem returns the choice's text, which the form
 * sends.
 */
public class SpinnerBaseAdapter extends ArrayAdapter<String> {

    public SpinnerBaseAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
