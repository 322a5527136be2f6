/*
 * Makes FriendsInviteFragment usable at run time. During onCreate, init_ fills in the preferences,
 * arguments, app, beans, two activity-backed event proxies and a wrapped network handler, and
 * registers a view listener. When the view is created, onViewChanged binds the list, attaches the
 * item-click and copy-click listeners, and then calls afterViews. responseOfShareContent is always
 * re-posted to the main thread through a main-looper Handler. FragmentBuilder_ stores gameId in
 * the arguments Bundle under the key that injectFragmentArguments_ reads.
 */
package me.torrenor.mobileedu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.adapter.ThirdpartyAdapter_;
import me.torrenor.mobileedu.bean.ContactItem_;
import me.torrenor.mobileedu.fragment.events.ICopyLinksEvents;
import me.torrenor.mobileedu.fragment.events.IFindContactEvent;
import me.torrenor.mobileedu.handler.SystemStatus_;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.DialogHandle_;

import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wires FriendsInviteFragment to its layout, views, listeners, arguments and beans, and
 * moves its main-thread and background calls. Only instances of this class (e.g. from builder())
 * get that wiring.
 */
public class FriendsInviteFragment_
    extends FriendsInviteFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Must match the parent's gameId argument name; the builder writes and
     * injectFragmentArguments_ reads under this key.
     */
    public final static String GAME_ID_ARG = "game_id";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Posts from any thread run on the UI thread, in the order they were posted.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current while init_ registers the view listener; the previous
        // one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Everything in init_ is set before super.onCreate, so the parent's onCreate can already
        // use the beans and gameId.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            // Returns null outside the window between onCreateView and onDestroyView.
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the parent supplies no view; the container is used for layout
            // parameters but not attached to.
            contentView_ = inflater.inflate(R.layout.layout_invite_friends, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the reference makes later findViewById calls return null instead of stale
        // views.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // A new preferences wrapper is built over the host activity on each onCreate.
        userInfoSP = new UserInfoSP_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        app = MainApp_.getInstance();
        contactItem = ContactItem_.getInstance_(getActivity(), this);
        thirdpartyAdapter = ThirdpartyAdapter_.getInstance_(getActivity(), this);
        // Built by ReflectInterfaceProxy over the host activity as it is at onCreate, so calls on
        // copyLinksEvents are aimed at that activity.
        copyLinksEvents = ((ICopyLinksEvents) ReflectInterfaceProxy.newInstance(ICopyLinksEvents.class, getActivity()));
        contactsActions = ContactsActions_.getInstance_(getActivity(), this);
        systemStatus = SystemStatus_.getInstance_(getActivity(), this);
        dialogHandle = DialogHandle_.getInstance_(getActivity(), this);
        findContactEvent = ((IFindContactEvent) ReflectInterfaceProxy.newInstance(IFindContactEvent.class, getActivity()));
        netHandler = NetHandler_.getInstance_(getActivity(), this);
        // Must come after the line above: the bean just obtained is wrapped by
        // NetHandlerRetryInvocationHandler, and the fragment's calls through netHandler then go
        // through that wrapper.
        netHandler = ((INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged now that contentView_ is set, so the view lookups there succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FriendsInviteFragment_.FragmentBuilder_ builder() {
        return new FriendsInviteFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((ListView) hasViews.findViewById(R.id.lv_third_party));
        {
            // The same list view is looked up again as an AdapterView to attach the item listener;
            // if it is missing, no listener is set and listView is null.
            AdapterView<?> view = ((AdapterView<?>) hasViews.findViewById(R.id.lv_third_party));
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the row position is forwarded; the parent, view and id are dropped.
                        FriendsInviteFragment_.this.itemClick(position);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.relative_copy);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FriendsInviteFragment_.this.relativeCopyClick();
                    }

                }
                );
            }
        }
        // Runs after the list and copy listeners are attached, so afterViews sees a fully wired
        // view.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // getInt is read only when the key is present; otherwise gameId keeps the value it
            // already had.
            if (args_.containsKey(GAME_ID_ARG)) {
                gameId = args_.getInt(GAME_ID_ARG);
            }
        }
    }

    @Override
    public void responseOfShareContent(final int status, final String desc, final String clickUrl, final String imageUrl) {
        // The call may come from any thread; the parent body always runs later on the main thread
        // with the captured values.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FriendsInviteFragment_.super.responseOfShareContent(status, desc, clickUrl, imageUrl);
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FriendsInviteFragment_.FragmentBuilder_, FriendsInviteFragment>
    {


        @Override
        public FriendsInviteFragment build() {
            // The arguments are attached before the fragment is added, so injectFragmentArguments_
            // can read them in onCreate.
            FriendsInviteFragment_ fragment_ = new FriendsInviteFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FriendsInviteFragment_.FragmentBuilder_ gameId(int gameId) {
            // Stored as an int, matching the getInt read in injectFragmentArguments_.
            args.putInt(GAME_ID_ARG, gameId);
            return this;
        }

    }

}
