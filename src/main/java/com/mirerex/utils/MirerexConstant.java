package com.mirerex.utils;

/**
 * Constants shared by the screens.
 */
public class MirerexConstant {

    /**
     * Public address of the "mirerex" S3 bucket that posts and contest photos are uploaded to.
     */
    public static final String AMAZON_BASE_URL = "https://mirerex.s3.amazonaws.com/";
}
