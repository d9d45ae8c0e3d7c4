/*
 * Shows the signed-in user's phone and e-mail with a badge of unread messages, and routes taps to
 * the message centre, the e-mail setting, about, feedback or log out. The badge starts hidden. It
 * is set from the messages-count API reply, which arrives in onSuccess or onFailure. It is set
 * again when the message centre returns its unread count as a result.
 */
package com.talsania.cuotiben.ui.activities.user;

import android.view.View;
import android.widget.TextView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.common.Constants;
import com.talsania.cuotiben.common.JsonUtils;
import com.talsania.cuotiben.managers.UserCentreManager;
import com.talsania.cuotiben.network.URLConstants;
import com.talsania.cuotiben.ui.activities.BaseActivity;
import com.obbelix.utils.StringUtils;

import okhttp.AbBaseAPI;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

/**
 * 个人中心
 * <p/>
 * The logged-in user's phone and e-mail, with entries to the message centre (unread count),
 * the e-mail setting, about, feedback and log out.
 */
@EActivity(R.layout.activity_user_centre)
public class UserCentreActivity extends BaseActivity {

    @ViewById(R.id.user_centre_phone_tv)
    protected TextView mPhoneView;

    @ViewById(R.id.user_centre_email_tv)
    protected TextView mEmailView;

    @ViewById(R.id.user_centre_msg_count_tv)
    protected TextView mMsgCountView;

    @AfterViews
    protected void afterViews() {
        mTitleView.setText(R.string.app_title_user_centre);
        mRightView.setVisibility(View.GONE);
        mPhoneView.setText(UserCentreManager.getPhone());
        // Keeps the badge hidden until the count request answers.
        showMsgCount(0);
        // This activity is the callback, so the reply comes back through onSuccess or onFailure
        // below.
        mAPIHelper.getMessagesCount(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The e-mail screen is opened without a result, so the address is read again here.
        String email = UserCentreManager.getEmail();
        if (StringUtils.isNotEmpty(email)) {
            mEmailView.setText(email);
        } else {
            mEmailView.setText(R.string.user_centre_email_none);
        }
    }

    @Click(R.id.user_centre_msg_layout)
    protected void onMsgCentreClick() {
        // Started for a result so the unread count can return to onMsgCentreResult.
        mGoHelper.gotoUserMsgCentre(this, Constants.ACTIVITY_REQUEST_MSG_CEN_CODE);
    }

    @Click(R.id.user_centre_email_layout)
    protected void onEmailClick() {
        mGoHelper.gotoEmail(this);
    }

    @Click(R.id.user_centre_about_layout)
    protected void onAboutClick() {
        mGoHelper.gotoAbout(this);
    }

    @Click(R.id.user_centre_feedback_layout)
    protected void onFeedbackClick() {
        mGoHelper.gotoUserFeedback(this);
    }

    @Click(R.id.user_centre_logout_btn)
    protected void onLogoutClick() {
        // Clears the stored user before closing this screen.
        UserCentreManager.logout();
        finish();
    }

    /**
     * The message centre returns the number of messages still unread.
     */
    @OnActivityResult(Constants.ACTIVITY_REQUEST_MSG_CEN_CODE)
    protected void onMsgCentreResult(int resultCode, @OnActivityResult.Extra(Constants.EXTRA_MSG_CEN_UNREAD_COUNT) int unreadCount) {
        // Only this result code carries a count; any other result leaves the badge as it was.
        if (resultCode == Constants.ACTIVITY_RESULTT_MSG_CEN_CODE) {
            showMsgCount(unreadCount);
        }
    }

    @Override
    public void onSuccess(AbBaseAPI.Response response) {
        // The count reply is handled here; replies for any other API fall through to BaseActivity.
        if (response.api == URLConstants.API_GET_MESSAGES_COUNT) {
            showMsgCount(JsonUtils.buildMessagesCount(response));
        } else {
            super.onSuccess(response);
        }
    }

    @Override
    public void onFailure(AbBaseAPI.Response response) {
        // A failed count request also goes through buildMessagesCount, so the badge follows
        // whatever count that returns for the error response.
        if (response.api == URLConstants.API_GET_MESSAGES_COUNT) {
            showMsgCount(JsonUtils.buildMessagesCount(response));
        } else {
            super.onFailure(response);
        }
    }

    private void showMsgCount(int count) {
        // Zero or negative counts hide the badge; for example 3 shows "3", while 0 or -1 shows
        // nothing.
        if (count > 0) {
            mMsgCountView.setText(String.valueOf(count));
            mMsgCountView.setVisibility(View.VISIBLE);
        } else {
            mMsgCountView.setVisibility(View.GONE);
        }
    }
}
