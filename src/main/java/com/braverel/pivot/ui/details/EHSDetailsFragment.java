/*
 * Shows the EHS details of one piece of equipment in a read-only list and can open the edit screen
 * for it. On first creation it asks TagManager to fetch the record from the server, with this
 * fragment receiving the request callbacks. After recreation it restores the record from saved
 * state instead. The edit menu appears only for an EHS admin when the caller allowed editing, and
 * a record returned from EHSDetailsEditActivity replaces the one shown. Network loss and error
 * messages show an alert whose confirm button leaves the screen.
 */
package com.braverel.pivot.ui.details;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.braverel.pivot.R;
import com.braverel.pivot.TagManager;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.adapter.EHSDetailsAdapter;
import com.braverel.pivot.data.model.EHS;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.response.GetEHSDetailsResponse;
import com.braverel.pivot.ui.HttpRequestFragment;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;

public class EHSDetailsFragment extends HttpRequestFragment {
	public static final String EQUIPMENT_ID_INTENT_KEY = "com.braverel.pivot.ui.details.EHSDetailsFragment.EQUIPMENT_ID_INTENT_KEY";
	public static final String CAN_EDIT_EHS_INTENT_KEY = "com.braverel.pivot.ui.details.EHSDetailsFragment.CAN_EDIT_EHS_INTENT_KEY";
	private static final String EHS_DETAILS_STATE_TAG = "EHSDetailsFragment:mEHSDetails";
	/**
	 * Request code for the edit screen; onActivityResult ignores results that carry any other
	 * code.
	 */
	private static final int EDIT_EHS_REQUEST_CODE = 1;

	private ListView mEHSDetailsListView;
	private EHSDetailsAdapter mAdapter;
	private String mEquipmentId;
	private EHS mEHSDetails;
	private boolean mCanEditEHS;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle data = getArguments();
		if (data != null) {
			mEquipmentId = data.getString(EQUIPMENT_ID_INTENT_KEY);
			mCanEditEHS = data.getBoolean(CAN_EDIT_EHS_INTENT_KEY, false);
		}

		// Both conditions must hold. CAN_EDIT_EHS defaults to false when the argument is missing.
		setHasOptionsMenu(UserManager.getInstance().isEHSAdmin() && mCanEditEHS);

		if (savedInstanceState == null) {
			TagManager.getInstance().getEHSDetailsFromServer(mEquipmentId, this);
		} else {
			mEHSDetails = (EHS) savedInstanceState.getParcelable(EHS_DETAILS_STATE_TAG);
		}

		// On a fresh start mEHSDetails is still null here; requestSuccess fills the adapter when
		// the fetch returns.
		mAdapter = new EHSDetailsAdapter(getContext(), mEHSDetails);
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.ehs_details_fragment_layout;
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the record lets onCreate skip the server fetch after recreation.
		outState.putParcelable(EHS_DETAILS_STATE_TAG, mEHSDetails);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		mEHSDetailsListView = (ListView) findViewById(R.id.ehs_details_list_view);
		mEHSDetailsListView.setAdapter(mAdapter);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.action_edit_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == R.id.action_edit) {
			gotoEHSDetailsEditScreen();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void gotoEHSDetailsEditScreen() {
		Bundle bundle = new Bundle();
		// The edit screen gets the current record and the equipment id under
		// EHSDetailsEditFragment's keys, which that fragment reads in its onCreate.
		bundle.putParcelable(EHSDetailsEditFragment.EHS_DETAILS_INTENT_KEY, mEHSDetails);
		bundle.putString(EHSDetailsEditFragment.EQUIPMENT_ID_INTENT_KEY, mEquipmentId);
		Intent i = new Intent(getActivity(), EHSDetailsEditActivity.class);
		i.putExtras(bundle);
		startActivityForResult(i, EDIT_EHS_REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results, other request codes and missing data all leave the shown record
		// unchanged.
		if (resultCode == Activity.RESULT_CANCELED || requestCode != EDIT_EHS_REQUEST_CODE || data == null) {
			return;
		}

		EHS ehs = data.getParcelableExtra(EHSDetailsEditFragment.EHS_DETAILS_INTENT_KEY);
		// A result without a record also keeps the current one.
		if (ehs != null) {
			mEHSDetails = ehs;
			mAdapter.update(mEHSDetails);
		}
	}

	@Override
	public void networkOffline(final BaseHttpRequestTask<?, ?> task) {
		// Closes the progress dialog opened by requestStarted before showing the alert.
		dismissDialog();
		showAlertDialog(getContext().getString(R.string.alertbox_title_error),
				getContext().getString(R.string.dialog_no_network_text),
				new DialogPresentInterface.DialogButtonClickListener() {
					@Override
					public void onClickConfirmButton(final DialogInterface dialog, final Object data) {
						getActivity().onBackPressed();
					}

					@Override
					public void onClickLeftButton(final DialogInterface dialog, final Object data) {

					}

					@Override
					public void onClickRightButton(final DialogInterface dialog, final Object data) {

					}
				});
	}

	@Override
	protected void requestStarted(BaseHttpRequestTask<?, ?> task) {
		showProgressDialog(R.string.ehs_details_get_details_from_server_waiting_msg);
	}

	@Override
	protected void requestError(BaseHttpRequestTask<?, ?> task, int errorCode, final String errorMessage) {
		// An empty message shows no alert, and the screen stays open.
		if (!StrUtil.isEmpty(errorMessage))
		showAlertDialog(getContext().getString(R.string.alertbox_title_warning), errorMessage,
				new DialogPresentInterface.DialogButtonClickListener() {
					@Override
					public void onClickConfirmButton(final DialogInterface dialog, final Object tag) {
						getActivity().onBackPressed();
					}

					@Override
					public void onClickLeftButton(final DialogInterface dialog, final Object tag) {

					}

					@Override
					public void onClickRightButton(final DialogInterface dialog, final Object tag) {

					}
				});
	}

	@Override
	protected void requestSuccess(BaseHttpRequestTask<?, ?> task, Object res) {
		// The only request started here is the details fetch, so the reply is cast to its response
		// type.
		GetEHSDetailsResponse response = (GetEHSDetailsResponse) res;
		mEHSDetails = response.getEHSDetails();
		mAdapter.update(mEHSDetails);

		super.requestSuccess(task, res);
	}
}
