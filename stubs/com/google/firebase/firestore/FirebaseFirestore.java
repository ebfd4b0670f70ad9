/* Replacement for the Cloud Firestore client, which is not served: each document set is written
   as a JSON file under the folder that the system property firebase.firestore.dir names
   (default: target/firestore), in a folder per collection. */
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
