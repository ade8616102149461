/*
 * Covers CredentialsStorageImpl and PersistedDataImpl over Robolectric's SharedPreferences.
 * Credentials survive a round trip through a new instance but are stored only as ciphertext, and
 * setting null removes them. A key replaced after saving makes them unreadable. The media source
 * index is kept per center id.
 */
package com.galdatro.mobile.credentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdatro.mobile.state.PersistedDataImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Saved credentials (encrypted) and the per-center media source index.
 */
@RunWith(RobolectricTestRunner.class)
public class CredentialsStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void credentialsRoundTripEncryptedAndAreRemoved() {
        CredentialsStorageImpl storage = CredentialsStorageImpl.create(context);
        assertFalse(storage.hasCredentials());

        // Quotes, braces, a comma and a newline in the values must come back unchanged.
        storage.setCredentials(new Credentials("pa\"rent", "p{a}ss,\nword"));
        SharedPreferences prefs = context.getSharedPreferences("CredentialsStorage", Context.MODE_PRIVATE);
        String stored = prefs.getString("CredentialsStorageImpl.storedCiphertext", null);
        // The stored text must not contain any fragment of the password.
        assertFalse(stored.contains("word"));

        // A second instance created on the same context must decrypt them.
        Credentials read = CredentialsStorageImpl.create(context).getCredentials();
        assertEquals("pa\"rent", read.getUsername());
        assertEquals("p{a}ss,\nword", read.getPassword());

        storage.setCredentials(null);
        assertFalse(storage.hasCredentials());
        // A null default means the ciphertext entry is gone, not merely emptied.
        assertNull(prefs.getString("CredentialsStorageImpl.storedCiphertext", null));
    }

    @Test
    public void ciphertextUnderAnotherKeyCountsAsNoCredentials() {
        CredentialsStorageImpl storage = CredentialsStorageImpl.create(context);
        storage.setCredentials(new Credentials("parent", "parent123"));
        // A fresh key makes the stored ciphertext unreadable.
        storage.generateAndStoreKey();
        // Decryption under the new key fails and is reported as no credentials, not as an
        // exception.
        assertNull(storage.getCredentials());
        assertFalse(storage.hasCredentials());
    }

    @Test
    public void mediaSourceIndexIsKeptPerCenter() {
        PersistedDataImpl persisted = new PersistedDataImpl(context);
        assertNull(persisted.getSavedMediaSourceIndex("c1"));
        persisted.setSavedMediaSourceIndex("c1", 0);
        persisted.setSavedMediaSourceIndex("c2", 1);
        assertEquals(Integer.valueOf(0), persisted.getSavedMediaSourceIndex("c1"));
        assertEquals(Integer.valueOf(1), persisted.getSavedMediaSourceIndex("c2"));
        // A center that was never saved gives null.
        assertTrue(persisted.getSavedMediaSourceIndex("c3") == null);
    }
}
