/* Replacement for the Realtime Database client, which is not served: the database is the JSON
   tree in the file that the system property firebase.database.file names (default: the sample
   stubs/firebase-database.json). */
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new String[0]);
    }
}
