// Stand-in for the User Messaging Platform (not the real SDK): a form or update error.
package com.google.android.ump;

public final class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
