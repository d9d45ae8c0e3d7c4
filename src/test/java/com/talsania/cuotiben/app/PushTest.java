/*
 * Feeds custom push messages straight into the push agent's deliverMessage and checks the
 * notifications the app posts. Each message body is JSON with a message id, a sort, a title and an
 * intro. Sort 1 opens BookActivity_, sort 3 opens WebActivity_ with the title as an extra, and no
 * notification is posted while logged out. Notifications are looked up by the message id as tag,
 * with id 1.
 */
package com.talsania.cuotiben.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talsania.cuotiben.AppTestCase;
import com.talsania.cuotiben.ui.activities.BookActivity_;
import com.talsania.cuotiben.ui.activities.WebActivity_;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestCase {

    /**
     * The shadow records every notification that this application posts through its
     * NotificationManager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void eachNotificationOpensItsOwnMessage() throws Exception {
        login("13800000001");
        // Two book messages with different ids, to show that the second does not replace the
        // first.
        push(7, 1, "Book 1");
        push(8, 1, "Book 2");
        push(9, 3, "Notice");

        // For ids 7 and 8 the titles are Book 1 and Book 2, that is, the id minus 6. Each content
        // intent carries its own message id.
        for (long id = 7; id <= 8; id++) {
            Notification book = notifications.getNotification("" + id, 1);
            assertEquals("Book " + (id - 6), book.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            Intent open = shadowOf(book.contentIntent).getSavedIntent();
            assertEquals(BookActivity_.class.getName(), open.getComponent().getClassName());
            assertEquals(id, open.getLongExtra("extra_msgid", 0));
        }

        // Sort 3 opens the web activity rather than the book one, and passes the title on for the
        // page.
        Intent open = shadowOf(notifications.getNotification("9", 1).contentIntent).getSavedIntent();
        assertEquals(WebActivity_.class.getName(), open.getComponent().getClassName());
        assertEquals(9, open.getLongExtra("extra_msgid", 0));
        assertEquals("Notice", open.getStringExtra("extra_web_title"));
    }

    @Test
    public void noNotificationWhenLoggedOut() {
        // Logged out, even a book message posts nothing.
        push(9, 2, "Book ready");
        assertEquals(0, notifications.size());
    }

    /**
     * Builds the message body by hand from the four fields, with the title inserted as-is between
     * quotes.
     */
    private void push(long messageId, int sort, String title) {
        UMessage msg = new UMessage();
        msg.display_type = "custom";
        msg.custom = "{\"messageId\":" + messageId + ",\"sort\":" + sort + ",\"title\":\"" + title + "\",\"intro\":\"intro\"}";
        PushAgent.getInstance(app).deliverMessage(msg);
    }
}
