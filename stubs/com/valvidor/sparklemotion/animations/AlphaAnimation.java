// Stand-in for the SparkleMotion library, which no registry here serves: fades a view.
package com.valvidor.sparklemotion.animations;

import android.view.View;

import com.valvidor.sparklemotion.Page;

public class AlphaAnimation extends Animation {
    private final float from;
    private final float to;

    public AlphaAnimation(Page page, float from, float to) {
        super(page);
        this.from = from;
        this.to = to;
    }

    @Override
    public void apply(View view, float progress) {
        view.setAlpha(between(from, to, progress));
    }
}
