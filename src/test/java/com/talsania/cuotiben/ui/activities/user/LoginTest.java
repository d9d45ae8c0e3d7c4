/*
 * Drives the phone-number login through Robolectric. Before each test the activity is built from
 * its intent builder with isNeedUpload(false), and the main looper is idled so that the phone
 * fragment sits in activity_framelayout. The helpers type a number and tap OK. They then wait
 * until the verify fragment has replaced the phone fragment and names that number, and type the
 * SMS code from the test server's record one digit at a time. The tests check toasts, the resend
 * countdown, result code 12 with the User extra, the login state kept in UserCentreManager, number
 * checks, code reuse and an unreachable host.
 */
package com.talsania.cuotiben.ui.activities.user;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.talsania.cuotiben.AppTestCase;
import com.talsania.cuotiben.R;
import com.talsania.cuotiben.beans.User;
import com.talsania.cuotiben.managers.UserCentreManager;
import com.talsania.cuotiben.network.URLConstants;
import com.talsania.cuotiben.ui.fragments.user.LoginPhoneFragment_;
import com.talsania.cuotiben.ui.fragments.user.LoginVerifyFragment_;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login by phone number and SMS code, opened as GoHelper.gotoLogin opens it. */
public class LoginTest extends AppTestCase {

    /**
     * Eleven digits starting with 1; the malformed-number test changes one of these traits at a
     * time.
     */
    private static final String PHONE = "13800000001";

    private LoginRegisterActivity_ activity;

    @Before
    public void openLogin() {
        activity = Robolectric.buildActivity(LoginRegisterActivity_.class, LoginRegisterActivity_
                .intent(RuntimeEnvironment.getApplication()).isNeedUpload(false).get()).setup().get();
        // Runs the work posted to the main looper during setup, so screen() and findViewById see
        // the first fragment and its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Whatever fragment fills the frame at the moment; its class tells the phone step
     * (LoginPhoneFragment_) from the verify step (LoginVerifyFragment_).
     */
    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_framelayout);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void askCode(String phone) throws Exception {
        ((EditText) activity.findViewById(R.id.login_et_phone)).setText(phone);
        activity.findViewById(R.id.login_iv_ok).performClick();
        // All three checks are needed. The fragment can be attached before its view exists. After
        // back(), a second request must show its own number in the tip before typing starts, which
        // the changed-number test relies on.
        waitFor(() -> screen() instanceof LoginVerifyFragment_ && screen().getView() != null
                && text(R.id.login_verify_tv_tip1).contains(phone));
    }

    private void back() {
        activity.findViewById(R.id.login_verify_back_iv).performClick();
        // Idling applies the fragment change, so the next askCode starts from the phone screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void typeCode(String code) {
        // Appends one character per call, so the field changes four times as it would under
        // typing, and each append reaches any text watcher separately.
        for (char c : code.toCharArray()) {
            ((EditText) activity.findViewById(R.id.verify_code_tempEt)).append(String.valueOf(c));
        }
    }

    @Test
    public void phoneGetsCodeAndTheFourDigitsLogIn() throws Exception {
        askCode(PHONE);
        assertEquals(activity.getString(R.string.toast_sendsms_msg_success), toast());
        // The server keeps the last code it sent for each phone; the final assertion of this test
        // expects it to be gone once used.
        assertNotNull(server.smsCode(PHONE));

        // the resend link counts down from 30 s, then sends a new code
        TextView resend = (TextView) activity.findViewById(R.id.login_verify_tv_tip2);
        // Right after sending, the tip already reads 29 seconds and the link is disabled.
        assertEquals(activity.getString(R.string.login_verify_tip_2, 29), resend.getText().toString());
        assertFalse(resend.isEnabled());
        // Advances the paused main looper's clock by 30 s, running every delayed countdown tick
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(activity.getString(R.string.login_verify_tip_3), resend.getText().toString());
        // The resend shows the same success text as the first send, so older toasts are cleared;
        // otherwise the wait below could match the first toast.
        ShadowToast.reset();
        resend.performClick();
        waitFor(() -> activity.getString(R.string.toast_sendsms_msg_success).equals(toast()));
        // Disabled again because the resend restarted the countdown.
        assertFalse(resend.isEnabled());

        typeCode(server.smsCode(PHONE));
        waitFor(() -> activity.isFinishing());
        // 12 is the result code the login screen sets on success. The User extra carries the
        // phone, and its token must equal the one stored locally.
        assertEquals(12, shadowOf(activity).getResultCode());
        User user = (User) shadowOf(activity).getResultIntent().getSerializableExtra("extra_user");
        assertEquals(PHONE, user.getPhoneNum());
        assertTrue(UserCentreManager.isLogin());
        assertEquals(PHONE, UserCentreManager.getPhone());
        assertEquals(user.getToken(), UserCentreManager.getToken());
        assertNull(server.smsCode(PHONE));
    }

    @Test
    public void wrongCodeShowsItsMessageAndClearsTheField() throws Exception {
        askCode(PHONE);
        String code = server.smsCode(PHONE);
        // Picks a four-digit code that cannot match: a real code of 0000 gives 1111, and any other
        // code gives 0000.
        typeCode(code.equals("0000") ? "1111" : "0000");
        waitFor(() -> activity.getString(R.string.toast_verify_error).equals(toast()));
        // The field is emptied after a refusal, so the correct code typed next is not appended to
        // the wrong one.
        assertEquals("", text(R.id.verify_code_tempEt));
        assertFalse(UserCentreManager.isLogin());

        typeCode(code);
        waitFor(() -> activity.isFinishing());
        assertEquals(12, shadowOf(activity).getResultCode());
    }

    @Test
    public void malformedNumberIsRefusedBeforeAnyRequest() {
        ((EditText) activity.findViewById(R.id.login_et_phone)).setText("1380000000");
        assertFalse(activity.findViewById(R.id.login_iv_ok).isEnabled());
        ((EditText) activity.findViewById(R.id.login_et_phone)).setText("23800000001");
        assertFalse(activity.findViewById(R.id.login_iv_ok).isEnabled());
    }

    @Test
    public void duringTheCountdownOnlyAChangedNumberGetsANewCode() throws Exception {
        askCode(PHONE);
        String first = server.smsCode(PHONE);
        back();
        askCode(PHONE);
        // Asking again for the same number during the countdown must not send a new code, so the
        // server still holds the first one.
        assertEquals(first, server.smsCode(PHONE));

        back();
        String other = "13800000002";
        // A different number is sent a code at once, and logging in with it makes that number the
        // stored phone.
        askCode(other);
        typeCode(server.smsCode(other));
        waitFor(() -> activity.isFinishing());
        assertEquals(other, UserCentreManager.getPhone());
    }

    @Test
    public void unreachableServerGivesTheNetworkErrorMessage() throws Exception {
        // Port 0 makes the system pick a free port. Closing the socket at the end of the try
        // leaves HOST pointing at a port nothing here listens on, so the request is expected to
        // fail to connect.
        try (ServerSocket free = new ServerSocket(0)) {
            URLConstants.HOST = "http://127.0.0.1:" + free.getLocalPort();
        }
        ((EditText) activity.findViewById(R.id.login_et_phone)).setText(PHONE);
        activity.findViewById(R.id.login_iv_ok).performClick();
        waitFor(() -> activity.getString(R.string.toast_network_error).equals(toast()));
        // After the failure the phone step stays on screen with OK enabled again, ready for
        // another try.
        assertTrue(screen() instanceof LoginPhoneFragment_);
        assertTrue(activity.findViewById(R.id.login_iv_ok).isEnabled());
    }
}
