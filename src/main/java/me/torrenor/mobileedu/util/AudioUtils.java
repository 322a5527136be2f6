/*
 * Wraps the voip manager's audio-message recorder and player in one app-wide instance, and uses
 * boolean flags to keep recording and playback apart. startRecord stops any current playback
 * before recording. play is ignored while recording, and it stops a playing message before
 * starting the next. stopPlay runs its success callback synchronously, so the follow-up step
 * starts as soon as the stop is done. A player notify reaches processAudioFinish on the UI thread,
 * which clears the playing state, reports full progress and unregisters the listener.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.listener.PlayProgressCallback;
import me.torrenor.mobileedu.util.interfaces.IAudioUtils;
import me.torrenor.voip.VoipAndroid;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean(scope = EBean.Scope.Singleton)
public class AudioUtils implements IAudioUtils {


    /**
     * Set only by afterInjection; while it is false, getAudioFileDuration shows a toast and
     * returns 0.
     */
    private boolean initSuccessFlag = false;
    /**
     * These flags keep the two modes apart; finishRecord and stopPlay act only when the matching
     * flag is set.
     */
    private boolean isRecording = false;
    private boolean isPlaying = false;
    private boolean isStopping = false;

    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipManager;

    @Bean(FileHandler.class)
    IFileHandler fileHandler;

    @App
    MainApp app;

    /**
     * Status listener of the message now playing; each doPlay replaces it, and it is told
     * playStopped on stop or completion.
     */
    private PlayStatusCallBack callback;
    /**
     * Id of the message now playing; stopPlay resets it to 0, and isSameAudio compares against it.
     */
    private int audioMsgPid;
    /**
     * processAudioFinish reports 1.0 progress through this when playback ends with result 0, so
     * set it before playing.
     */
    public PlayProgressCallback progressCallback = null;

    @RootContext
    Context context;

    @AfterInject
    public void afterInjection() {
        initSuccessFlag = true;
    }

    @UiThread
    void showFailedTip() {
        app.toast(R.string.tips_audiorecorder_init_failed);
    }

    @Override
    public void startRecord(final String fileUrl, final StartRecordCallback callback) {
        if (isPlaying) {
            // The stop callback runs inside stopPlay itself, so recording starts only if that stop
            // went through.
            stopPlay(new StopPlaySuccessCallback() {
                @Override
                public void onSuccess() {
                    startRecordP(fileUrl, callback);
                }
            });
        } else {
            startRecordP(fileUrl, callback);
        }
    }

    private void startRecordP(String fileUrl, final StartRecordCallback callback) {
        Utils.debug("Audio: StartRecord start. isRecording:" + isRecording);
        // A second start while recording does nothing and leaves the first recording in place.
        if (!isRecording) {
            voipManager.recordAudioMessage(fileUrl, new VoipAndroid.AudioMsgRecorderCallback() {
                @Override
                public void audioMsgRecorderNotify(int ret) {
                    // Result -4 calls onRecordEnd but leaves isRecording set, so finishRecord
                    // still stops the recorder. Any other negative result clears the flag and
                    // reports failure, and zero or positive marks recording as started.
                    if (ret == -4) {
                        if (callback != null) {
                            callback.onRecordEnd();
                        }
                        Utils.debug("Audio: Record overlong.");
                    } else if (ret < 0 && ret != -4) {
                        isRecording = false;
                        if (callback != null) {
                            callback.onFail();
                        }
                        Utils.debug("Audio: StartRecord fail.");
                    } else {
                        isRecording = true;
                        if (callback != null) {
                            callback.onStartSuccess();
                        }
                        Utils.debug("Audio: StartRecord succ.");
                    }

                }

                @Override
                public void audioMsgData(byte[] data, int length, boolean hasEnd) {
                    // Recorded chunks, with their length and end flag, are forwarded unchanged to
                    // the caller's callback.
                    if (callback != null) {
                        callback.onRecordData(data, length, hasEnd);
                    }
                }
            });

            // The flag and onStartSuccess are set as soon as the recorder is asked to start,
            // without waiting for the notify. A later failure notify then clears the flag and
            // calls onFail.
            isRecording = true;
            if (callback != null) {
                callback.onStartSuccess();
            }
        }
    }

    @Override
    public void finishRecord() {
        Utils.debug("Audio: FinishRecord start. isRecording:" + isRecording);
        if (isRecording) {
            voipManager.stopRecordingAudioMessage();
            isRecording = false;
        }
    }

    @Override
    public long getAudioFileDuration(String fileUrl) {
        if (initSuccessFlag) {
            return voipManager.getAudioMessageDuration(fileUrl);
        } else {
            showFailedTip();
            return 0;
        }
    }

    @Override
    public void play(final String filePath, final int pid, final PlayStatusCallBack playStatusCallBack) {
        // Play requests made while recording are dropped, and no callback is called.
        if (!isRecording) {
            if (isPlaying) {
                stopPlay(new StopPlaySuccessCallback() {
                    @Override
                    public void onSuccess() {
                        doPlay(filePath, pid, playStatusCallBack);
                    }
                });
            } else {
                doPlay(filePath, pid, playStatusCallBack);
            }
        }
    }

    private void doPlay(final String filePath, final int pid, final PlayStatusCallBack playStatusCallBack) {
        // State is set before the player starts, so stopPlay and isSameAudio treat this message as
        // current. playStarted fires right after the request, not on a player notify.
        callback = playStatusCallBack;
        isPlaying = true;
        audioMsgPid = pid;
        Utils.debug("AudioTest doPlay: " + filePath);
        voipManager.startPlayingAudioMessage(filePath, new VoipAndroid.AudioMsgPlayerCallback() {
            @Override
            public void audioMsgPlayerNotify(int i) {
                processAudioFinish(i);
            }
        });
        playStatusCallBack.playStarted();
    }

    /**
     * Result 0 counts as a normal end and pushes progress 1.0 for the current message. Any result
     * ends playback and clears the manager's listener.
     */
    @UiThread
    void processAudioFinish(int ret) {
        Utils.debug("AudioTest audioMsgPlayerNotify: " + ret);
        isPlaying = false;
        if (ret == 0) {
            progressCallback.onProgress(1.0, audioMsgPid);
        }
        callback.playStopped();
        // 播放完消息，反注册通知
        voipManager.updateAudioMessageListener(null);
    }


    @Override
    public void stopPlay(final StopPlaySuccessCallback stopPlaySuccessCallback) {
        Utils.debug("AudioHandler stopPlay isPlaying " + isPlaying + " isStopping: " + isStopping);

        // The manager is always told to stop, but callbacks and the state reset run only when a
        // message was playing; otherwise stopPlaySuccessCallback is not called.
        voipManager.stopPlayingAudioMessage(false);
        if (isPlaying && !isStopping) {
            if (callback != null)
                callback.playStopped();
            // 停止播放消息，反注册通知
            voipManager.updateAudioMessageListener(null);
            isPlaying = false;
            audioMsgPid = 0;
            if (stopPlaySuccessCallback != null) {
                stopPlaySuccessCallback.onSuccess();
            }
        }
    }

    @Override
    public boolean isSameAudio(int pid) {
        // Negative ids never match. Because stopPlay resets the current id to 0, isSameAudio(0)
        // returns true after a stop.
        if (pid >= 0 && pid == audioMsgPid) {
            return true;
        }
        return false;
    }


    /**
     * Listener passed to play; playStarted fires on start, and playStopped fires on stop or
     * completion.
     */
    public static interface PlayStatusCallBack {
        void playStopped();
        void playStarted();
    }

    @Override
    public void setPlayProgressCallback(PlayProgressCallback pgcallback) {
        this.progressCallback = pgcallback;
    }

    public static interface StartRecordCallback {
        void onFail();

        void onStartSuccess();

        void onRecordData(byte[] data, int length, boolean hasEnd);

        void onRecordEnd();
    }

    public static interface StartPlayCallback {
        void startPlay();
    }

    public interface StopPlaySuccessCallback {
        void onSuccess();
    }
}
