/*
 * Extends ImageListFragment with its lifecycle wiring. onCreate registers this object for view
 * notification, and onCreateView inflates fragment_image_list unless the parent supplies a view.
 * onViewCreated triggers onViewChanged, which binds listFolders, routes item taps to folderClick
 * and calls afterViews. It reads no arguments, so FragmentBuilder_ only creates the instance and
 * attaches the builder's bundle.
 */
package me.torrenor.mobileedu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import me.torrenor.mobileedu.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wires ImageListFragment to its layout, views, listeners, arguments and beans, and
 * moves its main-thread and background calls. Only instances of this class (e.g. from builder())
 * get that wiring.
 */
public class ImageListFragment_
    extends ImageListFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current while init_ registers the view listener; the previous
        // one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration happens while this fragment's notifier is current, before the parent's
        // onCreate.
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
        // The layout is inflated only when the parent returns no view; the container is not
        // attached here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_image_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the parent's teardown, so findViewById returns null from then on.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Only registers for view notification; there are no arguments or collaborators to set up.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires once for each created view, so a recreated view gets its bindings and a fresh
        // adapter again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ImageListFragment_.FragmentBuilder_ builder() {
        return new ImageListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A layout without list_folders leaves the field null.
        listFolders = ((ListView) hasViews.findViewById(R.id.list_folders));
        {
            AdapterView<?> view = ((AdapterView<?>) hasViews.findViewById(R.id.list_folders));
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the tap position is passed on; folderClick looks the entry up in
                        // the adapter.
                        ImageListFragment_.this.folderClick(position);
                    }

                }
                );
            }
        }
        // Called last, so afterViews finds listFolders bound before it sets the adapter.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ImageListFragment_.FragmentBuilder_, ImageListFragment>
    {


        @Override
        public ImageListFragment build() {
            // Creates the wired subclass, so the returned fragment gets its view binding.
            ImageListFragment_ fragment_ = new ImageListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
