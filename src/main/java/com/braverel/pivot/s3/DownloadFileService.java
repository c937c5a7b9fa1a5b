/*
 * Downloads one S3 object to a local file. The constructor takes the bucket from the identifier
 * and passes it with the transfer utility to S3Service. download() then starts the transfer for
 * the identifier's resource key and records the returned observer and its id, which lets the
 * inherited cancel, pause and resume reach this transfer.
 */
package com.braverel.pivot.s3;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;

import java.io.File;

public class DownloadFileService extends S3Service {
    private S3FileIdentifier mDownloadFile;
    private TransferListener mDownloadListener;
    private File mDestFile;

    public DownloadFileService(S3FileIdentifier downLoadfileName, File destFile, TransferListener downloadListener,
            TransferUtility transferUtility) {
        super(downLoadfileName.getBucketName(), transferUtility);
        mDownloadFile = downLoadfileName;
        mDestFile = destFile;
        mDownloadListener = downloadListener;
    }

    public void download() {
        TransferObserver downloadObserver = mTransferUtility.download(getBucketName(),
                mDownloadFile.getResourceKey(),
                mDestFile, mDownloadListener);
        addInProgressObserveId(downloadObserver.getId());
        addTransferObserver(downloadObserver);
    }
}
