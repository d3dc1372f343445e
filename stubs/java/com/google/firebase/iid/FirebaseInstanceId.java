// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid): FirebaseInstanceId.
// The real class gets its token from Google Play services, which this host does not have (its
// deleteInstanceId throws MISSING_INSTANCEID_SERVICE, so the app never sends a token). This one
// keeps the instance id and its token in the app's own preferences: deleteInstanceId drops them,
// getInstanceId makes new ones when none is kept. It takes the place of the artifact's class, whose
// component registrar (com.google.firebase.iid.Registrar) is therefore left out of the manifest;
// the artifact's InstanceIdResult interface is used as it is.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid.standin";
    private static FirebaseInstanceId instance;

    private final SharedPreferences prefs;
    private final SecureRandom random = new SecureRandom();

    private FirebaseInstanceId(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    /** Drops the instance id and its token; the next getInstanceId makes new ones. */
    public synchronized void deleteInstanceId() {
        prefs.edit().remove("id").remove("token").commit();
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (!prefs.contains("token")) {
            String id = randomText(16);
            // The token is made locally and the task is already complete, unlike the library,
            // where Firebase issues it asynchronously.
            prefs.edit().putString("id", id).putString("token", id + ":" + randomText(96)).commit();
        }
        final String id = prefs.getString("id", "");
        final String token = prefs.getString("token", "");
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }

    private String randomText(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
