/*
 * Supplies a Cognito developer-authenticated identity to the AWS SDK by fetching the identity id
 * and token from the app's own server. refresh() starts a GetCloudCredential request and blocks on
 * the provider name's monitor until networkOffline or onRequestEnd wakes it. onRequestEnd first
 * stores any credential received, then the superclass refresh runs with whatever id and token are
 * set. The provider name string doubles as the lock for this handoff.
 */
package com.braverel.pivot.s3;

import android.os.AsyncTask;

import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider;
import com.amazonaws.regions.Regions;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetCloudCredential;
import com.braverel.pivot.data.parser.response.GetCloudCredentialResponse;

public class OSCognitoIdentityProvider extends AWSAbstractCognitoDeveloperIdentityProvider
        implements BaseHttpRequestTask.HttpRequestListener {
    private String mProviderName;

    public OSCognitoIdentityProvider(String devAuthenticationProviderName, String identityPoolId, Regions region) {
        super(StrUtil.EMPTYSTRING, identityPoolId, region);
        // Logs in under the developer provider name, with the current user's id as the login
        // value.
        loginsMap.put(devAuthenticationProviderName, UserManager.getInstance().getUserIdAsString());
        mProviderName = devAuthenticationProviderName;
    }

    private void getCredentialFromServer() {
        GetCloudCredential cloudCredentialTask = new GetCloudCredential(MyApplication.getContext());
        cloudCredentialTask.setHttpRequestListener(this);
        cloudCredentialTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public String getProviderName() {
        synchronized (mProviderName) {
            return mProviderName;
        }
    }

    @Override
    public void networkOffline(BaseHttpRequestTask<?, ?> task) {
        synchronized (mProviderName) {
            mProviderName.notify();
        }
    }

    @Override
    public void onRequestEnd(BaseHttpRequestTask<?, ?> task, boolean isSuccess, String errorMessage, Object result) {
        // A failed, empty or credential-less response leaves the previous identity id and token
        // unchanged, but the waiter is still woken below, so refresh is not left waiting once the
        // request has ended.
        if (isSuccess) {
            if (result != null) {
                GetCloudCredentialResponse credentialResponse = (GetCloudCredentialResponse) result;
                S3CloudCredential s3Credential = credentialResponse.getCredential();
                if (s3Credential == null) {
                    OSLog.i("No credential found in the GetCloudCredentialResponse.");
                } else {
                    setIdentityId(s3Credential.getIdentityId());
                    setToken(s3Credential.getToken());
                }
            }
        }

        synchronized (mProviderName) {
            mProviderName.notify();
        }
    }

    @Override
    public void onRequestStart(BaseHttpRequestTask<?, ?> task) {

    }

    @Override
    public String refresh() {
        try {
            // Blocks until the credential request reports back
            synchronized (mProviderName) {
                // The request starts while this monitor is held, so its callbacks cannot notify
                // before wait() below releases the lock and begins waiting.
                getCredentialFromServer();
                mProviderName.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return super.refresh();

    }
}
