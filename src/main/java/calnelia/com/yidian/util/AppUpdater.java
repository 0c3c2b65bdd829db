/*
 * Checks a server for a newer build, asks the user through dialogs, downloads the APK on a worker
 * thread and hands it to the system installer once its signature matches the running app.
 * checkUpdate loads the installed version and requests update info. handleCheckResult compares the
 * installed versionCode with the reported version; a newer one leads through showUpdateDialog to
 * showDownloadDialog, which starts downloadRunnable. The worker reports back through handler
 * messages: 0 for failure, 1 for progress and 2 for done. The handler then dismisses the dialog or
 * calls installApk on the thread it was created on. Fields such as updateUrl, apkPath, updateInfo
 * and context carry state from one step to the next in the single instance, so checkUpdate must
 * run before a download.
 */
package calnelia.com.yidian.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.UpdateInfo;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.global.SettingsStore;
import calnelia.com.yidian.ui.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that checks for an update, shows the update dialogs, downloads the APK to the app's own
 * files folder, and installs it only after a signature check. Its state carries over between calls.
 */
public class AppUpdater {

    public static final String externalStorageDir = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    // Inside the app's own files folder, so no other app can swap the APK between the check and the
    // install
    public static final String updateDir = "update/";
    /**
     * Created on the first getInstance call and kept for the life of the process, so every field
     * below is shared across checks and downloads.
     */
    private static AppUpdater instance = null;
    /**
     * These tip strings are read from resources when the instance is built, so AppContext must
     * already be set up before the first getInstance call.
     */
    private String failedDownloadTip = AppContext.getInstance().getString(R.string.failed_download_update_tip);
    private String checkingTip =  AppContext.getInstance().getString(R.string.checking_tip);
    private String foundNewVersionTip = AppContext.getInstance().getString(R.string.find_new_version_tip);
    private String alreadyNewestTip = AppContext.getInstance().getString(R.string.already_newest_tip);
    private String downloadingTip = AppContext.getInstance().getString(R.string.downloading_new_version);
    private String cancelDownloadTip = AppContext.getInstance().getString(R.string.cancel_download_tip);
    private String versionUpdateInfoTip = AppContext.getInstance().getString(R.string.version_update_info);
    private String newestVersionTip = AppContext.getInstance().getString(R.string.newest_version_tip);
    private String failedGetVersionInfoTip = AppContext.getInstance().getString(R.string.failed_get_version_info);
    private String requestUpdateTip = AppContext.getInstance().getString(R.string.request_update_tip);
    private String immediatelyUpdateTip = AppContext.getInstance().getString(R.string.immediately_update);
    private String declineUpdateTip = AppContext.getInstance().getString(R.string.decline_update_tip);
    /**
     * Filled by loadCurrentVersion on each checkUpdate and compared with the server's version
     * string parsed as a long.
     */
    private int currentVersionCode;
    private String currentVersionName = "";
    private UpdateInfo updateInfo;
    /**
     * 最新版本更新的说明
     */
    private String versionExplain = "";
    /**
     * Set only when handleCheckResult finds a newer version; downloadRunnable does nothing while
     * it is empty.
     */
    private String updateUrl = "";
    private String saveDir = "";
    /**
     * Final and temporary download paths, both under the app's files dir and named from the server
     * version. For example, version 42 gives yidian_42.apk and yidian_42.tmp.
     */
    private String apkPath = "";
    private String tmpPath = "";
    private String totalSizeText;
    private String downloadedSizeText;
    /**
     * 是否强制进行更新
     */
    private boolean forceUpdate = false;
    private int progressPercent;
    /**
     * Written on the UI thread by the cancel button and read by the download thread after each
     * chunk, hence volatile. getInstance and startDownload both reset it to false.
     */
    private volatile boolean cancelled;
    private ProgressDialog progressDialog;
    private Context context;
    private Thread downloadThread;
    /**
     * Bound to the looper of the thread that builds the instance, and used to move worker-thread
     * results onto it. Message 0 shows the failure toast, 1 refreshes the progress views, and 2
     * closes the dialog and installs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    downloadDialog.dismiss();
                    AppContext.showToast(failedDownloadTip);
                    break;
                case 1:
                    // progressPercent and the size texts are written by the worker just before it
                    // sends message 1.
                    progressBar.setProgress(progressPercent);
                    progressText.setText(downloadedSizeText + "/" + totalSizeText);
                    break;
                case 2:
                    downloadDialog.dismiss();
                    installApk();
                    break;
            }
        }
    };
    /**
     * Runs on downloadThread. It streams updateUrl into the .tmp file and renames that to the .apk
     * name only once the stream ends, so an existing .apk means an earlier download finished and
     * is installed directly.
     */
    private Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(updateUrl)) {
                try {
                    // When updateInfo is null the file names fall back to yidian_latest.
                    String strVersion = "yidian_" + (updateInfo == null ? "latest" : updateInfo.getVersion());
                    String apkName = strVersion + ".apk";
                    String tmpName = strVersion + ".tmp";
                    // The paths are set only while external storage reports mounted. Otherwise
                    // apkPath keeps its earlier value; on the first run that is still the empty
                    // initial value, and the empty check below sends failure message 0.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        saveDir = AppContext.getInstance().getFilesDir().getAbsolutePath() + "/" + updateDir;
                        File saveFile = new File(saveDir);
                        if (!saveFile.exists()) {
                            saveFile.mkdirs();
                        }

                        apkPath = saveDir + apkName;
                        tmpPath = saveDir + tmpName;
                    }
                    if (apkPath == null || apkPath == "") {
                        handler.sendEmptyMessage(0);
                    } else {
                        File apk = new File(apkPath);
                        // A complete APK from a previous run skips the network and goes straight
                        // to installApk.
                        if (!apk.exists()) {
                            File tmpApk = new File(tmpPath);
                            // Opening the stream creates or truncates the temp file, so a partly
                            // downloaded .tmp is started over from the beginning.
                            FileOutputStream fos = new FileOutputStream(tmpApk);
                            HttpURLConnection urlConnection = null;
                            InputStream is = null;
                            try {
                            URL url = new URL(updateUrl);
                            urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.connect();
                            // getContentLength returns -1 when the server sends no length. In that
                            // case the total text is empty and the percent stays 0.
                            int length = urlConnection.getContentLength();
                            is = urlConnection.getInputStream();
                            DecimalFormat df = new DecimalFormat("0.00");
                            // Bytes are shown as megabytes with two decimals. For example,
                            // 5,242,880 bytes / 1024 / 1024 = 5.00, shown as 5.00MB.
                            totalSizeText = length > 0 ? df.format((float) length / 1024 / 1024) + "MB" : "";
                            int count = 0;
                            byte[] buffer = new byte[1024];
                            int numread;
                            do {
                                numread = is.read(buffer);
                                count += numread;

                                downloadedSizeText = df.format((float) count / 1024 / 1024) + "MB";
                                // Percent is count over length times 100, truncated. For example,
                                // 2,621,440 of 5,242,880 bytes gives 50.
                                progressPercent = length > 0 ? (int) (((float) count / length) * 100) : 0;
                                handler.sendEmptyMessage(1);
                                // read returns -1 at end of stream. The temp file is then renamed
                                // to the APK name, and message 2 is sent only if the rename
                                // succeeds.
                                if (numread <= 0) {
                                    if (tmpApk.renameTo(apk)) {
                                        handler.sendEmptyMessage(2);
                                    }
                                    break;
                                }
                                fos.write(buffer, 0, numread);
                                // A cancel stops the loop after the current chunk is written,
                                // leaving a partial .tmp that the next start rewrites from the
                                // beginning.
                                if (cancelled) {
                                    break;
                                }
                            } while (true);
                            } finally {
                            // The file stream, input stream and connection are closed whether the
                            // loop ends, breaks or throws.
                            fos.close();
                            if (is != null) {
                                is.close();
                            }
                            if (urlConnection != null) {
                                urlConnection.disconnect();
                            }
                            }
                        } else {
                            downloadDialog.dismiss();
                            installApk();
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // A bad URL and any I/O error both end in message 0, which closes the download
                    // dialog and shows the failure toast.
                    handler.sendEmptyMessage(0);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        }
    };
    private ProgressBar progressBar;
    private TextView progressText;
    private AlertDialog downloadDialog;
    private AlertDialog updateDialog;
    private AlertDialog resultDialog;

    /**
     * Clears cancelled on every call, so a new caller never starts with a cancel flag left over
     * from an earlier download.
     */
    public static AppUpdater getInstance() {
        if (null == instance) {
            instance = new AppUpdater();
        }
        instance.cancelled = false;

        return instance;
    }

    /**
     * 检查更新操作
     */
    public void checkUpdate(final Context context, final boolean showProgress, boolean ignoreInterval) {
        // The context is kept for dialogs, broadcasts and installApk, so those later steps use the
        // context passed to the latest check.
        this.context = context;
        loadCurrentVersion();

        if (showProgress) {
            // With showProgress, the first call shows a cancelable spinner. A later call while
            // that spinner or a result dialog is still showing returns early, so checks don't
            // stack up.
            if (null == progressDialog) {
                progressDialog = ProgressDialog.show(this.context, null,
                        checkingTip, true,
                        // setting to be cancelled
                        true);
            } else {
                if (progressDialog.isShowing() || resultDialog != null && resultDialog.isShowing()) {
                    return;
                }
            }
        }

        // Both callbacks end in handleCheckResult, which also dismisses the spinner.
        BaseRequest request = new BaseRequest() {

            @Override
            public void onFailure(Object error) {

                LogUtils.logError(error.toString());
                handleCheckResult(false, showProgress, null);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // The update info sits under the cfu key. getJSONObject throws when that key
                    // is missing, so a missing key and bad JSON are both caught below without
                    // calling handleCheckResult.
                    JSONObject cfuObject = json.getJSONObject("cfu");
                    if (null != cfuObject) {
                        updateInfo = new Gson().fromJson(cfuObject.toString(), UpdateInfo.class);
                        handleCheckResult(true, showProgress, updateInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Checks run at most once per 7,200,000 ms (two hours) unless ignoreInterval is set; when
        // the check is due, isCheckDue also stores the new check time.
        boolean isDue = isCheckDue("SP_LAST_UPDATE_CHECK_TIME", 7200000, false);
        if (isDue || ignoreInterval) {
            request.setShowError(false);
            ApiRequests.checkUpdate(request);
        }
    }

    /**
     * Publishes the outcome text through the BC_CHECK_RESULT action and the KEY_CHECK_RESULT
     * extra; nothing is sent until checkUpdate has set a context.
     */
    private void sendCheckResultBroadcast(String result) {
        Intent intent = new Intent("BC_CHECK_RESULT");
        intent.putExtra("KEY_CHECK_RESULT", result);

        if (null != this.context) {
            this.context.sendBroadcast(intent);
        }
    }

    private void handleCheckResult(boolean success, boolean showResultDialog, UpdateInfo updateInfo) {
        // Clearing the reference makes the next showProgress check create a fresh spinner instead
        // of returning early.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (success) {
            if (null != updateInfo) {
                // The server's version is compared numerically with the installed versionCode; for
                // example, installed 41 against server 42 means an update. A non-numeric version
                // makes Long.parseLong throw NumberFormatException.
                if (!TextUtils.isEmpty(updateInfo.getVersion())
                        && currentVersionCode < Long.parseLong(updateInfo
                            .getVersion())) {
                    // Only a newer version stores the download URL and the notes, which
                    // downloadRunnable and showUpdateDialog read later. A compelUpdate value of 1
                    // marks the update as forced.
                    this.updateUrl = updateInfo.getUpdateUrl();
                    this.versionExplain = updateInfo.getVersionExplain();

                    sendCheckResultBroadcast(foundNewVersionTip
                            + updateInfo.getVersionName());
                    showUpdateDialog(this.context, showResultDialog,
                            updateInfo.getCompelUpdate() == 1);
                } else {
                    sendCheckResultBroadcast(alreadyNewestTip
                            + currentVersionName);

                    // Result code 0 shows the already-newest message; code 1 is used below for the
                    // failed-to-get-info message.
                    if (showResultDialog) {
                        showResultDialog(0);
                    }
                }
            }
        } else {
            // A failed request broadcasts the same already-newest text as an up-to-date result.
            sendCheckResultBroadcast(alreadyNewestTip + currentVersionName);

            if (showResultDialog) {
                showResultDialog(1);
            }
        }
    }

    /**
     * Returns whether more than interval milliseconds have passed since the time stored under key,
     * and writes the current time when due or when forceReset is set. With no stored time it saves
     * the current time and returns true, so the first check is always due. For example, stored
     * 10:00, interval 7,200,000 and now 12:30 give a diff of 9,000,000, which exceeds the
     * interval, so it returns true and 12:30 is saved.
     */
    private static boolean isCheckDue(String key, int interval, boolean forceReset) {

        boolean isDue = true;
        AppContext.getInstance();
        // 如果两次检查的时间间隔小于配置的时间，则跳过检查版本更行
        String value = getLocalSetting(key);
        if (TextUtils.isEmpty(value)) {
            saveLocalSetting(key, DateUtils.formatDate(new Date()));
        } else {

            Date lastCheckDate = DateUtils.parseDateTime(value);
            Date currentDate = new Date();
            long diff = currentDate.getTime() - lastCheckDate.getTime();
            if (diff > interval) {
                isDue = true;
            } else {
                isDue = false;
            }
        }
        // 到期或设定为强制重置时更新记录的时间
        if (isDue || forceReset) {
            saveLocalSetting(key, DateUtils.formatDate(new Date()));
        }
        return isDue;
    }

    /**
     * Each call starts a new thread running the same downloadRunnable, after clearing cancelled so
     * an earlier cancel doesn't stop it at once.
     */
    private void startDownload() {
        cancelled = false;
        downloadThread = new Thread(downloadRunnable);
        downloadThread.start();
    }

    /**
     * Does nothing when the APK file is missing. A file whose signature doesn't match the
     * installed app is deleted instead of installed.
     */
    private void installApk() {
        File apk = new File(apkPath);
        if (apk.exists()) {
            if (!isSignedAsCurrentApp(apk)) {
                apk.delete();
                return;
            }
            // ACTION_VIEW with the package-archive MIME type opens the system installer.
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The installer reads the private file through the app's file provider.
            i.setDataAndType(FileProvider.getUriForFile(this.context, this.context.getPackageName() + ".fileprovider", apk),
                    "application/vnd.android.package-archive");
            // Without this read grant the installer can't open the content URI.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.context.startActivity(i);
        }
    }

    /**
     * Accepts the archive only if it parses, has the running app's package name, and carries a
     * non-empty signature array equal element by element to the installed package's signatures. A
     * failed lookup gives false.
     */
    private boolean isSignedAsCurrentApp(File apk) {
        PackageManager pm = this.context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !this.context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(this.context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * On NameNotFoundException the previous values stay, which are 0 and empty on the first call.
     */
    private void loadCurrentVersion() {
        try {
            PackageInfo info = this.context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            currentVersionName = info.versionName;
            currentVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Builds a progress dialog from R.layout.dialog_update and keeps its bar and text views for
     * the handler. It then shows the dialog and starts the download thread right after.
     */
    private void showDownloadDialog(final Context context, final boolean alwaysShow, final boolean forceUpdate) {

        AlertDialog.Builder builder = DialogHelper.createMessageBuilder(context, downloadingTip);
        this.forceUpdate = forceUpdate;

        // 进度条
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_update, null);
        progressBar = (ProgressBar) v.findViewById(R.id.update_progress);
        progressText = (TextView) v
                .findViewById(R.id.update_progress_text);
        builder.setView(v);
        // 取消更新
        builder.setPositiveButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 设置为取消状态
                        dialog.dismiss();
                        // Setting cancelled stops the worker after its current chunk. For a forced
                        // update the update dialog is shown again, and every cancel is reported
                        // with the device model through ApiRequests.
                        cancelled = true;
                        // 如果是强制更新，取消后重新显示更新对话框
                        if (updateInfo != null && updateInfo.getCompelUpdate() == 1) {
                            showUpdateDialog(AppUpdater.this.context, alwaysShow, true);
                        }
                        ApiRequests.reportToBugly(DeviceUtils.getDeviceModel() + cancelDownloadTip);


                    }
                });

        downloadDialog = builder.create();
        // Back presses and outside touches are disabled, so the cancel button is the only way to
        // close the dialog during a download.
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();

        // 下载文件
        startDownload();
    }

    /**
     * 显示检查结果
     *
     * @param opCode
     */
    private void showResultDialog(int opCode) {
        // Replaces any result dialog already on screen. opCode 0 shows the newest-version text, 1
        // shows the failure text, and any other code shows the generic version-info text.
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
            resultDialog = null;
        }

        String strMsg = versionUpdateInfoTip;

        if (opCode == 0) {
            strMsg = newestVersionTip;
        } else if (opCode == 1) {
            strMsg = failedGetVersionInfoTip;
        }

        resultDialog = DialogHelper.createMessageBuilder(this.context, strMsg).create();
        resultDialog.show();
    }

    /**
     * Builds the update prompt from the version notes, adding the request-update line when the
     * update is forced, and does so only when no prompt is already showing. A forced prompt has no
     * decline button and is always shown. Otherwise it appears when alwaysShow is set, when
     * decline was never pressed, or when isCheckDue finds more than 86,400,000 ms (one day) since
     * the time stored under SP_LAST_NEXT_TIME_PRESSED_TIME.
     */
    private void showUpdateDialog(final Context context, final boolean alwaysShow, final boolean forceUpdate) {
        String strTitle = foundNewVersionTip;
        String strMsg = this.versionExplain + (forceUpdate ? "\n\n" + requestUpdateTip + "。" : "");

        if (updateDialog == null || !updateDialog.isShowing()) {
            AlertDialog.Builder builder = DialogHelper.createMessageBuilder(context, strMsg);
            builder.setTitle(strTitle);
            builder.setPositiveButton(immediatelyUpdateTip,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The download dialog is always opened as non-forced here; its cancel
                            // button reads compelUpdate from updateInfo instead.
                            showDownloadDialog(context, alwaysShow, false);
                        }
                    });
            if (!forceUpdate) {
                builder.setNegativeButton(declineUpdateTip,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Only the flag is stored here; the one-day window is timed by
                                // SP_LAST_NEXT_TIME_PRESSED_TIME, which only isCheckDue writes.
                                saveLocalSetting(
                                        "SP_IS_NEXT_TIME_PRESSED",
                                        "true");
                            }
                        });
            }
            builder.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing a forced prompt reports it and ends the whole process
                            // with System.exit; dismissing a normal prompt is only reported.
                            if (forceUpdate) {
                                ApiRequests.reportToBugly(DeviceUtils.getDeviceModel() + "，由于强制更新，用户选择了应用");

                                System.exit(0);
                            } else {
                                ApiRequests.reportToBugly(DeviceUtils.getDeviceModel() + "，用户没有选择更新");
                            }
                        }
                    });

            updateDialog = builder.create();
            // Outside touches don't cancel the prompt, but back still does, which fires the cancel
            // listener above.
            updateDialog.setCanceledOnTouchOutside(false);
            String lastNextTimePressed = getLocalSetting("SP_IS_NEXT_TIME_PRESSED");
            boolean hasNextTimeBeenClicked = TextUtils.equals(lastNextTimePressed, "true");
            // Called every time the prompt is built, so it also restamps the stored time whenever
            // more than a day has passed.
            boolean lastNextTimeIsExpired = isCheckDue(
                    "SP_LAST_NEXT_TIME_PRESSED_TIME",
                    86400000,
                    false);

            // 有新的版本时显示更新
            if (alwaysShow || forceUpdate || !hasNextTimeBeenClicked || (hasNextTimeBeenClicked && lastNextTimeIsExpired)) {
                updateDialog.show();
            }
        }
    }

    /**
     * Both helpers go through SettingsStore on the application context. A missing key reads as an
     * empty string, which isCheckDue treats as never checked.
     */
    public static void saveLocalSetting(String key, String value) {
        SettingsStore store = SettingsStore.getInstance(AppContext.getInstance());
        store.save(key, value);
    }

    public static String getLocalSetting(String key) {
        SettingsStore store = SettingsStore.getInstance(AppContext.getInstance());

        return store.getString(key, "");
    }
}
