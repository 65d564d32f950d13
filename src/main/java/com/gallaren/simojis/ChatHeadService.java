/*
 * Shows a draggable circular logo as an overlay window and, when it is tapped rather than dragged,
 * stops itself and opens MyTestActivity. onCreate sizes the overlay by screen height and wires a
 * touch listener that moves the overlay. It also wires a click listener that reads the clicked
 * flag the touch listener keeps, then adds the view. onStartCommand records the process name from
 * the starting intent, and a tap forwards that name to the activity. onDestroy removes the overlay
 * from the window manager.
 */
package com.gallaren.simojis;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Floating window chat head created using {@link WindowManager}.
 */
public class ChatHeadService extends Service {

    /**
     * Set from each start intent's extras and passed on to MyTestActivity; null until a start
     * command carries it.
     */
    private String currentProccess;
    /**
     * Static, so the single overlay view can be reached without the service instance; onDestroy
     * takes it off the window.
     */
    public static CircleImageView chatHead;
    /**
     * Written by the touch listener and read by the click listener: true when the last gesture
     * ended within 10 pixels of where the head started.
     */
    public boolean clicked;
    private WindowManager windowManager;
    /**
     * Layout shared by addView and by every drag update; under TOP|LEFT gravity, x and y are the
     * overlay's offset from the screen's top-left corner.
     */
    WindowManager.LayoutParams params;
    /**
     * Time of the last activity launch, used to ignore taps that come within 2500 ms of it.
     */
    public long lastActivityLaunch = 0;
    DisplayMetrics display;

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        chatHead = new CircleImageView(this);
        chatHead.setImageResource(R.drawable.sinalco_logo2);

        display = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplication().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(display);

        int displayHeight = display.heightPixels;


        // Picks the overlay's square size from the screen height: 2560 px gives 300, 1920 gives
        // 200, and 1300 or less (e.g. 1280) gives 110.
        if(displayHeight >= 2392) {
            params = new WindowManager.LayoutParams(
                    300, 300,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }else if(displayHeight < 2392 && displayHeight > 1300) {
            params = new WindowManager.LayoutParams(
                    200, 200,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }else {
            params = new WindowManager.LayoutParams(
                    110, 110,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }

        // The head starts at the left edge, 100 px down from the top.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 100;


        chatHead.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            long lastPressTime = 0;
            boolean mHasDoubleClicked  = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Screen size is read on every touch event, so the clamp bounds below follow the
                // current rotation.
                Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        clicked = true;

                        long pressTime = System.currentTimeMillis();

                        // If double click...
                        if (pressTime - lastPressTime <= 300) {
                            mHasDoubleClicked = true;
                        }
                        else {     // If not double click....
                            mHasDoubleClicked = false;
                        }
                        lastPressTime = pressTime;

                        // remember the initial position.
                        initialX = params.x;
                        initialY = params.y;

                        // get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();

                        break;
                    case MotionEvent.ACTION_UP:
                        // A gesture counts as a tap if the head ended within 10 px of its start on
                        // both axes, so a small accidental drag still opens the activity.
                        if(Math.abs(initialX-params.x) <= 10 && Math.abs(initialY-params.y) <= 10){
                            clicked = true;
                        }
                        else {
                            clicked = false;
                        }

                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Movement clears the tap flag until ACTION_UP checks the distance moved
                        // again.
                        clicked = false;
                        // New position is the start position plus finger travel; e.g. start x 0,
                        // touch at raw 50, finger now at 20 gives -30, which the next check clamps
                        // to 0.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        if (params.x < 0)
                            params.x = 0;
                        if (params.y < 0)
                            params.y = 0;
                        // Upper bounds are the full screen size, so the head's top-left corner can
                        // reach the right and bottom edges.
                        if (params.x > size.x)
                            params.x = size.x;
                        if (params.y > size.y)
                            params.y = size.y;

                        windowManager.updateViewLayout(chatHead, params);
                        break;
                }
                // Returning false lets the view handle the event too, which is what delivers the
                // click to the OnClickListener after ACTION_UP has set clicked.
                return false;
            }
        });

        chatHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored after a drag or within 2500 ms of the last launch; e.g. a
                // launch at 10000 ms blocks a tap at 11000 ms.
                if (clicked && System.currentTimeMillis() - lastActivityLaunch >= 2500) {
                    Intent in = new Intent(getApplication(), ChatHeadService.class);
                    in.putExtra("serviceStoped", true);
                    // The service stops itself before opening the activity, and onDestroy then
                    // takes the overlay off the screen.
                    stopService(in);

                    Intent intent = new Intent(getApplication(), MyTestActivity.class);
                    intent.putExtra("currentProccess", currentProccess);
                    // NEW_TASK is needed because the activity is started from a service context
                    // rather than an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    lastActivityLaunch = System.currentTimeMillis();
                    startActivity(intent);
                }
            }
        });

        // Add a view to the window.
        windowManager.addView(chatHead, params);


    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, hence the null
        // checks; a start without extras leaves the stored name unchanged.
        if(i != null && i.getExtras() != null) {
            currentProccess = (String) i.getExtras().get("currentProccess");
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chatHead != null) {
            windowManager.removeView(chatHead);
        }
    }
}
