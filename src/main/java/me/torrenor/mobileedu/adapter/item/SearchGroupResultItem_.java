/*
 * Subclass of SearchGroupResultItem that supplies its views and dependencies and moves its two
 * worker methods onto the right threads. The constructor runs init_, which injects the
 * preferences, the app and the helper beans. onFinishInflate inflates the layout once and notifies
 * onViewChanged, which looks up every view field. checkInGroup runs the parent's lookup on
 * BackgroundExecutor. The parent then calls showViews, which this class posts to the main looper.
 * As a result, the database query stays off the UI thread and the view changes happen on it.
 */
package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class SearchGroupResultItem_ extends SearchGroupResultItem implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout twice, since build calls onFinishInflate directly and
     * the framework may call it as well.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public SearchGroupResultItem_(Context context) {
        super(context);
        init_();
    }

    /**
     * Code-constructed views are not inflated by the framework, so build calls onFinishInflate
     * itself. Without that, the view fields stay null and bind would fail.
     */
    public static SearchGroupResultItem build(Context context) {
        SearchGroupResultItem_ instance = new SearchGroupResultItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_contacts_list_no_from, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is swapped in during injection so beans created here register with
        // it, and the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        userInfo = new UserInfoSP_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MainApp_.getInstance();
        faceUtils = FaceUtils_.getInstance_(getContext(), this);
        dbHandler = DBHandler_.getInstance_(getContext(), this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imgGender = (IconFontTextView) hasViews.findViewById(R.id.img_gender);
        actionThumb = (IconFontTextView) hasViews.findViewById(R.id.contact_action_thumb);
        actionDone = (TextView) hasViews.findViewById(R.id.txt_action_done);
        contactAccept = (TextView) hasViews.findViewById(R.id.txt_contact_accept);
        actionLayout = (RelativeLayout) hasViews.findViewById(R.id.contact_action_layout);
        mContactName = (TextView) hasViews.findViewById(R.id.contact_name);
        mViewThumb = (CGImageView) hasViews.findViewById(R.id.contact_thumb);
    }

    @Override
    public void showViews(final boolean isInGroup,final DuduGroup duduGroup) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                // Calls the parent body rather than this override, so the runnable does not post
                // itself again.
                SearchGroupResultItem_.super.showViews(isInGroup, duduGroup);
            }
        });

    }

    @Override
    public void checkInGroup(final DuduGroup duduGroup) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SearchGroupResultItem_.super.checkInGroup(duduGroup);
                } catch (Throwable e) {
                    // A failure in the background lookup goes to the default uncaught-exception
                    // handler instead of ending silently inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });

    }
}
