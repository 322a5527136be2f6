/*
 * Makes GroupInfoInputFragment usable at run time. During onCreate, init_ registers a view
 * listener, reads the avatar path argument, and fills in the app, the helper beans and two
 * activity-backed event proxies. When the view is created, onViewChanged binds the avatar and name
 * views, attaches a text watcher and an avatar click listener, and then calls afterViews. Activity
 * results are routed by request code to the gallery or crop handler, and uploadAvatarResp is
 * re-posted to the main thread through a main-looper Handler. FragmentBuilder_ stores the avatar
 * path under the key that injectFragmentArguments_ reads.
 */
package me.torrenor.mobileedu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.GroupActions_;
import me.torrenor.mobileedu.actions.SystemActions_;
import me.torrenor.mobileedu.fragment.events.IActivityNext;
import me.torrenor.mobileedu.fragment.events.IGroupInfoReadyNext;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.FileUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.util.SDCard_;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wires GroupInfoInputFragment to its layout, views, listeners, arguments and beans, and
 * moves its main-thread and background calls. Only instances of this class (e.g. from builder())
 * get that wiring.
 */
public class GroupInfoInputFragment_
    extends GroupInfoInputFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument key for avatarLocalPath; the builder and injectFragmentArguments_ must use the same
     * string.
     */
    public final static String AVATAR_LOCAL_PATH_ARG = "pic_path";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler: posted work runs on the UI thread in posting order.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current while init_ registers the view listener; the previous
        // one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments and beans are in place before super.onCreate runs, so the parent's lifecycle
        // code can use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            // Null until onCreateView has run and again after onDestroyView.
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used when the parent's onCreateView gives no view; not attached to the container,
            // since the fragment manager does that.
            contentView_ = inflater.inflate(R.layout.fragment_group_info_input, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared when the view is destroyed, so lookups stop finding the old hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Reads avatarLocalPath before any bean lookup.
        injectFragmentArguments_();
        app = MainApp_.getInstance();
        systemActions = SystemActions_.getInstance_(getActivity(), this);
        fileHandler = FileHandler_.getInstance_(getActivity(), this);
        groupActions = GroupActions_.getInstance_(getActivity(), this);
        fileUtils = FileUtils_.getInstance_(getActivity(), this);
        faceUtils = FaceUtils_.getInstance_(getActivity(), this);
        network = NetworkUtils_.getInstance_(getActivity(), this);
        sdCard = SDCard_.getInstance_(getActivity(), this);
        // Built by ReflectInterfaceProxy over the activity attached at onCreate; nextButtonEvent
        // and groupInfoReadyNext both target that same activity.
        nextButtonEvent = ((IActivityNext) ReflectInterfaceProxy.newInstance(IActivityNext.class, getActivity()));
        groupInfoReadyNext = ((IGroupInfoReadyNext) ReflectInterfaceProxy.newInstance(IGroupInfoReadyNext.class, getActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged with this fragment, now that contentView_ holds the inflated layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GroupInfoInputFragment_.FragmentBuilder_ builder() {
        return new GroupInfoInputFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ivAvatar = ((CGImageView) hasViews.findViewById(R.id.iv_avatar));
        editGroupName = ((EditText) hasViews.findViewById(R.id.edit_group_name));
        {
            // The name field is looked up again as a TextView to attach the watcher; if it is
            // missing, no watcher is added.
            TextView view = ((TextView) hasViews.findViewById(R.id.edit_group_name));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only afterTextChanged forwards, once per change of the text, including
                        // text set from code; the other two callbacks do nothing.
                        GroupInfoInputFragment_.this.afterTextChange();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_avatar);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        GroupInfoInputFragment_.this.avatarClick();
                    }

                }
                );
            }
        }
        // Called after the watcher is attached, so any text set in afterViews already reaches
        // afterTextChange.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(AVATAR_LOCAL_PATH_ARG)) {
                avatarLocalPath = args_.getString(AVATAR_LOCAL_PATH_ARG);
            }
        }
    }

    /**
     * Receives results only for requests started through this fragment; super runs first, and
     * codes other than the two below get no further handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 505:
                // Request code 505 goes to onResultOfGallery with the raw result code and data.
                GroupInfoInputFragment_.this.onResultOfGallery(resultCode, data);
                break;
            case 6709:
                // Request code 6709 goes to onResultOfCropImage with the raw result code and data.
                GroupInfoInputFragment_.this.onResultOfCropImage(resultCode, data);
                break;
        }
    }

    @Override
    public void uploadAvatarResp(final String url) {
        // Whatever thread delivers the url, the parent's uploadAvatarResp runs later on the main
        // thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                GroupInfoInputFragment_.super.uploadAvatarResp(url);
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<GroupInfoInputFragment_.FragmentBuilder_, GroupInfoInputFragment>
    {


        @Override
        public GroupInfoInputFragment build() {
            // Creates the subclass so that the arguments set on the builder are injected in
            // onCreate.
            GroupInfoInputFragment_ fragment_ = new GroupInfoInputFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public GroupInfoInputFragment_.FragmentBuilder_ avatarLocalPath(String avatarLocalPath) {
            // A null path is stored as given, and injectFragmentArguments_ then sets
            // avatarLocalPath to null.
            args.putString(AVATAR_LOCAL_PATH_ARG, avatarLocalPath);
            return this;
        }

    }

}
