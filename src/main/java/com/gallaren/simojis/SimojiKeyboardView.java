package com.gallaren.simojis;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

public class SimojiKeyboardView extends KeyboardView {

    /**
     * Two-argument constructor so layouts can inflate this view from XML.
     */
    public SimojiKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
