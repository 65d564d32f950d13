package com.gallaren.simojis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.valvidor.sparklemotion.SparkleViewPagerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** r7's ViewPager scrolls only while frames are drawn, so draw some as a screen would. */
    private static void turnTo(Activity activity, ViewPager pager, int page) {
        // Sixty frames of 16 ms, about one second, let the scroll and the page animations finish.
        pager.setCurrentItem(page);
        View root = activity.getWindow().getDecorView();
        // Needs a laid-out decor view, so the activity must have been set up first.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowMainLooper().idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /**
     * Fill colour of dot i, which the activity draws as a GradientDrawable.
     */
    private static int dotColor(ViewGroup indicator, int i) {
        return ((GradientDrawable) indicator.getChildAt(i).getBackground()).getColor().getDefaultColor();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
    public void tourOnTallScreen() {
        // At xxhdpi the indicator dots are 55 px wide.
        tour(55);
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-port-mdpi")
    public void tourOnSmallScreen() {
        // On a small mdpi screen the dots are 25 px wide.
        tour(25);
    }

    private void tour(int dotSize) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SparkleViewPagerLayout layout = activity.findViewById(R.id.view_pager_layout);
        ViewPager pager = layout.getViewPager();
        ViewGroup indicator = activity.findViewById(R.id.indicator);
        int[] window = ScreenConfig.getWindowSize(activity);
        // The asserts rely on this child order: the fade view, the pager, then the stand and
        // sparkle views.
        View fade = layout.getChildAt(0);
        View stand = layout.getChildAt(2);
        View sparkle = layout.getChildAt(3);
        assertEquals(pager, layout.getChildAt(1));

        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, indicator.getChildCount());
        // Only the first dot is checked for size.
        assertEquals(dotSize, indicator.getChildAt(0).getLayoutParams().width);
        assertEquals(Color.WHITE, dotColor(indicator, 0));
        assertEquals(View.VISIBLE, fade.getVisibility());
        assertEquals(0f, fade.getAlpha(), 0.01f);
        // The stand starts one window height down, off screen, and slides to 0 on page 1.
        assertEquals(window[1], stand.getTranslationY(), 1f);
        assertEquals(View.INVISIBLE, sparkle.getVisibility());

        // The intro animation must stop in onPause and run again after onResume.
        assertTrue(activity.anim.isRunning());
        activity.onPause();
        assertFalse(activity.anim.isRunning());
        activity.onResume();
        assertTrue(activity.anim.isRunning());

        turnTo(activity, pager, 1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.WHITE, dotColor(indicator, 1));
        assertEquals(Color.GRAY, dotColor(indicator, 0));
        assertEquals(View.INVISIBLE, fade.getVisibility());
        assertEquals(1f, fade.getAlpha(), 0.01f);
        assertEquals(View.VISIBLE, stand.getVisibility());
        assertEquals(0f, stand.getTranslationY(), 1f);

        turnTo(activity, pager, 4);
        assertEquals(View.INVISIBLE, stand.getVisibility());
        assertEquals(View.VISIBLE, sparkle.getVisibility());
        // On page 4 the sparkle enters from the right edge at zero scale. By page 5 it has arrived
        // at full scale.
        assertEquals(window[0], sparkle.getTranslationX(), 1f);
        assertEquals(0f, sparkle.getScaleX(), 0.01f);
        VideoView video = pager.findViewById(R.id.video);
        // The video plays from the raw resource through an android.resource URI of the package.
        assertEquals("android.resource://com.gallaren.simojis/" + R.raw.video_final, shadowOf(video).getVideoURIString());

        turnTo(activity, pager, 5);
        assertEquals(View.VISIBLE, sparkle.getVisibility());
        assertEquals(0f, sparkle.getTranslationX(), 1f);
        assertEquals(1f, sparkle.getScaleY(), 0.01f);
    }

    @Test
    public void launchAsksForOverlayStorageAndUsageAccess() {
        // With overlays refused and usage access left at MODE_DEFAULT, every request is made.
        ShadowSettings.setCanDrawOverlays(false);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName(), AppOpsManager.MODE_DEFAULT);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity activity = shadowOf(controller.get());

        // Expected order: usage access (102), storage permissions (123), one activity that is not
        // checked, then overlay.
        ShadowActivity.IntentForResult usage = activity.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usage.intent.getAction());
        assertEquals(102, usage.requestCode);
        assertEquals(123, activity.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                activity.getLastRequestedPermission().requestedPermissions);
        // Skips the activity started between the usage and overlay requests.
        activity.getNextStartedActivityForResult();
        ShadowActivity.IntentForResult overlay = activity.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals("package:com.gallaren.simojis", overlay.intent.getDataString());
        assertEquals(MainActivity.REQUEST_CODE, overlay.requestCode);

        // Granting storage must not finish the activity. Only stopping it does.
        controller.get().onRequestPermissionsResult(123, activity.getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(controller.get().isFinishing());
        controller.pause().stop();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void launchAsksNothingWhenOverlayUsageAndOneStoragePermissionAreHeld() {
        ShadowSettings.setCanDrawOverlays(true);
        // Holding READ_EXTERNAL_STORAGE alone is enough for no storage request.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity activity = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertNull(activity.getLastRequestedPermission());
        assertNull(activity.getNextStartedActivity());
    }
}
