// Stand-in for the SparkleMotion library, which no registry here serves: moves a view by pixels
// (the app marks its values as pixels).
package com.valvidor.sparklemotion.animations;

import android.view.View;

import com.valvidor.sparklemotion.Page;

public class TranslationAnimation extends Animation {
    private final float fromX;
    private final float fromY;
    private final float toX;
    private final float toY;

    public TranslationAnimation(Page page, float fromX, float fromY, float toX, float toY, boolean pixels) {
        super(page);
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
    }

    @Override
    public void apply(View view, float progress) {
        view.setTranslationX(between(fromX, toX, progress));
        view.setTranslationY(between(fromY, toY, progress));
    }
}
