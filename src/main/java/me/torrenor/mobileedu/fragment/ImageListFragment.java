/*
 * The host sets a listener and a ready callback, waits for afterViews to create the adapter, then
 * passes folder entries to showAllFolders. Each entry is an ImageCell: its path identifies the
 * folder, its comma-separated thumbs supply the preview, and its size is the number shown. nameOf
 * turns a path into the label used both in the row and in the click report, so the two agree.
 */
package me.torrenor.mobileedu.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.constant.Constant;
import me.torrenor.mobileedu.constant.ImageLoadType;
import me.torrenor.mobileedu.listener.FolderClickListener;
import me.torrenor.mobileedu.listener.NormalCallback;
import me.torrenor.mobileedu.model.ImageCell;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * The folder list of the image picker: "all pictures" first, then each folder holding
 * pictures, with its newest picture and its number of entries. A tap tells the listener the
 * folder's place, path and name.
 */
@EFragment(R.layout.fragment_image_list)
public class ImageListFragment extends BaseFragment {

    @ViewById(R.id.list_folders)
    ListView listFolders;

    private FolderClickListener listener;
    private NormalCallback normalCallback;
    /**
     * Holds the list passed to showAllFolders, not a copy.
     */
    private List<ImageCell> folders = new ArrayList<>();
    private FolderAdapter adapter;

    public void setListener(FolderClickListener listener) {
        this.listener = listener;
    }

    /**
     * Told when the list is ready to show folders.
     */
    public void setNormalCallback(NormalCallback normalCallback) {
        this.normalCallback = normalCallback;
    }

    @AfterViews
    void afterViews() {
        // The adapter reads folders on every draw, so showAllFolders only has to notify it.
        adapter = new FolderAdapter();
        listFolders.setAdapter(adapter);
        if (normalCallback != null) {
            normalCallback.onCallback();
        }
    }

    public void showAllFolders(List<ImageCell> folders) {
        // Null becomes an empty list. Before afterViews the list is only stored, and it is drawn
        // once the adapter exists.
        this.folders = folders == null ? new ArrayList<ImageCell>() : folders;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The "all pictures" entry (the storage root) is named as such, a folder by its last segment.
     */
    private String nameOf(ImageCell folder) {
        // A path equal to Constant.SD_CARD gets the image_folder_all label; any other path gets
        // its last segment, so "/storage/DCIM/Camera" becomes "Camera".
        if (Constant.SD_CARD.equals(folder.getPath())) {
            return getString(R.string.image_folder_all);
        }
        return new File(folder.getPath()).getName();
    }

    @ItemClick(R.id.list_folders)
    void folderClick(int position) {
        // Without a listener the tap is ignored; the position passed is the row's index in
        // folders.
        if (listener != null) {
            ImageCell folder = adapter.getItem(position);
            listener.onFolderClick(position, folder.getPath(), nameOf(folder));
        }
    }

    private class FolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public ImageCell getItem(int position) {
            return folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only one row type exists, so any recycled row can be refilled.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_images_list, parent, false);
            ImageCell folder = getItem(position);
            String thumbs = folder.getThumbs();
            // Only the first entry of the comma-separated thumbs is shown, and null or empty
            // thumbs pass null to load. Example: "a.jpg,b.jpg" shows a.jpg.
            String first = thumbs == null || thumbs.length() == 0 ? null : thumbs.split(",")[0];
            ((CGImageView) row.findViewById(R.id.img)).load(first, ImageLoadType.THUMB_ONLY);
            ((TextView) row.findViewById(R.id.txt_folder)).setText(nameOf(folder));
            ((TextView) row.findViewById(R.id.box_count)).setText(String.valueOf(folder.getSize()));
            return row;
        }
    }
}
