/*
 * Stand-in for Firebase Authentication (com.google.firebase.auth): Maven Central serves no build of
 * firebase-auth.
 * No server is asked: signing in with a Google credential reads the user from the claims of its ID
 * token (a JWT: "sub", "email", "name"), without checking the signature. A credential with no
 * readable token fails the task. Tasks come from the real play-services-tasks.
 */
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String token = credential.idToken;
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length < 2) {
            return Tasks.forException(new IllegalArgumentException("The credential has no ID token."));
        }
        try {
            JSONObject claims = new JSONObject(new String(
                    Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8));
            FirebaseUser user = new FirebaseUser(claims.getString("sub"),
                    claims.optString("email", null), claims.optString("name", null));
            currentUser = user;
            return Tasks.forResult(new AuthResult(user));
        } catch (JSONException | IllegalArgumentException e) {
            return Tasks.forException(new IllegalArgumentException("The ID token is malformed.", e));
        }
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
