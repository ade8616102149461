/*
 * Carries the four login values, set once by the constructor; with no getters, they are read only
 * when serialized into the request body.
 */
package com.galdatro.common.models;

/**
 * JSON body of the v2 login request.
 */
public class LoginRequest {
    private String email;
    private String password;
    private String device;
    private String deviceType;

    public LoginRequest(String email, String password, String device, String deviceType) {
        this.email = email;
        this.password = password;
        this.device = device;
        this.deviceType = deviceType;
    }
}
