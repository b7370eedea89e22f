/*
 * Runs a landscape camera screen that publishes to an RTMP address taken from the launching intent
 * and can also record to a local MP4 file. onCreate builds one SrsPublisher, passes this activity
 * as its encode, RTMP and record listener, starts the camera and the encoder, then waits for taps.
 * The publish area starts or stops publishing, while the record button only sets a flag that the
 * next start reads. While live, a Timer counts seconds into the time label, and lifecycle methods
 * pause, resume or stop the publisher. Every exception callback goes through handleException, and
 * a finished recording is renamed to a timestamp.
 */
package com.torrovik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.faucamp.simplertmp.RtmpHandler;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import net.ossrs.yasea.SrsCameraView;
import net.ossrs.yasea.SrsEncodeHandler;
import net.ossrs.yasea.SrsPublisher;
import net.ossrs.yasea.SrsRecordHandler;

/**
 * The activity is the click listener for every button and the listener handed to all three
 * publisher handlers in onCreate.
 */
public class StreamActivity extends Activity implements View.OnClickListener, RtmpHandler.RtmpListener, SrsRecordHandler.SrsRecordListener, SrsEncodeHandler.SrsEncodeListener {

    private static final String TAG = "Yasea";
    /**
     * The leading slash lets this name be appended directly to the storage path below.
     * onRecordFinished looks for this same name when it renames the finished file.
     */
    private static final String RECORD_FILE_NAME = "/SmartLive.mp4";

    private Button btnRecord, btnFlash, btnSwitchCamera, btnMute;
    private TextView txtTime = null;
    private Button btnAppFinish = null;
    private RelativeLayout relPublish = null;
    /**
     * Replaced in onCreate by the "strUrl" intent extra and passed to startPublish each time
     * publishing starts.
     */
    private String mRtmpUrl = "";
    private String mRecPath = Environment.getExternalStorageDirectory().getPath() + RECORD_FILE_NAME;
    private SrsPublisher mPublisher = null;
    /**
     * True means the next start of publishing also starts recording to mRecPath, and the next stop
     * also stops it.
     */
    boolean mRecordState = false; // 레코드 상태
    /**
     * Seconds since publishing started. It is only changed on the UI thread: by the timer's posted
     * runnable and by the delayed reset.
     */
    private int mDurationTime = 0; // 방송 경과 시간
    private TimerTask mTask = null;
    /**
     * A new Timer is made on each start. It is cancelled when publishing stops and in onDestroy.
     */
    private Timer mTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_stream);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);

        layoutInit();

        // 방송송출 준비
        mPublisher = new SrsPublisher((SrsCameraView) findViewById(R.id.glsurfaceview_camera));
        // Each handler wraps this activity, so the publisher's events arrive at the callback
        // methods further down.
        mPublisher.setEncodeHandler(new SrsEncodeHandler(this));
        mPublisher.setRtmpHandler(new RtmpHandler(this));
        mPublisher.setRecordHandler(new SrsRecordHandler(this));
        // Camera 0 is where switchCamera starts cycling from.
        mPublisher.setCameraId(0);

        mPublisher.setScreenOrientation(Configuration.ORIENTATION_LANDSCAPE);
        // Preview and output share one 1280x720 size to match the locked landscape orientation.
        mPublisher.setPreviewResolution(1280, 720);
        mPublisher.setOutputResolution(1280, 720);
        mPublisher.startCamera();

        Intent intent = getIntent();
        mRtmpUrl = intent.getStringExtra("strUrl");
        String bitString = intent.getStringExtra("strBit");

        // "2500" gives setVideoBitrate(2500). An empty string or a non-number such as "abc" falls
        // back to HD mode.
        if(!bitString.equals("")) {
            try {
                mPublisher.setVideoBitrate(Integer.parseInt(bitString));
            } catch (NumberFormatException e) {
                mPublisher.setVideoHDMode();
            }
        } else {
            mPublisher.setVideoHDMode();
        }

        // The bitrate is chosen before encoding starts. Publishing itself waits until the publish
        // area is tapped.
        mPublisher.startEncode();
    }

    // 초기화
    private void layoutInit() {
        btnRecord = (Button) findViewById(R.id.record);
        relPublish = (RelativeLayout) findViewById(R.id.publish);
        txtTime = (TextView) findViewById(R.id.time);
        btnMute = (Button) findViewById(R.id.mute);
        btnFlash = (Button) findViewById(R.id.flash);
        btnSwitchCamera = (Button) findViewById(R.id.swCam);
        btnAppFinish = (Button) findViewById(R.id.finish);

        btnRecord.setOnClickListener(this);
        relPublish.setOnClickListener(this);
        btnMute.setOnClickListener(this);
        btnFlash.setOnClickListener(this);
        btnSwitchCamera.setOnClickListener(this);
        btnAppFinish.setOnClickListener(this);
    }

    // OnClick 모음
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.finish: // 'X' 버튼일때
                appFinish();
                break;
            case R.id.flash: // 'Flash' 버튼일때
                // false selects the toggle path in setFlash, not the forced-off path.
                setFlash(false);
                break;
            case R.id.mute:	// 'Mic' 버튼일때
                setMute();
                break;
            case R.id.publish: // '방송하기' 버튼일때
                // Both branches end in setPublish, which checks isPublishStarted again itself.
                // When not publishing, stopPublish runs first, and setPublish then starts
                // publishing.
                if (mPublisher.isPublishStarted()) { // 방송 중이면
                    setPublish();
                } else { // 방송 정지이면
                    mPublisher.stopPublish();
                    setPublish();
                }
                break;
            case R.id.record: // '녹화' 버튼일때
                setRecord();
                break;
            case R.id.swCam: // '카메라 전환' 버튼일때
                switchCamera();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the publish area each time the screen returns to the foreground.
        if (relPublish != null) {
            relPublish.setEnabled(true);
        }

        // Paired with pauseRecord in onPause, so a running recording is held while the activity is
        // in the background.
        mPublisher.resumeRecord();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPublisher.pauseRecord();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops publishing and recording, and cancels the timer so no tick is posted after the
        // activity is gone.
        mPublisher.stopPublish();
        mPublisher.stopRecord();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /*
    * 화면 회전시 호출
    * */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("==============", "onConfigurationChanged() orientation = " + newConfig.orientation);
        super.onConfigurationChanged(newConfig);
        // Encoding and recording are stopped before the orientation changes. Encoding restarts
        // only if still publishing, and the camera restarts last. Recording is not restarted here,
        // even when mRecordState is set.
        mPublisher.stopEncode();
        mPublisher.stopRecord();
        mPublisher.setScreenOrientation(newConfig.orientation);
        if (mPublisher.isPublishStarted()) {
            mPublisher.startEncode();
        }
        mPublisher.startCamera();
    }

    // 레코드
    private void setRecord() {
        Log.d("==============", "setRecord() record state = " + mPublisher.isRecordStarted());
        // The flag only changes while no recording is running. For example, with the flag false a
        // tap shows save_pressed and sets it true, and the next publish start then records.
        if(!mPublisher.isRecordStarted()) {
            if (mRecordState) {
                btnRecord.setBackgroundResource(R.mipmap.save_normal);
            } else {
                btnRecord.setBackgroundResource(R.mipmap.save_pressed);
            }
            mRecordState = !mRecordState;
        }
    }

    // 방송 하기
    private void setPublish() {
        Log.d("==============", "setPublish() publish state = " + mPublisher.isPublishStarted());
        // Starting records first when armed, forces the hardware encoder, publishes to mRtmpUrl
        // and starts the timer. Stopping undoes each step in turn.
        if (!mPublisher.isPublishStarted()) {
            if(mRecordState) {
                mPublisher.startRecord(mRecPath);
            }
            mPublisher.switchToHardEncoder();
            mPublisher.startPublish(mRtmpUrl);
            // While live, the X button cannot close the screen. The back key still reaches
            // appFinish through onBackPressed.
            btnAppFinish.setEnabled(false);
            relPublish.setBackgroundResource(R.mipmap.timer_when_running);

            printCallDurationStart(); // 타이머 시작
        } else {
            if(mRecordState) {
                mPublisher.stopRecord();
            }
            mPublisher.stopPublish();
            btnAppFinish.setEnabled(true);
            relPublish.setBackgroundResource(R.mipmap.timer_when_stopped);

            printCallDurationStop(); // 타이머 종료
        }
    }

    // '음소거' 상태
    private void setMute() {
        Log.d("==============", "setMute() mute state = " + mPublisher.isMuted());
        // The icon shows the state being switched to, then the publisher is flipped to the
        // opposite of what it reported.
        boolean muteState = mPublisher.isMuted(); // 음소거 상태
        if(!muteState) {
            btnMute.setBackgroundResource(R.mipmap.microphone_off);
        } else {
            btnMute.setBackgroundResource(R.mipmap.microphone_on);
        }
        mPublisher.switchMute(!muteState);
    }

    // Flash
    private void setFlash(boolean val) {
        Log.d("==============", "setFlash() flash state = " + "off".equals(mPublisher.getFlashState()));
        boolean hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH); // 플래시 기능 지원 여부
        // true forces the flash off without any checks. switchCamera uses this when it leaves
        // camera 0.
        if(val) {
            btnFlash.setBackgroundResource(R.mipmap.flash_off);
            mPublisher.setFlashMode("off");
        } else if ((mPublisher.getCamraId() + 1) % Camera.getNumberOfCameras() != 1) {
            Toast.makeText(getApplicationContext(), "Flash 기능을 지원하지 않습니다.", Toast.LENGTH_SHORT).show();
        } else if (hasFlash == false) {
            Toast.makeText(getApplicationContext(), "Flash 기능을 지원하지 않습니다.", Toast.LENGTH_SHORT).show();
        } else if ("off".equals(mPublisher.getFlashState())) {
            btnFlash.setBackgroundResource(R.mipmap.flash_on);
            mPublisher.setFlashMode("torch");
        } else {
            btnFlash.setBackgroundResource(R.mipmap.flash_off);
            mPublisher.setFlashMode("off");
        }

    }

    // 카메라 전환
    private void switchCamera() {
        Log.d("==============", "switchCamera() camera state = " + (mPublisher.getCamraId() + 1) % Camera.getNumberOfCameras());
        // The count check keeps the modulo below from dividing by zero.
        if (Camera.getNumberOfCameras() > 0) {
            // Cycles to the next id. With two cameras, id 0 becomes 1 and id 1 wraps to 0.
            int cameraDirection = (mPublisher.getCamraId() + 1) % Camera.getNumberOfCameras();
            mPublisher.switchCameraFace(cameraDirection);
            // CAMERA_FACING_BACK is 0, so moving to any id other than 0 forces the flash off and
            // resets its icon.
            if(cameraDirection != Camera.CameraInfo.CAMERA_FACING_BACK) {
                setFlash(true);
            }
        }
    }

    @Override
    public void onBackPressed() { // 백버튼은 방송 종료
        appFinish();
    }

    // 방송 종료
    private void appFinish() {
        Log.d("==============", "appFinish()");
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("종료");
        dialog.setMessage("방송을 종료하시겠습니까?");
        // Back and outside taps cannot dismiss the dialog. The null negative listener just closes
        // it and leaves the screen open.
        dialog.setCancelable(false);
        dialog.setPositiveButton("종료", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNegativeButton("취소", null);
        dialog.show();
    }

    // 방송 경과 타이머 시작
    public void printCallDurationStart() {
        Log.d("==============", "printCallDurationStart()");
        mTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so the counter and the label are
                // updated through the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDurationTime++;

                        if (txtTime != null) {
                            StringBuilder sb = new StringBuilder();
                            // 45 seconds gives "00:45". 75 gives minute 1, shown as "01:", then
                            // second 15, giving "01:15". From 100 minutes on, the minute part has
                            // three digits.
                            if (mDurationTime < 60) {
                                sb.append("00:");
                            } else {
                                int minute = mDurationTime / 60;
                                if (minute <= 9) {
                                    sb.append("0");
                                }

                                sb.append(minute + ":");
                            }

                            int second = mDurationTime % 60;
                            if (second <= 9) {
                                sb.append("0");
                            }
                            sb.append(second);

                            txtTime.setText(sb.toString());
                        }
                    }
                });
            }
        };

        mTimer = new Timer();
        // First tick after one second, then one per second.
        mTimer.schedule(mTask, 1000, 1000);
    }

    // 방송 경과 타이머 종료
    public void printCallDurationStop() {
        Log.d("==============", "printCallDurationStop()");
        // If no timer was ever started, this returns without resetting the label.
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            return;
        }

        // 타이머 초기화해주기 위해 핸들러 사용
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 300 ms after cancel() on the thread that created the Handler, which is the
                // UI thread when reached from onClick. A tick already posted before cancel runs
                // ahead of this reset.
                mDurationTime = 0;
                txtTime.setText("00:00");
            }
        }, 300); // delay 300 ms
    }

    private String transNum(int num) {
        // 7 gives "07", and 12 gives "12".
        return num >= 10 ? String.valueOf(num) : "0" + String.valueOf(num);
    }


    // 예외 처리
    private void handleException(Exception e) {
        // Shows the exception message, then stops publishing and recording. The catch keeps a
        // failure while stopping from escaping; it is only logged. The timer and the buttons are
        // left as they were.
        try {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.d("==============", "handleException() Exception = " + e.toString());
            mPublisher.stopPublish();
            mPublisher.stopRecord();
        } catch (Exception e1) {
            Log.e("==============", "Exception = " + e1.toString());
        }
    }

    // 콜백 함수들
    @Override
    public void onRtmpConnecting(String msg) {
        Log.d("==============", "onRtmpConnecting() message = " + msg);
    }

    @Override
    public void onRtmpConnected(String msg) {
        Log.d("==============", "onRtmpConnected() message = " + msg);
    }

    @Override
    public void onRtmpVideoStreaming() {
        Log.d("==============", "onRtmpVideoStreaming()");
    }

    @Override
    public void onRtmpAudioStreaming() {
        Log.d("==============", "onRtmpAudioStreaming()");
    }

    @Override
    public void onRtmpStopped() {
        Log.d("==============", "onRtmpStopped()");
    }

    @Override
    public void onRtmpDisconnected() {
        Log.d("==============", "onRtmpDisconnected()");
    }

    @Override
    public void onRtmpVideoFpsChanged(double fps) {
        Log.i(TAG, String.format("Output Fps: %f", fps));
    }

    @Override
    public void onRtmpVideoBitrateChanged(double bitrate) {
        int rate = (int) bitrate;
        // Values of 1000 and above are logged in kbps: 2500 prints "2.500000 kbps". Smaller ones
        // such as 800 print "800 bps".
        if (rate / 1000 > 0) {
            Log.i(TAG, String.format("Video bitrate: %f kbps", bitrate / 1000));
        } else {
            Log.i(TAG, String.format("Video bitrate: %d bps", rate));
        }
    }

    @Override
    public void onRtmpAudioBitrateChanged(double bitrate) {
        int rate = (int) bitrate;
        if (rate / 1000 > 0) {
            Log.i(TAG, String.format("Audio bitrate: %f kbps", bitrate / 1000));
        } else {
            Log.i(TAG, String.format("Audio bitrate: %d bps", rate));
        }
    }

    @Override
    public void onRtmpSocketException(SocketException e) {
        // All four RTMP exception callbacks share handleException.
        handleException(e);
    }

    @Override
    public void onRtmpIOException(IOException e) {
        handleException(e);
    }

    @Override
    public void onRtmpIllegalArgumentException(IllegalArgumentException e) {
        handleException(e);
    }

    @Override
    public void onRtmpIllegalStateException(IllegalStateException e) {
        handleException(e);
    }

    @Override
    public void onRecordPause() {
        // Reports the pause and resume triggered through onPause and onResume.
        Toast.makeText(getApplicationContext(), "Record paused", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRecordResume() {
        Toast.makeText(getApplicationContext(), "Record resumed", Toast.LENGTH_SHORT).show();
        Log.d("==============", "onRecordResume()");
    }

    @Override
    public void onRecordStarted(String msg) {
        Log.d("==============", "onRecordStarted() message = " + msg);
    }

    /**
     * 녹화가 끝나면 녹화 파일 이름을 현재 시각(yyyyMMdd_HHmmss)으로 바꾼다.
     */
    @Override
    public void onRecordFinished(String msg) {
        Log.i(TAG, "onRecordFinished: " + msg);
        // Keeps the directory up to and including its last slash: "/a/b/SmartLive.mp4" gives
        // "/a/b/".
        String path = msg.substring(0, msg.lastIndexOf("/") + 1); // 경로
        // 파일명 생성
        Calendar c = Calendar.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append(c.get(Calendar.YEAR));
        // Calendar months count from zero, so one is added. transNum pads each field to two
        // digits, giving a yyyyMMdd_HHmmss name.
        sb.append(transNum(c.get(Calendar.MONTH) + 1));
        sb.append(transNum(c.get(Calendar.DAY_OF_MONTH)));
        sb.append("_");
        sb.append(transNum(c.get(Calendar.HOUR_OF_DAY)));
        sb.append(transNum(c.get(Calendar.MINUTE)));
        sb.append(transNum(c.get(Calendar.SECOND)));

        // The source name is rebuilt from RECORD_FILE_NAME, so the rename only finds recordings
        // made to mRecPath. The result of renameTo is only logged.
        File filePre = new File(path, RECORD_FILE_NAME);
        File fileNow = new File(path, sb.toString() + ".mp4");

        boolean result = filePre.renameTo(fileNow); // 이름 변경
        if (result) {
            Log.i(TAG, "변경 성공 : " + sb.toString());
        } else {
            Log.i(TAG, "변경 실패");
        }
    }

    @Override
    public void onRecordIOException(IOException e) {
        // Record and encode errors also go to handleException, which stops publishing as well.
        handleException(e);
    }

    @Override
    public void onRecordIllegalArgumentException(IllegalArgumentException e) {
        handleException(e);
    }

    @Override
    public void onNetworkWeak() {
        // Network warnings only show a toast and a log line. Publishing goes on as it was.
        Toast.makeText(getApplicationContext(), "Network weak", Toast.LENGTH_SHORT).show();
        Log.d("==============", "onNetworkWeak()");
    }

    @Override
    public void onNetworkResume() {
        Toast.makeText(getApplicationContext(), "Network resume", Toast.LENGTH_SHORT).show();
        Log.d("==============", "onNetworkResume()");
    }

    @Override
    public void onEncodeIllegalArgumentException(IllegalArgumentException e) {
        handleException(e);
    }
}
