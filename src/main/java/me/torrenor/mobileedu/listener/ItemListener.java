package me.torrenor.mobileedu.listener;

/**
 * Click and long click on the row at a position.
 */
public interface ItemListener {
    void onClick(int position);

    void onLongClick(int position);
}
