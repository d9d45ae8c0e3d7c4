/*
 * Tests the camera flow on a shadowed camera whose JPEG callback gets a generated 400x300 picture
 * when the camera's data is empty. The main test grants the camera permission, then shoots and
 * crops twice, checking the guides and the picture count. It then opens the picture list with two
 * upright 300x400 files. The other tests reach the camera library directly: its engines open its
 * own take and crop screens, and a system camera result without a URI crops the saved file. The
 * crop screen survives configuration changes, a doubled shutter effect ends with no callbacks, and
 * the crop box cuts its source at full size and turns with the device.
 */
package com.talsania.cuotiben.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.talsania.cuotiben.AppTestCase;
import com.talsania.cuotiben.R;
import com.wellazo.camera.CameraEnginManager;
import com.wellazo.camera.callback.ShuffleCallback;
import com.wellazo.camera.common.CameraEnginCustom;
import com.wellazo.camera.common.CameraSetting;
import com.wellazo.camera.common.CameraType;
import com.wellazo.camera.global.CameraGlobalParams;
import com.wellazo.camera.ui.activities.CallSysCameraActivity;
import com.wellazo.camera.ui.activities.CropPictureActivity;
import com.wellazo.camera.ui.activities.TakePictureActivity;
import com.wellazo.camera.ui.views.CameraView;
import com.wellazo.camera.ui.views.CropView;
import com.wellazo.camera.ui.views.ShuffleView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes bitmaps really encode, decode and hold pixels, which the size and
 * colour checks rely on; the config swaps in the JPEG-supplying camera shadow.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraTest.JpegCamera.class)
public class CameraTest extends AppTestCase {

    /** Robolectric's camera hands back an empty picture: a 400x300 JPEG stands in for it. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
            // The parent shadow still runs, so its callbacks fire; only the JPEG callback is
            // wrapped.
            super.takePicture(shutter, raw, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
                    bmp.eraseColor(Color.BLUE);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    // Non-empty data passes through unchanged; only an empty array is replaced by
                    // the blue JPEG.
                    jpeg.onPictureTaken(data.length == 0 ? out.toByteArray() : data, camera);
                }
            });
        }
    }

    @Test
    public void photosTakenAndCroppedEndInThePictureList() throws Exception {
        // Registers a back camera before the main screen is built, so the camera screen finds it.
        backCamera();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.main_take_photo_btn).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The first started activity is the permission request, so it is taken off the queue
        // before the camera one.
        shadowOf(main).getNextStartedActivity(); // the permission dialog
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Both steps are needed: the grant makes the permission check pass, and the result
        // callback with code 60 is what starts the camera screen.
        main.onRequestPermissionsResult(60, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ActivityController<MyCameraActivity_> camera =
                Robolectric.buildActivity(MyCameraActivity_.class, shadowOf(main).getNextStartedActivity()).setup();
        MyCameraActivity_ cam = camera.get();
        // The done button stays hidden until a first picture exists.
        assertEquals(View.GONE, cam.findViewById(R.id.camera_done_view).getVisibility());

        for (int shot = 1; shot <= 2; shot++) {
            Intent back2camera = shootAndCrop(camera, shot == 1);
            // The crop screen's intent is delivered back to the camera as a new intent; the camera
            // then restarts and resumes, as it would when the user returns to it.
            camera.newIntent(back2camera).restart().resume();
            assertEquals(View.VISIBLE, cam.findViewById(R.id.camera_done_view).getVisibility());
            // The count label shows the number of pictures so far: "1", then "2".
            assertEquals("" + shot, ((TextView) cam.findViewById(R.id.camera_done_pic_count)).getText().toString());
            View guide = cam.findViewById(R.id.camera_guide_imageview);
            if (shot == 1) {
                // the camera's two guide pages follow the first picture, a tap each
                assertEquals(View.VISIBLE, guide.getVisibility());
                guide.performClick();
                assertEquals(View.VISIBLE, guide.getVisibility());
                guide.performClick();
            }
            // On the second shot the guide is already gone, because it was dismissed after the
            // first.
            assertEquals(View.GONE, guide.getVisibility());
        }

        cam.findViewById(R.id.camera_done_view).performClick();
        Intent list = shadowOf(cam).getNextStartedActivity();
        assertEquals(PicturesActivity_.class.getName(), list.getComponent().getClassName());
        // Done starts the picture list and finishes the camera screen.
        assertTrue(cam.isFinishing());
        ArrayList<String> paths = list.getStringArrayListExtra("extra_img_path");
        assertEquals(2, paths.size());
        for (String path : paths) {
            // the whole 400x300 shot, turned upright as the back camera's preview is
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            byte[] jpeg = Files.readAllBytes(Paths.get(path));
            BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, opts);
            // Only bounds are decoded; the turn swaps 400x300 to 300 wide by 400 high.
            assertEquals(300, opts.outWidth);
            assertEquals(400, opts.outHeight);
        }

        PicturesActivity_ pictures = Robolectric.buildActivity(PicturesActivity_.class, list).setup().get();
        assertEquals(pictures.getString(R.string.app_title_pictrues, 2), pictures.mTitleView.getText().toString());
        // Three adapter items for two pictures means one item besides the pictures.
        assertEquals(3, ((RecyclerView) pictures.findViewById(R.id.pictures_rv)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, pictures.findViewById(R.id.pictures_guide_imageview).getVisibility());
    }

    /** A back camera turned as phones have it, and no pictures taken yet. */
    public static void backCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // With orientation 90 the saved shots come out turned, which swaps their width and height
        // in the check above.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // Clearing the library's global picture list keeps pictures from earlier tests out of the
        // count.
        CameraGlobalParams.gPictureInfoEvent.clear();
    }

    /** Shutter on the camera screen, then the crop screen's crop button: gives the intent back to the camera. */
    private Intent shootAndCrop(ActivityController<MyCameraActivity_> camera, boolean firstCrop) throws Exception {
        Intent cropIntent = shoot(camera);
        assertEquals(MyCropActivity_.class.getName(), cropIntent.getComponent().getClassName());
        ActivityController<MyCropActivity_> crop = Robolectric.buildActivity(MyCropActivity_.class, cropIntent).setup();
        View guide = crop.get().findViewById(R.id.crop_guide_imageview);
        // The crop guide shows only on the first crop; a tap hides it, and on later crops the tap
        // finds it already gone.
        assertEquals(firstCrop ? View.VISIBLE : View.GONE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        return crop(crop);
    }

    /** Shutter on the camera screen: gives the intent that opens the crop screen. */
    public static Intent shoot(ActivityController<? extends Activity> camera) throws Exception {
        final Activity cam = camera.get();
        CameraView view = (CameraView) cam.findViewById(R.id.camera_view);
        // Each callback registered on the fake holder is told that the surface exists, so the
        // camera view can proceed as on a device before the shutter is pressed.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        cam.findViewById(R.id.camera_tackpic_btn).performClick();
        // The test polls until the crop screen has been started, then pauses and stops the camera
        // as leaving it would.
        waitFor(() -> shadowOf(cam).peekNextStartedActivity() != null);
        camera.pause().stop();
        return shadowOf(cam).getNextStartedActivity();
    }

    /** The crop screen's crop button: gives the intent back to the camera. */
    public static Intent crop(final ActivityController<? extends Activity> crop) throws Exception {
        crop.get().findViewById(R.id.crop_btn).performClick();
        // Each poll idles the main looper for 100 ms, so work handed to it can run until the next
        // screen is started.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(crop.get()).peekNextStartedActivity() != null;
        });
        assertTrue(crop.get().isFinishing());
        // The crop screen is taken to destroyed before its started intent is read, as finishing it
        // would.
        crop.pause().stop().destroy();
        return shadowOf(crop.get()).getNextStartedActivity();
    }

    @Test
    public void libraryEnginesOpenTheLibrarysOwnScreens() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        // The CUSTOM engine starts the library's TakePictureActivity, and its layout uses the same
        // camera_view id as the app's screen.
        CameraEnginManager.INSTANCE.init(CameraType.CUSTOM, new CameraSetting());
        CameraEnginManager.INSTANCE.takePicture(host);
        Activity take = Robolectric.buildActivity(TakePictureActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(take.findViewById(R.id.camera_view) instanceof CameraView);

        java.io.File photo = writeJpeg(tmp.newFile("photo.jpg"), Color.TRANSPARENT);
        // cropPicture with the saved file's path starts CropPictureActivity, whose layout holds a
        // CropView.
        new CameraEnginCustom().cropPicture(host, photo.getPath(), 1);
        Activity crop = Robolectric.buildActivity(CropPictureActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(crop.findViewById(R.id.crop_view) instanceof CropView);
    }

    @Test
    public void systemCameraResultWithoutUriCropsTheSavedFile() {
        // A MediaProvider is set up under the MediaStore authority for the system camera screen to
        // use.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        CameraEnginManager.INSTANCE.init(CameraType.SYSTEM, new CameraSetting());
        CameraGlobalParams.gPictureInfoEvent.clear();
        Activity sys = Robolectric.buildActivity(CallSysCameraActivity.class).setup().get();
        Intent camera = shadowOf(sys).getNextStartedActivityForResult().intent;
        // An OK result with an empty intent carries no URI, so the screen must start the crop with
        // its own temp file's path.
        shadowOf(sys).receiveResult(camera, Activity.RESULT_OK, new Intent());
        String path = shadowOf(sys).getNextStartedActivity().getStringExtra(CropPictureActivity.PIC_URL);
        // The path must be a camera_pic_temp<digits>.jpg file in an images folder; the path itself
        // is the failure message.
        assertTrue(path, path.matches("/.*/obbelix/images/camera_pic_temp\\d+\\.jpg"));
    }

    @Test
    public void cropScreenKeepsItsInMemoryPictureOnAConfigurationChange() throws Exception {
        CameraEnginManager.INSTANCE.init(CameraType.CUSTOM, new CameraSetting());
        // The picture is given only as the global bitmap; the intent carries no file path.
        CameraGlobalParams.gBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ActivityController<CropPictureActivity> controller = Robolectric.buildActivity(CropPictureActivity.class).setup();
        Activity crop = controller.get();
        // A change handed to onConfigurationChanged must not finish the screen; 50 rounds of
        // idling with 10 ms sleeps give background work about half a second.
        crop.onConfigurationChanged(crop.getResources().getConfiguration());
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(crop.isFinishing());

        // a change the screen doesn't handle makes it anew
        Configuration night = new Configuration(crop.getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        // configurationChange recreates the activity; the new instance must still hold a result
        // bitmap.
        crop = controller.configurationChange(night).get();
        assertTrue(((CropView) crop.findViewById(R.id.crop_view)).getResultBitmap() != null);
    }

    @Test
    public void shutterEffectStartedTwiceStopsAtItsEnd() throws Exception {
        final int[] ticks = new int[1];
        ShuffleCallback count = new ShuffleCallback() {
            public void opened() {
                ticks[0]++;
            }

            public void closed() {
                ticks[0]++;
            }
        };
        ShuffleView view = new ShuffleView(RuntimeEnvironment.getApplication(), null);
        view.startAnimation(count);
        view.startAnimation(count);
        // Started twice and ended at once: after 400 ms neither opened nor closed may have been
        // called, so the count stays 0.
        view.endAnimation();
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ticks[0]);
    }

    @Test
    public void cropBoxCutsItsPartOfTheSourceAtFullSize() {
        // left half red, right half blue
        Bitmap src = Bitmap.createBitmap(800, 600, Bitmap.Config.RGB_565);
        src.eraseColor(Color.RED);
        for (int x = 400; x < 800; x++) {
            for (int y = 0; y < 600; y++) {
                src.setPixel(x, y, Color.BLUE);
            }
        }
        CropView view = new CropView(RuntimeEnvironment.getApplication());
        // The view is laid out 480x480 before the picture is set, so the 800x600 source is scaled
        // to fit.
        view.layout(0, 0, 480, 480);
        view.setImageBitmap(src);

        // the box starts on the middle part (600x450); its right edge dragged 100 source pixels in
        RectF box = view.getCropRect();
        // scale turns source pixels into view pixels, taken from the box width, which covers 600
        // source pixels at the start.
        float scale = box.width() / 600;
        touch(view, MotionEvent.ACTION_DOWN, box.right, box.centerY());
        // The drag goes in two moves and ends 100 source pixels left of the starting edge.
        touch(view, MotionEvent.ACTION_MOVE, box.right - 60 * scale, box.centerY());
        touch(view, MotionEvent.ACTION_MOVE, box.right - 100 * scale, box.centerY());
        touch(view, MotionEvent.ACTION_UP, box.right - 100 * scale, box.centerY());
        Bitmap result = view.getResultBitmap();
        // The box first spans source x 100 to 700 and y 75 to 525; with its right edge at 600 it
        // is 500x450. The colour boundary at source x 400 sits at result x 300, hence red at 290
        // and blue at 310.
        assertEquals(500, result.getWidth());
        assertEquals(450, result.getHeight());
        assertEquals(Color.RED, result.getPixel(290, 225));
        assertEquals(Color.BLUE, result.getPixel(310, 225));

        // device turned counter-clockwise: the box's right side comes out on top
        view.setOrientation(2);
        result = view.getResultBitmap();
        assertEquals(450, result.getWidth());
        assertEquals(500, result.getHeight());
        assertEquals(Color.BLUE, result.getPixel(225, 190));
        assertEquals(Color.RED, result.getPixel(225, 210));
    }

    private static void touch(View view, int action, float x, float y) {
        // Each event is recycled after dispatch; its times and meta state are left at 0.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
