package com.mirerex.s3;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

/**
 * S3 upload access built from the S3Constants values, with Cognito credentials.
 */
public class AmazonUtil {

    /**
     * Built once on first use and then shared. Only the application context is passed on, so no
     * activity is held.
     */
    private static AmazonS3Client sS3Client;
    private static TransferUtility sTransferUtility;

    public static AmazonS3Client getS3Client(Context context) {
        if (sS3Client == null) {
            // No roles are given, so Cognito's enhanced flow picks the pool's own roles.
            CognitoCachingCredentialsProvider credentials = new CognitoCachingCredentialsProvider(
                    context.getApplicationContext(), S3Constants.AWS_ACCOUNT_ID, S3Constants.COGNITO_POOL_ID,
                    null, null, Regions.US_EAST_1);
            sS3Client = new AmazonS3Client(credentials);
        }
        return sS3Client;
    }

    public static TransferUtility getTransferUtility(Context context) {
        if (sTransferUtility == null) {
            // Built on getS3Client, so uploads use the same Cognito credentials as the client.
            sTransferUtility = new TransferUtility(getS3Client(context), context.getApplicationContext());
        }
        return sTransferUtility;
    }
}
