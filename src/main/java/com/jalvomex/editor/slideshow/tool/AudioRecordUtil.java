/*
 * Records microphone audio to a timestamped AAC-encoded file in the voice directory from
 * FileManager. All state is static and shared: startRecording creates the MediaRecorder, picks
 * savePath if none is set, and sets recording; stopRecording finalizes the file, returns its path
 * and clears all three fields. Calls are meant to alternate, start then stop, and only one
 * recording can run at a time.
 */
package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.audio.FileManager;

import java.io.File;
import java.util.Date;

public class AudioRecordUtil {
	static MediaRecorder recorder;
	static boolean recording;
	/**
	 * Set on the first start and cleared only by stopRecording, so after a failed prepare or start
	 * the next attempt reuses the same file.
	 */
	public static File savePath;
	private static final String saveDir = FileManager.getVoiceDir();

	/**
	 * 
	 * @param context
	 * @return 0-sdcard不可用，1-已经开始，2-prepare出错，3-start出错,4-无提示
	 */
	public static int startRecording(Context context) {
		if (!recording) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				EdToastUtil.showToast(context.getResources().getString(R.string.unvailable_sd), -1, 1);
				return 0;
			}

			if (savePath == null) {

				File dir = new File(saveDir);
				if(!dir.exists()){
					dir.mkdirs();
				}
				String timeFormat = "yyyyMMdd_hhmmss";

				java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
						timeFormat);

				Date d = new Date(System.currentTimeMillis());

				String time = sdf.format(d);
				// The file name is the current time in the yyyyMMdd_hhmmss pattern plus ".aac", so
				// two recordings started within the same second get the same name.
				savePath = new File(saveDir, time + ".aac");
				Logger.logInfo("RecordUtil",
						"savePath:" + savePath.getAbsolutePath());
			}

			// A new recorder is built on each start. Source must be set before output format, and
			// the encoder after the format, as MediaRecorder requires.
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置音频输入源为麦克风
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncodingBitRate(128000);
			recorder.setAudioSamplingRate(44100);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(savePath.getAbsolutePath());

			try {
				recorder.prepare();
			} catch (Exception e) {

				// On failure the recorder is released and dropped, but savePath is kept.
				recorder.release();
				recorder = null;
				recording = false;
				return 2;
			}

			try {
				recorder.start();
			} catch (Exception e) {

				recorder.release();
				recorder = null;
				recording = false;
				return 3;
			}
			recording = true;
			return 4;
		} else {

			// A second start while recording leaves the running recorder untouched.
			return 1;

		}

	}

	/**
	 * 
	 * @param context
	 * @return 录音文件路径；未在录音时返回null
	 */
	public static String stopRecording(Context context) {
		if (recording) {

			String path = "";
			try {
				// Only an existing file is returned; otherwise the result is an empty
				// string. Null is kept for the case where no recording was active.
				recorder.stop();
				if (savePath != null && savePath.exists()) {
					path = savePath.getAbsolutePath();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Release and reset run even when stop threw, in which case the returned path is
			// empty.
			recorder.release();
			recorder = null;
			savePath = null;
			recording = false;
			return path;
		} else {

			return null;

		}

	}
}
