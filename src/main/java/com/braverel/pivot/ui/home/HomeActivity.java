/*
 * Runs the main screen: a Home fragment in the left pane, a second pane driven by a
 * NavigationController when the layout has one, a settings drawer, and a search action that lays a
 * search fragment over the left pane. onCreate builds the drawer and its adapter, then init
 * restores pane and search state, and onCreateOptionsMenu later reopens the search view if the
 * saved state says a search was running. Tags read by the connected RFID reader come back through
 * a weak handler and are typed into the search field. The static isSearching flag and the static
 * search view and home view are shared with other screens and are kept in step by the menu expand
 * and collapse callbacks.
 */
package com.braverel.pivot.ui.home;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.braverel.pivot.R;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.Config;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.UIHandler;
import com.braverel.pivot.data.adapter.BaseRecyclerViewAdapter;
import com.braverel.pivot.data.adapter.SettingRecyclerViewAdapter;
import com.braverel.pivot.push.PushNotificationReceiver;
import com.braverel.pivot.ui.BaseFragment;
import com.braverel.pivot.ui.common.RFID.InventoryModel;
import com.braverel.pivot.ui.common.RFID.TSLBluetoothDeviceActivity;
import com.braverel.pivot.ui.common.RFID.WeakHandler;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;
import com.braverel.pivot.ui.profile.ProfileActivity;
import com.braverel.pivot.ui.reservation.ReservationFilterFragment;
import com.braverel.pivot.ui.reservation.ReservationFragment;
import com.braverel.pivot.ui.settings.About;
import com.braverel.pivot.ui.settings.AppSettings;
import com.braverel.pivot.ui.settings.FeedbackActivity;
import com.braverel.pivot.ui.settings.More;
import com.braverel.pivot.ui.settings.RFID;
import com.braverel.pivot.ui.settings.SpotFireActivity;
import com.braverel.pivot.ui.settings.WebviewMore;
import com.braverel.pivot.ui.widgets.NavigationController;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("RtlHardcoded")
public class HomeActivity extends TSLBluetoothDeviceActivity implements BaseFragment.OnFragmentComponentClickListener,
		BaseRecyclerViewAdapter.OnRecyclerViewItemClickListener {
	/**
	 * The event to switch the content of the right pane
	 */
	public static final String SWITCH_RIGHT_PANE_EVENT = "Switch_right_pane";
	/**
	 * The event to disappear recent view search
	 */
	public static final String VIEW_RECENT = "View_recent_disappear";
	/**
	 * Fired by a fragment with exactly two params, an Integer reservation type and an Intent
	 * holding the filter; any other count is ignored in onComponentClicked.
	 */
	public static final String CHANGE_RESERVATION_FILTER = "change_reservation_filter";
	private static final String TAG_HOME = "Home";
	private static final String SEARCH_MODE_TAG = "HomeActivity:searchModeTag";
	private static final String SEARCH_CATEGORY = "HomeActivity:SEARCH_CATEGORY";
	/**
	 * Static so other classes can reach the action-bar home view; onDestroy sets it back to null
	 * so it does not keep a view from a destroyed activity.
	 */
	public static View homeView;
	/**
	 * Static and saved under SEARCH_MODE_TAG, so after a restart onCreateOptionsMenu can expand
	 * the search item again.
	 */
	public static boolean isSearching = false;
	public static SearchView mSearchView;
	private SettingRecyclerViewAdapter mSettingAdapter;
	private RecyclerView mSettingRecycleView;
	private RecyclerView.LayoutManager mLayoutManager;
	private MenuItem searchItem;
	private ActionBarDrawerToggle mTroggle;
	private DrawerLayout mDrawerLayout;
	private FragmentManager mFragmentManager;
	private Home mHomeFragment;
	private EquipmentSearchCategoryHelper mSearchHelper;
	private NavigationController mNavController;

	/**
	 * Set while the drawer is sliding open; onPrepareOptionsMenu hides every action-bar item while
	 * it is true.
	 */
	private boolean isDrawerOpen = false;

	/**
	 * A pending request to show the overlay help again, served the next time the drawer slides
	 * closed and saved with the instance state so it survives recreation.
	 */
	private boolean mShowOverlayHelpAgain = false;
	private BroadcastReceiver mShowOverlayHelpAgainReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The flag is kept even when the Home fragment is not there yet, so the drawer-close
			// path can still act on it.
			mShowOverlayHelpAgain = true;

			if (mHomeFragment != null) {
				mHomeFragment.setShowHelperAgain(true);
			}
		}
	};
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the avatar broadcast refreshes row 0 of the settings list, the row that shows
			// the profile.
			if ("com.braverel.pivot.ui.profile.AVATAR_HAS_CHANGED_BROADCAST".equals(intent.getCategories().iterator().next())) {
				mSettingAdapter.notifyItemChanged(0);
			}
		}
	};

	/**
	 * Puts a scanned RFID tag (leading zeros stripped) into the search field
	 */
	private final WeakHandler<HomeActivity> mGenericModelHandler = new WeakHandler<HomeActivity>(this) {
		@Override
		public void handleMessage(Message message, HomeActivity activity) {
			try {
				// Only messages with what equal to 2 carry tag text; all others are dropped.
				if (message.what == 2) {
					String text = (String) message.obj;
					if (!StrUtil.isEmpty(text) && text.startsWith("EPC:")) {
						// For input "EPC:000123AB\nRSSI:-40" the first line is "EPC:000123AB" and
						// the part after the colon is "000123AB"; text with no colon throws and
						// the catch below drops it.
						String tag = text.split("\n")[0].split(":")[1].trim();
						if (!StrUtil.isEmpty(tag) && tag.length() <= 30) {
							// Strips every leading zero, so "000123AB" becomes "123AB" and a tag
							// of only zeros becomes an empty string, which clears the field.
							while (tag.startsWith("0")) {
								tag = tag.substring(1, tag.length());
							}
							mSearchHelper.mSearchViewEditText.setText(tag);
						}
					}
				}
			} catch (Exception e) {
				// malformed tag data is ignored
			}
		}
	};

	/**
	 * Called at the end of onCreate; if the stored restart flag is true, AppSettings opens on top
	 * of this screen. The flag is not reset here.
	 */
	public void backtoSetting() {
		boolean isLocaleRestart = MyApplication.getDefaultPreferences().getBoolean("LOCALE_KEY_RESTART", false);
		if (isLocaleRestart) {
			Intent intent = new Intent(this, AppSettings.class);
			startActivity(intent);
		}
	}

	/**
	 * Does nothing in single-pane layouts, so callers can call it without checking the layout
	 * first.
	 */
	private void changeRightPane(Fragment fragment, String tag, String title) {
		if (!isInMultiPane()) {
			return;
		}

		// A null fragment empties the right pane, which is how any non-reservation switch event is
		// handled.
		if (fragment == null) {
			mNavController.clearAllFragments();
		} else {
			mNavController.pushFragment(fragment, tag, title, 1);
		}
	}

	/**
	 * Shows a progress dialog, clears Glide's disk cache on a worker thread, and then on the main
	 * thread refreshes the cache row, shows a toast and closes the dialog.
	 */
	private void clearImageCache() {
		showProgressDialog(R.string.clear_image_cache_progress_msg);

		// Glide's clearDiskCache has to run off the main thread, so a one-off single-thread
		// executor is used.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(new Runnable() {
			@Override
			public void run() {
				Glide.get(MyApplication.getContext()).clearDiskCache();

				UIHandler.getInstance().postToMainThread(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread because the adapter and dialogs must not be
						// touched from the executor thread. The clear-cache row is row 6, or 5 without
						// the RFID row.
						mSettingAdapter.notifyItemChanged(UserManager.getInstance().isAllowRFIDFinding() ? 6 : 5);
						showToast(R.string.clear_image_cache_finished_msg);
						dismissDialog();
					}
				});
			}
		});
		// shutdown lets the submitted task finish and then ends the thread; it does not cancel the
		// work.
		executor.shutdown();
	}

	/**
	 * Adds the fragment on top of the left pane only when no fragment with that tag exists, so
	 * expanding search twice never stacks two copies.
	 */
	public void coverLeftPane(String className, String tag, Bundle bundle) {
		if (mFragmentManager.findFragmentByTag(tag) == null) {
			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			transaction.add(R.id.home_left_pane, Fragment.instantiate(this, className, bundle), tag);
			transaction.commit();
		}
	}

	@Override
	public NavigationController getNavigationController() {
		return mNavController;
	}

	@Override
	public int getRightPaneContainerId() {
		// In single-pane layouts the container id comes from the parent class.
		if (isInMultiPane()) {
			return R.id.home_right_pane;
		} else {
			return super.getRightPaneContainerId();
		}
	}

	@Override
	protected void onHomeActionClicked() {
		Log.e("language+++++++++++++++",getResources().getConfiguration().locale.getCountry());

		// The drawer opens on the side chosen by isMenuRight, so toggling and the back key always
		// act on the same edge.
		if (!isMenuRight()) {
			if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}
		} else {
			if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				mDrawerLayout.openDrawer(Gravity.RIGHT);
			}
		}
	}

	/**
	 * Despite the name, the flag sets visibility directly: true shows every item and false hides
	 * every item.
	 */
	private void hideMenuItems(Menu menu, boolean visible) {
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(visible);
		}
	}

	/**
	 * mSearchHelper must already exist, because the saved search category is restored into it;
	 * onCreate creates it before calling this.
	 */
	private void init(Bundle savedInstanceState) {
		mFragmentManager = getSupportFragmentManager();
		initLeftPane(savedInstanceState);
		// Multi-pane mode is detected only by whether the inflated layout has a right-pane
		// container.
		if (findViewById(R.id.home_right_pane) != null) {
			setIsMultiPane(true);
			mNavController = (NavigationController) findViewById(R.id.navigationController1);
			mNavController.setup(mFragmentManager, R.id.home_right_pane);
		}

		if (savedInstanceState != null) {
			isSearching = savedInstanceState.getBoolean(SEARCH_MODE_TAG);
			mSearchHelper.setSearchCategory(savedInstanceState.getInt(SEARCH_CATEGORY));
			mShowOverlayHelpAgain = savedInstanceState.getBoolean("HomeActivity:mShowOverlayHelpAgain");
		}
	}

	/**
	 * A new Home fragment is added only on first creation; after recreation the fragment manager
	 * has already restored it, so it is looked up by tag to avoid a duplicate.
	 */
	private void initLeftPane(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			mHomeFragment = new Home();
			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			transaction.add(R.id.home_left_pane, mHomeFragment, TAG_HOME);
			transaction.commit();
		} else {
			mHomeFragment = (Home) mFragmentManager.findFragmentByTag(TAG_HOME);
		}
	}

	/**
	 * Initializes the reservation pane by passing in the current reservation type and filter information
	 */
	private Fragment initReservationPane() {
		// With no "Reservation" filter fragment present, the reservation fragment gets no
		// arguments.
		ReservationFragment reserveFra = new ReservationFragment();
		ReservationFilterFragment filterFra = (ReservationFilterFragment) mFragmentManager.findFragmentByTag("Reservation");
		if (filterFra != null) {
			Bundle args = new Bundle();
			args.putInt("com.braverel.pivot.ui.reservation.RESERVATION_TYPE_KEY", filterFra.getSelectedReservationType());
			args.putSerializable("com.braverel.pivot.ui.reservation.RESERVATION_FILTER_KEY", filterFra.getFilter());
			reserveFra.setArguments(args);
		}

		return reserveFra;
	}

	@Override
	protected void initModel() {
		// The model sends reader output to mGenericModelHandler, which is how scanned tags reach
		// the search field.
		InventoryModel _model = new InventoryModel();
		_model.setCommander(getCommander());
		_model.setHandler(mGenericModelHandler);
		// Reset and configuration run only when the model has a command object; otherwise the
		// model is stored without them.
		if (_model.getCommand() != null) {
			_model.getCommand().setUseAlert(TriState.NO);
			_model.resetDevice();
			_model.updateConfiguration();
		}
		setmModel(_model);
	}

	/**
	 * Whether the drawer menu opens from the right for the current locale
	 */
	public boolean isMenuRight() {
		// Compares the locale's country code against three fixed codes; any other country, or an
		// empty one, opens the drawer from the left.
		if (getResources().getConfiguration().locale.getCountry().equals("IL")
				|| getResources().getConfiguration().locale.getCountry().equals("PK")
				|| getResources().getConfiguration().locale.getCountry().equals("AE")) {
			return true;
		} else
			return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The search helper handles the result first; only results it does not take go to the
		// parent class.
		if (!mSearchHelper.processActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps in this order: close the open drawer, then remove the search overlay, then
		// let the right pane pop, and finally send the task to the background without finishing
		// it.
		if (!isMenuRight()) {
			if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
				return;
			}
		} else {
			if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
				return;
			}
		}

		// Removing the search fragment alone would leave the search action expanded, so the item
		// is collapsed too, which also resets the category in the collapse listener.
		if (recoverLeftPane("SearchFragment")) {
			searchItem.collapseActionView();
			return;
		}

		if (mNavController != null) {
			// On the reservation tab with only one fragment left in the right pane, back leaves
			// the app instead of emptying the pane.
			if ("Reservation".equals(mHomeFragment.getCurrentFocusTabTag()) && mNavController.getFragmentStackSize() == 1) {
				moveTaskToBack(true);
				return;
			} else if (mNavController.onBackPressed()) {
				return;
			}
		}

		// The activity is never finished by back; it only moves the whole task behind other apps.
		moveTaskToBack(true);
	}

	@Override
	protected void onCommanderConnected() {

	}

	@Override
	protected void onCommanderDisConnected() {

	}

	@Override
	public void onComponentClicked(BaseFragment sender, View view, String event, Object... params) {
		if (SWITCH_RIGHT_PANE_EVENT.equals(event)) {
			// Only a first param equal to "Reservation" loads the reservation list, and only when
			// no "reservation_main" fragment exists yet; otherwise the existing one is kept.
			if (isInMultiPane() && params != null && params.length > 0 && params[0].equals("Reservation")) {
				if (mFragmentManager.findFragmentByTag("reservation_main") == null) {
					changeRightPane(initReservationPane(), "reservation_main", getString(R.string.reservation_title));
				}
			} else {
				// Reached for any other switch request and also in single-pane layouts, where
				// changeRightPane does nothing.
				changeRightPane(null, null, null);
			}
		} else if (VIEW_RECENT.equals(event)) {
			recoverLeftPane("SearchFragment");
			searchItem.collapseActionView();
			mSearchView.clearFocus(); // no need to pop up keyboard again
		} else if (CHANGE_RESERVATION_FILTER.equals(event) && params != null && params.length == 2) {
			// Filter changes are dropped when no reservation list is showing.
			ReservationFragment reserveFra = (ReservationFragment) mFragmentManager.findFragmentByTag("reservation_main");
			if (reserveFra != null) {
				// update reservation list view
				int reservationType = (int) params[0];
				// params[0] must be an Integer for the unboxing cast above, and params[1] an
				// Intent; other types throw ClassCastException.
				Intent filter = (Intent) params[1];
				reserveFra.changeFilterMode(reservationType, filter);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The drawer toggle must get configuration changes to keep its indicator in step.
		mTroggle.onConfigurationChanged(newConfig);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UIHandler.getInstance().registerHomeActivity(this);

		setContentView(R.layout.home_activity);

		if (isTablet()) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		// Taken from the action bar's custom view, so the layout's action bar must include a view
		// with the action_home id.
		homeView = getSupportActionBar().getCustomView().findViewById(R.id.action_home);

		// Created before init, which restores the saved search category into it.
		mSearchHelper = new EquipmentSearchCategoryHelper(this);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mSettingRecycleView = (RecyclerView) findViewById(R.id.setting_list_drawer);
		mSettingAdapter = new SettingRecyclerViewAdapter(this);
		mLayoutManager = new LinearLayoutManager(this);
		mSettingRecycleView.setAdapter(mSettingAdapter);
		mSettingRecycleView.setLayoutManager(mLayoutManager);
		mSettingRecycleView.setHasFixedSize(true);

		// The toggle also tracks the slide direction to switch the options menu and to show the
		// overlay help when the drawer closes.
		mTroggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open_desc, R.string.drawer_close_desc) {
			// The slide offset seen last: 0 when closed and 1 when open, updated during slides so
			// each direction change fires only once.
			float initOffset = 0;

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				initOffset = 0;
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				initOffset = 1;
				// The clear-image-cache row (6, or 5 without the RFID row) is refreshed whenever the
				// drawer opens so its content is current.
				mSettingAdapter.notifyItemChanged(UserManager.getInstance().isAllowRFIDFinding() ? 6 : 5);
				mSettingAdapter.updateAvatarView();
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				// The first slide past the last offset marks the drawer open and rebuilds the menu
				// so items hide; the first slide back marks it closed and rebuilds the menu so
				// items show again.
				if (slideOffset > initOffset && !isDrawerOpen) {
					initOffset = slideOffset;
					isDrawerOpen = true;
					invalidateOptionsMenu();
				} else if (slideOffset < initOffset && isDrawerOpen) {
					initOffset = slideOffset;
					isDrawerOpen = false;
					invalidateOptionsMenu();

					// The pending help is shown only on the closing slide: the Home tab 0 is
					// scrolled to the top and the help appears 300 ms later so the scroll can
					// finish first.
					if (mShowOverlayHelpAgain) {
						// pull down Home list view
						mHomeFragment.mTabHost.setCurrentTab(0);
						HomePage home = (HomePage) mHomeFragment.getFragmentManager().findFragmentByTag("HomePage");
						if (home != null) {
							home.homepage_scroll_layout.fullScroll(View.FOCUS_UP);
						}

						// delay the help view to display later on
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mHomeFragment.showOverlayHelp();
							}
						}, 300);

						mShowOverlayHelpAgain = false;
					}
				}
			}
		};
		actionBar.setDisplayHomeAsUpEnabled(false);
		mDrawerLayout.setDrawerListener(mTroggle);

		TextView logoutTextView = (TextView) findViewById(R.id.textview_logout);
		logoutTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userLogout();
			}
		});
		// The drawer toggle stands in for the home button, so the up arrow stays hidden.
		showHideHomeUpButton(false);
		needAdjustLogo(true);
		// Runs after the drawer and search helper are built, since restoring state uses the search
		// helper.
		init(savedInstanceState);
		MyApplication.registerRefreshViewBroadcast(mReceiver, "com.braverel.pivot.ui.profile.AVATAR_HAS_CHANGED_BROADCAST");

		// Unregistered in onDestroy together with the avatar receiver and the search helper's
		// keyboard receiver.
		registerReceiver(mShowOverlayHelpAgainReceiver, new IntentFilter("com.braverel.pivot.ui.settings.SHOW_OVERLAY_HELP_AGAIN_BROADCAST"));

		// Runs after all setup, so the settings screen can open above a fully built home screen.
		backtoSetting();

		// handle push notification
		PushNotificationReceiver.startTargetActivity(this, getIntent());

		setNeedResumeDialog(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actvity_search_action, menu);
		// Expanding the search item covers the left pane with SearchFragment; collapsing removes
		// it and resets the category, and isSearching follows both.
		searchItem = menu.findItem(R.id.search_item);
		MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				isSearching = true;
				Bundle args = new Bundle();
				args.putBoolean("com.braverel.pivot.ui.home:IS_SEPARATE_FRAGMENT_INTENT_KEY", false);
				args.putBoolean("com.braverel.pivot.ui.home.CAN_ADD_EQUIPMENT_INTENT_KEY", UserManager.getInstance().isAllowARCRequest());
				// SearchFragment is told it is not a separate screen and whether adding equipment
				// is allowed for this user.
				coverLeftPane(SearchFragment.class.getName(), "SearchFragment", args);
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				isSearching = false;
				recoverLeftPane("SearchFragment");
				mSearchHelper.resetCategory();
				return true;
			}
		});
		// The search view is static so other classes can reach it; it is set again each time the
		// menu is created.
		mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		mSearchHelper.customizeSearchView(mSearchView);

		// Assumes current activity is the searchable activity
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

		// Re-expanding after a restore fires the expand listener, whose coverLeftPane skips the
		// add because the restored SearchFragment already has that tag; clearing focus keeps the
		// keyboard closed.
		if (isSearching) {
			searchItem.expandActionView();
			mSearchView.clearFocus();
		} else if (searchItem.isActionViewExpanded()) {
			searchItem.collapseActionView();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the two receivers registered in onCreate and the search helper's keyboard
		// receiver.
		MyApplication.unregisterRefreshViewBroadcast(mReceiver);
		unregisterReceiver(mShowOverlayHelpAgainReceiver);
		unregisterReceiver(mSearchHelper.mKeyBoardReceiver);
		homeView = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// search intents delivered to this activity are run by the search helper
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			// The second argument is passed as false for queries that come from the system search
			// dialog.
			mSearchHelper.searchTag(query, false);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the toggle indicator once the restored drawer state is known.
		mTroggle.syncState();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// While the drawer is open every menu item is hidden, and they show again when it closes.
		hideMenuItems(menu, !isDrawerOpen);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 3:
				// An empty result array, as when the request is cancelled, counts as a denial and
				// only shows the toast.
				if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
					showToast(R.string.tag_search_camera_permission_denied);
					break;
				}
				mSearchHelper.startScanSearch();
				break;
			// For request code 2 the barcode scan starts whatever the grant result is.
			case 2:
				mSearchHelper.scanBarcode();
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	@RequiresApi(api = Build.VERSION_CODES.N)
	protected void onResume() {
		super.onResume();

		// Only multi-pane layouts have a navigation controller to notify.
		if (mNavController != null)
			mNavController.dispatchResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same keys that init reads back on restore.
		outState.putBoolean(SEARCH_MODE_TAG, isSearching);
		outState.putInt(SEARCH_CATEGORY, mSearchHelper.getSearchCategory());
		outState.putBoolean("HomeActivity:mShowOverlayHelpAgain", mShowOverlayHelpAgain);
	}

	/**
	 * Returns true only when a fragment with the tag was found and its removal committed; back
	 * handling uses this to know whether search was open.
	 */
	public boolean recoverLeftPane(String tag) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		Fragment fragment = mFragmentManager.findFragmentByTag(tag);
		if (fragment != null) {
			transaction.remove(fragment);
			transaction.commit();
			return true;
		}
		return false;
	}

	/**
	 * Expands the view and then clears focus in a posted task, after the expansion has been laid
	 * out, so the view stays open without raising the keyboard.
	 */
	public static void resetSearchViewFocus(SearchView searchView) {
		searchView.onActionViewExpanded();
		final SearchView searchviewFinal = searchView;
		searchView.post(new Runnable() {
			@Override
			public void run() {
				searchviewFinal.clearFocus();
			}
		});
	}

	private void userLogout() {
		// Only the left button acts: it finishes this activity, forces a logout and sets the
		// show-date preference with a synchronous commit; the other two buttons do nothing.
		showNormalDialog(-1, R.string.app_setting_logout_confirm_dialog_content,
				R.string.app_setting_logout_confirm_btn, R.string.btn_cancel_text, new DialogPresentInterface.DialogButtonClickListener() {
					@Override
					public void onClickConfirmButton(DialogInterface dialog, Object param) {

					}

					@Override
					public void onClickLeftButton(DialogInterface dialog, Object param) {
						HomeActivity.this.finish();
						UserManager.getInstance().forceLogout();
						MyApplication.getDefaultPreferences().edit().putBoolean("LOCALE_SHOW_DATE",true).commit();
					}

					@Override
					public void onClickRightButton(DialogInterface dialog, Object param) {

					}
				});
	}

	@Override
	public void OnRecyclerViewItemClick(RecyclerView.ViewHolder holder, View view, int position, Object data) {
		// Without RFID access the RFID row is not in the list, so every row after the first moves
		// up one; for example tapped row 1 maps to case 2 and row 5 maps to case 6, the
		// clear-cache action.
		if (!UserManager.getInstance().isAllowRFIDFinding() && position > 0) {
			// ignore 'RFID Setting' position
			position++;
		}

		Intent intent = null;
		// Cases 0 to 8 give the full row order with the RFID row present; any other position opens
		// nothing.
		switch (position) {
			case 0:
				intent = new Intent(this, ProfileActivity.class);
				break;
			case 1:
				intent = new Intent(this, RFID.class);
				break;
			case 2:
				intent = new Intent(this, SpotFireActivity.class);
				break;
			case 3:
				intent = new Intent(this, AppSettings.class);
				break;
			case 4:
				MyApplication.recordAnalyticsEvent("View OneSource FAQ");
				intent = new Intent(this, WebviewMore.class);
				String title = getString(R.string.title_faq);
				intent.putExtra("com.braverel.pivot.ui.settings.WEB_VIEW_INTENT_KEY_TITLE", title);
				intent.putExtra("com.braverel.pivot.ui.settings.WEB_VIEW_INTENT_KEY_URL", Config.WebService.getFAQHost());
				break;
			case 5:
				intent = new Intent(this, FeedbackActivity.class);
				break;
			// Clearing the cache opens no screen, so intent stays null and nothing is started
			// below.
			case 6:
				clearImageCache();
				break;
			case 7:
				intent = new Intent(this, About.class);
				break;
			case 8:
				MyApplication.recordAnalyticsEvent("View More");
				intent = new Intent(this, More.class);
				break;
		}

		// Skipped for the cache action and for positions with no case.
		if (intent != null) {
			startActivity(intent);
		}
	}
}
