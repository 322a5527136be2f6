/*
 * Subclass that prepares LocalContactsActivity for use. init_ registers with a private
 * OnViewChangedNotifier and fetches contactsActions before the parent's onCreate runs.
 * setContentView with activity_find then triggers onViewChanged, which binds the title text, hooks
 * the back slot to backClick and ends by calling afterViews. No extras, item listeners or thread
 * changes are involved; IntentBuilder_ only decides who launches the page.
 */
package me.torrenor.mobileedu.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills LocalContactsActivity's beans and views and wires its clicks. Only LocalContactsActivity_ is declared
 * in the manifest.
 */
public final class LocalContactsActivity_
    extends LocalContactsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Private notifier, made the current one only while init_ and super.onCreate run, so the
     * registration lands here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier that was current is kept and restored right after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // contactsActions is set before BaseActivity.onCreate and before afterViews, so both can
        // use it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_find);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The bean is fetched with this activity as context.
        contactsActions = ContactsActions_.getInstance_(this, this);
    }

    /**
     * The parent inflates first and onViewChanged runs afterwards; a second call binds the views
     * and runs afterViews again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * HasViews of AndroidAnnotations 3.3 declares findViewById returning View; the platform's
     * method is generic, so this plain override is what implements it.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public static LocalContactsActivity_.IntentBuilder_ intent(Context context) {
        return new LocalContactsActivity_.IntentBuilder_(context);
    }

    public static LocalContactsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new LocalContactsActivity_.IntentBuilder_(fragment);
    }

    public static LocalContactsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new LocalContactsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only the title text is kept in a field; it stays null if activity_find has no txt_title.
        mTitle = ((TextView) hasViews.findViewById(R.id.txt_title));
        {
            // The null check means a layout without a back slot gets no listener and no failure
            // here.
            View view = hasViews.findViewById(R.id.relative_title_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LocalContactsActivity_.this.backClick();
                    }
                }
                );
            }
        }
        // Last, after the title field and the back listener are set.
        afterViews();
    }

    /**
     * Builder for this page; it carries no extras, so any data has to be added through the base
     * builder.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<LocalContactsActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LocalContactsActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), LocalContactsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LocalContactsActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Support fragment first with no options, then platform fragment with options only from
         * API 16, then an Activity context through ActivityCompat, else a plain startActivity that
         * ignores requestCode.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (VERSION.SDK_INT >= 16) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }

    }

}
