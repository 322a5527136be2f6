/*
 * Completes SetUserInfoFragment at run time. onCreate builds the preference wrapper and the beans
 * and registers this object with the view notifier. onCreateView inflates fragment_set_userinfo
 * unless the parent already returned a view. onViewCreated then fires onViewChanged, which binds
 * the view fields, hooks up the clicks and the name watcher, and finally calls afterViews.
 * contentView_ is shared by onCreateView, findViewById and onDestroyView, so view lookups work
 * only while the view exists, and the two result callbacks are re-posted to the main looper before
 * the parent's code runs.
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
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.actions.SystemActions_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnimUtils_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wires SetUserInfoFragment to its layout, views, listeners, arguments and beans, and
 * moves its main-thread and background calls. Only instances of this class (e.g. from builder())
 * get that wiring.
 */
public class SetUserInfoFragment_
    extends SetUserInfoFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work runs on the UI thread. post always queues, so even
     * a caller already on the UI thread gets the parent's callback later rather than inline.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current while init_ registers the view listener; the previous
        // one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs first so that every bean field is set before the parent's onCreate can use
        // it.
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
        // The parent's own view is used if it returns one. Otherwise the layout is inflated with
        // attachToRoot false, because the fragment system adds the view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_set_userinfo, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the parent's teardown, so any findViewById during or after it returns
        // null instead of a stale view.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // userInfoSP is built fresh for this fragment; the beans below come from each class's
        // getInstance_, given the activity and this fragment.
        userInfoSP = new UserInfoSP_(getActivity());
        // Registers with the notifier that onCreate made current, so notifyViewChanged later calls
        // this fragment's onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        contactsActions = ContactsActions_.getInstance_(getActivity(), this);
        systemActions = SystemActions_.getInstance_(getActivity(), this);
        dbHandler = DBHandler_.getInstance_(getActivity(), this);
        userHandler = UserHandler_.getInstance_(getActivity(), this);
        mAnimUtils = AnimUtils_.getInstance_(getActivity(), this);
        mApp = MainApp_.getInstance();
        faceUtils = FaceUtils_.getInstance_(getActivity(), this);
        network = NetworkUtils_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, when contentView_ is set, so the lookups in
        // onViewChanged resolve against this fragment's layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SetUserInfoFragment_.FragmentBuilder_ builder() {
        return new SetUserInfoFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null if its id is missing from the layout; a view of another type fails
        // the cast with ClassCastException.
        tvPhone = ((TextView) hasViews.findViewById(R.id.tv_phone));
        tvCgId = ((TextView) hasViews.findViewById(R.id.tv_cg_id));
        tvCgIdTips = ((TextView) hasViews.findViewById(R.id.tv_cg_id_tips));
        etName = ((EditText) hasViews.findViewById(R.id.et_name));
        ivMale = ((IconFontTextView) hasViews.findViewById(R.id.iv_male));
        ivFemale = ((IconFontTextView) hasViews.findViewById(R.id.iv_female));
        ivUnknown = ((IconFontTextView) hasViews.findViewById(R.id.iv_unknown));
        ivCgIdNext = ((ImageView) hasViews.findViewById(R.id.iv_cg_id_next));
        {
            // Each listener block skips silently when its view is absent, so a layout without that
            // row simply loses the action.
            View view = hasViews.findViewById(R.id.ll_male);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SetUserInfoFragment_.this.selectMale();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.ll_female);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SetUserInfoFragment_.this.selectFemale();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.ll_unkonwn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SetUserInfoFragment_.this.selectUnknown();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.ll_cg_id);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SetUserInfoFragment_.this.changeTorrenorId();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_update);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SetUserInfoFragment_.this.saveUserInfo();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.ll_root);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SetUserInfoFragment_.this.closeKeyBoard();
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.et_name));
            if (view!= null) {
                // Only onTextChanged forwards the event, and it fires on every change to et_name,
                // whether typed or set from code.
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        SetUserInfoFragment_.this.etNameChange();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                }
                );
            }
        }
        // Called last, so afterViews can rely on all the view fields and listeners set above.
        afterViews();
    }

    @Override
    public void modifyInfoResult(final boolean isSucc, final String avatarUrl) {
        // The arguments are captured as finals. The parent's modifyInfoResult runs on the UI
        // thread after this call has returned, so a worker thread can report results that touch
        // views.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SetUserInfoFragment_.super.modifyInfoResult(isSucc, avatarUrl);
            }

        });
    }

    @Override
    public void postUpdateAccountNicknameResp(final boolean isSucc, final int errorCode) {
        // Same hand-off for the nickname reply: isSucc and errorCode reach the parent unchanged,
        // on the UI thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SetUserInfoFragment_.super.postUpdateAccountNicknameResp(isSucc, errorCode);
            }

        });
    }

    /**
     * Collects fragment arguments into args through the inherited builder methods; build is where
     * they are attached to a new fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<SetUserInfoFragment_.FragmentBuilder_, SetUserInfoFragment>
    {


        @Override
        public SetUserInfoFragment build() {
            // Instantiates the subclass rather than SetUserInfoFragment, because only this type
            // carries the wiring. The args Bundle is set before the returned fragment is added
            // anywhere.
            SetUserInfoFragment_ fragment_ = new SetUserInfoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
