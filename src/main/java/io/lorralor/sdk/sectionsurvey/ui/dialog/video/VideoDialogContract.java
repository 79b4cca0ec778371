/*
 * The presenter decides what happens on camera switch, record, start, stop, refresh, submit and
 * cancel. The view owns the camera recorder, the video file and every control. The presenter reads
 * state through the view's getters, such as the current status, file path and existence, question
 * id and duration. It changes the screen only through the view's show, hide and enable calls.
 */
package io.lorralor.sdk.sectionsurvey.ui.dialog.video;

import android.content.Context;

/**
 * The video answer dialog (View, VideoDialogView) and its presenter (VideoDialogPresenter). Java,
 * so that the presenter reads the getters as properties while the dialog overrides them as
 * functions.
 */
public interface VideoDialogContract {
    interface View {
        void cancelRecording();
        /**
         * An Integer, so it may be null. Kotlin code sees it as a platform type and must handle
         * null itself.
         */
        Integer getRecordingTimeInMilis();
        boolean isFrontCam();
        void dismissDialog();
        void showCameraProgressbar();
        void hideCameraProgressbar();
        void buildRecorder();
        void initRecordProgressbar();
        void displayDirectTab(boolean isFrontCamera);
        Context getViewContext();
        void hideRecordBtn();
        void showRecordBtn();
        void showSubmitProgress();
        void setCamDirectionAlpha(float value);
        void disableAction();
        void hideStopRecordBtn();
        void showStopRecordBtn();
        /**
         * Together with updateCurrentStatus, this is how the presenter tracks where the dialog is
         * among ready, readyCount, recording and recorded.
         */
        RecordingStatus getCurrentRecordingStatus();
        boolean videoFileExist();
        void setEnabledRefreshRecordBtn(boolean isEnabled);
        void setEnableStopRecordBtn(boolean isEnabled);
        String getVideoFilePath();
        void startCameraRecorder(String path);
        void stopCameraRecorder();
        void clearRecorder();
        String getBase64String(String filePath);
        void hideSubmitBtn();
        void stopRecord();
        /**
         * Takes the same four values, in the same order, as the finish callback of
         * OnCellListener.recordMedia.
         */
        void onRecorded(String recordingId, String localPath, String transcript, Double duration);
        void enableSubmit(boolean isEnabled);
        void updateCurrentStatus(RecordingStatus status);
        void hideRecordSec();
        void showRecordSec();
        void removeVideoFile();
        void setRecordSecBackground(int backgroundRes);
        void setRecordSec(String sec);
        void setRecordProgressbar(int value);
        void hideStartVideoBtn();
        void showStartVideoBtn();
        String getQuestionId();
        /**
         * Unlike getDuration in the voice contract, this takes the file path to measure.
         */
        double getDuration(String videoFilePath);
    }

    interface Presenter {
        void camDirection(boolean isFrontCam);
        void onCancel();
        void onClickRecord();
        void onRefresh();
        void onStartRecord();
        void onStopRecord();
        void onSubmit();
    }
}
