/*
 * Shows a fixed 12-key number pad as a three-column RecyclerView grid and edits a target EditText
 * when a key is pressed. init builds the key list once, along with an adapter that binds each key
 * to an internal listener. That listener first changes the text through type, then passes the same
 * position and key on to the outside listener, so the outside listener sees the text already
 * changed. The target field and the listener are read on each press, so either can be swapped at
 * any time.
 */
package me.torrenor.mobileedu.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.adapter.item.KeyInfo;
import me.torrenor.mobileedu.adapter.viewholder.RecyclerKeyViewHolder;
import me.torrenor.mobileedu.adapter.viewholder.RecyclerKeyViewHolder_;
import me.torrenor.mobileedu.listener.KeyboardClickListener;

/**
 * The app's number keyboard: keys 1-9, an empty key, 0 and delete in three columns. A key types
 * into (or deletes from) the field set by {@link #setEditText}, at its cursor, then the listener is
 * told.
 */
public class RecyclerKeyBoardView extends RecyclerView {

    /**
     * The list order is the grid order: positions 0-8 are 1-9, 9 is the empty key, 10 is 0 and 11
     * is delete. In three columns these fill four rows.
     */
    private final List<KeyInfo> keys = new ArrayList<>();
    private EditText editText;
    private KeyboardClickListener keyboardClickListener;

    public RecyclerKeyBoardView(Context context) {
        super(context);
        init();
    }

    public RecyclerKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerKeyBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        for (int i = 1; i <= 9; i++) {
            keys.add(new KeyInfo(KeyInfo.KeyTag.NUMBER_KEY, i));
        }
        keys.add(new KeyInfo(KeyInfo.KeyTag.EMPTY_KEY));
        keys.add(new KeyInfo(KeyInfo.KeyTag.NUMBER_KEY, 0));
        KeyInfo delete = new KeyInfo(KeyInfo.KeyTag.FUNCTION_KEY, android.R.drawable.ic_input_delete);
        delete.setFunctionTag(KeyInfo.DELETE_FUNCTION_TAG);
        keys.add(delete);

        // The holders get this wrapper rather than the outside listener. The text is therefore
        // edited even when no outside listener is set, and a listener set later is still reached
        // because the field is read on every press.
        final KeyboardClickListener typing = new KeyboardClickListener() {
            @Override
            public void onKeyClick(int position, KeyInfo keyInfo) {
                type(keyInfo);
                if (keyboardClickListener != null) {
                    keyboardClickListener.onKeyClick(position, keyInfo);
                }
            }
        };
        setLayoutManager(new GridLayoutManager(getContext(), 3));
        setAdapter(new Adapter<RecyclerKeyViewHolder>() {
            @Override
            public RecyclerKeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerKeyViewHolder_(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_keyboard, parent, false));
            }

            @Override
            public void onBindViewHolder(RecyclerKeyViewHolder holder, int position) {
                holder.bind(keys.get(position), position, typing);
            }

            @Override
            public int getItemCount() {
                return keys.size();
            }
        });
    }

    /**
     * The field the keys type into; null types nowhere.
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public EditText getEditText() {
        return editText;
    }

    public void setKeyboardClickListener(KeyboardClickListener listener) {
        this.keyboardClickListener = listener;
    }

    private void type(KeyInfo keyInfo) {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        // Normalises the selection so start is never after end, which covers a selection made
        // backwards; negative values are raised to 0.
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        // A negative selection start means the field has no cursor, so the key acts at the end of
        // the text.
        if (editText.getSelectionStart() < 0) {
            start = end = text.length();
        }
        if (keyInfo.getTag() == KeyInfo.KeyTag.NUMBER_KEY) {
            // A digit replaces the selected range, or is inserted at the cursor when start equals
            // end.
            text.replace(start, end, String.valueOf(keyInfo.getContentInt()));
        } else if (keyInfo.getFunctionTag() == KeyInfo.DELETE_FUNCTION_TAG) {
            // With a selection, delete removes the selected range. Otherwise it removes the one
            // character before the cursor, and it does nothing at position 0.
            if (start != end) {
                text.delete(start, end);
            } else if (start > 0) {
                text.delete(start - 1, start);
            }
        }
    }
}
