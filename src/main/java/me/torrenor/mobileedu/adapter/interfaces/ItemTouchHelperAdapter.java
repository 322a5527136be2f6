/*
 * Contract for moving a row from one position to another and for dismissing the row at a position.
 */
package me.torrenor.mobileedu.adapter.interfaces;

public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
