package com.gallaren.simojis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.Collections;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class WatcherTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Makes the package the most recently used one, as the usage stats see it. */
    private void useApp(String packageName) {
        long now = System.currentTimeMillis();
        // A daily bucket last used now. Of two calls, the later one is taken as the top app.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now).build());
    }

    /**
     * Makes ActivityManager list the chat head service as running, or list no services.
     */
    private void chatHeadRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, ChatHeadService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(
                running ? Collections.singletonList(info) : Collections.emptyList());
    }

    /** The watcher polls on its own timer thread: waits up to 3 s for what it does. */
    private static Intent await(Supplier<Intent> next) throws InterruptedException {
        // Tries 30 times, 100 ms apart, and gives null if nothing came.
        for (int i = 0; i < 30; i++) {
            Intent intent = next.get();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void bootAndUnlockStartTheWatcher() {
        // Both boot and unlock must start the watcher service.
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_USER_PRESENT}) {
            app.sendBroadcast(new Intent(action));
            shadowMainLooper().idle();
            assertEquals(ServiceStarter2.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
    }

    @Test
    public void watcherStartsAndStopsTheChatHeadWithTheMessagingApp() throws InterruptedException {
        // The picker flag is static and outlives tests, so it is set here.
        MyTestActivity.active = false;
        useApp("com.whatsapp");
        ServiceController<ServiceStarter2> watcher = Robolectric.buildService(ServiceStarter2.class).create().startCommand(0, 1);
        Intent started = await(() -> shadowOf(app).getNextStartedService());
        assertEquals(ChatHeadService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.whatsapp", started.getStringExtra("currentProccess"));

        MyTestActivity.active = true;
        // Waits out one poll, clears what it started before the flag was seen, then watches 1.2 s
        // more.
        Thread.sleep(600);
        shadowOf(app).clearStartedServices();
        Thread.sleep(1200);
        assertNull("nothing while the picker is open", shadowOf(app).getNextStartedService());
        MyTestActivity.active = false;

        // While the chat head runs, a different app in front must stop it.
        chatHeadRunning(true);
        useApp("com.android.chrome");
        Intent stopped = await(() -> shadowOf(app).getNextStoppedService());
        assertEquals(ChatHeadService.class.getName(), stopped.getComponent().getClassName());

        chatHeadRunning(false);
        // Once it has stopped, another app in front starts nothing.
        Thread.sleep(600);
        shadowOf(app).clearStartedServices();
        Thread.sleep(1200);
        assertNull("nothing for another app", shadowOf(app).getNextStartedService());

        // A second start replaces the polling timer, and destroying the watcher ends it.
        useApp("com.whatsapp");
        watcher.startCommand(0, 2);
        assertEquals(ChatHeadService.class.getName(), await(() -> shadowOf(app).getNextStartedService()).getComponent().getClassName());
        Thread.sleep(600);
        // After destroy, one late poll is allowed and cleared before the check.
        watcher.destroy();
        Thread.sleep(600);
        shadowOf(app).clearStartedServices();
        Thread.sleep(1200);
        assertNull("nothing once the watcher is gone", shadowOf(app).getNextStartedService());
    }

    @Test
    public void foregroundHelpersReadUsageAndProcesses() {
        useApp("com.whatsapp");
        useApp("org.telegram.messenger");
        assertEquals("org.telegram.messenger", ServiceStarter2.getTopAppName(app));

        long now = System.currentTimeMillis();
        UsageStatsManager usage = app.getSystemService(UsageStatsManager.class);
        // The most recent resume event wins over an older pause.
        shadowOf(usage).addEvent("com.android.chrome", now - 500, UsageEvents.Event.ACTIVITY_PAUSED);
        shadowOf(usage).addEvent("com.viber.voip", now - 300, UsageEvents.Event.ACTIVITY_RESUMED);
        assertEquals("com.viber.voip", new ServiceStarter2().getTopActivity(app.getSystemService(ActivityManager.class), usage));

        // No process on this machine is an Android app, so the /proc scan finds none in front.
        assertTrue(ServiceStarter2.getRunningAppProcesses().isEmpty());
        assertFalse(new ServiceStarter2().isProcessInTheForeground());
    }
}
