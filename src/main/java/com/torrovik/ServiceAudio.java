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
		mp= new MediaPlayer();

		try {
			String url =intent.getStringExtra("strUrl");
			mp.setDataSource(url);
			mp.prepare();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.start();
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
		mp.stop();
		mp.release();
	}
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
