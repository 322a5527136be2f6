/*
 * Extends ImageAllFragment with its lifecycle wiring. onCreate registers this object for view
 * notification, copies is_multi, max_image_number and is_show_select_order from the arguments, and
 * fetches the app instance. onViewCreated then triggers onViewChanged, which binds the grid, sets
 * the album button and grid item clicks, and calls afterViews. FragmentBuilder_ writes the
 * arguments under the same keys that are read back.
 */
package me.torrenor.mobileedu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wires ImageAllFragment to its layout, views, listeners, arguments and beans, and
 * moves its main-thread and background calls. Only instances of this class (e.g. from builder())
 * get that wiring.
 */
public class ImageAllFragment_
    extends ImageAllFragment
    implements HasViews, OnViewChangedListener
{

    public final static String IS_MULTI_ARG = "is_multi";
    public final static String MAX_IMAGE_NUMBER_ARG = "max_image_number";
    public final static String IS_SHOW_SELECT_ORDER_ARG = "is_show_select_order";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current while init_ registers the view listener; the previous
        // one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the arguments and app are set when the parent's onCreate
        // runs.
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
        // Falls back to inflating fragment_image_all only when the parent returns no view; the
        // container is not attached here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_image_all, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared first, so findViewById returns null during and after the parent's teardown.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Filled before any view exists, so the limit toast in imageClick always has the app.
        app = MainApp_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires once for each created view. A recreated view therefore gets a fresh adapter from
        // afterViews, while the images and selected fields carry over.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ImageAllFragment_.FragmentBuilder_ builder() {
        return new ImageAllFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A layout without grid_images leaves the field null.
        gridImages = ((GridView) hasViews.findViewById(R.id.grid_images));
        {
            View view = hasViews.findViewById(R.id.btn_album);
            if (view!= null) {
                // The album button's click goes to albumClick, which forwards it to the host's
                // callback when one is set.
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ImageAllFragment_.this.albumClick(view);
                    }

                }
                );
            }
        }
        {
            AdapterView<?> view = ((AdapterView<?>) hasViews.findViewById(R.id.grid_images));
            if (view!= null) {
                // Grid taps go to imageClick with the position and cell view; positions include
                // the camera cell when there is one.
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ImageAllFragment_.this.imageClick(position, view);
                    }

                }
                );
            }
        }
        // Called last, so afterViews finds gridImages bound before it sets the adapter.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(IS_MULTI_ARG)) {
                isMulti = args_.getBoolean(IS_MULTI_ARG);
            }
            // Only a present key overwrites, so without one maxImageNumber keeps its default of 6.
            if (args_.containsKey(MAX_IMAGE_NUMBER_ARG)) {
                maxImageNumber = args_.getInt(MAX_IMAGE_NUMBER_ARG);
            }
            if (args_.containsKey(IS_SHOW_SELECT_ORDER_ARG)) {
                isShowSelectOrder = args_.getBoolean(IS_SHOW_SELECT_ORDER_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ImageAllFragment_.FragmentBuilder_, ImageAllFragment>
    {


        @Override
        public ImageAllFragment build() {
            // Creates the wired subclass, so the returned fragment gets view binding and argument
            // injection.
            ImageAllFragment_ fragment_ = new ImageAllFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ImageAllFragment_.FragmentBuilder_ isMulti(boolean isMulti) {
            args.putBoolean(IS_MULTI_ARG, isMulti);
            return this;
        }

        /**
         * Any int is stored as given, and imageClick compares the selection count against it.
         */
        public ImageAllFragment_.FragmentBuilder_ maxImageNumber(int maxImageNumber) {
            args.putInt(MAX_IMAGE_NUMBER_ARG, maxImageNumber);
            return this;
        }

        public ImageAllFragment_.FragmentBuilder_ isShowSelectOrder(boolean isShowSelectOrder) {
            args.putBoolean(IS_SHOW_SELECT_ORDER_ARG, isShowSelectOrder);
            return this;
        }

    }

}
