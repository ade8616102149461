/*
 * Storage that the login flow reads and writes: credentials, the last selected center ID, and a
 * saved media source index per center.
 */
package com.galdatro.mobile.state;

import com.galdatro.mobile.credentials.Credentials;

public interface PersistedData {
    Credentials getCredentials();

    void setCredentials(Credentials credentials);

    String getSelectedCenterID();

    void setSelectedCenterID(String centerID);

    boolean hasSavedCredentials();

    void removeCredentials();

    Integer getSavedMediaSourceIndex(String centerID);

    void setSavedMediaSourceIndex(String centerID, Integer index);
}
