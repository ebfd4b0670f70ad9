/* Replacement for the Realtime Database client, which is not served: the database is the JSON
   tree in the file that the system property firebase.database.file names (default: the sample
   stubs/firebase-database.json). */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
