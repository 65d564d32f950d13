// Stand-in for the SparkleMotion library, which no registry here serves: the common base of the
// animations, which set a view's state for a progress from 0 to 1 through their page range.
package com.valvidor.sparklemotion.animations;

import android.view.View;

import com.valvidor.sparklemotion.Page;

public abstract class Animation {
    public final Page page;

    Animation(Page page) {
        this.page = page;
    }

    static float between(float from, float to, float progress) {
        return from + (to - from) * progress;
    }

    public abstract void apply(View view, float progress);
}
