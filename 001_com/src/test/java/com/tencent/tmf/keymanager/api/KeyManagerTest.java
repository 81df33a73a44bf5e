/*
 * Checks the key manager against the app's shared preferences. Before each test, the static
 * INSTANCE is cleared by reflection so getInstance builds a manager for the current Robolectric
 * application, not one tied to an earlier test's context. The test walks through create, read,
 * refusal to overwrite, save, delete and re-save, then the refused empty and zero-length cases.
 */
package com.tencent.tmf.keymanager.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyManagerTest {
    @Before
    public void forgetKeyManagerOfEarlierApplication() throws Exception {
        Field instance = KeyManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // A null target is allowed because the field is static.
        instance.set(null, null);
    }

    @Test
    public void createGetSaveNeverOverwritesAndDelete() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        KeyManager manager = KeyManager.getInstance(context);
        assertTrue(manager.createKey("k1", IKeyManager.KeyType.AES256));
        byte[] key = manager.getKey("k1");
        assertEquals(32, key.length);
        // random bytes over the whole range, not letters and digits only
        assertFalse(new String(key, "ISO-8859-1").matches("[a-zA-Z0-9]{32}"));
        // the stored value is the wrapped key, not the key
        String stored = context.getSharedPreferences("TMFKMSP", Context.MODE_PRIVATE).getString("k1", null);
        assertNotNull(stored);
        // The preference value must not contain the key's bytes read as UTF-8 text.
        assertFalse(stored.contains(new String(key, "UTF-8")));

        // An existing alias is refused by both createKey and saveKey, and its key stays as it was.
        assertFalse(manager.createKey("k1", 16));
        assertFalse(manager.saveKey("k1", "other".getBytes()));
        assertArrayEquals(key, manager.getKey("k1"));

        assertTrue(manager.saveKey("k2", "sixteen bytes!!!".getBytes()));
        assertArrayEquals("sixteen bytes!!!".getBytes(), manager.getKey("k2"));
        assertTrue(manager.deleteKey("k1"));
        assertNull(manager.getKey("k1"));
        // After delete the alias is free again, so saveKey succeeds.
        assertTrue(manager.saveKey("k1", "new".getBytes()));
        assertArrayEquals("new".getBytes(), manager.getKey("k1"));

        // An empty key and a requested length of 0 are both refused, and an unknown alias reads as
        // null.
        assertFalse(manager.saveKey("empty", new byte[0]));
        assertFalse(manager.createKey("none", 0));
        assertNull(manager.getKey("never"));
    }
}
