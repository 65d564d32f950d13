package com.gallaren.simojis;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void showsLayouttest() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child under the content root is the layout's root view, with a 0xFF90A4AE
        // background.
        assertEquals(0xFF90A4AE, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
    }
}
