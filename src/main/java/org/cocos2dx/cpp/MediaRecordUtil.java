/*
 * Records microphone audio to an AMR file through one shared MediaRecorder held by a lazily
 * created singleton. startRecordAndFile builds and starts the recorder, and stopRecordAndFile
 * stops and releases it. The isRecord flag keeps a second start from running while recording, and
 * isSuccess keeps stop from being called after a failed prepare or start.
 */
package org.cocos2dx.cpp;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class MediaRecordUtil {

	private MediaRecorder mMediaRecorder;
	private boolean isRecord = false;
	public String TAG = this.getClass().getSimpleName();
	private static MediaRecordUtil mInstance;
	/**
	 * False after prepare or start threw, so close releases the recorder without calling stop.
	 */
	private boolean isSuccess = true;

	private MediaRecordUtil() {

	}

	public static synchronized MediaRecordUtil getInstance() {
		if (mInstance == null) {
			mInstance = new MediaRecordUtil();
		}
		return mInstance;
	}

	public boolean startRecordAndFile(String fileName) {
		if (!isRecord) {
			isSuccess = true;
			if (mMediaRecorder == null)
				createMediaRecord(fileName);

			try {
				mMediaRecorder.prepare();
				mMediaRecorder.start();
				isRecord = true;
				return true;
			} catch (IOException ex) {
				ex.printStackTrace();
				isSuccess = false;
				Log.e(TAG, " error:" + ex.getMessage());
			}
		}
		return false;
	}

	public void stopRecordAndFile() {
		close();
	}

	private void createMediaRecord(String fileName) {
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		File desFile = new File(fileName);
		if (desFile.exists()) {
			// Any old recording at the path is removed first, so the output starts from an empty
			// file.
			desFile.delete();
		}
		mMediaRecorder.setOutputFile(fileName);
	}

	private void close() {
		if (mMediaRecorder != null) {
			isRecord = false;
			// stop() is only valid after a successful start()
			if (isSuccess) {
				try {
					mMediaRecorder.stop();
				} catch (RuntimeException ex) {
					Log.e(TAG, " error:" + ex.getMessage());
				}
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}
}
