package com.galdatro.mobile.credentials;

/**
 * Credential storage provides a way to store, fetch, check existence for user credentials tokens
 */
public interface CredentialStorage {
    void setCredentials(Credentials credentials);

    Credentials getCredentials();

    boolean hasCredentials();
}
