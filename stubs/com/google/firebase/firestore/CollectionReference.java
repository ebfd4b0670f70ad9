/* Replacement for the Cloud Firestore client, which is not served: each document set is written
   as a JSON file under the folder that the system property firebase.firestore.dir names
   (default: target/firestore), in a folder per collection. */
package com.google.firebase.firestore;

public class CollectionReference {
    private final String collectionPath;

    CollectionReference(String collectionPath) {
        this.collectionPath = collectionPath;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(collectionPath, documentPath);
    }
}
