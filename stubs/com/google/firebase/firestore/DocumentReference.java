/* Replacement for the Cloud Firestore client, which is not served: each document set is written
   as a JSON file under the folder that the system property firebase.firestore.dir names
   (default: target/firestore), in a folder per collection. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

public class DocumentReference {
    private final String collectionPath;
    private final String documentPath;

    DocumentReference(String collectionPath, String documentPath) {
        this.collectionPath = collectionPath;
        this.documentPath = documentPath;
    }

    /** Writes the document; the Task fails when the file can't be written. */
    public Task<Void> set(Map<String, Object> data) {
        try {
            Path collection = Paths.get(System.getProperty("firebase.firestore.dir", "target/firestore"), collectionPath);
            Files.createDirectories(collection);
            Files.write(collection.resolve(documentPath + ".json"), new JSONObject(data).toString().getBytes(StandardCharsets.UTF_8));
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
