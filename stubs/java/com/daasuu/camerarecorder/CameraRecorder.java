/*
 * Stand-in for the camera recorder library (com.daasuu CameraRecorder-android 0.1.0
 * CameraRecorder): no camera and no encoder. start keeps the path and the time; stop writes a
 * small text file there as the "recording" (the recorder's sizes, lens and the milliseconds it
 * ran), so the video dialog finds a file once recording stops.
 */
package com.daasuu.camerarecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class CameraRecorder {
    private final CameraRecordListener listener;
    private final LensFacing lensFacing;
    private final int videoWidth;
    private final int videoHeight;
    private final int cameraWidth;
    private final int cameraHeight;
    private String path;
    private long startedAt;

    CameraRecorder(CameraRecordListener listener, LensFacing lensFacing,
                   int videoWidth, int videoHeight, int cameraWidth, int cameraHeight) {
        this.listener = listener;
        this.lensFacing = lensFacing;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.cameraWidth = cameraWidth;
        this.cameraHeight = cameraHeight;
        if (listener != null) {
            listener.onGetFlashSupport(lensFacing == LensFacing.BACK);
        }
    }

    public synchronized void start(String filePath) {
        path = filePath;
        startedAt = System.currentTimeMillis();
        if (listener != null) {
            listener.onRecordStart();
        }
    }

    // Writes the "recording" once per start; a stop without a start does nothing.
    public synchronized void stop() {
        if (path == null) {
            return;
        }
        String text = "camera recorder stand-in: video " + videoWidth + "x" + videoHeight + ", camera "
                + cameraWidth + "x" + cameraHeight + ", lens " + lensFacing + ", "
                + (System.currentTimeMillis() - startedAt) + " ms\n";
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            if (listener != null) {
                listener.onRecordComplete();
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
        path = null;
    }

    public synchronized void release() {
        if (listener != null) {
            listener.onCameraThreadFinish();
        }
    }
}
