/*
 * Hosts the main four-tab screen (home, instrument, reservation, chat) in a FragmentTabHost and
 * shows or hides the reservation and chat tabs according to the user's permissions. It also runs a
 * background sync of favorites, followed items and reservations, tracked in the bit set
 * mSyncFinishFlag. doSynchronization clears the pending bits, and the HTTP callbacks
 * (requestStarted, requestSuccess, requestError, networkOffline) set each bit back and refresh the
 * matching child page. The shared progress dialog closes only once all three bits are set. A
 * broadcast receiver, registered from onCreate to onDestroy, triggers resyncs and badge updates,
 * and a chain of overlay help bubbles walks the user through the screen, each bubble hidden by a
 * blocked touch that starts the next.
 */
package com.braverel.pivot.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.braverel.pivot.ChatManager;
import com.braverel.pivot.R;
import com.braverel.pivot.ReservationManager;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.TagManager;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetFollowedWithNotification;
import com.braverel.pivot.data.parser.GetReservationsOfMy;
import com.braverel.pivot.data.parser.GetTag;
import com.braverel.pivot.data.parser.GetUserFavorites;
import com.braverel.pivot.data.parser.response.GetEquipmentDetailsResponse;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.BaseFragment;
import com.braverel.pivot.ui.HttpRequestFragment;
import com.braverel.pivot.ui.OverlayHelpHelper;
import com.braverel.pivot.ui.chat.Chat;
import com.braverel.pivot.ui.details.ServiceCallsActivity;
import com.braverel.pivot.ui.details.TagDetailsActivity;
import com.braverel.pivot.ui.details.TagDetailsFragment;
import com.braverel.pivot.ui.notification.NotificationActivity;
import com.braverel.pivot.ui.reservation.ReservationFilterFragment;
import com.braverel.pivot.ui.reservation.ReservationFragment;

/**
 * The host activity must implement BaseFragment.OnFragmentComponentClickListener, because init
 * casts it and both tab changes and resyncs report through it.
 */
public class Home extends HttpRequestFragment implements TabHost.OnTabChangeListener {
	public static final String HOME_TAG = "HomePage";
	public static final String CHAT_TAG = "Chat";
	public static final String INSTRUMENT_TAG = "Instrument";
	public static final String RESERVATION_TAG = "Reservation";
	
	/**
	 * Actions handled by mRefreshViewReceiver; INTENT_KEY_BADGET_COUNT carries the count for the
	 * two count-changed actions.
	 */
	public static final String ACTION_NOTIFICATION_COUNT_CHANGED = "com.braverel.pivot.ACTION_NOTIFICATION_COUNT_CHANGED";
	public static final String ACTION_DO_SYNCHRONIZATION = "com.braverel.pivot.ACTION_DO_SYNCHRONIZATION";
	public static final String ACTION_CHAT_COUNT_CHANGED = "com.braverel.pivot.ACTION_CHAT_COUNT_CHANGED";
	public static final String INTENT_KEY_BADGET_COUNT = "com.braverel.pivot.INTENT_KEY_BADGET_COUNT";
	
	/**
	 * One bit per tracked sync task. A set bit means that task is done, so the full mask 0x7 means
	 * nothing is pending. Chat and notification fetches have no bit.
	 */
	private static final short FLAG_FAVORITES_SYNC_FINISHED = 0x0001;
	private static final short FLAG_FOLLOWED_SYNC_FINISHED = 0x0002;
	private static final short FLAG_RESERVATION_SYNC_FINISHED = 0x0004;
	private static final short FLAG_SYNC_FINISHED_MASK = 0x0007;
	
	public FragmentTabHost mTabHost;
	
	private ImageView mFollowedBadge;
	private ImageView mChatBadge;
	
	private UserManager mUserManager;
	/**
	 * Holds the finish bits above. init sets it to the full mask so the dialog can close before
	 * any sync has run.
	 */
	private short mSyncFinishFlag;
	/**
	 * Set by the resync broadcast. It is cleared once the first tab is selected, either at once by
	 * refreshTabHost while resumed or later by onResume.
	 */
	private boolean needRefreshTabHost = false;
	private BaseFragment.OnFragmentComponentClickListener mItemClickListener;
	/**
	 * mIsHelperShown becomes true when any help bubble hides, and mIsShowHelperLater defers the
	 * help. initOverlay runs only when both are false, and both survive recreation through
	 * onSaveInstanceState.
	 */
	private boolean mIsHelperShown = false;
	private boolean mIsShowHelperLater = false;

	public Home() {
		mUserManager = UserManager.getInstance();
	}
	
	@SuppressLint("InflateParams")
	private void addTab(String labelId, String tag, Class<?> c, Bundle args) {
        // Create a new TabSpec using tab host
		View tabIndicatorView = LayoutInflater.from(getContext()).inflate(R.layout.tab_widget_indicator_home, null);

		TextView tabTitleView = (TextView)tabIndicatorView.findViewById(R.id.textview_tab_title);
		ImageView badgetCounterView = (ImageView)tabIndicatorView.findViewById(R.id.imageView_badget);

		ImageView tabIcon = (ImageView)tabIndicatorView.findViewById(R.id.home_tab_icon);
		ImageView badgetImageView = (ImageView)tabIndicatorView.findViewById(R.id.imageView_badget);
		tabTitleView.setText(labelId);
		tabTitleView.setSingleLine(true);
		// Compares by reference with ==, which matches only because setupTabs passes these
		// constant objects. An unknown tag keeps the icon from the inflated layout.
		if(HOME_TAG==tag){
			tabIcon.setImageResource(R.drawable.tab_home_selector);
		}else if(INSTRUMENT_TAG==tag){
			tabIcon.setImageResource(R.drawable.tab_instrument_selector);
		}else if(CHAT_TAG==tag){
			tabIcon.setImageResource(R.drawable.tab_chat_selector);
			// Keeps the chat tab's badge so refreshChatBadgeCount can toggle it; that method
			// relies on this tab having been added first.
			mChatBadge = badgetImageView;
		}else if(RESERVATION_TAG==tag){
			tabIcon.setImageResource(R.drawable.tab_reservation_selector);
		}
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabIndicatorView);
        mTabHost.addTab(tabSpec, c, args);
    }
	
	/**
	 * Loads local notification data, then sends server requests with this fragment as the
	 * callback, so their results arrive in the request* and networkOffline overrides.
	 */
	private void doSynchronization() {
		TagManager tagManager = TagManager.getInstance();
		tagManager.retrieveNotificationDataFromLocal(true);
		tagManager.getFavoritesFromServer(this);
		// get unread notification count first
		tagManager.getNotificationListFromServer(this, true);
		// Toggle the pending-task bits; syncFinished sets them again when each task ends
		mSyncFinishFlag ^= FLAG_FAVORITES_SYNC_FINISHED;
		// Starting from the full mask 0x7, the two XORs give 0x6 and then 0x4, so only the
		// reservation bit stays set until its task starts.
		mSyncFinishFlag ^= FLAG_FOLLOWED_SYNC_FINISHED;
		if(mUserManager.isAllowReservation()){
			// Its bit is cleared in requestStarted: no request is sent for a month already fetched.
			ReservationManager.getInstance().getMyReservations(System.currentTimeMillis(), this);
		}else {
			// No reservation request is made here, so the reservation bit is marked done and is
			// not waited on.
			mSyncFinishFlag |= FLAG_RESERVATION_SYNC_FINISHED;
		}
		if (mUserManager.isAllowChat()) {
			// Chat conversations have no finish bit and take no part in isSyncFinished.
			ChatManager.getInstance().getCompletedConversationsFromServer(getActivity(), 0L, this);
		}
	}

	private void initViews() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		setupTabs();
	}
	
	/**
	 * True only when the flag equals 0x7 exactly, i.e. all three bits are set. For example, 0x3 ^
	 * 0x7 = 0x4, which is not zero, so the sync is not finished.
	 */
	private boolean isSyncFinished() {
		return ((mSyncFinishFlag ^ FLAG_SYNC_FINISHED_MASK) == 0);
	}
	
	/**
	 * When chat is disabled the badge is left as it is; otherwise a count of 0 or below hides it.
	 */
	private void refreshChatBadgeCount(int unreadConvCount) {
		if (mUserManager.isAllowChat()) {
			mChatBadge.setVisibility(unreadConvCount > 0 ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Each refresh*View method returns early while the fragment is detached. The child page is
	 * looked up by its tab tag and may be absent if that tab has not been created yet.
	 */
	private void refreshFavoriteView() {
		if (!isAdded())
			return;

		FragmentManager fm = this.getFragmentManager();
		InstrumentPage instrumentPageFrag = (InstrumentPage)fm.findFragmentByTag(INSTRUMENT_TAG);
		if (instrumentPageFrag != null) {
			instrumentPageFrag.updateFavourite();
		}
	}

	private void refreshFollowedView() {
		if (!isAdded())
			return;

		FragmentManager fm = this.getFragmentManager();
		InstrumentPage instrumentPageFrag = (InstrumentPage)fm.findFragmentByTag(INSTRUMENT_TAG);
		if (instrumentPageFrag != null) {
			instrumentPageFrag.updateFollow();
		}
	}
	private void refreshReservationView() {
		if (!isAdded())
			return;
		// On a tablet no refresh is made. setupTabs puts ReservationFilterFragment rather than
		// ReservationFragment in this tab when the activity's isTablet is true.
		if (MyApplication.isRunningInTablet())
		{
			return;
		}

		FragmentManager fm = this.getFragmentManager();
		ReservationFragment ReservationFrag = (ReservationFragment)fm.findFragmentByTag(RESERVATION_TAG);
		if (ReservationFrag != null) {
			ReservationFrag.refreshReservation(System.currentTimeMillis());
		}
	}

	/**
	 * Child indices follow the addTab order in setupTabs: 2 is reservation and 3 is chat. The
	 * first tab is selected only while resumed; otherwise needRefreshTabHost stays set for
	 * onResume.
	 */
	private void refreshTabHost() {
		if (mUserManager.isAllowReservation()) {
			mTabHost.getTabWidget().getChildTabViewAt(2).setVisibility(View.VISIBLE);
		} else {
			mTabHost.getTabWidget().getChildTabViewAt(2).setVisibility(View.GONE);
		}

		if (mUserManager.isAllowChat()) {
			mTabHost.getTabWidget().getChildTabViewAt(3).setVisibility(View.VISIBLE);
		} else {
			mTabHost.getTabWidget().getChildTabViewAt(3).setVisibility(View.GONE);
		}
		if (this.isResumed()) {
			mTabHost.setCurrentTab(0);
			needRefreshTabHost = false;
		}
	}
	private BroadcastReceiver mRefreshViewReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_NOTIFICATION_COUNT_CHANGED.equals(action)) {
				// -1 means the intent carried no count, so the count is recomputed. An explicit
				// count is not used here.
				int count = intent.getIntExtra(INTENT_KEY_BADGET_COUNT, -1);
				if (count == -1) {
					TagManager.getInstance().calculateUnreadNotificationCount();
				}
			} else if (ACTION_DO_SYNCHRONIZATION.equals(action)) {
				// Set first so that onResume can select the first tab if refreshTabHost cannot,
				// because the fragment is not resumed.
				needRefreshTabHost = true;
				resetLogo();
				refreshTabHost();
				doSynchronization();
				// Reports "Switch_right_pane" to the host listener with a null view and no tab id.
				mItemClickListener.onComponentClicked(Home.this,null,"Switch_right_pane");
			} else if (ACTION_CHAT_COUNT_CHANGED.equals(action)) {
				// A missing count defaults to 0, which hides the chat badge.
				int count = intent.getIntExtra(INTENT_KEY_BADGET_COUNT, 0);
				refreshChatBadgeCount(count);
			}
		}
	};

	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter(ACTION_NOTIFICATION_COUNT_CHANGED);
		filter.addAction(ACTION_DO_SYNCHRONIZATION);
		filter.addAction(ACTION_CHAT_COUNT_CHANGED);
		// Registered on the application context; onDestroy unregisters it through the same
		// context.
		MyApplication.getContext().registerReceiver(mRefreshViewReceiver, filter);
	}

	private void resetLogo() {
		// The cast assumes the host activity is a HomeActivity.
		HomeActivity homeActivity = (HomeActivity)getActivity();
		homeActivity.showLogo();
	}

	private void setTabDividerSpacing() {
	    TabWidget tabWidget = mTabHost.getTabWidget();
	    // Child 1 is the instrument tab. It gets equal left and right margins from
	    // tabwidget_tab_padding, and requestLayout applies them.
	    LinearLayout.LayoutParams tab_right_padding = (LinearLayout.LayoutParams)tabWidget.getChildAt(1).getLayoutParams();
	    tab_right_padding.setMargins(getResources().getDimensionPixelOffset(R.dimen.tabwidget_tab_padding), 0, getResources().getDimensionPixelOffset(R.dimen.tabwidget_tab_padding), 0);
	    tabWidget.requestLayout();
    }
	
	private void setupTabs() {
		// The order of the addTab calls fixes the tab indices used elsewhere: 1 in
		// showInstrumentOverlayHelp and 2 and 3 in refreshTabHost.
		mTabHost.setup(getContext(), getFragmentManager(), R.id.realtabcontent);
		addTab(this.getString(R.string.tab_home), HOME_TAG, HomePage.class, null);
		addTab(this.getString(R.string.layout_details_instrument_title), INSTRUMENT_TAG, InstrumentPage.class, null);
		addTab(this.getString(R.string.reservation_title), RESERVATION_TAG, ((BaseActivity)this.getActivity()).isTablet()? ReservationFilterFragment.class : ReservationFragment.class, null);
		addTab(this.getString(R.string.home_tab_chat), CHAT_TAG, Chat.class, null);
		mTabHost.setOnTabChangedListener(this);
		// Must run after all four tabs exist, because it indexes children 2 and 3.
		refreshTabHost();
	}
	
	/**
	 * OR only sets bits, so a second completion for the same task leaves the flag unchanged.
	 */
	private synchronized void syncFinished(short finishedFlag) {
		mSyncFinishFlag |= finishedFlag;
	}

	private void viewTagDetails(EquipmentData eqData, boolean isGeoChanged) {
		Bundle args = new Bundle();
		// Passes the equipment data and whether its location changed. The screen also gets the id
		// from getmPkiTag and the tag-details title.
		args.putSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA", eqData);
		args.putBoolean("com.braverel.pivot.ui.detail.TagDetails.KEY_IS_GEO_CHANGED", isGeoChanged);
		
    	TabletCompat.startNextScreen(
    			this.getActivity(), TagDetailsActivity.class, TagDetailsFragment.class, args,
    			eqData.getmPkiTag(), R.string.fragment_tag_details_title, 1);
	}

	/**
	 * All sync callbacks reach this method, so the shared progress dialog stays up until every
	 * finish bit is set. A successful GetTag skips this check by calling super.dismissDialog
	 * directly.
	 */
	@Override
	public void dismissDialog() {
		if (isSyncFinished()) {
			// Dismiss the dialog after all synchronization tasks are finished

			super.dismissDialog();
		}
	}
	@Override
	protected int getContentViewResourceId() {
		return R.layout.home;
	}
	
	public String getCurrentFocusTabTag(){
		return mTabHost.getCurrentTabTag();		
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		// Throws ClassCastException if the host activity does not implement the listener.
		mItemClickListener = ((BaseFragment.OnFragmentComponentClickListener) getActivity());

		mSyncFinishFlag = FLAG_SYNC_FINISHED_MASK;
		initViews();
		// Refresh chat badge count
		refreshChatBadgeCount(ChatManager.getInstance().getConversationUnreadCount());
	}

	/**
	 * Starts the help chain only when help is neither shown nor deferred. If notification help was
	 * seen before, the chain starts at the home page step.
	 */
	public void initOverlay() {
		if (!mIsHelperShown && !mIsShowHelperLater) {
			if (!OverlayHelpHelper.isOverlayHelpHasShown(NotificationActivity.class)) {
				ShowcaseView.Builder showcaseViewBuilder = OverlayHelpHelper.showHelp(
						(BaseActivity) this.getActivity(),
						NotificationActivity.class, HomePage.notificationLayout, -1, R.string.fragment_notification_list_title);
				final ShowcaseView showcaseView = showcaseViewBuilder.build();
				showcaseView.setDetailTextAlignment(Layout.Alignment.ALIGN_NORMAL);
				showcaseView.forceTextPosition(1);
				showcaseView.setOnShowcaseEventListener(new OnShowcaseEventListener() {

					@Override
					public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

					}

					@Override
					public void onShowcaseViewHide(ShowcaseView showcaseView) {
						mIsHelperShown = true;
					}

					@Override
					public void onShowcaseViewShow(ShowcaseView showcaseView) {

					}

					@Override
					public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
						// The guard stops repeated blocked touches from hiding the bubble again
						// and starting the next step more than once; onResume clears it.
						if(!isNotificationHelphide) {
							isNotificationHelphide = true;
							showcaseView.hide();
							showHomePageOverlayHelp();
						}
					}
				});
				showcaseView.hideButton();
			} else {
				showHomePageOverlayHelp();
			}
		}
	}

	@Override
	protected boolean isReuseRootView() {
		return false;
	}

	@Override
	public void networkOffline(BaseHttpRequestTask<?, ?> task) {
		// Going offline counts as finished for that task, so the dialog can still close. The base
		// offline handling runs only after all three tasks have reported.
		if (task instanceof GetUserFavorites){
			syncFinished(FLAG_FAVORITES_SYNC_FINISHED);
			refreshFavoriteView();

		} else if (task instanceof GetFollowedWithNotification){
			syncFinished(FLAG_FOLLOWED_SYNC_FINISHED);
			refreshFollowedView();
		} else if(task instanceof GetReservationsOfMy){
			syncFinished(FLAG_RESERVATION_SYNC_FINISHED);
		}
		if (isSyncFinished()) {
			super.networkOffline(task);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Handler handler = new Handler();
		// Runs initOverlay 300 ms after the activity is created rather than immediately.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initOverlay();
			}
		}, 300);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance is not recreated on configuration changes, so onCreate, and with it
		// the receiver registration, runs once per instance.
		this.setRetainInstance(true);
		this.setHasOptionsMenu(true);
		registerBroadcastReceiver();

		// The keys match those written in onSaveInstanceState.
		if (savedInstanceState != null) {
			mIsHelperShown = savedInstanceState.getBoolean("Home:mIsHelperShown");
			mIsShowHelperLater = savedInstanceState.getBoolean("Home:mIsShowHelperLater");
		}
	}
	
	@Override
	public void onDestroy() {
		MyApplication.getContext().unregisterReceiver(mRefreshViewReceiver);
		super.onDestroy();
	}

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
	public void onResume() {
		super.onResume();
		// Makes the switch to the first tab that a resync could not make while the fragment was
		// not resumed.
		if (needRefreshTabHost) {
			needRefreshTabHost = false;
			mTabHost.setCurrentTab(0);
		}
		// Resetting these lets each help step's blocked-touch handler fire again after the user
		// returns to the screen.
		isNotificationHelphide = false;
		isEditHelphide = false;
		isAddHelphide = false;
		isInstrumentHelphide = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("Home:mIsHelperShown", mIsHelperShown);
		outState.putBoolean("Home:mIsShowHelperLater", mIsShowHelperLater);
	}

	@Override
	public void onTabChanged(String tabId) {
		int itemIndex;
		// itemIndex is only an analytics code, not the tab position. For example, chat is 1 here
		// but tab 3 in setupTabs.
		switch (tabId) {
			case HOME_TAG:
				itemIndex = 0;
				break;
			case CHAT_TAG:
				itemIndex = 1;
				break;
			case RESERVATION_TAG:
				itemIndex = 2;
				break;
			case INSTRUMENT_TAG:
				itemIndex = 3;
				break;
			default:
				itemIndex =-1;
		}
		switch (itemIndex) {
			case 0:// Home
				MyApplication.recordAnalyticsEvent("View New Home Tab");
				break;
			case 1:// Chat
				MyApplication.recordAnalyticsEvent("View Chat Sessions");
				break;
			case 2:
				MyApplication.recordAnalyticsEvent("View All Reservations");
				break;
			case 3:
				MyApplication.recordAnalyticsEvent("View New Instrument Tab");
				// Selecting the instrument tab also asks its page, if it exists, to show its own
				// help.
				FragmentManager fm = this.getFragmentManager();
				InstrumentPage instrumentPageFrag = (InstrumentPage) fm.findFragmentByTag(INSTRUMENT_TAG);
				if (instrumentPageFrag != null) {
					instrumentPageFrag.showInstrumentHelp();
				}
				break;
		}
		// Every tab change, including an unknown tag, is reported to the host with the tab host
		// and the tag.
		mItemClickListener.onComponentClicked(this, mTabHost,
				"Switch_right_pane",
				tabId);
	}
	
	@Override
	protected void requestError(BaseHttpRequestTask<?, ?> task, int errorCode, String message) {
		// Tag lookups are not sync tasks. A blank message shows the could-not-find text formatted
		// with the tag number; otherwise the server's message is shown.
		if (task instanceof GetTag) {
			GetTag getTagTask = (GetTag)task;
			String tagNum = getTagTask.getTagNum();
			if (StrUtil.isEmpty(message)) {
				this.showAlertDialog(R.string.alertbox_title_warning,
						R.string.get_service_call_async_task_could_not_find_tag_text, tagNum);
			} else {
				this.showAlertDialog(getContext().getString(R.string.alertbox_title_warning), message);
			}
		} else if (task instanceof GetUserFavorites){
			syncFinished(FLAG_FAVORITES_SYNC_FINISHED);
			refreshFavoriteView();

		} else if (task instanceof GetFollowedWithNotification){
			syncFinished(FLAG_FOLLOWED_SYNC_FINISHED);
			refreshFollowedView();
		} else if(task instanceof GetReservationsOfMy){
			syncFinished(FLAG_RESERVATION_SYNC_FINISHED);
		}
		// Goes through the overridden dismissDialog, so the dialog closes only when all sync bits
		// are set.
		this.dismissDialog();
	}
	
	@Override
	protected void requestStarted(BaseHttpRequestTask<?, ?> task) {
		if (task instanceof GetTag) {
			this.showProgressDialog(this.getString(R.string.get_tag_async_task_dialog_text));
		} else {
			// Clears the reservation bit when its request actually starts; for example, 0x4
			// becomes 0x0. The task then stays pending until requestSuccess, requestError or
			// networkOffline sets the bit again.
			if (task instanceof GetReservationsOfMy) mSyncFinishFlag &= ~FLAG_RESERVATION_SYNC_FINISHED;
			this.showProgressDialog(R.string.sync_recents_favorites_dialog_text);
		}
	}
	
	@Override
	protected void requestSuccess(BaseHttpRequestTask<?, ?> task, Object result) {
		if (task instanceof GetTag) {
			// Closes the tag dialog directly, without the sync-bit check in the override.
			super.dismissDialog();
			GetTag getTagTask = (GetTag)task;
			String tagNum = getTagTask.getTagNum();
			GetEquipmentDetailsResponse response = (GetEquipmentDetailsResponse)result;
			final EquipmentData eqData = response.getEquipmentData();
			// A response without equipment gives the same could-not-find warning as a
			// blank-message error.
			if (eqData == null) {
				this.showAlertDialog(R.string.alertbox_title_warning,
						R.string.get_service_call_async_task_could_not_find_tag_text, tagNum);
			} else {
				viewTagDetails(eqData, response.isLocationChanged());
			}
		} else if (task instanceof GetUserFavorites){
			syncFinished(FLAG_FAVORITES_SYNC_FINISHED);
			refreshFavoriteView();

		} else if (task instanceof GetFollowedWithNotification){
			syncFinished(FLAG_FOLLOWED_SYNC_FINISHED);
			refreshFollowedView();
		} else if(task instanceof GetReservationsOfMy){
			syncFinished(FLAG_RESERVATION_SYNC_FINISHED);
			refreshReservationView();
		}
		// Base success handling runs for every task type, after any finish bit has been set.
		super.requestSuccess(task, result);
	}

	/**
	 * true gives later=true and shown=false; false gives later=false and shown=true. Either way
	 * initOverlay skips: after true until a show step clears mIsShowHelperLater, after false until
	 * this is called with true.
	 */
	public void setShowHelperAgain(boolean showHelperAgain) {
		mIsShowHelperLater = showHelperAgain;
		mIsHelperShown = !showHelperAgain;
	}

	/**
	 * Step after the edit-profile bubble when service data is visible. It does nothing if HomePage
	 * has no add_service_call view, which ends the chain.
	 */
	public void showAddServiceCallOverlayHelp() {
		if (HomePage.add_service_call != null) {
			ShowcaseView.Builder showcaseViewBuilder = OverlayHelpHelper.showHelp(
					(BaseActivity) this.getActivity(),
					ServiceCallsActivity.class, HomePage.add_service_call, -1, R.string.overlay_help_home_addcall);
			final ShowcaseView showcaseView = showcaseViewBuilder.build();
			showcaseView.hideButton();
			showcaseView.setDetailTextAlignment(Layout.Alignment.ALIGN_NORMAL);
			showcaseView.forceTextPosition(1);
			showcaseView.setOnShowcaseEventListener(new OnShowcaseEventListener() {

				@Override
				public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

				}

				@Override
				public void onShowcaseViewHide(ShowcaseView showcaseView) {
					mIsHelperShown = true;
				}

				@Override
				public void onShowcaseViewShow(ShowcaseView showcaseView) {

				}

				@Override
				public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
					// The isInstrumentHelphide guard is read in this step. A blocked touch hides
					// the bubble and moves on to the instrument tab help.
					if(!isInstrumentHelphide) {
						isInstrumentHelphide = true;
						showcaseView.hide();
						showInstrumentOverlayHelp();
					}
				}
			});
			// Cleared only when a bubble is actually built, in this and every other show step.
			mIsShowHelperLater = false;
		}
	}

	/**
	 * Step after the home page bubble. It does nothing if HomePage has no profile-edit view.
	 */
	public void showEditUserProfileOverlayHelp() {
		if (HomePage.mProfile_edit_layout != null) {
			ShowcaseView.Builder showcaseViewBuilder = OverlayHelpHelper.showHelp(
					(BaseActivity) this.getActivity(), HomePage.class,
					HomePage.mProfile_edit_layout, -1, R.string.overlay_help_home_edit);
			final ShowcaseView showcaseView = showcaseViewBuilder.build();
			showcaseView.hideButton();
			showcaseView.setDetailTextAlignment(Layout.Alignment.ALIGN_NORMAL);
			showcaseView.forceTextPosition(1);
			showcaseView.setOnShowcaseEventListener(new OnShowcaseEventListener() {

				@Override
				public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

				}

				@Override
				public void onShowcaseViewHide(ShowcaseView showcaseView) {
					mIsHelperShown = true;
				}

				@Override
				public void onShowcaseViewShow(ShowcaseView showcaseView) {

				}

				@Override
				public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
					// The isAddHelphide guard is read in this step. The next step depends on
					// isServiceDataHidden: add-service-call help when the data is shown, otherwise
					// straight to instrument help.
					if(!isAddHelphide) {
						isAddHelphide = true;
						showcaseView.hide();
						if (!UserManager.getInstance().isServiceDataHidden()) {
							showAddServiceCallOverlayHelp();
						} else {
							showInstrumentOverlayHelp();
						}
					}
				}
			});
			mIsShowHelperLater = false;
		}
	}
	/**
	 * Step after the notification bubble, or the first step once notification help has been seen.
	 * It does nothing if mHome_spotfire is null.
	 */
	public void showHomePageOverlayHelp() {
		if (HomePage.mHome_spotfire != null) {
			ShowcaseView.Builder showcaseViewBuilder = OverlayHelpHelper.showHelp(
					(BaseActivity) this.getActivity(), Home.class,
					HomePage.mHome_spotfire, -1, R.string.overlay_help_home_spotfire);
			// The drawer is sized from the anchor's measured width and height; an anchor that has
			// not been measured yet gives 0 for both.
			showcaseViewBuilder.setShowcaseDrawer(new Favourites.LongPressHelperDrawer(getResources(), HomePage.mHome_spotfire
					.getMeasuredWidth(), HomePage.mHome_spotfire.getMeasuredHeight()));
			final ShowcaseView showcaseView = showcaseViewBuilder.build();
			showcaseView.hideButton();
			showcaseView.setDetailTextAlignment(Layout.Alignment.ALIGN_NORMAL);
			showcaseView.forceTextPosition(1);
			showcaseView.setOnShowcaseEventListener(new OnShowcaseEventListener() {

				@Override
				public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

				}

				@Override
				public void onShowcaseViewHide(ShowcaseView showcaseView) {
					mIsHelperShown = true;
				}

				@Override
				public void onShowcaseViewShow(ShowcaseView showcaseView) {

				}

				@Override
				public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
					// The isEditHelphide guard is read in this step; a blocked touch moves on to
					// the edit-profile help.
					if(!isEditHelphide) {
						isEditHelphide = true;
						showcaseView.hide();
						showEditUserProfileOverlayHelp();
					}
				}
			});
			mIsShowHelperLater = false;
		}
	}

	/**
	 * Last step, skipped once OverlayHelpHelper records it as shown. It is anchored on tab child
	 * 1, the instrument tab.
	 */
	public void showInstrumentOverlayHelp() {
		if (!OverlayHelpHelper.isOverlayHelpHasShown(InstrumentPage.class)) {
			ShowcaseView.Builder showcaseViewBuilder = OverlayHelpHelper.showHelp(
					(BaseActivity) this.getActivity(), InstrumentPage.class,
					mTabHost.getTabWidget().getChildTabViewAt(1), -1, R.string.overlay_help_home_instrument);
			final ShowcaseView showcaseView = showcaseViewBuilder.build();
			showcaseView.hideButton();
			showcaseView.setDetailTextAlignment(Layout.Alignment.ALIGN_NORMAL);
			showcaseView.forceTextPosition(1);
			showcaseView.setOnShowcaseEventListener(new OnShowcaseEventListener() {

				@Override
				public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

				}

				@Override
				public void onShowcaseViewHide(ShowcaseView showcaseView) {
					mIsHelperShown = true;
				}

				@Override
				public void onShowcaseViewShow(ShowcaseView showcaseView) {

				}

				// There is no one-shot guard here. Each blocked touch hides the bubble and, if the
				// instrument page exists, calls its updateShowHelperLater.
				@Override
				public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
					showcaseView.hide();
					FragmentManager fm = getFragmentManager();
					InstrumentPage instrumentPageFrag = (InstrumentPage) fm.findFragmentByTag(INSTRUMENT_TAG);
					if (instrumentPageFrag != null) {
						instrumentPageFrag.updateShowHelperLater();
					}
				}
			});
			mIsShowHelperLater = false;
		}
	}

	/**
	 * One-shot guards for the blocked-touch handlers, named after a different step than the one
	 * they guard. isNotificationHelphide is read in the notification bubble, isEditHelphide in the
	 * home page bubble, isAddHelphide in the edit bubble, and isInstrumentHelphide in the
	 * add-service-call bubble.
	 */
	boolean isNotificationHelphide = false;
	boolean isEditHelphide = false;
	boolean isAddHelphide = false;
	boolean isInstrumentHelphide = false;
	/**
	 * Same start as initOverlay but without its shown/deferred guard, so it runs even when help
	 * was shown or deferred.
	 */
	@Override
	public void showOverlayHelp() {
		if (!OverlayHelpHelper.isOverlayHelpHasShown(NotificationActivity.class)) {
			ShowcaseView.Builder showcaseViewBuilder = OverlayHelpHelper.showHelp(
					(BaseActivity) this.getActivity(),
					NotificationActivity.class, HomePage.notificationLayout, -1, R.string.fragment_notification_list_title);
			final ShowcaseView showcaseView = showcaseViewBuilder.build();
			showcaseView.hideButton();
			showcaseView.setDetailTextAlignment(Layout.Alignment.ALIGN_NORMAL);
			showcaseView.forceTextPosition(1);
			showcaseView.setOnShowcaseEventListener(new OnShowcaseEventListener() {

				@Override
				public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

				}

				@Override
				public void onShowcaseViewHide(ShowcaseView showcaseView) {
					mIsHelperShown = true;
				}

				@Override
				public void onShowcaseViewShow(ShowcaseView showcaseView) {

				}

				@Override
				public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
					if(!isNotificationHelphide) {
						isNotificationHelphide = true;
						showcaseView.hide();
						showHomePageOverlayHelp();
					}
				}
			});
		} else {
			showHomePageOverlayHelp();
		}
	}

}
