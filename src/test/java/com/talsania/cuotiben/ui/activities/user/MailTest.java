/*
 * Tests the e-mail setting screen against the shared test server. After a login, a valid address
 * is saved: the screen finishes with result 21 and the success toast, UserCentreManager holds the
 * address, and a fresh server login returns it. Malformed addresses keep the save button disabled.
 * A token the server refuses logs the user out, shows the token error and starts the login screen
 * for request 1, while the mail screen stays open.
 */
package com.talsania.cuotiben.ui.activities.user;

import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talsania.cuotiben.AppTestCase;
import com.talsania.cuotiben.R;
import com.talsania.cuotiben.beans.User;
import com.talsania.cuotiben.managers.UserCentreManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The e-mail setting, as the book screens (request 20) and the user centre open it. */
public class MailTest extends AppTestCase {

    /**
     * A number of its own, so the server's codes and stored mail for it don't mix with the users
     * of the other test classes.
     */
    private static final String PHONE = "13800000011";

    private MailActivity_ open() {
        // Builds a new activity on each call; the second call in the save test reads the tip as a
        // later visit would show it.
        return Robolectric.buildActivity(MailActivity_.class,
                MailActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
    }

    private void enter(MailActivity_ activity, String mail) {
        ((EditText) activity.findViewById(R.id.mail_et)).setText(mail);
    }

    @Test
    public void validAddressIsSavedOnTheServerAndLocally() throws Exception {
        login(PHONE);
        MailActivity_ activity = open();
        enter(activity, "pupil@example.com");
        assertTrue(activity.findViewById(R.id.mail_save_btn).isEnabled());
        activity.findViewById(R.id.mail_save_btn).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals(21, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.toast_updatemail_msg_success), toast());
        assertEquals("pupil@example.com", UserCentreManager.getEmail());

        // Logs in again through the API alone, requesting a code and then using it, to read the
        // address the server stored rather than the local copy.
        post("/api/user/code", "phoneNo=" + PHONE);
        JSONObject resp = post("/api/user/login", "phoneNo=" + PHONE + "&captcha=" + server.smsCode(PHONE));
        assertEquals("pupil@example.com", resp.getJSONObject("response").getString("mail"));

        // the next visit names the saved address
        assertEquals(activity.getString(R.string.email_tip_change, "pupil@example.com"),
                ((TextView) open().findViewById(R.id.mail_tip_tv)).getText().toString());
    }

    @Test
    public void invalidAddressIsRefused() throws Exception {
        login(PHONE);
        MailActivity_ activity = open();
        // A missing domain, a missing @ and a domain without a dot. The address is the assertion
        // message, so a failure names it.
        for (String mail : new String[]{"pupil@", "pupil.example.com", "pupil@example"}) {
            enter(activity, mail);
            assertFalse(mail, activity.findViewById(R.id.mail_save_btn).isEnabled());
        }
    }

    @Test
    public void invalidTokenLogsOutAndOpensLogin() throws Exception {
        // No server login happens in this test, so the server never issued this token and is
        // expected to refuse the save made with it.
        User stale = new User();
        stale.setToken("stale");
        stale.setPhoneNum(PHONE);
        stale.setIsLogin(true);
        UserCentreManager.login(stale);
        MailActivity_ activity = open();
        enter(activity, "pupil@example.com");
        activity.findViewById(R.id.mail_save_btn).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The refusal comes after a server round trip, so the test waits until a start-for-result
        // has been recorded before taking it.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(LoginRegisterActivity_.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1, login.requestCode);
        assertFalse(UserCentreManager.isLogin());
        assertEquals(activity.getString(R.string.toast_token_error), toast());
        // The mail screen is not finished when the login screen opens over it.
        assertFalse(activity.isFinishing());
    }
}
