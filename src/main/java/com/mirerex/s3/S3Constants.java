/*
 * Public constants for the Cognito identity pool id and the AWS account id.
 */
package com.mirerex.s3;

public class S3Constants {
    public static final String COGNITO_POOL_ID = "YOUR_COGNITO_POOL_ID";

    public static final String AWS_ACCOUNT_ID = "YOUR_AWS_ACCOUNT_ID";

}
