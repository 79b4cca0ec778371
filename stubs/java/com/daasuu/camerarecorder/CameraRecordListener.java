/*
 * Stand-in for the camera recorder library's listener (com.daasuu CameraRecorder-android 0.1.0
 * CameraRecordListener).
 */
package com.daasuu.camerarecorder;

public interface CameraRecordListener {
    void onGetFlashSupport(boolean flashSupport);

    void onRecordStart();

    void onRecordComplete();

    void onError(Exception exception);

    void onCameraThreadFinish();
}
