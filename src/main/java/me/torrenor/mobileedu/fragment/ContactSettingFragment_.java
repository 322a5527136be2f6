/*
 * Makes ContactSettingFragment usable at run time. When the fragment is created, its arguments and
 * beans are filled in, and a view listener is registered. Once the view exists, onViewChanged
 * binds the fields, attaches the click listeners and only then calls afterViews. The background
 * and main-thread methods are overridden so that setNotDisturb's body runs on a BackgroundExecutor
 * thread, while settingResult and every result callback run through a main-looper Handler.
 * FragmentBuilder_ puts uid and contact into the arguments Bundle under the keys that
 * injectFragmentArguments_ reads back.
 */
package me.torrenor.mobileedu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.util.DialogHandle_;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wires ContactSettingFragment to its layout, views, listeners, arguments and beans, and
 * moves its main-thread and background calls. Only instances of this class (e.g. from builder())
 * get that wiring.
 */
public class ContactSettingFragment_
    extends ContactSettingFragment
    implements HasViews, OnViewChangedListener
{

    public final static String UID_ARG = "from";
    public final static String CONTACT_ARG = "dudu_contact";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread in posting order,
     * whichever thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current while init_ registers the view listener; the previous
        // one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so arguments and beans are already set when
        // BaseFragment.onCreate and later lifecycle methods run.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Lets onViewChanged resolve views through HasViews by searching the fragment's own content
     * view.
     */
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
        // The support Fragment's default returns null, in which case the layout is inflated here;
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_contact_setting, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared so that findViewById stops returning views of a destroyed hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before the beans are looked up, so uid and contact are set from the
        // start.
        injectFragmentArguments_();
        app = MainApp_.getInstance();
        // Each bean is obtained with the host activity and this fragment, so getActivity() must be
        // non-null here, which holds while onCreate runs.
        contactsActions = ContactsActions_.getInstance_(getActivity(), this);
        dbHandler = DBHandler_.getInstance_(getActivity(), this);
        dialogHandle = DialogHandle_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment, whose findViewById now sees the freshly
        // created content view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ContactSettingFragment_.FragmentBuilder_ builder() {
        return new ContactSettingFragment_.FragmentBuilder_();
    }

    /**
     * Fields are assigned even when a view is missing (they stay null), but a listener is attached
     * only to views that exist.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        ivAvatar = ((CGImageView) hasViews.findViewById(R.id.iv_avatar));
        txtNickname = ((TextView) hasViews.findViewById(R.id.txt_nickname));
        checkStar = ((CheckBox) hasViews.findViewById(R.id.check_star));
        checkStickTop = ((CheckBox) hasViews.findViewById(R.id.check_stick_top));
        checkNotDisturb = ((CheckBox) hasViews.findViewById(R.id.check_not_disturb));
        checkBlack = ((CheckBox) hasViews.findViewById(R.id.check_black));
        {
            View view = hasViews.findViewById(R.id.check_star);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ContactSettingFragment_.this.starClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.check_stick_top);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ContactSettingFragment_.this.stickTopClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.check_black);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ContactSettingFragment_.this.blackClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.check_not_disturb);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ContactSettingFragment_.this.notDisturbClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_delete_contact);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ContactSettingFragment_.this.deleteClick();
                    }

                }
                );
            }
        }
        // Called last, so afterViews can rely on every field being bound and every listener being
        // in place.
        afterViews();
    }

    /**
     * Only keys that are present overwrite fields; with no Bundle or a missing key, the field
     * keeps its previous value.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(UID_ARG)) {
                uid = args_.getString(UID_ARG);
            }
            if (args_.containsKey(CONTACT_ARG)) {
                contact = ((DuduContact) args_.getSerializable(CONTACT_ARG));
            }
        }
    }

    @Override
    void setNotDisturb(final boolean notDisturb) {
        // Queues the parent body on a BackgroundExecutor thread; the click handler that calls this
        // returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ContactSettingFragment_.super.setNotDisturb(notDisturb);
                } catch (Throwable e) {
                    // A failure in the parent body is passed to the default uncaught-exception
                    // handler of the worker thread, so it is reported as a crash would be.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void settingResult(final boolean isSucc) {
        // Always posted, even from the main thread, so the redraw runs after the current message
        // rather than inline.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ContactSettingFragment_.super.settingResult(isSucc);
            }

        });
    }

    @Override
    public void setContactStarResultResp(final boolean isSucc, final boolean isStar) {
        // The posted Runnable captures the final parameters and calls the parent method later on
        // the main thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ContactSettingFragment_.super.setContactStarResultResp(isSucc, isStar);
            }

        });
    }

    @Override
    public void setConversationTopResultResp(final boolean isSucc, final boolean isTop) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ContactSettingFragment_.super.setConversationTopResultResp(isSucc, isTop);
            }

        });
    }

    @Override
    public void setContactBlackResultResp(final DuduContact blackContact, final boolean isSucc, final boolean isBlack, final int fromType) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ContactSettingFragment_.super.setContactBlackResultResp(blackContact, isSucc, isBlack, fromType);
            }

        });
    }

    @Override
    public void removeContactResultResp(final boolean isSucc) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ContactSettingFragment_.super.removeContactResultResp(isSucc);
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ContactSettingFragment_.FragmentBuilder_, ContactSettingFragment>
    {


        /**
         * build() returns the subclass with the accumulated arguments attached; a plain new
         * ContactSettingFragment would get no injection.
         */
        @Override
        public ContactSettingFragment build() {
            ContactSettingFragment_ fragment_ = new ContactSettingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ContactSettingFragment_.FragmentBuilder_ uid(String uid) {
            args.putString(UID_ARG, uid);
            return this;
        }

        public ContactSettingFragment_.FragmentBuilder_ contact(DuduContact contact) {
            // The contact is stored as a Serializable, and injectFragmentArguments_ casts it back
            // to DuduContact.
            args.putSerializable(CONTACT_ARG, contact);
            return this;
        }

    }

}
