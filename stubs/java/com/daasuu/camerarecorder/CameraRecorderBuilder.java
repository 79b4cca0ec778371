/*
 * Stand-in for the camera recorder library's builder (com.daasuu CameraRecorder-android 0.1.0
 * CameraRecorderBuilder): keeps the sizes, lens and listener for the recorder it builds; the
 * activity and preview surface are not used.
 */
package com.daasuu.camerarecorder;

import android.app.Activity;
import android.opengl.GLSurfaceView;

public class CameraRecorderBuilder {
    private CameraRecordListener listener;
    private LensFacing lensFacing = LensFacing.FRONT;
    private int videoWidth = 720;
    private int videoHeight = 1280;
    private int cameraWidth = 1280;
    private int cameraHeight = 720;

    public CameraRecorderBuilder(Activity activity, GLSurfaceView glView) {
    }

    public CameraRecorderBuilder videoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        return this;
    }

    public CameraRecorderBuilder cameraSize(int width, int height) {
        cameraWidth = width;
        cameraHeight = height;
        return this;
    }

    public CameraRecorderBuilder lensFacing(LensFacing lensFacing) {
        this.lensFacing = lensFacing;
        return this;
    }

    public CameraRecorderBuilder cameraRecordListener(CameraRecordListener listener) {
        this.listener = listener;
        return this;
    }

    public CameraRecorder build() {
        return new CameraRecorder(listener, lensFacing, videoWidth, videoHeight, cameraWidth, cameraHeight);
    }
}
