/*
 * Checks a version endpoint for the latest Android release, offers a normal or forced update, and
 * downloads and installs the new APK. checkVersion queues a GET request. Its response may refresh
 * the stored H5 version and show a cached dialog. That dialog's confirm listener picks external
 * storage or internal files, sets path and calls startDownload. The download runs on a worker
 * thread and reports through handler messages in the order spinner, begin with length, progress,
 * then end or error. The APK is installed only when its package name and signature set match the
 * running app.
 */
package com.lorrevo.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welvilio.agent.android.instrumentation.HttpInstrumentation;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.lorrevo.activitys.home.fragement.HomePageFragment;
import com.lorrevo.activitys.home.model.VersionInfoModel;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.components.HttpManager;
import com.lorrevo.components.JsonResult;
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
 * 版本更新类
 */
public class CheckVersion {
	
	/**
	 * TAG
	 */
	private final String TAG                   = "CheckVersion";

	/**
	 * 显示进度条
	 */
	private final int    DOWN_SHOWDIALOG       = 1;

	/**
	 * 开始下载
	 */
	private final int    DOWN_BEGIN            = 2;

	/**
	 * 更新进度条
	 */
	private final int    DOWN_PROGRESS         = 3;

	/**
	 * 下载结束，启动安装
	 */
	private final int    DOWN_END              = 4;

	/**
	 * 网络异常
	 */
	private final int    DOWN_ERROR            = 5;

	/**
	 * 上下文
	 */
	private Context      mContext              = null;

	/**
	 * 加载等待对话框
	 */
	private ProgressDialog pd;
	
	/**
	 * 当前版本号
	 */
	private String        verName;

	/**
	 * 最后版本
	 */
	private String        lastVer;

	/**
	 * 文件大小
	 */
	private int          len                   = 0;

	/**
	 * 文件名
	 */
	private String       fileName              = "Lorrevo.apk";

	/**
	 * 文件保存路径
	 */
	private String        path;

	/**
	 * 存储相关数据
	 */
	private SharedPreferences    preference;
	
	/**
	 * Separate preference store that keeps the last H5 version number received from the server.
	 */
	private SharedPreferences h5Preference;
	
	/**
	 * 操作主界面UI
	 */
	HomePageFragment      homePageFragment;

	/**
	 * 版本下载地址
	 */
	private String        pathUrl;

	/**
	 * 输入数据流缓存大小
	 */
	private int BUFFER_SIZE = 1024;
	
	/**
	 * 获取 版本信息的URL路径
	 */
	private final String versionURL = "/rest/version/latest/android";
	
	/**
	 * 升级
	 */
	public static MyHorizontalProDlg progressDialog;
	
	/**
	 * 强制、非强制升级
	 */
	private String forcedUpdate = "";
	
	/**
	 * Formats megabyte figures with at least one integer digit and two decimals, e.g. 0.5 prints
	 * as 0.50.
	 */
	DecimalFormat fnum  = new DecimalFormat("##0.00");
	
	public Dialog normalUpdateDialog = null;
	public Dialog forceUpdatedialog = null;
	
	/**
	 * Cancels the normal update dialog and drops the reference, so the next check builds a fresh
	 * dialog instead of reusing this one.
	 */
	public View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if(normalUpdateDialog != null && normalUpdateDialog.isShowing()){
				normalUpdateDialog.cancel();
				normalUpdateDialog = null;
			}
		}
	};
	
	/**
	 * Built with no looper argument, so it runs on the looper of the thread that constructs
	 * CheckVersion. The download thread only posts codes here, and all dialog and toast work
	 * happens on that thread. Codes not matched below, such as DOWN_ERROR, close the progress bar
	 * and show the network error toast.
	 */
	private Handler     handler               = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {

				switch (msg.what) {
					case DOWN_SHOWDIALOG:
						initProgress();
						break;
					case DOWN_BEGIN:
						len = (Integer) msg.obj;
						// len keeps the Content-Length, which getContentLength reports as -1 when
						// unknown. Clamping it to at least 1 keeps the percentage division in
						// DOWN_PROGRESS from dividing by zero.
						if (len < 1) {
							len = 1;
						}
						if ((pd != null) && pd.isShowing()) {
							DialogUtil.dismiss(pd);
						}
	
						// The connecting spinner from DOWN_SHOWDIALOG is replaced by the
						// horizontal bar held in the static field that progress updates write to.
						progressDialog=DialogUtil.initHorizontalProgressDialog(mContext);
						progressDialog.show();
						float tmp = len/1024f/1024f;
						
						break;
					case DOWN_PROGRESS:
						int n = (Integer) msg.obj;
						float size = len/1024f/1024f;
						if (size < 0) {
							size = 0.0f;
						}
						// Shows downloaded/total in megabytes, e.g. n = 5,242,880 and len =
						// 10,485,760 give 5.00/10.00M.
						progressDialog.setMessage(fnum.format(n/1024f/1024f)+ "/"+fnum.format(size)+"M");
						// The 100L makes the product a long so large files do not overflow int. At
						// n = 30,000,000 bytes, n*100 is 3,000,000,000, above the int limit, and
						// with len = 60,000,000 the long result is 50.
						progressDialog.setProgress((int) (n * 100L / len));
						
						break;
					case DOWN_END:
					
						application.setExistVersionUpdate(false);
						
						if (progressDialog != null&&progressDialog.isShowing()){
							DialogUtil.dismissHorizonDialog(progressDialog);
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// NEW_TASK lets startActivity work when mContext is not an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// path is the file written and signature-checked by startDownload, so the
						// package installer opens that exact APK.
						intent.setDataAndType(Uri.fromFile(new File(path)),
								"application/vnd.android.package-archive");
						
						try {
							mContext.startActivity(intent);
						} catch (Exception e) {
							LogUtil.e(TAG, "" + e.getMessage());
							ToastUtil.show(mContext, "版本更新异常，请检测网络后重试！");
						}
						
						break;
					default:
						
						if (progressDialog != null&&progressDialog.isShowing()){
							DialogUtil.dismissHorizonDialog(progressDialog);
						}
						ToastUtil.show(mContext, "版本更新异常，请检测网络后重试！");
						break;
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "" + e.getMessage());
			}

			return false;
		}
	});

	/**
	 * 应用程序对象
	 */
	CustomApplication application;
	/**
	 * Calls getVersion so that verName and both preference stores are set before checkVersion is
	 * used.
	 */
	public CheckVersion(Context context, CustomApplication application,HomePageFragment homePageFragment) {
		mContext = context;
		this.application = application;
		this.homePageFragment = homePageFragment;
		getVersion();
	}

	/**
	 * 获取版本信息
	 */
	private void getVersion() {
		PackageManager manager;
		PackageInfo info = null;
		try {
			manager = mContext.getPackageManager();
			info = manager.getPackageInfo(mContext.getPackageName(), 0);
			// versionName is saved under verName in the LORREVO preferences. On
			// NameNotFoundException, verName and both preference fields stay unset.
			verName = info.versionName;
			// 将当前版本保存到配置
			preference = mContext.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
			h5Preference = mContext.getSharedPreferences("h5Preference", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = preference.edit();
			ed.putString("verName", verName);
			ed.commit();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查版本更新
	 */
	public boolean checkVersion(boolean isAlertNewest) {
		
		HttpManager httpManager = HttpManager.getInstance();
		String url = "http://updates.example:20000" + versionURL + "?v=" + verName;
		
		// When offline this only shows a toast, and the request below is still queued.
		if(!CommonUtils.isNetworkAvailable(mContext)){
			ToastUtil.show(mContext, "(>_<)网络不给力呀!");
		} 

		// The listeners run asynchronously, so the true returned below only means the request was
		// queued. It is also the only value this method returns.
		httpManager.addGetRequest(url, VersionInfoModel.class, 1, 
				new Response.Listener<JsonResult<VersionInfoModel>>() {
			
			@Override
			public void onResponse(JsonResult<VersionInfoModel> response) {
				
				VersionInfoModel model = (VersionInfoModel) response.getObj();
				// A null model ends handling here, so isShowPopWinodw is not called in this case.
				if (model == null) {
					return;
				}
				// 最新版本号
				lastVer = model.getVersionNumber();
				// 最新版本下载地址
				pathUrl = model.getUrl();
				// 是否强制升级 0：非强制 1：强制
				forcedUpdate = model.getIsForced();
				// 升级是否开启 1：开启
				int isChecked = model.getIsChecked();
				
				// h5版本号
				String h5VersionNumber = model.getH5VersionNumber();
				
				if (!StringUtil.isEmpty(h5VersionNumber)) {
					
					String historyH5VersionNumber = h5Preference.getString("h5VersionNumber", "");
					
					// The H5 version is stored and the home page reloaded only when the server
					// value differs from the stored one.
					if(!h5VersionNumber.equals(historyH5VersionNumber)){
						SharedPreferences.Editor ed = h5Preference.edit();
						ed.putString("h5VersionNumber", h5VersionNumber);
						ed.commit();
						// 重新加载H5
						if (homePageFragment != null) {
							homePageFragment.reloadH5();
						}
					}
					
				}
				 
				// Any difference between the version strings triggers an update, not only a higher
				// number. forcedUpdate values other than "0" and "1" show no dialog.
				if (isChecked == 1 && !verName.equals(lastVer)) {
					// 常规升级,弹框提醒
					if (forcedUpdate.equals("0")) {
						// 设置 更新标志
						if (application != null) {
							application.setExistVersionUpdate(true);
						}
						// Each dialog is built once and reused across checks until
						// cancelClickListener clears the normal one.
						if (normalUpdateDialog == null) {
							normalUpdateDialog = DialogUtil.showNoramlUpdateCustomDialog(mContext, "发现新版本", "是否更新？", "取消","确定",cancelClickListener,new NoramlUpdateListener(
									pathUrl));
						}
						showDialog(normalUpdateDialog);
					
					// 强制升级
					} else if (forcedUpdate.equals("1")) {
						
						// 设置 更新标志
						if (application != null) {
							application.setExistVersionUpdate(true);
						}
						
						if(forceUpdatedialog == null){
							// The forced dialog gets only a confirm label and listener, with no
							// cancel listener.
							forceUpdatedialog = DialogUtil.showForceUpdateCustomDialog(mContext, "发现新版本", "是否更新？","确定", new ForceUpdateListener(pathUrl));
						}
						showDialog(forceUpdatedialog);
						
					}
				}
				
				// The home page is notified after the check on both success and error, except for
				// the null-model return above.
				if (homePageFragment != null) {
					homePageFragment.isShowPopWinodw();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e("sss", "error");
				if (homePageFragment != null) {
					homePageFragment.isShowPopWinodw();
				}
			}
		});
		return true;
	}
	
	/**
	 * Shows the dialog only if it is not already visible, so repeated checks do not call show on
	 * an open dialog.
	 */
	public void showDialog(Dialog dialog){
		if(dialog != null && !dialog.isShowing()){
			dialog.show();
		}
	}
	
	/**
	 * Dismisses the forced dialog and chooses a download target. With external storage it uses the
	 * app download directory and flag 1. Otherwise it uses internal files and flag 2, but only
	 * when the data partition has more than 15728640 bytes (15 × 1024 × 1024) free. path must be
	 * set before startDownload, because the worker thread reads it to write, check and install.
	 */
	private class ForceUpdateListener implements View.OnClickListener {
		
		String url = null;
		public ForceUpdateListener(String url) {
			this.url = url;
		}
		
		@Override
		public void onClick(View arg0) {
			if(forceUpdatedialog != null){
				forceUpdatedialog.dismiss();
			}
			
			if (DeviceUtil.isSdcardEnable()) {
				path = com.renrelin.frame.utils.FileUtils.getAppDownLoadFilePath(mContext) + "/" + fileName;
				startDownload(url, 1);
			}else {
				StatFs stat = new StatFs(Environment.getDataDirectory()
						.getPath());
				int blockSize = stat.getBlockSize();
				int availableBlocks = stat.getAvailableBlocks();
				// Casting to long before multiplying keeps block size times free blocks from
				// overflowing int, e.g. 4096 × 1,000,000 blocks is 4,096,000,000 bytes.
				long cap = (long) blockSize * availableBlocks;

				path = mContext.getFilesDir().getPath() + "/" + fileName;
				// 剩余空间需大于15M
				if (cap > 15728640) {
					startDownload(url, 2);
				} else {
					ToastUtil.show(mContext, "请检查ＳＤ卡是否存在，或内存大小不足，或者是否被连上电脑被占用！");
				}
			}
		}
	}
	
	/**
	 * Makes the same storage choice as ForceUpdateListener, but dismisses the normal dialog, which
	 * stays cached for reuse.
	 */
	private class NoramlUpdateListener implements View.OnClickListener {
		
		String url = null;
		public NoramlUpdateListener(String url) {
			this.url = url;
		}
		
		@Override
		public void onClick(View arg0) {
			if(normalUpdateDialog != null){
				normalUpdateDialog.dismiss();
			}
			
			if (DeviceUtil.isSdcardEnable()) {
				path = com.renrelin.frame.utils.FileUtils.getAppDownLoadFilePath(mContext) + "/" + fileName;
				startDownload(url, 1);
			}else {
				StatFs stat = new StatFs(Environment.getDataDirectory()
						.getPath());
				int blockSize = stat.getBlockSize();
				int availableBlocks = stat.getAvailableBlocks();
				long cap = (long) blockSize * availableBlocks;

				path = mContext.getFilesDir().getPath() + "/" + fileName;
				// 剩余空间需大于15M
				if (cap > 15728640) {
					startDownload(url, 2);
				} else {
					ToastUtil.show(mContext, "请检查ＳＤ卡是否存在，或内存大小不足，或者是否被连上电脑被占用！");
				}
			}
		}
	}

	/**
	 * 版本更新监听
	 */
	private class VersionUpdateListener implements DialogInterface.OnClickListener {
		String url = null;
		public VersionUpdateListener(String url) {
			this.url = url;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Applies the same storage choice and path rule as the two View listeners, for
			// DialogInterface buttons.
			dialog.dismiss();

			if (DeviceUtil.isSdcardEnable()) {
				path = com.renrelin.frame.utils.FileUtils.getAppDownLoadFilePath(mContext) + "/" + fileName;
				startDownload(url, 1);
			}else {
				StatFs stat = new StatFs(Environment.getDataDirectory()
						.getPath());
				int blockSize = stat.getBlockSize();
				int availableBlocks = stat.getAvailableBlocks();
				long cap = (long) blockSize * availableBlocks;

				path = mContext.getFilesDir().getPath() + "/" + fileName;
				// 剩余空间需大于15M
				if (cap > 15728640) {
					startDownload(url, 2);
				} else {
					ToastUtil.show(mContext, "请检查ＳＤ卡是否存在，或内存大小不足，或者是否被连上电脑被占用！");
				}
			}
		}
	}

	/**
	 * Downloads downUrl on a new thread. Flag 1 writes to path through FileOutputStream. Flag 2
	 * writes fileName through openFileOutput, which lands in the files directory that path already
	 * points to. The file is kept and installed only if hasSameSignature passes; otherwise it is
	 * deleted and DOWN_ERROR is sent.
	 */
	private void startDownload(final String downUrl, final int flag) {
		new Thread(new Runnable() {
			@SuppressWarnings("resource")
			public void run() {

				InputStream is = null;
				HttpURLConnection conn = null;
				BufferedInputStream bis = null;
				FileOutputStream fos = null;
				BufferedOutputStream bos = null;
				try {
					LogUtil.e(TAG, "version update url = " + downUrl);
					// 创建下载目录
					com.renrelin.frame.utils.FileUtils.createAppDownLoadFile(mContext);
					
					// Posts DOWN_SHOWDIALOG so the spinner is created on the handler thread rather
					// than on this worker.
					showProgressDialog();

					// 打开http连接
					URL url = new URL(downUrl);
					conn = (HttpURLConnection)HttpInstrumentation.openConnection(url.openConnection());
					conn.setConnectTimeout(100000);
					conn.setReadTimeout(100000);
					conn.setRequestProperty("Connection", "close");
					// Identity encoding keeps the body uncompressed, so the reported length
					// matches the bytes counted for progress.
					conn.setRequestProperty("Accept-Encoding", "identity");  
					conn.connect();
					
					is = conn.getInputStream();
					
					int ResponseCode = conn.getResponseCode();
					
					// Sent before the status check, so DOWN_BEGIN replaces the spinner even when
					// the response code is not 200.
					updateMax(conn.getContentLength());
					
					// 连接上服务器
					if (ResponseCode == 200) {
						int count = 0;
						bis = new BufferedInputStream(is,BUFFER_SIZE);
						if (flag == 1) {
							fos = new FileOutputStream(path);

						} else if (flag == 2) {
							fos = mContext.openFileOutput(fileName,Context.MODE_WORLD_READABLE);
						}

						bos = new BufferedOutputStream(fos,BUFFER_SIZE);
						
						byte[] readBuff = new byte[1024];
						int readLen = 0;
						int i = 0;
						
						// 输入流读取,写入文件
						while ((readLen = bis.read(readBuff)) != -1) {
							i++;
							bos.write(readBuff, 0, readLen);
							count += readLen;
							
							// Progress is posted every fifth read, roughly every 5 KB with
							// 1024-byte reads, followed by a 5 ms pause to limit message traffic
							// to the handler thread.
							if(i%5 == 0){
								updateProgress(count);
								Thread.sleep(5);
							}
							
						}
						bos.flush();
						fos.flush();

						// 关闭流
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
						// Streams are closed first so the archive parser reads the complete file.
						if (hasSameSignature(path)) {
							handler.sendEmptyMessage(DOWN_END);
						} else {
							new File(path).delete();
							handler.sendEmptyMessage(DOWN_ERROR);
						}
					} else {
						handler.sendEmptyMessage(DOWN_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(DOWN_ERROR);

				} finally {
					// Closes whatever is still open when an exception left the try early.
					// Exceptions from closing are only logged.
					try {
						// 关闭流
						if (is != null)
							is.close();
						if (bis != null)
							bis.close();

						if (fos != null)
							fos.close();
						if (bos != null)
							bos.close();
						if (conn != null)
							conn.disconnect();

					} catch (Exception e) {
						LogUtil.w(TAG, "close catch Exception", e);
					}
				}
			}
		}).start();
	}
	
	private void showProgressDialog(){
		handler.sendEmptyMessage(DOWN_SHOWDIALOG);
	}

	/**
	 * Returns true only when the archive parses, names the same package as the running app, and
	 * its signature set equals the installed one. The HashSet comparison ignores order. Missing
	 * data or any exception returns false.
	 */
	private boolean hasSameSignature(String apkPath) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !mContext.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			LogUtil.e(TAG, "" + e.getMessage());
			return false;
		}
	}

	private void initProgress() {
		pd  = DialogUtil.showDialog(mContext,"版本下载","正在连接...");
		// Non-cancelable, so the connecting dialog stays up until DOWN_BEGIN or an error replaces
		// it.
		pd.setCancelable(false);
	}

	/**
	 * Wraps the content length in a DOWN_BEGIN message for the handler thread.
	 */
	private void updateMax(int max){
		Message msg = new Message();
		msg.what = DOWN_BEGIN;
		msg.obj = Integer.valueOf(max);
		handler.sendMessage(msg);
	}
	
	/**
	 * Wraps the byte count received so far in a DOWN_PROGRESS message.
	 */
	private void updateProgress(int count ){
		Message msg = new Message();
		msg.what = DOWN_PROGRESS;
		msg.obj = Integer.valueOf(count);
		handler.sendMessage(msg);
	}
	/**
	 * Builds a plain AlertDialog. The confirm label sits on the negative button with okListener,
	 * and the cancel label sits on the positive button, which only dismisses.
	 */
	private void showDialog(Context context, String title, String msg, VersionUpdateListener okListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(msg);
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
}
