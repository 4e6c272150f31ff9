/*
 * Robolectric tests for the camera activity and its picture-size helper. A shadow camera returns a
 * real JPEG on every takePicture. setUp registers one back camera turned 90 degrees and grants the
 * media permissions, and start opens the activity through the host with JSON options. The tests
 * capture through the shutter view, pick from the gallery by answering the picker's result, and
 * read the JSON replies sent on complete or back.
 */
package com.dorrobex.customCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.dorrobex.cameralibrarycustomed.util.CameraParamUtil;
import com.galnovex.cameralibrary.JCameraView;
import com.galnovex.cameralibrary.R;

import host.Host;
import host.HostActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.PictureCamera.class)
public class CameraActivityTest {

    /** Robolectric's camera hands the JPEG callback no bytes: this one hands it a 40x30 picture. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The JPEG callback is called at once from inside takePicture; the shutter and raw
            // callbacks are never called.
            jpeg.onPictureTaken(jpeg(40, 30, Color.GREEN), camera);
        }
    }

    /**
     * Builds a solid-colour bitmap of w by h and returns it as JPEG bytes at quality 90. The tests
     * use unequal sides so that a rotation shows in the reported width and height.
     */
    static byte[] jpeg(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private CameraActivity camera;
    private JCameraView view;

    @Before
    public void setUp() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Camera id 0 is registered, so both Camera.open(0) and the activity find a back camera.
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    private void start(String params) throws Exception {
        HostActivity host = Host.start();
        CameraActivity.start(host, Host.context("camera", new JSONObject(params)));
        camera = (CameraActivity) Host.open();
        view = camera.findViewById(R.id.jcameraview);
        // the host's own start of the camera is listed among the starts for result too
        while (shadowOf(camera).getNextStartedActivityForResult() != null) {
        }
    }

    private void capture() {
        view.findViewById(R.id.camera_capture).performClick();
    }

    /**
     * Returns null when tapping the gallery starts no picker, as happens once max is reached;
     * otherwise the picker is answered with uri as if it had been chosen.
     */
    private ShadowActivity.IntentForResult pick(Uri uri) {
        view.galleryTxt.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(camera).getNextStartedActivityForResult();
        if (picker != null) {
            assertEquals(CameraActivity.REQUEST_CODE, picker.requestCode);
            shadowOf(camera).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        }
        return picker;
    }

    @Test
    public void captureTwicePickOneAndComplete() throws Exception {
        // max 5 leaves room for two captures plus one pick.
        start("{\"max\":5,\"quality\":80,\"canEdit\":true}");
        capture();
        capture();
        File picked = File.createTempFile("picked", ".jpg", camera.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(jpeg(20, 10, Color.RED));
        }
        // the picker offers the 3 images left of 5
        assertEquals(3, pick(Uri.fromFile(picked)).intent.getIntExtra(android.provider.MediaStore.EXTRA_PICK_IMAGES_MAX, 0));
        // One thumbnail per image: two captures and one pick.
        assertEquals(3, ((ViewGroup) view.findViewById(R.id.camera_thumbs)).getChildCount());

        view.findViewById(R.id.camera_complete).performClick();
        List<Host.Reply> replies = Host.await(0, 1000);
        assertEquals(1, replies.size());
        JSONObject ret = replies.get(0).ret;
        assertEquals("complete", ret.getString("eventType"));
        JSONArray result = ret.getJSONArray("result");
        JSONArray pictures = ret.getJSONArray("pictures");
        assertEquals(3, result.length());
        // Only the two captures are checked here; index 2 is the picked file.
        for (int i = 0; i < 2; i++) {
            JSONObject p = pictures.getJSONObject(i);
            assertEquals(result.getString(i), p.getString("filePath"));
            assertTrue(p.getLong("fileSize") > 0);
            // the back camera's 90 degrees turn the 40x30 picture upright
            assertEquals(30, p.getInt("imgWidth"));
            assertEquals(40, p.getInt("imgHeight"));
        }
        // A file Uri is used in place: the result holds the picked file's own path.
        assertEquals(picked.getAbsolutePath(), result.getString(2));
        // The picked picture keeps its 20-pixel width, without the captures' rotation.
        assertEquals(20, pictures.getJSONObject(2).getInt("imgWidth"));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void maxStopsCapturesAndThePicker() throws Exception {
        start("{\"max\":2}");
        capture();
        capture();
        // This third capture is past max 2 and adds nothing.
        capture();
        assertEquals(2, view.getImages().size());
        assertNull("no picker once max is reached", pick(Uri.parse("file:///x.jpg")));

        assertEquals(View.GONE, view.findViewById(R.id.camera_thumb_delete).getVisibility());

        view.findViewById(R.id.camera_back).performClick();
        List<Host.Reply> replies = Host.await(0, 1000);
        // Back replies with only the cancel event and no paths.
        assertEquals("{\"eventType\":\"cancel\"}", replies.get(0).ret.toString());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void aLoneWideRatioMatchIsPickedAsTheDeviceListsIt() {
        // A Camera is opened only to construct Camera.Size objects, which are inner instances of a
        // Camera.
        Camera c = Camera.open(0);
        List<Camera.Size> sizes = new ArrayList<>(Arrays.asList(c.new Size(640, 480), c.new Size(4000, 2250)));
        // Target width 1200 and ratio 16/9 ≈ 1.78: 640x480 is 1.33 and 4000x2250 is 1.78. The only
        // ratio match is returned unchanged, even though its width is far above 1200.
        Camera.Size size = CameraParamUtil.getInstance().getPictureSize(sizes, 1200, 16f / 9);
        assertEquals(4000, size.width);
        assertEquals(2250, size.height);
        c.release();
    }

    @Test
    public void pickedContentWithoutFileIsCopiedToTheCache() throws Exception {
        start("{\"max\":3}");
        Uri uri = Uri.parse("content://media.example/images/7");
        // The content Uri resolves only to this stream, with no file behind it.
        shadowOf(camera.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg(16, 12, Color.BLUE)));
        pick(uri);
        assertEquals(1, view.getImages().size());
        File copy = new File(view.getImages().get(0).imgPath);
        // The picked content is copied into the cache directory, and the copy's path is what gets
        // stored.
        assertTrue(copy.getPath().startsWith(camera.getCacheDir().getPath()));
        // The copy decodes to the 16-pixel width that was sent, so the bytes arrived intact.
        assertEquals(16, camera.getImageSize(copy.getPath()).imgWidth);
    }
}
