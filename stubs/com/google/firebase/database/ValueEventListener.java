/* Replacement for the Realtime Database client, which is not served: the database is the JSON
   tree in the file that the system property firebase.database.file names (default: the sample
   stubs/firebase-database.json). */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
