/*
 * The host configures the grid through setters, waits for afterViews to create the adapter and
 * report readiness, then feeds pictures with showAllImages. Selection state is kept twice: in the
 * selected list and in each ImageCell's flag and index. imageClick, choose and changeChoosedCount
 * keep those two agreeing. The host reads the result with getSelectedImagePaths and clears it with
 * changeChoosedCount(0).
 */
package me.torrenor.mobileedu.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.imagepipeline.common.ResizeOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.constant.ImageLoadType;
import me.torrenor.mobileedu.listener.CallbackWithParam;
import me.torrenor.mobileedu.listener.NormalCallback;
import me.torrenor.mobileedu.model.ImageCell;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * The picture grid of the image picker: the camera cell first when wanted, then the
 * pictures of the shown folder. In multi mode a tap selects or unselects a picture (at most
 * max_image_number, numbered in the order chosen when is_show_select_order); in single mode a tap
 * picks the picture and sends it at once through the picker's send button.
 */
@EFragment(R.layout.fragment_image_all)
public class ImageAllFragment extends BaseFragment {

    @FragmentArg("is_multi")
    boolean isMulti;
    @FragmentArg("max_image_number")
    int maxImageNumber = 6;
    @FragmentArg("is_show_select_order")
    boolean isShowSelectOrder;

    @ViewById(R.id.grid_images)
    GridView gridImages;

    @App
    MainApp app;

    /**
     * When true, grid position 0 is the camera cell and picture i sits at position i + 1.
     */
    private boolean needCamera;
    private boolean needSelectedPreview;
    private NormalCallback normalCallback;
    private CallbackWithParam<Integer> selectCallback;
    private View.OnClickListener cameraClickCallback;
    private View.OnClickListener albumClickCallback;
    /**
     * Holds the list passed to showAllImages, not a copy; it is replaced whole when another folder
     * is shown.
     */
    private List<ImageCell> images = new ArrayList<>();
    /**
     * The chosen pictures in the order chosen, across folders.
     */
    private final List<ImageCell> selected = new ArrayList<>();
    private ImageAdapter adapter;

    public void setNeedCamera(boolean needCamera) {
        this.needCamera = needCamera;
    }

    public void setNeedSelectedPreview(boolean needSelectedPreview) {
        this.needSelectedPreview = needSelectedPreview;
    }

    /**
     * Told when the grid is ready to show pictures.
     */
    public void setNormalCallback(NormalCallback normalCallback) {
        this.normalCallback = normalCallback;
    }

    /**
     * Told the number of chosen pictures whenever it changes.
     */
    public void setSelectCallback(CallbackWithParam<Integer> selectCallback) {
        this.selectCallback = selectCallback;
    }

    public void setCameraClickCallback(View.OnClickListener cameraClickCallback) {
        this.cameraClickCallback = cameraClickCallback;
    }

    public void setAlbumClickCallback(View.OnClickListener albumClickCallback) {
        this.albumClickCallback = albumClickCallback;
    }

    @AfterViews
    void afterViews() {
        // The adapter reads images, needCamera and isShowSelectOrder on every draw, so later
        // changes appear after notifyDataSetChanged.
        adapter = new ImageAdapter();
        gridImages.setAdapter(adapter);
        if (normalCallback != null) {
            normalCallback.onCallback();
        }
    }

    public void showAllImages(List<ImageCell> images) {
        // Null becomes an empty list so getCount stays valid. Before afterViews the list is only
        // stored, and it is drawn once the adapter exists. setSelection(0) scrolls back to the top
        // for the new folder.
        this.images = images == null ? new ArrayList<ImageCell>() : images;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            gridImages.setSelection(0);
        }
    }

    /**
     * The chosen pictures' paths, in the order chosen when is_show_select_order, else newest
     * first; null when none is chosen.
     */
    public String[] getSelectedImagePaths() {
        if (selected.isEmpty()) {
            return null;
        }
        // Sorts a copy, so selected keeps the chosen order that the grid numbers depend on.
        // Example: ids 3, 7, 5 chosen in that order give the paths of 7, 5, 3 without select
        // order, and of 3, 7, 5 with it.
        List<ImageCell> cells = new ArrayList<>(selected);
        if (!isShowSelectOrder) {
            Collections.sort(cells, new Comparator<ImageCell>() {
                @Override
                public int compare(ImageCell a, ImageCell b) {
                    return Long.compare(b.getId(), a.getId());
                }
            });
        }
        String[] paths = new String[cells.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = cells.get(i).getPath();
        }
        return paths;
    }

    /**
     * The picker cleared the choice (0): the grid shows none chosen.
     */
    public void changeChoosedCount(int count) {
        // Only 0 clears. Any other value just redraws and reports selected.size(), so the argument
        // never sets the count itself.
        if (count == 0) {
            for (ImageCell cell : selected) {
                cell.setSeleted(false);
                cell.setSelectedIndex(0);
            }
            selected.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (selectCallback != null) {
            selectCallback.onResult(selected.size());
        }
    }

    @Click(R.id.btn_album)
    void albumClick(View view) {
        if (albumClickCallback != null) {
            albumClickCallback.onClick(view);
        }
    }

    @ItemClick(R.id.grid_images)
    void imageClick(int position, View view) {
        // The camera cell has no ImageCell; the tap is only forwarded and the selection is not
        // touched.
        if (needCamera && position == 0) {
            if (cameraClickCallback != null) {
                cameraClickCallback.onClick(view);
            }
            return;
        }
        ImageCell cell = adapter.getItem(position);
        if (!isMulti) {
            // Drops any earlier pick first, so exactly one picture is chosen when the send button
            // is clicked.
            changeChoosedCount(0);
            choose(cell);
            // The picker's send button returns the one picture.
            View send = getActivity().findViewById(R.id.relative_title_right);
            if (send != null) {
                // Runs the activity's listener on that view as if it were tapped; nothing is sent
                // when the activity has no such view.
                send.performClick();
            }
            return;
        }
        // Unselecting renumbers the rest so indices stay 1..n with no gaps. Example: A=1, B=2,
        // C=3; removing B leaves A=1, C=2.
        if (cell.isSeleted()) {
            selected.remove(cell);
            cell.setSeleted(false);
            cell.setSelectedIndex(0);
            for (int i = 0; i < selected.size(); i++) {
                selected.get(i).setSelectedIndex(i + 1);
            }
        } else if (selected.size() >= maxImageNumber) {
            app.toast(String.format(getString(R.string.image_over_sum), maxImageNumber));
            return;
        } else {
            choose(cell);
        }
        // Redraws the marks and reports the new count. When the last picture is unselected the
        // size is 0, which takes the clearing branch; selected is already empty then.
        changeChoosedCount(selected.size());
    }

    private void choose(ImageCell cell) {
        selected.add(cell);
        cell.setSeleted(true);
        // The index is the 1-based place in selected, which is the number drawn when
        // isShowSelectOrder is set.
        cell.setSelectedIndex(selected.size());
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell in front for the camera.
            return images.size() + (needCamera ? 1 : 0);
        }

        @Override
        public ImageCell getItem(int position) {
            // Shifts back over the camera cell; position 0 must not be passed here when needCamera
            // is set.
            return images.get(position - (needCamera ? 1 : 0));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two row types, so a recycled camera cell is only reused in the camera slot and a
            // picture cell only in picture slots; getView relies on this when it reuses
            // convertView.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return needCamera && position == 0 ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are square. The side is the grid's column width, or a third of the parent's
            // width before the grid has measured; a 1080 px wide parent gives 360.
            int size = gridImages.getColumnWidth() > 0 ? gridImages.getColumnWidth() : parent.getWidth() / 3;
            boolean camera = getItemViewType(position) == 1;
            View cell = convertView;
            if (cell == null) {
                cell = LayoutInflater.from(parent.getContext())
                        .inflate(camera ? R.layout.item_image_camera : R.layout.item_images, parent, false);
            }
            // Set on every call because the measured size can change between calls.
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            if (!camera) {
                ImageCell data = getItem(position);
                CGImageView img = (CGImageView) cell.findViewById(R.id.img);
                // The decode is sized to the cell; with size 0 no resize options are passed.
                img.load(data.getPath(), ImageLoadType.THUMB_ONLY, 0, size > 0 ? new ResizeOptions(size, size) : null);
                TextView mark = (TextView) cell.findViewById(R.id.box_count);
                mark.setVisibility(data.isSeleted() ? View.VISIBLE : View.GONE);
                // In select-order mode the mark shows the pick number; otherwise every chosen
                // picture shows the same fixed mark.
                mark.setText(isShowSelectOrder ? String.valueOf(data.getSelectedIndex()) : "\u2713");
            }
            return cell;
        }
    }
}
