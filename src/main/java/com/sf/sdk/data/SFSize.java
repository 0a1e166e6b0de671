package com.sf.sdk.data;

/**
 * Size of a picture, in pixels. Callers give width and height; only the width is read.
 */
public class SFSize {
    private final int width;

    public SFSize(int width, int height) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
