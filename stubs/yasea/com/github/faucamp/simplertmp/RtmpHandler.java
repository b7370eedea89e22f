// Stand-in of the publishing library's RTMP handler: no registry serves the library, and no RTMP
// server is rebuilt here. It hands the publisher's RTMP callbacks on to the listener.
package com.github.faucamp.simplertmp;

import java.io.IOException;
import java.net.SocketException;

public class RtmpHandler {

    public interface RtmpListener {
        void onRtmpConnecting(String msg);
        void onRtmpConnected(String msg);
        void onRtmpVideoStreaming();
        void onRtmpAudioStreaming();
        void onRtmpStopped();
        void onRtmpDisconnected();
        void onRtmpVideoFpsChanged(double fps);
        void onRtmpVideoBitrateChanged(double bitrate);
        void onRtmpAudioBitrateChanged(double bitrate);
        void onRtmpSocketException(SocketException e);
        void onRtmpIOException(IOException e);
        void onRtmpIllegalArgumentException(IllegalArgumentException e);
        void onRtmpIllegalStateException(IllegalStateException e);
    }

    private final RtmpListener listener;

    public RtmpHandler(RtmpListener listener) {
        this.listener = listener;
    }

    public void notifyRtmpConnecting(String msg) {
        listener.onRtmpConnecting(msg);
    }

    public void notifyRtmpConnected(String msg) {
        listener.onRtmpConnected(msg);
    }

    public void notifyRtmpVideoBitrateChanged(double bitrate) {
        listener.onRtmpVideoBitrateChanged(bitrate);
    }

    public void notifyRtmpStopped() {
        listener.onRtmpStopped();
    }
}
