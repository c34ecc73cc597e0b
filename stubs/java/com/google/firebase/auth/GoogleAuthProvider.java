/*
 * Stand-in for Firebase Authentication (com.google.firebase.auth): Maven Central serves no build of
 * firebase-auth.
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken, accessToken);
    }
}
