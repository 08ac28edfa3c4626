// Stand-in for Firebase Realtime Database's error (see FirebaseDatabase in this folder); the
// in-memory tree never cancels a listener, so none is made.
package com.google.firebase.database;

public class DatabaseError {
}
