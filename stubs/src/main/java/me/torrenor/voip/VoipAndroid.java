/*
 * Stand-in for the media engine (me.torrenor.voip.VoipAndroid, a native library): no real media. Calls,
 * pipelines and sounds do nothing; voice and video messages are files of silence (8000 bytes a second), so
 * their recording, duration and playback run as the app expects (a video message leaves its sound beside
 * it as "<video>.aac"; a face avatar is "avatarPic.jpg" in the folder given); a VoipImage is rendered to a
 * grey-scale Bitmap from its luminance bytes.
 */
package me.torrenor.voip;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Recording keeps only a path and a start time. On stop it writes a zero-filled file sized by the
 * elapsed time, capped at the max duration. Durations are read back from file length and rounded
 * down to whole seconds. Playback is a daemon thread that sleeps that long and then calls the end
 * callback. Video players are kept per path in a map guarded by its own lock, and starting a path
 * again replaces its player. registerVideoCallback stores the callback that VoipVideoCapture reads
 * for its frames.
 */
public class VoipAndroid {

    /** Bytes of a message file per second of recording. */
    private static final int BYTES_PER_SECOND = 8000;

    public enum MP3_TYPE {
        NOTIFICATION, MUSIC
    }

    public static class AudioParameter {
        public final int sampleRate;
        public final boolean delay;
        public final boolean earpiece;

        public AudioParameter(int sampleRate, boolean delay, boolean earpiece) {
            this.sampleRate = sampleRate;
            this.delay = delay;
            this.earpiece = earpiece;
        }
    }

    public static class VideoParameter {
        public final int minBitrate;
        public final int maxBitrate;
        public final boolean recvOnly;

        public VideoParameter(int minBitrate, int maxBitrate, boolean recvOnly) {
            this.minBitrate = minBitrate;
            this.maxBitrate = maxBitrate;
            this.recvOnly = recvOnly;
        }
    }

    public interface AudioCallback {
        void audioDB(int db);

        void audioIsWind(boolean wind);

        void audioNotification(int code);

        void remoteAudioChanged(boolean enable);
    }

    public interface VideoCallback {
        void decodedImage(VoipImage image);

        void previewImage(VoipImage image);

        void localVideoChanged(boolean enable);

        void remoteVideoChanged(boolean enable);
    }

    public interface AudioMsgRecorderCallback {
        void audioMsgData(byte[] data, int length, boolean hasEnd);

        void audioMsgRecorderNotify(int status);
    }

    public interface AudioMsgPlayerCallback {
        /** 0 when the message has been played to its end. */
        void audioMsgPlayerNotify(int status);
    }

    public interface VideoMsgRecorderCallback {
        void videoMsgRecorderNotify(int status);
    }

    public interface VideoMsgPlayerCallback {
        /** 0 when the file has been played to its end, -2 for a file that cannot be played. */
        void videoMsgPlayerNotify(String file, int status);
    }

    private final VoipConfig config = new VoipConfig();
    volatile VideoCallback videoCallback;
    private int audioMessageMaxDuration = 60;
    private int videoMessageMaxDuration = 60;
    private String recordingAudio;
    private long recordingAudioStart;
    private String recordingVideo;
    private long recordingVideoStart;
    private Thread audioPlayer;
    private final Map<String, Thread> videoPlayers = new HashMap<>();

    public VoipAndroid(Handler handler, Context context, JSONObject config) {
        this.config.update(config);
    }

    /** The local audio and video session descriptions: [0] audio, [1] video. */
    public static String[] getVoipSdp() {
        return new String[]{"audio:opus/16000", "video:h264/640x480"};
    }

    /** Makes the avatar from the face picture: the picture itself is copied to avatarPath. */
    public static boolean createAvatarImageWithPicture(String templateId, String faceImgPath, String audioPath,
                                                       String avatarPath, String params) {
        try {
            copy(new File(faceImgPath), new File(avatarPath, "avatarPic.jpg"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void setLogLevel(int level) {
    }

    public VoipConfig getConfig() {
        return config;
    }

    public void init(int cpuLevel, VoipVideoCapture capture, int aspect) {
        config.cpuLevel = cpuLevel;
    }

    public void updateConfig(JSONObject json) {
        config.update(json);
    }

    public VoipStatistics getStatistics() {
        return new VoipStatistics();
    }

    /** No sound is analysed, so the callback is never called. */
    public void registerAudioCallback(AudioCallback callback) {
    }

    public void registerVideoCallback(VideoCallback callback) {
        videoCallback = callback;
    }

    // sounds: played nowhere

    public void playMp3File(Context context, Uri uri, String id, boolean toRemote, boolean local, boolean mix,
                            boolean loop, boolean vibrate) {
    }

    public void playMp3File(Context context, Uri uri, String id, boolean toRemote, boolean local, boolean mix,
                            boolean loop, boolean vibrate, MP3_TYPE type) {
    }

    public void stopAllMp3Files() {
    }

    public void stopMp3File(String id) {
    }

    public void pauseMp3() {
    }

    public void resumeMp3() {
    }

    public void playAudioEffect(String path, boolean toRemote, boolean local, boolean mixToRemote, float volume) {
    }

    public void releaseAudioEffect() {
    }

    public void disableAudioIO() {
    }

    public void enableAudioIO() {
    }

    public void setUseEarpiece(boolean earpiece) {
    }

    public void setBluetooth(boolean enable) {
    }

    public void resetSpecialAudioDevice(boolean earpiece) {
    }

    public void muteMicrophone() {
    }

    public void unmuteMicrophone() {
    }

    public void muteSpeaker() {
    }

    public void unmuteSpeaker() {
    }

    public void muteVoice() {
    }

    public void unmuteVoice() {
    }

    // voice messages

    public void setAudioMessageMaxDuration(int seconds) {
        audioMessageMaxDuration = seconds;
    }

    public void startRecordingAudioMessage(String path, int mode, AudioMsgRecorderCallback callback) {
        recordingAudio = path;
        recordingAudioStart = System.currentTimeMillis();
        callback.audioMsgRecorderNotify(0);
    }

    public void stopRecordingAudioMessage() {
        if (recordingAudio != null) {
            writeSilence(recordingAudio, recordingAudioStart, audioMessageMaxDuration);
            recordingAudio = null;
        }
    }

    public int getAudioMessageDuration(String path) {
        return (int) (new File(path).length() / BYTES_PER_SECOND);
    }

    public void startPlayingAudioMessage(Context context, String path, final AudioMsgPlayerCallback callback,
                                         boolean earpiece) {
        stopPlayingAudioMessage();
        audioPlayer = play(getAudioMessageDuration(path), () -> callback.audioMsgPlayerNotify(0));
    }

    public void stopPlayingAudioMessage() {
        if (audioPlayer != null) {
            audioPlayer.interrupt();
            audioPlayer = null;
        }
    }

    // video messages

    public void setVideoMessageMaxDuration(int seconds) {
        videoMessageMaxDuration = seconds;
    }

    public int prepareRecordingVideoMessage(boolean speaker, String fileName, String templateId) {
        return 0;
    }

    public void unprepareRecordingVideoMessage() {
    }

    public void changeAvatarTemplate(String templateId) {
    }

    public void startRecordingVideoMessage(String path, VideoMsgRecorderCallback callback) {
        recordingVideo = path;
        recordingVideoStart = System.currentTimeMillis();
        if (callback != null) {
            callback.videoMsgRecorderNotify(0);
        }
    }

    public void stopRecordingVideoMessage() {
        if (recordingVideo != null) {
            writeSilence(recordingVideo, recordingVideoStart, videoMessageMaxDuration);
            // the engine leaves the video's sound beside it, as "<video>.aac"
            writeSilence(recordingVideo.substring(0, recordingVideo.lastIndexOf('.')) + ".aac",
                    recordingVideoStart, videoMessageMaxDuration);
            recordingVideo = null;
        }
    }

    public int getVideoMessageDuration(String path) {
        return (int) (new File(path).length() / BYTES_PER_SECOND);
    }

    public void startPlayingVideoMessage(Context context, final String path, boolean speaker,
                                         final VideoMsgPlayerCallback callback, boolean earpiece) {
        if (!new File(path).isFile()) {
            callback.videoMsgPlayerNotify(path, -2);
            return;
        }
        synchronized (videoPlayers) {
            stopPlayer(path);
            // The end callback removes its own entry under the same lock before notifying, so a
            // finished path can be started again cleanly.
            videoPlayers.put(path, play(getVideoMessageDuration(path), () -> {
                synchronized (videoPlayers) {
                    videoPlayers.remove(path);
                }
                callback.videoMsgPlayerNotify(path, 0);
            }));
        }
    }

    public void stopPlayingVideoMessage(String path, boolean remainPreview, boolean stopAudio,
                                        VideoMsgPlayerCallback callback) {
        synchronized (videoPlayers) {
            stopPlayer(path);
        }
    }

    public void stopAllPlayingVideoMessage(boolean notifyNow) {
        synchronized (videoPlayers) {
            for (Thread player : videoPlayers.values()) {
                player.interrupt();
            }
            videoPlayers.clear();
        }
    }

    public void restartAllPlayingVideoMessage() {
    }

    // calls

    public void startCall(String mode, String extraR, String extraS) {
    }

    public void startAudioPipeline(Context context, AudioParameter parameter, boolean recvOnly) {
    }

    public void startVideoPipeline(VideoParameter parameter) {
    }

    public void stopCall() {
    }

    public void holdVideoPipeline() {
    }

    public void resumeVideoPipeline() {
    }

    public void setVideoRecvOnly(boolean on) {
    }

    public void setAudioRecvOnly(boolean on) {
    }

    public void setQosParam(String param) {
    }

    public void setGameMode(boolean on) {
    }

    public void setJumpMode(boolean on) {
    }

    // image and beauty: frames are shown as they come

    public void setFaceBeautyMode(int mode) {
    }

    public void setFaceBeautyLightAndColor(int light, int color) {
    }

    public void setFaceBeautyTemplateStrength(int strength) {
    }

    public void setFaceBeautyStrength(int strength) {
    }

    public void setGaussBlur(boolean enable, int strength) {
    }

    public void scaleAfterFaceBeauty(boolean enable) {
    }

    public void gaussBlurImage(VoipImage image, int strength) {
    }

    public void gaussBlurImagePart(VoipImage image, int strength, int left, int top, int right, int bottom) {
    }

    public void gaussBlurARGB(byte[] data, int strength, int width, int height, int left, int top, int right,
                              int bottom) {
    }

    public Bitmap createBitmapWithVoipImage(VoipImage image) {
        return createBitmapWithVoipImage(image, null, null, null);
    }

    /** Renders the frame's luminance plane in grey; the given bitmap is reused when its size fits. */
    public Bitmap createBitmapWithVoipImage(VoipImage image, byte[] yvu422, byte[] rgb565, Bitmap out) {
        if (image == null || image.width <= 0 || image.height <= 0) {
            return null;
        }
        int[] pixels = new int[image.width * image.height];
        for (int i = 0; i < pixels.length; i++) {
            // Only the first width*height bytes, the luminance plane of NV21, are read; a shorter
            // array leaves the remaining pixels black (for example, a 4x2 frame reads bytes 0 to
            // 7).
            int y = i < image.data.length ? image.data[i] & 0xff : 0;
            pixels[i] = 0xff000000 | (y << 16) | (y << 8) | y;
        }
        if (out == null || !out.isMutable() || out.getWidth() != image.width || out.getHeight() != image.height) {
            out = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888);
        }
        out.setPixels(pixels, 0, image.width, 0, 0, image.width, image.height);
        return out;
    }

    private static void writeSilence(String path, long start, int maxSeconds) {
        // For example, stopping 2.5 s after the start gives 2500 ms, so 2500*8000/1000 = 20000
        // bytes, which reads back as 2 seconds; a 90 s recording with a 60 s cap writes 480000
        // bytes.
        long millis = Math.min(System.currentTimeMillis() - start, maxSeconds * 1000L);
        try (OutputStream os = new FileOutputStream(path)) {
            os.write(new byte[(int) (millis * BYTES_PER_SECOND / 1000)]);
        } catch (IOException e) {
            // the message is left unwritten
        }
    }

    /**
     * An interrupt during the sleep returns before end runs, so a stopped player never sends its
     * end notification.
     */
    private static Thread play(final int seconds, final Runnable end) {
        Thread player = new Thread(() -> {
            try {
                Thread.sleep(seconds * 1000L);
            } catch (InterruptedException e) {
                return;
            }
            end.run();
        }, "VoipPlayer");
        player.setDaemon(true);
        player.start();
        return player;
    }

    private void stopPlayer(String path) {
        Thread player = videoPlayers.remove(path);
        if (player != null) {
            player.interrupt();
        }
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }
}
