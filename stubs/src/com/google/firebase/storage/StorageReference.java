// Stand-in for Firebase Storage (not served here): a path in the store; putFile copies the file
// there at once and reports the outcome through the returned task.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public UploadTask putFile(Uri uri) {
        try {
            // No Context is handed in, so the running application gives the app's files folder.
            android.content.Context context = ActivityThread.currentApplication();
            File out = new File(new File(context.getFilesDir(), "firebase-storage"), path);
            out.getParentFile().mkdirs();
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                os.write(buf, 0, n);
            }
            os.close();
            in.close();
            // Returned already complete, unlike Firebase Storage, whose task finishes only after
            // the background upload.
            return new UploadTask(new UploadTask.TaskSnapshot(Uri.fromFile(out)), null);
        } catch (Exception e) {
            return new UploadTask(null, e);
        }
    }
}
