/*
 * Shows the installed version name next to the latest version returned by a REST request. Tapping
 * the update view offers an update dialog picked by the server's isForced value. Confirming the
 * dialog chooses a target file, either the external download folder or the internal files
 * directory when there is enough free space, and starts a background thread that streams the
 * package into that file. The thread reaches the UI only through handler messages, which drive a
 * connecting dialog, then a horizontal progress dialog, then an install intent. The shared fields
 * path and len carry the file location and total size between these steps, and the install starts
 * only when the downloaded archive has the installed app's package name and signature set.
 */
package com.lorrevo.activitys.slidemenu.versioncheck;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvilio.agent.android.instrumentation.HttpInstrumentation;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.LogUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.home.model.VersionInfoModel;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.JsonResult;
import com.lorrevo.utils.DialogUtil;
import com.lorrevo.utils.ToastUtil;
import com.lorrevo.views.MyHorizontalProDlg;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Must be hosted by a HomeActivity, because onCreate casts the activity to that type.
 */
public class CheckVersionFragment extends BaseFragment implements View.OnClickListener {
    private HomeActivity homeActivity;

    private TextView oldVersNoTextV, newVersNoTextV, updateVersionTextV;
    private ImageButton ibtnLeft;

    private String verName;
    private String lastVer;
    private String pathUrl;

    /**
     * Message codes that the download thread posts to handler; any code other than the first four
     * falls into handler's error branch.
     */
    private final int DOWN_SHOWDIALOG = 1;
    private final int DOWN_BEGIN = 2;
    private final int DOWN_PROGRESS = 3;
    private final int DOWN_END = 4;
    private final int DOWN_ERROR = 5;
    /**
     * Used both as the size of the buffered streams and as the read chunk size in startDownload.
     */
    private int BUFFER_SIZE = 1024;
    private String TAG = "CheckVersionFragment";
    private final String versionURL = "/rest/version/latest/android";
    /**
     * Set by the click listeners before startDownload runs, then read by the download thread for
     * flag 1 and again by DOWN_END for the signature check and the install.
     */
    private String path;
    private String fileName = "Lorrevo.apk";
    private ProgressDialog pd = null;
    /**
     * Total download size in bytes, set by DOWN_BEGIN and kept at 1 or more, because each
     * DOWN_PROGRESS divides by it.
     */
    private int len = 0;
    /**
     * Stays empty until onSuccess fills it, and an empty value makes onClick show no dialog.
     */
    private String forcedUpdate = "";

    /**
     * Static, so the horizontal progress dialog of the latest download is kept after this fragment
     * goes away. Each download makes a new one for the current activity.
     */
    public static MyHorizontalProDlg progressDialog;
    /**
     * Each dialog is built on the first tap and then reused; cancelClickListener clears the normal
     * one so the next tap builds it again.
     */
    public Dialog normalUpdateDialog = null;// 正常更新dialog
    public Dialog forceUpdatedialog = null;

    /**
     * Formats megabyte figures to two decimals, for example 1572864 bytes gives 1.50.
     */
    DecimalFormat fnum = new DecimalFormat("##0.00");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeActivity = (HomeActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        oldVersNoTextV = (TextView) view.findViewById(R.id.version_old_textV);
        ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
        newVersNoTextV = (TextView) view.findViewById(R.id.version_new_textV);
        updateVersionTextV = (TextView) view.findViewById(R.id.update_version_textv);
        updateVersionTextV.setOnClickListener(this);
        ibtnLeft.setOnClickListener(this);
        // getVersion must run first, because loadServiceVersion puts verName into the request URL
        // as the v parameter.
        getVersion();
        loadServiceVersion();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_check_version, null);
        return view;
    }

    /**
     * 获取软件版本号
     */
    private void getVersion() {
        try {
            PackageManager manager = homeActivity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(homeActivity.getPackageName(), 0);
            verName = info.versionName;
            oldVersNoTextV.setText("Lorrevo " + verName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void loadServiceVersion() {
        // The installed version is sent as the v query parameter, and the result type
        // VersionInfoModel and tag 1 go to getRequest.
        String url = "http://app.shop.example:20000/rest/version/latest/android?v=" + verName;
        getRequest(url, VersionInfoModel.class, false, 1);
    }

    @Override
    protected <T> void onSuccess(JsonResult<T> response, int tag) {
        super.onSuccess(response, tag);
        VersionInfoModel model = (VersionInfoModel) response.getObj();
        if (model != null) {
            lastVer = model.getVersionNumber();
            pathUrl = model.getUrl();
            forcedUpdate = model.getIsForced();
            newVersNoTextV.setText(lastVer);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == ibtnLeft) {
            getFragmentManager().popBackStack();
        } else if (v == updateVersionTextV) {
            // This is a plain string comparison with no numeric ordering: "2.1.0" against "2.1.0"
            // shows the toast, while any other string, older or newer, goes on to the dialogs.
            if (verName.equals(lastVer)) {
                updateVersionTextV.setBackgroundResource(R.drawable.account_register_backdraw);
                ToastUtil.show(homeActivity, "已是最新版本");
            } else {
                new VersionUpdateListener(pathUrl);

                // isForced 0：非强制，对话框可取消；1：强制，只有确定 (as utils.CheckVersion reads it).
                // Any other value shows nothing.
                if (forcedUpdate.equals("0")) {
                    if (normalUpdateDialog == null) {
                        normalUpdateDialog = DialogUtil.showNoramlUpdateCustomDialog(homeActivity, "发现新版本", "是否更新？", "取消", "确定",
                                cancelClickListener, new NoramlUpdateListener(pathUrl));
                    }
                    showDialog(normalUpdateDialog);
                } else if (forcedUpdate.equals("1")) {
                    if (forceUpdatedialog == null) {
                        forceUpdatedialog = DialogUtil.showForceUpdateCustomDialog(homeActivity, "发现新版本", "是否更新？", "确定",
                                new ForceUpdateListener(pathUrl));
                    }
                    showDialog(forceUpdatedialog);
                }
            }
        }
    }

    /**
     * Only the normal dialog has this cancel path; it cancels the dialog and drops it so that a
     * later tap creates a fresh one.
     */
    public View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (normalUpdateDialog != null && normalUpdateDialog.isShowing()) {
                normalUpdateDialog.cancel();
                normalUpdateDialog = null;
            }

        }
    };

    /**
     * The url is captured when the forced dialog is first built, and since that dialog is cached,
     * later taps reuse the same listener and url.
     */
    private class ForceUpdateListener implements View.OnClickListener {
        String url = null;

        public ForceUpdateListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View arg0) {
            if (forceUpdatedialog != null) {
                forceUpdatedialog.dismiss();
            }

            // With the SD card enabled the file goes to the app download folder with no space
            // check; otherwise it goes to the internal files directory, and only when the data
            // partition has more than 20971520 bytes free.
            if (DeviceUtil.isSdcardEnable()) {
                path = FileUtils.getAppDownLoadFilePath(getActivity()) + "/" + fileName;
                startDownload(url, 1);
            } else {
                StatFs mStatFs = new StatFs(Environment.getDataDirectory().getPath());
                // Casting to long before multiplying keeps blocks × block size from overflowing
                // int; for example, 600000 blocks × 4096 is 2457600000, which is above
                // Integer.MAX_VALUE.
                long availableBytes = (long) mStatFs.getAvailableBlocks() * mStatFs.getBlockSize();
                path = getActivity().getFilesDir().getPath() + "/" + fileName;
                if (availableBytes > 20971520) {
                    startDownload(url, 1);
                } else {
                    ToastUtil.show(homeActivity, "请检查ＳＤ卡是否存在，或内存大小不足，或者是否被连上电脑被占用！");
                }
            }
        }
    }

    /**
     * Chooses the target path the same way as ForceUpdateListener, but closes the normal dialog
     * instead.
     */
    private class NoramlUpdateListener implements View.OnClickListener {
        String url = null;

        public NoramlUpdateListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View arg0) {
            if (normalUpdateDialog != null) {
                normalUpdateDialog.dismiss();
            }

            if (DeviceUtil.isSdcardEnable()) {
                path = FileUtils.getAppDownLoadFilePath(getActivity()) + "/" + fileName;
                startDownload(url, 1);
            } else {
                StatFs mStatFs = new StatFs(Environment.getDataDirectory().getPath());
                long availableBytes = (long) mStatFs.getAvailableBlocks() * mStatFs.getBlockSize();
                path = getActivity().getFilesDir().getPath() + "/" + fileName;
                if (availableBytes > 20971520) {
                    startDownload(url, 1);
                } else {
                    ToastUtil.show(homeActivity, "请检查ＳＤ卡是否存在，或内存大小不足，或者是否被连上电脑被占用！");
                }
            }
        }
    }

    /**
     * A DialogInterface listener for AlertDialog buttons, such as the one passed to
     * showDialog(Context, ...); it dismisses that dialog before choosing the path.
     */
    private class VersionUpdateListener implements DialogInterface.OnClickListener {
        String url = null;

        public VersionUpdateListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (DeviceUtil.isSdcardEnable()) {
                path = FileUtils.getAppDownLoadFilePath(getActivity()) + "/" + fileName;
                startDownload(url, 1);
            } else {
                StatFs mStatFs = new StatFs(Environment.getDataDirectory().getPath());
                long availableBytes = (long) mStatFs.getAvailableBlocks() * mStatFs.getBlockSize();
                path = getActivity().getFilesDir().getPath() + "/" + fileName;
                if (availableBytes > 20971520) {
                    startDownload(url, 1);
                } else {
                    ToastUtil.show(homeActivity, "请检查ＳＤ卡是否存在，或内存大小不足，或者是否被连上电脑被占用！");
                }
            }
        }
    }

    /**
     * The negative button carries the confirm label and runs okListener, while the positive button
     * carries the cancel label and only dismisses.
     */
    private void showDialog(Context context, String title, String msg, final VersionUpdateListener okListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setNegativeButton("确定", okListener);
        dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    @Override
    public String getFragmentName() {
        return "CheckVersionFragment";
    }

    /**
     * Flag 1 writes to the path field and flag 2 writes to an app-private file through
     * openFileOutput; every caller here passes 1.
     */
    private void startDownload(final String downUrl, final int flag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                BufferedInputStream bis = null;
                FileOutputStream fos = null;
                BufferedOutputStream bos = null;
                LogUtil.i(TAG, "version update url = " + downUrl);
                try {

                    // Creates the download folder before FileOutputStream opens a file inside it.
                    FileUtils.createAppDownLoadFile(getActivity());
                    // Posted first, so the connecting dialog is queued before DOWN_BEGIN, which
                    // dismisses it.
                    showProgressDialog();
                    URL url = new URL(downUrl);
                    conn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
                    // 1000 * 100 ms is 100 s and applies to connecting and to each read.
                    conn.setConnectTimeout(1000 * 100);
                    conn.setReadTimeout(1000 * 100);
                    conn.setRequestProperty("Connection", "close");
                    // Asking for identity encoding stops HttpURLConnection from transparently
                    // gzipping the body, so the content length matches the bytes actually read.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.connect();
                    // 获取文件大小
                    is = conn.getInputStream();
                    int rc = conn.getResponseCode();
                    // The length is read from each response and handed to the main thread, which
                    // owns the len field.
                    int contentLength = conn.getContentLength();
                    // Sent before the status check, so the progress dialog opens even when
                    // DOWN_ERROR follows; an unknown length of -1 becomes 1 in the handler.
                    updateMax(contentLength);
                    LogUtil.i(TAG, "contentLength: " + contentLength);
                    if (rc != HttpURLConnection.HTTP_OK) {
                        handler.sendEmptyMessage(DOWN_ERROR);
                        return;
                    }
                    int current = 0;
                    int num = 0;
                    bis = new BufferedInputStream(is, BUFFER_SIZE);
                    if (flag == 1) {
                        fos = new FileOutputStream(path);
                    } else if (flag == 2) {
                        fos = getActivity().openFileOutput(fileName, getActivity().MODE_WORLD_READABLE);
                    }

                    bos = new BufferedOutputStream(fos, BUFFER_SIZE);
                    byte[] data = new byte[BUFFER_SIZE];
                    int read;
                    while ((read = bis.read(data)) != -1) {
                        num++;
                        bos.write(data, 0, read);
                        current += read;
                        // Progress is posted once every five reads, each read being up to 1024
                        // bytes; for example, ten full reads post 5120 and 10240, and the 5 ms
                        // sleep gives the main thread time to draw between updates.
                        if ((num % 5) == 0) {
                            updateProgress(current);
                            Thread.sleep(5);
                        }
                    }
                    bos.flush();
                    fos.flush();

                    if (is != null) {
                        is.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                    if (bos != null) {
                        bos.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // Sent only after the streams are flushed and closed, so the signature check
                    // in DOWN_END reads a complete file.
                    handler.sendEmptyMessage(DOWN_END);

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i(TAG, e.getMessage());
                    handler.sendEmptyMessage(DOWN_ERROR);
                } finally {
                    // The streams are closed a second time here, and exceptions from these closes
                    // are only logged.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (bis != null) {
                            bis.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                        if (bos != null) {
                            bos.close();
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    } catch (Exception e) {
                        LogUtil.w(TAG, "close catch Exception", e);
                    }
                }
            }
        }).start();
    }

    private void showProgressDialog() {
        handler.sendEmptyMessage(DOWN_SHOWDIALOG);
    }

    /**
     * A Handler made with only a callback binds to the looper of the thread that constructs the
     * fragment, so the worker's messages run there rather than on the download thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                if (msg.what == DOWN_SHOWDIALOG) {
                    initProgress();
                } else if (msg.what == DOWN_BEGIN) {
                    // An unknown length, for example a contentLength of -1, becomes 1; the
                    // connecting dialog is then replaced by a new horizontal dialog stored in the
                    // static field.
                    len = (Integer) msg.obj;
                    if (len < 1) {
                        len = 1;
                    }
                    if (pd != null && pd.isShowing()) {
                        DialogUtil.dismiss(pd);
                    }
                    progressDialog = DialogUtil.initHorizontalProgressDialog(homeActivity);
                    progressDialog.show();
                    float flen = (float) len / 1024 / 1024;
                } else if (msg.what == DOWN_PROGRESS) {
                    int progress = (Integer) msg.obj;
                    // Widening to long avoids int overflow once progress × 100 passes
                    // Integer.MAX_VALUE; for example, progress 524288 with len 2097152 gives 25
                    // and the message "0.50/2.00M".
                    int percent = (int) ((long) progress * 100 / len);
                    LogUtil.i(TAG, progress + ";" + len + "; " + percent + "%");
                    float flen = (float) len / 1024 / 1024;
                    if (flen < 0) {
                        flen = 0;
                    }
                    progressDialog.setMessage(fnum.format((float) progress / 1024 / 1024) + "/" + fnum.format(flen) + "M");
                    progressDialog.setProgress((int) ((long) progress * 100 / len));
                } else if (msg.what == DOWN_END) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        DialogUtil.dismissHorizonDialog(progressDialog);
                    }
                    // A failed check shows the error toast and skips the install intent.
                    if (!isSignedLikeInstalledApp(path)) {
                        ToastUtil.show(getActivity(), "版本更新异常，请检测网络后重试！");
                        return false;
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // Starts the package installer from a new task, pointing it at the downloaded
                    // file through a file URI.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                    try {
                        getActivity().startActivity(i);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "" + e.getMessage());
                        ToastUtil.show(homeActivity, "版本更新异常，请检测网络后重试！");
                    }
                } else {
                    // Handles DOWN_ERROR and any unknown code by closing the progress dialog and
                    // showing the error toast.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        DialogUtil.dismissHorizonDialog(progressDialog);
                    }
                    ToastUtil.show(getActivity(), "版本更新异常，请检测网络后重试！");
                }
            } catch (Exception e) {
                // Exceptions from any other step are only logged here.
                LogUtil.e(TAG, "" + e.getMessage());
            }
            // Returning false lets the Handler's own handleMessage run as well, and its default
            // does nothing.
            return false;
        }
    });

    /**
     * Returns false on any exception, when archive info or signatures are missing, or when the
     * package names differ; otherwise it compares the signature sets, so order and duplicates are
     * ignored. For example, installed {A} against archive {A} is true, and against {A, B} it is
     * false.
     */
    private boolean isSignedLikeInstalledApp(String apkPath) {
        try {
            PackageManager pm = homeActivity.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(homeActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || !installed.packageName.equals(archive.packageName)) {
                return false;
            }
            return new HashSet<android.content.pm.Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<android.content.pm.Signature>(Arrays.asList(archive.signatures)));
        } catch (Exception e) {
            LogUtil.w(TAG, "apk signature check failed", e);
            return false;
        }
    }

    /**
     * The connecting dialog can be cancelled by the user and is kept in pd so DOWN_BEGIN can
     * dismiss it.
     */
    private void initProgress() {
        pd = DialogUtil.showDialog(getActivity(), "版本下载", "正在连接...");
        pd.setCancelable(true);
    }

    /**
     * The int is boxed into obj, and the handler reads it back with an Integer cast.
     */
    private void updateMax(int n) {
        Message message = new Message();
        message.what = DOWN_BEGIN;
        message.obj = n;
        handler.sendMessage(message);
    }

    private void updateProgress(int n) {
        Message message = new Message();
        message.what = DOWN_PROGRESS;
        message.obj = n;
        handler.sendMessage(message);
    }

    /**
     * Does nothing for null and never calls show on a dialog that is already showing.
     */
    public void showDialog(Dialog dialog) {
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }
}
