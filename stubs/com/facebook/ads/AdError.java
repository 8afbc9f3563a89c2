// Stand-in for the Facebook Audience Network SDK's AdError (the real SDK can't be had here).
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    /**
     * Unlike the real AdError, this keeps no error code.
     */
    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
