package com.gallaren.simojis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatHeadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends one touch at view-local x, y, with down time and event time both now.
     */
    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Views the app has added to the window manager, as Robolectric records them.
     */
    private List<View> windowViews() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(WindowManager.class));
        return windowManager.getViews();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
    public void headShowsAndATapOpensThePickerOnce() {
        // The extra key is spelled as the service reads it.
        Intent start = new Intent(app, ChatHeadService.class).putExtra("currentProccess", "com.whatsapp");
        ServiceController<ChatHeadService> controller = Robolectric.buildService(ChatHeadService.class, start).create().startCommand(0, 1);
        View head = ChatHeadService.chatHead;
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) head.getLayoutParams();
        assertTrue(windowViews().contains(head));
        // At xxhdpi the head is 200 px square, placed at x 0, y 100.
        assertEquals(0, params.x);
        assertEquals(100, params.y);
        assertEquals(200, params.width);
        assertEquals(200, params.height);

        // Two taps in a row, each moving only 5 px, so both count as taps. Only the first may open
        // the picker.
        for (int tap = 0; tap < 2; tap++) {
            touch(head, MotionEvent.ACTION_DOWN, 50, 50);
            touch(head, MotionEvent.ACTION_MOVE, 55, 55);
            touch(head, MotionEvent.ACTION_UP, 55, 55);
            shadowMainLooper().idle();
        }
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(MyTestActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("com.whatsapp", picker.getStringExtra("currentProccess"));
        assertTrue((picker.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(ChatHeadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull("a second tap within 2.5 s", shadowOf(app).getNextStartedActivity());

        // Destroying the service must take the head out of the window.
        controller.destroy();
        assertFalse(windowViews().contains(head));
    }

    @Test
    public void dragMovesTheHeadWithinTheScreenAndOpensNothing() {
        Robolectric.buildService(ChatHeadService.class).create();
        View head = ChatHeadService.chatHead;
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) head.getLayoutParams();
        // Under the default qualifiers the head is 110 px wide.
        assertEquals(110, params.width);
        Point screen = new Point();
        app.getSystemService(WindowManager.class).getDefaultDisplay().getSize(screen);

        // The head follows the finger. A move of (10, 20) from the down point shifts x from 0 to
        // 10 and y from 100 to 120.
        touch(head, MotionEvent.ACTION_DOWN, 50, 50);
        touch(head, MotionEvent.ACTION_MOVE, 60, 70);
        assertEquals(10, params.x);
        assertEquals(120, params.y);
        touch(head, MotionEvent.ACTION_UP, 60, 70);
        shadowMainLooper().idle();
        assertNull("a drag past 10 px is no tap", shadowOf(app).getNextStartedActivity());

        // Far moves are clamped to 0 up to the screen size on each axis.
        touch(head, MotionEvent.ACTION_DOWN, 50, 50);
        touch(head, MotionEvent.ACTION_MOVE, -5000, 5000);
        assertEquals(0, params.x);
        assertEquals(screen.y, params.y);
        touch(head, MotionEvent.ACTION_MOVE, 5000, -5000);
        assertEquals(screen.x, params.x);
        assertEquals(0, params.y);
    }
}
