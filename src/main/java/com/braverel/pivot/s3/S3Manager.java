/*
 * Central entry point for S3 transfers. A lazily created singleton reads the cloud configuration,
 * and setup() builds the credentials chain, the S3 client and a TransferUtility from it.
 * downloadFile and both upload forms wrap that utility in a DownloadFileService or
 * UploadFileToS3Service, start it at once and return it so callers can cancel, pause or resume it.
 * setup must run before any transfer call, since those calls pass mTransferUtility as it stands.
 */
package com.braverel.pivot.s3;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.braverel.pivot.common.ChooseFile;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.database.table.SelectionFieldsTable;

import java.io.File;
import java.util.List;

public class S3Manager {
    public static final String BUCKET_FILE_TYPE_CHAT = "Chat";
    public static final String BUCKET_FILE_TYPE_EQUIPMENT = "Equipment";
    public static final String BUCKET_FILE_TYPE_SERVICECALL = "ServiceCall";
    public static final String BUCKET_FILE_TYPE_USER = "User";

    private static S3Manager mInstance;
    private CloudConfiguration mCloudConfiguration;
    private AmazonS3 mAmazonS3Client;
    private TransferUtility mTransferUtility;

    private S3Manager() {

    }

    public static S3Manager getInstance() {
        if (mInstance == null) {
            mInstance = new S3Manager();
        }
        return mInstance;
    }

    private void initCloudConfig() {
        try {
            // Reads the "cloudConfiguration" selection field as a CloudConfiguration. On any
            // exception the field keeps its earlier value, which is null before the first
            // successful read, and setup then builds no clients.
            mCloudConfiguration = SelectionFieldsTable.getInstance().getSelectionFieldByKey(
                    "cloudConfiguration", CloudConfiguration.class);
        } catch (Exception e) {
            OSLog.i("Can't init cloud configuration");
        }
    }

    public DownloadFileService downloadFile(S3FileIdentifier downLoadfileName, File destFile, TransferListener downloadListener) {
        if (downLoadfileName == null) {
            return null;
        }

        if (destFile == null) {
            // The default target is <download cache dir>/<bucket>_<key>, so bucket "docs" and key
            // "a.pdf" give .../docs_a.pdf.
            String destFileName = ChooseFile.getDownloadCacheDirectory(MyApplication.getContext()).getAbsolutePath() + "/" + downLoadfileName
                    .getBucketName() + "_" + downLoadfileName.getResourceKey();
            destFile = new File(destFileName);
        }
        DownloadFileService downloadFileService = new DownloadFileService(downLoadfileName, destFile, downloadListener, mTransferUtility);
        downloadFileService.download();
        return downloadFileService;
    }

    public String getBucketName(String fileType) {
        // An empty string means there is no configuration, no map or no type. A type missing from
        // the map yields the map's null instead.
        if (mCloudConfiguration == null || mCloudConfiguration.fileTypeBucketNameMap == null || StrUtil.isEmpty(fileType)) {
            return StrUtil.EMPTYSTRING;
        }
        return mCloudConfiguration.fileTypeBucketNameMap.get(fileType);
    }

    public CloudConfiguration getConfiguration() {
        return mCloudConfiguration;
    }

    public void setup() {
        initCloudConfig();
        if (mCloudConfiguration != null) {
            OSCognitoIdentityProvider developerProvider = new OSCognitoIdentityProvider(
                    mCloudConfiguration.identityProviderName, mCloudConfiguration.identityPoolId,
                    Regions.fromName(mCloudConfiguration.region));
            // Without an endpoint, CognitoCachingCredentialsProvider caches credentials on the
            // device, and the client talks to AWS in the configured region.
            if (StrUtil.isEmpty(mCloudConfiguration.endpoint)) {
                CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                        MyApplication.getContext(), developerProvider, Regions.fromName(mCloudConfiguration.region));
                mAmazonS3Client = new AmazonS3Client(credentialsProvider);
            } else {
                // Cognito and S3 calls go to the endpoint the configuration names.
                AmazonCognitoIdentityClient cognitoClient = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials());
                cognitoClient.setRegion(Region.getRegion(Regions.fromName(mCloudConfiguration.region)));
                cognitoClient.setEndpoint(mCloudConfiguration.endpoint);
                mAmazonS3Client = new AmazonS3Client(new CognitoCredentialsProvider(developerProvider, cognitoClient));
                mAmazonS3Client.setEndpoint(mCloudConfiguration.endpoint);
                // Path-style access puts the bucket in the URL path rather than the host name, so
                // a single host:port endpoint can serve every bucket.
                mAmazonS3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            }
            mTransferUtility = new TransferUtility(mAmazonS3Client, MyApplication.getContext());
        } else {
            OSLog.i("S3 cloud not setup");
        }
    }

    public UploadFileToS3Service uploadFileToS3(String fileName, String fileType, FileUploadListener listener) {
        // An empty name or type returns null and starts nothing.
        if (StrUtil.isEmpty(fileName) || StrUtil.isEmpty(fileType)) {
            return null;
        }

        UploadFileToS3Service uploadTask = new UploadFileToS3Service(fileName, fileType, mTransferUtility, listener);
        uploadTask.upload();
        return uploadTask;
    }

    public UploadFileToS3Service uploadFileToS3(List<String> fileNames, String fileType, FileUploadListener listener) {
        // Uploads in parallel by default.
        return this.uploadFileToS3(fileNames, fileType, listener, true);
    }

    public UploadFileToS3Service uploadFileToS3(List<String> fileNames, String fileType, FileUploadListener listener,
            boolean useParallel) {
        if (fileNames == null || fileNames.isEmpty() || StrUtil.isEmpty(fileType)) {
            return null;
        }

        // The flag also keeps the caller's own compression: ARC compresses and names its files
        // before uploading, so a parallel=false upload sends them as they are.
        UploadFileToS3Service uploadTask = new UploadFileToS3Service(fileNames, fileType, mTransferUtility, listener, useParallel);
        // Parallel uploads get one slot per file, so 3 names give a parallel size of 3; otherwise
        // S3Service's default size of 1 stays.
        if (useParallel) {
            uploadTask.setPerallelSize(fileNames.size());
        }
        uploadTask.upload();
        return uploadTask;
    }
}
