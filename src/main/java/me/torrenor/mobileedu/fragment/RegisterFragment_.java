/*
 * Attaches RegisterFragment to its layout and lifecycle. onCreate injects the nickname and gender
 * arguments, the beans, the app and an IRegisterEvent proxy over the activity; onCreateView
 * inflates the register layout; onViewCreated fires the notifier. onViewChanged then binds the
 * gender rows, nickname field and next button, hooks up clicks and the nickname text watcher, and
 * calls afterViews. Cursor placement is run 300 ms later on the main thread, and the builder
 * writes the two arguments under the keys injection reads.
 */
package me.torrenor.mobileedu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import me.torrenor.mobileedu.fragment.events.IRegisterEvent;
import me.torrenor.mobileedu.handler.CameraHandler_;
import me.torrenor.mobileedu.util.AnimUtils_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.FileUtils_;
import me.torrenor.mobileedu.util.SDCard_;

import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wires RegisterFragment to its layout, views, listeners, arguments and beans, and
 * moves its main-thread and background calls. Only instances of this class (e.g. from builder())
 * get that wiring.
 */
public class RegisterFragment_
    extends RegisterFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These are the same key strings as the nickname and gender arguments of PhoneVerifyFragment.
     */
    public final static String M_NICK_NAME_ARG = "nickname";
    public final static String M_GENDER_ARG = "gender";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler used for the delayed cursor step.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current while init_ registers the view listener; the previous
        // one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments and beans exist before the base onCreate runs.
        init_(savedInstanceState);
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
            // Inflated unattached only when the superclass returns no view.
            contentView_ = inflater.inflate(R.layout.fragment_register, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared first, so lookups after this point return null.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Each bean is given the activity and this fragment; getActivity() is already set by
        // onCreate.
        faceUtils = FaceUtils_.getInstance_(getActivity(), this);
        mFileUtils = FileUtils_.getInstance_(getActivity(), this);
        mSDCard = SDCard_.getInstance_(getActivity(), this);
        mCameraHandler = CameraHandler_.getInstance_(getActivity(), this);
        mAnimUtils = AnimUtils_.getInstance_(getActivity(), this);
        // The proxy forwards IRegisterEvent calls to the host activity by reflection, so the
        // activity does not need to be cast to the interface.
        fragmentEvent = ((IRegisterEvent) ReflectInterfaceProxy.newInstance(IRegisterEvent.class, getActivity()));
        mApp = MainApp_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes this fragment as HasViews, so onViewChanged searches contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RegisterFragment_.FragmentBuilder_ builder() {
        return new RegisterFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every field is looked up by id; an id missing from the layout leaves its field null.
        mMaleLayout = ((RelativeLayout) hasViews.findViewById(R.id.male_layout));
        mMaleImageLayout = ((RelativeLayout) hasViews.findViewById(R.id.male_image_layout));
        mFemaleLayout = ((RelativeLayout) hasViews.findViewById(R.id.female_layout));
        mFemaleImageLayout = ((RelativeLayout) hasViews.findViewById(R.id.female_image_layout));
        mUnknownLayout = ((RelativeLayout) hasViews.findViewById(R.id.unknown_layout));
        mUnknownImageLayout = ((RelativeLayout) hasViews.findViewById(R.id.unknown_image_layout));
        mFemaleSelected = ((ImageView) hasViews.findViewById(R.id.iv_female_selected));
        mMaleSelected = ((ImageView) hasViews.findViewById(R.id.iv_male_selected));
        mUnknownSelected = ((ImageView) hasViews.findViewById(R.id.iv_unknown_selected));
        btnNext = ((TextView) hasViews.findViewById(R.id.btn_next));
        // The same et_name view also gets the text watcher below.
        mETNickName = ((EditText) hasViews.findViewById(R.id.et_name));
        {
            View view = hasViews.findViewById(R.id.btn_next);
            // With no next button in the layout, no listener is set.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RegisterFragment_.this.next();
                    }

                }
                );
            }
        }
        {
            // Cast to TextView because addTextChangedListener is declared there; an EditText is a
            // TextView.
            TextView view = ((TextView) hasViews.findViewById(R.id.et_name));
            if (view!= null) {
                // Only afterTextChanged forwards anything, and it passes the whole current text,
                // not the changed range.
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        RegisterFragment_.this.onTextChanged(s);
                    }

                }
                );
            }
        }
        {
            // The male, female and unknown rows each call their own select method.
            View view = hasViews.findViewById(R.id.male_layout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RegisterFragment_.this.selectMale();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.female_layout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RegisterFragment_.this.selectFemale();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.unknown_layout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RegisterFragment_.this.selectUnknown();
                    }

                }
                );
            }
        }
        {
            // A tap on the head photo row goes to headPhotoClick.
            View view = hasViews.findViewById(R.id.headphoto_layout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RegisterFragment_.this.headPhotoClick();
                    }

                }
                );
            }
        }
        // Runs after every field and listener is set, so it sees the bound views.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(M_NICK_NAME_ARG)) {
                mNickName = args_.getString(M_NICK_NAME_ARG);
            }
            // Gender is read with getInt; when the key is absent, mGender keeps its prior value.
            if (args_.containsKey(M_GENDER_ARG)) {
                mGender = args_.getInt(M_GENDER_ARG);
            }
        }
    }

    @Override
    void delayToSetCursorPosition() {
        // Each call posts its own runnable 300 ms later on the main thread, and the super call
        // runs the real body without posting again.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                RegisterFragment_.super.delayToSetCursorPosition();
            }

        }, 300L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<RegisterFragment_.FragmentBuilder_, RegisterFragment>
    {


        @Override
        public RegisterFragment build() {
            // A new instance of this subclass, so the arguments and wiring both apply.
            RegisterFragment_ fragment_ = new RegisterFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public RegisterFragment_.FragmentBuilder_ mNickName(String mNickName) {
            args.putString(M_NICK_NAME_ARG, mNickName);
            return this;
        }

        public RegisterFragment_.FragmentBuilder_ mGender(int mGender) {
            // Stored as an int under "gender", to match the getInt in injection.
            args.putInt(M_GENDER_ARG, mGender);
            return this;
        }

    }

}
