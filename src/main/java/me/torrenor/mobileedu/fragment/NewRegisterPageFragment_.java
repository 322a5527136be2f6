/*
 * Connects NewRegisterPageFragment to the AndroidAnnotations runtime: it reads fragment arguments,
 * obtains bean instances and the host callback proxy, binds views and listeners, then runs
 * afterViews. onCreate installs this instance's notifier around init_, so the fragment and the
 * beans created there register with it. onCreateView inflates the layout, and onViewCreated fires
 * onViewChanged, which looks up each view by id, attaches click and text listeners, and finally
 * calls afterViews. FragmentBuilder_ creates instances whose arguments use the same keys that
 * injectFragmentArguments_ reads back.
 */
package me.torrenor.mobileedu.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.HostAction_;
import me.torrenor.mobileedu.fragment.events.IRegisterEvent;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.LanguageUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class NewRegisterPageFragment_
    extends NewRegisterPageFragment
    implements HasViews, OnViewChangedListener
{

    public static final String M_LOCAL_AVATAR_ARG = "pic_path";
    public static final String M_NICK_NAME_ARG = "nickname";
    public static final String M_TEMP_LOCAL_AVATAR_ARG = "pic_temp_path";
    public static final String M_GENDER_ARG = "gender";
    private View contentView_;
    /**
     * Notifies this fragment, and any listener registered during init_, once the view hierarchy is
     * ready.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier only while init_ runs, then restores the previous one,
        // so registrations elsewhere are not redirected here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so arguments and beans are in place before any base-class
        // onCreate logic.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public View findViewById(int id) {
        // Lookups go through contentView_, so this returns null before onCreateView and after
        // onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if it returns one. Otherwise it inflates fragment_register_new
        // without attaching it, because the fragment manager adds the returned view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_register_new, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops the reference so the destroyed hierarchy is not retained and later lookups return
        // null.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is currently installed, which onCreate has set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        app = MainApp_.getInstance();
        // Bean lookups use getActivity(), so they rely on the fragment being attached when
        // onCreate runs.
        network = NetworkUtils_.getInstance_(getActivity(), this);
        languageUtils = LanguageUtils_.getInstance_(getActivity(), this);
        faceUtils = FaceUtils_.getInstance_(getActivity(), this);
        hostAction = HostAction_.getInstance_(getActivity(), this);
        // Wraps the host activity in an IRegisterEvent proxy, so every fragmentEvent call is
        // dispatched to the activity.
        fragmentEvent = ((IRegisterEvent) ReflectInterfaceProxy.newInstance(IRegisterEvent.class, getActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on the registered listeners, this fragment among them, which binds
        // views and then runs afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id. An id missing from the layout leaves the field null.
        layoutHeadphoto = ((RelativeLayout) hasViews.findViewById(R.id.layout_headphoto));
        highlightTop = hasViews.findViewById(R.id.highlight_top);
        ivCamera = ((CGImageView) hasViews.findViewById(R.id.iv_camera));
        etName = ((EditText) hasViews.findViewById(R.id.et_name));
        ivUnknown = ((ImageView) hasViews.findViewById(R.id.iv_unknown));
        llprivacy = ((TextView) hasViews.findViewById(R.id.ll_privacy));
        ivGallery = ((CGImageView) hasViews.findViewById(R.id.iv_gallery));
        ivFemale = ((ImageView) hasViews.findViewById(R.id.iv_female));
        rlRoot = ((RelativeLayout) hasViews.findViewById(R.id.rl_root));
        btnNext = ((TextView) hasViews.findViewById(R.id.btn_next));
        ivMale = ((ImageView) hasViews.findViewById(R.id.iv_male));
        genderLayout = ((RelativeLayout) hasViews.findViewById(R.id.gender_layout));
        highlightBottom = hasViews.findViewById(R.id.highlight_bottom);
        {
            View view = hasViews.findViewById(R.id.rl_root);
            // A listener is attached only when the view exists, so a missing id disables that
            // action instead of throwing.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        headPhotoClick();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_female);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        selectFemale();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_male);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        selectMale();
                    }
                }
                );
            }
        }
        {
            // The next() handler sits on the ll_next container rather than btn_next, so taps still
            // arrive while btnNext is disabled. next() then decides between registering and
            // highlighting.
            View view = hasViews.findViewById(R.id.ll_next);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        next();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_unknown);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        selectUnknown();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_gallery);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        selectGallery();
                    }
                }
                );
            }
        }
        {
            // Camera and gallery icons share selectGallery, which asks the host to choose a head
            // photo.
            View view = hasViews.findViewById(R.id.iv_camera);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        selectGallery();
                    }
                }
                );
            }
        }
        {
            TextView textView = ((TextView) hasViews.findViewById(R.id.et_name));
            if (textView!= null) {
                textView.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    // Only afterTextChanged forwards the event, matching the parent's
                    // @AfterTextChange handler, which receives the Editable unchanged.
                    @Override
                    public void afterTextChanged(Editable s) {
                        NewRegisterPageFragment_.this.onTextChanged(s);
                    }
                }
                );
            }
        }
        // Runs last, after every field and listener is set, which is why afterViews can rely on
        // the views and the text watcher.
        afterViews();
    }

    /**
     * Only keys present in the bundle overwrite fields. Absent keys keep the declared defaults:
     * empty strings, and -1 for gender.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(M_GENDER_ARG)) {
                mGender = args_.getInt(M_GENDER_ARG);
            }
            if (args_.containsKey(M_NICK_NAME_ARG)) {
                mNickName = args_.getString(M_NICK_NAME_ARG);
            }
            if (args_.containsKey(M_LOCAL_AVATAR_ARG)) {
                mLocalAvatar = args_.getString(M_LOCAL_AVATAR_ARG);
            }
            if (args_.containsKey(M_TEMP_LOCAL_AVATAR_ARG)) {
                mTempLocalAvatar = args_.getString(M_TEMP_LOCAL_AVATAR_ARG);
            }
        }
    }

    /**
     * Each setter stores a value in args under the shared key. build creates this subclass and
     * attaches args, and injectFragmentArguments_ reads them back in onCreate.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, NewRegisterPageFragment>
    {


        @Override
        public NewRegisterPageFragment build() {
            NewRegisterPageFragment_ fragment_ = new NewRegisterPageFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * The value should be a Gender ordinal or -1. Any other number breaks the Gender.values()
         * lookup in afterViews.
         */
        public FragmentBuilder_ mGender(int mGender) {
            args.putInt(M_GENDER_ARG, mGender);
            return this;
        }

        public FragmentBuilder_ mNickName(String mNickName) {
            args.putString(M_NICK_NAME_ARG, mNickName);
            return this;
        }

        public FragmentBuilder_ mLocalAvatar(String mLocalAvatar) {
            args.putString(M_LOCAL_AVATAR_ARG, mLocalAvatar);
            return this;
        }

        public FragmentBuilder_ mTempLocalAvatar(String mTempLocalAvatar) {
            args.putString(M_TEMP_LOCAL_AVATAR_ARG, mTempLocalAvatar);
            return this;
        }

    }

}
