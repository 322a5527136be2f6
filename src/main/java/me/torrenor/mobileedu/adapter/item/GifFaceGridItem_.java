/*
 * Builds a GifFaceGridItem from code and fills its view fields. The constructor registers this
 * object with its own OnViewChangedNotifier. onFinishInflate then inflates item_face_gif into the
 * view and fires that notifier, which calls onViewChanged to look up img_face and txt_face. bind
 * reads those fields, so it has to come after onFinishInflate, which build runs for the caller.
 */
package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import me.torrenor.mobileedu.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class GifFaceGridItem_ extends GifFaceGridItem
        implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated twice when both build() and the framework call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GifFaceGridItem_(Context context) {
        super(context);
        init_();
    }

    /**
     * The view is not inflated from XML, so build() calls onFinishInflate itself; the view fields
     * are set once it returns.
     */
    public static GifFaceGridItem build(Context context) {
        GifFaceGridItem_ instance = new GifFaceGridItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_face_gif, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * The static notifier is swapped for this view's own only for the registration, then put back.
     * The listener lands on onViewChangedNotifier_, and whatever notifier was current before is
     * left in place.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts follow the layout: a view of another type under img_face would throw
        // ClassCastException here.
        imgFace = ((ImageView) hasViews.findViewById(R.id.img_face));
        txtFace = ((TextView) hasViews.findViewById(R.id.txt_face));
    }
}
