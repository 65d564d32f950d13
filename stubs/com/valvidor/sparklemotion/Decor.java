// Stand-in for the SparkleMotion library, which no registry here serves: a view shown over or
// behind the pager on a range of pages.
package com.valvidor.sparklemotion;

import android.view.View;

import com.valvidor.sparklemotion.animations.Animation;

import java.util.ArrayList;
import java.util.List;

public class Decor {
    final View view;
    final Page page;
    final boolean behindViewPage;
    final boolean withLayer;
    final List<Animation> animations = new ArrayList<>();

    private Decor(Builder builder) {
        view = builder.view;
        page = builder.page;
        behindViewPage = builder.behindViewPage;
        withLayer = builder.withLayer;
    }

    public static class Builder {
        private final View view;
        private Page page;
        private boolean behindViewPage;
        private boolean withLayer;

        public Builder(View view) {
            this.view = view;
        }

        public Builder setPage(Page page) {
            this.page = page;
            return this;
        }

        public Builder behindViewPage() {
            behindViewPage = true;
            return this;
        }

        public Builder withLayer() {
            withLayer = true;
            return this;
        }

        public Decor build() {
            return new Decor(this);
        }
    }
}
