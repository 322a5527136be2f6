/*
 * Attaches LocalContactDetailFragment to its layout and lifecycle: onCreate injects the arguments
 * and beans, onCreateView inflates the layout, and onViewCreated fires this fragment's notifier,
 * which runs onViewChanged to bind the views, hook up the invite button and call afterViews. The
 * share-content answer is moved onto the main thread before the real handler runs. The builder
 * stores the arguments under the same keys that the injection reads back.
 */
package me.torrenor.mobileedu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.util.DialogHandle_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wires LocalContactDetailFragment to its layout, views, listeners, arguments and beans, and
 * moves its main-thread and background calls. Only instances of this class (e.g. from builder())
 * get that wiring.
 */
public class LocalContactDetailFragment_
    extends LocalContactDetailFragment
    implements HasViews, OnViewChangedListener
{

    public final static String UID_ARG = "from";
    public final static String CONTACT_ARG = "dudu_contact";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted answers run on the UI thread whichever thread delivers
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current while init_ registers the view listener; the previous
        // one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments and beans are in place before the base onCreate and before any view callback
        // reads them.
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
        // A view from the superclass is kept; otherwise the layout is inflated unattached
        // (attachToRoot false) and the container attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_local_contact_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass runs, so view lookups return null from here on.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which onCreate has just set to this
        // fragment's own one.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each field is set only when its key is present; otherwise it keeps its prior value,
        // which is null for both.
        injectFragmentArguments_();
        app = MainApp_.getInstance();
        // Each bean is given the activity and this fragment.
        contactsActions = ContactsActions_.getInstance_(getActivity(), this);
        dialogHandle = DialogHandle_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes this fragment as HasViews, so onViewChanged looks up ids in contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LocalContactDetailFragment_.FragmentBuilder_ builder() {
        return new LocalContactDetailFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are bound first, then the listener, and afterViews runs last so that it sees
        // bound fields.
        txtName = ((TextView) hasViews.findViewById(R.id.txt_name));
        txtPhone = ((TextView) hasViews.findViewById(R.id.txt_phone));
        {
            View view = hasViews.findViewById(R.id.btn_invite);
            // With no invite button in the layout, no listener is set.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LocalContactDetailFragment_.this.inviteClick();
                    }

                }
                );
            }
        }
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(UID_ARG)) {
                uid = args_.getString(UID_ARG);
            }
            if (args_.containsKey(CONTACT_ARG)) {
                // The cast expects the Serializable that the builder's contact() stored.
                contact = ((DuduContact) args_.getSerializable(CONTACT_ARG));
            }
        }
    }

    @Override
    public void responseOfShareContent(final int status, final String shareDesc, final String shareClickUrl, final String shareImgUrl) {
        // Posted even when already on the main thread, so the body runs on a later pass of the
        // loop.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // The super call runs the real body; calling this fragment's own override instead
                // would post again.
                LocalContactDetailFragment_.super.responseOfShareContent(status, shareDesc, shareClickUrl, shareImgUrl);
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<LocalContactDetailFragment_.FragmentBuilder_, LocalContactDetailFragment>
    {


        @Override
        public LocalContactDetailFragment build() {
            LocalContactDetailFragment_ fragment_ = new LocalContactDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stored under "from", which is injected into the uid field.
         */
        public LocalContactDetailFragment_.FragmentBuilder_ uid(String uid) {
            args.putString(UID_ARG, uid);
            return this;
        }

        public LocalContactDetailFragment_.FragmentBuilder_ contact(DuduContact contact) {
            args.putSerializable(CONTACT_ARG, contact);
            return this;
        }

    }

}
