/*
 * A plain holder filled through setters. The id can be set but is not read back here, while name,
 * picture and picture size each have a getter.
 */
package com.sf.sdk.data;

/**
 * One friend from the social platform's friend list.
 */
public class SFFriend {
    private String id;
    private String name;
    private String picture;
    /**
     * Null until setPictureSize is called.
     */
    private SFSize pictureSize;

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public SFSize getPictureSize() {
        return pictureSize;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setPictureSize(SFSize pictureSize) {
        this.pictureSize = pictureSize;
    }
}
