package com.braverel.pivot.ui.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.TagManager;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.ui.BaseFragment;
import com.braverel.pivot.ui.widgets.TagBriefView;

import java.util.ArrayList;
import java.util.List;

/**
 * Display service calls of the tag's equipment in tabs.
 */
@SuppressLint("InflateParams")
public class ServiceCallsFragment extends BaseFragment implements View.OnClickListener,FragmentTabHost.OnTabChangeListener {
	private final String KEY_IS_SHOW_TAG_DETAIL = "showTagDetail";
	/**
	 * TagBriefView describes a tag and contains a expand/collapse image
	 */
	private TagBriefView mTagBriefView;
	/**
	 * FragmentTabHost which displays one tab of service calls per filter, "Scheduled" & "Near By" or "History" &
	 * "PM only".
	 */
	private FragmentTabHost mTabHost;
	/**
	 * LayoutInflater
	 */
	private LayoutInflater inflater;
	/**
	 * Equipment Nick Name
	 */
	private String mEquipNickName;
	/*Current service call type*/
	private String mServiceCallType;
	private EquipmentData mEquipData;
	//Tag name of tab-set for schedules
    private final String TAG_SCHEDULED_SELF = "this_instrument";
	private final String TAG_SCHEDULED_NEARBY = "nearby_instrument";
	//Tag name of tab-set for history
	private final String TAG_HISTORY_ALL = "all_calls";
	private final String TAG_HISTORY_PM_ONLY = "pm_only";

	public static final String KEY_SERVICE_CALL_TYPE = "com.braverel.ui.details.KEY_SERVICE_CALL_TYPE";
	public static final String KEY_SERVICE_CALL_FILTER = "com.braverel.ui.details.KEY_SERVICE_CALL_FILTER";

	/**
	 * Primitive type int: index Fragment to be shown
	 */
	private int indexFragment = 0;
	/**
	 * isExpanded: whether TagBriefView floats expand or collapse. True is expand, false is collapsed. Default is
	 * collapsed.
	 */
	private boolean isExpanded = false;
	//Builds the tab texts, tab tags and tab arguments for the current service call type
	private ServiceCallFilter mFilter;

	/**
	 * add tab widget
	 *
	 * @param labelId: text of tab
	 * @param tag:     tag of tab
	 * @param cls:     class of Fragment will be added to
	 * @param args     args
	 */
	private void addNewTab(String labelId, String tag, Class<?> cls, Bundle args) {
		View tabIndicatorView = inflater.inflate(R.layout.tab_widget_indicator, null);
		TextView textTitle = (TextView) tabIndicatorView.findViewById(R.id.textview_tab_title);
		textTitle.setText(labelId);
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabIndicatorView);
		mTabHost.addTab(tabSpec, cls, args);
	}

	private void initData() {
		Bundle bundle = getArguments();
		// The equipment data is read with no null check, so this fragment must be created with it
		// in its arguments; otherwise the nickname lookup below throws.
		mEquipData = (EquipmentData) bundle.getSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA");
		mServiceCallType = bundle.getString(KEY_SERVICE_CALL_TYPE);
		mFilter = new ServiceCallFilter(mServiceCallType);
		mEquipNickName = TagManager.getInstance().getDisplayNickNameByEquipmentId(mEquipData.getmEquipmentId(),mEquipData.getmPkiTag());
	}

	/**
	 * Set up Tabs and add to the root view
	 */
	private void setUpTabHost() {
		// The content id has to point inside this layout, and the child fragment manager ties each
		// tab's list fragment to this fragment's lifecycle.
		mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.upcoming_tabhost_content);
		// Drops any tabs from an earlier view so the loop below never adds a duplicate tag.
		mTabHost.clearAllTabs();
		// One tab per entry in the text list; the label list is filled from the same type and has
		// the same length, so index i matches in both. An unknown type leaves both lists empty and
		// no tab is added.
		for (int i = 0;i<mFilter.getTabTextList().size();i++){
			Bundle bundle = mFilter.generateBundle(i, mEquipData);
			addNewTab(mFilter.getTabTextList().get(i), mFilter.getTabLabelList().get(i), ServiceCallsListFragment.class, bundle);
		}
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.details_upcoming;
	}

    @Override
    protected void init(Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        initData();
        mTagBriefView = (TagBriefView) findViewById(R.id.layout_expand);
        mTagBriefView.setContent(mEquipData, mEquipNickName);
		// The inflater must be set before setUpTabHost, because addNewTab uses it for every
		// indicator view.
		inflater = getLayoutInflater(savedInstanceState);
		mTabHost = (FragmentTabHost) findViewById(R.id.upcoming_tabhost);
		setUpTabHost();
		// indexFragment survives view recreation because the instance is retained, so the last
		// chosen tab is shown again.
		mTabHost.setCurrentTab(indexFragment);
		mTabHost.setOnTabChangedListener(this);
		if (savedInstanceState != null) {
			isExpanded = savedInstanceState.getBoolean(KEY_IS_SHOW_TAG_DETAIL);
		}
        // The expanded state is applied only after setContent, so the brief view already has data
        // to show.
        if (isExpanded) {
            mTagBriefView.setExpandState(isExpanded);
            mTagBriefView.expandTagDetailBrief();
        }
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		// With the instance retained, fields such as indexFragment keep their values across
		// configuration changes; only the expanded flag is read back from the saved state.
		setRetainInstance(true);

		if (savedInstanceState != null) {
			isExpanded = (boolean) savedInstanceState.getBoolean(KEY_IS_SHOW_TAG_DETAIL);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// The popup is dismissed before the view goes away, so it is not left attached to a window
		// that no longer exists.
		mTagBriefView.dismissPopupWindow();
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The view's own state is saved rather than isExpanded, because the user can toggle the
		// view after init.
		outState.putBoolean(KEY_IS_SHOW_TAG_DETAIL, mTagBriefView.isExpanded());

	}

	@Override
	public void onTabChanged(String tabId) {
		// Recorded so init can restore the same tab the next time the view is built.
		indexFragment = mTabHost.getCurrentTab();

	}

    //Service call filter which decides the tabs shown for a service call type
	private class ServiceCallFilter{
		//Service call type, scheduled or history
		String type;
		List<String> tabTextList;
		List<String> tabLabelList;

		public ServiceCallFilter(String type){
			this.type = type;
			tabTextList = new ArrayList<>();
			tabLabelList = new ArrayList<>();
			//Generate Tab text according to type
			generateTabTextList(type);
			//Generate Tag label according to type
			generateTabLabelList(type);
		}

		private void generateTabLabelList(String type){
			if ("com.braverel.ui.details.SCHEDULED".equals(type)){
				tabLabelList.add(TAG_SCHEDULED_SELF);
				tabLabelList.add(TAG_SCHEDULED_NEARBY);
			}else if ("com.braverel.ui.details.HISTORY".equals(type)){
				tabLabelList.add(TAG_HISTORY_ALL);
				tabLabelList.add(TAG_HISTORY_PM_ONLY);
			}else {
				return;
			}
		}

		private void generateTabTextList(String type){
			if ("com.braverel.ui.details.SCHEDULED".equals(type)){
				tabTextList.add(getString(R.string.layout_details_service_call_btn_tag_text));
				tabTextList.add(getString(R.string.layout_details_service_call_btn_near_by_text));
			}else if ("com.braverel.ui.details.HISTORY".equals(type)){
				tabTextList.add(getString(R.string.layout_details_history_btn_all_calls_text));
				tabTextList.add(getString(R.string.layout_details_history_btn_pm_only_text));
			}else {
				return;
			}
		}

		/**
		 * The filter flag is true only for the second tab (index 1), so "Near By" or "PM only" get
		 * true. args[0] must be an EquipmentData; any other type throws ClassCastException.
		 */
		public Bundle generateBundle(int tabIndex, Object... args){
			Bundle bundle = new Bundle();
			bundle.putString(KEY_SERVICE_CALL_TYPE, type);
			bundle.putBoolean(KEY_SERVICE_CALL_FILTER, tabIndex == 1);
			// Stored under the same key that ServiceCallsListFragment reads its equipment from.
			bundle.putSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA", (EquipmentData) args[0]);
			return bundle;
		}

		public List<String> getTabLabelList() {
			return tabLabelList;
		}

		public List<String> getTabTextList() {
			return tabTextList;
		}
	}
}
