// Stand-in for the SparkleMotion library, which no registry here serves: a FrameLayout holding a
// ViewPager and the decors, which it shows, hides and animates as the pager scrolls.
package com.valvidor.sparklemotion;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.valvidor.sparklemotion.animations.Animation;

import java.util.ArrayList;
import java.util.List;

public class SparkleViewPagerLayout extends FrameLayout {
    private final ViewPager viewPager;
    private final List<Decor> decors = new ArrayList<>();

    public SparkleViewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context) {
            @Override
            public void setAdapter(PagerAdapter adapter) {
                super.setAdapter(adapter);
                scrolled(getCurrentItem(), 0);
            }

            @Override
            protected void onPageScrolled(int position, float offset, int offsetPixels) {
                super.onPageScrolled(position, offset, offsetPixels);
                scrolled(position, offset);
            }
        };
        addView(viewPager);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    void addDecor(Decor decor) {
        if (decors.contains(decor)) {
            return;
        }
        decors.add(decor);
        addView(decor.view, decor.behindViewPage ? indexOfChild(viewPager) : -1);
        if (decor.withLayer) {
            decor.view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    private void scrolled(int position, float offset) {
        for (Decor decor : decors) {
            decor.view.setVisibility(decor.page.contains(position) ? VISIBLE : INVISIBLE);
            // Animations of other pages first, so the one of the current page sets the view last.
            for (Animation animation : decor.animations) {
                if (!animation.page.contains(position)) {
                    animation.apply(decor.view, position < animation.page.start ? 0 : 1);
                }
            }
            for (Animation animation : decor.animations) {
                if (animation.page.contains(position)) {
                    animation.apply(decor.view, offset);
                }
            }
        }
    }
}
