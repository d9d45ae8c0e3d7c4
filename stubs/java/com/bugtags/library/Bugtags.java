/*
 * Stand-in for Bugtags (com.bugtags.library.Bugtags), the crash and bug reporting service, which
 * cannot be had here. Only the members the app calls; they report nothing.
 */
package com.bugtags.library;

import android.app.Activity;

public class Bugtags {

    private Bugtags() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
