/*
 * Checks that the user store keeps encrypted entries of string, int and boolean type. Values saved
 * with secureSave and committed by update come back through readSecure, and a missing key gives
 * the default. Neither the key nor the value may appear in readAll's plain map.
 */
package com.talsania.cuotiben.storages;

import com.talsania.cuotiben.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PreferencesStoreTest extends AppTestCase {

    @Test
    public void secureValuesComeBackAndAreNotStoredAsPlainText() {
        PreferencesStore store = PreferencesStore.getInstance(RuntimeEnvironment.getApplication(), ConstantsPS.CONFIG_TYPE_USER);
        // The three saves are chained on the same store and committed together by the closing
        // update, before any read below.
        store.secureSave("token", "secret-token").secureSave("count", 42).secureSave("flag", true).update();

        assertEquals("secret-token", store.readSecure("token", "none"));
        assertEquals(42, store.readSecure("count", 0));
        assertTrue(store.readSecure("flag", false));
        assertEquals("none", store.readSecure("missing", "none"));
        // Both the key and its value are checked, so neither may sit in the stored map unchanged.
        assertFalse(store.readAll().containsKey("token"));
        assertFalse(store.readAll().containsValue("secret-token"));

        store.secureRemove("token");
        assertEquals("none", store.readSecure("token", "none"));
    }
}
