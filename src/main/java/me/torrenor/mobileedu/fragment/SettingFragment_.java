/*
 * Completes SettingFragment at run time. onCreate makes the preference wrappers and beans and
 * registers with the view notifier, and onCreateView inflates fragment_setting when the parent
 * returns no view. onViewCreated then triggers onViewChanged, which binds the fields and ten click
 * listeners before calling afterViews. Beyond that wiring, it wraps netHandler in a proxy, routes
 * logout events to the hosting activity through a reflective proxy and dispatches two
 * activity-result request codes. It also moves six parent methods to other threads: four result or
 * logout callbacks are posted to the main looper, and two tasks run on BackgroundExecutor.
 */
package me.torrenor.mobileedu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.actions.HostAction_;
import me.torrenor.mobileedu.actions.SystemActions_;
import me.torrenor.mobileedu.fragment.events.ILogoutEvent;
import me.torrenor.mobileedu.handler.CameraHandler_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.sp.ScreenSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.DialogHandle_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.FileUtils_;
import me.torrenor.mobileedu.util.ImageUtils_;
import me.torrenor.mobileedu.util.LanguageUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.util.NotifyUtils_;
import me.torrenor.mobileedu.util.SDCard_;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wires SettingFragment to its layout, views, listeners, arguments and beans, and
 * moves its main-thread and background calls. Only instances of this class (e.g. from builder())
 * get that wiring.
 */
public class SettingFragment_
    extends SettingFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler used by the four posted overrides. Posting always defers the parent call
     * to a later pass of the UI loop.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current while init_ registers the view listener; the previous
        // one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs after init_, so the beans and proxies exist before the parent's onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates only when the parent supplies no view. attachToRoot is false because the
            // fragment machinery attaches the view to the container.
            contentView_ = inflater.inflate(R.layout.fragment_setting, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Nulled first, so lookups made during the parent's teardown return null.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // screenSp and userInfoSp are new wrappers for each fragment; the beans come from their
        // getInstance_ methods, given the activity and this fragment.
        screenSp = new ScreenSP_(getActivity());
        userInfoSp = new UserInfoSP_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        cameraHandler = CameraHandler_.getInstance_(getActivity(), this);
        imService = IMService_.getInstance_(getActivity(), this);
        netHandler = NetHandler_.getInstance_(getActivity(), this);
        // The plain bean is at once replaced by a proxy from NetHandlerRetryInvocationHandler
        // wrapped around it, so every call through netHandler passes that invocation handler
        // first. The two lines must stay in this order, since the proxy needs the bean it wraps.
        netHandler = ((INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler));
        faceUtils = FaceUtils_.getInstance_(getActivity(), this);
        network = NetworkUtils_.getInstance_(getActivity(), this);
        languageUtils = LanguageUtils_.getInstance_(getActivity(), this);
        imageUtils = ImageUtils_.getInstance_(getActivity(), this);
        sdCard = SDCard_.getInstance_(getActivity(), this);
        dialogHandle = DialogHandle_.getInstance_(getActivity(), this);
        notifyUtils = NotifyUtils_.getInstance_(getActivity(), this);
        fileHandler = FileHandler_.getInstance_(getActivity(), this);
        fileUtils = FileUtils_.getInstance_(getActivity(), this);
        contactsActions = ContactsActions_.getInstance_(getActivity(), this);
        systemActions = SystemActions_.getInstance_(getActivity(), this);
        dbHandler = DBHandler_.getInstance_(getActivity(), this);
        hostAction = HostAction_.getInstance_(getActivity(), this);
        app = MainApp_.getInstance();
        // Calls on logoutEventHandler are forwarded by reflection to methods with matching
        // signatures on the activity attached at onCreate, so the activity need not declare
        // ILogoutEvent.
        logoutEventHandler = ((ILogoutEvent) ReflectInterfaceProxy.newInstance(ILogoutEvent.class, getActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, when contentView_ is set, so onViewChanged can
        // find every view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SettingFragment_.FragmentBuilder_ builder() {
        return new SettingFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null for an id absent from fragment_setting; a wrong view type throws
        // ClassCastException at the cast.
        txtNickname = ((TextView) hasViews.findViewById(R.id.txt_nickname));
        imgGender = ((IconFontTextView) hasViews.findViewById(R.id.img_gender));
        txtAccount = ((TextView) hasViews.findViewById(R.id.txt_account));
        tvAboutCG = ((TextView) hasViews.findViewById(R.id.tv_about_cg));
        ivAvatar = ((CGImageView) hasViews.findViewById(R.id.iv_avatar));
        imgAvatarRound = ((CGImageView) hasViews.findViewById(R.id.img_avatar_round));
        rlAvatar = ((RelativeLayout) hasViews.findViewById(R.id.rl_avatar));
        {
            // Every listener block checks for null, so a missing view just leaves its action
            // unreachable.
            View view = hasViews.findViewById(R.id.btn_enter_block);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingFragment_.this.btnEnterBlockClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_change_avatar);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingFragment_.this.changeAvatarButtonClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.action_set_name);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingFragment_.this.onSetNameClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.rl_about);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingFragment_.this.onAboutClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.rl_question);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingFragment_.this.onIntroductionClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.rl_bug);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingFragment_.this.onFeedbackClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_logout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingFragment_.this.onLogoutClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.action_beauty_adjust);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingFragment_.this.onBeautyAdjustClick();
                    }

                }
                );
            }
        }
        {
            // iv_avatar is bound to ivAvatar above and also gets a click listener here that calls
            // avatarPreview.
            View view = hasViews.findViewById(R.id.iv_avatar);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingFragment_.this.avatarPreview();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_create_group);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingFragment_.this.btnCreateGroupClick();
                    }

                }
                );
            }
        }
        // Last step, so afterViews sees every field and listener already set.
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent handles the result first, and then the request code picks a handler.
        // resultCode and data pass through unchanged, and any other request code does nothing
        // more.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Results for request code 505 go to onResultOfGallery.
            case 505:
                SettingFragment_.this.onResultOfGallery(resultCode, data);
                break;
            // Results for request code 6709 go to onResultOfCropImage.
            case 6709:
                SettingFragment_.this.onResultOfCropImage(resultCode, data);
                break;
        }
    }

    @Override
    public void uploadAvatarProgress(final int percent) {
        // Progress values may arrive from any thread. Each one is posted, so the parent updates
        // the views on the UI thread in the order the values were posted.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SettingFragment_.super.uploadAvatarProgress(percent);
            }

        });
    }

    @Override
    public void modifyInfoResult(final boolean isSucc, final String avatarUrl) {
        // Same hand-off for the info-change result, with the success flag and avatar URL captured
        // as finals.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SettingFragment_.super.modifyInfoResult(isSucc, avatarUrl);
            }

        });
    }

    @Override
    void updateMyselfContact() {
        // Returns at once; the parent's updateMyselfContact runs later on a BackgroundExecutor
        // thread, not on the caller's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SettingFragment_.super.updateMyselfContact();
                } catch (Throwable e) {
                    // A failure in the task is passed to the default uncaught-exception handler
                    // rather than being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void uploadAvatarResp(final String remoteAvatarUrl) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // The remote avatar URL reaches the parent on the UI thread, after this call
                // returns.
                SettingFragment_.super.uploadAvatarResp(remoteAvatarUrl);
            }

        });
    }

    @Override
    void logoutTcpServer() {
        // The TCP logout runs on the UI thread, while logoutInBackground runs on a worker. This
        // class does not order the two, so a caller that issues both cannot assume which one
        // finishes first.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SettingFragment_.super.logoutTcpServer();
            }

        });
    }

    @Override
    void logoutInBackground() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    // Errors are forwarded the same way as in updateMyselfContact.
                    SettingFragment_.super.logoutInBackground();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SettingFragment_.FragmentBuilder_, SettingFragment>
    {


        @Override
        public SettingFragment build() {
            // Returns a SettingFragment_ so the wiring above applies; the builder's args Bundle
            // becomes the fragment's arguments.
            SettingFragment_ fragment_ = new SettingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
