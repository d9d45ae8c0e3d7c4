/*
 * Base screen for AndroidAnnotations activities that binds shared header views and helper beans
 * and implements the API callback with empty hooks. Lifecycle and dialog events are reported to
 * UMengManager and Bugtags, labelled by the simple class name. The back key and the header-left
 * tap both go through a fragment-aware back rule. Subclasses reuse its dialog helpers and its
 * error handler. The dialog helpers dismiss and replace any earlier alert or loading dialog before
 * showing a new one. The error handler logs out and opens the login screen on status 1000, and the
 * login result returns through the empty onBaseResult hook.
 */
package com.talsania.cuotiben.ui.activities;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.talsania.cuotiben.R;
import com.talsania.cuotiben.beans.ApkUpdateMsg;
import com.talsania.cuotiben.beans.BaseNetResp;
import com.talsania.cuotiben.beans.User;
import com.talsania.cuotiben.common.Constants;
import com.talsania.cuotiben.helpers.GoHelper;
import com.talsania.cuotiben.managers.ApkDownloadManager;
import com.talsania.cuotiben.managers.UserCentreManager;
import com.talsania.cuotiben.network.APIHelper;
import com.umeng.UMengManager;
import com.obbelix.dialogs.LoadingDialog;
import com.obbelix.dialogs.ObbelixDialog;
import com.obbelix.utils.LogUtils;
import com.obbelix.utils.StringUtils;
import com.obbelix.utils.ToastUtils;

import okhttp.AbBaseAPI;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity
@WindowFeature({Window.FEATURE_NO_TITLE, Window.FEATURE_INDETERMINATE_PROGRESS})
public class BaseActivity extends FragmentActivity implements APIHelper.NetworkCallBack {

    // Each dialog field holds only the latest dialog; the show methods dismiss and null out the
    // previous one first.
    protected LoadingDialog mLoadingDialog;
    protected ObbelixDialog mObbelixDialog;
    // Set in baseAfterViews and passed as the screen label to every UMengManager call below.
    private String className;

    // Header views are bound by id after the layout is set; a layout without one of these ids
    // leaves that field null.
    @ViewById(R.id.header)
    protected View mHeaderView;
    @ViewById(R.id.header_title_layout)
    protected View mTitleLayoutView;
    @ViewById(R.id.header_txt)
    protected TextView mTitleView;
    @ViewById(R.id.header_left)
    protected ImageView mLeftView;
    @ViewById(R.id.header_right)
    protected ImageView mRightView;

    @Bean
    protected GoHelper mGoHelper;

    @Bean
    protected ApkDownloadManager mApkDownloadManager;

    @Bean
    protected APIHelper mAPIHelper;


    // Runs once views are bound, so className is filled from here on for lifecycle and dialog
    // reporting.
    @AfterViews
    public void baseAfterViews() {
        className = this.getClass().getSimpleName();
        UMengManager.INSTANCE.onAppStart();
    }

    // Reporting happens after the framework call, keyed by className.
    @Override
    protected void onResume() {
        super.onResume();
        UMengManager.INSTANCE.onResume(this, className);
        Bugtags.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengManager.INSTANCE.onPause(this, className);
        Bugtags.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The non-generic form that the X_ subclasses' HasViews (AndroidAnnotations 4.2) implements.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Click(R.id.header_left)
    protected void onHeaderLeftClick() {
        onBackPressed();
    }

    @Click(R.id.header_right)
    protected void onHeaderRightClick() {
        UMengManager.INSTANCE.onHeaderRightBtnClick(className);
    }

    // One remaining back-stack entry finishes the activity rather than popping it; zero or several
    // entries fall through to the default, which pops one entry or finishes.
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else
            super.onBackPressed();
    }

    // The back key is consumed here and routed through onBackPressed, so the single-entry finish
    // rule applies to it too; other keys get default handling.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isReturn;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            isReturn = true;
        } else
            isReturn = super.onKeyDown(keyCode, event);

        return isReturn;
    }

    // Empty NetworkCallBack hooks; subclasses override them to handle API responses.
    @Override
    public void onSuccess(AbBaseAPI.Response response) {

    }

    @Override
    public void onFailure(AbBaseAPI.Response response) {

    }

    /**
     * 处理请求失败的的错误信息
     *
     * @param resp
     * @param toastStrId
     */
    public void handleErrorMsg(BaseNetResp resp, int toastStrId) {
        // status 1000: token invalid, log out and go to login
        if (resp.getStatus() == 1000) {
            // Login is started with ACTIVITY_REQUEST_LOGIN_CODE, so its result comes back to
            // onBaseResult.
            UserCentreManager.logout();
            ToastUtils.showCenter(R.string.toast_token_error);
            mGoHelper.gotoLogin(this, Constants.ACTIVITY_REQUEST_LOGIN_CODE);
        }
        // This toast runs for every status, including 1000; a non-empty server message wins over
        // the given string resource id.
        String errorMsg = resp.getMsg();
        if (StringUtils.isNotEmpty(errorMsg)) {
            ToastUtils.showCenter(errorMsg);
        } else {
            ToastUtils.showCenter(toastStrId);
        }
    }

    // Empty hook for the login result; the User extra is read from the returned intent under
    // EXTRA_USER.
    @OnActivityResult(Constants.ACTIVITY_REQUEST_LOGIN_CODE)
    protected void onBaseResult(int resultCode, @OnActivityResult.Extra(Constants.EXTRA_USER) User user) {

    }

    /**
     * 升级的提示对话框
     * @param apkUpdateMsg
     */
    protected void showUpdateDialog(final ApkUpdateMsg apkUpdateMsg) {
        // Exceptions, for example from a null detail list, are logged and not rethrown, so a
        // malformed update message only skips the dialog.
        try {
            if (!isFinishing()) {
                String title = getString(R.string.dialog_title_update);
                // Detail lines are joined with newlines, so ["Fix A", "Fix B"] becomes two message
                // lines, shown left-aligned below.
                String msg = StringUtils.join(apkUpdateMsg.getDetail().toArray(), "\n");
                String leftBtnText = null;
                // Mandatory updates get no cancel text, and canBack is passed as false, so the
                // dialog cannot be left with the back key.
                if (!apkUpdateMsg.isMust()) {
                    leftBtnText = getString(R.string.app_cancel);
                }
                // The left listener stays null, so no left click handler is set on the dialog.
                DialogInterface.OnClickListener leftOnClickListener = null;
                String rightBtnText = getString(R.string.app_ok);
                DialogInterface.OnClickListener rightOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // A tap while a download is already running only shows a toast instead
                            // of starting a second download.
                            if (!mApkDownloadManager.isDownloading()) {
                                mApkDownloadManager.download(apkUpdateMsg, new ApkDownloadManager.DownloadCallBack() {

                                    @Override
                                    public void onSuccess() {
                                        ToastUtils.show(R.string.toast_apk_download_success);
                                    }

                                    @Override
                                    public void onFailure() {
                                        ToastUtils.show(R.string.toast_apk_download_failure);
                                    }
                                });
                            } else {
                                ToastUtils.show(R.string.toast_apk_is_downloading);
                            }
                        } catch (Exception e) {
                            LogUtils.e(e.getMessage());
                        }
                        // The dialog closes after the tap whether the download started, was
                        // already running or threw.
                        dialog.dismiss();
                    }
                };
                if (!isFinishing()) {
                    // The dialog is passed as not cancelable, and its message uses left gravity.
                    showObbelixDialog(title, msg, leftBtnText, leftOnClickListener, rightBtnText, rightOnClickListener,false,!apkUpdateMsg.isMust(),Gravity.LEFT);
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    // The generated subclass posts this call to the UI thread after 700 ms, so callers may invoke
    // it from any thread.
    @UiThread(delay = 700)
    public void showObbelixDialogDelay(String title, String msg, String leftBtnText, DialogInterface.OnClickListener leftOnClickListener, String rightBtnText,
                                     DialogInterface.OnClickListener rightOnClickListener, boolean cancelable, boolean canBack,int gravity) {
        showObbelixDialog(title,msg,leftBtnText,leftOnClickListener,rightBtnText,rightOnClickListener,cancelable,canBack,gravity);
    }

    // Shorthand overload that keeps the back key enabled.
    public void showObbelixDialog(String title, String msg, String leftBtnText, DialogInterface.OnClickListener leftOnClickListener, String rightBtnText,
                                DialogInterface.OnClickListener rightOnClickListener, boolean cancelable,int gravity) {
        showObbelixDialog(title,msg,leftBtnText,leftOnClickListener,rightBtnText,rightOnClickListener,cancelable,true,gravity);
    }
    /**
     * 展示alert样式Dialog
     *
     * @param title
     * @param msg
     * @param leftBtnText
     * @param leftOnClickListener
     * @param rightBtnText
     * @param rightOnClickListener
     * @param cancelable
     * @param canBack
     * @param gravity
     */
    public void showObbelixDialog(String title, String msg, String leftBtnText, final DialogInterface.OnClickListener leftOnClickListener, String rightBtnText,
                                final DialogInterface.OnClickListener rightOnClickListener, boolean cancelable,boolean canBack, int gravity) {
        // Nothing is shown once the activity is finishing.
        if (!isFinishing()) {
            // Dismisses the previous alert without animation so only the new one remains.
            cancelObbelixDialog(false);
            mObbelixDialog = new ObbelixDialog(this, title, msg);
            if (StringUtils.isNotEmpty(leftBtnText)) {
                mObbelixDialog.setLeftButtonText(leftBtnText);
            }
            if (leftOnClickListener != null) {
                // Caller listeners are wrapped so each click reports to UMengManager before the
                // caller's handler runs.
                mObbelixDialog.setLeftListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UMengManager.INSTANCE.onDialogLeftEnd(className);
                        leftOnClickListener.onClick(dialog, which);
                    }
                });
            }
            if (StringUtils.isNotEmpty(rightBtnText)) {
                mObbelixDialog.setRightButtonText(rightBtnText);
            }
            if (rightOnClickListener != null) {
                mObbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UMengManager.INSTANCE.onDialogRighttEnd(className);
                        rightOnClickListener.onClick(dialog, which);
                    }
                });
            }
            // cancelable and canBack are set separately; the update dialog, for example, passes
            // false and then true or false depending on isMust.
            mObbelixDialog.setCancelable(cancelable);
            if (!canBack){
                mObbelixDialog.setUnCanBack();
            }
            UMengManager.INSTANCE.onDialogStart(className);
            mObbelixDialog.show();
            // Message gravity is applied only after show() has been called.
            mObbelixDialog.setMessageGravity(gravity);
        }
    }

    // Always clears the field, even when the dialog was already hidden, so a later show starts
    // fresh.
    public void cancelObbelixDialog(boolean anim) {
        if (mObbelixDialog != null && mObbelixDialog.isShowing()) {
            mObbelixDialog.dismiss(anim);
        }
        mObbelixDialog = null;
    }

    // Replaces any existing loading dialog; it is not cancelable, so it stays until
    // cancelLoadingDialog is called.
    public void showLoadingDialog() {
        if (!isFinishing()) {
            cancelLoadingDialog();
            mLoadingDialog = new LoadingDialog(this, R.drawable.icon_loading, R.color
                    .bg_transparent);
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.show();
        }
    }

    // When no loading dialog is showing, this only clears the field.
    public void cancelLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
    }

}
