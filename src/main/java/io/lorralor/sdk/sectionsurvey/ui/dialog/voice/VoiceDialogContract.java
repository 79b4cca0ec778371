/*
 * The presenter handles record, stop, refresh, playback of the recording, submit and cancel. The
 * view owns the audio recorder, the audio player, the file and the controls. The presenter reads
 * the status, file path, question id, duration and time limit from the view, and drives the screen
 * through its show, hide, enable and progress calls.
 */
package io.lorralor.sdk.sectionsurvey.ui.dialog.voice;

import android.content.Context;

/**
 * The voice answer dialog (View, VoiceDialogView) and its presenter (VoiceDialogPresenter). Java,
 * so that the presenter reads the getters as properties while the dialog overrides them as
 * functions.
 */
public interface VoiceDialogContract {
    interface View {
        boolean audioFileExist();
        void cancelRecording();
        void disableAction();
        void dismissDialog();
        void enableSubmit(boolean enable);
        String getAudioFilePath();
        String getCurrentQuestionId();
        /**
         * The status type is nested in VoiceDialogView, not a shared enum like RecordingStatus in
         * the video dialog.
         */
        VoiceDialogView.VoiceRecordingStatus getCurrentRecordingStatus();
        double getDuration();
        /**
         * A plain int, so it cannot be null, unlike the video contract's Integer
         * getRecordingTimeInMilis.
         */
        int getMaxRecordingTimeInMilis();
        Context getViewContext();
        void hideRecordBtn();
        void hideRecordProgressbar();
        void hideRecordSec();
        void hideRefreshBtn();
        void hideStartAudioBtn();
        void hideStopBtn();
        void hideSubmitBtn();
        /**
         * Plays back the recorded file at audioPath.
         */
        void initAndStartAudioPlayer(String audioPath);
        void initAndStartAudioRecorder();
        void initRecordProgressbar(int progress);
        /**
         * Takes the same four values, in the same order, as the finish callback of
         * OnCellListener.recordMedia.
         */
        void onRecorded(String recordingId, String localPath, String transcript, Double duration);
        void refreshTranscribe();
        void removeAudioFile();
        void setCurrentStatus(VoiceDialogView.VoiceRecordingStatus status);
        void setEnableStopRecordBtn(boolean enable);
        void setEnabledRefreshRecordBtn(boolean enable);
        void setRecordProgressbar(int progress);
        void setRecordSec(String sec);
        void setRecordSecBackground(int bg);
        void showRecordBtn();
        void showRecordProgressbar();
        void showRecordSec();
        void showRefreshBtn();
        void showStartAudioBtn();
        void showStopBtn();
        void showSubmitProgress();
        void stopAudioPlayer();
        void stopAudioRecorder();
    }

    interface Presenter {
        void onCancel();
        void onClickRecord();
        void onRefresh();
        void onStartRecordedAudio();
        void onStopRecord();
        void onSubmit();
    }
}
