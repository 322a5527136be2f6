/*
 * Opens the friend-request screen on top of AcceptFriendRequestActivity. With this activity's
 * notifier current, init_ registers for view changes and copies the is_stranger extra into
 * isStranger; then the base onCreate runs and activity_accept_friend_request is inflated. Setting
 * the content view triggers onViewChanged, which binds the message text and the nickname editor,
 * attaches three click handlers and calls afterViews, so afterViews already sees isStranger. The
 * builder's isStranger setter writes the same extra that injectExtras_ reads.
 */
package me.torrenor.mobileedu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import me.torrenor.mobileedu.NicknameModifyView;
import me.torrenor.mobileedu.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills AcceptFriendRequestActivity's extras and views and wires its clicks. Only
 * AcceptFriendRequestActivity_ is declared in the manifest; intent(...) gives a builder with one
 * setter per extra.
 */
public final class AcceptFriendRequestActivity_
    extends AcceptFriendRequestActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * One key shared by the builder's setter and injectExtras_; if only one side used a different
     * string, isStranger would never be set from the intent.
     */
    public final static String IS_STRANGER_EXTRA = "is_stranger";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered while this notifier is current attach to this activity's notifier;
        // the earlier one is restored after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are read here, before super.onCreate, so isStranger is set before the base class
        // and the later afterViews run.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_accept_friend_request);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // This screen has no beans; init_ only registers for view changes and reads the extras.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the base call so the views exist when onViewChanged looks them up; the
        // other overloads do the same.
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

    public static AcceptFriendRequestActivity_.IntentBuilder_ intent(Context context) {
        return new AcceptFriendRequestActivity_.IntentBuilder_(context);
    }

    public static AcceptFriendRequestActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new AcceptFriendRequestActivity_.IntentBuilder_(fragment);
    }

    public static AcceptFriendRequestActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new AcceptFriendRequestActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        txtRequestMessage = ((TextView) hasViews.findViewById(R.id.txt_request_message));
        // The cast requires the view with this id to be a NicknameModifyView, or a
        // ClassCastException is thrown here.
        nickNameModifyView = ((NicknameModifyView) hasViews.findViewById(R.id.nickname_modify));
        {
            View view = hasViews.findViewById(R.id.scrollview);
            if (view!= null) {
                // Both the scroll view and the outer layout call closeKeyBoard, so a tap outside
                // the input dismisses the keyboard; each handler is attached only if its view is
                // present.
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AcceptFriendRequestActivity_.this.closeKeyBoard();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.ll_parent_accept_friend);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AcceptFriendRequestActivity_.this.closeKeyBoard();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_add_accept);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AcceptFriendRequestActivity_.this.acceptFriend();
                    }
                }
                );
            }
        }
        // Runs after both fields and all three handlers are set.
        afterViews();
    }

    private void injectExtras_() {
        // getExtras returns null for an intent without extras, which the next check covers.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Only a present key overwrites the field; without it isStranger keeps its current
            // value (false for a fresh instance) instead of being reset.
            if (extras_.containsKey(IS_STRANGER_EXTRA)) {
                isStranger = extras_.getBoolean(IS_STRANGER_EXTRA);
            }
        }
    }

    /**
     * A new intent (onNewIntent's setIntent) brings its extras into the fields again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads after the base call has stored newIntent, because injectExtras_ reads
        // getIntent().
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AcceptFriendRequestActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AcceptFriendRequestActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The context comes from the fragment's activity, so the fragment must be attached
            // when the builder is created.
            super(fragment.getActivity(), AcceptFriendRequestActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AcceptFriendRequestActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Same order as in the other builders: support fragment without options, platform
            // fragment with options from API 16, activity through ActivityCompat, otherwise a
            // plain start that ignores requestCode.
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

        /**
         * Example: intent(context).isStranger(true).start() puts is_stranger=true in the intent,
         * and injectExtras_ then sets isStranger to true; the builder is returned for chaining.
         */
        public AcceptFriendRequestActivity_.IntentBuilder_ isStranger(boolean isStranger) {
            return super.extra(IS_STRANGER_EXTRA, isStranger);
        }

    }

}
