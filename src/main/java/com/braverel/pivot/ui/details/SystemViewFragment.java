/*
 * Shows one system's header (nickname, id, make) above a list that switches between two tabs, the
 * system's components and its service calls, each paged from the server. onCreate reads the
 * arguments and any saved state, and init wires the views and opens the saved or default tab.
 * Refresh and load-more both go through getSystemViewDataFromServer, which starts a request with a
 * cursor (the id of the last item received) and a page size. requestSuccess then appends to or
 * replaces that tab's list and moves the cursor. Header taps open a text editor whose result is
 * saved with SaveSystemNickName, and mSystemNickNameTempo keeps the last saved name for rollback.
 */
package com.braverel.pivot.ui.details;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.ReservationManager;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.TagManager;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.SharingDataManager;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.adapter.ServiceCallsListAdapter;
import com.braverel.pivot.data.adapter.SystemComponentAdapter;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.model.ServiceCallData;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetSystemComponents;
import com.braverel.pivot.data.parser.GetSystemServiceCalls;
import com.braverel.pivot.data.parser.GetTag;
import com.braverel.pivot.data.parser.SaveSystemNickName;
import com.braverel.pivot.data.parser.response.GetEquipmentDetailsResponse;
import com.braverel.pivot.data.parser.response.GetSystemComponentsResponse;
import com.braverel.pivot.data.parser.response.GetSystemServiceCallsResponse;
import com.braverel.pivot.ui.HttpRequestFragment;
import com.braverel.pivot.ui.common.SingleTextEditActivity;
import com.braverel.pivot.ui.home.HomeActivity;
import com.braverel.pivot.ui.widgets.ListViewLayoutManager;
import com.braverel.pivot.ui.widgets.LoadMoreRefreshLayout;
import com.braverel.pivot.ui.widgets.swipeRefreshLayout.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class SystemViewFragment extends HttpRequestFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreRefreshLayout.OnLoadMoreListener {

	/**
	 * Argument keys read in onCreate for the system id, nickname, make, the owning equipment id
	 * and the nickname-edit flag.
	 */
	public static final String SYSTEM_ID_KEY = "com.braverel.pivot.ui:SYSTEM_ID";
	public static final String SYSTEM_NICK_NAME_KEY = "com.braverel.pivot.ui:SYSTEM_NICK_NAME";
	public static final String MFG_ID_KEY = "com.braverel.pivot.ui:MFG";
	public static final String OWNER_EQUIPMENT_ID_KEY = "com.braverel.pivot.ui:OWNER_EQUIPMENT_ID_KEY";
	public static final String CAN_EDIT_SYSTEM_NICKNAME_KEY = "com.braverel.pivot.ui:CAN_EDIT_SYSTEM_NICKNAME_KEY";
	/**
	 * Saved-state keys; onSaveInstanceState and onCreate must use the same strings or the restored
	 * values come back as defaults.
	 */
	private static final String ALL_COMPONENTS_TAG = "SystemViewFragment:ALL_COMPONENTS_TAG";
	private static final String ALL_SERVICE_CALL_TAG = "SystemViewFragment:ALL_SERVICE_CALL_TAG";
	private static final String SWITCHER_INDEX_TAG = "SystemViewFragment:SWITCHER_INDEX_TAG";
	/**
	 * The two values of mSwitcherIndex; every tab-dependent branch compares against these.
	 */
	private static final int ALL_COMPONENTS_INDEX = 0;
	private static final int ALL_SERVICE_CALLS_INDEX = 1;
	private int mSwitcherIndex = ALL_COMPONENTS_INDEX;
	
	/**
	 * Maximum nickname length handed to the editor screen.
	 */
	private final int mNickNameLength = 30;
	private String mSystemId;
	/**
	 * Displayed nickname; falls back to the system id when the argument is empty or the user
	 * clears it.
	 */
	private String mSystemNickName;
	/**
	 * Last nickname the server accepted; restored on a failed save and passed as the old name when
	 * reservations are renamed.
	 */
	private String mSystemNickNameTempo;
	/**
	 * Equipment whose screen opened this one; tapping that same component pops back instead of
	 * loading it again.
	 */
	private String mCurrentEquipmentId;
	private String mMFG;
	private boolean mCanEditNickName;
	private LoadMoreRefreshLayout mLoadMoreRefreshLayout;
	private ListView mContentListView;
	private SystemComponentAdapter mComponentsAdapter;
	private ServiceCallsListAdapter mServiceCallAdapter;
	private TextView mEmptyView;
	/**
	 * The layout's own empty text, kept so leaving the service-call tab can put it back.
	 */
	private CharSequence mComponentsEmptyText;
	private Button mAllComponentsButton;
	private Button mAllServiceCallButton;
	private TextView mSystemIdView;
	private TextView mSystemNicknameView;
	private TextView mSystemMakeView;
	private RelativeLayout mSystemHeaderLayout;
	private ImageView mHeadArrow;

	/**
	 * Loaded rows per tab; null means the tab was never loaded, which is the only case where
	 * switching tabs triggers a fetch.
	 */
	private ArrayList<GetSystemComponentsResponse.SystemComponent> mAllComponents;
	private ArrayList<ServiceCallData> mServiceCalls;
	/**
	 * Paging cursors holding the id of the last item received; the empty string asks for the first
	 * page.
	 */
	private String mLatestServiceCall = StrUtil.EMPTYSTRING;
	private String mLatestEquipment = StrUtil.EMPTYSTRING;
	/**
	 * A page shorter than this marks the end of paging in checkIsNoMoreItems.
	 */
	private int mPageSize = 20;
	/**
	 * Cleared after a short page, an error or going offline; load-more then only stops the spinner
	 * until a refresh sets them again.
	 */
	private boolean mHaveMoreComponents = true;
	private boolean mHaveMoreServiceCalls = true;
	/**
	 * True while the pending request should append rather than replace; also suppresses the
	 * progress dialog.
	 */
	private boolean mIsLoadMoreComponents = false;
	private boolean mIsLoadMoreServiceCalls = false;
	/**
	 * Set by a swipe refresh so requestStarted shows no dialog; cleared in finishLoadingData.
	 */
	private boolean mIsRefreshing = false;
	private MenuItem shareItem;
	/**
	 * First visible row of each tab, stored when the user leaves the tab and restored on return.
	 */
	private int mLastComponentsScrollPosition = 0;  
	private int mLastServiceCallScrollPosition = 0;
	/**
	 * Identifies the nickname editor's result in onActivityResult; it is also sent to the editor
	 * as an extra.
	 */
	public static final int EDIT_NICK_NAME_REQUEST_CODE = 240;
	
	@Override
	protected int getContentViewResourceId() {
		return R.layout.system_view_fragment_layout;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		mEmptyView =(TextView)findViewById(R.id.system_view_empty_view);
		// Captured before any tab switch overwrites the empty view's text.
		mComponentsEmptyText = mEmptyView.getText();
		mSystemHeaderLayout = (RelativeLayout)findViewById(R.id.system_header);
		mSystemNicknameView = (TextView)findViewById(R.id.system_head_nickname);
		mSystemIdView = (TextView)findViewById(R.id.system_head_id);
		mSystemMakeView = (TextView)findViewById(R.id.system_head_make);
		// The header is filled from values onCreate read out of the arguments.
		mSystemNicknameView.setText(mSystemNickName);
		mSystemIdView.setText(mSystemId);
		mSystemMakeView.setText(mMFG);
		mSystemHeaderLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps do nothing unless the arguments allowed editing; the arrow below is the
				// matching visual cue.
				if(mCanEditNickName)
				goToChangeNickNamePage();
				
			}
		});
		mHeadArrow = (ImageView)findViewById(R.id.system_head_arrow);
		mHeadArrow.setVisibility(mCanEditNickName?View.VISIBLE:View.GONE);
		mLoadMoreRefreshLayout = (LoadMoreRefreshLayout) findViewById(R.id.system_view_content_list_container);
		// The refresh layout calls onRefresh and onLoadMore on this fragment.
		mLoadMoreRefreshLayout.setLayoutManager(new ListViewLayoutManager(getActivity()));
		mLoadMoreRefreshLayout.setOnRefreshListener(this);
		mLoadMoreRefreshLayout.setOnLoadMoreListener(this);
		mContentListView = (ListView) findViewById(R.id.system_view_content_list);
		mContentListView.setEmptyView(mEmptyView);
		mContentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				onClickListItemAt(position);
			}
		});

		mAllComponentsButton = (Button) findViewById(R.id.system_view_all_components_btn);
		mAllComponentsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToAllComponents();
				setEnableShareItem();
			}

		});

		mAllServiceCallButton = (Button) findViewById(R.id.system_view_all_servicecalls_btn);
		// The service-call button is hidden when isServiceDataHidden returns true and shown
		// otherwise.
		mAllServiceCallButton.setVisibility(UserManager.getInstance().isServiceDataHidden()?View.GONE:View.VISIBLE);
		mAllServiceCallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.recordAnalyticsEvent("View System Service Calls");
				switchToServiceCalls();
				setEnableShareItem();
			}
		});

		// Reopens the tab saved in onSaveInstanceState; a fresh fragment starts on the components
		// tab.
		if (mSwitcherIndex == ALL_COMPONENTS_INDEX) {
			switchToAllComponents();
		} else if (mSwitcherIndex == ALL_SERVICE_CALLS_INDEX) {
			switchToServiceCalls();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read fragment arguments
		Bundle args = getArguments();
		// Without arguments there is no system to show, so the fragment leaves through finish.
		if (args!=null) {
			mSystemId = args.getString(SYSTEM_ID_KEY);
			mMFG = args.getString(MFG_ID_KEY);
			mCurrentEquipmentId = args.getString(OWNER_EQUIPMENT_ID_KEY);
			mSystemNickName = args.getString(SYSTEM_NICK_NAME_KEY);
			// A missing flag defaults to editable.
			mCanEditNickName = args.getBoolean(CAN_EDIT_SYSTEM_NICKNAME_KEY,true);
			// An empty nickname shows the system id instead, so the header never appears blank.
			if(StrUtil.isEmpty(mSystemNickName)){
				mSystemNickName = mSystemId;
			}
			mSystemNickNameTempo = mSystemNickName;
			
		} else {
			finish();
		}

		// Init Objects
		mComponentsAdapter = new SystemComponentAdapter(getContext(),mCurrentEquipmentId,null);
		mServiceCallAdapter = new ServiceCallsListAdapter(getContext(), null,true);

		// Lists that were never loaded come back null here, so switching to that tab still fetches
		// from the server.
		if (savedInstanceState != null) {
			mSwitcherIndex = savedInstanceState.getInt(SWITCHER_INDEX_TAG);
			mServiceCalls = savedInstanceState.getParcelableArrayList(ALL_SERVICE_CALL_TAG);
			mAllComponents = savedInstanceState.getParcelableArrayList(ALL_COMPONENTS_TAG);
			mLatestServiceCall = savedInstanceState.getString("SystemViewFragment:LatestServiceCall");
			mLatestEquipment = savedInstanceState.getString("SystemViewFragment:LatestEquipment");
			mHaveMoreComponents = savedInstanceState.getBoolean("SystemViewFragment:HaveMoreComponents");
			mHaveMoreServiceCalls = savedInstanceState.getBoolean("SystemViewFragment:HaveMoreServiceCalls");
			mIsLoadMoreComponents = savedInstanceState.getBoolean("SystemViewFragment:IsLoadMoreComponts");
			mIsLoadMoreServiceCalls = savedInstanceState.getBoolean("SystemViewFragment:IsLoadMoreServiceCalls");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SWITCHER_INDEX_TAG, mSwitcherIndex);
		outState.putParcelableArrayList(ALL_COMPONENTS_TAG, mAllComponents);
		outState.putParcelableArrayList(ALL_SERVICE_CALL_TAG, mServiceCalls);
		outState.putString("SystemViewFragment:LatestServiceCall", mLatestServiceCall);
		outState.putString("SystemViewFragment:LatestEquipment", mLatestEquipment);
		outState.putBoolean("SystemViewFragment:HaveMoreComponents", mHaveMoreComponents);
		outState.putBoolean("SystemViewFragment:HaveMoreServiceCalls", mHaveMoreServiceCalls);
		outState.putBoolean("SystemViewFragment:IsLoadMoreComponts", mIsLoadMoreComponents);
		outState.putBoolean("SystemViewFragment:IsLoadMoreServiceCalls", mIsLoadMoreServiceCalls);
	}

	/**
	 * Handle click on a ListItem at [position].
	 *
	 * @param position The position of the item within the adapter's data set of the item clicked.
	 */
	private void onClickListItemAt(int position) {
		// Which adapter owns the position depends on the tab, since only the current tab's adapter
		// is attached to the list.
		if (mSwitcherIndex == ALL_COMPONENTS_INDEX) {
			GetSystemComponentsResponse.SystemComponent systemComponent
					= (GetSystemComponentsResponse.SystemComponent) mComponentsAdapter.getItem(position);
			if (systemComponent == null) {
				return;
			}
			// The component's nickname is passed as the tag number for the lookup.
			viewTagDetails(systemComponent.getEquipmentId(),systemComponent.getNickName());
		} else if (mSwitcherIndex == ALL_SERVICE_CALLS_INDEX) {
			ServiceCallData serviceCall = (ServiceCallData) mServiceCallAdapter.getItem(position);
			viewServiceCallDetails(serviceCall);
		}
	}

	/**
	 * Change the selection status of the two buttons.
	 *
	 * @param status1 The selection status of "All Components" button.
	 * @param status2 The selection status of "All Service Calls" button.
	 */
	private void changeSwitcherSelectStatus(boolean status1, boolean status2) {
		mAllServiceCallButton.setSelected(status2);
		mAllComponentsButton.setSelected(status1);
	}

	/**
	 * Handle click on "All Components" button.
	 */
	private void switchToAllComponents() {
		// The list still shows the service-call tab here, so this reads that tab's position; it
		// must run before the adapter is swapped.
		mLastServiceCallScrollPosition=mLoadMoreRefreshLayout.getFirstVisiblePosition();
		mSwitcherIndex = ALL_COMPONENTS_INDEX;
		changeSwitcherSelectStatus(true, false);
		mEmptyView.setText(mComponentsEmptyText);
		getAllComponentsIfNeeded();
		// Runs after the adapter is attached, otherwise the selection would apply to the old tab's
		// rows.
		mContentListView.setSelection(mLastComponentsScrollPosition);
	}

	/**
	 * When "All Components" getting selected, get the data in "All Components" tab.
	 */
	private void getAllComponentsIfNeeded() {
		// The adapter is attached before fetching so the response lands in the visible list.
		mContentListView.setAdapter(mComponentsAdapter);
		if (mAllComponents == null) {
			getAllComponentsFromServer();
		} else {
			mComponentsAdapter.update(mAllComponents);
		}
	}

	/**
	 * Handle click on "All ServiceCalls" button.
	 */
	private void switchToServiceCalls() {
		// Mirrors switchToAllComponents: the components tab's position is read before its adapter
		// is replaced.
		mLastComponentsScrollPosition = mLoadMoreRefreshLayout.getFirstVisiblePosition();
		mSwitcherIndex = ALL_SERVICE_CALLS_INDEX;
		changeSwitcherSelectStatus(false, true);
		mEmptyView.setText(R.string.service_call_list_empty_text);
		getAllServiceCallsIfNeeded();
		mContentListView.setSelection(mLastServiceCallScrollPosition);
	}

	/**
	 * When "All ServiceCalls" getting selected, get the data in "All ServiceCalls" tab.
	 */
	private void getAllServiceCallsIfNeeded() {
		mContentListView.setAdapter(mServiceCallAdapter);
		if (mServiceCalls == null) {
			getAllServiceCallsFromServer();
		} else {
			mServiceCallAdapter.refreshData(mServiceCalls);
		}
	}

	/**
	 * View the service call's details.
	 *
	 * @param serviceCall Selected item.
	 */
	private void viewServiceCallDetails(ServiceCallData serviceCall) {
		if (serviceCall == null) {
			return;
		}
		gotoServiceCallDetailScreen(serviceCall);
	}

	private void gotoServiceCallDetailScreen(ServiceCallData serviceCall) {
		if (serviceCall == null) {
			return;
		}
		Bundle extraData = new Bundle();
		// The call travels as a parcelable extra, and its order id goes to startNextScreen
		// together with the title.
		extraData.putParcelable("com.braverel.pivot.ui.details.ServiceCallDetailsActivity.DETAILS", serviceCall);
		TabletCompat.startNextScreen(getActivity(),
				ServiceCallDetailsActivity.class,
				ServiceCallDetails.class, extraData,
				serviceCall.getServiceOrderId(),
				R.string.title_service_call);
	}

	/**
	 * Pops this fragment when hosted by HomeActivity, otherwise finishes the host activity.
	 */
	private void finish() {
		// Inside HomeActivity the fragment sits on a navigation stack and is popped; any other
		// host is finished outright.
		if (getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).getNavigationController().popFragment();
		} else {
			getActivity().finish();
		}
	}

	private void viewTagDetails(String taggedEquipmentId, String tagNumber) {
		// Components without an equipment id are ignored.
		if (StrUtil.isEmpty(taggedEquipmentId)) {
			return;
		}
		// The tapped component is the equipment that opened this screen, so going back avoids
		// stacking a duplicate of it.
		if (taggedEquipmentId.equals(mCurrentEquipmentId)) {
			backToPreviousTagDetailScreen();
			return;
		}
		// This fragment is passed as the last argument; a GetTag request is then handled by the
		// GetTag branches of requestStarted and requestSuccess.
		TagManager.getInstance().getTagFromServer(taggedEquipmentId, tagNumber,null,false,this);
	}
	
	private void backToPreviousTagDetailScreen(){
		finish();
	}

	private void getSystemViewDataFromServer(boolean isLoadMore) {
		if (mSwitcherIndex == ALL_COMPONENTS_INDEX) {
			// A refresh always requests; a load-more requests only while more pages remain.
			if (!isLoadMore || mHaveMoreComponents) {
				mIsLoadMoreComponents = isLoadMore;
				mHaveMoreComponents = true;
				// A refresh clears the cursor so the server returns the first page, which replaces
				// the list in requestSuccess.
				mLatestEquipment = isLoadMore ? mLatestEquipment : StrUtil.EMPTYSTRING;
				getAllComponentsFromServer();
				return;
			}
		} else if (mSwitcherIndex == ALL_SERVICE_CALLS_INDEX) {
			if (!isLoadMore || mHaveMoreServiceCalls) {
				mIsLoadMoreServiceCalls = isLoadMore;
				mHaveMoreServiceCalls = true;
				mLatestServiceCall = isLoadMore ? mLatestServiceCall : StrUtil.EMPTYSTRING;
				getAllServiceCallsFromServer();
				return;
			}
		} else {
			// An unknown tab index does nothing.
			return;
		}
		
		// Reached only for a load-more with no pages left, so the spinner is stopped without a
		// request.
		mLoadMoreRefreshLayout.setLoadingMore(false);
	}

	/**
	 * Send HTTP request to get all components data from server.
	 */
	private void getAllComponentsFromServer() {
		// The system id is passed as it is, like for GetSystemServiceCalls; the request encodes
		// its query values itself.
		GetSystemComponents getSystemComponents = new GetSystemComponents(getContext(), mSystemId, mLatestEquipment, mPageSize);
		getSystemComponents.setHttpRequestListener(this);
		getSystemComponents.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Send HTTP request to get all service calls data from server.
	 */
	private void getAllServiceCallsFromServer() {
		// This request receives its listener through the constructor rather than
		// setHttpRequestListener.
		GetSystemServiceCalls getSystemServiceCalls = new GetSystemServiceCalls(getContext(), this, mSystemId, mLatestServiceCall, mPageSize);
		getSystemServiceCalls.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == EDIT_NICK_NAME_REQUEST_CODE){
			// A result without data, such as a cancel, changes nothing.
			if(data != null){
				String newName = data.getStringExtra("com.braverel.pivot.ui.details:SINGLE_TEXT_EDIT_RESULT_KEY");
				if(resultCode == Activity.RESULT_OK){
					// An unchanged name sends no request.
					if(mSystemNickName.equals(newName)){
						return;
					}
					mSystemNickName = StrUtil.isEmpty(newName)?mSystemId:newName;
					mSystemNicknameView.setText(mSystemNickName);
					// The new name is shown before the server confirms it; a failure puts the old
					// one back through resetNickName.
					saveSystemNickName();
				}
			}
		}
	}
	

	@Override
	protected void requestStarted(BaseHttpRequestTask<?, ?> httpRequest) {
		// Zero means no dialog, because refresh and load-more show their own indicators.
		int resId = 0;
		if (httpRequest instanceof GetSystemComponents) {
			if (!mIsLoadMoreComponents && !mIsRefreshing) {
				resId = R.string.system_view_activity_get_system_components_waiting_msg;
			}
		} else if (httpRequest instanceof GetSystemServiceCalls) {
			if (!mIsLoadMoreServiceCalls && !mIsRefreshing) {
				resId = R.string.system_view_activity_get_system_service_calls_waiting_msg;
			}
		} else if (httpRequest instanceof GetTag) {
			// A tag lookup always shows a dialog and ignores the paging flags.
			showProgressDialog(getContext().getString(R.string.get_tag_async_task_dialog_text));
			return;
		}
		if (resId != 0) {
			showProgressDialog(resId);
		}
	}
	@Override
	public void networkOffline(BaseHttpRequestTask<?, ?> httpRequest) {
		// A failed nickname save only reverts the name; a failed list load stops every indicator
		// and disables load-more on both tabs until a refresh.
		if(httpRequest instanceof SaveSystemNickName){
			resetNickName();
		}else{
		finishLoadingData();
		mHaveMoreComponents = false;
		mHaveMoreServiceCalls = false;
		}
		super.networkOffline(httpRequest);
	}
	@Override
	protected void requestSuccess(BaseHttpRequestTask<?, ?> httpRequest, Object response) {
		super.requestSuccess(httpRequest, response);
		if (httpRequest instanceof GetSystemComponents) {
			List<GetSystemComponentsResponse.SystemComponent> allComponents = ((GetSystemComponentsResponse) response).getAllComponents();
			// Runs before the list changes and judges the page by the current tab, so a short page
			// ends paging for that tab.
			checkIsNoMoreItems(allComponents);
			if (!allComponents.isEmpty()) {
				// The cursor becomes the last row's id; an empty page keeps the previous cursor.
				mLatestEquipment = allComponents.get(allComponents.size() - 1).getEquipmentId();
			}

			// With a page size of 20, a first page of 20 rows sets the cursor to the 20th id; a
			// load-more returning 7 appends them, making 27, and ends paging.
			if (mIsLoadMoreComponents) {
				mAllComponents.addAll(allComponents);
			} else {
				mAllComponents = (ArrayList<GetSystemComponentsResponse.SystemComponent>) allComponents;
			}
			mComponentsAdapter.update(mAllComponents);
		} else if (httpRequest instanceof GetSystemServiceCalls) {
			List<ServiceCallData> serviceCalls = ((GetSystemServiceCallsResponse) response).getServiceCalls();
			checkIsNoMoreItems(serviceCalls);
			if (!serviceCalls.isEmpty()) {
				mLatestServiceCall = serviceCalls.get(serviceCalls.size() - 1).getServiceOrderId();
			}
			if (mIsLoadMoreServiceCalls) {
				mServiceCalls.addAll(serviceCalls);
			} else {
				mServiceCalls = (ArrayList<ServiceCallData>) serviceCalls;
			}
			mServiceCallAdapter.refreshData(mServiceCalls);
		} else if(httpRequest instanceof GetTag){
			GetEquipmentDetailsResponse responseG = (GetEquipmentDetailsResponse) response;
			GetTag get= (GetTag) httpRequest;
			String tag = get.getTagNum();
			EquipmentData equip = responseG.getEquipmentData();
			// An unknown tag shows a warning that includes the tag number.
			if (equip == null) {
				showAlertDialog(R.string.alertbox_title_warning, R.string.get_service_call_async_task_could_not_find_tag_text, tag);
				return;
			}
			gotoTagDetailScreen(equip);
			// A tag lookup returns early because it started no list loading, so finishLoadingData
			// is skipped.
			return;
		}else{
			if( httpRequest instanceof SaveSystemNickName){
				TagManager.getInstance().refreshTagSystemNickName(mSystemId, mSystemNickName);
				// Reservations are renamed from the previous saved name, so the saved name must be
				// updated only after this call.
				ReservationManager.getInstance().changeSystemNickNameOfMyReservations(mSystemNickNameTempo, mSystemNickName);
				mSystemNickNameTempo = mSystemNickName;
			}
			return;
		}
		
		finishLoadingData();
	}
	@Override
	protected void requestError(BaseHttpRequestTask<?, ?> httpRequest,int statusCode, String failedMsg) {
		super.requestError(httpRequest, statusCode, failedMsg);
		// Same handling as networkOffline: revert the nickname, or stop loading and block
		// load-more.
		if(httpRequest instanceof SaveSystemNickName){
			resetNickName();
		}else{
		finishLoadingData();
		mHaveMoreComponents = false;
		mHaveMoreServiceCalls = false;
		}
	}
	
	private void resetNickName(){
		// Restores the last name the server accepted, both in the field and on screen.
		mSystemNickName = mSystemNickNameTempo;
		mSystemNicknameView.setText(mSystemNickName);
	}

	private void finishLoadingData() {
		// Clears the flags of both tabs regardless of which request ended.
		mIsRefreshing = false;
		mIsLoadMoreComponents = false;
		mIsLoadMoreServiceCalls = false;
		mLoadMoreRefreshLayout.setRefreshing(false);
		mLoadMoreRefreshLayout.setLoadingMore(false);
	}

	private void gotoTagDetailScreen(EquipmentData equip) {
		Bundle args = new Bundle();
		args.putSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA", equip);
		// Marks the tag screen as opened for a component of this system.
		args.putBoolean("com.braverel.pivot.ui.detail.TagDetails.KEY_IS_COMPONENT", true);
		TabletCompat.startNextScreen(getActivity(),
				TagDetailsActivity.class,
				TagDetailsFragment.class, args,
				equip.getmEquipmentId(),
				R.string.fragment_tag_details_title);
	}

	private void goToChangeNickNamePage() {
		Intent intent = new Intent(getActivity(), SingleTextEditActivity.class);
		// The editor is prefilled with the current name and limited to mNickNameLength characters.
		intent.putExtra("com.braverel.pivot.ui.details.EDIT_CONTENT", mSystemNickName);
		intent.putExtra("com.braverel.pivot.ui.details:MAX_LENGTH_LIMIT_KEY", mNickNameLength);
		intent.putExtra("com.braverel.pivot.ui.details:SINGLE_TEXT_EDIT_REQUEST_CODE", EDIT_NICK_NAME_REQUEST_CODE);
		startActivityForResult(intent, EDIT_NICK_NAME_REQUEST_CODE);
	}

	private void saveSystemNickName() {
		// The outcome returns through requestSuccess, requestError or networkOffline as the
		// SaveSystemNickName branch.
		SaveSystemNickName saveNickName = new SaveSystemNickName(getActivity(),mSystemId,mSystemNickName);
		saveNickName.setHttpRequestListener(this);
		saveNickName.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Reload the data of the current tab from server when a Refresh event happened.
	 */
	@Override
	public void onRefresh() {
		// Set before the request starts so requestStarted skips the progress dialog.
		mIsRefreshing = true;
		getSystemViewDataFromServer(false);
	}

	/**
	 * Load the next page of the current tab from server when a LoadMore event happened.
	 */
	@Override
	public void onLoadMore() {
		getSystemViewDataFromServer(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.share_menu, menu);
		// Kept so setEnableShareItem can toggle the item when tabs change.
		shareItem = menu.findItem(R.id.upcoming_history_share);
	}

	/**
	 * If no more items can be got from server for the current tab,
	 * show a toast in the page to tell user.
	 */
	private void checkIsNoMoreItems(List<?> items) {
		boolean isLoadMore = false;
		// Only a short page ends paging; a full page of exactly mPageSize rows leaves it open, and
		// the next empty page closes it.
		if (items.size() < mPageSize) {
			if (mSwitcherIndex == ALL_COMPONENTS_INDEX) {
				mHaveMoreComponents = false;
				isLoadMore = mIsLoadMoreComponents;
			} else {
				mHaveMoreServiceCalls = false;
				isLoadMore = mIsLoadMoreServiceCalls;
			}
			// The no-more-items toast appears only for load-more, not for a first load or a
			// refresh.
			if (isLoadMore) {
				showToast(R.string.load_more_toast_no_more_items);
			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		setEnableShareItem();
	}

	private void setEnableShareItem(){
		// Sharing is offered only on the service-call tab.
		shareItem.setVisible(mSwitcherIndex != ALL_SERVICE_CALLS_INDEX?false:true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item == shareItem){
			// Shares the service calls already loaded in this fragment; with none loaded, an error
			// alert appears instead.
			if(mServiceCalls != null && !mServiceCalls.isEmpty()){
				String titleMsg = mContext.getString(R.string.system_view_share_service_calls,mSystemId);
				SharingDataManager<ServiceCallData> sharingManager = new SharingDataManager<ServiceCallData>(1, titleMsg, mServiceCalls,null, getActivity());
				sharingManager.sendSharingData();
				return super.onOptionsItemSelected(item);
			}else{
				showAlertDialog(R.string.alertbox_title_error,R.string.share_app_content_no_data_text);
				return super.onOptionsItemSelected(item);
			}
		}else{
			return super.onOptionsItemSelected(item);
		}
	}
}
