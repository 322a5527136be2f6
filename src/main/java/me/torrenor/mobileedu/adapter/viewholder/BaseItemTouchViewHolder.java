/*
 * Abstract RecyclerView holder whose subclasses must implement setDrag to react when a drag flag
 * is switched on or off.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseItemTouchViewHolder extends RecyclerView.ViewHolder{
    
    public abstract void setDrag(boolean drag);

    public BaseItemTouchViewHolder(View itemView) {
        super(itemView);
    }
    
}
