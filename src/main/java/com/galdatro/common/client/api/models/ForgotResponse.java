package com.galdatro.common.client.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a username or password reminder: a message, or an error with its message.
 */
public class ForgotResponse {
    private String error;

    @SerializedName("error_message")
    private String errorMessage;

    private String message;

    public String getError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getMessage() {
        return message;
    }
}
