/*
 * Sets up ImageChooseActivity around the platform lifecycle. onCreate installs a view-change
 * notifier, and init_ injects the application instance, three beans and eight extras before the
 * parent onCreate runs. setContentView then binds five views, hooks the back and right title
 * buttons and calls afterViewsInjected. loadImagesInBackground hands the parent body to
 * BackgroundExecutor, and loadImagesResult posts its body to the main handler, so loading and view
 * updates run on different threads. onActivityResult forwards camera and send results by request
 * code.
 */
package me.torrenor.mobileedu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.model.ImageCell;
import me.torrenor.mobileedu.util.SDCard_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills ImageChooseActivity's extras, beans and views, wires its clicks and activity results, and
 * moves its @UiThread and @Background methods to their threads. Only ImageChooseActivity_ is
 * declared in the manifest; intent(...) gives a builder with one setter per extra.
 */
public final class ImageChooseActivity_
    extends ImageChooseActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Eight keys; each has one builder setter and one read in injectExtras_, and both must use the
     * same constant.
     */
    public final static String NEED_CAMERA_BUTTON_EXTRA = "need_camera";
    public final static String FRONT_CAMERA_EXTRA = "front_camera";
    public final static String MAX_IMAGE_NUMBER_EXTRA = "max_image_number";
    public final static String NEED_SELECTED_PREVIEW_EXTRA = "need_selected_preview";
    public final static String ACTION_TEXT_EXTRA = "action_text";
    public final static String IS_GROUP_EXTRA = "is_group";
    public final static String ROOM_ID_EXTRA = "room_id";
    public final static String IS_SHOW_SELECT_ORDER_EXTRA = "is_show_select_order";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Every post runs on the UI thread, queued behind work already there.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the parent's onCreate already sees the beans and extras.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_image_choose);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The application-wide instance, not one created for this activity.
        app = MainApp_.getInstance();
        sdCard = SDCard_.getInstance_(this, this);
        fileHandler = FileHandler_.getInstance_(this, this);
        eventSender = EventSender_.getInstance_(this, this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * HasViews of AndroidAnnotations 3.3 declares findViewById returning View; the platform's
     * method is generic, so this plain override is what implements it.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public static ImageChooseActivity_.IntentBuilder_ intent(Context context) {
        return new ImageChooseActivity_.IntentBuilder_(context);
    }

    public static ImageChooseActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ImageChooseActivity_.IntentBuilder_(fragment);
    }

    public static ImageChooseActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ImageChooseActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * viewCover is kept as a plain View; the others are cast to the type of their field, and a
     * missing id leaves the field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.progress_bar));
        viewCover = hasViews.findViewById(R.id.view_cover);
        imgNoMedia = ((ImageView) hasViews.findViewById(R.id.imgNoMedia));
        txtTitleRight = ((TextView) hasViews.findViewById(R.id.txt_title_right));
        relativeTitleRight = ((RelativeLayout) hasViews.findViewById(R.id.relative_title_right));
        {
            View view = hasViews.findViewById(R.id.btn_action_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ImageChooseActivity_.this.btnActionBackClick();
                    }
                }
                );
            }
        }
        {
            // relative_title_right is both kept as a field and wired to btnActionSendClick.
            View view = hasViews.findViewById(R.id.relative_title_right);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ImageChooseActivity_.this.btnActionSendClick();
                    }
                }
                );
            }
        }
        // Called last, once all five fields and both listeners are set.
        afterViewsInjected();
    }

    /**
     * Only present keys overwrite a field; the rest keep the values the parent gives them. An
     * intent with only max_image_number 9 sets maxImageNumber to 9 and leaves the seven others as
     * they were.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(NEED_CAMERA_BUTTON_EXTRA)) {
                needCameraButton = extras_.getBoolean(NEED_CAMERA_BUTTON_EXTRA);
            }
            if (extras_.containsKey(FRONT_CAMERA_EXTRA)) {
                frontCamera = extras_.getBoolean(FRONT_CAMERA_EXTRA);
            }
            if (extras_.containsKey(MAX_IMAGE_NUMBER_EXTRA)) {
                maxImageNumber = extras_.getInt(MAX_IMAGE_NUMBER_EXTRA);
            }
            if (extras_.containsKey(NEED_SELECTED_PREVIEW_EXTRA)) {
                needSelectedPreview = extras_.getBoolean(NEED_SELECTED_PREVIEW_EXTRA);
            }
            if (extras_.containsKey(ACTION_TEXT_EXTRA)) {
                actionText = extras_.getString(ACTION_TEXT_EXTRA);
            }
            if (extras_.containsKey(IS_GROUP_EXTRA)) {
                isGroup = extras_.getBoolean(IS_GROUP_EXTRA);
            }
            if (extras_.containsKey(ROOM_ID_EXTRA)) {
                roomId = extras_.getString(ROOM_ID_EXTRA);
            }
            if (extras_.containsKey(IS_SHOW_SELECT_ORDER_EXTRA)) {
                isShowSelectOrder = extras_.getBoolean(IS_SHOW_SELECT_ORDER_EXTRA);
            }
        }
    }

    /**
     * A new intent (onNewIntent's setIntent) brings its extras into the fields again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Camera results under 504 pass only the result code, with no intent; send results under 518
     * pass both. Other codes reach only the parent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  518 :
                ImageChooseActivity_.this.onResultOfImageSend(resultCode, data);
                break;
            case  504 :
                ImageChooseActivity_.this.onResultOfCamera(resultCode);
                break;
        }
    }

    /**
     * Can be called from the loading thread; the parent body runs on the main thread with the same
     * list reference.
     */
    @Override
    void loadImagesResult(final List<ImageCell> result) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ImageChooseActivity_.super.loadImagesResult(result);
            }
        }
        );
    }

    @Override
    void loadImagesInBackground() {
        // Returns at once; the parent body runs on a BackgroundExecutor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ImageChooseActivity_.super.loadImagesInBackground();
                } catch (final Throwable e) {
                    // Anything thrown goes to the default uncaught exception handler, as an
                    // uncaught error on that thread otherwise would.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Collects extras into an intent that targets ImageChooseActivity_.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ImageChooseActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ImageChooseActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ImageChooseActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ImageChooseActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Tries the support fragment first, then the platform fragment, then the context. The
         * support fragment path drops lastOptions, and a context that is not an Activity starts
         * the screen without a result, so requestCode is lost.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (VERSION.SDK_INT >= 16) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }

        /**
         * Each setter writes under the key that injectExtras_ reads and returns the builder for
         * chaining.
         */
        public ImageChooseActivity_.IntentBuilder_ needCameraButton(boolean needCameraButton) {
            return super.extra(NEED_CAMERA_BUTTON_EXTRA, needCameraButton);
        }

        public ImageChooseActivity_.IntentBuilder_ frontCamera(boolean frontCamera) {
            return super.extra(FRONT_CAMERA_EXTRA, frontCamera);
        }

        public ImageChooseActivity_.IntentBuilder_ maxImageNumber(int maxImageNumber) {
            return super.extra(MAX_IMAGE_NUMBER_EXTRA, maxImageNumber);
        }

        public ImageChooseActivity_.IntentBuilder_ needSelectedPreview(boolean needSelectedPreview) {
            return super.extra(NEED_SELECTED_PREVIEW_EXTRA, needSelectedPreview);
        }

        public ImageChooseActivity_.IntentBuilder_ actionText(String actionText) {
            return super.extra(ACTION_TEXT_EXTRA, actionText);
        }

        public ImageChooseActivity_.IntentBuilder_ isGroup(boolean isGroup) {
            return super.extra(IS_GROUP_EXTRA, isGroup);
        }

        public ImageChooseActivity_.IntentBuilder_ roomId(String roomId) {
            return super.extra(ROOM_ID_EXTRA, roomId);
        }

        public ImageChooseActivity_.IntentBuilder_ isShowSelectOrder(boolean isShowSelectOrder) {
            return super.extra(IS_SHOW_SELECT_ORDER_EXTRA, isShowSelectOrder);
        }

    }

}
