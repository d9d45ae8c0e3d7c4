/*
 * Second step of login. It shows which number the code went to, takes a four-digit code through
 * one EditText and copies each digit into four separate boxes, then submits the code with the
 * phone number once the fourth digit is typed. A countdown object handed to LoginRegisterActivity
 * updates the resend tip. When the countdown finishes, the tip becomes clickable to request a new
 * code and restart the countdown. A successful login stores the user in UserCentreManager, returns
 * it as the activity result and closes the activity; a failure clears the input and shakes the
 * boxes.
 */
package com.talsania.cuotiben.ui.fragments.user;

import android.content.Intent;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.beans.BaseNetResp;
import com.talsania.cuotiben.beans.User;
import com.talsania.cuotiben.common.Constants;
import com.talsania.cuotiben.common.JsonUtils;
import com.talsania.cuotiben.managers.UserCentreManager;
import com.talsania.cuotiben.network.URLConstants;
import com.talsania.cuotiben.ui.activities.user.LoginRegisterActivity;
import com.talsania.cuotiben.ui.fragments.BaseFragment;
import com.nineoldandroids.animation.ObjectAnimator;
import com.obbelix.utils.FormatUtils;
import com.obbelix.utils.KeyBoardUtils;
import com.obbelix.utils.StringUtils;
import com.obbelix.utils.ToastUtils;

import java.util.Map;
import java.util.TreeMap;

import okhttp.AbBaseAPI;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * 登录、注册的第二步
 * <p/>
 * 输入验证码和完成登录操作
 *
 */
@EFragment(R.layout.fragment_login_verify)
public class LoginVerifyFragment extends BaseFragment {

    @ViewById(R.id.login_verify_tv_tip1)
    protected TextView mTvTip1;

    @ViewById(R.id.login_verify_tv_tip2)
    protected TextView mTvTip2;

    @ViewById(R.id.verify_code_tempEt)
    protected EditText mEtVerify;

    @FragmentArg(Constants.EXTRA_PHONE_NUM)
    protected String phoneNum;

    /**
     * Compared with phoneNum in afterViews to choose between restarting and starting the
     * countdown.
     */
    @FragmentArg(Constants.EXTRA_OLD_PHONE_NUM)
    protected String oldPhoneNum;

    /**
     * The row of boxes that startShakeAnimation moves after a rejected code.
     */
    @ViewById(R.id.login_verify_code_input)
    protected View verifyLayout;

    private LoginRegisterActivity mActivity;

    @ViewById(R.id.skin_verify_one)
    protected ImageView verify1;

    @ViewById(R.id.skin_verify_two)
    protected ImageView verify2;
    @ViewById(R.id.skin_verify_three)
    protected ImageView verify3;

    @ViewById(R.id.skin_verify_four)
    protected ImageView verify4;

    @ViewById(R.id.skin_register_verify_tv1)
    protected TextView verifyTv1;

    @ViewById(R.id.skin_register_verify_tv2)
    protected TextView verifyTv2;

    @ViewById(R.id.skin_register_verify_tv3)
    protected TextView verifyTv3;

    @ViewById(R.id.skin_register_verify_tv4)
    protected TextView verifyTv4;
    /**
     * Callbacks run by the activity's countdown; built in afterViews.
     */
    private LoginRegisterActivity.TimerCountDown mTimerCountDown;

    @Click(R.id.login_verify_back_iv)
    protected void btnBackClicked() {
        mActivity.onBackPressed();
    }

    @AfterViews
    protected void afterViews() {
        mTvTip1.setText(getString(R.string.login_verify_tip_1, phoneNum));
        // Stays unclickable until the countdown's onDone enables it.
        mTvTip2.setEnabled(false);

        mEtVerify.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On a left arrow key the cursor is moved to the end of the text. Returning false
                // still passes the key on to the EditText.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    String text = mEtVerify.getText().toString();
                    if (text != null) {
                        mEtVerify.setSelection(text.length());
                    } else {
                        mEtVerify.setSelection(0);
                    }
                }
                return false;
            }
        });

        KeyBoardUtils.showKeybord(mEtVerify, getContext());

        mTimerCountDown = new LoginRegisterActivity.TimerCountDown() {
            @Override
            public void processing(int time) {
                // The null checks skip the update when the tip view is not set at the time a tick
                // arrives.
                if (mTvTip2 != null) {
                    // Shows the seconds left in the hint colour and keeps the tip unclickable
                    // while counting.
                    mTvTip2.setText(getString(R.string.login_verify_tip_2, time));
                    mTvTip2.setTextColor(getResources().getColor(R.color.hint_color));
                    mTvTip2.setEnabled(false);
                }
            }

            @Override
            public void onDone() {
                if (mTvTip2 != null) {
                    // When counting ends, the tip turns blue and enabled, so a click reaches
                    // btnSendVerfityCodeClick.
                    mTvTip2.setText(getString(R.string.login_verify_tip_3));
                    mTvTip2.setTextColor(getResources().getColor(R.color.text_color_blue));
                    mTvTip2.setEnabled(true);
                }
            }
        };

        // Set here, after the countdown object is built; the callbacks touch only this fragment's
        // views.
        mActivity = (LoginRegisterActivity) getActivity();

        // A non-empty old number that differs from the current one restarts the countdown. The
        // same number, or no old number, calls startTimerCountDown instead.
        if (StringUtils.isNotEmpty(oldPhoneNum) && !oldPhoneNum.equals(phoneNum)) {
            mActivity.restartTimerCountDown(mTimerCountDown);
        } else {
            mActivity.startTimerCountDown(mTimerCountDown);
        }
    }

    @AfterTextChange(R.id.verify_code_tempEt)
    protected void etVerifyCodeAfterTextChanged(Editable et) {
        // The previous text is kept in the EditText's tag, so each change can be compared with the
        // last one to tell typing from deleting.
        String newText = et.toString();
        final Object tagObj = mEtVerify.getTag();
        String oldText;
        if (tagObj != null) {
            oldText = (String) tagObj;
        } else {
            oldText = "";
        }

        mEtVerify.setTag(newText);
        // Empty text clears all four boxes at once, whatever was there before.
        if (newText.length() == 0) {
            inputVerifyNum(newText);
        } else if (oldText.length() < newText.length()) {
            inputVerifyNum(newText);
            if (newText.length() == 4) {
                if (FormatUtils.checkoutVerifyCode(newText)) {
                    submitVerifyCodeAndLogin(newText);
                } else {
                    ToastUtils.showCenter(getString(R.string.login_verify_tip_error_code));
                }
            }
        } else {
            // Shrinking or equal length, e.g. "123" to "12", clears the box after the last
            // remaining digit.
            delVerifyNum(newText);
        }
    }

    /**
     * 输入的字符减少了
     */
    protected void delVerifyNum(CharSequence delText) {
        // The new length picks the box to clear: length 2 clears the third box. A length of four
        // or more matches no case and changes nothing.
        int delTextLength = delText.length();
        switch (delTextLength) {
            case 0:
                verifyTv1.setText(null);
                verify1.setSelected(false);
                break;

            case 1:
                verifyTv2.setText(null);
                verify2.setSelected(false);
                break;

            case 2:
                verifyTv3.setText(null);
                verify3.setSelected(false);
                break;

            case 3:
                verifyTv4.setText(null);
                verify4.setSelected(false);
                break;
        }
    }

    /**
     * 输入的字符增加了
     */
    protected void inputVerifyNum(CharSequence inputText) {
        // The new length picks the only box updated, so a jump from 0 to 2 characters fills just
        // the second box. A length above four matches no case.
        int inputTextLength = inputText.length();
        switch (inputTextLength) {
            case 0:
                verifyTv1.setText(null);
                verifyTv2.setText(null);
                verifyTv3.setText(null);
                verifyTv4.setText(null);

                verify1.setSelected(false);
                verify2.setSelected(false);
                verify3.setSelected(false);
                verify4.setSelected(false);

                break;
            case 1:
                // subSequence(length - 1, length) is the last character, e.g. "12" gives "2".
                verifyTv1.setText(inputText.subSequence(inputTextLength - 1, inputTextLength));
                verify1.setSelected(true);
                break;

            case 2:
                verifyTv2.setText(inputText.subSequence(inputTextLength - 1, inputTextLength));
                verify2.setSelected(true);
                break;

            case 3:
                verifyTv3.setText(inputText.subSequence(inputTextLength - 1, inputTextLength));
                verify3.setSelected(true);
                break;

            case 4:
                verifyTv4.setText(inputText.subSequence(inputTextLength - 1, inputTextLength));
                verify4.setSelected(true);
                break;
        }
    }

    @Click({R.id.skin_verify_one, R.id.skin_verify_two, R.id.skin_verify_three, R.id.skin_verify_four})
    protected void btnVerificationViewClicked() {
        // Tapping any box reopens the keyboard for the single code input.
        KeyBoardUtils.showKeybord(mEtVerify, getContext());
    }

    /**
     * 输入验证码之后
     * <p/>
     * 提交请求进行验证登录的操作
     */
    public void submitVerifyCodeAndLogin(String verifyCode) {
        // Hidden before the request; handleUserResp reopens it if the login fails.
        KeyBoardUtils.hideKeybord(mEtVerify, getContext());

        mActivity.showLoadingDialog();

        Map<String, String> params = new TreeMap<>();
        params.put("captcha", verifyCode);
        params.put("phoneNo", phoneNum);
        // The reply arrives in onSuccess or onFailure, tagged with API_LOGIN.
        mAPIHelper.login(params, this);
    }

    @Override
    public void onSuccess(AbBaseAPI.Response response) {
        // Two request kinds reach this fragment: the login from submitVerifyCodeAndLogin and a new
        // code from the resend tip. Anything else goes to the empty base handler.
        if (response.api == URLConstants.API_LOGIN) {
            BaseNetResp<User> baseNetResp = JsonUtils.buildUserResp(response);
            handleUserResp(baseNetResp);
        } else if (response.api == URLConstants.API_GET_VERIFY_CODE) {
            BaseNetResp baseNetResp = JsonUtils.buildBaseNetResp(response);
            handleBaseNetResp(baseNetResp);

        } else {
            super.onSuccess(response);
        }
    }

    @Override
    public void onFailure(AbBaseAPI.Response response) {
        if (response.api == URLConstants.API_LOGIN) {
            BaseNetResp<User> baseNetResp = JsonUtils.buildUserResp(response);
            handleUserResp(baseNetResp);
        } else if (response.api == URLConstants.API_GET_VERIFY_CODE) {
            BaseNetResp baseNetResp = JsonUtils.buildBaseNetResp(response);
            handleBaseNetResp(baseNetResp);
        } else {
            super.onFailure(response);
        }
    }

    /**
     * Only shows the result, because the countdown was already restarted when the request was
     * sent.
     */
    private void handleBaseNetResp(BaseNetResp baseNetResp) {
        if (baseNetResp.getStatus() == 0) {
            ToastUtils.showCenter(R.string.toast_sendsms_msg_success);
        } else {
            mActivity.handleErrorMsg(baseNetResp, R.string.toast_sendsms_msg_failure);
        }
    }

    private void handleUserResp(BaseNetResp<User> baseNetResp) {
        // Dismissed for both outcomes before the status is checked.
        mActivity.cancelLoadingDialog();
        if (baseNetResp.getStatus() == 0) {
            ToastUtils.showCenter(R.string.toast_login_msg_success);
            //登录成功，回传数据
            User user = baseNetResp.getObject();
            // The stored user gets the number from the phone step, and counts as logged in only
            // when the server returned a non-empty token.
            user.setPhoneNum(phoneNum);
            user.setIsLogin(StringUtils.isNotEmpty(user.getToken()));
            UserCentreManager.login(user);
            Intent intent = new Intent();
            intent.putExtra(Constants.EXTRA_USER, user);
            // The caller receives the user under EXTRA_USER with ACTIVITY_RESULTT_LOGIN_CODE.
            mActivity.setResult(Constants.ACTIVITY_RESULTT_LOGIN_CODE, intent);
            mActivity.finish();
        } else {
            mActivity.handleErrorMsg(baseNetResp, R.string.toast_login_msg_failure);
            startShakeAnimation(verifyLayout);
            KeyBoardUtils.showKeybord(mEtVerify, getContext());
        }
    }

    /**
     * 验证码错误时输入框有快速左右晃动的动画效果
     */
    protected void startShakeAnimation(final View editText) {
        // Clearing the text fires the text listener with an empty string, which empties all four
        // boxes so the code can be typed again.
        mEtVerify.setText("");
        // Moves the given view through horizontal offsets of 0, -10, 10 and 0 over 600 ms.
        // CycleInterpolator(5) makes that swing repeat five times, giving a quick shake.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(editText, "translationX",
                0, -10, 10, 0).setDuration(600);
        translationX.setInterpolator(new CycleInterpolator(5));
        translationX.start();
    }

    /**
     * 点击发送验证码按钮时：
     * <p/>
     * 进行网络请求获取验证码操作
     */
    @Click(R.id.login_verify_tv_tip2)
    protected void btnSendVerfityCodeClick() {
        Map<String, String> params = new TreeMap<>();
        params.put("phoneNo", phoneNum);
        mAPIHelper.getVerifyCode(params, this);

        // The countdown restarts right away, so the tip goes back to counting without waiting for
        // the reply.
        mActivity.restartTimerCountDown(mTimerCountDown);
    }
}
