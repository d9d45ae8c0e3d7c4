/*
 * Central navigator: each goto method logs, builds an AndroidAnnotations intent for one screen
 * with its extras and flags, and starts it, either plainly or for a result keyed by requestCode.
 * The helper is an app-wide singleton bean and also serves as the camera library's CameraEngine:
 * gotoCustomCamera registers it with CameraEnginManager, and the overridden take, crop and finish
 * methods open the app's own camera, crop and pictures screens.
 */
package com.talsania.cuotiben.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talsania.cuotiben.beans.Book;
import com.talsania.cuotiben.ui.activities.BookActivity_;
import com.talsania.cuotiben.ui.activities.BooksActivity_;
import com.talsania.cuotiben.ui.activities.MainActivity_;
import com.talsania.cuotiben.ui.activities.MyCameraActivity_;
import com.talsania.cuotiben.ui.activities.MyCropActivity_;
import com.talsania.cuotiben.ui.activities.PicturePagerActivity_;
import com.talsania.cuotiben.ui.activities.PicturesActivity_;
import com.talsania.cuotiben.ui.activities.WebActivity_;
import com.talsania.cuotiben.ui.activities.user.AboutActivity_;
import com.talsania.cuotiben.ui.activities.user.FeedbackActivity_;
import com.talsania.cuotiben.ui.activities.user.LoginRegisterActivity_;
import com.talsania.cuotiben.ui.activities.user.MailActivity_;
import com.talsania.cuotiben.ui.activities.user.MsgCentreActivity_;
import com.talsania.cuotiben.ui.activities.user.UserCentreActivity_;
import com.wellazo.camera.CameraEnginManager;
import com.wellazo.camera.common.CameraEngine;
import com.wellazo.camera.common.CameraSetting;
import com.wellazo.camera.ui.activities.CropPictureActivity;
import com.obbelix.utils.LogUtils;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class GoHelper implements CameraEngine {

    /**
     * CLEAR_TOP brings an existing main screen to the front by dropping the activities above it,
     * and the caller is finished so it is not left on the back stack; this variant also asks the
     * main screen to check the app version.
     */
    public void gotoMain(Activity activity) {
        LogUtils.d(">>");
        MainActivity_.intent(activity)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .isNeedCheckVersion(true)
                .start();
        activity.finish();
    }

    /**
     * Returns to the main screen the same way, but instead of a version check it passes whether
     * the main screen should go to the record list.
     */
    public void gotoMain(Activity activity, boolean isNeedGoToRecordList) {
        LogUtils.d(">>");
        MainActivity_.intent(activity)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .isNeedGoToRecordList(isNeedGoToRecordList)
                .start();
        activity.finish();
    }

    /**
     * Sets blur, no subject list, an exit check and a crop-done animation, hands this helper and
     * the settings to the camera manager, then asks it to take a picture.
     */
    public void gotoCustomCamera(Context context) {
        LogUtils.d(">>");
        CameraSetting cameraSetting = new CameraSetting();
        cameraSetting.isNeedBlur = true;
        cameraSetting.isNeedSubjectList = false;
        cameraSetting.isNeedExitCheckPicture = true;
        cameraSetting.isNeedCropDoneAnimator = true;
        CameraEnginManager.INSTANCE.init(this,cameraSetting);
        CameraEnginManager.INSTANCE.takePicture(context);
    }

    /**
     * Extras are copied from the given intent; requestCode lets the caller match the reply in its
     * onActivityResult.
     */
    public void gotoPicturePager(final Context context, Intent extras,final int requestCode) {
        LogUtils.d(">>");
        PicturePagerActivity_.intent(context)
                .extras(extras)
                .startForResult(requestCode);
    }
    
    public void gotoPicturePager(final Context context, Intent extras) {
        LogUtils.d(">>");
        PicturePagerActivity_.intent(context)
                .extras(extras)
                .start();
    }

    public void gotoEmail(final Context context, final int requestCode){
        LogUtils.d(">>");
        MailActivity_.intent(context).startForResult(requestCode);
    }

    public void gotoEmail(final Context context){
        LogUtils.d(">>");
        MailActivity_.intent(context).start();
    }

    /**
     * CLEAR_TOP reuses a book list already in the task; the flag says whether the first list item
     * animates.
     */
    public void gotoBookList(Context context, boolean isFirstItemHasAnimation) {
        LogUtils.d(">>");
        BooksActivity_.intent(context)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .isFirstItemHasAnimation(isFirstItemHasAnimation)
                .start();
    }

    public void gotoBookList(Context context) {
        LogUtils.d(">>");
        BooksActivity_.intent(context)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .start();
    }

    public void gotoBook(Context context, Book book,final int requestCode) {
        LogUtils.d(">>");
        BookActivity_.intent(context)
                .mBook(book)
                .startForResult(requestCode);
    }

    /**
     * Works like the overload above, and also passes whether the book screen shows images.
     */
    public void gotoBook(Context context, Book book,boolean isShowImages, final int requestCode) {
        LogUtils.d(">>");
        BookActivity_.intent(context)
                .mBook(book)
                .isShowImages(isShowImages)
                .startForResult(requestCode);
    }

    /**
     * Opens a book for a push message and passes the message id, without waiting for a result.
     */
    public void goToBook(Context context, Book book, long pushMsgId) {
        LogUtils.d(">>");
        BookActivity_.intent(context)
                .mBook(book)
                .mMsgId(pushMsgId)
                .start();
    }

    public void gotoLogin(Context context,final boolean isNeedUpload, final int requestCode) {
        LogUtils.d(">>");
        LoginRegisterActivity_.intent(context)
                .isNeedUpload(isNeedUpload)
                .startForResult(requestCode);
    }

    /**
     * Shorthand for gotoLogin with isNeedUpload set to false.
     */
    public void gotoLogin(Context context,final int requestCode) {
        LogUtils.d(">>");
        LoginRegisterActivity_.intent(context)
                .isNeedUpload(false)
                .startForResult(requestCode);
    }

    public void gotoUserCentre(Context context) {
        LogUtils.d(">>");
        UserCentreActivity_.intent(context)
                .start();
    }

    public void gotoUserMsgCentre(Context context,final int requestCode) {
        LogUtils.d(">>");
        MsgCentreActivity_.intent(context)
                .startForResult(requestCode);
    }

    public void gotoAbout(Context context) {
        LogUtils.d(">>");
        AboutActivity_.intent(context)
                .start();
    }

    public void gotoUserFeedback(Context context) {
        LogUtils.d(">>");
        FeedbackActivity_.intent(context)
                .start();
    }

    public void gotoWebWithUrl(Context context,String url,String title) {
        LogUtils.d(">>");
        WebActivity_.intent(context)
                .url(url)
                .title(title)
                .start();
    }

    /**
     * Opens the app's camera screen and clears any activities above an existing one.
     */
    @Override
    public void takePicture(Context context) {
        MyCameraActivity_.intent(context)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .start();
    }

    /**
     * Path and source type are packed under the library's CropPictureActivity keys and handed to
     * the app's crop screen as extras.
     */
    @Override
    public void cropPicture(Context context, String path, int sourceType) {
        Intent intent = new Intent();
        intent.putExtra(CropPictureActivity.PIC_URL, path);
        intent.putExtra(CropPictureActivity.PIC_TYPE, sourceType);
        MyCropActivity_.intent(context).extras(intent).start();
    }

    /**
     * Forwards the camera library's result intent as extras to the pictures screen, with CLEAR_TOP
     * so activities stacked above an existing pictures screen are dropped.
     */
    @Override
    public void finishCameraLib(Context context, Intent intent) {
        PicturesActivity_.intent(context)
                .extras(intent)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .start();
    }

    @Override
    public void exitCameraLib(Context context) {

    }
}
