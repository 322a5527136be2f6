/*
 * Wires FaceTemplateEditView through AndroidAnnotations. The constructor injects the preferences,
 * app and beans. onFinishInflate inflates the layout and triggers onViewChanged, which binds the
 * four child views and then calls afterViews. build creates an instance from code and runs the
 * inflation itself.
 */
package me.torrenor.mobileedu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.sp.ScreenSP_;
import me.torrenor.mobileedu.util.ImageUtils_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class FaceTemplateEditView_
    extends FaceTemplateEditView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against a second inflation, since build calls onFinishInflate directly and the
     * framework may call it again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FaceTemplateEditView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static FaceTemplateEditView build(Context context, AttributeSet attrs) {
        FaceTemplateEditView_ instance = new FaceTemplateEditView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.layout_face_template_edit, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Puts this view's notifier in place while the beans are created, so anything they
        // register attaches to it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        screenSp = new ScreenSP_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = MainApp_.getInstance();
        imageUtils = ImageUtils_.getInstance_(getContext(), this);
        fileHandler = FileHandler_.getInstance_(getContext(), this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        gvGuide = ((CGImageView) hasViews.findViewById(R.id.gv_guide));
        ivPreview = ((ImageView) hasViews.findViewById(R.id.img_preview));
        framePreview = ((FrameLayout) hasViews.findViewById(R.id.frame_preview));
        ivBackground = ((ImageView) hasViews.findViewById(R.id.iv_background));
        // Runs only after all four views are bound, because afterViews and its callees use them.
        afterViews();
    }

}
