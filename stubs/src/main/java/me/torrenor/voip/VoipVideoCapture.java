/*
 * Stand-in for the media engine's (me.torrenor.voip) camera. While started it is a device that gives a blank
 * (mid-grey) frame of the configured size to the engine's VideoCallback.previewImage ten times a second.
 */
package me.torrenor.voip;

import android.widget.RelativeLayout;

import java.util.Arrays;

/**
 * start launches the capture thread only when none is running; stop interrupts it and clears the
 * field so that a later start makes a new one. Every 100 ms the thread reads the current param,
 * front, faceLift and the engine's callback. It skips the frame while paused or while no callback
 * is set. Each frame holds width*height*3/2 bytes, so 640x480 gives 460800, with rotation 3 for
 * the front camera and 1 for the back.
 */
public class VoipVideoCapture {

    public static class CaptureParam {
        public int width;
        public int height;

        public CaptureParam(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private final VoipAndroid voip;
    private CaptureParam param;
    private float faceLift;
    private volatile boolean front = true;
    private volatile boolean paused;
    private Thread device;

    public VoipVideoCapture(VoipAndroid voip, CaptureParam param) {
        this.voip = voip;
        this.param = param;
    }

    /** Returns 0 when the device runs. */
    public synchronized int start(boolean front, VoipConfig config, RelativeLayout previewParent) {
        this.front = front;
        paused = false;
        if (device == null) {
            device = new Thread(this::run, "VoipVideoCapture");
            device.setDaemon(true);
            device.start();
        }
        return 0;
    }

    public synchronized void stop() {
        if (device != null) {
            device.interrupt();
            device = null;
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void setFaceLift(float faceLift) {
        this.faceLift = faceLift;
    }

    public synchronized void updateParams(CaptureParam param) {
        this.param = param;
    }

    private void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            VoipAndroid.VideoCallback callback = voip.videoCallback;
            if (paused || callback == null) {
                continue;
            }
            CaptureParam p = param;
            VoipImage frame = new VoipImage();
            frame.width = p.width;
            frame.height = p.height;
            frame.data = new byte[p.width * p.height * 3 / 2];
            Arrays.fill(frame.data, (byte) 128);
            frame.isFrontCamera = front;
            frame.rotation = front ? 3 : 1;
            frame.facelift = faceLift;
            callback.previewImage(frame);
        }
    }
}
