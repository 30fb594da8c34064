// Stand-in for Firebase Instance ID: not the real SDK; no network. The push token is a random id
// made once for this install (this process) and handed back as an already completed Task.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token;

    private FirebaseInstanceId() {
        token = UUID.randomUUID().toString().replace("-", "");
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        // This task is already complete. The Firebase task may finish later, once the id is
        // fetched.
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
