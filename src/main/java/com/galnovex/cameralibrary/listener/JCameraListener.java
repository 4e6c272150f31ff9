/*
 * Declares the callbacks a camera reports through: a captured bitmap, a recording's location with
 * its first frame, cancellation, and a list of chosen images.
 */
package com.galnovex.cameralibrary.listener;

import android.graphics.Bitmap;

import com.dorrobex.customCamera.recycleView.ImageInfo;

import java.util.ArrayList;

public interface JCameraListener {

    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);

    void cancel();

    void complete(ArrayList<ImageInfo> images);
}
