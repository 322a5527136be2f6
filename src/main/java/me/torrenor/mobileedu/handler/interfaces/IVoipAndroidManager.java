/*
 * Declares the app's facade over the VoIP engine. It covers config and statistics, muting, face
 * beauty settings, and recording and playing audio and video messages. It also covers camera
 * preview, Gaussian blur on images and raw ARGB buffers, one-to-one and group calls, MP3 and audio
 * effect playback, and Bitmap creation from VoipImage frames. Callbacks use the nested VoipAndroid
 * callback types. stopPreview reports its outcome through VoipComplete.
 */
package me.torrenor.mobileedu.handler.interfaces;

import android.graphics.Bitmap;

import me.torrenor.voip.VoipAndroid;
import me.torrenor.voip.VoipConfig;
import me.torrenor.voip.VoipImage;
import me.torrenor.voip.VoipStatistics;

public interface IVoipAndroidManager {

    VoipConfig getConfig();

    /**
     * Takes a config path, while getConfig above hands back the current VoipConfig.
     */
    void updateVoipConfig(String path);

    void pause();

    void resume();

    VoipStatistics getStatistics();

    /**
     * Each mute call below has a matching unmute call for microphone, speaker and voice.
     */
    void muteMicrophone();

    void unmuteMicrophone();

    void muteSpeaker();

    void unmuteSpeaker();

    void muteVoice();

    void unMuteVoice();

    void setAudioRecvOnly(boolean set);

    void setVideoRecvOnly(boolean set);

    /**
     * enableAudioIO takes a boolean, and disableAudioIO is a separate parameterless call.
     */
    void enableAudioIO(boolean enable);

    void disableAudioIO();

    //设置美颜强度
    void setFaceBeautyStrength(int level);
    //美颜
    void setFaceBeautyMode(int mode);
    //美颜瘦脸模板强度
    void setFaceBeautyTemplateStrength(int strength);
    //设置光照与肤色均匀
    void setFaceBeautyLightAndColor(int light,int color);

    void updateFaceLift();
    //是否在录制短视频
    boolean isRecordingShortVideo();

    boolean handleGoBackToDesktop();

    void setUseEarpiece(boolean enable);

    //暂停语音，关闭美颜
    void holdVideoPipeline();

    /**
     * Counterpart of holdVideoPipeline above.
     */
    void resumeVideoPipeline();

    void setAudioMessageMaxDuration(int seconds);

    void registerAudioCallback(VoipAndroid.AudioCallback callback);

    /**
     * Records to the given filename; stopRecordingAudioMessage ends it, and
     * setAudioMessageMaxDuration sets a cap in seconds.
     */
    void recordAudioMessage(String filename, VoipAndroid.AudioMsgRecorderCallback callback);

    void stopRecordingAudioMessage();

    void updateAudioMessageListener(VoipAndroid.AudioMsgPlayerCallback callback);

    void startPlayingAudioMessage(String file, VoipAndroid.AudioMsgPlayerCallback callback);

    void stopPlayingAudioMessage(boolean stop);

    int getAudioMessageDuration(String file);

    /**
     * Returns an int and is paired with unprepareRecordingVideoMessage.
     */
    int prepareRecordingVideoMessage(boolean front, String file, String audio);

    void unprepareRecordingVideoMessage();

    void startRecordingVideoMessage(String file, VoipAndroid.VideoMsgRecorderCallback callback);

    void stopRecordingVideoMessage();

    VoipAndroid.VideoMsgPlayerCallback getVideoMsgPlayerCallback();
    void startPlayingVideoMessage(String file, boolean foreground, VoipAndroid.VideoMsgPlayerCallback callback);
    /**
     * Stopping takes the message id, two flags named socket and local, and the player callback.
     */
    void stopPlayingVideoMessage(String id, boolean socket, boolean local, VoipAndroid.VideoMsgPlayerCallback callback);

    int getVideoMessageDuration(String file);

    void setVideoMessageMaxDuration(int seconds);

    void registerVideoCallback(VoipAndroid.VideoCallback callback);

    void updateVideoMessageListener(VoipAndroid.VideoMsgPlayerCallback callback);
    //停止所有正在播放的视频消息
    void stopAllPlayingVideoMessage();

    void restartAllPlayingVideoMessage();

    void clearAllPlayingVideo();

    void resumeMp3();

    void pauseMp3();

    void resetSpecialAudioDevice();

    void changeWatcherToActorInGroupVideo();

    //开始预览（startLocalView）
    int startPreview(boolean front);

    //关闭预览
    void stopPreview(VoipComplete voipComplete);

    /**
     * Takes the target side as a boolean and returns an int.
     */
    int switchCameraFrontBack(boolean front);

    void setBluetooth(boolean blueToothOn);

    void setGaussBlur(boolean enable, int radius);

    void gaussBlurImage(VoipImage image, int radius);

    void gaussBlurImagePart(VoipImage image, int x, int y, int width, int height, int radius);

    /**
     * The raw ARGB buffer needs width and height to be read, then x, y, cx and cy pick the region,
     * and radius sets the blur.
     */
    void gaussBlurARGB(byte[] argb, int width, int height, int x, int y, int cx, int cy, int radius);

    void initVoip(String codecExtra);

    void setQosParam(String network);

    void setQosParamter(String video);

    /**
     * Source and destination are given as ints, each with its own NAT string.
     */
    void startCall(boolean b, boolean isNew, int callSrc, int callDst, String srcNat, String dstNat);

    /**
     * Overload of stopAllPlayingVideoMessage with a boolean argument.
     */
    void stopAllPlayingVideoMessage(boolean b);

    void stopCall();
    //开始群视频
    void startGroupVideoCall(boolean b, boolean introduce, boolean gameSettings, int group, int thread, String voiceIndex, String isStarted, String isGroup);
    //关闭所有语音文件
    void stopAllMp3Files();

    void setCostumeMode(boolean costumeMode);

    void setGameMode(boolean gameMode);

    void scaleAfterFaceBeauty(boolean forbid);

    /**
     * Takes five String arguments and returns a boolean.
     */
    boolean createAvatarImageWithPicture(String useFrontCamera, String correctWay, String message, String avatar,
                                         String type);

    /**
     * 播放声音
     *
     * @param fileId   声音资源ID
     * @param mute     是否禁音
     * @param loop     是否循环播放
     * @param autoStop 是否自动停止
     * @param format   声音格式
     */
    void playMp3File(int fileId, boolean mute, boolean loop, boolean autoStop, VoipAndroid.MP3_TYPE format);

    /**
     * @param fileId   声音资源ID
     * @param mute     是否禁音
     * @param loop     是否循环播放
     * @param autoStop 是否自动停止
     */
    void playMp3File(String fileId, boolean mute, boolean loop, boolean autoStop);

    /**
     * 停止指定声音播放
     *
     * @param fileId 声音资源ID
     */
    void stopMp3File(int fileId);

    /**
     * String-id counterpart of stopMp3File(int), matching the two playMp3File overloads.
     */
    void stopMp3File(String id);

    void playAudioEffect(int type, boolean effect, boolean use, boolean creator, float audioEffect);

    /**
     * Counterpart of playAudioEffect.
     */
    void relaseAudioEffect();

    /**
     * This overload reuses a caller Bitmap and two byte arrays; the next one takes only the
     * VoipImage.
     */
    Bitmap createBitmapWithVoipImage(VoipImage voipImage, byte[] b, byte[] c, Bitmap bitmap);

    Bitmap createBitmapWithVoipImage(VoipImage voipImage);

    void changeAvatarTemplate(String path);

}
