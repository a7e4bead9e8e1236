package com.qualetra.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import model.FolderInfo;
import model.ImageInfo;

/**
 * The device's images and their folders, read from MediaStore, newest first.
 */
public final class MediaStoreUtils {

    private MediaStoreUtils() {
    }

    /** One entry per folder that holds images, with its newest image as thumbnail. */
    public static ArrayList<FolderInfo> getPicturePaths(Context context) {
        LinkedHashMap<String, FolderInfo> folders = new LinkedHashMap<>();
        for (ImageInfo image : getAllImages(context)) {
            File parent = new File(image.getPath()).getParentFile();
            if (parent == null || folders.containsKey(parent.getPath())) {
                continue;
            }
            FolderInfo folder = new FolderInfo();
            folder.setName(parent.getName());
            folder.setPath(parent.getPath());
            folder.setThumbnail(image.getPath());
            folders.put(parent.getPath(), folder);
        }
        return new ArrayList<>(folders.values());
    }

    /** Every image on the device. */
    public static ArrayList<ImageInfo> getAllImages(Context context) {
        ArrayList<ImageInfo> images = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return images;
        }
        try {
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataColumn);
                if (path != null) {
                    images.add(new ImageInfo(path));
                }
            }
        } finally {
            cursor.close();
        }
        return images;
    }

    /** The images directly inside folderPath. */
    public static ArrayList<ImageInfo> getAllImagesByFolder(Context context, String folderPath) {
        ArrayList<ImageInfo> images = new ArrayList<>();
        for (ImageInfo image : getAllImages(context)) {
            if (folderPath.equals(new File(image.getPath()).getParent())) {
                images.add(image);
            }
        }
        return images;
    }
}
