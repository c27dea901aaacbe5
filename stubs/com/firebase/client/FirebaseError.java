// Stand-in for the legacy Firebase client's FirebaseError (see Firebase.java).
package com.firebase.client;

/**
 * No error code here, unlike the real client's FirebaseError, which has getCode().
 */
public class FirebaseError {
    private final String message;

    FirebaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
