/*
 * Searches the server for models as the user types into the editable selector, and replaces the
 * list with each result. Every text change cancels the pending search before starting a new one.
 * Offline and error callbacks do nothing, so the current list stays shown.
 */
package com.braverel.pivot.ui.details;

import android.os.AsyncTask;

import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetModels;
import com.braverel.pivot.data.parser.response.GetModelResponse;
import com.braverel.pivot.ui.common.ListSelectEditableFragment;
import com.braverel.pivot.ui.common.ListSelectFragment;

/**
 *
 * Selector's Fragment for select model from server.
 * 
 */
public class ModelSelectFragment extends ListSelectEditableFragment {
    /**
     * The most recent search task, or null before the first search.
     */
    private GetModels mGetModelTask = null;

    @Override
    public void networkOffline(BaseHttpRequestTask<?, ?> requestTask) {
        // ignored
    }

    @Override
    protected void onInputTextChanged(String newText) {
        // Cancels the older search so that a slow earlier result is less likely to overwrite the
        // list for the newer text.
        if (null != mGetModelTask) {
            mGetModelTask.cancel();
            mGetModelTask = null;
        }
        searchModelFromServer(newText);
    }

    private void searchModelFromServer(String criteria) {
        mGetModelTask = new GetModels(getContext(), null, criteria);
        mGetModelTask.setHttpRequestListener(ModelSelectFragment.this);
        mGetModelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void requestError(BaseHttpRequestTask<?, ?> requestTask, int errorCode, String message) {
    }

    @Override
    protected void requestSuccess(BaseHttpRequestTask<?, ?> requestTask, Object responseData) {
        // The cast relies on GetModels being the only request this fragment starts.
        GetModelResponse response = (GetModelResponse) responseData;
        refreshSelectorData(ListSelectFragment.createSelectedItems(response.getModels(), null));
    }
}
