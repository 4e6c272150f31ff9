/*
 * A plain holder for one image path, read and written directly through its public field.
 */
package com.dorrobex.customCamera.recycleView;

/**
 * One image in the camera's strip: a picture taken or one picked from the gallery.
 */
public class ImageInfo {
    public String imgPath;

    public ImageInfo(String imgPath) {
        this.imgPath = imgPath;
    }
}
