package model;

/**
 * One image row of MediaStore.
 */
public class ImageInfo {
    private final String path;

    public ImageInfo(String path) {
        this.path = path;
    }

    /** File path of the image (MediaStore DATA). */
    public String getPath() {
        return path;
    }
}
