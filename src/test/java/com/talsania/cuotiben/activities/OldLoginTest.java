/*
 * Exercises LoginActivity's two steps against the test server: entering a phone number, then
 * typing the SMS code the server issued. askCode and type are package-level helpers that
 * OldPhotosTest also uses to log in from its send flow. Their order matters, since the digits go
 * into the code view, which askCode waits to see shown. The tests check the result codes given
 * back on success and on back presses, and that a wrong code clears the input and leaves the user
 * logged out.
 */
package com.talsania.cuotiben.activities;

import android.view.View;
import android.widget.EditText;

import com.talsania.cuotiben.AppTestCase;
import com.talsania.cuotiben.R;
import com.talsania.cuotiben.managers.UserCentreManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OldLoginTest extends AppTestCase {

    private static final String PHONE = "13800000001";

    private LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills in the number, taps OK and blocks until the code view is visible, so that typing never
     * starts while the phone step is still on screen.
     */
    static void askCode(final LoginActivity login, String phone) throws Exception {
        ((EditText) login.findViewById(R.id.login_et_phone)).setText(phone);
        login.findViewById(R.id.login_iv_ok).performClick();
        waitFor(() -> login.findViewById(R.id.login_verify).isShown());
    }

    /**
     * Appends one character at a time into the hidden temp field, as a keyboard would, so each
     * character raises its own text change instead of one change for the whole code.
     */
    static void type(LoginActivity login, String code) {
        EditText et = (EditText) login.findViewById(R.id.verify_code_tempEt);
        for (char c : code.toCharArray()) {
            et.append(String.valueOf(c));
        }
    }

    @Test
    public void smsCodeLogsInAndStoresTheLogin() throws Exception {
        final LoginActivity login = start();
        askCode(login, PHONE);
        // smsCode reads back the code that the test server issued for this number.
        type(login, server.smsCode(PHONE));
        waitFor(login::isFinishing);
        // 234 is the result code the activity must set after a successful login.
        assertEquals(234, shadowOf(login).getResultCode());
        assertTrue(UserCentreManager.isLogin());
        assertEquals(PHONE, UserCentreManager.getPhone());
    }

    @Test
    public void wrongCodeShakesAndStaysOpen() throws Exception {
        final LoginActivity login = start();
        askCode(login, PHONE);
        String code = server.smsCode(PHONE);
        // Picks a four-character code that is sure to differ from the real one, whatever the
        // server sent.
        type(login, code.equals("0000") ? "1111" : "0000");
        waitFor(() -> "验证码输入错误,请重试".equals(toast()));
        // The wrong code starts exactly one animation on the input row.
        assertEquals(1, shadowOf((View) login.findViewById(R.id.login_verify_code_input)).getAnimations().size());
        // The temp field is emptied, so a retry starts again from its first character.
        assertEquals("", ((EditText) login.findViewById(R.id.verify_code_tempEt)).getText().toString());
        assertFalse(login.isFinishing());
        assertFalse(UserCentreManager.isLogin());
        // the code the server sent still logs in
        type(login, code);
        waitFor(login::isFinishing);
        assertEquals(234, shadowOf(login).getResultCode());
    }

    @Test
    public void backGives777BeforeAndAfter782AfterACodeWasAsked() throws Exception {
        // On the phone step, before any code has been asked for, back finishes at once with 777.
        LoginActivity login = start();
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertEquals(777, shadowOf(login).getResultCode());

        login = start();
        askCode(login, PHONE);
        login.onBackPressed();
        // from the code view back returns to the number first
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.login_ll_input_phone).isShown());
        login.onBackPressed();
        assertTrue(login.isFinishing());
        // Once a code has been asked for, the second back finishes with 782 instead of 777.
        assertEquals(782, shadowOf(login).getResultCode());
    }
}
