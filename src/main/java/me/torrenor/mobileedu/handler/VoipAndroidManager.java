/*
 * Wraps a single VoipAndroid engine and forwards most voice, video, media and beauty-filter calls
 * to it, doing nothing or returning 0, -1 or null while the engine is absent. initVoip creates the
 * engine once, attaches a 1x1 overlay view to the WindowManager as the camera preview host, and
 * builds the VoipVideoCapture that startPreview, switchCameraFrontBack, pause, resume and
 * updateFaceLift use. Audio and video message recording locks the "audio_play", "audio_record" and
 * "viberate" devices, and the matching stop methods unlock them, so start and stop calls must
 * pair. Video messages played with sound are tracked by a counter, the last callback and the last
 * file, so that starting an audio message or stopping playback can send the UI a finish
 * notification (0). Raw resource sounds are copied once into cache files named after the resource
 * entry before the engine plays them.
 */
package me.torrenor.mobileedu.handler;

import static me.torrenor.mobileedu.util.Utils.debug;
import static me.torrenor.mobileedu.util.Utils.debugFormat;
import static me.torrenor.mobileedu.util.Utils.isNull;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.handler.interfaces.ICamera;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.VoipComplete;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.sp.FaceBeautySP_;
import me.torrenor.mobileedu.sp.PhoneSP_;
import me.torrenor.mobileedu.sp.UserSettingSP_;
import me.torrenor.mobileedu.util.AudioMessagePlayUtils;
import me.torrenor.mobileedu.util.BeautyThinUtils;
import me.torrenor.mobileedu.util.FileUtils;
import me.torrenor.mobileedu.util.interfaces.IAudioMessagePlayUtils;
import me.torrenor.mobileedu.util.interfaces.IBeautyThinUtils;
import me.torrenor.mobileedu.util.interfaces.IFile;
import me.torrenor.voip.VoipAndroid;
import me.torrenor.voip.VoipConfig;
import me.torrenor.voip.VoipImage;
import me.torrenor.voip.VoipStatistics;
import me.torrenor.voip.VoipVideoCapture;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Singleton scope means AndroidAnnotations hands every caller the same instance, so the engine,
 * the capture, the counters and the stored callbacks are shared app-wide.
 */
@EBean(scope = EBean.Scope.Singleton)
public class VoipAndroidManager implements IVoipAndroidManager {
    /**
     * Passed as the second argument of startRecordingAudioMessage in recordAudioMessage.
     */
    private static final int RECORD_AUDIO_WITH_OLD_VERSION = 0;
    @App
    MainApp app;
    @SystemService
    WindowManager windowManager;
    /**
     * Starts at 2 and is overwritten with the saved cpuCapacity preference whenever a non-empty
     * config is parsed, then written into that config as cpu_level.
     */
    private int cpuLevel = 2;
    /**
     * Stays null until initVoip and is never set back to null here, so initVoip builds the engine
     * at most once.
     */
    private VoipAndroid voip = null;
    /**
     * Set only by holdVideoPipeline and never cleared here, so resumeVideoPipeline does nothing
     * until at least one hold has happened.
     */
    private boolean isNeedResume = false;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs this bean; the
     * engine receives it in initVoip.
     */
    private Handler handler = new Handler();
    /**
     * Created once in setUpVoip; pause and resume dereference it without a check, so they need
     * initVoip to have run first.
     */
    private VoipVideoCapture voipVideoCapture = null;
    private RelativeLayout previewView;
    /**
     * Number of video messages currently playing with sound; it is only touched through the
     * synchronized helpers at the end of the class, and it never goes below zero.
     */
    private int audioPlayInVideoMessageCount = 0;
    /**
     * The last audio message listener; stopPlayingAudioMessage can send it a 0 notification and
     * then clears it.
     */
    private VoipAndroid.AudioMsgPlayerCallback audioCallback;
    /**
     * Callback of the most recent video message started with sound; it is cleared once the sound
     * counter reaches zero.
     */
    private VoipAndroid.VideoMsgPlayerCallback videoMsgPlayerCallback;
    /**
     * Path of the last video message started with sound, used as the file argument of the
     * synthetic finish notification.
     */
    private String playingVideoFile;
    /**
     * True between startRecordingVideoMessage and stopRecordingVideoMessage while an engine
     * exists; isRecordingShortVideo returns it.
     */
    private boolean isRecordingShrotVideo = false;
    @Bean(CameraHandler.class)
    ICamera cameraHandler;
    @Bean(FileHandler.class)
    IFileHandler fileHandler;
    @Bean(AudioMessagePlayUtils.class)
    IAudioMessagePlayUtils audioMessagePlayUtils;
    @Bean(invocationHandler = NetHandlerRetryInvocationHandler.class, value = NetHandler.class)
    INetHandler netHandler;
    @Pref
    FaceBeautySP_ faceBeautySp;
    @Pref
    PhoneSP_ phoneSp;
    @Pref
    UserSettingSP_ userSettingSp;
    /**
     * Source of the face-thinning percentage that afterInject and updateFaceLift push into the
     * capture.
     */
    @Bean(BeautyThinUtils.class)
    IBeautyThinUtils beautyThinUtils;

    @Bean(FileUtils.class)
    IFile fileUtils;
    @Bean(SpeakerHandler.class)
    SpeakerHandler speakerHandler;

    /**
     * Runs after injection and applies the stored thin percentage only if a capture already
     * exists; updateFaceLift repeats the same step later.
     */
    @AfterInject
    void afterInject() {
        if (voipVideoCapture != null) {
            voipVideoCapture.setFaceLift(beautyThinUtils.getThinPercent());
        }
    }

    /**
     * 引擎初始化方法。
     * 配置不为空时，使用本机保存的cpu等级覆盖配置中的cpu_level。
     *
     * @param config
     */
    @Override
    public void initVoip(String config) {
        // The whole body runs only while no engine exists, so later calls with a different config
        // are ignored; updateVoipConfig applies a new config instead.
        if (voip == null) {
            if (TextUtils.isEmpty(config)) {
                voip = new VoipAndroid(handler, app.getApplicationContext(), null);
            } else if (TextUtils.isEmpty(config)) {
                voip = new VoipAndroid(handler, app.getApplicationContext(), null);
            } else {
                // The parsed config gets cpu_level replaced by the device's saved CPU capacity
                // before the engine is constructed, so the engine sees the local value rather than
                // the one in the config.
                JSONObject jsonObject = JSONObject.parseObject(config);
                cpuLevel = phoneSp.cpuCapacity().get();
                jsonObject.put("cpu_level", cpuLevel);
                voip = new VoipAndroid(handler, app.getApplicationContext(), jsonObject);
            }
            voip.setLogLevel(2);

            // A 1x1 RelativeLayout in a toast-type overlay window gives the camera a view attached
            // to a window without showing anything visible; it later serves as the preview parent
            // for VoipVideoCapture.start.
            previewView = new RelativeLayout(app.getApplicationContext());
            WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
            wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            wmParams.format = 1;
            wmParams.flags |= 8;
            wmParams.width = 1;
            wmParams.height = 1;

            // The view is added to the window before setUpVoip, so it is already attached when a
            // preview starts on it.
            windowManager.addView(previewView, wmParams);

            setUpVoip(previewView);
        }
    }

    /**
     * Builds the capture from the engine's configured video size and initialises the engine with
     * its CPU level, the capture and an aspect value; the null check keeps this to one run.
     */
    private void setUpVoip(RelativeLayout view) {
        if (voipVideoCapture == null) {
            int width = voip.getConfig().videoWidth;
            int height = voip.getConfig().videoHeight;

            //宽高为0时以1代替
            width = width == 0 ? 1 : width;
            // Replacing a zero width or height by 1 keeps the capture size positive, and a zero
            // width would otherwise divide by zero in the aspect calculation below.
            height = height == 0 ? 1 : height;

            voipVideoCapture = new VoipVideoCapture(voip, new VoipVideoCapture.CaptureParam(width, height));
            // Aspect is height/width scaled by 1024 in integer maths; for 640x480 it is
            // 480*1024/640 = 768, and for 480x640 it is 1365.
            int aspect = (height * 1024) / width;
            // The CPU level comes from the engine's own config, which holds the saved cpu_level
            // only when initVoip was given a non-empty config.
            voip.init(voip.getConfig().cpuLevel, voipVideoCapture, aspect);

            // 默认60S
            voip.setAudioMessageMaxDuration(60);
        }
    }

    /**
     * 启动视频通话的摄像头
     *
     * @return -1 -> voipVideoCapture is null, 其他为启动结果
     */
    @Override
    public int startPreview(boolean isFront) {
        debug("VoipAndroidManager startPreview");
        // Stays -1 when there is no capture; otherwise the value is whatever the capture's start
        // returns.
        int result = -1;
        if (voipVideoCapture != null) {
            debug("Camera startPreview " + isFront);
            result = voipVideoCapture.start(isFront, voip.getConfig(), previewView);
        }
        return result;
    }

    /**
     * 停止视频通话的摄像头
     */
    @Override
    public void stopPreview(final VoipComplete callback) {
        debug("VoipAndroidManager stopPreview");
        // The callback fires only when a capture exists; before initVoip it is never called.
        if (voipVideoCapture != null) {
            voipVideoCapture.stop();

            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    /**
     * @param isFront true for the front device, false for the back
     * @return 0 for success, -1 for error
     */
    @Override
    public int switchCameraFrontBack(boolean isFront) {
        debug("VoipAndroidManager switchCameraFrontBack");
        int rst = -1;
        if (voipVideoCapture != null) {
            // Switching stops the running capture and restarts it with the requested facing, using
            // the same config and preview view.
            voipVideoCapture.stop();
            rst = voipVideoCapture.start(isFront, voip.getConfig(), previewView);
        }
        return rst;
    }

    /**
     * 启动MP3播放
     *
     * @param filepath 音乐文件存放绝对路径
     */
    @Override
    public void playMp3File(String filepath, boolean play_to_remote,
                            boolean play_local, boolean remote_mix_with_closeup) {
        debug("VoipAndroidManager playMp3File");
        if (voip != null) {
            // The file path is given both as a file Uri and as a plain string; the first argument
            // is passed as null.
            voip.playMp3File(null, Uri.fromFile(new File(filepath)), filepath, play_to_remote, play_local,
                    remote_mix_with_closeup, false, false);
        }
    }

    @Override
    public void stopAllMp3Files() {
        debug("VoipAndroidManager stopAllMp3Files");
        if (voip != null) {
            voip.stopAllMp3Files();
        }
    }

    /**
     * 停止播放id对应的音乐文件
     *
     * @param id
     */
    @Override
    public void stopMp3File(String id) {
        debug("VoipAndroidManager stopMp3File");
        if (voip != null) {
            voip.stopMp3File(id);
        }
    }

    /**
     * 播放资源文件对应的音乐
     */
    @Override
    public void playMp3File(int xmlId, boolean play_to_remote,
                            boolean play_local, boolean remote_mix_with_closeup,
                            final VoipAndroid.MP3_TYPE soundEffect) {
        // Playback is skipped while DeviceFactory reports "audio_play" unavailable;
        // recordAudioMessage and startRecordingVideoMessage lock that device.
        if (DeviceFactory.getDevice("audio_play").available()) {
            // The resource is copied to a cache file, or reused if one exists, before the engine
            // gets its path.
            String path = createTempFile(xmlId);
            debug("VoipAndroidManager playMp3File " + path);
            if (voip != null) {
                voip.playMp3File(null, Uri.fromFile(new File(path)), path, play_to_remote, play_local,
                        remote_mix_with_closeup, false, false, soundEffect);
            }
        }
    }

    @Override
    public void playAudioEffect(int xmlId, boolean play_to_remote, boolean play_local,
                                boolean mix_to_remote, float volumn) {
        // Unlike the resource version of playMp3File, this does not check whether the audio_play
        // device is available before playing.
        String path = createTempFile(xmlId);
        debug("VoipAndroidManager playAudioEffect " + path);
        if (voip != null) {
            voip.playAudioEffect(path, play_to_remote, play_local, mix_to_remote, volumn);
        }
    }

    @Override
    public void relaseAudioEffect() {
        debug("VoipAndroidManager relaseAudioEffect ");
        if (voip != null) {
            voip.releaseAudioEffect();
        }
    }

    @Override
    public void stopMp3File(int xmlId) {
        debug("VoipAndroidManager stopMp3File");
        if (voip != null) {
            // Passes the absolute cache path of the resource, which is the same path that
            // playMp3File(int, ...) handed to the engine.
            voip.stopMp3File(new File(getFileInCacheFolder(xmlId)).getAbsolutePath());
        }
    }

    /**
     * 暂停播放
     */
    @Override
    public void pauseMp3() {
        debug("VoipAndroidManager pauseMp3");
        if (voip != null) {
            voip.pauseMp3();
        }
    }

    /**
     * 继续播放
     */
    @Override
    public void resumeMp3() {
        debug("VoipAndroidManager resumeMp3");
        if (voip != null) {
            voip.resumeMp3();
        }
    }

    /**
     * 对VoipImage类型数据进行高斯处理
     *
     * @param imgData
     * @param value
     */
    @Override
    public void gaussBlurImage(VoipImage imgData, int value) {
        debug("VoipAndroidManager gaussBlurImage");
        if (voip != null) {
            voip.gaussBlurImage(imgData, value);
        }
    }

    /**
     * Copies a raw resource into the cache folder and returns its absolute path; a file that
     * already exists is returned without being rewritten, so each resource is copied at most once
     * per cache lifetime.
     */
    private String createTempFile(int xmlId) {
        File file = null;
        InputStream fis = null;
        FileOutputStream fos = null;
        try {
            file = new File(getFileInCacheFolder(xmlId));

            if (file.exists())
                return file.getAbsolutePath();

            file.createNewFile();

            fis = app.getResources().openRawResource(xmlId);
            fos = new FileOutputStream(file);
            byte[] buf = new byte[128];
            int numread = 0;
            // Copies in 128-byte chunks until read returns zero or -1 at end of stream.
            while ((numread = fis.read(buf)) > 0) {
                fos.write(buf, 0, numread);
            }
        } catch (Exception e) {
            // 写入失败时仍返回缓存文件路径
            if (file != null) {
                // Deleting the partial file keeps the exists check above from reusing a truncated
                // copy on the next call, so that call retries the copy.
                file.delete();
            }
        } finally {
            // Each stream is closed in its own try so that a failed close on one still lets the
            // other close.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * getResourceName yields "package:type/entry"; the substring keeps the slash, so for an entry
     * "ring" the result is cacheDir + "/" + "/ring" + ".dat".
     */
    private String getFileInCacheFolder(int xmlId) {
        String s = app.getApplicationContext().getResources().getResourceName(xmlId);
        s = s.substring(s.lastIndexOf("/"));
        return app.getCacheDir().getAbsolutePath() + File.separator + s + ".dat";
    }

    @Override
    public void disableAudioIO() {
        debug("VoipAndroidManager disableAudioIO");
        if (voip != null) {
            voip.disableAudioIO();
        }
    }

    /**
     * 打开音频输入输出，需要时先关闭再打开
     */
    @Override
    public void enableAudioIO(boolean needChangeAudioOutput) {
        debug("VoipAndroidManager enableAudioIO");
        if (voip != null) {
            // When the output route must change, audio IO is first disabled so that the following
            // enable reopens it on the new route.
            if (needChangeAudioOutput) {
                voip.disableAudioIO();
            }
            voip.enableAudioIO();
        }
    }

    @Override
    public void recordAudioMessage(String filepath,
                                   VoipAndroid.AudioMsgRecorderCallback audioEventListener) {
        debug("VoipAndroidManager recordAudioMessage");
        if (voip != null) {
            // The three devices are locked only when an engine exists, and
            // stopRecordingAudioMessage unlocks them, so each start must be followed by a stop to
            // release them.
            DeviceFactory.getDevice("audio_play").lock();
            DeviceFactory.getDevice("audio_record").lock();
            DeviceFactory.getDevice("viberate").lock();
            voip.startRecordingAudioMessage(filepath, RECORD_AUDIO_WITH_OLD_VERSION, audioEventListener);
        }
    }

    @Override
    public void stopRecordingAudioMessage() {
        debug("VoipAndroidManager stopRecordingAudioMessage");
        if (voip != null) {
            // The devices are unlocked before the engine stops recording.
            DeviceFactory.getDevice("audio_play").unlock();
            DeviceFactory.getDevice("audio_record").unlock();
            DeviceFactory.getDevice("viberate").unlock();
            voip.stopRecordingAudioMessage();
        }
    }

    @Override
    public void startPlayingAudioMessage(String filepath,
                                         VoipAndroid.AudioMsgPlayerCallback audioEventListener) {
        debug("VoipAndroidManager1 startPlayingAudioMessage speaker: " + isUseEarpiece());
        // The listener is stored so stopPlayingAudioMessage can send it a 0 notification later.
        this.audioCallback = audioEventListener;

        //视频正在播放，立刻播放音频，此时要关闭视频
        if (null != videoMsgPlayerCallback && !TextUtils.isEmpty(playingVideoFile)) {
            stopPlayingVideoMessage(playingVideoFile, true, true, videoMsgPlayerCallback);
        }
        if (voip != null) {
            // The earpiece flag is taken from the loudspeaker preference at the moment playback
            // starts.
            voip.startPlayingAudioMessage(null, filepath, audioEventListener, isUseEarpiece());
        }
    }

    @Override
    public void stopPlayingAudioMessage(boolean hasToCallbackToDismissDialog) {
        debug("VoipAndroidManager stopPlayingAudioMessage");
        if (voip != null) {
            voip.stopPlayingAudioMessage();
        }

        // The 0 notification goes out only on request; the stored listener is cleared either way.
        if (hasToCallbackToDismissDialog) {
            if (audioCallback != null) {
                audioCallback.audioMsgPlayerNotify(0);
            }
        }
        audioCallback = null;
    }

    /**
     * 获取语音消息时长
     */
    @Override
    public int getAudioMessageDuration(String file) {
        debug("VoipAndroidManager getAudioMessageDuration");
        // Returns 0 when no engine exists.
        return voip != null ? voip.getAudioMessageDuration(file) : 0;
    }

    /**
     * 获取视频消息时长
     */
    @Override
    public int getVideoMessageDuration(String file) {
        return voip != null ? voip.getVideoMessageDuration(file) : 0;
    }

    @Override
    public void startCall(boolean isDelay, boolean isLoudspeaker, int minBitrate, int maxBitrate, String extraR, String extraS) {
        debug("VoipAndroidManager startCall");
        if (voip != null) {
            // A one-to-one call passes an empty string where startGroupVideoCall passes "group".
            voip.startCall("", extraR, extraS);
            // The first AudioParameter argument is fixed at 16000, and the third, which
            // startGroupVideoCall describes as isSilent, is false here.
            voip.startAudioPipeline(null, new VoipAndroid.AudioParameter(16000, isDelay, false), false);
            // The third VideoParameter argument, described as recvOnly in startGroupVideoCall, is
            // true here whenever isLoudspeaker is false.
            voip.startVideoPipeline(new VoipAndroid.VideoParameter(minBitrate, maxBitrate, !isLoudspeaker ? true : false));
            // The camera handler is told about the call only after both pipelines have started.
            cameraHandler.startCall();
        }
    }

    @Override
    public void startGroupVideoCall(boolean isDelay, boolean withVideo,
                                    boolean isSpeakerAvailable, int minBitrate, int maxBitrate, String connId, String extraR, String extraS) {
        debug("VoipAndroidManager startGroupVideoCall");
        if (voip != null) {
            voip.startCall("group", extraR, extraS);

            // 参数3：isSilent：是否作为旁听者加入，音频不上行;
            voip.startAudioPipeline(null, new VoipAndroid.AudioParameter(16000, isDelay, !isSpeakerAvailable), false);

            // 参数3: recvOnly：是否作为旁听者加入，视频不上行；
            voip.startVideoPipeline(new VoipAndroid.VideoParameter(minBitrate, maxBitrate, withVideo ? false : true));
            // Same order as startCall: call, audio pipeline, video pipeline, then the camera
            // handler.
            cameraHandler.startCall();
        }
    }

    @Override
    public void changeWatcherToActorInGroupVideo() {
        // Clearing both receive-only flags lets a participant that joined as a listener start
        // sending video and audio.
        setVideoRecvOnly(false);
        setAudioRecvOnly(false);
    }

    @Override
    public void setVideoRecvOnly(boolean on_off) {
        if (voip != null) {
            voip.setVideoRecvOnly(on_off);
        }
    }

    @Override
    public void setAudioRecvOnly(boolean on_off) {
        if (voip != null) {
            voip.setAudioRecvOnly(on_off);
        }
    }

    /**
     * Reads the low bitrate string preference (default "32"); a value that does not parse as an
     * integer falls back to 32.
     */
    private int getMinBitrate() {
        String str = PreferenceManager.getDefaultSharedPreferences(app)
                .getString("key_bitrate_low", "32");
        int bitrate = 32;

        try {
            bitrate = Integer.parseInt(str);
        } catch (Exception ex) {
        }
        return bitrate;

    }

    /**
     * Reads the high bitrate string preference; a missing key yields the string "512" and so 512,
     * while a value that does not parse falls back to 32.
     */
    private int getMaxBitrate() {
        String str = PreferenceManager.getDefaultSharedPreferences(app)
                .getString("key_bitrate_high", "512");
        int bitrate = 32;

        try {
            bitrate = Integer.parseInt(str);
        } catch (Exception ex) {
        }
        return bitrate;
    }

    @Override
    public void stopCall() {
        debug("VoipAndroidManager stopCall");
        if (voip != null) {
            // The engine call stops first, then the camera handler is notified.
            voip.stopCall();
            cameraHandler.stopCall();
        }
    }

    @Override
    public void setQosParamter(String jsonsParameters) {
        debug("VoipAndroidManager seqQosParamter:" + jsonsParameters);
        if (voip != null) {
            voip.setQosParam(jsonsParameters);
        }
    }

    /**
     * 视频管道挂起
     */
    @Override
    public void holdVideoPipeline() {
        debug("VoipAndroidManager holdVideoPipeline");
        if (voip != null) {
            voip.holdVideoPipeline();
            // Recording the hold lets resumeVideoPipeline act; without a prior hold it does
            // nothing.
            isNeedResume = true;
        }
    }

    @Override
    public void resumeVideoPipeline() {
        debug("VoipAndroidManager resumeVideoPipeline");
        if (voip != null && isNeedResume) {
            voip.resumeVideoPipeline();
        }
    }

    @Override
    public void setUseEarpiece(boolean useEarpiece) {
        debug("VoipAndroidManager setUseEarpiece");
        if (voip != null) {
            voip.setUseEarpiece(useEarpiece);
        }
    }

    @Override
    public void registerAudioCallback(VoipAndroid.AudioCallback event) {
        debug("VoipAndroidManager registerAudioCallback");
        if (voip != null) {
            voip.registerAudioCallback(event);
        }
    }

    @Override
    public void registerVideoCallback(VoipAndroid.VideoCallback event) {
        debug("VoipAndroidManager registerVideoCallback");
        if (voip != null) {
            voip.registerVideoCallback(event);
        }
    }

    @Override
    public void setFaceBeautyMode(int mode) {
        debug("VoipAndroidManager setFaceBeautyMode");
        if (voip != null) {
            voip.setFaceBeautyMode(mode);
        }
    }

    /**
     * 设置人像磨皮与美白的程度
     *
     * @param light
     * @param fuzzy
     */
    @Override
    public void setFaceBeautyLightAndColor(int light, int fuzzy) {
        debug("VoipAndroidManager setFaceBeautyLightAndColor");
        if (voip != null) {
            voip.setFaceBeautyLightAndColor(light, fuzzy);
        }
    }

    /**
     * 设置美颜效果
     *
     * @param level
     */
    @Override
    public void setFaceBeautyTemplateStrength(int level) {
        debug("VoipAndroidManager setFaceBeautyTemplateStrength");
        if (voip != null) {
            voip.setFaceBeautyTemplateStrength(level);
        }
    }

    /**
     * 设置美颜效果
     *
     * @param level 为setFaceBeautyTemplateStrength的4倍，设置时除以4
     */
    @Override
    public void setFaceBeautyStrength(int level) {
        debug("VoipAndroidManager setFaceBeautyStrength");
        if (voip != null) {
            // The engine gets a quarter of the given level using integer division: 40 becomes 10,
            // and 3 becomes 0.
            voip.setFaceBeautyStrength(level / 4);
        }
    }

    /**
     * 设置视频图像的模糊处理
     *
     * @param enable
     * @param strength
     */
    @Override
    public void setGaussBlur(boolean enable, int strength) {
        debug("VoipAndroidManager setGaussBlur");
        if (voip != null) {
            voip.setGaussBlur(enable, strength);
        }
    }

    /**
     * 如果设置为true，连接蓝牙，否则，断开蓝牙
     *
     * @param enable
     */
    @Override
    public void setBluetooth(boolean enable) {
        debug("VoipAndroidManager setBluetooth");
        if (voip != null) {
            voip.setBluetooth(enable);
        }
    }

    /**
     * 获取通信过程中各项性能指标
     *
     * @return the object of VoipStatistics class
     * @see VoipStatistics
     */
    @Override
    public VoipStatistics getStatistics() {
        debug("VoipAndroidManager getStatistics");
        // Returns null when there is no engine.
        return voip != null ? voip.getStatistics() : null;
    }

    /**
     * 对VoipImage类型数据进行局部高斯模糊处理。
     *
     * @param input        输入图片
     * @param strength     模糊层级
     * @param left         左边界
     * @param top          上边界
     * @param right        右边界
     * @param bottom       下边界
     */
    @Override
    public void gaussBlurImagePart(VoipImage input, int strength, int left, int top, int right, int bottom) {
        if (voip != null) {
            voip.gaussBlurImagePart(input, strength, left, top, right, bottom);
        }
    }

    @Override
    public Bitmap createBitmapWithVoipImage(VoipImage in) {
        // Any Throwable from the conversion, including Errors, is printed and turned into a null
        // return.
        try {
            if (voip != null) {
                return voip.createBitmapWithVoipImage(in);
            } else {
                debug("VoipAndroidManager createBitmapWithVoipImage");
                return null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void setGameMode(boolean on_off) {
        debug("VoipAndroidManager setGameMode");
        if (voip != null) {
            voip.setGameMode(on_off);
        }
    }

    /**
     * 更新voip配置
     *
     * @param config
     */
    @Override
    public void updateVoipConfig(String config) {
        // Applies only with an engine and a non-empty config; as in initVoip, cpu_level is
        // replaced by the saved CPU capacity first.
        if (voip != null && !TextUtils.isEmpty(config)) {
            JSONObject jsonObject = JSONObject.parseObject(config);
            cpuLevel = phoneSp.cpuCapacity().get();
            jsonObject.put("cpu_level", cpuLevel);
            updateVoipConfig(jsonObject);
        } else {
            debug("VoipAndroidManager updateVoipConfig but voip is null");
        }
    }

    /**
     * After the engine takes the new config, the capture is resized to the updated video width and
     * height taken directly from the config.
     */
    private void updateVoipConfig(JSONObject json) {
        voip.updateConfig(json);
        if (voipVideoCapture != null) {
            debug("VoipAndroidManager updateVoipConfig " + json + "  videoAngle: " + voip.getConfig().videoAngle);
            voipVideoCapture.updateParams(new VoipVideoCapture.CaptureParam(voip.getConfig().videoWidth, voip.getConfig().videoHeight));
        }
    }

    @Override
    public VoipConfig getConfig() {
        // No null check here, so this requires initVoip to have created the engine.
        return voip.getConfig();
    }

    /**
     * 对ARGB数据点进行局部高斯处理
     */
    @Override
    public void gaussBlurARGB(byte[] rawData, int strength, int width, int height, int left, int top, int right, int bottom) {
        if (voip != null) {
            voip.gaussBlurARGB(rawData, strength, width, height, left, top, right, bottom);
        }
    }

    @Override
    public void setQosParam(String str) {
        if (voip != null) {
            voip.setQosParam(str);
        }
    }

    /**
     * 在美颜之后，做缩放操作
     *
     * @param enable
     */
    @Override
    public void scaleAfterFaceBeauty(boolean enable) {
        debug("VoipAndroidManager scaleAfterFaceBeauty: " + enable);
        if (voip != null) {
            voip.scaleAfterFaceBeauty(enable);
        }
    }

    /**
     * 更新瘦脸程度
     */
    @Override
    public void updateFaceLift() {
        // Re-reads the thin percentage each time, so a changed setting takes effect on the next
        // call.
        if (voipVideoCapture != null) {
            voipVideoCapture.setFaceLift(beautyThinUtils.getThinPercent());
            debug("ThinLevel " + beautyThinUtils.getThinPercent());
        }
    }


    @Override
    public void resume() {
        // Requires the capture created by initVoip.
        voipVideoCapture.resume();
    }

    @Override
    public void pause() {
        voipVideoCapture.pause();
    }

    /**
     * @param value 用于控制视频帧是否需要drop一半
     */
    @Override
    public void setCostumeMode(boolean value) {
        debug("VOIP setCostumeMode " + value);
        if (voip != null) {
            // Maps onto the engine's setJumpMode.
            voip.setJumpMode(value);
        }
    }

    @Override
    public void setAudioMessageMaxDuration(int seconds) {
        if (voip != null) {
            voip.setAudioMessageMaxDuration(seconds);
        }
    }

    @Override
    public void muteMicrophone() {
        if (voip != null) {
            voip.muteMicrophone();
        }
    }

    @Override
    public void unmuteMicrophone() {
        if (voip != null) {
            voip.unmuteMicrophone();
        }
    }

    @Override
    public void unmuteSpeaker() {
        if (voip != null) {
            voip.unmuteSpeaker();
        }
    }

    @Override
    public void muteSpeaker() {
        if (voip != null) {
            voip.muteSpeaker();
        }
    }

    @Override
    public void muteVoice() {
        if (voip != null) {
            voip.muteVoice();
        }
    }

    @Override
    public void unMuteVoice() {
        if (voip != null) {
            voip.unmuteVoice();
        }
    }

    @Override
    public void startRecordingVideoMessage(String filepath, VoipAndroid.VideoMsgRecorderCallback eventListener) {
        if (voip != null) {
            // As for audio messages, the three devices stay locked until stopRecordingVideoMessage
            // unlocks them.
            DeviceFactory.getDevice("audio_play").lock();
            DeviceFactory.getDevice("audio_record").lock();
            DeviceFactory.getDevice("viberate").lock();
            voip.startRecordingVideoMessage(filepath, eventListener);
            isRecordingShrotVideo = true;
        }
    }

    @Override
    public void startPlayingVideoMessage(String filepath, final boolean isSpeaker,
                                         final VoipAndroid.VideoMsgPlayerCallback eventListener) {
        debugFormat("##### VoipAndroidManager1 startPlayingVideoMessage audioPlayInVideoMessageCount %d, withAudio %d , speaker: %s filename: %s", audioPlayInVideoMessageCount, isSpeaker ? 1 : 0, isUseEarpiece(), filepath);
        if (voip != null) {
            // A null path is reported to the listener at once with code -2, and no playback
            // starts.
            if (isNull(filepath)) {
                eventListener.videoMsgPlayerNotify(filepath, -2);
            } else {
                // Only playback with sound increments the counter, becomes the tracked callback,
                // stops any audio message playing through audioMessagePlayUtils, and records the
                // file path.
                if (isSpeaker) { //带声音播放
                    increaseAudioPlayInVideoMessageCount();
                    if (isSpeaker) {//保存最后一条带声音视频消息的回调
                        videoMsgPlayerCallback = eventListener;
                        audioMessagePlayUtils.stopPlay();
                    }

                    playingVideoFile = filepath;
                }

                // Silent playback reaches the engine without changing the counter or the stored
                // callback.
                voip.startPlayingVideoMessage(null, filepath, isSpeaker, eventListener, isUseEarpiece());
            }

        }
    }

    @Override
    public void stopRecordingVideoMessage() {
        debug("voipandroidmanager - stopRecordingVideoMessage");
        if (voip != null) {
            // Unlocks the same devices that startRecordingVideoMessage locked, then stops the
            // engine recording and clears the flag.
            DeviceFactory.getDevice("audio_play").unlock();
            DeviceFactory.getDevice("audio_record").unlock();
            DeviceFactory.getDevice("viberate").unlock();
            voip.stopRecordingVideoMessage();
            isRecordingShrotVideo = false;
        }
    }

    /**
     * @param seconds 时长
     */
    @Override
    public void setVideoMessageMaxDuration(int seconds) {
        if (voip != null) {
            voip.setVideoMessageMaxDuration(seconds);
        }
    }

    @Override
    public void stopPlayingVideoMessage(String filepath, boolean remainVideoPreview, boolean stopAudio, VoipAndroid.VideoMsgPlayerCallback callback) {
        if (voip != null) {
            // The engine stop runs first; the bookkeeping below only updates the counter and the
            // stored callback.
            voip.stopPlayingVideoMessage(filepath, remainVideoPreview, stopAudio, callback);

            debugFormat("###### VoipAndroidManager stopPlayingVideoMessage audioPlayInVideoMessageCount %d, stopAudio: %s filename: %s", getAudioPlayInVideoMessageCount(), stopAudio, filepath);

            //停止声音时，同时通知UI隐藏对应的提示
            if (needMockFinishNotify(stopAudio) && null != videoMsgPlayerCallback) {
                debugFormat("VoipAndroidManager stopPlayingVideoMessage also stop ui");
                videoMsgPlayerCallback.videoMsgPlayerNotify(filepath, 0);
            }

            // Only stops that include audio reduce the counter.
            if (stopAudio && getAudioPlayInVideoMessageCount() > 0) {
                decreaseAudioPlayInVideoMessageCount();
            }

            //没有带声音播放的视频时清空回调
            if (getAudioPlayInVideoMessageCount() == 0) {
                videoMsgPlayerCallback = null;
            }
        }
    }

    /**
     * 主动停止声音播放时，是否需要通知UI结束
     */
    private boolean needMockFinishNotify(boolean stopAudio) {
        // True only when audio is being stopped, at least one sounded video is counted and a
        // callback is stored.
        return stopAudio && getAudioPlayInVideoMessageCount() > 0 && null != videoMsgPlayerCallback;
    }

    @Override
    public void stopAllPlayingVideoMessage() {
        // Defaults to not notifying immediately.
        stopAllPlayingVideoMessage(false);
    }

    @Override
    public void stopAllPlayingVideoMessage(boolean notifyImediatelly) {
        if (voip != null) {
            voip.stopAllPlayingVideoMessage(notifyImediatelly);

            debugFormat("VoipAndroidManager stopAllPlayingVideoMessage audioPlayInVideoMessageCount %d", getAudioPlayInVideoMessageCount());
            // Notifies the stored callback with the last sounded file path and clears it; the
            // counter is then reset to 0 whether or not the notification was sent.
            if (needMockFinishNotify(true) && null != videoMsgPlayerCallback) {
                videoMsgPlayerCallback.videoMsgPlayerNotify(playingVideoFile, 0);
                videoMsgPlayerCallback = null;
            }
            resetAudioPlayInVideoMessageCount();
        }
    }

    @Override
    public VoipAndroid.VideoMsgPlayerCallback getVideoMsgPlayerCallback() {
        return videoMsgPlayerCallback;
    }

    @Override
    public void restartAllPlayingVideoMessage() {
        if (voip != null) {
            voip.restartAllPlayingVideoMessage();
        }
    }

    @Override
    public void updateAudioMessageListener(VoipAndroid.AudioMsgPlayerCallback callback) {
        this.audioCallback = callback;
    }

    @Override
    public void updateVideoMessageListener(VoipAndroid.VideoMsgPlayerCallback callback) {
        // Replacing the listener also lowers the sound counter by one, floored at zero.
        decreaseAudioPlayInVideoMessageCount();
        videoMsgPlayerCallback = callback;
    }

    /**
     * The counter helpers synchronize on this singleton, so increments, decrements and reads from
     * different threads do not interleave.
     */
    private synchronized void increaseAudioPlayInVideoMessageCount() {
        audioPlayInVideoMessageCount++;
    }

    private synchronized void decreaseAudioPlayInVideoMessageCount() {
        // The else branch leaves the counter at 0, so extra decrements cannot make it negative.
        if (audioPlayInVideoMessageCount > 0) {
            audioPlayInVideoMessageCount--;
        } else {
            audioPlayInVideoMessageCount = 0;
        }
    }

    private synchronized int getAudioPlayInVideoMessageCount() {
        return audioPlayInVideoMessageCount;
    }

    private synchronized void resetAudioPlayInVideoMessageCount() {
        audioPlayInVideoMessageCount = 0;
    }

    @Override
    public Bitmap createBitmapWithVoipImage(VoipImage input, byte[] outputYvu422Data, byte[] outputRgba565Data, Bitmap outputBitmap) {
        return voip != null ? voip.createBitmapWithVoipImage(input, outputYvu422Data, outputRgba565Data, outputBitmap) : null;
    }

    @Override
    public boolean isRecordingShortVideo() {
        return isRecordingShrotVideo;
    }

    @Override
    public boolean handleGoBackToDesktop() {
        // Media playback and audio IO are stopped only when no call is active; the method returns
        // true in every case.
        if (CallState.getInstance().isIdle()) {
            stopAllMp3Files();
            disableAudioIO();
        }


        return true;
    }

    @Override
    public void clearAllPlayingVideo() {
        // Same as stopAllPlayingVideoMessage but asks the engine to notify immediately.
        stopAllPlayingVideoMessage(true);
    }


    private boolean isUseEarpiece() {
        // The earpiece is used exactly when the loudspeaker preference is off.
        return !userSettingSp.isLoudSpeaker().get();
    }


    @Override
    public boolean createAvatarImageWithPicture(String templateId, String faceImgPath, String audioPath, String avatarPath, String prepareParamsJson2Note) {
        // A static engine call, so it works even before initVoip.
        return VoipAndroid.createAvatarImageWithPicture(templateId, faceImgPath, audioPath, avatarPath, prepareParamsJson2Note);
    }

    @Override
    public int prepareRecordingVideoMessage(boolean isSpeaker, String fileName, String templateId) {
        // Returns -1 when no engine exists.
        return voip != null ? voip.prepareRecordingVideoMessage(isSpeaker, fileName, templateId) : -1;
    }

    @Override
    public void changeAvatarTemplate(String templateId) {
        if (voip != null) {
            voip.changeAvatarTemplate(templateId);
        }
    }

    @Override
    public void unprepareRecordingVideoMessage() {
        if (voip != null) {
            voip.unprepareRecordingVideoMessage();
        }
    }

    @Override
    public void resetSpecialAudioDevice() {
        if (voip != null) {
            // The earpiece flag is read from the loudspeaker preference at the time of the call.
            voip.resetSpecialAudioDevice(isUseEarpiece());
        }
    }
}
