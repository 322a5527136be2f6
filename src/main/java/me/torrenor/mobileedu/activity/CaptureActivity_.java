/*
 * Stands in at runtime for CaptureActivity. onCreate builds the three action and utility beans
 * before the base onCreate runs. setContentView then inflates activity_capture and, through the
 * notifier, calls onViewChanged, which binds the preview and scan-window views, sets the three
 * click listeners and ends with afterViews. Album results come back through onActivityResult and
 * are routed by request code. The four result callbacks may be called from any thread; each
 * override only posts a runnable to a main-looper handler, so CaptureActivity's bodies that set or
 * clear decoding run on the UI thread.
 */
package me.torrenor.mobileedu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.actions.QRCodeActions_;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.util.ContactInfoUtils_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills CaptureActivity's beans and views, wires its clicks and the album's result, and moves its
 * @UiThread answers to the main thread. Only CaptureActivity_ is declared in the manifest.
 */
public final class CaptureActivity_
    extends CaptureActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Each activity has its own notifier. While onCreate has it installed as the current one,
     * listeners registered land here, and each setContentView fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper at construction, so posted bodies run on the UI thread whatever
     * thread posts them, in the order one thread posts them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The old current notifier is kept so it can be put back once init_ and the base onCreate
        // are done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the beans exist by the time BaseActivity.onCreate
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back keeps later registrations, such as another
        // activity's, out of this one.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_capture);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which onCreate has just made
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        qrCodeActions = QRCodeActions_.getInstance_(this, this);
        contactsActions = ContactsActions_.getInstance_(this, this);
        contactInfoUtils = ContactInfoUtils_.getInstance_(this, this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The notify follows super so onViewChanged sees the inflated views. Every call rebinds
        // the fields and runs afterViews again, which here adds one more surface callback.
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

    /**
     * Usage: CaptureActivity_.intent(context).start(), or startForResult(code); the builder
     * already targets CaptureActivity_.
     */
    public static CaptureActivity_.IntentBuilder_ intent(Context context) {
        return new CaptureActivity_.IntentBuilder_(context);
    }

    /**
     * The fragment must be attached, since its activity becomes the context; the fragment is kept
     * so a result goes back to it.
     */
    public static CaptureActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new CaptureActivity_.IntentBuilder_(fragment);
    }

    public static CaptureActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new CaptureActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id gives null with no error, and the cast needs image_preview to be a
        // SurfaceView.
        imagePreview = ((SurfaceView) hasViews.findViewById(R.id.image_preview));
        viewScanWindow = hasViews.findViewById(R.id.view_scan_window);
        {
            View view = hasViews.findViewById(R.id.relative_title_back);
            // A listener is set only when its view exists in the inflated layout.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CaptureActivity_.this.backClick();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_my_qrcode);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CaptureActivity_.this.myQRCodeClick();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_album);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CaptureActivity_.this.albumClick();
                    }
                }
                );
            }
        }
        // Runs last, after all fields and listeners are set, so afterViews can use imagePreview at
        // once.
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to super first; only request code 702 is then passed to
        // onPictureChosen.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  702 :
                CaptureActivity_.this.onPictureChosen(resultCode, data);
                break;
        }
    }

    @Override
    public void showQRCodeScanResult(final String result) {
        // Returns at once and the body runs later. Until it does, decoding stays true, so
        // onPreviewFrame drops the frames that arrive meanwhile. Example: a frame with no code
        // posts null; once that runnable runs, decoding is cleared and the next frame is decoded.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // CaptureActivity_.super reaches CaptureActivity's body, not this override, so the
                // call does not post again.
                CaptureActivity_.super.showQRCodeScanResult(result);
            }
        }
        );
    }

    @Override
    public void showQRCodeDecodeResult(final String result, final String fileName, final boolean needCrop) {
        // fileName and needCrop are captured as they are now and handed on unchanged.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                CaptureActivity_.super.showQRCodeDecodeResult(result, fileName, needCrop);
            }
        }
        );
    }

    @Override
    public void searchUserInfoResultResp(final DuduContact contact) {
        // The contact found for a user's code is handed to the UI thread, where the body opens the
        // page or reports nothing found.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                CaptureActivity_.super.searchUserInfoResultResp(contact);
            }
        }
        );
    }

    @Override
    public void fetchContactInfoResultResp(final int resultType, final DuduContact[] contacts, final DuduGroup[] groups) {
        // Both arrays are captured as references, not copied, before the body runs on the UI
        // thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                CaptureActivity_.super.fetchContactInfoResultResp(resultType, contacts, groups);
            }
        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CaptureActivity_.IntentBuilder_>
    {

        /**
         * The constructor used sets at most one of these; when both are null, startForResult
         * starts from the context.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CaptureActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), CaptureActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CaptureActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A support fragment starts without lastOptions. A platform fragment passes them only
            // on API 16 and up, where that overload exists. An activity context goes through
            // ActivityCompat. Any other context cannot take a result, so it only starts the
            // activity and drops the request code.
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
