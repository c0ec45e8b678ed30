package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Firebase's StorageReference, written for this project: a path of the local file
 * store (see FirebaseStorage), for running the app under Robolectric. Uploads are written at
 * once; their UploadTask is complete when it is returned.
 */
public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String joined = path;
        for (String name : pathString.split("/")) if (!name.isEmpty()) joined = joined.isEmpty() ? name : joined + "/" + name;
        return new StorageReference(joined);
    }

    public UploadTask putBytes(byte[] bytes) {
        try {
            store(bytes);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(this)));
        } catch (IOException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    public UploadTask putStream(InputStream stream) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = stream.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        } catch (IOException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
        return putBytes(bytes.toByteArray());
    }

    /** An already complete Task: the file:// Uri of the stored file, or a failure if none is stored. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) return Tasks.forException(new FileNotFoundException("Nothing is stored at " + path));
        return Tasks.forResult(Uri.fromFile(file));
    }

    private void store(byte[] bytes) throws IOException {
        File file = file();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    private File file() {
        return new File(FirebaseStorage.FOLDER, path);
    }
}
