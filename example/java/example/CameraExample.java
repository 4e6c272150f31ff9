package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;

import com.dorrobex.customCamera.CameraActivity;
import com.galnovex.cameralibrary.JCameraView;
import com.galnovex.cameralibrary.R;

import host.Host;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

/**
 * The custom camera in the example host: opens CameraActivity, presses capture, picks the example
 * image through the gallery button and completes. Robolectric's camera hands a capture empty picture
 * bytes: legacy graphics decode them to a blank 100x100 picture, native graphics to none, so the
 * capture then adds nothing (the tests give the camera a real picture).
 * ./run-module example.CameraExample example/camera.json
 */
public class CameraExample {

    public static void run(Activity host) throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        File image = new File(System.getProperty("calls")).getAbsoluteFile().getParentFile();
        image = new File(image, "imagehandle.png");

        CameraActivity.start(host, Host.context("camera", new JSONObject("{\"max\":3,\"quality\":90,\"canEdit\":true}")));
        Activity camera = Host.open();
        System.out.println("opened " + camera.getClass().getName());
        JCameraView view = camera.findViewById(R.id.jcameraview);

        view.findViewById(R.id.camera_capture).performClick();
        System.out.println("captured, images: " + view.getImages().size());

        view.galleryTxt.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(camera).getNextStartedActivityForResult();
        System.out.println("picker " + picker.intent.getAction() + " request " + picker.requestCode);
        shadowOf(camera).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        System.out.println("picked, images: " + view.getImages().size());

        view.findViewById(R.id.camera_complete).performClick();
        for (Host.Reply reply : Host.await(0, 1000)) {
            System.out.println(reply);
        }
    }
}
