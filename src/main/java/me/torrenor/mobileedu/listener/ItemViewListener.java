package me.torrenor.mobileedu.listener;

import android.view.View;

/**
 * Click and long click on a view of the row at a position.
 */
public interface ItemViewListener {
    void onClick(int position, View view);

    void onLongClick(int position, View view);
}
