/*
 * Extends GroupListFragment with the lifecycle wiring it depends on. onCreate registers this
 * object for view notification, copies the bundle arguments into fields and creates the
 * collaborators. onViewCreated then triggers onViewChanged, which binds the views by id, sets the
 * list's item click and finally calls afterViews. getDuduGroupsResp and bindTheListAndAdapter are
 * moved onto the main thread, and searchGroup onto a background task. FragmentBuilder_ writes the
 * three arguments under the same keys that injectFragmentArguments_ reads back.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.GroupActions_;
import me.torrenor.mobileedu.adapter.GroupsSelectAdapter_;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.fragment.events.ISelectContactsNext;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wires GroupListFragment to its layout, views, listeners, arguments and beans, and
 * moves its main-thread and background calls. Only instances of this class (e.g. from builder())
 * get that wiring.
 */
public class GroupListFragment_
    extends GroupListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by the builder's setters and injectFragmentArguments_, so a value written
     * by one is found by the other.
     */
    public final static String DUDU_CONTACT_ARG = "dudu_contact";
    public final static String NOT_NEED_ALL_GROUP_ARG = "is_not_all_group";
    public final static String IS_ONLY_SELECT_ONE_ARG = "is_only_select_one";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * posts them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current while init_ registers the view listener; the previous
        // one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the arguments and collaborators are already in their
        // fields when the parent's onCreate runs; getActivity() is available because the fragment
        // is attached by then.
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
        // The parent class may supply its own view; fragment_my_groups is inflated only when it
        // returns null, without attaching to container, because the fragment manager adds the view
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_my_groups, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the parent's teardown, so findViewById stops reaching into a view that is
        // being destroyed.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are copied first, so the collaborators created next, and afterViews later, see
        // duduContact, notNeedAllGroup and isOnlySelectOne.
        injectFragmentArguments_();
        groupActions = GroupActions_.getInstance_(getActivity(), this);
        groupsSelectAdapter = GroupsSelectAdapter_.getInstance_(getActivity(), this);
        // A dynamic proxy of ISelectContactsNext whose calls are forwarded by reflection to the
        // matching methods of the hosting activity.
        nextButtonEvent = ((ISelectContactsNext) ReflectInterfaceProxy.newInstance(ISelectContactsNext.class, getActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged through this fragment's own notifier once for each created view, so
        // the bindings are redone after every onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GroupListFragment_.FragmentBuilder_ builder() {
        return new GroupListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up in the current content view; an id the layout lacks leaves its
        // field null.
        splitTop = hasViews.findViewById(R.id.split_top);
        listMyGroups = ((ListView) hasViews.findViewById(R.id.list_my_groups));
        rlMyGroupsExistRoot = ((RelativeLayout) hasViews.findViewById(R.id.layout_group_exist));
        rlMyGroupsNonRoot = ((TextView) hasViews.findViewById(R.id.layout_group_non));
        {
            AdapterView<?> view = ((AdapterView<?>) hasViews.findViewById(R.id.list_my_groups));
            if (view!= null) {
                // Taps on the list go to groupListItemClick with the row position and row view;
                // the id argument is dropped.
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        GroupListFragment_.this.groupListItemClick(position, view);
                    }

                }
                );
            }
        }
        // Called last, so afterViews can rely on every view field and the click listener being
        // set.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments all three fields keep their declared values; each key is read only
        // when present, so a missing key leaves its field untouched rather than setting false or
        // null.
        if (args_!= null) {
            if (args_.containsKey(DUDU_CONTACT_ARG)) {
                duduContact = ((DuduContact) args_.getSerializable(DUDU_CONTACT_ARG));
            }
            if (args_.containsKey(NOT_NEED_ALL_GROUP_ARG)) {
                notNeedAllGroup = args_.getBoolean(NOT_NEED_ALL_GROUP_ARG);
            }
            if (args_.containsKey(IS_ONLY_SELECT_ONE_ARG)) {
                isOnlySelectOne = args_.getBoolean(IS_ONLY_SELECT_ONE_ARG);
            }
        }
    }

    @Override
    void getDuduGroupsResp(final DuduGroup[] duduGroups) {
        // Callers may be on any thread; the parent's handling runs later on the main thread, so
        // this method returns before the response is applied.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                GroupListFragment_.super.getDuduGroupsResp(duduGroups);
            }

        });
    }

    @Override
    void searchGroup(final String keyWord) {
        // The parent's search runs off the main thread with no delay; id and serial are both
        // "searchTask", and tasks sharing a serial run one after another, so two searches do not
        // run at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("searchTask", 0, "searchTask") {

            @Override
            public void execute() {
                try {
                    GroupListFragment_.super.searchGroup(keyWord);
                } catch (Throwable e) {
                    // Any Throwable from the search is passed to the default uncaught-exception
                    // handler along with the worker thread, instead of escaping the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void bindTheListAndAdapter(final List<DuduGroup> serachGroupList) {
        // Binding touches the list views, so it is posted to the main thread whichever thread
        // calls it.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                GroupListFragment_.super.bindTheListAndAdapter(serachGroupList);
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<GroupListFragment_.FragmentBuilder_, GroupListFragment>
    {


        @Override
        public GroupListFragment build() {
            // Creates this wired subclass, not the plain parent, so the fragment gets its view
            // binding and injected arguments; args holds whatever the setters put in.
            GroupListFragment_ fragment_ = new GroupListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * The contact is stored as Serializable, so injectFragmentArguments_ reads it back with
         * getSerializable and a cast.
         */
        public GroupListFragment_.FragmentBuilder_ duduContact(DuduContact duduContact) {
            args.putSerializable(DUDU_CONTACT_ARG, duduContact);
            return this;
        }

        public GroupListFragment_.FragmentBuilder_ notNeedAllGroup(boolean notNeedAllGroup) {
            args.putBoolean(NOT_NEED_ALL_GROUP_ARG, notNeedAllGroup);
            return this;
        }

        public GroupListFragment_.FragmentBuilder_ isOnlySelectOne(boolean isOnlySelectOne) {
            args.putBoolean(IS_ONLY_SELECT_ONE_ARG, isOnlySelectOne);
            return this;
        }

    }

}
