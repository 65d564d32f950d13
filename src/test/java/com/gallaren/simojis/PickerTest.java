package com.gallaren.simojis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /**
     * Pixel at the centre of the first Sinalco emoji. Both the grid cell and the saved file must
     * show it.
     */
    private static final int SINALCO_RED = 0xFFE53935;
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<MyTestActivity> openPicker() {
        // The extra key is spelled as the picker reads it.
        Intent intent = new Intent(app, MyTestActivity.class).putExtra("currentProccess", "com.whatsapp");
        return Robolectric.buildActivity(MyTestActivity.class, intent).setup();
    }

    /** Puts a running process of the package in front, in the top process state (2). */
    private void processInFront(String packageName, int processState) throws Exception {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(packageName, 4321, new String[]{packageName});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // processState is a hidden field, so it is set by reflection.
        ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState").setInt(process, processState);
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    /** The image loader and the share task work in threads: runs the main looper until done. */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Gives up after 100 rounds of 50 ms, about 5 s, without failing. The assert that follows
        // then reports it.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowMainLooper().idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void pickerShowsTheSinalcoSetUnderFiveTabs() throws Exception {
        MyTestActivity picker = openPicker().get();
        TabHost tabHost = picker.findViewById(R.id.tabhost);
        // Under Robolectric the tabs live in the TabHost's shadow.
        String[] tabs = {"Tab Two", "Tab Three", "Tab Four", "Tab Five", "Tab Six"};
        int[] icons = {R.drawable.category1, R.drawable.category2, R.drawable.category3, R.drawable.category4, R.drawable.category5};
        for (int i = 0; i < 5; i++) {
            ImageView icon = (ImageView) shadowOf(shadowOf(tabHost).getSpecByTag(tabs[i])).getIndicatorAsView();
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Under the default qualifiers the tab host is 400 px high. It is 900 at xxhdpi portrait
        // and 240 at mdpi landscape.
        assertEquals(400, tabHost.getLayoutParams().height);

        GridView grid = picker.findViewById(R.id.gridview);
        ImageView cell = (ImageView) grid.getChildAt(0);
        idleUntil(() -> cell.getDrawable() != null);
        assertEquals(SINALCO_RED, ((BitmapDrawable) cell.getDrawable()).getBitmap().getPixel(32, 32));
        // The Sinalco set has 25 emojis.
        assertEquals(25, grid.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
    public void tabsSwitchTheGridBetweenTheSets() {
        MyTestActivity picker = openPicker().get();
        TabHost tabHost = picker.findViewById(R.id.tabhost);
        GridView grid = picker.findViewById(R.id.gridview);
        assertEquals(900, tabHost.getLayoutParams().height);
        // Each adapter holds resource ids in order. The last id is named by the set prefix plus
        // the count, e.g. holiday_emoji_12.
        String[] sets = {"sinalcoemoji", "standard_emoji_", "images_emoji_", "holiday_emoji_", "vehicle_emoji_"};
        int[] sizes = {25, 25, 43, 12, 12};
        // Tab 0 comes last, so switching back to the first set is checked too.
        for (int tab : new int[]{1, 2, 3, 4, 0}) {
            tabHost.setCurrentTab(tab);
            // Runs pending main-thread work so the grid holds the new tab's adapter.
            shadowMainLooper().idle();
            ImageAdapter adapter = (ImageAdapter) grid.getAdapter();
            assertEquals(sizes[tab], adapter.getCount());
            int last = (Integer) adapter.getItem(sizes[tab] - 1);
            assertEquals(sets[tab] + sizes[tab], picker.getResources().getResourceEntryName(last));
        }
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void closeBroadcastLeavingAndShareResultEndThePicker() {
        ActivityController<MyTestActivity> controller = openPicker();
        assertEquals(240, controller.get().findViewById(R.id.tabhost).getLayoutParams().height);
        // A local broadcast named MyTestActivity with action close must finish the picker.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("MyTestActivity").putExtra("action", "close"));
        shadowMainLooper().idle();
        assertTrue(controller.get().isFinishing());

        // Earlier starts are cleared, so only a start made by pausing the picker is seen.
        shadowOf(app).clearStartedServices();
        controller.pause();
        assertEquals(ChatHeadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        MyTestActivity picker = openPicker().get();
        // Request code 100 is the share request, and a result to it ends the picker.
        picker.onActivityResult(100, 0, null);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void tappingAnEmojiSavesItAndSendsItToTheAppInFront() throws Exception {
        // Process state 2 is the top state, so the share goes to this package.
        processInFront("com.whatsapp", 2);
        MyTestActivity picker = openPicker().get();
        ShadowActivity shadow = shadowOf(picker);
        ((GridView) picker.findViewById(R.id.gridview)).getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult sent = shadow.getNextStartedActivityForResult();
        assertEquals(100, sent.requestCode);
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals("image/png", sent.intent.getType());
        assertEquals("com.whatsapp", sent.intent.getPackage());
        File saved = new File(((Uri) sent.intent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("Simojis", saved.getParentFile().getName());
        // The file is named simoji plus digits and sits in the Simojis folder.
        assertTrue(saved.getName().matches("simoji\\d+\\.png"));
        assertEquals(SINALCO_RED, BitmapFactory.decodeFile(saved.getPath()).getPixel(32, 32));
    }

    @Test
    public void withoutATopProcessOrASavedFileNothingIsSentAndAToastSaysSo() throws Exception {
        // With a state other than 2 there is no top process, so the file is saved but not sent.
        processInFront("com.whatsapp", 4);
        MyTestActivity picker = openPicker().get();
        // execute().get() blocks until the file is saved. Idling then runs the result step on the
        // main thread.
        File saved = new ImageTask(picker, R.drawable.sinalcoemoji1, null, "com.whatsapp", false).execute().get();
        shadowMainLooper().idle();
        assertTrue(saved.exists());
        assertNull(shadowOf(picker).getNextStartedActivityForResult());
        assertEquals("Sharing Simoji Failed...", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A file where the Simojis folder goes makes the next save fail.
        File folder = saved.getParentFile();
        for (File file : folder.listFiles()) {
            file.delete();
        }
        folder.delete();
        folder.createNewFile();
        new ImageTask(picker, R.drawable.sinalcoemoji1, null, "com.whatsapp", false).execute().get();
        shadowMainLooper().idle();
        // One toast for each failed share.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(picker).getNextStartedActivityForResult());
        // The app resolves its folder once per run, so later tests save there too.
        folder.delete();
    }
}
