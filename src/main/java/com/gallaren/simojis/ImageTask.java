/*
 * Saves one emoji drawable as a PNG and sends it with ACTION_SEND straight to the app the user is
 * in, without a chooser. onPreExecute shows a progress dialog. doInBackground records foreground
 * processes and the top process, then writes the drawable's bitmap through saveEmoji.
 * onPostExecute aims the share at a package: below Lollipop the top task's, else the caller's
 * process name; from Lollipop on the top process's, else each foreground package through
 * checkProcess. A path that cannot launch shows a failure toast, and every path through
 * onPostExecute dismisses the dialog.
 */
package com.gallaren.simojis;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ImageTask extends AsyncTask<Void, Void, File> {
    /**
     * Resolved once when the class loads: the public Pictures directory on external storage.
     */
    private static final String directory = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).toString();

    Context ctx;
    ProgressDialog alert;
    List<ApplicationInfo> packages;
    List<AndroidAppProcess> androidAppProcesses;
    List<AndroidAppProcess> foregroundList;
    /**
     * Resource id of the emoji to share; it must name a bitmap drawable, since doInBackground
     * casts it to BitmapDrawable.
     */
    int drawableID = 0;
    /**
     * Top process found by getCurrentProcess; stays null when no process matched.
     */
    RunningAppProcessInfo currentProcess = null;
    String currentProccess;
    private boolean isFromSimojiIMEService=true;

    public ImageTask(Context context, int id, View keyView, String currentProccess, boolean isFromSimojiIMEService) {
        this.currentProccess=currentProccess;
        this.isFromSimojiIMEService=isFromSimojiIMEService;
        this.ctx = context;
        drawableID = id;
        foregroundList = new ArrayList<AndroidAppProcess>();
        alert = new ProgressDialog(ctx);
        // With a view supplied, the dialog takes that view's window token and is typed as an
        // attached dialog, so it is placed against that view's window.
        if (keyView != null) {
            Window window = alert.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.token = keyView.getWindowToken();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

    }

    @Override
    protected File doInBackground(Void... params) {

        // Processes are gathered here, off the main thread, so onPostExecute can choose a target
        // without further queries.
        androidAppProcesses = AndroidProcesses.getRunningAppProcesses();
        currentProcess = getCurrentProcess();
        for (AndroidAppProcess ap : androidAppProcesses) {
            if (ap.foreground) {
                foregroundList.add(ap);
            }
        }
        Drawable image = ctx.getResources().getDrawable(drawableID);

        Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
        packages = ctx.getPackageManager().getInstalledApplications(
                PackageManager.GET_META_DATA);
        // A failed save returns null, which makes Uri.fromFile throw in onPostExecute and ends in
        // the outer failure toast.
        return saveEmoji(bitmap);
    }

    @Override
    protected void onPreExecute() {
        alert.setIndeterminate(false);
        // Cancelable lets the user dismiss the dialog with back; the task itself keeps running.
        alert.setCancelable(true);
        alert.show();
    }

    @Override
    protected void onPostExecute(File result) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(result));
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Below Lollipop the top task's package is tried first; if that throws, for instance
            // because no activity there accepts the send, the caller's process name is tried.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    shareIntent.setPackage(getActivePackageCompat());
                    // Inside MyTestActivity the share starts for a result with request code 100;
                    // other contexts use plain startActivity, which NEW_TASK allows.
                    if(ctx instanceof MyTestActivity)
                        ((MyTestActivity)ctx).startActivityForResult(shareIntent,100);
                    else
                        ctx.startActivity(shareIntent);
                    alert.dismiss();
                    return;
                } catch (Exception e) {
                    try {
                        shareIntent.setPackage(currentProccess);
                        if(ctx instanceof MyTestActivity)
                            ((MyTestActivity)ctx).startActivityForResult(shareIntent,100);
                        else
                            ctx.startActivity(shareIntent);
                        alert.dismiss();
                        return;
                    } catch (Exception ex) {
                        Toast.makeText(ctx,
                                "Sharing Simoji Failed...",
                                Toast.LENGTH_SHORT).show();
                        alert.dismiss();
                    }
                }
            } else {
                try {
                    // The process name is used as the package name. If getCurrentProcess found
                    // nothing, currentProcess is null and this line throws, which moves straight
                    // to the foreground-list fallback.
                    shareIntent.setPackage(currentProcess.processName);
                    if(ctx instanceof MyTestActivity)
                        ((MyTestActivity)ctx).startActivityForResult(shareIntent,100);
                    else
                        ctx.startActivity(shareIntent);
                    alert.dismiss();
                    return;
                } catch (Exception e) {

                    try {
                        // Tries each foreground app in turn and stops at the first one that
                        // accepts the share; if none does, the failure toast is shown.
                        boolean started = false;
                        for (AndroidAppProcess ap : foregroundList) {
                            started = checkProcess(result,
                                    ap.getPackageName());
                            if (started) {
                                alert.dismiss();
                                break;
                            }
                        }
                        if (!started) {
                            Toast.makeText(ctx,
                                    "Sharing Simoji Failed...",
                                    Toast.LENGTH_SHORT).show();
                            alert.dismiss();
                        }

                    } catch (Exception ex) {
                        Toast.makeText(ctx,
                                "Sharing Simoji Failed...",
                                Toast.LENGTH_SHORT).show();
                        alert.dismiss();
                    }
                }
            }

        } catch (Exception e) {
            Toast.makeText(ctx, "Sharing Simoji Failed...",
                    Toast.LENGTH_SHORT).show();
            alert.dismiss();
        }
    }

    private static File saveEmoji(Bitmap emoji) {
        File myDir = new File(directory + "/Simojis");
        myDir.mkdirs();
        // Picks one of 51 names, simoji0 to simoji50; e.g. Math.random() of 0.42 gives 21.42,
        // truncated to 21, so simoji21.png, and an existing file of that name is deleted and
        // rewritten.
        int n = (int) (Math.random() * 51);

        String fname = "simoji" + n + ".png";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);

            // PNG is lossless, so the quality value of 100 has no effect.
            emoji.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            file = null;
            e.printStackTrace();
        }
        return file;
    }

    boolean checkProcess(File result, String packageName) {
        boolean started = false;
        try {
            // Packages whose names contain nfc, bluetooth, samsung.android.sconnect or
            // android.systemui are skipped and reported as not started, e.g. com.android.bluetooth
            // returns false without an attempt.
            if (!(packageName.contains("nfc") || packageName.contains("bluetooth") || packageName
                    .contains("samsung.android.sconnect") || packageName
                    .contains("android.systemui"))) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(result));
                intent.setPackage(packageName);
                if(ctx instanceof MyTestActivity)
                    ((MyTestActivity)ctx).startActivityForResult(intent,100);
                else
                    ctx.startActivity(intent);
                // Started means startActivity did not throw; a package with no matching send
                // activity throws and gives false.
                started = true;
            }
        } catch (Exception e) {
            started = false;
        }
        return started;
    }

    RunningAppProcessInfo getCurrentProcess() {
        RunningAppProcessInfo currentInfo = null;
        Field field = null;
        try {
            // processState is read by reflection; if the lookup fails, field stays null, each
            // getInt below throws inside its try, state stays null and the method returns null.
            field = RunningAppProcessInfo.class
                    .getDeclaredField("processState");
        } catch (Exception ignored) {
        }
        ActivityManager am = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appList = am.getRunningAppProcesses();

        for (RunningAppProcessInfo app : appList) {
            // Candidates are foreground processes with no importance reason code; the first whose
            // process state matches wins.
            if (app.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && app.importanceReasonCode == 0) {
                Integer state = null;
                try {
                    state = field.getInt(app);
                } catch (Exception ignored) {

                }
                // 2 is the hidden "top" process state
                if (state != null
                        && state == 2) {
                    currentInfo = app;
                    break;
                }
            }
        }
        return currentInfo;
    }

    String getActivePackageCompat()
    {
        final ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first running task is asked for, and its top activity's package is the target;
        // an empty list makes get(0) throw, which the caller catches before trying the passed-in
        // process name.
        final List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        final ComponentName componentName = taskInfo.get(0).topActivity;
        return componentName.getPackageName();
    }
}
