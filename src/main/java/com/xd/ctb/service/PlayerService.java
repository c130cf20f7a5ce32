/*
 * Plays one network audio stream at a time for callers that start this service with an "audio_url"
 * extra. onStartCommand compares the new URL with currentUrl, always tears down any current player
 * through stopPlay, then either stops the service or hands the URL to play. play builds a
 * MediaPlayer that prepares asynchronously and starts itself once ready. On completion, or if
 * setup throws, the player is released and the service stops. mediaPlayer and currentUrl are set
 * together in play and cleared together in stopPlay.
 */
package com.xd.ctb.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * 播放网络音频，Intent中传"audio_url"；正在播放同一个地址时再次启动则停止播放
 */
public class PlayerService extends Service
{
	/**
	 * Null whenever nothing is preparing or playing.
	 */
	private MediaPlayer mediaPlayer;
	private String currentUrl;

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means clients cannot bind, so the service is driven only by start
		// intents.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String url = intent == null ? null : intent.getStringExtra("audio_url");
		// This comparison must come before stopPlay, which clears currentUrl. For example, while
		// "A" plays, a second start with "A" gives same = true and ends playback, while "B" gives
		// false and switches to "B".
		boolean same = url != null && url.equals(currentUrl);
		// The earlier player is released in both branches, so two streams never overlap.
		stopPlay();
		if (url == null || same)
		{
			stopSelf();
		}
		else
		{
			play(url);
		}
		// The service is not recreated after its process is killed, because no URL would be
		// available to resume with.
		return START_NOT_STICKY;
	}

	private void play(String url)
	{
		// Set before preparing, so a repeated start during the asynchronous prepare already counts
		// as the same URL and stops it.
		currentUrl = url;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				// Playback starts only once prepareAsync has finished, so onStartCommand returns
				// without waiting on the network.
				mp.start();
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// 播放完毕
				stopPlay();
				stopSelf();
			}
		});
		try
		{
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		}
		catch (Exception e)
		{
			// If setDataSource or prepareAsync throws, there is nothing to play, so the half-built
			// player is released and the service ends.
			e.printStackTrace();
			stopPlay();
			stopSelf();
		}
	}

	private void stopPlay()
	{
		// Does nothing when no player exists, so onStartCommand, the listeners and onDestroy may
		// all call it freely.
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
			currentUrl = null;
		}
	}

	@Override
	public void onDestroy()
	{
		// Releases the native player if the service is destroyed in the middle of playback.
		stopPlay();
		super.onDestroy();
	}
}
