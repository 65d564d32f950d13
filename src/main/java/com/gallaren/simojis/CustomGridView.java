package com.gallaren.simojis;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The emoji grid of keyboard_layout2.
 */
public class CustomGridView extends GridView {

    /**
     * Two-argument constructor so layouts can inflate this grid from XML.
     */
    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
