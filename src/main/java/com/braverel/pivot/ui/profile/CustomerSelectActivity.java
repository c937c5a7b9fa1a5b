/*
 * Lets the user switch the current customer. On creation it asks the server for the customers
 * available to the user and lists them, with a text filter over the list that has already been
 * loaded. Tapping a customer that is not the current one asks for confirmation and then sends
 * UpdateCurrentCustomer. When that succeeds, the screen requests the common configuration fields,
 * shows a toast, returns RESULT_OK and finishes. Any request error shows a warning dialog whose
 * confirm button closes the screen.
 */
package com.braverel.pivot.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetAvailableCustomersForUser;
import com.braverel.pivot.data.parser.GetFields;
import com.braverel.pivot.data.parser.UpdateCurrentCustomer;
import com.braverel.pivot.data.parser.response.GetAvailableCustomersResponse;
import com.braverel.pivot.data.parser.response.GetAvailableCustomersResponse.CustomerSummary;
import com.braverel.pivot.ui.HttpRequestActivity;
import com.braverel.pivot.ui.dialog.DialogPresentInterface.DialogButtonClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CustomerSelectActivity extends HttpRequestActivity {

    private EditText mFilterView;
    private ListView mCustomerListView;
    /**
     * This is the full list from the server. The filter always searches this list, while the
     * adapter may hold a filtered subset.
     */
    private List<CustomerSummary> mCustomers;

    private CustomerAdapter mAdapter;

    @Override
    protected void requestStarted(BaseHttpRequestTask<?, ?> request) {
        int loadingStrId;
        if (request instanceof GetAvailableCustomersForUser) {
            loadingStrId = R.string.customer_select_loading_customers_waiting_msg;//展示正在加载界面

            showProgressDialog(loadingStrId);//正在加载进度条
        } else if (request instanceof UpdateCurrentCustomer) {
            loadingStrId = R.string.customer_select_switching_customer_waiting_msg;
            showProgressDialog(loadingStrId);
        } else {
            // Other requests, such as GetFields, show no progress dialog and do not reach the base
            // handler.
            return;
        }
    }

    @Override
    protected void requestSuccess(BaseHttpRequestTask<?, ?> request, Object data) {
        super.requestSuccess(request, data);

        if (request instanceof GetAvailableCustomersForUser) {//获取Customers列表响应
            //updating customer selection list
            GetAvailableCustomersResponse resp = (GetAvailableCustomersResponse) data;
            // The adapter shows the full list as it arrives, whatever text is in the filter.
            mCustomers = resp.getAvailableCustomers();

            mAdapter.refresh(mCustomers);//显示出可选择的Customer
        } else if (request instanceof UpdateCurrentCustomer) {//选择指定Customer响应
            // GetFields is started before the screen finishes, so its result can arrive after the
            // activity has closed.
            getSelectionFields();
            showToast(R.string.customer_select_switch_customer_successfully_msg);//显示成功选择了Customer
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
    }

    @Override
    protected void requestError(final BaseHttpRequestTask<?, ?> request, int errorNo, String error) {
        String title = "";
        String message = "";
        DialogButtonClickListener listener = new DialogButtonClickListener() {
            @Override
            public void onClickLeftButton(DialogInterface dialog, Object obj) {

            }

            @Override
            public void onClickRightButton(DialogInterface dialog, Object obj) {

            }

            @Override
            public void onClickConfirmButton(DialogInterface dialog, Object obj) {
                // Confirming the error dialog closes the screen, so a failed load or switch leaves
                // the activity.
                finish();
            }
        };
        // Both cases use the warning title. Only the message changes, from the server's error text
        // to a generic unknown error message when that text is empty.
        if (StrUtil.isEmpty(error)) {
            title = getString(R.string.alertbox_title_warning);
            message = getString(R.string.alertbox_content_unknown_error);
        } else {
            title = getString(R.string.alertbox_title_warning);
            message = error;
        }
        showAlertDialog(title, message, listener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_select_activity);//设置Customer Select "可以选中customer进行操作"的 外层界面
        init();//加载了页面
        setTitle(R.string.customer_select_activity_title);//设置标题
    }

    private void init() {
        //init filter view
        mFilterView = (EditText) findViewById(R.id.customer_select_filter_input_view);//初始化输入框
        mFilterView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filter runs on every text change, not after editing ends.
                filterCustomer(s.toString());//在已经从后台获取customer列表的基础上对customer name进行过滤跟搜索
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //init customer list
        mCustomers = new ArrayList<CustomerSummary>();
        mAdapter = new CustomerAdapter(this, mCustomers);//该构造方法内只对传入的customer对象进行了赋值
        mCustomerListView = (ListView) findViewById(R.id.customer_select_list);//初始化ListView
        mCustomerListView.setAdapter(mAdapter);
        mCustomerListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                //				parent.getAdapter().getItem(position)本质上就是调用mAdapter.getItem(position)函数
                CustomerSummary customer = (CustomerSummary) parent.getAdapter().getItem(position);
                didSelectedCustomer(customer);//点击customer时执行此函数
            }
        });


        //start retrieving customers  在这里向服务器发起请求来获取用户Customer列表
        startRetrievingCustomers();
    }

    private void filterCustomer(String filterText) {
        List<CustomerSummary> data = null;
        // An empty filter restores the full list. Otherwise the text is trimmed and matched as a
        // substring, ignoring case, against the lowercase name. For example, the filter " Ac "
        // becomes "ac" and matches a customer whose lowercase name is "acme".
        if (StrUtil.isEmpty(filterText)) {
            data = mCustomers;
        } else {
            data = searchCustomer(filterText.trim());
        }
        mAdapter.refresh(data);
    }

    private List<CustomerSummary> searchCustomer(String name) {
        List<CustomerSummary> returnData = new ArrayList<CustomerSummary>();
        for (CustomerSummary customer : mCustomers) {
            // The filter text is lowercased again for each customer, with the default locale.
            if (customer.getLowcaseCustomerName().contains(name.toLowerCase(Locale.getDefault()))) {
                returnData.add(customer);
            }
        }
        return returnData;
    }

    private void startRetrievingCustomers() {//向服务器请求可用的Customer列表
        GetAvailableCustomersForUser getAvailableCustomerTask = new GetAvailableCustomersForUser(this);
        getAvailableCustomerTask.setHttpRequestListener(this);
        getAvailableCustomerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void didSelectedCustomer(final CustomerSummary customer) {
        if (customer == null) {
            return;
        }
        // Tapping the current customer does nothing, because there is nothing to switch to.
        if (customer.getCustomerId() == UserManager.getInstance().getCustomerId()) {//已是当前Customer，无需切换
            return;
        }
        //show popup to let user confirm to switch again.
        final String title = getString(R.string.customer_select_switch_confirm_dialog_title);
        final String msg = getString(R.string.customer_select_switch_confirm_dialog_msg,
                                customer.getCustomerName());
        showNormalDialog(title, msg, R.string.btn_ok_text,
                R.string.btn_cancel_text, new DialogButtonClickListener() {

                    @Override
                    public void onClickRightButton(DialogInterface dialog,
                            Object obj) {
                    }

                    @Override
                    public void onClickLeftButton(DialogInterface dialog,
                            Object obj) {
                        // Only the left-button callback starts the switch. The other two buttons
                        // just close the dialog.
                        doSwitchCustomerProcess(customer);
                    }

                    @Override
                    public void onClickConfirmButton(DialogInterface dialog,
                            Object obj) {
                    }
                });
    }

    private void doSwitchCustomerProcess(CustomerSummary customer) {//处理选取的指定Customer
        UpdateCurrentCustomer task = new UpdateCurrentCustomer(this,
                customer.getCustomerId(), customer.getLocationId());
        task.setHttpRequestListener(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void getSelectionFields() {//获取通用配置字段
        GetFields task = new GetFields(this, GetFields.CONFIGURATION_TYPE_COMMON);
        task.setHttpRequestListener(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class CustomerAdapter extends BaseAdapter {

        /**
         * This may be the full list or a filtered copy. refresh replaces it and redraws the rows.
         */
        private List<CustomerSummary> mData;
        private Context mContext;

        /**
         * 这个构造方法非常的简单  只对传入的customer对象进行了赋值
         */
        CustomerAdapter(Context context, List<CustomerSummary> data) {
            mData = data;
            mContext = context;
        }

        void refresh(List<CustomerSummary> data) {
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (mData != null) {
                return mData.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (mData != null) {
                return mData.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids change whenever the filter changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView resultView = null;

            if (convertView == null) {
                // A new row is inflated only when no recycled view is offered. Otherwise the old
                // row's TextView is reused.
                resultView = (TextView) LayoutInflater.from(mContext).inflate(
                        android.R.layout.simple_list_item_1,
                        parent, false);
            } else {
                resultView = (TextView) convertView;
            }

            CustomerSummary customer = (CustomerSummary) getItem(position);
            resultView.setText(customer.getCustomerName());

            //if current customer, show checked icon.
            if (customer.getCustomerId() == UserManager.getInstance().getCustomerId()) {
                resultView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checked, 0);
            } else {
                // The icon is cleared on purpose, because a recycled row may still carry the check
                // mark from the current customer's row.
                resultView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            return resultView;
        }
    }

}
