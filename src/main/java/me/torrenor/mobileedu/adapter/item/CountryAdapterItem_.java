/*
 * Builds a CountryAdapterItem row with its beans and views in place. The constructor sets the app
 * and file handler while this object's notifier is current, so this object is registered with it
 * as a listener. The layout is inflated once in onFinishInflate, which then fires onViewChanged to
 * look up the flag, the names, the code and two line views. build calls onFinishInflate itself,
 * while the constructor alone leaves the view fields null.
 */
package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class CountryAdapterItem_ extends CountryAdapterItem
        implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated twice when both build() and the framework call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Collects the listeners registered during init_ and calls them once the layout is in.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CountryAdapterItem_(Context context) {
        super(context);
        init_();
    }

    /**
     * The view is not inflated from XML, so build() calls onFinishInflate itself; the view fields
     * are set once it returns.
     */
    public static CountryAdapterItem build(Context context) {
        CountryAdapterItem_ instance = new CountryAdapterItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_country, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous notifier is put back at the end, so registrations made while other views
        // are built don't reach this one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MainApp_.getInstance();
        fileHandler = FileHandler_.getInstance_(getContext(), this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs after inflation; an id missing from item_country leaves its field null.
        imgFlag = ((CGImageView) hasViews.findViewById(R.id.img_flag));
        txtNameEn = ((TextView) hasViews.findViewById(R.id.txt_name_en));
        txtNameLocal = ((TextView) hasViews.findViewById(R.id.txt_name_local));
        mCountryCode = ((TextView) hasViews.findViewById(R.id.txt_country_code));
        mLetterLine = hasViews.findViewById(R.id.letter_line);
        mCountryLine = hasViews.findViewById(R.id.country_line);
    }
}
