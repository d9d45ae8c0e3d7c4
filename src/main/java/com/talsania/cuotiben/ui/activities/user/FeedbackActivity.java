/*
 * Collects a feedback message and up to three pictures, posts them to the server as a form, and
 * replaces the form with a success layout when the reply's status is 0. Pictures come from a
 * content picker or the camera and arrive in onActivityResult. There each one is loaded as a
 * bitmap scaled to 200x200 and shown in a free ImageView, and its file path is stored as that
 * view's tag. Tapping a shown picture hides it, recycles its bitmap and queues the view for reuse.
 * On submit, gotoSubmitMsg reads the three tags back and attaches each non-empty path as a file
 * part.
 */
package com.talsania.cuotiben.ui.activities.user;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.beans.BaseNetResp;
import com.talsania.cuotiben.common.Constants;
import com.talsania.cuotiben.common.JsonUtils;
import com.talsania.cuotiben.ui.activities.BaseActivity;
import com.talsania.cuotiben.ui.widgets.SelectDialog;
import com.obbelix.utils.BitmapUtils;
import com.obbelix.utils.KeyBoardUtils;
import com.obbelix.utils.PermissionUtils;
import com.obbelix.utils.StringUtils;
import com.obbelix.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import okhttp.builder.PostFormBuilder;
import okhttp.callback.JsonCallback;

import okhttp3.Call;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity implements SelectDialog.OnItemClickListener {
    @ViewById(R.id.feedback_layout)
    protected View mFeedbackView;

    @ViewById(R.id.feedback_succeed_layout)
    protected View mSucceedView;

    @ViewById(R.id.feedback_et_input)
    protected EditText mInputEt;

    @ViewById(R.id.feedback_tv_input_tip)
    protected TextView mInputTip;

    @ViewById(R.id.feedback_tv_pics_tip)
    protected TextView mPicsTip;

    @ViewById(R.id.feedback_iv_pic_1)
    protected ImageView mPic1;

    @ViewById(R.id.feedback_iv_pic_2)
    protected ImageView mPic2;

    @ViewById(R.id.feedback_iv_pic_3)
    protected ImageView mPic3;

    @ViewById(R.id.feedback_btn_iv_add)
    protected View mAddView;

    @ViewById(R.id.feedback_btn_submit)
    protected Button mSubmit;

    /**
     * Number of pictures currently shown. onActivityResult raises it, removePic lowers it, and the
     * add button is hidden once it reaches 3, which keeps it between 0 and 3 through the UI.
     */
    private int picCount = 0;
    /**
     * Picture views freed by removePic, in the order they were removed; the next picture always
     * fills index 0. Example: with three pictures shown, removing pic2 and then pic1 gives [mPic2,
     * mPic1], so the next picture goes into mPic2.
     */
    private ArrayList<ImageView> collectPicViews = new ArrayList<>();

    /**
     * Request codes that tell a picker result apart from a camera result in onActivityResult.
     */
    private static final int CAMERA_SELECT = 100;
    private static final int CAMERA_TAKE = 200;

    /**
     * Folder the camera is told to write into; callSystemCamera and the CAMERA_TAKE branch both
     * build the photo path from it plus name.
     */
    private static final String PATH = Environment
            .getExternalStorageDirectory() + "/DCIM";
    /**
     * Camera file name, set just before the camera starts and read back when its result arrives.
     */
    public String name;

    /**
     * Created on the first tap of the add button and reused after that.
     */
    private SelectDialog mDialog;

    /**
     * Latest text of the input, refreshed after every edit and sent as the "content" parameter.
     */
    private String feedbackMsg;

    /**
     * Sets the title, opens the keyboard on the input, and starts both counters at zero: 0 of 300
     * for text, 0 of 3 for pictures.
     */
    @AfterViews
    protected void afterViews() {
        mTitleView.setText(getString(R.string.app_title_user_feedback));

        // init input
        KeyBoardUtils.showKeybord(mInputEt, this);

        // init tips
        mInputTip.setText(getString(R.string.user_centre_feedback_limit_tip, 0, 300));
        mPicsTip.setText(getString(R.string.user_centre_feedback_limit_tip, 0, 3));
    }

    @Click({R.id.feedback_btn_submit, R.id.feedback_btn_iv_add, R.id.feedback_iv_pic_1, R.id.feedback_iv_pic_2,
            R.id.feedback_iv_pic_3})
    protected void btnClickEvents(View view) {
        // The keyboard is hidden for every handled click, whichever branch follows.
        KeyBoardUtils.hideKeybord(mInputEt, this);
        switch (view.getId()) {
            // Tapping a picture that is shown removes it.
            case R.id.feedback_iv_pic_1:
                removePic(mPic1);
                break;
            case R.id.feedback_iv_pic_2:
                removePic(mPic2);
                break;
            case R.id.feedback_iv_pic_3:
                removePic(mPic3);
                break;
            case R.id.feedback_btn_iv_add:
                // The listener is this activity, so the user's choice comes back through
                // onItemClicked.
                if (mDialog == null) {
                    mDialog = new SelectDialog(this);
                    mDialog.setOnItemClickListener(this);
                }
                mDialog.show();
                break;
            case R.id.feedback_btn_submit:
                gotoSubmitMsg();
                break;
        }
    }

    /**
     * Shows the loading dialog; both network callbacks go through handleSubmitResp, which closes
     * it.
     */
    protected void gotoSubmitMsg() {
        showLoadingDialog();
        Map<String, String> params = new TreeMap<String, String>();
        params.put("content", feedbackMsg);

        ArrayList<PostFormBuilder.FileInput> files = new ArrayList<>();
        View[] views = new View[]{mPic1, mPic2, mPic3};
        String path;
        // The part name follows the slot index, not the count, so a lone picture in mPic3 is sent
        // as "image2".
        for (int i = 0; i < 3; i++) {
            path = (String) views[i].getTag();
            // An empty or null tag marks a slot with no picture; removePic clears the tag.
            if (StringUtils.isEmpty(path)) continue;
            File file = new File(path);
            files.add(new PostFormBuilder.FileInput("image" + i, "image" + i, file));
        }


        // 调接口

        mAPIHelper.feedback(params, files, new JsonCallback<BaseNetResp>(BaseNetResp.class) {
            @Override
            public void onError(Call call, Exception e) {
                // A network failure is wrapped in a response whose message is the exception's
                // class name and handled like a server reply.
                BaseNetResp resp = new BaseNetResp();
                resp.setMsg(e.getClass().getSimpleName());
                handleSubmitResp(resp);
            }

            @Override
            public void onResponse(BaseNetResp resp) {
                // Every reply goes through handleSubmitResp, and its status decides success or error.
                handleSubmitResp(resp);
            }
        });
        // 调接口 over

    }

    /**
     * Status 0 shows the success view. Any other status goes through checkRespStatusAndResetMsg
     * and then to the base error handler, with toast_feedback_error as the fallback text.
     */
    protected void handleSubmitResp(BaseNetResp resp) {
        cancelLoadingDialog();
        if (resp.getStatus() == 0) {
            showSucceedView();
        } else {
            JsonUtils.checkRespStatusAndResetMsg(resp);
            super.handleErrorMsg(resp, R.string.toast_feedback_error);
        }
    }

    /**
     * Runs 700 ms later on the UI thread and hides the form in favour of the success layout.
     */
    @UiThread(delay = 700)
    protected void showSucceedView() {
        cancelLoadingDialog();
        mFeedbackView.setVisibility(View.GONE);
        mSucceedView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after every edit. Submit is enabled only while the text is non-empty, and the tip shows
     * its length against 300; for example, "hello" shows 5 of 300.
     */
    @AfterTextChange(R.id.feedback_et_input)
    protected void inputEtChange(Editable editable) {
        feedbackMsg = editable.toString();
        if (StringUtils.isNotEmpty(feedbackMsg)) mSubmit.setEnabled(true);
        else mSubmit.setEnabled(false);

        mInputTip.setText(getString(R.string.user_centre_feedback_limit_tip, feedbackMsg.length(), 300));
    }

    @Override
    public void onItemClicked(int item) {
        // The first item opens the picker and the second opens the camera.
        switch (item) {
            case SelectDialog.ITEM_FRIST:
                // call photo select
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent,
                        CAMERA_SELECT);
                break;
            case SelectDialog.ITEM_SECOND:
                // call camera
                if (PermissionUtils.checkSelfPermission(this, Constants.ACTIVITY_REQUEST_CAMERA,
                        Manifest.permission.CAMERA)) {
                    callSystemCamera();
                }
                break;
        }
        // The dialog is dismissed after either choice.
        mDialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a camera request whose first permission is CAMERA is handled; a denial shows a
        // toast, and anything else goes to super.
        if (requestCode == Constants.ACTIVITY_REQUEST_CAMERA && grantResults.length > 0 &&
                StringUtils.equals(permissions[0], Manifest.permission.CAMERA)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callSystemCamera();
            } else ToastUtils.showCenter(R.string.camera_permission_error);
        } else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void callSystemCamera() {
        Intent i = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // The name is the current time to the second plus ".jpg", so two shots taken in the same
        // second get the same file name.
        CharSequence cs = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA));
        name = cs + ".jpg";
        // The camera writes the full image to this file; the CAMERA_TAKE branch rebuilds the same
        // path from PATH and name.
        Uri imageUri = Uri.fromFile(new File(PATH, name));
        // 此处可以 先new一个uri指定一个地址，而不用重新返回
        i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(i, CAMERA_TAKE);
    }

    // The camera file name outlives the activity being recreated while the camera is open.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("name", name);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        name = savedInstanceState.getString("name");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String picPath = null;
        Uri imgUri = null;
        Bitmap photo = null;
        switch (requestCode) {
            case CAMERA_SELECT:
                // A null intent leaves imgUri null; any exception from loading or querying is
                // printed and caught, so whatever photo and picPath were already set are kept.
                if (data != null)
                    imgUri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};

                try {
                    // This bitmap is only a 200x200 preview; the upload uses the file at picPath.
                    photo = BitmapUtils.getBmpFromUriSafely(this, imgUri, 200, 200);

                    // The MediaStore DATA column gives the file path for the Uri, and the first
                    // row is used. If the bitmap loaded but this query threw, picPath stays null
                    // and a cache copy is saved later.
                    Cursor cursor = managedQuery(imgUri, proj, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();

                    picPath = cursor.getString(column_index);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break; // 直接跳出
            case CAMERA_TAKE:
                // Rebuilt from the saved name; if loading this file throws, photo ends up null and
                // no picture is added.
                picPath = PATH + "/" + name;
                try {
                    photo = BitmapUtils.getBmpFromFileSafely(this, picPath, 200, 200);
                } catch (Exception e) {
                    // Frees any bitmap that was already decoded before the failure.
                    if (photo != null && !photo.isRecycled()) photo.recycle();
                    photo = null;
                    e.printStackTrace();
                }
                break;
            default:
                // Other request codes leave the pictures untouched.
                return;
        }
        // Only a loaded bitmap adds a picture; a null photo changes nothing, including the count.
        if (photo != null) {
            picCount++;

            // The picture's own file is sent as it is. Without one (a provider with no file path),
            // a copy of the picture is saved for the upload.
            if (picPath == null) {
                picPath = new File(getCacheDir(), System.currentTimeMillis() + ".jpg").getPath();
                saveBitmap(picPath, photo);
            }

            // Freed views are reused first; otherwise the slot follows the new count, so the first
            // three pictures land in mPic1, mPic2 and mPic3 in turn.
            if (collectPicViews.size() > 0) {
                addPicView(collectPicViews.get(0), picPath, photo);
                collectPicViews.remove(0);
            } else {
                switch (picCount) {
                    case 1:
                        addPicView(mPic1, picPath, photo);
                        break;
                    case 2:
                        addPicView(mPic2, picPath, photo);
                        break;
                    case 3:
                        addPicView(mPic3, picPath, photo);
                        break;
                }
            }

            // removePic shows the add button again.
            if (picCount >= 3) mAddView.setVisibility(View.GONE);
        }

    }

    private void saveBitmap(String picPath, Bitmap photo) {
        BitmapUtils.saveBitmapWithPath(photo, picPath);
    }

    /**
     * The tag holds the path that gotoSubmitMsg uploads, and the tip shows picCount, which has
     * already been raised.
     */
    private void addPicView(ImageView img, String path, Bitmap photo) {
        img.setVisibility(View.VISIBLE);
        img.setImageBitmap(photo);
        img.setTag(path);
        mPicsTip.setText(getString(R.string.user_centre_feedback_limit_tip, picCount, 3));
    }

    /**
     * Reverses addPicView: the view goes back into the reuse queue, the count drops, and the add
     * button shows again because there is now room.
     */
    private void removePic(ImageView picView) {
        picView.setVisibility(View.GONE);
        ((BitmapDrawable) picView.getDrawable()).getBitmap().recycle();
        collectPicViews.add(picView);
        picCount--;
        picView.setTag(null);
        mAddView.setVisibility(View.VISIBLE);
        mPicsTip.setText(getString(R.string.user_centre_feedback_limit_tip, picCount, 3));
    }

}
