// Stand-in for Firebase Auth's sign-in result (see FirebaseAuth in this folder); the app only
// checks whether the task succeeded.
package com.google.firebase.auth;

public interface AuthResult {
}
