/*
 * Picks camera preview and picture sizes, checks focus-mode and picture-format support, and
 * computes the display rotation for a camera. The size pickers first sort the caller's list in
 * place by ascending width. They then take the first size that meets the width limits and lies
 * within 0.2 of the target width/height ratio. When none does, getOptimalPreviewSize falls back on
 * ratio matches alone or, failing those, on the largest area. One lazily created instance,
 * returned by getInstance, is shared by all callers.
 */
package com.dorrobex.cameralibrarycustomed.util;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraParamUtil {
    private static final String TAG = "JCameraView";
    private static CameraParamUtil cameraParamUtil = null;
    private CameraSizeComparator sizeComparator = new CameraSizeComparator();
    private CameraParamUtil() {

    }

    public static CameraParamUtil getInstance() {
        if (cameraParamUtil == null) {
            cameraParamUtil = new CameraParamUtil();
            return cameraParamUtil;
        } else {
            return cameraParamUtil;
        }
    }

    /**
     * Returns the narrowest size at least minWidth wide within 0.2 of rate. The list must be non-empty
     * and is re-sorted in place by width.
     */
    public Camera.Size getPreviewSize(List<Camera.Size> list, int minWidth, float rate) {
        // Sorting first makes the scan below return the narrowest qualifying size. Example: widths
        // 640x480, 1280x720 and 1920x1080 with minWidth 1000 and rate 1.78 stop at 1280x720, since
        // 1280/720 is about 1.78.
        Collections.sort(list, sizeComparator);

        int i = 0;

        for (Camera.Size s : list) {
            if ((s.width >= minWidth) && equalRate(s, rate)) {
                Log.i(TAG, "MakeSure Preview :w = " + s.width + " h = " + s.height);
                break;
            }
            i++;
        }

        // i equals the size only when the loop ran out without a break, meaning no size qualified;
        // the fallback then ignores minWidth.
        if (i == list.size()) {
            return getOptimalPreviewSize(list, rate);
        }
        return list.get(i);
    }

    /**
     * Sorts the list in place by width and logs each size; nothing is returned or chosen.
     */
    public void getVideoSize(List<Camera.Size> list, float rate) {
        Collections.sort(list, sizeComparator);

        for (Camera.Size s : list) {
            float v = (float) s.width / s.height;
            Log.i("xDebug", String.format("width: %d" + "   height: %d", s.width, s.height));
            float abs = Math.abs(v - rate);
        }

    }

    /**
     * Like getPreviewSize, but a match must also be narrower than maxWidth. Example: a widest size of
     * 4000 gives maxWidth = 2800.
     */
    public Camera.Size getPictureSize(List<Camera.Size> list, int minWidth, float rate) {
        Collections.sort(list, sizeComparator);

        int i = 0;
        // After sorting, the last element is the widest; an empty list throws here.
        int maxWidth = list.get(list.size() - 1).width;
        // cap the upper bound below the largest sensor widths
        if (maxWidth > 3000) {
            maxWidth = (int) (maxWidth * (0.7));
        }
        for (Camera.Size s : list) {
            // The test is strictly below maxWidth, so when the widest size is 3000 or narrower and
            // maxWidth stays equal to it, that widest size can never match.
            if ((s.width >= minWidth) && (s.width < maxWidth) && equalRate(s, rate)) {
                Log.i(TAG, "MakeSure Picture :w = " + s.width + " h = " + s.height);
                break;
            }
            i++;
        }

        // This fallback applies neither minWidth nor maxWidth.
        if (i == list.size()) {
            return getOptimalPreviewSize(list, rate);
        }
        return list.get(i);
    }

    /**
     * Returns the size whose ratio is closest to rate, counting only differences strictly under
     * 0.2; if none is that close, the first element is returned.
     */
    private Camera.Size getBestSize(List<Camera.Size> list, float rate) {
        float previous = 0;
        float currenRate = 0.2F;
        int currentPos = 0;

        for (int i = 0; i < list.size(); i++) {
            Camera.Size size = list.get(i);
            previous = (float) size.width / size.height;
            float tmp = Math.abs(rate - previous);
            if (Math.abs(tmp) < currenRate) {
                currenRate = Math.abs(tmp);
                currentPos = i;

            }


        }
        return list.get(currentPos);
    }

    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, float targetRatio) {
        final float ASPECT_RATIO_TOLERANCE = 0.2F;
        float previous = 0;
        // Keeps list order, so when the callers have sorted by width, the last entry is the widest
        // match.
        List<Camera.Size> megaPixList = new ArrayList<>();
        for (Camera.Size size : sizes) {
            previous = (float) size.width / size.height;
            float tmp = Math.abs(previous - targetRatio);
            // Inclusive 0.2 tolerance, as in equalRate. Example: a target of 1.78 keeps 1920x1080
            // (1.78) but drops 640x480 (1.33, off by 0.44).
            if (Math.abs(tmp) <= ASPECT_RATIO_TOLERANCE) {
                megaPixList.add(size);
            }
        }
        if (megaPixList.isEmpty()) {
            // With no ratio match at all the ratio is given up, and the largest size by
            // CompareSizesByArea wins.
            return Collections.max(sizes, new CompareSizesByArea());
        } else {
            Camera.Size bigSize = megaPixList.get(megaPixList.size() - 1); // 取得最大分辨率
            if (bigSize.width >= 3000) {
                // The next widest is taken when there is one; a lone match is returned as the
                // device lists it.
                if (megaPixList.size() >= 2) {
                    return  megaPixList.get(megaPixList.size() - 2);
                }
                return bigSize;
            }
            // When the widest match is under 3000 wide, the largest match by CompareSizesByArea is
            // returned.
            return Collections.max(megaPixList, new CompareSizesByArea());
        }
    }

    private boolean equalRate(Camera.Size s, float rate) {
        float r = (float) s.width / s.height;
        // The float ratio is widened to double for this inclusive comparison against 0.2.
        if (Math.abs(r - rate) <= 0.2) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSupportedFocusMode(List<String> focusList, String focusMode) {
        for (int i = 0; i < focusList.size(); i++) {
            if (focusMode.equals(focusList.get(i))) {
                Log.i(TAG, "FocusMode supported " + focusMode);
                return true;
            }
        }
        Log.i(TAG, "FocusMode not supported " + focusMode);
        return false;
    }

    public boolean isSupportedPictureFormats(List<Integer> supportedPictureFormats, int jpeg) {
        for (int i = 0; i < supportedPictureFormats.size(); i++) {
            // Each Integer element is unboxed for ==, so the values compare numerically.
            if (jpeg == supportedPictureFormats.get(i)) {
                Log.i(TAG, "Formats supported " + jpeg);
                return true;
            }
        }
        Log.i(TAG, "Formats not supported " + jpeg);
        return false;
    }

    public int getCameraDisplayOrientation(Context context, int cameraId) {
        int rotation = 0;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Converts the display's Surface rotation constant to degrees; any other value leaves
            // 0.
            switch (wm.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_0:
                    rotation = 0;
                    break;
                case Surface.ROTATION_90:
                    rotation = 90;
                    break;
                case Surface.ROTATION_180:
                    rotation = 180;
                    break;
                case Surface.ROTATION_270:
                    rotation = 270;
                    break;
            }

            // Front cameras add the display rotation and then negate the sum modulo 360 to make up
            // for mirroring. Example: sensor orientation 270 at rotation 0 gives 270, then 90.
            // Back cameras subtract instead: orientation 90 at rotation 90 gives 0.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotation = (info.orientation + rotation) % 360;
                rotation = (360 - rotation) % 360;
            } else {
                rotation = (info.orientation - rotation + 360) % 360;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the result falls back to 90 degrees.
            rotation = 90;
        }

        return rotation;
    }
    /**
     * Orders sizes by width alone. Sizes of equal width compare as 0, and because Collections.sort
     * is stable they keep the device's order.
     */
    private class CameraSizeComparator implements Comparator<Camera.Size> {
        //按照尺寸递增
        public int compare(Camera.Size left, Camera.Size right) {
            if (left.width == right.width) {
                return 0;
            } else if (left.width > right.width) {
                return 1;
            } else {
                return -1;
            }
        }
    }
}
