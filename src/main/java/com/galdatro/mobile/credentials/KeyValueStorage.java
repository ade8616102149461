/*
 * Wraps SharedPreferences with getters and setters for two string entries, the encoded key and the
 * ciphertext, each under a fixed preference name. Reads return null when an entry is absent.
 * Writes use commit, so each change is saved before the setter returns.
 */
package com.galdatro.mobile.credentials;

import android.content.SharedPreferences;

/**
 * Stores Key Value pairs in SharedPreferences
 */
class KeyValueStorage {
    private SharedPreferences sharedPreferences;

    private static final String storedKeyKey = "CredentialsStorageImpl.storedKey";
    private static final String storedCiphertextKey = "CredentialsStorageImpl.storedCiphertext";

    public KeyValueStorage(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public String getStoredKeyString() {
        return sharedPreferences.getString(storedKeyKey, null);
    }
    public void setStoredKeyString(String key) {
        sharedPreferences.edit().putString(storedKeyKey, key).commit();
    }

    public String getStoredCiphertext() {
        return sharedPreferences.getString(storedCiphertextKey, null);
    }
    public void setStoredCiphertext(String ciphertext) {
        // Writing null removes the entry, so a later getStoredCiphertext returns null.
        sharedPreferences.edit().putString(storedCiphertextKey, ciphertext).commit();
    }
}
