/*
 * Exercises Utility on Robolectric's Android in two ways. A session token and user id round-trip
 * through SharedPreferences. A large JPEG is recompressed into a smaller, downscaled copy whose
 * dimensions are then read back.
 */
package com.mirerex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics mode makes Bitmap encode and decode real pixels, so the compression test works
 * on actual JPEG files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sessionValuesAreStoredAndReadBack() {
        SharedPreferences pref = context.getSharedPreferences("Mirerex", Context.MODE_PRIVATE);
        // Before anything is stored, the missing keys read back as an empty string and 0.
        assertEquals("", Utility.fetchSharePrefValue(pref, "ACCESS_TOKEN"));
        assertEquals(0, Utility.fetchIntSharePrefValue(pref, "UserId"));

        Utility.storeValueSharePref(pref, "ACCESS_TOKEN", "token-1");
        Utility.storeValueSharePref(pref, "UserId", 42);

        SharedPreferences again = context.getSharedPreferences("Mirerex", Context.MODE_PRIVATE);
        assertEquals("token-1", Utility.fetchSharePrefValue(again, "ACCESS_TOKEN"));
        assertEquals(42, Utility.fetchIntSharePrefValue(again, "UserId"));
        // isLoggedUser checks the given id against the stored one: 42 matches, 7 does not.
        assertTrue(Utility.isLoggedUser(again, 42));
        assertFalse(Utility.isLoggedUser(again, 7));
    }

    @Test
    public void compressImageWritesASmallerDownscaledJpeg() throws Exception {
        // Seeded, opaque random noise keeps the quality-100 source JPEG large and the run
        // repeatable, so the output can be checked to be smaller.
        int[] pixels = new int[1600 * 1200];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        File source = new File(context.getCacheDir(), "source.jpg");
        FileOutputStream out = new FileOutputStream(source);
        Bitmap.createBitmap(pixels, 1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();

        File dir = new File(context.getCacheDir(), "thumb");
        String path = Utility.compressImage("file://" + source.getAbsolutePath(), new ImageLoadingUtils(context),
                dir.getAbsolutePath(), "out.jpg", 480, 480);

        assertNotNull(path);
        assertTrue(new File(path).length() < source.length());
        ArrayList<Integer> size = Utility.getImageSize(Uri.parse(path));
        // 1600x1200 is 4:3, so fitting it into 480x480 keeps that ratio and gives 480 wide by 360
        // high.
        assertEquals(480, (int) size.get(0));
        assertEquals(360, (int) size.get(1));
    }
}
