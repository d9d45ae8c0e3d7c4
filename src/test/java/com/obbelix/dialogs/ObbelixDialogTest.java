/*
 * Checks under Robolectric that an ObbelixDialog set with setUnCanBack ignores the back key. A
 * back key-down is dispatched to the shown dialog, and the dialog must still be showing
 * afterwards.
 */
package com.obbelix.dialogs;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ObbelixDialogTest {

    @Test
    public void backKeyLeavesADialogSetUnCanBackOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ObbelixDialog dialog = new ObbelixDialog(activity, "title", "message").setUnCanBack();
        dialog.show();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Advances the paused main looper's clock by five seconds, so any dismissal posted or
        // delayed by the key has run before the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(dialog.isShowing());
    }
}
