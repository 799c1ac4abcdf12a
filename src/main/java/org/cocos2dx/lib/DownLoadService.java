/*
 * Downloads a file from a URL given in the start intent on a worker thread, saving it under the
 * GameTool.getSDCard() prefix or in the app's private files, while a second thread watches for
 * stalls. Both threads share the static listener mListener, the static cancelUpdate flag, the
 * mTime timestamp of the last received data and the isDownloading flag that ends the watchdog.
 * Callers bind through MyBinder to reach the service and should set mListener before starting,
 * since each callback is skipped while it is null.
 */
package org.cocos2dx.lib;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownLoadService extends Service {

	/**
	 * Name used in private storage when the intent does not ask for the SD card.
	 */
	public static String downloadFile = "game.apk";
	private String TAG = "DownLoadService";
	public static boolean cancelUpdate = false;
	/**
	 * Seconds without new data before the watchdog calls onStop; 30 gives a 30000 ms limit.
	 */
	public static int WaitTime = 30;
	private long mTime;
	private String saveFileName;
	private boolean isSaveSdCard = false;
	private File tempFile = null;
	private volatile boolean isDownloading = false;

	@Override
	public IBinder onBind(Intent arg0) {
		return myBinder;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	public class MyBinder extends Binder {
		public DownLoadService getService() {
			return DownLoadService.this;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent starts nothing.
		if (intent != null) {
			isSaveSdCard = intent.getBooleanExtra("isSaveSdCard", false);
			if (isSaveSdCard) {
				String mFileName = intent.getStringExtra("fileName");
				if (mFileName == null) {
					mFileName = "tmp";
				}
				saveFileName = GameTool.getSDCard() + mFileName;
			} else {
				saveFileName = DownLoadService.downloadFile;
			}

			// downFile sets isDownloading before it returns, so the watchdog started next sees a
			// running download; in the other order its loop could end at once.
			downFile(intent.getStringExtra("url"));
			timeThread();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	private MyBinder myBinder = new MyBinder();

	// watchdog that reports a stall when no data arrived within WaitTime seconds, until the download ends
	private void timeThread() {
		new Thread() {
			@Override

			public void run() {
				mTime = System.currentTimeMillis();
				while (!cancelUpdate && isDownloading) {
					double div = System.currentTimeMillis() - mTime;
					if (div >= (WaitTime * 1000)) {
						if (mListener != null) {
							mListener.onStop();
						}
						// Restarting the timer makes onStop fire at most once per WaitTime period
						// during a stall.
						mTime = System.currentTimeMillis();
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}.start();
	}

	public static interface DownloadListener {
		void onStart(long mFileSize);

		void onDownloading(int pro);

		void onFailed(String msg);

		void onOver();

		void onStop();
	}

	public static DownloadListener mListener;
	private int downloadPercent = 0;

	private void downFile(final String url) {
		Log.e(TAG, " downFile url =" + url);
		isDownloading = true;

		new Thread() {
			public void run() {
				// Gives this worker thread a Looper for the listener callbacks that run on it; the
				// Looper is quit at the end.
				Looper.prepare();
				try {

					downloadPercent = 0;
					mTime = System.currentTimeMillis();
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength(); // 获取文件大小

					boolean isGoon = true;

					// Any declared size up to 524800 bytes, including -1 for an unknown length, is
					// reported as a failure and nothing is written.
					if (length <= 524800L) {
						if (mListener != null)
							mListener.onFailed("抱歉，下载失败了!");
						isGoon = false;
					} else {
						if (mListener != null)
							mListener.onStart(length);
					}

					if (isGoon) {
						InputStream is = entity.getContent();
						if (is != null) {
							BufferedInputStream bis = new BufferedInputStream(is);

							FileOutputStream fos = null;
							if (isSaveSdCard) {
								File mFile = new File(saveFileName);
								tempFile = mFile;
								try {
									fos = new FileOutputStream(mFile);
								} catch (FileNotFoundException e1) {
									e1.printStackTrace();
									throw e1;
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else {
								fos = openFileOutput(saveFileName, MODE_WORLD_READABLE);
								tempFile = getFileStreamPath(saveFileName);
							}

							BufferedOutputStream bos = new BufferedOutputStream(fos);
							long count = 0;
							byte[] buff = new byte[1024];
							int len = 0;
							while ((len = bis.read(buff)) != -1) {
								// Cancelling stops at the next chunk, and the partial file is then
								// deleted below instead of onOver being reported.
								if (cancelUpdate)
									break;

								bos.write(buff, 0, len);
								count += len;
								mTime = System.currentTimeMillis();
								// E.g. 15000 of 1000000 bytes gives 1 percent, so onDownloading(1)
								// fires once and the next report waits for 2.
								int value = (int) ((count / (double) length) * 100);
								int div = value - downloadPercent;

								// 如果进度与之前进度相等，则不更新
								if (div >= 1) {
									mTime = System.currentTimeMillis();
									downloadPercent = value;
									Log.e(TAG, " downloadPercent = " + downloadPercent);
									if (mListener != null)
										mListener.onDownloading(downloadPercent);
								}
							}
							bos.flush();
							bos.close();
							fos.flush();
							fos.close();
							is.close();
							bis.close();
						}
						if (!cancelUpdate) {
							if (mListener != null)
								mListener.onOver();

						} else {
							tempFile.delete();
						}
					}
				} catch (ClientProtocolException e) {
					if (mListener != null)
						mListener.onFailed(e.getMessage());
				} catch (IOException e) {
					if (mListener != null)
						mListener.onFailed(e.getMessage());
				} catch (Exception e) {
					if (mListener != null)
						mListener.onFailed(e.getMessage());
				}
				// Cleared on every path, which ends the watchdog loop.
				isDownloading = false;
				Looper.myLooper().quit();
				Looper.loop();
			};
		}.start();
	}
}
