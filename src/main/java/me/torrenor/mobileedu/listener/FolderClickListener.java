package me.torrenor.mobileedu.listener;

/**
 * An image folder was picked.
 */
public interface FolderClickListener {
    void onFolderClick(int position, String path, String name);
}
