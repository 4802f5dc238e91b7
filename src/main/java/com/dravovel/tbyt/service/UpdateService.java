/*
 * Downloads an update APK named by the "url" extra, shows progress in one ongoing notification,
 * then opens the system installer and stops itself. onStartCommand starts a background thread for
 * the transfer. That thread never touches the notification objects; it posts progress, success and
 * failure to a main-thread Handler, so builder, remoteViews and isDownloading are only used on the
 * main thread. The file is written under a .tmp name and renamed only when complete. Every start
 * returns START_NOT_STICKY, so the system does not restart a download that was killed.
 */
package com.dravovel.tbyt.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import com.dravovel.tbyt.R;
import com.dravovel.tbyt.constant.Constants;
import com.dravovel.tbyt.log.LogUtils;
import com.dravovel.tbyt.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 类描述： 软件升级：下载新版本安装包（通知栏显示进度），保存到SD卡后交给系统安装，然后停止
 */
public class UpdateService extends Service {

	/**
	 * One fixed id, so each notify replaces the same notification instead of adding a new one.
	 */
	private static final int NOTIFY_ID = 0x7f0300a0;
	private static final String CHANNEL_ID = "update";

	private NotificationManager notificationManager;
	private Notification.Builder builder;
	private RemoteViews remoteViews;
	private Handler mHandler;

	/** 正在下载时不再重复下载 */
	private boolean isDownloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler(Looper.getMainLooper());
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null Intent gives a null url, which stops the service below unless a download is
		// already running.
		String url = intent == null ? null : intent.getStringExtra("url");
		// A second start during a download is ignored along with its url; the service keeps
		// running for the first download.
		if (isDownloading) {
			return START_NOT_STICKY;
		}
		if (StringUtils.isEmpty(url)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		isDownloading = true;
		showNotification();
		final String downUrl = url;
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(downUrl);
			}
		}, "UpdateService").start();
		return START_NOT_STICKY;
	}

	/**
	 * 下载进度通知（布局 update）
	 */
	private void showNotification() {
		// Android O and later need a channel; low importance keeps the progress updates silent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					getString(R.string.update_title), NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(channel);
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		remoteViews = new RemoteViews(getPackageName(), R.layout.update);
		remoteViews.setTextViewText(R.id.tvprocess, "0%");
		remoteViews.setProgressBar(R.id.pbDownload, 100, 0, false);
		// Ongoing keeps the notification from being swiped away during the download, and
		// only-alert-once stops each progress update from alerting again.
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(getString(R.string.update_title))
				.setContent(remoteViews)
				.setOngoing(true)
				.setOnlyAlertOnce(true);
		notificationManager.notify(NOTIFY_ID, builder.getNotification());
	}

	/**
	 * Runs on the main thread through mHandler; it reuses the same RemoteViews and builder and
	 * posts again under NOTIFY_ID.
	 */
	private void updateProgress(int percent) {
		remoteViews.setTextViewText(R.id.tvprocess, percent + "%");
		remoteViews.setProgressBar(R.id.pbDownload, 100, percent, false);
		builder.setContent(remoteViews);
		notificationManager.notify(NOTIFY_ID, builder.getNotification());
	}

	/**
	 * 下载安装包
	 */
	private void download(String downUrl) {
		File apkFile = null;
		HttpURLConnection conn = null;
		try {
			File dir = getSaveDir();
			apkFile = new File(dir, getFileName(downUrl));
			File tmpFile = new File(dir, apkFile.getName() + ".tmp");

			conn = (HttpURLConnection) new URL(downUrl).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			int code = conn.getResponseCode();
			// Redirects are followed first, so any final status of 300 or above counts as a
			// failure.
			if (code >= 300) {
				throw new IOException("HTTP " + code);
			}
			// This is -1 when the server sends no length; then no progress is posted and the bar
			// stays at 0% until the end.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmpFile);
			try {
				byte[] buf = new byte[8 * 1024];
				long done = 0;
				int lastPercent = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					if (total > 0) {
						// done is a long, so done*100 cannot overflow on large files; e.g. 20,480
						// of 2,048,000 bytes gives 1%.
						final int percent = (int) (done * 100 / total);
						// 进度每变化1%更新一次通知
						if (percent > lastPercent) {
							lastPercent = percent;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									updateProgress(percent);
								}
							});
						}
					}
				}
			} finally {
				// Both streams are closed even when reading or writing throws; the exception still
				// reaches the outer catch.
				out.close();
				in.close();
			}
			// An older file with the same name is removed first because renameTo may fail when the
			// target exists.
			if (apkFile.exists()) {
				apkFile.delete();
			}
			if (!tmpFile.renameTo(apkFile)) {
				throw new IOException("rename failed: " + tmpFile);
			}
			LogUtils.i("---> 新版本下载完成: " + apkFile.getAbsolutePath());
			final File file = apkFile;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					downloadSuccess(file);
				}
			});
		} catch (Exception e) {
			LogUtils.e(e);
			if (apkFile != null) {
				// The .tmp path is rebuilt from apkFile; if the failure came before apkFile was
				// set, nothing is deleted.
				new File(apkFile.getParentFile(), apkFile.getName() + ".tmp").delete();
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					downloadFail();
				}
			});
		} finally {
			// The connection is released on every path.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 保存目录：SD卡下的 Constants.INSTALL_PATH，不能写时用应用自己的目录
	 */
	private File getSaveDir() {
		File dir = null;
		// The folder is chosen in this order: shared external storage if it is mounted and
		// writable, then the app's external files folder, then its internal files folder.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(Environment.getExternalStorageDirectory(), Constants.INSTALL_PATH);
			// mkdirs runs only when the folder is missing; a folder that exists but cannot be
			// written is also rejected.
			if (!dir.isDirectory() && !dir.mkdirs()) {
				dir = null;
			} else if (!dir.canWrite()) {
				dir = null;
			}
		}
		if (dir == null) {
			dir = getExternalFilesDir(null);
		}
		if (dir == null) {
			dir = getFilesDir();
		}
		dir.mkdirs();
		return dir;
	}

	/**
	 * 安装包文件名：取下载地址的最后一段
	 */
	private String getFileName(String downUrl) {
		// A last segment ".../pkg/new.apk?v=2" gives "new.apk". A missing last segment, or one not
		// ending in .apk, gives the package name plus ".apk". Any of \ / : * ? " < > | then become
		// underscores.
		String name = Uri.parse(downUrl).getLastPathSegment();
		if (StringUtils.isEmpty(name) || !name.toLowerCase().endsWith(".apk")) {
			name = getPackageName() + ".apk";
		}
		return name.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	private Intent getInstallIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK is needed because the installer is started from a Service, not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 下载完成：通知栏点击可安装，并直接打开安装界面
	 */
	private void downloadSuccess(File file) {
		isDownloading = false;
		Intent installIntent = getInstallIntent(file);
		int piFlags = PendingIntent.FLAG_UPDATE_CURRENT;
		// FLAG_IMMUTABLE exists from Android M onward; the PendingIntent is never changed after it
		// is made.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			piFlags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pi = PendingIntent.getActivity(this, 0, installIntent, piFlags);
		remoteViews.setTextViewText(R.id.tvprocess, getString(R.string.upate_msg));
		remoteViews.setProgressBar(R.id.pbDownload, 100, 100, false);
		builder.setContent(remoteViews).setOngoing(false).setAutoCancel(true)
				.setContentIntent(pi);
		notificationManager.notify(NOTIFY_ID, builder.getNotification());
		// A failed installer launch is only logged; tapping the finished notification still opens
		// the installer.
		try {
			startActivity(installIntent);
		} catch (Exception e) {
			LogUtils.e(e);
		}
		// The service stops once the result is shown, and the notification stays until it is
		// tapped or dismissed.
		stopSelf();
	}

	/**
	 * 下载失败
	 */
	private void downloadFail() {
		isDownloading = false;
		// The progress bar keeps its last value; only the text changes, and the notification
		// becomes dismissable.
		remoteViews.setTextViewText(R.id.tvprocess, "下载失败");
		builder.setContent(remoteViews).setOngoing(false).setAutoCancel(true);
		notificationManager.notify(NOTIFY_ID, builder.getNotification());
		stopSelf();
	}
}
