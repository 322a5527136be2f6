package me.torrenor.mobileedu.listener;

import me.torrenor.mobileedu.adapter.item.KeyInfo;

/**
 * A key of the in-app number keyboard was pressed.
 */
public interface KeyboardClickListener {
    void onKeyClick(int position, KeyInfo keyInfo);
}
