// Stand-in for the SparkleMotion library, which no registry here serves: binds animations to
// decors of one SparkleViewPagerLayout.
package com.valvidor.sparklemotion;

import com.valvidor.sparklemotion.animations.Animation;

import java.util.Arrays;

public class SparkleMotion {
    private final SparkleViewPagerLayout layout;
    private Animation[] animations;

    private SparkleMotion(SparkleViewPagerLayout layout) {
        this.layout = layout;
    }

    public static SparkleMotion with(SparkleViewPagerLayout layout) {
        return new SparkleMotion(layout);
    }

    public SparkleMotion animate(Animation... animations) {
        this.animations = animations;
        return this;
    }

    public void on(Decor decor) {
        decor.animations.addAll(Arrays.asList(animations));
        layout.addDecor(decor);
    }
}
