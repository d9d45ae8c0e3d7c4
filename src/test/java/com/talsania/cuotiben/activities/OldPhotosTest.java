/*
 * Tests PhotoListActivity, GalleryActivity and the send flow that runs from the camera through
 * login and the e-mail screen to the upload service. Pictures reach the list in one of two ways:
 * as files placed in the camera library's crop folder, or through the camera activities
 * themselves. Each step builds the next activity from the intent the previous one started, and
 * receiveResult hands results back. Intents that carry PhotoItem lists go through a Parcel first,
 * so the gallery and the list see the lists as the framework would deliver them. The final test
 * ends by checking the server's book list and its outbox.
 */
package com.talsania.cuotiben.activities;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.talsania.cuotiben.AppTestCase;
import com.talsania.cuotiben.R;
import com.talsania.cuotiben.entity.PhotoItem;
import com.talsania.cuotiben.managers.UserCentreManager;
import com.talsania.cuotiben.services.UploadPhotosService;
import com.talsania.cuotiben.ui.activities.CameraTest;
import com.wellazo.camera.ui.activities.CropPictureActivity;
import com.wellazo.camera.ui.activities.TakePictureActivity;
import com.wellazo.camera.utils.CacheStoreUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older photo list (the camera's pictures), its gallery, and sending the list (login, e-mail, upload). */
public class OldPhotosTest extends AppTestCase {

    private static final String PHONE = "13800000004";

    /** Pictures as the camera library leaves them (its crop folder). */
    private static List<String> cameraPictures(int count) throws Exception {
        // The pictures go into the parent folder of the crop file that getCropPicPath names, which
        // is where the list finds them.
        File dir = new File(CacheStoreUtil.getCropPicPath(RuntimeEnvironment.getApplication())).getParentFile();
        List<String> paths = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // Files are named u-1.jpg upward with small distinct contents, and the paths are
            // returned in creation order, which the gallery assertions compare against.
            File file = new File(dir, "u-" + i + ".jpg");
            Files.write(file.toPath(), ("jpeg " + i).getBytes());
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /** The intent as another activity receives it: through a parcel, as Android hands it on. */
    private static Intent parceled(Intent intent) {
        // Writing the intent out and reading it back makes each PhotoItem pass through its
        // Parcelable code, which an intent kept in memory would skip.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start, so createFromParcel reads what was just written.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private static String title(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Turns the items into their image URI strings, so they compare directly with the file paths.
     */
    private static List<String> paths(List<PhotoItem> items) {
        List<String> paths = new ArrayList<>();
        for (PhotoItem item : items) {
            paths.add(item.getImageUri());
        }
        return paths;
    }

    @Test
    public void listsTheCameraPicturesAndTheGalleryDeletes() throws Exception {
        List<String> pics = cameraPictures(3);
        PhotoListActivity list = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
        // The title carries the number of pictures, three here.
        assertEquals("错题(3)", title(list, R.id.bar_tv_title));
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.photo_list_rv);
        assertEquals(3, rv.getAdapter().getItemCount());

        // Tapping the row at position 1 opens the gallery with the whole list and that position.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(pics, paths(open.<PhotoItem>getParcelableArrayListExtra("photoList")));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, parceled(open)).setup().get();
        // The title is the 1-based position over the total, so position 1 of 3 reads 2/3.
        assertEquals("2/3", title(gallery, R.id.gallery_bar_tv_title));
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.gallery_viewpager)).getCurrentItem());

        // Deleting at position 1 leaves two pictures, and the one that moves into position 1 is
        // now the last, so the title reads 2/2.
        gallery.findViewById(R.id.gallery_bar_iv_delete).performClick();
        assertEquals("2/2", title(gallery, R.id.gallery_bar_tv_title));
        gallery.findViewById(R.id.gallery_bar_iv_back).performClick();
        // Back returns result code 2, with the pictures that remain in the result intent.
        assertEquals(2, shadowOf(gallery).getResultCode());
        Intent result = parceled(shadowOf(gallery).getResultIntent());
        assertEquals(Arrays.asList(pics.get(0), pics.get(2)), paths(result.<PhotoItem>getParcelableArrayListExtra("photoList")));

        // Handing the result to the list brings its title and adapter down to two.
        shadowOf(list).receiveResult(open, 2, result);
        assertEquals("错题(2)", title(list, R.id.bar_tv_title));
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    @Test
    public void deletingTheLastPictureGoesBackToMain() throws Exception {
        // With two pictures, one delete leaves 1/1 and a second empties the list.
        cameraPictures(2);
        PhotoListActivity list = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
        ((RecyclerView) list.findViewById(R.id.photo_list_rv)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, parceled(open)).setup().get();
        gallery.findViewById(R.id.gallery_bar_iv_delete).performClick();
        assertEquals("1/1", title(gallery, R.id.gallery_bar_tv_title));
        gallery.findViewById(R.id.gallery_bar_iv_delete).performClick();
        assertTrue(gallery.isFinishing());
        // An emptied gallery finishes by itself with result code 8 and shows a count of zero.
        assertEquals(8, shadowOf(gallery).getResultCode());
        assertEquals("错题(0)", title(gallery, R.id.gallery_bar_tv_title));

        // Given result 8, the list shows its empty toast.
        shadowOf(list).receiveResult(open, 8, shadowOf(gallery).getResultIntent());
        assertEquals("没有照片了!!!", toast());
        // Idling the looper for one second runs the delayed start of MainActivity.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = CameraTest.JpegCamera.class)
    public void mainsPhotosAreListedThenSentAfterLoginAndMailedAsABook() throws Exception {
        // Prepares the back camera that TakePictureActivity opens, using CameraTest's helpers and
        // its JpegCamera shadow.
        CameraTest.backCamera();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_tv_record).getParent()).getChildAt(2).performClick();
        ActivityController<TakePictureActivity> camera =
                Robolectric.buildActivity(TakePictureActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        for (int shot = 1; shot <= 2; shot++) {
            // Each shot yields a crop intent. The crop activity's result comes back to the camera
            // as a new intent, and restart plus resume bring the camera back as it would be on
            // returning from cropping.
            Intent crop = CameraTest.shoot(camera);
            camera.newIntent(CameraTest.crop(Robolectric.buildActivity(CropPictureActivity.class, crop).setup())).restart().resume();
        }
        // Done hands both pictures to PhotoListActivity.
        camera.get().findViewById(R.id.camera_done_view).performClick();
        Intent open = shadowOf(camera.get()).getNextStartedActivity();
        assertEquals(PhotoListActivity.class.getName(), open.getComponent().getClassName());

        // The list is built from the camera's own intent, so it shows the two pictures just taken
        // rather than files from a folder.
        PhotoListActivity list = Robolectric.buildActivity(PhotoListActivity.class, open).setup().get();
        assertEquals("错题(2)", title(list, R.id.bar_tv_title));
        ((RecyclerView) list.findViewById(R.id.photo_list_rv)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // The right bar button starts the send, and with nobody logged in it first opens
        // LoginActivity.
        list.findViewById(R.id.bar_tv_right).performClick();
        Intent loginIntent = shadowOf(list).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        OldLoginTest.askCode(login, PHONE);
        OldLoginTest.type(login, server.smsCode(PHONE));
        waitFor(login::isFinishing);
        // Handing the login's result code back lets the list continue to the e-mail screen, with
        // the photos.
        shadowOf(list).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        Intent send = shadowOf(list).getNextStartedActivity();
        // The send intent carries the two picture paths as a string list.
        assertEquals(2, send.getStringArrayListExtra("sendPhotosList").size());

        final ModifyEmailActivity modify = Robolectric.buildActivity(ModifyEmailActivity.class, send).setup().get();
        // The tip text carries the number of pictures being sent.
        assertEquals("2道错题将发送到您的邮箱", title(modify, R.id.email_tv_tip));
        EditText email = (EditText) modify.findViewById(R.id.email_et);
        email.setText("me@example");
        modify.findViewById(R.id.modify_email_tv_ok).performClick();
        assertEquals("您的邮箱格式错误,请重新输入", toast());
        email.setText("me@example.com");
        modify.findViewById(R.id.modify_email_tv_ok).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric only records started services, so the test waits for the start of
        // UploadPhotosService and then creates and runs the service itself.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(UploadPhotosService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        waitFor(() -> shadowOf(modify).peekNextStartedActivity() != null);
        // Main is built from the intent that the e-mail screen started, before the upload toast is
        // read.
        Robolectric.buildActivity(MainActivity.class, shadowOf(modify).getNextStartedActivity()).setup();
        assertEquals("上传成功,错题整理后将发送至您的邮箱", toast());
        // The server now lists one book for this user, and that book holds both images.
        JSONArray books = post("/api/book/list", "token=" + UserCentreManager.getToken()).getJSONArray("response");
        assertEquals(1, books.size());
        assertEquals(2, books.getJSONObject(0).getJSONArray("images").size());
        // One mail file lands in the outbox folder named after the address.
        assertEquals(1, new File(server.dataDir(), "outbox/me@example.com").list().length);
    }
}
