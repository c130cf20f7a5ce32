/*
 * Records microphone audio to a new AMR file in the app cache. startRecord creates the file and
 * the recorder, and endRecord stops and releases the recorder and returns that file. getVolume
 * samples the level only while a recorder exists. The recorder and file fields are shared across
 * these calls.
 */
package com.xd.ctb.media;

import android.media.MediaRecorder;

import com.xd.ctb.AppContext;

import java.io.File;
import java.io.IOException;

/**
 * 录音，单例
 */
public class RecordManager
{
	private static RecordManager recordManager;
	private MediaRecorder mediaRecorder;
	private File file;

	private RecordManager()
	{
	}

	public static RecordManager getInstance()
	{
		if (recordManager == null)
		{
			recordManager = new RecordManager();
		}
		return recordManager;
	}

	/** 开始录音，录到缓存目录下的新文件 */
	public void startRecord()
	{
		// The millisecond timestamp gives each recording its own file name.
		file = new File(AppContext.context.getCacheDir(), System.currentTimeMillis() + ".amr");
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.setOutputFile(file.getAbsolutePath());
		try
		{
			mediaRecorder.prepare();
			mediaRecorder.start();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/** 结束录音，返回录音文件 */
	public File endRecord()
	{
		if (mediaRecorder != null)
		{
			try
			{
				mediaRecorder.stop();
			}
			catch (RuntimeException e)
			{
				// 录音时间太短时stop会抛异常
				e.printStackTrace();
			}
			// Release and null the recorder even when stop fails, so that getVolume returns 0
			// afterwards and the next startRecord builds a fresh recorder.
			mediaRecorder.release();
			mediaRecorder = null;
		}
		return file;
	}

	/** 当前音量等级，0~7 */
	public int getVolume()
	{
		if (mediaRecorder == null)
			return 0;
		int amplitude = mediaRecorder.getMaxAmplitude();
		if (amplitude <= 1)
			return 0;
		// 分贝约0~90，分成8级
		double db = 20 * Math.log10(amplitude);
		// Example: an amplitude of 32767 gives about 90.3 dB, and 90.3 / 12 = 7.5, which is cast
		// to 7. An amplitude of 100 gives 40 dB, which is level 3.
		return Math.min(7, (int) (db / 12));
	}
}
