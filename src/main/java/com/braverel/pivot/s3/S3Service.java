/*
 * Base for one S3 transfer job. It holds the bucket, the TransferUtility, the ids of transfers
 * still running with their observers, a parallel size, and cancel and pause flags. Subclasses
 * register each started transfer's id and observer. The public cancel, pause and resume then set
 * their flag and apply the matching TransferUtility call to every registered id.
 */
package com.braverel.pivot.s3;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;

import java.util.ArrayList;
import java.util.List;

public abstract class S3Service {
    protected TransferUtility mTransferUtility;
    private String mBucket;
    private List<Integer> mInprogressTaskIds;
    protected List<TransferObserver> mTransferObservers;

    private static final int DEFAULT_PARALLEL_SIZE = 1;
    private int mParallelSize = DEFAULT_PARALLEL_SIZE;

    private boolean mIsCanceled;
    private boolean mIsPaused;

    public S3Service(String bucketName, TransferUtility transferUtility) {
        mBucket = bucketName;
        mTransferUtility = transferUtility;
        mInprogressTaskIds = new ArrayList<Integer>();
        mTransferObservers = new ArrayList<TransferObserver>();
        mIsCanceled = false;
        mIsPaused = false;
    }

    private synchronized void cancelTask() {
        for (int taskId : mInprogressTaskIds) {
            mTransferUtility.cancel(taskId);
        }
    }

    private synchronized void cancelTask(Integer taskId) {
        // The boxed Integer makes List.remove drop the id by value, not by index; cancel(int)
        // reaches this overload through autoboxing.
        mInprogressTaskIds.remove(taskId);
        mTransferUtility.cancel(taskId);
    }

    private synchronized void pauseTask() {
        for (int taskId : mInprogressTaskIds) {
            mTransferUtility.pause(taskId);
        }
    }

    private synchronized void resumeTask() {
        for (int taskId : mInprogressTaskIds) {
            mTransferUtility.resume(taskId);
        }
    }

    protected void addInProgressObserveId(int taskId) {
        mInprogressTaskIds.add(taskId);
    }

    protected void addTransferObserver(TransferObserver observer) {
        mTransferObservers.add(observer);
    }

    public void cancel() {
        // The flag is set before the loop, and the ids stay registered after they are cancelled.
        mIsCanceled = true;
        cancelTask();
    }

    public void cancel(int taskId) {
        cancelTask(taskId);
    }

    public String getBucketName() {
        return mBucket;
    }

    protected int getParallelSize() {
        return mParallelSize;
    }

    protected boolean hasInProgressTask() {
        return !mInprogressTaskIds.isEmpty();
    }

    public boolean isCanceled() {
        return mIsCanceled;
    }

    public boolean isPaused() {
        return mIsPaused;
    }

    public void pause() {
        mIsPaused = true;
        pauseTask();
    }

    protected void removeInProgressObserverId(Integer taskId) {
        mInprogressTaskIds.remove(taskId);
    }

    protected void removeTransferObserver(int observeId) {
        for (TransferObserver transferObserver : mTransferObservers) {
            if (transferObserver.getId() == observeId) {
                mTransferObservers.remove(transferObserver);
                // Breaking right after the removal is required, because continuing the for-each
                // over a list that has just been modified may throw
                // ConcurrentModificationException.
                break;
            }
        }
    }

    public void resume() {
        mIsPaused = false;
        resumeTask();
    }

    public S3Service setPerallelSize(int parallelSize) {
        // Values below 1 become 1, so 0 or -5 give 1; it returns this for chaining.
        mParallelSize = parallelSize < 1 ? 1 : parallelSize;
        return this;
    }
}
