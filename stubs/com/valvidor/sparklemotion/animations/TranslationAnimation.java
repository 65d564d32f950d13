// Stand-in for the SparkleMotion library, which no registry here serves: moves a view, by pixels
// or else by fractions of the view's own size.
package com.valvidor.sparklemotion.animations;

import android.view.View;

import com.valvidor.sparklemotion.Page;

public class TranslationAnimation extends Animation {
    private final float fromX;
    private final float fromY;
    private final float toX;
    private final float toY;
    private final boolean pixels;

    public TranslationAnimation(Page page, float fromX, float fromY, float toX, float toY, boolean pixels) {
        super(page);
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
        this.pixels = pixels;
    }

    @Override
    public void apply(View view, float progress) {
        view.setTranslationX(between(fromX, toX, progress) * (pixels ? 1 : view.getWidth()));
        view.setTranslationY(between(fromY, toY, progress) * (pixels ? 1 : view.getHeight()));
    }
}
