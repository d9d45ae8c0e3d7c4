/*
 * Follows the user centre from the main screen. After a login with two notices, the main screen
 * shows its record entry, which starts the user centre; the test then builds the centre from that
 * same intent. It checks the phone, the no-email text and the unread badge, and feeds back two
 * message-centre results by hand. It also checks that the e-mail, about and feedback entries start
 * their screens. Finally it logs out, and the resumed main screen hides the record entry.
 */
package com.talsania.cuotiben.ui.activities.user;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talsania.cuotiben.AppTestCase;
import com.talsania.cuotiben.R;
import com.talsania.cuotiben.managers.UserCentreManager;
import com.talsania.cuotiben.ui.activities.MainActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user centre, from Main's record entry when logged in. */
public class UserCentreTest extends AppTestCase {

    private static final String PHONE = "13800000031";

    /**
     * Reads a TextView's text; any other view type fails the cast.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private String opens(UserCentreActivity_ centre, int entry) {
        centre.findViewById(entry).performClick();
        // Returns the class of the next intent in the started-activity queue, which
        // getNextStartedActivity removes from the queue.
        return shadowOf(centre).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheUserWithEntriesAndLogsOut() throws Exception {
        login(PHONE);
        server.addNotice(PHONE, "notice 1", "http://127.0.0.1/notice1");
        server.addNotice(PHONE, "notice 2", "http://127.0.0.1/notice2");

        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        View record = main.get().findViewById(R.id.main_record_tv);
        assertTrue(record.isShown());
        record.performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(UserCentreActivity_.class.getName(), intent.getComponent().getClassName());
        // Pauses and stops the main screen, as it would be while the user centre covers it.
        // Resuming it after logout shows whether it reads the login state again.
        main.pause().stop();

        ActivityController<UserCentreActivity_> controller = Robolectric.buildActivity(UserCentreActivity_.class, intent).setup();
        UserCentreActivity_ centre = controller.get();
        TextView count = (TextView) centre.findViewById(R.id.user_centre_msg_count_tv);
        assertEquals(PHONE, text(centre.findViewById(R.id.user_centre_phone_tv)));
        assertEquals(centre.getString(R.string.user_centre_email_none), text(centre.findViewById(R.id.user_centre_email_tv)));
        // The badge fills in after a server call, counting the two notices added above.
        waitFor(() -> count.isShown() && "2".equals(text(count)));

        // the message centre hands back the count still unread
        centre.findViewById(R.id.user_centre_msg_layout).performClick();
        ShadowActivity.IntentForResult msg = shadowOf(centre).getNextStartedActivityForResult();
        assertEquals(MsgCentreActivity_.class.getName(), msg.intent.getComponent().getClassName());
        assertEquals(51, msg.requestCode);
        // Hands the centre a result in the form the message centre returns: code 50 with the
        // remaining unread count in the extra. A count of 1 updates the badge, and 0 hides it.
        shadowOf(centre).receiveResult(msg.intent, 50, new Intent().putExtra("extra_msg_unread_count", 1));
        assertEquals("1", text(count));
        shadowOf(centre).receiveResult(msg.intent, 50, new Intent().putExtra("extra_msg_unread_count", 0));
        assertFalse(count.isShown());

        // an address set on the e-mail screen shows on return
        assertEquals(MailActivity_.class.getName(), opens(centre, R.id.user_centre_email_layout));
        // Sets the stored mail directly instead of saving it through the mail screen. Pausing and
        // resuming the centre then makes it show the new address.
        UserCentreManager.updateMail("pupil@example.com");
        controller.pause().resume();
        assertEquals("pupil@example.com", text(centre.findViewById(R.id.user_centre_email_tv)));

        assertEquals(AboutActivity_.class.getName(), opens(centre, R.id.user_centre_about_layout));
        assertEquals(FeedbackActivity_.class.getName(), opens(centre, R.id.user_centre_feedback_layout));

        centre.findViewById(R.id.user_centre_logout_btn).performClick();
        // Logging out finishes the centre and clears the login kept by UserCentreManager.
        assertTrue(centre.isFinishing());
        assertFalse(UserCentreManager.isLogin());
        main.start().resume();
        assertFalse(record.isShown());
    }
}
