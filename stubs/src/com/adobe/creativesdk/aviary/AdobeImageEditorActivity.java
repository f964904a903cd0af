// Stand-in for the Adobe Creative SDK image editor (not served here): applies no edit; it copies
// the image it was opened on into a new file and returns that file's path (a Uri without scheme,
// as the editor's output) in the result's data.
package com.adobe.creativesdk.aviary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AdobeImageEditorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getData();
        File dir = new File(getCacheDir(), "editor");
        File out = new File(dir, System.currentTimeMillis() + "_" + new File(source.getPath()).getName());
        try {
            dir.mkdirs();
            InputStream in = getContentResolver().openInputStream(source);
            OutputStream os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                os.write(buf, 0, n);
            }
            os.close();
            in.close();
            setResult(RESULT_OK, new Intent().setData(Uri.parse(out.getAbsolutePath())));
        } catch (Exception e) {
            Log.e("AdobeImageEditor", "cannot read " + source, e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
