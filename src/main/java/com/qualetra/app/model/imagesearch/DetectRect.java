/*
 * Read-only box from the image detection answer: x and y origin, width and height, and a class
 * index. With no setters or constructor, its values can only be filled by JSON parsing.
 */
package com.qualetra.app.model.imagesearch;

public class DetectRect {
    private int x;
    private int y;
    private int width;
    private int height;
    private int classIdx;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getClassIdx() {
        return classIdx;
    }
}
