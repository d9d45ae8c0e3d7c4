/*
 * First step of login or registration. The user types a phone number, and the OK button is enabled
 * only while the number passes the format check. A click asks the server for a verification code.
 * On success the fragment records which number got the code and switches the host
 * LoginRegisterActivity to the verify fragment, passing the number in a bundle; errors go to the
 * activity's handler. The activity's countdown is shared with the verify step, so a repeat click
 * for the same number while it runs skips the request.
 */
package com.talsania.cuotiben.ui.fragments.user;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.beans.BaseNetResp;
import com.talsania.cuotiben.common.Constants;
import com.talsania.cuotiben.common.JsonUtils;
import com.talsania.cuotiben.network.URLConstants;
import com.talsania.cuotiben.ui.activities.user.LoginRegisterActivity;
import com.talsania.cuotiben.ui.fragments.BaseFragment;
import com.obbelix.utils.FormatUtils;
import com.obbelix.utils.KeyBoardUtils;
import com.obbelix.utils.ToastUtils;

import java.util.Map;
import java.util.TreeMap;

import okhttp.AbBaseAPI;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 登录、注册的第一步
 * <p/>
 * 输入手机号码和请求验证码
 *
 */
@EFragment(R.layout.fragment_login_phone)
public class LoginPhoneFragment extends BaseFragment {
    private LoginRegisterActivity mActivity;
    /**
     * Trimmed text of the input, refreshed on every text change.
     */
    private String phoneNum;
    /**
     * The number the last code was sent to.
     */
    private String codePhoneNum;

    @ViewById(R.id.login_iv_ok)
    protected Button mBtnOk;

    @ViewById(R.id.login_et_phone)
    protected EditText mEtPhone;

    @ViewById(R.id.login_tv_tip)
    protected TextView mTvTip;

    @AfterViews
    protected void afterViews() {
        mActivity = (LoginRegisterActivity) getActivity();
        // Opens the keyboard on the phone field as soon as the view is ready.
        KeyBoardUtils.showKeybord(mEtPhone, getContext());
    }

    /**
     * 点击确定按钮时：
     * <p/>
     * 进行网络请求验证码操作
     */
    @Click(R.id.login_iv_ok)
    protected void okBtnClicked() {
        // Disabled at once so a double tap cannot send two requests. handleBaseNetResp enables it
        // again when a reply arrives; on the skip path it stays disabled until the text changes.
        mBtnOk.setEnabled(false);

        // While the countdown from an earlier request for the same number is still running, no new
        // code is requested and the flow goes straight to the verify step.
        if (mActivity.isTimerCountDownRunning() && phoneNum.equals(codePhoneNum)) {
            switchFragmentToVerify();
        } else {
            mActivity.showLoadingDialog();

            Map<String, String> params = new TreeMap<>();
            // The reply comes back to this fragment's onSuccess or onFailure.
            params.put("phoneNo", phoneNum);
            mAPIHelper.getVerifyCode(params, this);
        }
    }

    /**
     * 点击返回和取消的操作
     */
    @Click(R.id.login_iv_back)
    protected void btnBackClicked() {
        mActivity.onBackPressed();
    }

    /**
     * EditText控件文本发生变化时：
     * <p/>
     * 校验手机号码格式
     */
    @AfterTextChange(R.id.login_et_phone)
    protected void afterEtPhoneChanged() {
        // The button follows the format check on each edit, so a partly typed number keeps it
        // disabled.
        phoneNum = mEtPhone.getText().toString().trim();
        if (FormatUtils.checkoutPhoneNumber(phoneNum)) {
            mBtnOk.setEnabled(true);
        } else {
            mBtnOk.setEnabled(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KeyBoardUtils.hideKeybord(mEtPhone, getContext());
    }

    @Override
    public void onSuccess(AbBaseAPI.Response response) {
        // Responses are matched by api identity, and any other api falls through to the empty base
        // handler.
        if (response.api == URLConstants.API_GET_VERIFY_CODE) {
            BaseNetResp baseNetResp = JsonUtils.buildBaseNetResp(response);
            handleBaseNetResp(baseNetResp);
        } else {
            super.onSuccess(response);
        }
    }

    @Override
    public void onFailure(AbBaseAPI.Response response) {
        if (response.api == URLConstants.API_GET_VERIFY_CODE) {
            // Failure replies are parsed the same way as successes, so the parsed status decides
            // the outcome in both cases.
            BaseNetResp baseNetResp = JsonUtils.buildBaseNetResp(response);
            handleBaseNetResp(baseNetResp);
        } else {
            super.onFailure(response);
        }
    }

    private void handleBaseNetResp(BaseNetResp baseNetResp) {
        // Re-enabled on every reply so the user can retry after an error.
        mBtnOk.setEnabled(true);
        mActivity.cancelLoadingDialog();

        if (baseNetResp.getStatus() == 0) {
            // Recorded only on status 0; okBtnClicked compares against it to decide whether to
            // skip a new request.
            codePhoneNum = phoneNum;
            ToastUtils.showCenter(R.string.toast_sendsms_msg_success);
            switchFragmentToVerify();
        } else {
            mActivity.handleErrorMsg(baseNetResp, R.string.toast_sendsms_msg_failure);
        }
    }

    /**
     * 跳转到验证码界面
     */
    private void switchFragmentToVerify() {
        Bundle bundle = new Bundle();
        // The verify fragment receives this as its phone number argument.
        bundle.putString(Constants.EXTRA_PHONE_NUM, phoneNum);
        mActivity.switchFragment(Constants.FRAGMENT_FLAG_VERIFY, bundle);
    }
}
