// Stand-in for the legacy Firebase client's AuthData (see Firebase.java): a signed-in account.
package com.firebase.client;

import java.util.Collections;
import java.util.Map;

public class AuthData {
    private final String uid;
    private final String email;

    AuthData(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getProvider() {
        return "password";
    }

    public Map<String, Object> getProviderData() {
        return Collections.<String, Object>singletonMap("email", email);
    }
}
