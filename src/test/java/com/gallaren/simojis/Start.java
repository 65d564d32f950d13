package com.gallaren.simojis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.valvidor.sparklemotion.SparkleViewPagerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Starts the app as the launcher does and prints what its screen shows. Not a test: the README's
 * start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher's intent for this package, so the manifest decides which activity starts.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Loads the launch activity class by name and builds it with the same intent.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Launched " + launch.getComponent().flattenToShortString());
        ViewPager pager = ((SparkleViewPagerLayout) activity.findViewById(R.id.view_pager_layout)).getViewPager();
        // The page number is shown counting from 1.
        System.out.println("Intro page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount());
        ViewGroup indicator = activity.findViewById(R.id.indicator);
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < indicator.getChildCount(); i++) {
            int color = ((GradientDrawable) indicator.getChildAt(i).getBackground()).getColor().getDefaultColor();
            // White marks the current page's dot.
            dots.append(color == 0xFFFFFFFF ? " (*)" : " ( )");
        }
        System.out.println("Indicator:" + dots);
        // Relies on the launch having asked for permissions. With no request,
        // getLastRequestedPermission gives null.
        System.out.println("Asked for permissions: " + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Prints every activity the launch started, in order.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("Opened: " + started.getAction() + (started.getData() == null ? "" : " " + started.getData()));
        }
    }
}
