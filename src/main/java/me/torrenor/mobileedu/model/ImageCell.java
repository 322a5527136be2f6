package me.torrenor.mobileedu.model;

import me.torrenor.mobileedu.constant.ImageCellType;

/**
 * A cell of the image picker: an image, a folder (with up to three thumbnails and their media ids,
 * each followed by a comma, and the number of its entries) or the camera cell.
 */
public class ImageCell {

    private String path;
    private String thumbs;
    private String thumbIds;
    private ImageCellType type;
    private boolean seleted;
    /**
     * The place of the image in the order of selection, 0 when not selected.
     */
    private int selectedIndex;
    /**
     * The media store id of an image.
     */
    private long id;
    private long modify;
    private int size;

    public ImageCell(String path, String thumbs, String thumbIds, ImageCellType type, boolean seleted,
                     int selectedIndex, long id, long modify, int size) {
        this.path = path;
        this.thumbs = thumbs;
        this.thumbIds = thumbIds;
        this.type = type;
        this.seleted = seleted;
        this.selectedIndex = selectedIndex;
        this.id = id;
        this.modify = modify;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public String getThumbs() {
        return thumbs;
    }

    public String getThumbIds() {
        return thumbIds;
    }

    public ImageCellType getType() {
        return type;
    }

    public boolean isSeleted() {
        return seleted;
    }

    public void setSeleted(boolean seleted) {
        this.seleted = seleted;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public long getId() {
        return id;
    }

    public long getModify() {
        return modify;
    }

    public int getSize() {
        return size;
    }
}
