/*
 * Keeps one Credentials value as AES ciphertext in private SharedPreferences, with the encoded key
 * stored next to it through KeyValueStorage. Saving generates and stores a fresh key, encrypts the
 * credentials' string form and stores the result. Reading loads the key, decrypts, and parses the
 * text with Credentials.fromString. A crypto or parse failure gives null instead of an exception.
 */
package com.galdatro.mobile.credentials;

import android.content.Context;
import android.content.SharedPreferences;

import com.tozny.crypto.android.AesCbcWithIntegrity;
import com.tozny.crypto.android.AesCbcWithIntegrity.CipherTextIvMac;
import com.tozny.crypto.android.AesCbcWithIntegrity.SecretKeys;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

/**
 * CredentialStorage implementation with AES encryption
 */
public class CredentialsStorageImpl implements CredentialStorage {
    /**
     * Holds the two entries this class uses: the encoded key string and the ciphertext.
     */
    private KeyValueStorage keyValueStorage;

    //region Creation
    public static CredentialsStorageImpl create(Context context) {
        // MODE_PRIVATE limits the preferences file to this app's user id.
        SharedPreferences sharedPreferences = context.getSharedPreferences("CredentialsStorage", Context.MODE_PRIVATE);
        return new CredentialsStorageImpl(sharedPreferences);
    }

    public CredentialsStorageImpl(SharedPreferences sharedPreferences) {
        keyValueStorage = new KeyValueStorage(sharedPreferences);
    }
    //endregion

    //region Key Generation
    public SecretKeys generateKey() {
        SecretKeys key;
        try {
            key = AesCbcWithIntegrity.generateKey();
        } catch (GeneralSecurityException e) {
            // A failed generation gives null, and generateAndStoreKey then stores nothing.
            key = null;
        }
        return key;
    }

    SecretKeys generateAndStoreKey() {
        SecretKeys key = generateKey();
        if (key == null)
            return null;
        // The key is kept in string form so that getKey can rebuild it with
        // AesCbcWithIntegrity.keys.
        keyValueStorage.setStoredKeyString(AesCbcWithIntegrity.keyString(key));
        return key;
    }

    public SecretKeys getKey() {
        String keyString = keyValueStorage.getStoredKeyString();
        if (keyString == null)
            return null;
        try {
            return AesCbcWithIntegrity.keys(keyString);
        } catch (InvalidKeyException e) {
            return null;
        }
    }
    //endregion

    //region Interface
    @Override public boolean hasCredentials() {
        // This does a full load and decrypt, so credentials that fail to decrypt or parse count as
        // absent.
        return getCredentials() != null;
    }

    @Override public void setCredentials(Credentials credentials) {
        String ciphertext;
        if (credentials != null) {
            try {
                // Every save makes a new key and overwrites the stored one, so only the latest
                // ciphertext matches the stored key.
                ciphertext = AesCbcWithIntegrity.encrypt(credentials.toString(), generateAndStoreKey()).toString();
            } catch (GeneralSecurityException | UnsupportedEncodingException e) {
                ciphertext = null;
            }
        } else {
            // Passing null clears the ciphertext, and the stored key string stays in place.
            ciphertext = null;
        }

        // An encryption failure also writes null here, which erases any earlier credentials.
        keyValueStorage.setStoredCiphertext(ciphertext);
    }

    @Override public Credentials getCredentials() {
        if (keyValueStorage.getStoredCiphertext() == null) {
            return null;
        }

        SecretKeys key = getKey();
        // The stored string is split back into ciphertext, IV and MAC. Decryption checks the MAC,
        // so altered data lands in the catch and returns null.
        CipherTextIvMac ciphertextMac = new CipherTextIvMac(keyValueStorage.getStoredCiphertext());
        try {
            String credentials = AesCbcWithIntegrity.decryptString(ciphertextMac, key);
            return Credentials.fromString(credentials);
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            return null;
        }
    }
    //endregion
}
