/*
 * Backs PersistedData with two stores. Credentials go to a CredentialStorage, while the selected
 * center ID and per-center media source indices go to a private SharedPreferences file. Each
 * preference write uses commit, so it has finished by the time the setter returns.
 */
package com.galdatro.mobile.state;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdatro.mobile.credentials.CredentialStorage;
import com.galdatro.mobile.credentials.Credentials;
import com.galdatro.mobile.credentials.CredentialsStorageImpl;

public class PersistedDataImpl implements PersistedData {
    private CredentialStorage credentialStorage;
    private SharedPreferences sharedPreferences;

    public PersistedDataImpl(Context context) {
        super();
        credentialStorage = CredentialsStorageImpl.create(context);
        sharedPreferences = context.getSharedPreferences("PersistedData", Context.MODE_PRIVATE);
    }

    @Override
    public Credentials getCredentials() {
        return credentialStorage.getCredentials();
    }

    @Override
    public void setCredentials(Credentials credentials) {
        credentialStorage.setCredentials(credentials);
    }

    @Override
    public String getSelectedCenterID() {
        return sharedPreferences.getString("PersistedData.selectedCenterID", null);
    }

    @Override
    public void setSelectedCenterID(String centerID) {
        this.sharedPreferences.edit().putString("PersistedData.selectedCenterID", centerID).commit();
    }

    @Override
    public boolean hasSavedCredentials() {
        return credentialStorage.hasCredentials();
    }

    @Override
    public void removeCredentials() {
        // Logging out is stored as null credentials, not as a separate delete call.
        credentialStorage.setCredentials(null);
    }

    private String mediaSourceIndexPersistKey(String centerID) {
        // Example: center ID 42 gives the key PersistedData.mediaSourceIndexCID:42, so each center
        // keeps its own index.
        return String.format("PersistedData.mediaSourceIndexCID:%s", centerID);
    }

    @Override
    public Integer getSavedMediaSourceIndex(String centerID) {
        String key = mediaSourceIndexPersistKey(centerID);
        // contains tells a missing entry (returned as null) apart from a stored 0, which getInt
        // alone cannot do.
        if (! this.sharedPreferences.contains(key)) {
            return null;
        }

        return this.sharedPreferences.getInt(key, 0);
    }

    @Override
    public void setSavedMediaSourceIndex(String centerID, Integer index) {
        String key = mediaSourceIndexPersistKey(centerID);
        // The Integer is unboxed for putInt, so index must not be null.
        this.sharedPreferences.edit().putInt(key, index).commit();
    }
}
