// Stand-in for the Adobe Creative SDK image editor (not served here): facts about a decoded image,
// filled by DecodeUtils.decode.
package com.adobe.creativesdk.aviary.internal.utils;

public class ImageInfo {

    /** Width and height of the image before it was scaled down. */
    public int[] originalSize;
}
