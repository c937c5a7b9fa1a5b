/*
 * Loads the manufacturers for one model from the server and shows them in the inherited editable
 * selection list. onCreate reads the model from the arguments and starts the request at once. A
 * progress dialog is shown while the request runs, and on success the manufacturer names become
 * string items in the selector.
 */
package com.braverel.pivot.ui.details;

import android.os.AsyncTask;
import android.os.Bundle;

import com.braverel.pivot.R;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetManufacturers;
import com.braverel.pivot.data.parser.response.GetManufacturersResponse;
import com.braverel.pivot.ui.common.ListSelectEditableFragment;
import com.braverel.pivot.ui.common.ListSelectFragment;

public class ManufacturersSelectorFragment extends ListSelectEditableFragment {
    /**
     * Stays null when there are no arguments or no MODEL_KEY; the request is still sent with it.
     */
    private String mModel;
    public static final String MODEL_KEY = "com.braverel.pivot.ui.details.MODEL_KEY";

    private void getManufacturers() {
        GetManufacturers task = new GetManufacturers(getContext(), mModel);
        task.setHttpRequestListener(ManufacturersSelectorFragment.this);
        // Uses the thread pool so the request does not wait behind other AsyncTasks on the default
        // serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            mModel = bundle.getString(MODEL_KEY);
        }
        getManufacturers();
    }

    @Override
    protected void requestStarted(BaseHttpRequestTask<?, ?> requestTask) {
        showProgressDialog(R.string.retrieving_data_async_task_dialog_text);
    }

    @Override
    protected void requestSuccess(BaseHttpRequestTask<?, ?> requestTask, Object responseData) {
        // The base handling runs before the list is refreshed.
        super.requestSuccess(requestTask, responseData);
        // The cast relies on GetManufacturers being the only request this fragment starts.
        GetManufacturersResponse response = (GetManufacturersResponse) responseData;

        refreshSelectorData(ListSelectFragment.createStringSelectedItems(response.getManufactures(), null));
    }
}
