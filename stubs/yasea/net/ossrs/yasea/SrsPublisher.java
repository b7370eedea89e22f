// Stand-in of the publishing library's publisher: no registry serves the library, and the camera,
// the encoder and the RTMP server are not rebuilt here. It keeps the state that the app asks about
// and hands its callbacks on to the handlers; a recording is an empty file at the given path.
package net.ossrs.yasea;

import com.github.faucamp.simplertmp.RtmpHandler;

import java.io.File;
import java.io.IOException;

/**
 * Publishing never reaches a network here. startPublish reports connecting, connected and the
 * stored bitrate to the RTMP handler at once, on the calling thread. The library instead connects
 * on a background worker. The record calls only set flags and report to the record handler.
 */
public class SrsPublisher {

    private RtmpHandler rtmpHandler;
    private SrsRecordHandler recordHandler;

    private int cameraId;
    private int videoBitrate = 500 * 1024;
    private boolean publishing;
    private boolean recording;
    private boolean recordPaused;
    private String recordPath;
    private boolean muted;
    private String flashMode = "off";

    public SrsPublisher(SrsCameraView view) {
    }

    public void setEncodeHandler(SrsEncodeHandler handler) {
    }

    public void setRtmpHandler(RtmpHandler handler) {
        rtmpHandler = handler;
    }

    public void setRecordHandler(SrsRecordHandler handler) {
        recordHandler = handler;
    }

    public void setCameraId(int id) {
        cameraId = id;
    }

    public int getCamraId() {
        return cameraId;
    }

    public void switchCameraFace(int id) {
        cameraId = id;
    }

    public void setScreenOrientation(int orientation) {
    }

    public void setPreviewResolution(int width, int height) {
    }

    public void setOutputResolution(int width, int height) {
    }

    public void startCamera() {
    }

    public void setVideoBitrate(int bitrate) {
        videoBitrate = bitrate;
    }

    public void setVideoHDMode() {
        videoBitrate = 1200 * 1024;
    }

    public void switchToHardEncoder() {
    }

    public void startEncode() {
    }

    public void stopEncode() {
    }

    public void startPublish(String url) {
        publishing = true;
        rtmpHandler.notifyRtmpConnecting("Connecting to " + url);
        rtmpHandler.notifyRtmpConnected("Connected to " + url);
        rtmpHandler.notifyRtmpVideoBitrateChanged(videoBitrate);
    }

    public void stopPublish() {
        if (publishing) {
            publishing = false;
            rtmpHandler.notifyRtmpStopped();
        }
    }

    public boolean isPublishStarted() {
        return publishing;
    }

    public boolean startRecord(String path) {
        try {
            File file = new File(path);
            file.createNewFile();
        } catch (IOException e) {
            recordHandler.notifyRecordIOException(e);
            return false;
        }
        recording = true;
        recordPaused = false;
        recordPath = path;
        recordHandler.notifyRecordStarted(path);
        return true;
    }

    public void pauseRecord() {
        if (recording && !recordPaused) {
            recordPaused = true;
            recordHandler.notifyRecordPause();
        }
    }

    public void resumeRecord() {
        if (recording && recordPaused) {
            recordPaused = false;
            recordHandler.notifyRecordResume();
        }
    }

    public void stopRecord() {
        if (recording) {
            recording = false;
            recordHandler.notifyRecordFinished(recordPath);
        }
    }

    public boolean isRecordStarted() {
        return recording;
    }

    public void switchMute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setFlashMode(String mode) {
        flashMode = mode;
    }

    public String getFlashState() {
        return flashMode;
    }
}
