package com.torrovik;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

public class ServiceAudio extends Service {

	MediaPlayer mp;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A new start replaces the player that is playing, if any.
		if (mp != null) {
			mp.release();
		}
		mp= new MediaPlayer();

		try {
			String url =intent.getStringExtra("strUrl");
			mp.setDataSource(url);
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// The stream is prepared off the main thread, and plays once it is ready.
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					player.start();
				}
			});
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer player, int what, int extra) {
					Toast.makeText(getBaseContext(),"생방송 중이 아닙니다.", Toast.LENGTH_SHORT).show();
					return true;
				}
			});
			mp.prepareAsync();
		} catch (Exception e) {
			Toast.makeText(getBaseContext(),"생방송 중이 아닙니다.", Toast.LENGTH_SHORT).show();
		}
		Notification status = new Notification.Builder(this)
				.setPriority(Notification.PRIORITY_MIN)
				.setOngoing(false)
				.setAutoCancel(true).build();
		startForeground(10041004, status);

		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		// stop() throws unless the stream is playing, as when it is still preparing or failed.
		if (mp.isPlaying()) {
			mp.stop();
		}
		mp.release();
	}
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
