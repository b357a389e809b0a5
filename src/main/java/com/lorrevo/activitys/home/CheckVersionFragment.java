/*
 * Shows the installed version and the server's latest version, and on request downloads the new
 * APK, checks it and opens the installer. onViewCreated reads the installed versionName, then
 * requests the latest version with that name as a query parameter. onSuccess stores the version
 * number, download URL and forced flag, which onClick reads later. Confirming the dialog runs
 * startDownload on a new thread, which streams the file to path and reports through handler
 * messages: DOWN_SHOWDIALOG, DOWN_BEGIN and DOWN_PROGRESS, then DOWN_END or DOWN_ERROR. The
 * dialogs and toasts are therefore handled on the handler's thread, and the APK is opened only if
 * its package name and signatures match the installed app.
 */
package com.lorrevo.activitys.home;

import android.app.AlertDialog;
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
import android.widget.Toast;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.LogUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.home.model.VersionInfoModel;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.JsonResult;
import com.lorrevo.utils.DialogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/** 
 * 版本信息
 */
public class CheckVersionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onCreate from getActivity(); the cast requires this fragment to be hosted by
     * HomeFragmentActivity.
     */
    private HomeFragmentActivity homeActivity = null;

    private TextView oldVersNoTextV = null;
    private TextView newVersNoTextV = null;
    private TextView updateVersionTextV = null;

    /**
     * Message codes for the handler run from 1 to 5, each one more than the previous, so they stay
     * distinct; the handler treats any code other than the first four as an error.
     */
    private final int DOWN_SHOWDIALOG = 1;
    private final int DOWN_BEGIN = DOWN_SHOWDIALOG + 1;
    private final int DOWN_PROGRESS = DOWN_BEGIN + 1;
    private final int DOWN_END = DOWN_PROGRESS + 1;
    private final int DOWN_ERROR = DOWN_END + 1;

    /**
     * Buffer size in bytes for both buffered streams of the download.
     */
    private int BUFFER_SIZE = 1024;

    private ImageButton ibtnLeft = null;
    /**
     * path is the local APK file, chosen in VersionUpdateListener before the download starts and
     * read again by the signature check and the install intent; pathUrl comes from the server
     * reply; verName is the installed versionName.
     */
    private String path, pathUrl, verName;
    private String TAG = "CheckVersionFragment";

    // 当前版本信息的URL
    private final String versionURL = "/rest/version/latest/android";
    // 需要保存到本地的文件名
    private String fileName = "Lorrevo.apk";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeActivity = (HomeFragmentActivity) getActivity();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        oldVersNoTextV = (TextView) rootView.findViewById(R.id.version_old_textV);
        ibtnLeft = (ImageButton) rootView.findViewById(R.id.ibtnLeft);
        newVersNoTextV = (TextView) rootView.findViewById(R.id.version_new_textV);
        updateVersionTextV = (TextView) rootView.findViewById(R.id.update_version_textv);
        updateVersionTextV.setOnClickListener(this);
        ibtnLeft.setOnClickListener(this);
        // getVersion must run first, because loadServiceVersion appends verName to the request
        // URL.
        getVersion();       // 显示当前版本
        loadServiceVersion();   // 显示最新版本信息
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout parameters are not resolved
        // against the container.
        View rootView = inflater.inflate(R.layout.home_check_version, null);
        return rootView;
    }

    // 显示当前版本
    private void getVersion() {
        try {
            PackageManager manager = homeActivity.getPackageManager();
            // Flag 0 asks only for basic package data; on NameNotFoundException verName stays null
            // and the old-version text is not set.
            PackageInfo info = manager.getPackageInfo(homeActivity.getPackageName(), 0);
            verName = info.versionName;
            oldVersNoTextV.setText("Lorrevo " + verName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    // 从服务器获取“最新”的版本信息
    @SuppressWarnings("unchecked")
    private void loadServiceVersion() {
        // verName is concatenated as is, so if getVersion failed the query reads v=null.
        String url = "http://app.store.example:20000" + versionURL + "?v=" + verName;
        // onSuccess casts the reply's object to VersionInfoModel, matching the class passed here.
        getRequest(url, VersionInfoModel.class, false, 1);
    }

    // 从“服务器”接收到“最新”的版本信息后，呈现到TextView上
    @Override
    protected <T> void onSuccess(JsonResult<T> response, int tag) {
        super.onSuccess(response, tag);
        // The tag is not checked, so every successful reply is cast to VersionInfoModel; if the
        // object is null, lastVer, pathUrl and forcedUpdate keep their earlier values.
        VersionInfoModel versionInfo = (VersionInfoModel) response.getObj();
        if (versionInfo != null) {
            lastVer = versionInfo.getVersionNumber(); // 最新版本编号
            pathUrl = versionInfo.getUrl(); // 需要下载的URL
            forcedUpdate = versionInfo.getIsForced(); // 是否强制更新 1是 0否
            newVersNoTextV.setText(lastVer);
        }
    }

    // 点击返回或更新版本
    @Override
    public void onClick(View v) {
        if (v == ibtnLeft) {
            getFragmentManager().popBackStack();
        } else if (v == updateVersionTextV) {
            // Exact string comparison: installed "1.2" against latest "1.2.0" counts as different
            // and offers an update.
            if (verName.equals(lastVer)) {
                updateVersionTextV.setBackgroundResource(R.drawable.account_register_backdraw);
                Toast.makeText(homeActivity, "已是最新版本", Toast.LENGTH_SHORT).show();
            } else {

                VersionUpdateListener versionUpdateListener = new VersionUpdateListener(pathUrl);
                // "0" gives a dismissible two-button dialog; "1" gives a single button with cancel
                // disabled, so back cannot skip it; any other value, including the initial empty
                // string, shows nothing.
                if (forcedUpdate.equals("0")) { // 非强制更新
                    showDialog(homeActivity, "发现新版本", "是否更新？", versionUpdateListener);
                } else if (forcedUpdate.equals("1")) { // 强制更新
                    new AlertDialog.Builder(homeActivity).setTitle("发现新版本").setMessage("是否更新？")
                            .setPositiveButton("确定", versionUpdateListener).setCancelable(false).create().show();
                }
            }
        }
    }

    // 非强制更新的弹出框
    private void showDialog(Context context, String title, String msg, VersionUpdateListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(msg);
        // The negative button carries the confirm label and starts the download, while the
        // positive button carries the cancel label and only dismisses.
        builder.setNegativeButton("确定", okListener);
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    // 弹出对话框后的OnclickListener，触发下载
    private class VersionUpdateListener implements DialogInterface.OnClickListener {

        /**
         * The URL is captured when the dialog is built, so a later onSuccess does not change a
         * dialog already shown.
         */
        String url = null;

        public VersionUpdateListener(String url) {
            this.url = url;
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // With external storage usable, the APK goes to the app download directory without a
            // space check; otherwise it goes to the internal files directory, but only if the data
            // partition has more than 20 MiB free.
            if (DeviceUtil.isSdcardEnable()) {
                path = FileUtils.getAppDownLoadFilePath(getActivity()) + "/" + fileName;
                startDownload(url, 1);
            } else {
                File file = Environment.getDataDirectory();
                StatFs sf = new StatFs(file.getPath());
                // Cast to long before multiplying so block count times block size cannot overflow
                // int; e.g. 10,000 blocks of 4096 bytes gives 40,960,000 bytes, above the
                // 20,971,520-byte limit.
                long sdfreesize = (long) sf.getAvailableBlocks() * sf.getBlockSize();
                path = getActivity().getFilesDir().getPath() + "/" + fileName;
                if (sdfreesize > 1024 * 1024 * 20) {
                    startDownload(url, 1);
                } else {
                    Toast.makeText(getActivity(), "请检查ＳＤ卡是否存在，或内存大小不足，或者是否被连上电脑被占用！",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // 真正下载的方法
    private void startDownload(final String downUrl, final int flag) {

        new Thread(new Runnable() {

            @Override
            public void run() {

                InputStream is = null;
                BufferedInputStream inputStream = null;
                FileOutputStream fos = null;
                BufferedOutputStream outputStream = null;
                HttpURLConnection conn = null;

                LogUtil.i("CheckVersionFragment", "version update url = " + downUrl);

                try {

                    FileUtils.createAppDownLoadFile(getActivity());

                    // Only posts DOWN_SHOWDIALOG; the connecting dialog is built on the handler's
                    // thread, not on this worker.
                    showProgressDialog();
                    URL url = new URL(downUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    // Both timeouts are 100,000 ms, i.e. 100 seconds.
                    conn.setConnectTimeout(100000);
                    conn.setReadTimeout(100000);
                    // Asks the server to close the connection after this response instead of
                    // keeping it for reuse.
                    conn.setRequestProperty("Connection", "close");

                    conn.connect();

                    // 获取Response Body
                    is = conn.getInputStream();
                    // getInputStream already throws for 4xx/5xx responses, so those reach the
                    // catch and send DOWN_ERROR. Only 200 writes the file; any other code sends
                    // DOWN_ERROR.
                    int responseCode = conn.getResponseCode();

                    // getContentLength gives -1 when the length is unknown, and the handler
                    // clamps that to 1.
                    int contentLength = conn.getContentLength();
                    // Sent before the status check, so the horizontal progress dialog appears even
                    // when the code then turns out not to be 200.
                    updateMax(contentLength);
                    LogUtil.i(TAG, "contentLength: " + contentLength);

                    if (responseCode == 200) {
                        // pos counts bytes written and num counts read calls; progress is posted
                        // on every fifth read, e.g. five full 1024-byte reads post 5120, which is
                        // 50% of a 10,240-byte file.
                        int pos = 0, num = 0;
                        inputStream = new BufferedInputStream(is, BUFFER_SIZE);

                        // 创建file输出流
                        if (flag == 1) {
                            // flag 1 writes to path; flag 2 writes fileName into the app's files
                            // directory via openFileOutput. The call in this class passes 1.
                            fos = new FileOutputStream(path);

                        } else if (flag == 2) {
                            fos = getActivity().openFileOutput(fileName, Context.MODE_WORLD_READABLE);
                        }

                        outputStream = new BufferedOutputStream(fos, BUFFER_SIZE);
                        byte[] buf = new byte[1024];
                        while (true) {
                            int b = inputStream.read(buf); // 将数据读入到buf数组中，并将实际读取到的字节数返回。如果该字节数为-1，说明已经读到输入源的末尾。
                            if (b == -1) {
                                break;
                            }
                            num++;

                            // 写入数据
                            outputStream.write(buf, 0, b); // 程序会在磁盘空间不足的情况下抛出IOException异常
                            pos += b;

                            if (num % 5 == 0) {
                                updateProgress(pos);
                                // Pauses 5 ms after each progress post, slowing how fast messages
                                // pile onto the handler's queue.
                                Thread.sleep(5);
                            }
                        }
                        // Bytes still held in the buffer must reach fos before fos is closed
                        // below, since fos is closed ahead of outputStream.
                        outputStream.flush();
                        fos.flush();

                        if (is != null) {
                            is.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                        // Streams are closed first so the archive check reads the complete file; a
                        // file that fails the check is deleted and reported as DOWN_ERROR instead
                        // of being installed.
                        if (isSameSignedPackage(path)) {
                            handler.sendEmptyMessage(DOWN_END);
                        } else {
                            new File(path).delete();
                            handler.sendEmptyMessage(DOWN_ERROR);
                        }
                    } else {
                        handler.sendEmptyMessage(DOWN_ERROR);
                    }
                } catch (Exception e) {
                    // Every failure, including 4xx/5xx responses, timeouts and a full disk, ends
                    // in a single DOWN_ERROR.
                    e.printStackTrace();
                    LogUtil.i(TAG, e.getMessage());
                    handler.sendEmptyMessage(DOWN_ERROR);
                } finally {
                    // Runs on every path; streams already closed in the success branch are closed
                    // again, and a failure here is only logged.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    } catch (Exception ee) {
                        LogUtil.w(TAG, "close catch Exception", ee);
                    }

                }
            }
        }).start();
    }

    /**
     * Written by the DOWN_BEGIN handler. It is the divisor for the
     * percent log.
     */
    private int len = 0;

    // 校验下载的安装包与当前应用的包名和签名是否一致
    private boolean isSameSignedPackage(String apkPath) {
        PackageManager manager = homeActivity.getPackageManager();
        // Reads the package name and signatures from the downloaded file itself; null means the
        // file could not be read as a package.
        PackageInfo archive = manager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || !homeActivity.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = manager.getPackageInfo(homeActivity.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signature arrays element by element in order; an archive
            // with no signatures is rejected even though two empty arrays would be equal.
            return archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void showProgressDialog() {
        handler.sendEmptyMessage(DOWN_SHOWDIALOG);
    }

    private void initProgress() {
        // The first, cancellable dialog shown while connecting; the DOWN_BEGIN branch replaces it.
        pd = DialogUtil.showDialog(getActivity(), "版本下载", "正在连接...");
        pd.setCancelable(true);
    };

    private void updateMax(int max) {
        // obj carries the int boxed as an Integer, which the handler casts back.
        Message msg = new Message();
        msg.what = DOWN_BEGIN;
        msg.obj = max;
        handler.sendMessage(msg);
    };

    private void updateProgress(int progress) {
        Message msg = new Message();
        msg.what = DOWN_PROGRESS;
        msg.obj = progress;
        handler.sendMessage(msg);
    };

    private String lastVer;
    private ProgressDialog pd = null;
    private String forcedUpdate = ""; // 是否强制更新

    /**
     * Built with the looper of the thread that creates the fragment, so the callback runs there
     * while the worker thread only sends messages.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            try {
                if (msg.what == DOWN_SHOWDIALOG) {// 显示对话框
                    initProgress();
                } else if (msg.what == DOWN_BEGIN) {// 初始化
                    len = (Integer) msg.obj;
                    // Clamping to at least 1 also keeps the percent division below from dividing
                    // by zero when the length is 0.
                    if (len < 1) {
                        len = 1;
                    }

                    if (pd != null && pd.isShowing()) {
                        DialogUtil.dismiss(pd);
                    }
                    // Cancel is disabled on the progress dialog, unlike the connecting one, so it
                    // stays until DOWN_END or DOWN_ERROR dismisses it.
                    pd = DialogUtil.showHoriDialog(getActivity(), "版本下载", "");
                    pd.setCancelable(false);
                    pd.setMax(len);
                } else if (msg.what == DOWN_PROGRESS) {// 进度变化
                    int updateLen = (Integer) msg.obj;
                    // E.g. 5120 of 10,240 bytes gives 50; when len was clamped to 1, the value is
                    // just the byte count times 100.
                    int percent = updateLen * 100 / len;
                    LogUtil.i(TAG, updateLen + ";" + len + "; " + percent + "%");
                    pd.setProgress(updateLen);
                } else if (msg.what == DOWN_END) {// 下载完毕

                    if (pd != null && pd.isShowing()) {
                        DialogUtil.dismiss(pd);
                    }

                    // Opens the file at path with the APK MIME type so the system package
                    // installer handles it; NEW_TASK lets it start in its own task.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");

                    getActivity().startActivity(intent);
                } else {// 其他都是异常的情况，我们当作下载异常处理 DOWN_ERROR
                    if (pd != null && pd.isShowing()) {
                        DialogUtil.dismiss(pd);
                    }
                    // 提示用户下载失败
                    Toast.makeText(getActivity(), "版本更新异常，请检测网络后重试！", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Any exception while handling a message, for example from a null activity, is
                // logged and dropped.
                LogUtil.e(TAG, e.getMessage() + "");
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    public String getFragmentName() {
        return "CheckVersionFragment";
    }

}
