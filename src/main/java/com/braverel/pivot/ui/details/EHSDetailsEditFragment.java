/*
 * Edits the EHS record of one piece of equipment as a list of rows and sends the result to the
 * server. The record and equipment id come from the fragment arguments, and the option lists come
 * from TagManager's local copy. Tapping a row opens ListSelectActivity with that row's options,
 * and onProcessResult writes the returned choice back into mEHSDetails. A switch edits the locked
 * flag directly. Any edit that differs from the current value sets mIsChanged, which decides
 * whether Back asks before discarding and whether Done saves or just leaves; after a successful
 * save the updated record goes back to the caller as the activity result.
 */
package com.braverel.pivot.ui.details;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.braverel.pivot.R;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.TagManager;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.data.adapter.BaseRecyclerViewAdapter;
import com.braverel.pivot.data.adapter.EHSEditListAdapter;
import com.braverel.pivot.data.model.EHS;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.SaveEHSDetails;
import com.braverel.pivot.ui.BaseFragment;
import com.braverel.pivot.ui.common.ListEditFragment;
import com.braverel.pivot.ui.common.ListSelectActivity;
import com.braverel.pivot.ui.common.ListSelectFragment;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;
import com.braverel.pivot.ui.widgets.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class EHSDetailsEditFragment extends ListEditFragment implements DialogPresentInterface.DialogButtonClickListener,
		BaseFragment.OnFinishListener, CompoundButton.OnCheckedChangeListener,
		BaseRecyclerViewAdapter.OnRecyclerViewItemClickListener {
	/**
	 * Argument keys. EHSDetailsFragment fills both when it opens the edit screen, and
	 * EHS_DETAILS_INTENT_KEY also carries the saved record back in the result.
	 */
	public static final String EHS_DETAILS_INTENT_KEY = "com.braverel.pivot.ui.details.EHS_DETAILS_INTENT_KEY";
	public static final String EQUIPMENT_ID_INTENT_KEY = "com.braverel.pivot.ui.details.EQUIPMENT_ID_INTENT_KEY";

	private static final String EHS_OPTIONS_STATE_TAG = "EHSDetailsEditFragment:EHS_OPTIONS_STATE_TAG";
	private static final String IS_CHANGED_STATE_TAG = "EHSDetailsEditFragment:IS_CHANGED_STATE_TAG";

	private RecyclerView mListView;
	private EHSEditListAdapter mAdapter;
	private EHS mEHSDetails;
	private String mEquipmentId;
	/**
	 * Option lists for every row; while this is null, OnRecyclerViewItemClick opens no picker.
	 */
	private EHS.EHSFieldOptions mEHSFieldOptions;
	/**
	 * Set on the first edit that differs from the stored value and never reset here, so undoing an
	 * edit by hand still counts as a change.
	 */
	private boolean mIsChanged;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		if (data != null) {
			mEHSDetails = (EHS) data.getParcelable(EHS_DETAILS_INTENT_KEY);
			mEquipmentId = data.getString(EQUIPMENT_ID_INTENT_KEY);
		}

		// The adapter is built here so that init can attach it once the view exists.
		mAdapter = new EHSEditListAdapter(getContext(), mEHSDetails);
		mAdapter.setOnItemClickListener(this);
		mAdapter.setOnCheckedChangeListener(this);
		// Local options are read first and then replaced by the saved copy on recreation. The
		// record itself is always re-read from the arguments; only the options and the change flag
		// are restored.
		mEHSFieldOptions = TagManager.getInstance().getEHSFieldsOptionsFromLocal();
		if (savedInstanceState != null) {
			mEHSFieldOptions = (EHS.EHSFieldOptions) savedInstanceState.getSerializable(EHS_OPTIONS_STATE_TAG);
			mIsChanged = savedInstanceState.getBoolean(IS_CHANGED_STATE_TAG);
		}
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.ehs_details_edit_fragment_layout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(EHS_OPTIONS_STATE_TAG, mEHSFieldOptions);
		outState.putBoolean(IS_CHANGED_STATE_TAG, mIsChanged);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		mListView = (RecyclerView) findViewById(R.id.ehs_details_edit_list_view);
		mListView.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
		mListView.setAdapter(mAdapter);
		mListView.setLayoutManager(new LinearLayoutManager(getContext()));
	}

	@Override
	public void onClickConfirmButton(DialogInterface dialog, Object tag) {

	}

	/**
	 * Left button of the discard prompt from onBackClicked: leaves the screen without saving.
	 */
	@Override
	public void onClickLeftButton(DialogInterface dialog, Object tag) {
		getActivity().onBackPressed();
	}

	@Override
	public void onClickRightButton(DialogInterface dialog, Object tag) {
		// Right button of the discard prompt: closes it and keeps the edits.
		dialog.dismiss();
	}

	@Override
	public void onBackClicked() {
		// With unsaved edits, Back shows a prompt whose buttons call back into onClickLeftButton
		// and onClickRightButton.
		if (mIsChanged) {
			showNormalDialog(R.string.alertbox_title_exit_editmode, R.string.prompt_discard_changes,
					R.string.btn_discard, R.string.btn_cancel_text, this);
		} else {
			getActivity().onBackPressed();
		}
	}

	@Override
	protected void onActionDoneClicked() {
		// Done with no changes just leaves and skips the server call.
		if (mIsChanged) {
			// Passes this fragment as listener, so requestStarted shows the saving message and
			// requestSuccess handles the reply.
			TagManager.getInstance().saveEHSDetails2Server(mEquipmentId, mEHSDetails, this);
		} else {
			getActivity().onBackPressed();
		}
	}

	@Override
	public void OnRecyclerViewItemClick(RecyclerView.ViewHolder vh, View view, int position, Object data) {
		// Row 6 has no option list to pick from.
		if (mEHSFieldOptions == null || position == 6) {
			return;
		}

		// genRequestCode takes the row position. onProcessResult switches on requestMask using the
		// same row numbers 0 to 5 and refreshes that row.
		int requestCode = genRequestCode(position, 101);
		TabletCompat.startScreenFromModalViewForResult(getActivity(), this,
				ListSelectActivity.class,
				ListSelectFragment.class,
				createListSelectItems(position),
				requestCode, this);
	}

	/**
	 * Builds the picker arguments for a row. Rows 0 and 2 are single choice and wrap their one
	 * current option in a list, while rows 1, 3, 4 and 5 are multi choice and pass the stored
	 * list. Any other position leaves options null, which gives an empty item list.
	 */
	private Bundle createListSelectItems(int position) {
		int selectMode = 0;
		List<EHS.EHSOption> options = null;
		List<EHS.EHSOption> selected = null;
		EHS.EHSOption optionToSelect;
		switch (position) {
			case 0:
				selectMode = 0; // Single mode.
				options = mEHSFieldOptions.machineGuardingOptions;
				// Wrapping the single option lets isOptionSelected treat both modes the same way.
				selected = new ArrayList<EHS.EHSOption>();
				optionToSelect = mEHSDetails.getMachineGuardingDes();
				selected.add(optionToSelect);
				break;
			case 1:
				selectMode = 1; // Multi mode.
				options = mEHSFieldOptions.energyHazardOptions;
				selected = mEHSDetails.getEnergyHazard();
				break;
			case 3:
				selectMode = 1;
				options = mEHSFieldOptions.chemicalHazardOptions;
				selected = mEHSDetails.getChemicalHazard();
				break;
			case 4:
				selectMode = 1;
				options = mEHSFieldOptions.biosafetyHazardOptions;
				selected = mEHSDetails.getBiosafetyHazard();
				break;
			case 5:
				selectMode = 1;
				options = mEHSFieldOptions.radiologicalHazardOptions;
				selected = mEHSDetails.getRadiologicalHazard();
				break;
			case 2:
				selectMode = 0;
				options = mEHSFieldOptions.lockOutTagOutOptions;
				selected = new ArrayList<EHS.EHSOption>();
				optionToSelect = mEHSDetails.getLockOutTagOut();
				selected.add(optionToSelect);
				break;
		}

		Bundle data = new Bundle();
		data.putParcelableArrayList("com.braverel.pivot.ui.details:LIST_SELECTED_ITEMS",
				createListSelectItems(options, selected, selectMode));
		data.putInt("com.braverel.pivot.ui.details:SELECT_MODE_KEY", selectMode);
		data.putBoolean("com.braverel.pivot.ui.details:NEED_FILTER_KEY", false);
		if (selectMode == 1) {
			// Only multi-choice pickers get the NA constraint. It is put in as a Serializable so
			// it can travel in the Bundle.
			data.putSerializable("com.braverel.pivot.ui.details:ON_SELECTITEM_LISTENER", new EHSOptionsConstraint());
		}

		return data;
	}

	/**
	 * Turns options into picker items and marks each item whose optionId appears in selected. In
	 * multi mode index 0 is left out: 4 options give 4 items in single mode and 3 items in multi
	 * mode (indices 1 to 3).
	 */
	private ArrayList<ListSelectFragment.SelectedItem> createListSelectItems(List<EHS.EHSOption> options,
																			 List<EHS.EHSOption> selected,
																			 int selectMode) {
		ArrayList<ListSelectFragment.SelectedItem> listSelectItems = new ArrayList<ListSelectFragment.SelectedItem>();
		if (options == null) {
			return listSelectItems;
		}

		// The Multi mode skips the first option, the Single mode keeps it.
		int startPos = selectMode == 1 ? 1 : 0;

		for (int i = startPos; i < options.size(); i++) {
			EHS.EHSOption option = options.get(i);
			ListSelectFragment.SelectedItem item = new ListSelectFragment.SelectedItem();
			item._data = option;
			item._displayName = option.getDescription();
			item._isSelected = isOptionSelected(selected, option.getOptionId());
			listSelectItems.add(item);
		}

		return listSelectItems;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a real flip sets the flag: locked false with the switch turning on gives true. The
		// new value is written either way.
		if (!mIsChanged && mEHSDetails.isLocked() != isChecked) {
			mIsChanged = true;
		}

		mEHSDetails.setIsLocked(isChecked);
	}

	@Override
	protected void onProcessResult(int requestCode, int requestMask, int resultCode, Intent data) {
		// A cancelled picker returns no data.
		if (data == null) {
			return;
		}

		// The picker returns its choice under this key. A null list skips every update, but the
		// row is still refreshed below.
		List<EHS.EHSOption> selectedInfo = (List<EHS.EHSOption>)
				data.getSerializableExtra("com.braverel.pivot.ui.details.ListSelectActivity");
		if (selectedInfo != null) {
			switch (requestMask) {
				case 0:
					// An empty single choice falls back to the whole option list, so get(0) takes
					// its first option.
					if (selectedInfo.isEmpty()) {
						selectedInfo = mEHSFieldOptions.machineGuardingOptions;
					}

					EHS.EHSOption selectedOption = selectedInfo.get(0);
					if (!mIsChanged &&
							mEHSDetails.getMachineGuardingOptionId() != selectedOption.getOptionId()) {
						mIsChanged = true;
					}
					mEHSDetails.setMachineGuardingDes(selectedOption);
					break;
				case 1:
					if (selectedInfo.isEmpty()) {
						// An empty multi choice is filled with the first option of the full list,
						// which createListSelectItems hides from the picker.
						selectedInfo.add(mEHSFieldOptions.energyHazardOptions.get(0));
					}

					// isChanged returns false when either list is null, so in that case the flag
					// stays as it is.
					if (!mIsChanged && isChanged(mEHSDetails.getEnergyHazard(), selectedInfo)) {
						mIsChanged = true;
					}
					mEHSDetails.setEnergyHazard(selectedInfo);
					break;
				case 3:
					if (selectedInfo.isEmpty()) {
						selectedInfo.add(mEHSFieldOptions.chemicalHazardOptions.get(0));
					}

					if (!mIsChanged && isChanged(mEHSDetails.getChemicalHazard(), selectedInfo)) {
						mIsChanged = true;
					}
					mEHSDetails.setChemicalHazard(selectedInfo);
					break;
				case 4:
					if (selectedInfo.isEmpty()) {
						selectedInfo.add(mEHSFieldOptions.biosafetyHazardOptions.get(0));
					}

					if (!mIsChanged && isChanged(mEHSDetails.getBiosafetyHazard(), selectedInfo)) {
						mIsChanged = true;
					}
					mEHSDetails.setBiosafetyHazard(selectedInfo);
					break;
				case 5:
					if (selectedInfo.isEmpty()) {
						selectedInfo.add(mEHSFieldOptions.radiologicalHazardOptions.get(0));
					}

					if (!mIsChanged && isChanged(mEHSDetails.getRadiologicalHazard(), selectedInfo)) {
						mIsChanged = true;
					}
					mEHSDetails.setRadiologicalHazard(selectedInfo);
					break;
				case 2:
					// Lock-out/tag-out works like row 0: an empty choice falls back to the first
					// option of the full list.
					if (selectedInfo.isEmpty()) {
						selectedInfo = mEHSFieldOptions.lockOutTagOutOptions;
					}

					EHS.EHSOption newOption = selectedInfo.get(0);
					if (!mIsChanged && mEHSDetails.getLockOutTagOutOptionId() != newOption.getOptionId()) {
						mIsChanged = true;
					}
					mEHSDetails.setLockOutTagOut(newOption);
					break;
				default:
					break;
			}
		}

		// Refreshes the adapter row at position requestMask, so the mask must match the row that
		// was tapped.
		mAdapter.notifyItemChanged(requestMask);
	}

	/**
	 * Reports a difference by size first, then by looking up each old optionId in the new list,
	 * ignoring order. Old ids {2,3} against new {3,2} gives false; against new {2,4} it gives true
	 * because 3 is missing.
	 */
	private boolean isChanged(List<EHS.EHSOption> oldVal, List<EHS.EHSOption> newVal) {
		if (oldVal == null || newVal == null) {
			return false;
		}

		if (oldVal.size() != newVal.size()) {
			return true;
		}

		for (EHS.EHSOption oval : oldVal) {
			if (!isOptionSelected(newVal, oval.getOptionId())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Linear search by optionId; a null list counts as nothing selected.
	 */
	private boolean isOptionSelected(List<EHS.EHSOption> selectedInfo, int findId) {
		if (selectedInfo == null) {
			return false;
		}

		for (EHS.EHSOption option : selectedInfo) {
			if (option.getOptionId() == findId) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected void requestStarted(BaseHttpRequestTask<?, ?> task) {
		// The same handler serves the save task and a field-options request, told apart by task
		// type.
		showProgressDialog(task instanceof SaveEHSDetails ?
				R.string.ehs_details_saving_details_waiting_msg :
				R.string.ehs_details_get_field_options_from_server_waiting_msg);
	}

	@Override
	protected void requestSuccess(BaseHttpRequestTask<?, ?> task, Object data) {
		super.requestSuccess(task, data);

		if (task instanceof SaveEHSDetails) {
			showAlertDialog(getContext().getString(R.string.alertbox_title_success),
					getContext().getString(R.string.ehs_details_save_server_success_content),
					new DialogPresentInterface.DialogButtonClickListener() {
						@Override
						public void onClickConfirmButton(DialogInterface dialog, Object tag) {
							// The update stamps are set only locally, after the user confirms. The
							// record then returns with RESULT_OK to
							// EHSDetailsFragment.onActivityResult.
							mEHSDetails.setLastUpdateDate(System.currentTimeMillis());
							mEHSDetails.setLastUpdateBy(UserManager.getInstance().getUserFullName());
							Intent pData = new Intent();
							pData.putExtra(EHS_DETAILS_INTENT_KEY, mEHSDetails);
							setResult(Activity.RESULT_OK, pData);
							getActivity().onBackPressed();
						}

						@Override
						public void onClickLeftButton(DialogInterface dialog, Object tag) {

						}

						@Override
						public void onClickRightButton(DialogInterface dialog, Object tag) {

						}
					});
		}
	}

	/**
	 * Keeps NA options exclusive in multi-choice pickers; createListSelectItems attaches it only
	 * when selectMode is 1.
	 */
	private static class EHSOptionsConstraint implements ListSelectFragment.OnSelectItemListener {
		private static final long serialVersionUID = -7420683858052754383L;

		// Selecting an NA option (id 0 or -1) clears all other selections and returns true;
		// selecting any other option deselects the NA options and returns false.
		@Override
		public boolean onSelectItem(final ListView listView, final ListSelectFragment.ListSelectAdapter adapter,
									final ListSelectFragment.SelectedItem item,
									final List<ListSelectFragment.SelectedItem> items) {
			int optionId = ((EHS.EHSOption) item._data).getOptionId();
			if (optionId == 0 || optionId == -1) {
				// The state is read before clearSelectedItems so the tapped NA item toggles:
				// tapping an already selected NA item leaves nothing selected.
				boolean isSelected = item._isSelected;
				adapter.clearSelectedItems();
				item._isSelected = !isSelected;
				adapter.notifyDataSetChanged();
				return true;
			} else {
				deselectNAOption(items);
				return false;
			}
		}

		/**
		 * Touches only items with id 0 or -1 and leaves every other selection as it was.
		 */
		private void deselectNAOption(List<ListSelectFragment.SelectedItem> items) {
			if (items == null) {
				return;
			}

			for (ListSelectFragment.SelectedItem item : items) {
				EHS.EHSOption option = (EHS.EHSOption) item._data;
				if (option.getOptionId() == 0 || option.getOptionId() == -1) {
					item._isSelected = false;
				}
			}
		}
	}
}
