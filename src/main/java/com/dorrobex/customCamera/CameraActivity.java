/*
 * Runs a capture screen around JCameraView and reports the outcome back to the module call that
 * opened it. start passes the caller's max count, image quality and edit flag as intent extras and
 * keeps the call's context in a static field. onCreate applies the extras to the view and wires
 * its listeners, so cancel and complete send JSON through that context. The gallery button checks
 * media or storage permissions before opening the view's gallery. Picked media come back through
 * onActivityResult and are appended to the view's image list; lifecycle calls are forwarded to the
 * view.
 */
package com.dorrobex.customCamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dorrobex.customCamera.recycleView.ImageInfo;
import com.deepe.sdk.EasyPermission;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.galnovex.cameralibrary.JCameraView;
import com.galnovex.cameralibrary.R;
import com.galnovex.cameralibrary.listener.ClickListener;
import com.galnovex.cameralibrary.listener.ErrorListener;
import com.galnovex.cameralibrary.listener.JCameraListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import os.arvin.selector.SelectorHelper;
import os.arvin.selector.data.Media;

public class CameraActivity extends Activity {
    // 传递图片最大数量
    private static final String TAG_MAX_COUNT = "MAX_COUNT";
    private static final String TAG_IMG_QUALITY = "IMG_QUALITY";
    private static final String TAG_IMG_CAN_EDIT = "IMG_CAN_EDIT";
    /**
     * Static so the activity instance, which the system creates later, can reach the context
     * passed to start; each start call replaces it, and callbacks go to whichever context is
     * stored when they fire.
     */
    private static UZModuleContext uzModuleContext;
    private JCameraView jCameraView;
    private String outputPath;

    public static void start(Context context, UZModuleContext moduleContext) {
        Intent intent = new Intent(context, CameraActivity.class);
        // Defaults are 9 images and quality 100, repeated in onCreate for an intent that lacks
        // these extras.
        int max = moduleContext.optInt("max", 9);
        int quality = moduleContext.optInt("quality", 100);
        boolean canEdit = moduleContext.optBoolean("canEdit");
        intent.putExtra(TAG_MAX_COUNT, max);
        intent.putExtra(TAG_IMG_QUALITY, quality);
        intent.putExtra(TAG_IMG_CAN_EDIT, canEdit);
        context.startActivity(intent);
        uzModuleContext = moduleContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fk_camera_layout);
        jCameraView = findViewById(R.id.jcameraview);
        outputPath = getIntent().getStringExtra("output");
        int max = getIntent().getIntExtra(TAG_MAX_COUNT, 9);
        int quality = getIntent().getIntExtra(TAG_IMG_QUALITY, 100);
        boolean canEdit = getIntent().getBooleanExtra(TAG_IMG_CAN_EDIT, false);
        jCameraView.setMax(max);
        jCameraView.setCanEdit(canEdit);
        jCameraView.setImageQuality(quality);
        //设置视频保存路径
        jCameraView.setSaveVideoPath(Environment.getExternalStorageDirectory().getPath() + File.separator + "JCamera");

        jCameraView.setFeatures(257);

        //设置视频质量
        jCameraView.setMediaQuality(2000000);

        // Only cancel and complete report to the module; a captured bitmap is just logged, and a
        // recorded video is ignored.
        jCameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                //获取图片bitmap
                Log.i("xDebug", "bitmap : " + bitmap.getWidth());
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
            }

            @Override
            public void cancel() {
                callbackWithCancel(uzModuleContext);
            }

            @Override
            public void complete(ArrayList<ImageInfo> images) {
                // The images argument is not passed on; callbackWithComplete reads the list from
                // the view itself.
                callbackWithComplete(uzModuleContext);
            }
        });

        jCameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void AudioPermissionError() {
            }

            @Override
            public void onError() {
            }
        });

        //左边按钮点击事件
        jCameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });

        jCameraView.galleryTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCustomGallery();
            }
        });
    }

    private void openCustomGallery() {
        // With permissions already held the gallery opens at once; otherwise requestPermissions
        // opens it after a grant.
        if (EasyPermission.hasPermissions(this, getPermissions())) {
            jCameraView.openCustomGallery();
        } else {
            requestPermissions(this);
        }
    }

    protected String[] getPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) { // Android 13及以上
            return new String[]{
                    android.Manifest.permission.READ_MEDIA_IMAGES, // Android 13及以上，获取图片权限
                    android.Manifest.permission.READ_MEDIA_VIDEO   // Android 13及以上，获取视频权限
            };
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) { // Android 11、12
            return new String[]{
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
            };
        } else { // Android 10及以下
            return new String[] {
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
    }

    private void requestPermissions(final Activity activity) {
        final String[] permissions = getPermissions();
        // Returns without opening the gallery when the permissions are already held; only the
        // request callback below opens it.
        if (EasyPermission.hasPermissions(activity, permissions)) {
            return;
        }
        EasyPermission.requestPermissions(CameraActivity.this, permissions, new EasyPermission.PermissionCallback() {
            @Override
            public void onReault(boolean b) {
                // A grant opens the gallery; a refusal shows a short toast and leaves the screen
                // as it is.
                if (b) {
                    jCameraView.openCustomGallery();
                } else {
                    Toast.makeText(activity, "请先打开相册访问权限", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void callbackWithCancel(UZModuleContext moduleContext) {
        callback(moduleContext, "cancel", null);
    }

    public void callbackWithComplete(UZModuleContext moduleContext) {
        ArrayList<ImageInfo> images = jCameraView.getImages();
        callback(moduleContext, "complete", images);
    }

    /**
     * Builds {eventType, result, pictures}, where result lists the raw image paths and pictures
     * holds each file's path, size in bytes, name and pixel dimensions. With null images, as on
     * cancel, only eventType is sent.
     */
    public void callback(final UZModuleContext moduleContext, String eventType, ArrayList<ImageInfo> images) {
        JSONObject result = new JSONObject();
        try {
            result.put("eventType", eventType);
            if (null != images) {
                JSONArray array = new JSONArray();
                JSONArray pictures = new JSONArray();
                for (int i = 0; i < images.size(); i++) {
                    array.put(images.get(i).imgPath);
                    JSONObject pictureInfo = new JSONObject();
                    File file = new File(images.get(i).imgPath);
                    pictureInfo.put("filePath", file.getAbsolutePath());
                    // File.length gives 0 for a path that does not exist.
                    pictureInfo.put("fileSize", file.length());
                    pictureInfo.put("fileName", file.getName());
                    ImageSize imageSize = getImageSize(file.getAbsolutePath());
                    pictureInfo.put("imgWidth", imageSize.imgWidth);
                    pictureInfo.put("imgHeight", imageSize.imgHeight);
                    pictures.put(pictureInfo);
                }
                result.put("result", array);
                result.put("pictures", pictures);
            }
            // A JSONException thrown above skips this call, so the module receives nothing.
            moduleContext.success(result, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class ImageSize {
        public int imgWidth;
        public int imgHeight;
    }

    public ImageSize getImageSize(String imgPath) {
        ImageSize size = new ImageSize();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 仅获得图片的尺寸，不获取图片信息
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile returns null and fills only outWidth and
        // outHeight, so the picture is not loaded into memory; when the file cannot be decoded,
        // the width is -1.
        BitmapFactory.decodeFile(imgPath, options);
        // 图像宽度
        size.imgWidth = options.outWidth;
        // 图像高度
        size.imgHeight = options.outHeight;
        return size;
    }

    /**
     * Request code matched in onActivityResult for results from the media selector.
     */
    public static int REQUEST_CODE = 10;

    @Override
    protected void onResume() {
        super.onResume();
        jCameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        jCameraView.onPause();
    }

    public static final int CHOSE_IMG_REQ = 10001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each picked item's URI is turned into a file path and appended to the view's list; the
        // adapter is then notified, and updateUI refreshes the view.
        if (requestCode == REQUEST_CODE) {
            //通过回调获取已选择的资源数据
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<Media> mediaList = SelectorHelper.getMediaDataFromIntent(data);
                if (mediaList != null && mediaList.size() > 0) {
                    for (Media media : mediaList) {
                        jCameraView.getImages().add(new ImageInfo(UriUtils.getPathForUri(this, media.getUri())));
                    }
                    jCameraView.getImageListAdapter().notifyDataSetChanged();
                    jCameraView.updateUI();
                }
            }
        }
        // Every result, including the one handled above, is then offered to EasyPermission; when
        // it handles the result, the superclass call is skipped.
        if (EasyPermission.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resume, pause and destroy all reach the view in step with the activity.
        jCameraView.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are offered to EasyPermission first; when it handles them, the
        // superclass call is skipped.
        if (EasyPermission.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
