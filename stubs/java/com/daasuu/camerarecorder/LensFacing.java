/*
 * Stand-in for the camera recorder library's lens choice (com.daasuu CameraRecorder-android 0.1.0
 * LensFacing).
 */
package com.daasuu.camerarecorder;

public enum LensFacing {
    FRONT, BACK
}
