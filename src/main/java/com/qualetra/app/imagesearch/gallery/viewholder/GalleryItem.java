package com.qualetra.app.imagesearch.gallery.viewholder;

import model.FolderInfo;

/**
 * One row of the gallery lists: a folder, the leading camera tile, or a photo thumbnail.
 */
public class GalleryItem {

    public enum ItemType {
        GalleryFolder,
        GalleryPhoto,
        GalleryThumbnail
    }

    private ItemType itemType = ItemType.GalleryThumbnail;
    private FolderInfo folderInfo;
    private String path;

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public FolderInfo getFolderInfo() {
        return folderInfo;
    }

    public void setFolderInfo(FolderInfo folderInfo) {
        this.folderInfo = folderInfo;
    }

    /** File path (or content:// string) of the photo. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
