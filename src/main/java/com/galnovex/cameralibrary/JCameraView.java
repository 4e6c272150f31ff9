/*
 * Captures photos from the back camera into a list that can also be filled from the system image
 * picker, up to a set maximum. The host's onResume opens the camera, asking for permission once,
 * while the SurfaceHolder callbacks report when the preview surface exists; the preview starts
 * only when both are ready. A capture goes through takePicture to savePicture, which writes a
 * JPEG, appends it to images and notifies the adapter. The adapter's observer then rebuilds the
 * thumbnail strip, and updateUI refreshes the count and buttons. Complete hands the list to the
 * listener, and back reports a cancel.
 */
package com.galnovex.cameralibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.deepe.sdk.EasyPermission;
import com.dorrobex.cameralibrarycustomed.util.CameraParamUtil;
import com.dorrobex.customCamera.CameraActivity;
import com.dorrobex.customCamera.recycleView.ImageInfo;
import com.galnovex.cameralibrary.listener.ClickListener;
import com.galnovex.cameralibrary.listener.ErrorListener;
import com.galnovex.cameralibrary.listener.JCameraListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A live camera preview with a capture button, a strip of the images taken or picked, a gallery
 * button, a complete button and a back button. The host calls onResume/onPause/onDestroy from its
 * own lifecycle; the camera is open only between onResume and onPause.
 */
public class JCameraView extends FrameLayout implements SurfaceHolder.Callback {
    private static final String TAG = "JCameraView";

    /**
     * Public. updateUI enables it only while there is room, and no click listener is set on it
     * here.
     */
    public TextView galleryTxt;
    private final SurfaceView preview;
    private final ImageView captureBtn;
    private final TextView completeTxt;
    private final LinearLayout thumbStrip;

    /**
     * Paths of the images taken or picked, in order. getImages and complete hand out this same
     * list, not a copy.
     */
    private final ArrayList<ImageInfo> images = new ArrayList<>();
    private final ImageListAdapter imageListAdapter = new ImageListAdapter();
    /**
     * Decoded thumbnails keyed by file path, so rebuilding the strip does not decode every file
     * again. Entries are dropped when their image is removed and on onDestroy.
     */
    private final Map<String, Bitmap> thumbnails = new HashMap<>();

    /**
     * Maximum number of images, 9 until setMax is called.
     */
    private int max = 9;
    private boolean canEdit;
    /**
     * JPEG quality from 0 to 100, used when a capture is saved.
     */
    private int imageQuality = 100;
    private String saveVideoPath;
    private int features;
    private int mediaQuality;

    private JCameraListener jCameraListener;
    private ErrorListener errorListener;
    private ClickListener leftClickListener;

    private Camera camera;
    private int cameraId;
    /**
     * Degrees the preview is turned; savePicture applies the same rotation to captured pictures.
     */
    private int displayOrientation;
    /**
     * The surface and the camera become ready in either order, and this flag lets startPreview
     * wait for both.
     */
    private boolean surfaceReady;
    /**
     * True from takePicture until its callback, so a second tap cannot start another capture.
     */
    private boolean taking;
    private boolean permissionAsked;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.cameralibrary_view, this, true);
        preview = findViewById(R.id.camera_preview);
        captureBtn = findViewById(R.id.camera_capture);
        completeTxt = findViewById(R.id.camera_complete);
        galleryTxt = findViewById(R.id.camera_gallery);
        thumbStrip = findViewById(R.id.camera_thumbs);
        // The view receives surface events, which drive surfaceReady and the preview.
        preview.getHolder().addCallback(this);

        captureBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
        completeTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jCameraListener != null) {
                    jCameraListener.complete(images);
                }
                // The listener gets the live list first. The host is finished only when the view's
                // context is an Activity.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        // Back reports a cancel and calls the left-click listener, but finishes nothing itself.
        findViewById(R.id.camera_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jCameraListener != null) {
                    jCameraListener.cancel();
                }
                if (leftClickListener != null) {
                    leftClickListener.onClick();
                }
            }
        });
        // The strip is a plain LinearLayout, not an AdapterView, so every data change rebuilds all
        // its items from the adapter. Passing null as convertView inflates fresh views each time.
        imageListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                thumbStrip.removeAllViews();
                for (int i = 0; i < imageListAdapter.getCount(); i++) {
                    thumbStrip.addView(imageListAdapter.getView(i, null, thumbStrip));
                }
            }
        });
        // Sets the initial count and button state before any image exists.
        updateUI();
    }

    public void setMax(int max) {
        this.max = max;
        // Refreshes the buttons at once. Lowering max below the current count keeps the existing
        // images and only blocks adding more.
        updateUI();
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
        // Rebuilds the strip so the remove badges show or hide.
        imageListAdapter.notifyDataSetChanged();
    }

    public void setImageQuality(int quality) {
        this.imageQuality = quality;
    }

    public void setSaveVideoPath(String path) {
        this.saveVideoPath = path;
    }

    public void setFeatures(int features) {
        this.features = features;
    }

    public void setMediaQuality(int quality) {
        this.mediaQuality = quality;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        this.jCameraListener = listener;
    }

    public void setErrorLisenter(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        this.leftClickListener = listener;
    }

    public ArrayList<ImageInfo> getImages() {
        return images;
    }

    public BaseAdapter getImageListAdapter() {
        return imageListAdapter;
    }

    /** Shows the count on the complete button; capture and gallery are off once max is reached. */
    public void updateUI() {
        // e.g. 9 images with max 9 leaves no room, so capture and gallery are disabled while the
        // complete button stays usable.
        boolean room = images.size() < max;
        completeTxt.setText(getContext().getString(R.string.cameralibrary_complete, images.size(), max));
        captureBtn.setEnabled(room);
        galleryTxt.setEnabled(room);
    }

    /** Opens the system image picker for at most the images still allowed. */
    public void openCustomGallery() {
        // e.g. max 9 with 7 images leaves 2 to pick.
        int remaining = max - images.size();
        if (remaining <= 0) {
            showMaxReached();
            return;
        }
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            // The limit extra is set only when more than one image may be picked, and it is capped
            // at the platform's own limit; with one left it is omitted.
            if (remaining > 1) {
                intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, Math.min(remaining, MediaStore.getPickImagesMaxLimit()));
            }
        } else {
            // Before Android 13 the content picker only switches between single and multiple
            // selection and cannot cap the count, so more than remaining may come back.
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, remaining > 1);
        }
        // The result goes to the host activity's onActivityResult under
        // CameraActivity.REQUEST_CODE, and the cast requires the view's context to be an Activity.
        intent.setType("image/*");
        ((Activity) getContext()).startActivityForResult(intent, CameraActivity.REQUEST_CODE);
    }

    public void onResume() {
        // With permission the camera opens straight away; otherwise the callback opens it or
        // reports an error.
        if (EasyPermission.hasPermissions(getContext(), Manifest.permission.CAMERA)) {
            openCamera();
        } else if (!permissionAsked && getContext() instanceof Activity) {
            // Asked once; a refusal is reported and not asked again on every resume.
            permissionAsked = true;
            EasyPermission.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.CAMERA},
                    new EasyPermission.PermissionCallback() {
                        @Override
                        public void onReault(boolean granted) {
                            if (granted) {
                                openCamera();
                            } else if (errorListener != null) {
                                errorListener.onError();
                            }
                        }
                    });
        }
    }

    public void onPause() {
        // Releases the camera while the host is paused; onResume opens it again.
        releaseCamera();
    }

    public void onDestroy() {
        releaseCamera();
        // Drops the cached thumbnails; the image list and the saved files are kept.
        thumbnails.clear();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // Starts the preview if the camera opened before the surface was ready.
        startPreview();
    }

    /**
     * Size changes are ignored, since preview and picture sizes are set once when the camera
     * opens.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // Only the preview stops; the camera stays open until onPause or onDestroy.
        if (camera != null) {
            camera.stopPreview();
        }
    }

    private void openCamera() {
        // A repeated resume keeps the camera that is already open.
        if (camera != null) {
            return;
        }
        try {
            cameraId = backCameraId();
            camera = Camera.open(cameraId);
            CameraParamUtil util = CameraParamUtil.getInstance();
            Camera.Parameters params = camera.getParameters();
            // Camera sizes are landscape, so the rate is the screen's long side over its short side.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // e.g. a 1080 by 2340 screen gives 2340 / 1080 ≈ 2.17.
            float rate = (float) Math.max(dm.widthPixels, dm.heightPixels) / Math.min(dm.widthPixels, dm.heightPixels);
            Camera.Size previewSize = util.getPreviewSize(params.getSupportedPreviewSizes(), 1000, rate);
            Camera.Size pictureSize = util.getPictureSize(params.getSupportedPictureSizes(), 1200, rate);
            params.setPreviewSize(previewSize.width, previewSize.height);
            params.setPictureSize(pictureSize.width, pictureSize.height);
            List<String> focusModes = params.getSupportedFocusModes();
            // Continuous-picture focus and JPEG format are set only when the camera lists them;
            // otherwise the camera's defaults stay.
            if (focusModes != null && util.isSupportedFocusMode(focusModes, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            List<Integer> formats = params.getSupportedPictureFormats();
            if (formats != null && util.isSupportedPictureFormats(formats, ImageFormat.JPEG)) {
                params.setPictureFormat(ImageFormat.JPEG);
            }
            camera.setParameters(params);
            // Stored because savePicture rotates the captured data by the same angle.
            displayOrientation = util.getCameraDisplayOrientation(getContext(), cameraId);
            camera.setDisplayOrientation(displayOrientation);
            startPreview();
        } catch (RuntimeException e) {
            Log.e(TAG, "can't open the camera", e);
            releaseCamera();
            if (errorListener != null) {
                errorListener.onError();
            }
        }
    }

    /**
     * Returns the first back-facing camera, or 0 when none is found, e.g. on a device with only a
     * front camera.
     */
    private static int backCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return 0;
    }

    private void startPreview() {
        // Called from both openCamera and surfaceCreated; whichever runs second actually starts
        // the preview.
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "can't start the preview", e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Cleared here so a capture interrupted by a pause does not block capturing after the next
        // resume.
        taking = false;
    }

    private void capture() {
        // The limit is checked before the camera, so at the maximum the toast shows even while the
        // camera is closed.
        if (images.size() >= max) {
            showMaxReached();
            return;
        }
        if (camera == null || taking) {
            return;
        }
        taking = true;
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    // Cleared before saving, so the next tap is accepted whatever savePicture
                    // does.
                    taking = false;
                    savePicture(data);
                    // Taking a picture stops the preview.
                    startPreview();
                }
            });
        } catch (RuntimeException e) {
            // takePicture throws when it cannot start, e.g. with no running preview, and taking is
            // reset so the next tap can try again.
            taking = false;
            Log.e(TAG, "can't take a picture", e);
            if (errorListener != null) {
                errorListener.onError();
            }
        }
    }

    /** Turns the picture upright, saves it as a JPEG at the image quality and adds it to the strip. */
    private void savePicture(byte[] data) {
        // Missing or undecodable data is reported as an error, and nothing is added.
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            Log.e(TAG, "the camera gave no picture");
            if (errorListener != null) {
                errorListener.onError();
            }
            return;
        }
        // Rotating by the display orientation, e.g. 90 for a back camera held in portrait, turns
        // the frame upright; 0 skips the copy.
        if (displayOrientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(displayOrientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is unavailable, so app-internal
        // storage is used instead.
        if (dir == null) {
            dir = getContext().getFilesDir();
        }
        try {
            dir.mkdirs();
            // createTempFile puts a unique number between IMG_ and .jpg, so captures never
            // overwrite each other.
            File file = File.createTempFile("IMG_", ".jpg", dir);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, out);
            }
            // The path is added only after the JPEG has been written and its stream closed.
            images.add(new ImageInfo(file.getAbsolutePath()));
        } catch (IOException e) {
            Log.e(TAG, "can't save the picture", e);
            if (errorListener != null) {
                errorListener.onError();
            }
            return;
        }
        imageListAdapter.notifyDataSetChanged();
        updateUI();
        if (jCameraListener != null) {
            // The listener gets the rotated bitmap in memory, separate from the saved file.
            jCameraListener.captureSuccess(bitmap);
        }
    }

    private void showMaxReached() {
        Toast.makeText(getContext(), getContext().getString(R.string.cameralibrary_max_reached, max), Toast.LENGTH_SHORT).show();
    }

    /**
     * Decodes each path once at about the thumbnail size and caches the result. A file that cannot
     * be decoded gives null, which is not cached and is tried again on the next rebuild.
     */
    private Bitmap thumbnail(String path) {
        Bitmap thumb = thumbnails.get(path);
        if (thumb == null && path != null) {
            int size = getResources().getDimensionPixelSize(R.dimen.cameralibrary_thumb);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            // Doubles the sample size while the next halving still leaves the short side at least
            // the thumbnail size. A 4000x3000 photo with size 200 steps through 1, 2, 4, 8 and
            // stops, since 3000/16 = 187 < 200, so it decodes at about 500x375.
            while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            thumb = BitmapFactory.decodeFile(path, options);
            if (thumb != null) {
                thumbnails.put(path, thumb);
            }
        }
        return thumb;
    }

    /** The strip's items: a thumbnail, with a remove badge when editing is allowed. */
    private class ImageListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public ImageInfo getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift when an earlier image is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View item = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.cameralibrary_thumb, parent, false);
            ((ImageView) item.findViewById(R.id.camera_thumb_image)).setImageBitmap(thumbnail(images.get(position).imgPath));
            View delete = item.findViewById(R.id.camera_thumb_delete);
            delete.setVisibility(canEdit ? VISIBLE : GONE);
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when this item was built, which stays correct
                    // because every change rebuilds the strip. The file on disk is left in place.
                    thumbnails.remove(images.remove(position).imgPath);
                    notifyDataSetChanged();
                    updateUI();
                }
            });
            return item;
        }
    }
}
