/*
 * Subclass of the recorder view that inflates its layout, binds its child views and click
 * handlers, supplies helper objects, and moves some methods onto the main thread, some after a
 * delay, or onto a background executor. The constructors run init_, which creates
 * shared-preference wrappers and helpers while this view's own notifier is installed. Inflation in
 * onFinishInflate then fires that notifier, which calls onViewChanged to look up views and wire
 * clicks, and finally afterViews. The build factories call onFinishInflate themselves for
 * instances made in code.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.adapter.ViewPagerAdapter_;
import me.torrenor.mobileedu.bean.FaceTemplateOutput;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;
import me.torrenor.mobileedu.sp.SystemSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnimUtils_;
import me.torrenor.mobileedu.util.AudioUtils_;
import me.torrenor.mobileedu.util.DialogHandle_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class VideoAudioRecorderView_
        extends VideoAudioRecorderView
        implements HasViews, OnViewChangedListener {

    /**
     * Makes sure the layout is inflated and the views are bound only once, even if onFinishInflate
     * is called both by build and by the framework.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Belongs to this instance only; listeners registered on it during init_ are told when the
     * layout has been inflated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bound to the main looper, so posted and delayed calls run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public VideoAudioRecorderView_(Context context) {
        super(context);
        init_();
    }

    public VideoAudioRecorderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static VideoAudioRecorderView build(Context context) {
        VideoAudioRecorderView_ instance = new VideoAudioRecorderView_(context);
        // A view made with new is not inflated from XML, so nothing else calls onFinishInflate;
        // build calls it so the layout and bindings are in place before it returns.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates the layout into this view as its parent, and only then fires the notifier
            // so that findViewById can find the children.
            inflate(getContext(), R.layout.view_video_audio_recorder, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass hook runs on every call, including repeat calls that skip inflation.
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this view's notifier as the current one while init_ runs, so every
        // registerOnViewChangedListener call made meanwhile, by this view or by helpers built
        // here, attaches to it; the previous notifier is put back at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        this.userInfoSP = new UserInfoSP_(getContext());
        this.systemSP = new SystemSP_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dialogHandle = DialogHandle_.getInstance_(getContext(), this);
        adapterPager = ViewPagerAdapter_.getInstance_(getContext(), this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(getContext(), this);
        animUtils = AnimUtils_.getInstance_(getContext(), this);
        fileHandler = FileHandler_.getInstance_(getContext(), this);
        audioUtils = AudioUtils_.getInstance_(getContext(), this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static VideoAudioRecorderView build(Context context, AttributeSet attrs) {
        VideoAudioRecorderView_ instance = new VideoAudioRecorderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null, which is why each click listener
        // below is wired only after a null check.
        faceBar = hasViews.findViewById(R.id.id_face_recorder_bar);
        recorderSelectionGroup = (RadioGroup) hasViews.findViewById(R.id.id_recorder_selection_group);
        rlBurnAfterRead = (RelativeLayout) hasViews.findViewById(R.id.rl_burn_after_read);
        faceAvatarListView = (RecyclerView) hasViews.findViewById(R.id.id_face_avatar_list);
        rlInputSwitchBtn = (RelativeLayout) hasViews.findViewById(R.id.id_input_switch_btn);
        ivBurnCheck = (ImageView) hasViews.findViewById(R.id.iv_burn_check);
        viewPager = (ViewPager) hasViews.findViewById(R.id.id_video_audio_recorder_viewpager);
        videoAudioBar = (RelativeLayout) hasViews.findViewById(R.id.id_video_audio_recorder_bar);
        if (rlInputSwitchBtn != null) {
            rlInputSwitchBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    VideoAudioRecorderView_.this.onInputSwitchClick();
                }

            });
        }
        // This view is kept in no field; only its click is wired.
        View view_id_pick_face_template = hasViews.findViewById(R.id.id_pick_face_template);
        if (view_id_pick_face_template != null) {
            view_id_pick_face_template.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    VideoAudioRecorderView_.this.onTakeFaceTemplateButtonClick();
                }

            });
        }
        if (rlBurnAfterRead != null) {
            rlBurnAfterRead.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    VideoAudioRecorderView_.this.checkBurnAfterRead();
                }

            });
        }
        // Runs last, after every field and listener is bound, so afterViews can rely on them.
        afterViews();
    }

    @Override
    public void delayToResumeFaceRecorderView(final boolean startCamera) {
        // Runs the superclass method on the main thread 150 ms later; the flag is captured as it
        // was when this was called.
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoAudioRecorderView_.super.delayToResumeFaceRecorderView(startCamera);
            }
        }, 150);
    }

    @Override
    public void delayToPauseVideoPreviewView(final boolean stopCamera) {
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoAudioRecorderView_.super.delayToPauseVideoPreviewView(stopCamera);
            }
        }, 150);
    }

    /**
     * Posted with no delay, yet still deferred until the main thread handles the message, never
     * run inline.
     */
    @Override
    public void resetBottomTextPos(final int preferRecordTab) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                VideoAudioRecorderView_.super.resetBottomTextPos(preferRecordTab);
            }
        });
    }

    /**
     * Hands the list to the superclass on the main thread so that it can update views; the list
     * passed in is the one delivered.
     */
    @Override
    public void onFaceTemplatesOutputLoaded(final List<FaceTemplateOutput> outputs) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                VideoAudioRecorderView_.super.onFaceTemplatesOutputLoaded(outputs);
            }
        });
    }

    @Override
    public void delayToPauseFaceRecorderView(final boolean stopCamera) {
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoAudioRecorderView_.super.delayToPauseFaceRecorderView(stopCamera);
            }
        }, 150);
    }

    @Override
    public void delayToHideRecordTips() {
        // Waits 1000 ms, longer than the 150 ms pause and resume delays.
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoAudioRecorderView_.super.delayToHideRecordTips();
            }
        }, 1000);
    }

    @Override
    public void delayToResumeVideoRecorderView(final boolean startCamera) {
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoAudioRecorderView_.super.delayToResumeVideoRecorderView(startCamera);
            }
        }, 150);
    }

    @Override
    public void stopVideoAudioPlay() {
        // Runs on a background executor; anything thrown goes to the default uncaught exception
        // handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    VideoAudioRecorderView_.super.stopVideoAudioPlay();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void loadFaceTemplateOutputs(final boolean updateLastAvatar) {
        // The only background task here given an id, which marks it apart in the executor; errors
        // go to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("loadFaceTemplateOutputs", 0, "") {
            @Override
            public void execute() {
                try {
                    VideoAudioRecorderView_.super.loadFaceTemplateOutputs(updateLastAvatar);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void playRecordSendSound() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    VideoAudioRecorderView_.super.playRecordSendSound();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void restartVideoPlay() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    VideoAudioRecorderView_.super.restartVideoPlay();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
