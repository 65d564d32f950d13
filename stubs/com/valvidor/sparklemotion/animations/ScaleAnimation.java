// Stand-in for the SparkleMotion library, which no registry here serves: scales a view.
package com.valvidor.sparklemotion.animations;

import android.view.View;

import com.valvidor.sparklemotion.Page;

public class ScaleAnimation extends Animation {
    private final float fromX;
    private final float fromY;
    private final float toX;
    private final float toY;

    public ScaleAnimation(Page page, float fromX, float fromY, float toX, float toY) {
        super(page);
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
    }

    @Override
    public void apply(View view, float progress) {
        view.setScaleX(between(fromX, toX, progress));
        view.setScaleY(between(fromY, toY, progress));
    }
}
