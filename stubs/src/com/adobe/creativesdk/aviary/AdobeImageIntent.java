// Stand-in for the Adobe Creative SDK image editor (not served here): builds the intent that opens
// the stand-in editor AdobeImageEditorActivity on the given image.
package com.adobe.creativesdk.aviary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AdobeImageIntent {

    public static class Builder {

        private final Intent intent;

        public Builder(Context context) {
            intent = new Intent(context, AdobeImageEditorActivity.class);
        }

        public Builder setData(Uri uri) {
            intent.setData(uri);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
