// Stand-in for Firebase Instance ID: not the real SDK; the result of getInstanceId(), holding the
// push token.
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
