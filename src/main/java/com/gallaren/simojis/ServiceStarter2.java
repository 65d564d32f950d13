package com.gallaren.simojis;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Background service that polls every 500 ms for which app is in the foreground, and starts or
 * stops ChatHeadService to match.
 */
public class ServiceStarter2 extends Service {


    public static final int MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS = 102;

    private String precedentProccess;
    private String currentProccess;
    private Timer timer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // The polling runs off the main thread. START_STICKY asks the system to recreate the
        // service after it is killed, so onStartCommand can run again, and each run replaces the
        // timer with a new one.
        new AsyncTaskEx().execute();
        return START_STICKY;
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        boolean returnvalue = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                returnvalue = true;
                break;
            }
        }
        return returnvalue;
    }

    /**
     * Returns the package of the first "moved to foreground" event in the last second on API 21+.
     * It returns "" when no such event occurred in that window. Older APIs read the top process or
     * task instead.
     */
    public String getTopActivity(ActivityManager activityManager, UsageStatsManager usageStatsManager)
    {
        String topPackage = "";
        if (Build.VERSION.SDK_INT >= 21)
        {
            long now = System.currentTimeMillis();
            // The window is one second wide, so a foreground change older than that is not seen,
            // and the result is "".
            long begin = now - 1000;
            UsageEvents usageEvents = usageStatsManager.queryEvents(begin, now);
            while (usageEvents.hasNextEvent())
            {
                UsageEvents.Event event = new UsageEvents.Event();
                usageEvents.getNextEvent(event);
                // first "moved to foreground" event wins
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
                {
                    Log.d("event", "timestamp : " + event.getTimeStamp());
                    Log.d("event", "package name : " + event.getPackageName());
                    Log.d("event", "class name : " + event.getClassName());
                    topPackage = event.getPackageName();
                    break;
                }
            }
            return topPackage;
        }
        // Reached only below API 21, so this branch covers API 20 alone. API 19 and lower take the
        // else branch.
        if (Build.VERSION.SDK_INT > 19)
        {
            topPackage = activityManager.getRunningAppProcesses().get(0).processName;
        } else
        {
            topPackage = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
        }
        return topPackage;
    }

    /**
     * Static variant that needs only a Context. Any exception is printed and swallowed, and "" is
     * returned.
     */
    public static String getTopAppName(Context context)
    {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String topPackage = "";
        try
        {
            if(Build.VERSION.SDK_INT >= 21)
            {
                topPackage = getLollipopFGAppPackageName(context);
            }
            else if (Build.VERSION.SDK_INT > 19)
            {
                topPackage = activityManager.getRunningAppProcesses().get(0).processName;
            } else
            {
                topPackage = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return topPackage;
    }

    /**
     * Picks the package whose last time stamp is newest among the daily stats of the past hour. It
     * returns "" when the list is empty or every stamp is 0.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String getLollipopFGAppPackageName(Context ctx) {

        try {
            UsageStatsManager usageStatsManager = (UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE);
            // One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
            long milliSecs = 60 * 60 * 1000;
            Date date = new Date();
            if(Build.VERSION.SDK_INT >= 21)
            {
                List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, date.getTime() - milliSecs, date.getTime());
                long recentTime = 0;
                String recentPkg = "";
                for (int i = 0; i < queryUsageStats.size(); i++) {
                    UsageStats stats = queryUsageStats.get(i);
                    // A strict greater-than means that when two stamps tie, the first package in
                    // list order is kept.
                    if (stats.getLastTimeStamp() > recentTime) {
                        recentTime = stats.getLastTimeStamp();
                        recentPkg = stats.getPackageName();
                    }
                }
                return recentPkg;
            }
            return "";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * Returns "NULL" rather than null when no usage stats are available on API 21+. Callers
     * compare the result as a map key, so a non-null value is always returned on that path.
     */
    private String printForegroundTask() {
        String currentApp = "NULL";
        if (Build.VERSION.SDK_INT >= 21) {
            UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            // Looks back 1000 * 1000 ms = 1,000,000 ms, about 16.7 minutes.
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
            if (appList != null && appList.size() > 0) {
                // Keyed by last-used time, so lastKey() is the most recently used app. Two apps
                // with the same time collapse into one entry, and the later one in the list wins.
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
                for (UsageStats usageStats : appList) {
                    mySortedMap.put(usageStats.getLastTimeUsed(),
                            usageStats);
                }
                if (mySortedMap != null && !mySortedMap.isEmpty()) {
                    currentApp = mySortedMap.get(
                            mySortedMap.lastKey()).getPackageName();
                }
            }
            Log.e("adapter", "Current App in foreground is: " + currentApp);
        }
        else {

            if (Build.VERSION.SDK_INT > 19) {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List< ActivityManager.RunningAppProcessInfo > tasks =
                        am.getRunningAppProcesses();
                currentApp = tasks.get(0).processName;
            } else {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List < ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                currentApp = componentInfo.getPackageName();
            }
        }
        return currentApp;
    }

    @Override
    public IBinder onBind(Intent intent){
        return null;
    }

    /**
     * Schedules the polling timer, cancelling the one before. doInBackground returns right away,
     * while the Timer thread keeps running until the service is destroyed.
     */
    private class AsyncTaskEx extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    // Starts the chat head only when it is not running, and stops it only when it
                    // is running. This keeps each 500 ms tick from re-sending the same command.
                    if(!isMyServiceRunning(ChatHeadService.class)) {
                        // isTheForeground also updates currentProccess, which is why it has to run
                        // before the extra is put on the intent.
                        if (isTheForeground() && !MyTestActivity.active)
                        {
                            Intent serviceIntent = new Intent(getApplication(), ChatHeadService.class);
                            serviceIntent.putExtra("currentProccess", currentProccess);
                            startService(serviceIntent);
                        }
                    }
                    else
                    {
                        if (!isTheForeground() || MyTestActivity.active)
                        {
                            Intent serviceIntent = new Intent(getApplication(), ChatHeadService.class);
                            stopService(serviceIntent);
                        }
                    }
                }
            }, 0, 500);
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
        }


    }

    /**
     * Scans /proc through getRunningAppProcesses and matches package names by substring, except
     * the last entry, which must match exactly. Of the matches that are in the foreground, the
     * last one stored in currentProccess is the one kept.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)


    public boolean isProcessInTheForeground() {

        final List<AndroidAppProcess> processes = getRunningAppProcesses();
        boolean returnvalue = false;
        for (AndroidAppProcess process : processes) {
            if ((process.getPackageName().contains("viber.voip")
                    || process.getPackageName().contains("lge.email")
                    || process.getPackageName().contains("skype.raider")
                    || process.getPackageName().contains("hipchat")
                    || process.getPackageName().contains("facebook.orca")
                    || process.getPackageName().contains("whatsapp")
                    || process.getPackageName().contains("android.mms")
                    || process.getPackageName().contains("android.talk")
                    || process.getPackageName().contains("android.email")
                    || process.getPackageName().equals("com.google.android.gm") )) {
                if (process.foreground) {
                    returnvalue = true;
                    currentProccess = process.getPackageName();
                }
            }
        }
        return returnvalue;
    }

    /**
     * Returns true when the current foreground package is a key of getPackages(), and records that
     * package in currentProccess.
     */
    public boolean isTheForeground()
    {
        boolean returnvalue = false;
        String topActivity = printForegroundTask();
        HashMap<String, String> packages = getPackages();

        if (packages.containsKey(topActivity)) {
            returnvalue = true;
            currentProccess = topActivity;
        }
        return returnvalue;
    }


    /**
     * Maps a package name to a display label. HashMap.put replaces the earlier value for a
     * repeated key, so "com.tencent.mm" ends up labelled "Wechat".
     */
    public static HashMap<String, String> getPackages()
    {
        HashMap<String, String> hashmap = new HashMap<>();
        hashmap.put("com.whatsapp", "Whatsapp");
        hashmap.put("com.android.mms", "MMS");
        hashmap.put("com.google.android.talk", "Hangouts");
        hashmap.put("com.google.android.gm", "Gmail");
        hashmap.put("com.bsb.hike", "Hike");
        hashmap.put("jp.naver.line.android", "Line");
        hashmap.put("com.viber.voip", "Viber");
        hashmap.put("com.tencent.mm", "WeChat");
        hashmap.put("com.nimbuzz", "Nimbuzz");
        hashmap.put("com.facebook.orca", "Facebook Messenger");
        hashmap.put("com.skype.raider", "Skype");
        hashmap.put("com.nhn.android.band", "Band");
        hashmap.put("com.facebook.katana", "Facebook");
        hashmap.put("com.groupme.android", "GroupMe");
        hashmap.put("com.mediafriends.chime", "Heywire");
        hashmap.put("com.imo.android.imoim", "imo");
        hashmap.put("com.kakao.talk", "Kakao");
        hashmap.put("kik.android", "Kik");
        hashmap.put("com.oovoo", "ooVoo");
        hashmap.put("com.path", "Path");
        hashmap.put("com.tencent.mobileqqi", "QQi");
        hashmap.put("com.path.paperboy", "Talk");
        hashmap.put("com.talkray.client", "Talkray");
        hashmap.put("com.sgiggle.production", "Tango");
        hashmap.put("org.telegram.messenger", "Telegram");
        hashmap.put("com.twitter.android", "Twitter");
        hashmap.put("com.vkontakte.android", "VK");
        hashmap.put("com.tencent.mm", "Wechat");
        hashmap.put("com.sina.weibo", "Weibo");
        hashmap.put("com.android.email", "Email");
        hashmap.put("com.sec.chaton", "ChatON");
        hashmap.put("com.tencent.mobileqq", "QQ");
        hashmap.put("com.bbm", "BBM");
        hashmap.put("me.nextplus.smsfreetext.phonecalls", "Nextplus");
        hashmap.put("com.immomo.momo", "Momo");
        hashmap.put("com.jb.gosms", "GO SMS Pro");
        hashmap.put("com.htc.sense.mms", "HTC SMS");
        return hashmap;
    }

    /**
     * Builds one AndroidAppProcess for each numeric directory under /proc. Entries that are not
     * app processes, or that cannot be read, are skipped silently.
     */
    public static List<AndroidAppProcess> getRunningAppProcesses() {
        List<AndroidAppProcess> processes = new ArrayList<AndroidAppProcess>();
        // listFiles() returns null if /proc cannot be listed, and iterating over null throws.
        File[] files = new File("/proc").listFiles();
        for (File file : files) {
            if (!file.isDirectory()) {
                continue;
            }
            int pid;
            try {
                // Only directories whose name is a pure integer are process ids. Others such as
                // "self" are skipped.
                pid = Integer.parseInt(file.getName());
            } catch (NumberFormatException e) {
                continue;
            }

            try {
                processes.add(new AndroidAppProcess(pid));
            } catch (AndroidAppProcess.NotAndroidAppProcessException e) {
            } catch (IOException e) {
            }
        }
        return processes;
    }

    /**
     * Gives the Handler its own Looper, so messages sent to mHandler run on this thread.
     */
    class LooperThread extends Thread {
        public Handler mHandler;

        public void run() {
            // Looper.prepare() must run before the Handler is created, because the Handler binds
            // to the current thread's Looper.
            Looper.prepare();

            mHandler = new Handler() {
                public void handleMessage(Message msg) {
                    do {
                        if (isProcessInTheForeground()) {
                            Intent serviceIntent = new Intent(getApplication(), ChatHeadService.class);
                            serviceIntent.putExtra("currentProccess", currentProccess);
                            startService(serviceIntent);
                            continue;
                        }
                        Intent serviceIntent = new Intent(getApplication(), ChatHeadService.class);
                        stopService(serviceIntent);
                    }
                    while (true);
                }
            };
            Looper.loop();
        }
    }

    @Override
    public void onDestroy(){
        if (timer != null) {
            timer.cancel();
        }
    }


}
