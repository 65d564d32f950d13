/*
 * Runs the onboarding screen: a six-page view pager whose pages are inflated by the inner adapter,
 * with SparkleMotion decor views layered over pages 0–1 and 4–5 and a circle indicator bound to
 * the pager. Before building any of that, onCreate checks the draw-over-other-apps setting, the
 * storage permissions and usage access, and opens the matching settings screen or dialog when a
 * check fails. The field anim is shared by the two pages that play frame animations and by
 * onPause/onResume, which stop and restart whichever drawable was stored last. The activity
 * finishes itself as soon as it is stopped.
 */
package com.gallaren.simojis;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.valvidor.sparklemotion.Decor;
import com.valvidor.sparklemotion.Page;
import com.valvidor.sparklemotion.SparkleMotion;
import com.valvidor.sparklemotion.SparkleViewPagerLayout;
import com.valvidor.sparklemotion.animations.AlphaAnimation;
import com.valvidor.sparklemotion.animations.ScaleAnimation;
import com.valvidor.sparklemotion.animations.TranslationAnimation;

import me.relex.circleindicator.CircleIndicator;

public class MainActivity extends AppCompatActivity {
    /**
     * Request code for the overlay settings screen; onActivityResult reacts only to this value.
     */
    public static final int REQUEST_CODE = 90;
    /**
     * Request code for the runtime storage dialog; onRequestPermissionsResult handles only this
     * code and passes every other one to the superclass.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    SparkleViewPagerLayout viewPagerLayout;
    SparkleMotion sparkleMotion;
    /**
     * Frame animation of the page most recently built by buildPage0 or buildPage4; it stays null
     * until one of them runs, which is why the lifecycle hooks check for null.
     */
    AnimationDrawable anim;
    CircleIndicator indicator;
    /**
     * Screen metrics filled once in onCreate; checkSize reads heightPixels from them, so they must
     * be set before checkSize runs.
     */
    DisplayMetrics display;
    /**
     * Pixel height that splits large from small portrait screens: a 1920-pixel-tall display gets
     * the larger indicator, a 1184-pixel one the smaller.
     */
    static final int MAX_SIZE_PORTRAIT = 1200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The three permission checks run first; each may open a settings screen or dialog, but
        // setup below continues without waiting for the user's answer.
        checkDrawOverlayPermission();
        requestPermissions();
        fillStats();
        // Metrics are read here because checkSize, called further down, depends on heightPixels.
        display = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(display);
        viewPagerLayout = (SparkleViewPagerLayout) findViewById(R.id.view_pager_layout);
        sparkleMotion = SparkleMotion.with(viewPagerLayout);
        // The decor views are built against the pager layout and registered with sparkleMotion
        // before the pager receives its adapter.
        buildDecorForPage0(viewPagerLayout, sparkleMotion);
        buildDecorForPage1(viewPagerLayout, sparkleMotion);
        buildDecorForPage5(viewPagerLayout, sparkleMotion);
        viewPagerLayout.getViewPager().setAdapter(new PagerAdapter());
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        // Dot sizes are configured before the indicator is bound to the pager.
        checkSize(getResources().getConfiguration());
        indicator.setViewPager(viewPagerLayout.getViewPager());
    }

    /**
     * Only portrait is handled; in any other orientation the indicator keeps
     * the sizes it already has.
     */
    void checkSize(Configuration newConfig){
        int screenHeight = display.heightPixels;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // Example: heightPixels 1920 is above 1200 and selects configureIndicator(55, 55,
                // 60), while heightPixels 800 selects (25, 25, 25); the values go to the indicator
                // library unchanged.
                if(screenHeight > MAX_SIZE_PORTRAIT) {
                    indicator.configureIndicator(55, 55, 60);
                } else {
                    indicator.configureIndicator(25,25,25);
                }
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only the drawable held in anim is stopped, which is the one from whichever of page 0 or
        // page 4 was built last.
        if (anim != null && anim.isRunning())
            anim.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the same drawable that onPause stopped.
        if (anim != null && !anim.isRunning())
            anim.start();
    }

    private View buildPage5(ViewGroup container) {
        return getLayoutInflater().inflate(R.layout.page5, container, false);
    }

    /**
     * Maps pager positions 0–5 to page builders; getCount reports 6, matching the cases in
     * getView, and any other position would yield null.
     */
    private class PagerAdapter extends ViewPagerAdapter {

        @Override
        protected View getView(final int position, final ViewGroup container) {

            View view = null;
            switch (position) {
                case 0:
                    view = buildPage0(container);
                    break;
                case 1:
                    view = buildPage1(container);
                    break;
                case 2:
                    view = buildPage2(container);
                    break;
                case 3:
                    view = buildPage3(container);
                    break;
                case 4:
                    view = buildPage4(container);
                    break;
                case 5:
                    view = buildPage5(container);
                    break;
            }
            return view;
        }

        @Override
        public int getCount() {
            return 6;
        }


        /**
         * Builds the welcome page: it starts the page's frame animation and a one-shot swipe hint
         * that slides the hint image 250 pixels left, brings it back, then fades it out.
         */
        private View buildPage0(ViewGroup container) {

            View page0 = getLayoutInflater().inflate(R.layout.page0, container, false);
            ImageView imageSwitcher = (ImageView) page0.findViewById(R.id.imageswitcher);
            ImageView swipe = (ImageView) page0.findViewById(R.id.swipeimage);
            imageSwitcher.setBackgroundResource(R.drawable.movie);
            // Assigning anim here replaces any drawable stored by buildPage4, so pause and resume
            // follow whichever page was built last.
            anim = (AnimationDrawable) imageSwitcher.getBackground();
            // run() steps the AnimationDrawable to its next frame and schedules the following one,
            // which is what sets playback going here.
            anim.run();
            // Both moves take their start from the same getX() value read at build time, so move2
            // ends exactly where move1 began.
            ObjectAnimator move1 = ObjectAnimator.ofFloat(swipe,  "translationX",
                    new float[]{ swipe.getX(), swipe.getX() - 250});
            ObjectAnimator move2 = ObjectAnimator.ofFloat(swipe,  "translationX",
                    new float[]{ swipe.getX() - 250, swipe.getX()});
            ObjectAnimator transparency = ObjectAnimator.ofFloat(swipe,  "alpha",
                    new float[]{ 1,0});
            AnimatorSet animSet = new AnimatorSet();
            animSet.setTarget(swipe);
            animSet.playSequentially(move1, move2, transparency);
            // Duration set on an AnimatorSet applies to each child, so each of the three steps
            // lasts 1200 ms and the sequential hint takes about 3.6 seconds in total.
            animSet.setDuration(1200);
            animSet.setInterpolator(new LinearInterpolator());
            animSet.start();

            return page0;
        }

        private View buildPage1(ViewGroup container) {
            return getLayoutInflater().inflate(R.layout.page1, container, false);
        }

        private View buildPage2(ViewGroup container) {
            return getLayoutInflater().inflate(R.layout.page2, container, false);
        }

        private View buildPage3(ViewGroup container) {
            View v = getLayoutInflater().inflate(R.layout.page3, container, false);
            VideoView vv = (VideoView) v.findViewById(R.id.video);

            // The video is addressed as a raw resource through an android.resource URI made from
            // the package name and the resource id.
            String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.video_final;
            vv.setVideoURI(Uri.parse(uriPath));
            // A freshly inflated VideoView is not yet playing, so start() is requested here;
            // actual playback begins once the video has been prepared.
            if(!vv.isPlaying()) {
                vv.start();
            }
            return v;

        }

        /**
         * Same frame-animation setup as page 0 with a different drawable; it also takes over the
         * shared anim field.
         */
        private View buildPage4(ViewGroup container) {

            View page4 = getLayoutInflater().inflate(R.layout.page4, container, false);
            ImageView imageSwitcher = (ImageView) page4.findViewById(R.id.imageswitcher);
            imageSwitcher.setBackgroundResource(R.drawable.movie2);
            anim = (AnimationDrawable) imageSwitcher.getBackground();
            anim.run();

            return page4;
        }
    }

    /**
     * Places a copy of the page1 layout behind the pager for page 0 and animates its alpha from 0
     * to 1 on that page.
     */
    private void buildDecorForPage0(SparkleViewPagerLayout parent, SparkleMotion sparkleMotion) {
        View view = getLayoutInflater().inflate(R.layout.page1, parent, false);
        Decor decor = new Decor.Builder(view)
                .setPage(Page.singlePage(0))
                .behindViewPage()
                .build();
        AlphaAnimation alphaAnimation = new AlphaAnimation(Page.singlePage(0), 0F, 1F);
        sparkleMotion.animate(alphaAnimation)
                .on(decor);
    }

    /**
     * Builds a layered decor spanning pages 0 and 1 whose vertical travel equals the window
     * height, read from index 1 of ScreenConfig's array.
     */
    private void buildDecorForPage1(SparkleViewPagerLayout parent, SparkleMotion sparkleMotion) {
        int [] size = ScreenConfig.getWindowSize(this);
        int windowHeight = size[1];
        View view = getLayoutInflater().inflate(R.layout.sparkle_page1, parent, false);
        Decor standDecor = new Decor.Builder(view)
                .setPage(Page.pageRange(0, 1))
                .withLayer()
                .build();

        // Slide the stand pole up
        TranslationAnimation standTranslationAnim = new TranslationAnimation(Page.singlePage(0), 0, windowHeight, 0, 0, true);
        // With a 1920-pixel window, page 0 moves the decor from (0, 1920) to (0, 0); the trailing
        // true is passed to the library unchanged.
        sparkleMotion.animate(standTranslationAnim).on(standDecor);

        // Slide the stand pole down
        TranslationAnimation slideDownAnim = new TranslationAnimation(Page.singlePage(1), 0, 0, 0, windowHeight, true);
        // Page 1 reverses the move, from (0, 0) back to (0, 1920) in the same example.
        sparkleMotion.animate(slideDownAnim).on(standDecor);
    }

    /**
     * Builds a layered decor for pages 4 and 5 whose horizontal start is the window width, read
     * from index 0 of ScreenConfig's array.
     */
    private void buildDecorForPage5(SparkleViewPagerLayout parent, SparkleMotion sparkleMotion) {
        int windowWidth = ScreenConfig.getWindowSize(this)[0];
        View view = getLayoutInflater().inflate(R.layout.sparkle_page5, parent, false);
        Decor decor = new Decor.Builder(view)
                .setPage(Page.pageRange(4,5))
                .withLayer()
                .build();
        // Slide the decor in from the right
        TranslationAnimation standTranslationAnim = new TranslationAnimation(Page.singlePage(4), windowWidth, 0, 0, 0, true);
        sparkleMotion.animate(standTranslationAnim).on(decor);
        // Scale the decor up
        ScaleAnimation scaleAnimation = new ScaleAnimation(Page.singlePage(4), 0, 0, 1, 1);
        sparkleMotion.animate(scaleAnimation).on(decor);

    }

    /**
     * Only on Android 6.0 and above, and only when neither storage permission is held, are both
     * requested in a single dialog.
     */
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteExternal = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadExternal = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if(hasWriteExternal != PackageManager.PERMISSION_GRANTED &&
                    hasReadExternal != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // When the first requested permission is denied, a toast is shown and both the activity
        // and the process are ended; the result of the second entry is not examined.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                } else {
                    // Permission Denied
                    Toast.makeText(this, "Permission Denied...", Toast.LENGTH_SHORT)
                            .show();
                    finish();
                    System.exit(0);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Checks the usage-stats app-op and opens its settings screen when it is not allowed.
     */
    private void fillStats() {
        if(!hasPermission()){
            requestPermission();
        }
    }

    private void requestPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Toast.makeText(this,"Need to request permission", Toast.LENGTH_SHORT).show();
            // The screen is opened with MyTestActivity's request code; this activity's
            // onActivityResult reacts only to REQUEST_CODE, so this screen's result is not acted
            // on here.
            startActivityForResult(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS), MyTestActivity.MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS);
        }
    }


    /**
     * Below Lollipop no check is made and true is returned; from Lollipop on only MODE_ALLOWED
     * counts, so MODE_DEFAULT or MODE_IGNORED both give false.
     */
    private boolean hasPermission() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), getPackageName());
            if (mode != AppOpsManager.MODE_ALLOWED) {
                granted = false;
            }
        }
        return granted;
    }

    /**
     * Called on every onCreate; on 6.0 and above, without overlay rights, it opens this package's
     * overlay settings page under REQUEST_CODE.
     */
    public void checkDrawOverlayPermission() {
        /** check if we already  have permission to draw over other apps */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                /** if not construct intent to request permission */
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                /** request permission via start activity for result */
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the overlay request is handled, and its granted branch is empty, so setup is
        // unchanged when the user returns.
        if (requestCode == REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    /** continue here - permission was granted */
                }

            }
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // Calling finish() here ends the activity whenever it stops being visible, including when
        // a settings screen opened above covers it.
        finish();
    }

}
