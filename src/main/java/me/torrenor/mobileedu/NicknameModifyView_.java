/*
 * Subclass of NicknameModifyView that carries out the wiring its annotations declare. init_
 * injects the input method service, the app and the helper instances. onFinishInflate inflates the
 * layout once and notifies onViewChanged, which binds the view fields and attaches the click and
 * text listeners. The three reply callbacks are overridden to post the parent logic onto the main
 * looper, so callers on any thread reach it on the UI thread.
 */
package me.torrenor.mobileedu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class NicknameModifyView_ extends NicknameModifyView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating twice, since build calls onFinishInflate itself and the framework
     * also calls it after XML inflation.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Main-looper handler; every posted reply runs later on the UI thread, even when the caller is
     * already on it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public NicknameModifyView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * For creating the view in code: nothing inflates it from XML, so onFinishInflate is called
     * here to build the children and bind the fields.
     */
    public static NicknameModifyView build(Context context, AttributeSet attrs) {
        NicknameModifyView_ instance = new NicknameModifyView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Children are inflated into this view and the fields bound before
            // super.onFinishInflate runs.
            inflate(getContext(), R.layout.view_modify_nickname, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this view's notifier while the helpers are created with this view, so any
        // listener registered during injection attaches here. The previous notifier is restored
        // afterwards so an enclosing component keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputManager = ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        app = MainApp_.getInstance();
        faceUtils = FaceUtils_.getInstance_(getContext(), this);
        contactsActions = ContactsActions_.getInstance_(getContext(), this);
        network = NetworkUtils_.getInstance_(getContext(), this);
        dbhandler = DBHandler_.getInstance_(getContext(), this);
        eventSender = EventSender_.getInstance_(getContext(), this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null when the layout lacks an id, which is why each listener below
        // is attached only after a null check.
        tvNote = ((TextView) hasViews.findViewById(R.id.tv_note));
        imgChangeName = ((IconFontTextView) hasViews.findViewById(R.id.img_change_name));
        txtSaveName = ((TextView) hasViews.findViewById(R.id.btn_save_name));
        etNote = ((EditText) hasViews.findViewById(R.id.et_note));
        if (txtSaveName != null) {
            txtSaveName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    NicknameModifyView_.this.btnSaveName();
                }
            });
        }
        if (imgChangeName != null) {
            imgChangeName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    NicknameModifyView_.this.btnChangeNameClick();
                }
            });
        }
        if (tvNote != null) {
            tvNote.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    NicknameModifyView_.this.btnChangeNameClick();
                }
            });
        }
        // The root container also enters editing, matching the @Click ids on btnChangeNameClick.
        View view_root_modify_nickname = hasViews.findViewById(R.id.root_modify_nickname);
        if (view_root_modify_nickname != null) {
            view_root_modify_nickname.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    NicknameModifyView_.this.btnChangeNameClick();
                }
            });
        }
        View noteView_ = hasViews.findViewById(R.id.et_note);
        if (noteView_ != null) {
            ((TextView) noteView_).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    NicknameModifyView_.this.noteTextChange();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    @Override
    public void processAcceptContactResp(final int status, final DuduContact contact, final String className) {
        // Deferring through the handler makes the accept reply safe to deliver from a network
        // thread.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                NicknameModifyView_.super.processAcceptContactResp(status, contact, className);
            }
        });
    }

    @Override
    public void updateContactRemarkNicknameResp(final boolean isSucc) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                NicknameModifyView_.super.updateContactRemarkNicknameResp(isSucc);
            }
        });
    }

    @Override
    public void updateContactInfoResp(final String uid, final DuduContact contactNew) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                NicknameModifyView_.super.updateContactInfoResp(uid, contactNew);
            }
        });
    }
}
