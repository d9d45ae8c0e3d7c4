/*
 * Lets the user set or change the account email address. The tip line shows the current address,
 * and the save button is enabled only while the field holds an address StringUtils.isEmail
 * accepts. Saving an unchanged address finishes at once. Any other address is sent through
 * mAPIHelper.updateEmail. Success and failure replies for that call both reach handleBaseNetResp.
 * On status 0 it stores the new address in UserCentreManager, sets the result code and finishes.
 */
package com.talsania.cuotiben.ui.activities.user;

import android.content.res.Configuration;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.beans.BaseNetResp;
import com.talsania.cuotiben.common.Constants;
import com.talsania.cuotiben.common.JsonUtils;
import com.talsania.cuotiben.managers.UserCentreManager;
import com.talsania.cuotiben.network.URLConstants;
import com.talsania.cuotiben.ui.activities.BaseActivity;
import com.obbelix.utils.StringUtils;
import com.obbelix.utils.ToastUtils;
import com.obbelix.widgets.EmailAutoCompleteView;

import java.util.Map;
import java.util.TreeMap;

import okhttp.AbBaseAPI;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 邮箱 设置
 */
@EActivity(R.layout.activity_mail)
public class MailActivity extends BaseActivity {

    /**
     * 邮箱 EditText
     */
    @ViewById(R.id.mail_et)
    protected EmailAutoCompleteView mMailEditText;
    /**
     * 邮箱提示 text
     */
    @ViewById(R.id.mail_tip_tv)
    protected TextView mTipTextView;

    /**
     * 保存新邮箱的 BUTTON
     */
    @ViewById(R.id.mail_save_btn)
    protected View mBtnSaveMail;

    /**
     * 当前邮箱
     */
    private String mCurrentMail;

    @AfterViews
    protected void afterViews() {
        // Read once when views are ready; it decides the tip text and lets an unchanged address
        // skip the request.
        mCurrentMail = UserCentreManager.getEmail();
        mTitleView.setText(R.string.app_title_mail_setting);
        mRightView.setVisibility(View.GONE);

        // The tip is visible in both branches; only its text differs, formatting the current
        // address into the change tip when one exists.
        if (StringUtils.isNotEmpty(mCurrentMail)) {
            mTipTextView.setVisibility(View.VISIBLE);
            mTipTextView.setText(getString(R.string.email_tip_change, mCurrentMail));
        } else {
            mTipTextView.setVisibility(View.VISIBLE);
            mTipTextView.setText(R.string.email_tip_default);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * TextView text 内容改变
     */
    @AfterTextChange(R.id.mail_et)
    protected void mailTextChange(Editable editable) {
        // Runs after every edit, so pasting or deleting text re-evaluates the button immediately.
        if (StringUtils.isNotEmpty(editable.toString()) && StringUtils.isEmail(editable.toString())) {
            mBtnSaveMail.setEnabled(true);
        } else {
            mBtnSaveMail.setEnabled(false);
        }
    }

    /**
     * 保存邮箱
     */
    @Click(R.id.mail_save_btn)
    protected void onSaveBtnClick() {
        String newEmail = mMailEditText.getText().toString();
        // An unchanged address sends nothing but shows the same success toast and result as a real
        // update.
        if (StringUtils.equals(mCurrentMail, newEmail)) {
            ToastUtils.showCenter(R.string.toast_updatemail_msg_success);
            setResult(Constants.ACTIVITY_RESULTT_MAIL_CODE, null);
            finish();
        } else {
            requestSaveEmail(newEmail);
        }
    }

    /**
     * 请求网络修改 邮箱
     */
    private void requestSaveEmail(String newEmail) {
        // The button stays disabled and the loading dialog shown until handleBaseNetResp runs, so
        // repeated clicks cannot send a second request.
        mBtnSaveMail.setEnabled(false);
        showLoadingDialog();
        Map<String, String> body = new TreeMap<String, String>();
        body.put("mail", newEmail);
        mAPIHelper.updateEmail(body, this);
    }

    @Override
    public void onSuccess(AbBaseAPI.Response response) {
        // Only the update-email reply is handled here; replies of other APIs fall through to
        // BaseActivity.
        if (response.api == URLConstants.API_UPDATE_EMAIL) {
            BaseNetResp netResp = JsonUtils.buildBaseNetResp(response);
            handleBaseNetResp(netResp);
        } else {
            super.onSuccess(response);
        }
    }

    @Override
    public void onFailure(AbBaseAPI.Response response) {
        if (response.api == URLConstants.API_UPDATE_EMAIL) {
            // Failure replies are parsed the same way, so one handler re-enables the button and
            // reports the outcome for both paths.
            BaseNetResp netResp = JsonUtils.buildBaseNetResp(response);
            handleBaseNetResp(netResp);
        } else {
            super.onFailure(response);
        }
    }

    private void handleBaseNetResp(BaseNetResp netResp) {
        mBtnSaveMail.setEnabled(true);
        cancelLoadingDialog();
        if (netResp.getStatus() == 0) {
            ToastUtils.showCenter(R.string.toast_updatemail_msg_success);
            // The stored address is reread from the field when the reply arrives rather than taken
            // from the value sent.
            mCurrentMail = mMailEditText.getText().toString();
            UserCentreManager.updateMail(mCurrentMail);
            setResult(Constants.ACTIVITY_RESULTT_MAIL_CODE, null);
            finish();
        } else {
            // A non-zero status leaves the activity open, and handleErrorMsg receives the failure
            // string as its fallback message.
            handleErrorMsg(netResp, R.string.toast_updatemail_msg_failure);
        }
    }
}
