/*
 * Shows the registration fields of an equipment request as a RecyclerView list and edits the
 * shared ARCEquipmentDetail that the adapter also renders. A row tap is dispatched on the row's
 * item id. Some rows open an option dialog or date picker directly. Others start an HTTP task
 * whose success in requestSuccess opens a selection screen, and that screen's result returns
 * through onProcessResult to be written into details. Each accepted edit sets
 * ARCMainActivity.isEdit and, through notifyErrorItem, may clear a row's mandatory error and lower
 * the first tab badge in ARCMainFragment. A site change also loads the ARC configuration and
 * pushes it into sibling fragments reached through the static ARCMainFragment.arcMainFragment.
 */
package com.braverel.pivot.ui.arc.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.braverel.pivot.R;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.ARCEquipmentDetail;
import com.braverel.pivot.data.model.EquipmentLocation;
import com.braverel.pivot.data.model.ModelSummary;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.EquipmentADCRequest;
import com.braverel.pivot.data.parser.GetARCConfig;
import com.braverel.pivot.data.parser.GetEquipmentLocationList;
import com.braverel.pivot.data.parser.GetMatetialDetails;
import com.braverel.pivot.data.parser.GetModels;
import com.braverel.pivot.data.parser.GetTagDetailsFieldOptions;
import com.braverel.pivot.data.parser.response.ARCConfigurationResponse;
import com.braverel.pivot.data.parser.response.GetEquipLocationsResponse;
import com.braverel.pivot.data.parser.response.GetMaterialDetailsResponse;
import com.braverel.pivot.data.parser.response.GetModelResponse;
import com.braverel.pivot.data.parser.response.GetTagDetailFieldOptionResult;
import com.braverel.pivot.ui.arc.ARCMainActivity;
import com.braverel.pivot.ui.arc.ARCMainFragment;
import com.braverel.pivot.ui.arc.SystemComponentsActivity;
import com.braverel.pivot.ui.arc.adapter.RegistrationRecyclerViewAdapter;
import com.braverel.pivot.ui.arc.common.ItemBean;
import com.braverel.pivot.ui.arc.common.ItemSpec;
import com.braverel.pivot.ui.arc.common.Utils;
import com.braverel.pivot.ui.arc.listener.RecyclerViewItemClickListener;
import com.braverel.pivot.ui.arc.listener.RecyclerViewItemLongClickListener;
import com.braverel.pivot.ui.arc.viewExisting.ExistingListActivity;
import com.braverel.pivot.ui.common.ListEditFragment;
import com.braverel.pivot.ui.common.ListSelectActivity;
import com.braverel.pivot.ui.common.ListSelectEditableActivity;
import com.braverel.pivot.ui.common.ListSelectEditableFragment;
import com.braverel.pivot.ui.common.ListSelectFragment;
import com.braverel.pivot.ui.details.ManufacturersSelectorActivity;
import com.braverel.pivot.ui.details.ManufacturersSelectorFragment;
import com.braverel.pivot.ui.details.ModelSelectActivity;
import com.braverel.pivot.ui.details.ModelSelectFragment;
import com.braverel.pivot.ui.dialog.DialogBuilder;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the adapter's click listener and as the HTTP listener of every task it starts, so
 * request callbacks and screen results all arrive back in this class.
 */
public class RegistrationFragment extends ListEditFragment implements RecyclerViewItemClickListener, RecyclerViewItemLongClickListener {
    /**
     * Argument key under which getInstance stores the page name.
     */
    private static final String PAGE_NAME_KEY = "PAGE_NAME_KEY";
    /**
     * Record that every row reads and every edit writes. The same object is handed to the adapter,
     * so after a change a notifyDataSetChanged is enough to show it.
     */
    private ARCEquipmentDetail details;
    /**
     * readOnly and userCantAccessEquipment are only passed to the adapter; isViewExisting only
     * affects which rows initData builds.
     */
    private boolean readOnly;
    private boolean userCantAccessEquipment;
    private boolean isViewExisting;
    private ItemBean mItemBean;
    /**
     * Stays false in this class, so onViewCreated always picks the linear layout and GIRD_ITEM
     * columns go unused.
     */
    private boolean GRID_LAYOUT = false;
    public static final int GIRD_ITEM = 5;
    /**
     * Rows in adapter order; the stored row positions below are indexes into this list, so it must
     * not be reordered while a selection is pending.
     */
    public List<ItemBean> mItemBeanList = new ArrayList<ItemBean>();
    private RecyclerView mRecyclerView;
    public RegistrationRecyclerViewAdapter mAdapter;
    /**
     * Limit and title for the next selection screen, set in onItemClick just before it opens; -1
     * means the argument is left out. They keep their last values, so a row that does not set them
     * passes on the previous ones.
     */
    private int maxLength = -1;
    private int titleResId = -1;
    /**
     * Static, so it is shared by every instance; selections set it to true and nothing here sets
     * it back to false.
     */
    public static boolean mIsChanged;
    /**
     * Row positions recorded on tap and read when the result comes back, so notifyErrorItem clears
     * the error flag on the row that was actually edited.
     */
    int makePosition =0;
    int modelPosition = 0;/// 记录型号
    int sitePosition = 0;// 当前Site
    int buildingPosition = 0;//当前的building
    int roomPosition = 0;//当前的room
    int deptPosition = 0;//当前的部门
    int costcenterPosition = 0;//当前cost center
    int changePosition = 0;//change
    int gxpPosition = 0;
    /**
     * Static holders for option lists: modelItems is filled by changeModel and systemList by
     * changeTagDetailsItem for the system id row.
     */
    public static ArrayList<ListSelectFragment.SelectedItem> modelItems;
    public static ArrayList<ListSelectFragment.SelectedItem> systemList;
    private String currentContent;
    private int customerTypeGroup;
    /**
     * Maximum lengths applied to scanned or OCR text before it is stored; longer text is cut to
     * this many characters.
     */
    public static int ASSETID_LIMIT = 30;
    public static int SN_LIMIT = 18;
    public static int PKITAG_LIMIT = 25;

    /**
     * Only the page name goes into the arguments bundle. The other values are set on fields, and
     * only details and readOnly are saved in onSaveInstanceState.
     */
    public static RegistrationFragment getInstance(ARCEquipmentDetail details, String loadPage
            , boolean readOnly, boolean userCantAccessEquipment, boolean isViewExisting) {
        // Only the page name travels in the arguments, so after the fragment is recreated
        // userCantAccessEquipment and isViewExisting return to false, while details and readOnly
        // are restored in onCreate.
        Bundle args = new Bundle();
        args.putString(PAGE_NAME_KEY, loadPage);
        RegistrationFragment fragment = new RegistrationFragment();
        fragment.setArguments(args);
        fragment.setDetails(details);
        fragment.setReadOnly(readOnly);
        fragment.setUserCantAccessEquipment(userCantAccessEquipment);
        fragment.setViewExisting(isViewExisting);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is inflated from the layout named by getContentViewResourceId, which must
        // contain this RecyclerView id.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
        RecyclerView.LayoutManager mLayoutManager;
        if (GRID_LAYOUT) {
            mLayoutManager = new GridLayoutManager(getActivity(), GIRD_ITEM);
        } else {
            mLayoutManager = new LinearLayoutManager(getActivity());
        }
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // The adapter receives the same list instance that initData fills, so rows added
        // afterwards appear once notifyDataSetChanged runs. details must already be set or
        // restored by this point, because initData reads its request type.
        mAdapter = new RegistrationRecyclerViewAdapter(getContext(), details, mItemBeanList, this,readOnly,userCantAccessEquipment);
        mRecyclerView.setAdapter(mAdapter);
        // Rows are built before the click listeners are attached.
        initData();
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
    }

    private void initData() {
        // Rows are built only once per instance; when the view is recreated the existing beans,
        // with their error flags and content, are reused as they are.
        if (mItemBeanList.size() == 0) {
            String[] item_array;
            // Request type 3 is the delete request and uses its own title array and id array.
            if(details.getRequestType() == 3){
                //delete
                item_array = getResources().getStringArray(R.array.arc_registration_delete_array);
            }else{
                //new and modify
                item_array = getResources().getStringArray(R.array.arc_registration_array);
            }
            for (int i = 0; i < item_array.length; i++) {
                // For a delete request opened from the existing list, the last title is skipped.
                // The ids are still taken by the same index i, so each id array must be at least
                // as long as its title array.
                if (isViewExisting && details.getRequestType() == 3 && i == item_array.length - 1) {
                    continue;
                }
                mItemBean = new ItemBean();
                mItemBean.setTitle(item_array[i]);
                if(details.getRequestType() == 3){
                    //delete
                    mItemBean.setId(ItemSpec.InventoryDetailsItem.ARC_REGISTRATION_DELETE_Id[i]);
                }else{
                    //new and modify
                    mItemBean.setId(ItemSpec.InventoryDetailsItem.ARC_REGISTRATION_Id[i]);
                }
                // Lets the main fragment replace the title from customer settings before the row
                // is stored.
                ARCMainFragment.setCustomizeFieldTitle(mItemBean);
                mItemBeanList.add(mItemBean);
            }
        }
        // Always refreshes, even when the rows already existed, so a recreated view shows current
        // details values.
        mAdapter.notifyDataSetChanged();
    }

    public List<ItemBean> getItemList() {
        return mItemBeanList;
    }

    public int getCustomerTypeGroup() {
        return customerTypeGroup;
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.recycleview_fragment;
    }

    /**
     * Rows save as soon as they are selected, so the done action has nothing to do here.
     */
    @Override
    protected void onActionDoneClicked() {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only details and readOnly survive recreation. A details object already set through
        // setDetails takes precedence over the saved one.
        setHasOptionsMenu(false);
        if (savedInstanceState != null) {
            if (details == null) {
                details = (ARCEquipmentDetail) savedInstanceState.getSerializable("ARCMainFragment:TAG_EQUIPMENT");
            }
            readOnly = savedInstanceState.getBoolean("ARCMainFragment:TAG_READ_ONLY", readOnly);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match the ones read back in onCreate; details must be Serializable for this.
        outState.putSerializable("ARCMainFragment:TAG_EQUIPMENT", details);
        outState.putBoolean("ARCMainFragment:TAG_READ_ONLY", readOnly);
    }

    /**
     * Request code for the system components screen, matched in onActivityResult.
     */
    private final int SYSTEM_COMPONENTS_REQUEST = 1234;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, or a cancelled screen, leaves the equipment ids unchanged. On success
        // the returned list replaces the whole list.
        if (resultCode == Activity.RESULT_OK && requestCode == SYSTEM_COMPONENTS_REQUEST) {
            ArrayList<String> equipmentIds = data.getStringArrayListExtra(SystemComponentsActivity.EQUIPMENT_IDS);
            details.getEquipmentDetails().setEquipmentIDs(equipmentIds);
        }
    }

    public void hideKeyBoard() {
        // Hides both the system soft keyboard and the host activity's own keyboard manager. The
        // cast requires the host to be ARCMainActivity.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
        if (((ARCMainActivity) getActivity()).keyboardManager != null
                && ((ARCMainActivity) getActivity()).keyboardManager.isShowing()) {
            ((ARCMainActivity) getActivity()).keyboardManager.hideKeyboard();
        }
    }

    @Override
    public void onItemClick(View view, int i) {
        // Saved so the next selection screen opens with the row's current text in EDIT_CONTENT.
        currentContent = mItemBeanList.get(i).getContent();
        final ArrayList<OptionItemData> Data;
        long currentTime;
        String Timestamp;
        final DialogPresentInterface.DialogItemSelectListener listener;
        // New and modify requests reach every editable row; delete requests (type 3) only reach
        // replaced by, instrument condition, effective date and system components.
        if (details.getRequestType() != 3) {
            switch (mItemBeanList.get(i).getId()) {
                case 33: // instrument condition
                    Data = ARCMainFragment.instrumentCondition;
                    // A null selection is ignored. Otherwise the option id is stored, the request
                    // is marked edited and the list is redrawn.
                    listener = new DialogPresentInterface.DialogItemSelectListener() {
                        @Override
                        public void onSelectItem(DialogInterface dialog, Object value, int itemId) {
                            OptionItemData optionItemData = (OptionItemData) value;
                            if (optionItemData == null){
                                return;
                            }
                            details.setInstrumentCondition(optionItemData.getOptionId());
                            ARCMainActivity.isEdit = true;
                            mAdapter.notifyDataSetChanged();
                        }
                    };
                    // Opened with an empty title; the options are the static list held by
                    // ARCMainFragment.
                    showListSelectDialog("", Data, listener);
                    break;
                case 31: // replaced by
                    Data = ARCMainFragment.replaceBy;
                    listener = new DialogPresentInterface.DialogItemSelectListener() {
                        @Override
                        public void onSelectItem(DialogInterface dialog, Object value, int itemId) {
                            OptionItemData optionItemData = (OptionItemData) value;
                            if (optionItemData == null){
                                return;
                            }
                            details.setReplacedBy(optionItemData.getOptionId());
                            ARCMainActivity.isEdit = true;
                            mAdapter.notifyDataSetChanged();
                        }
                    };
                    showListSelectDialog("", Data, listener);
                    break;
                case 30: // date
                    // Read back by showDateSelector to clear this row's mandatory error.
                    changePosition = i;
                    // Without a stored date, the picker opens at the current time. Otherwise the
                    // stored ISO string is parsed, so that string must be in the format
                    // Utils.ISOStringToDate accepts. Add requests pick the added date, change
                    // requests the effective date, as the picker writes them.
                    Timestamp = details.getRequestType() == 1 ? details.getEquipmentDetails().getAddedToOSDate() : details.getEffectiveDate();
                    if (Timestamp == null) {
                        currentTime = System.currentTimeMillis();
                    } else {
                        currentTime = Utils.ISOStringToDate(Timestamp).getTime();
                    }
                    // Type 30 is the only type that showDateSelector's save handler writes.
                    showDateSelector(30, currentTime);
                    break;
                case 5: // make
                    // The make screen gets a 30 character limit and the make title. Its result
                    // returns under item id 5.
                    makePosition = i;
                    titleResId = R.string.layout_details_service_call_make_text;
                    maxLength = 30;
                    hideKeyBoard();
                    changeManufacture();
                    break;
                case 6: // model
                    // selectModel sets its own title and limit, so the values left over from
                    // earlier taps do not reach the model screen.
                    hideKeyBoard();
                    modelPosition = i;
                    selectModel();
                    break;
                case 3: // system id
                    titleResId = R.string.layout_details_service_call_system_id_text;
                    maxLength = 30;
                    hideKeyBoard();
                    // Provider type 6 loads system id options with no location filter. The result
                    // opens an editable list that also allows scanning.
                    willChangeTagDetailsItem(6, 3, "", "", "");
                    break;
                case 10: // GxP
                    // The position is stored after the dialog opens; the selection callback runs
                    // later, so it still sees the stored position.
                    showGxpSelectDialog();
                    gxpPosition = i;
                    break;
                case 23: // site
                    // Loads the site list first; the single select screen opens from
                    // requestSuccess once the list arrives.
                    willChangeLocation();
                    sitePosition = i;
                    break;
                case 24: // building
                    titleResId = R.string.layout_details_service_call_building_text;
                    maxLength = 30;
                    // Building options are filtered by the chosen site name, floors by site and
                    // building, and rooms by site, building and floor, so each level depends on
                    // the one above it being set.
                    willChangeTagDetailsItem(1, 24, details.getEquipmentDetails().getLocationName(), "", "");
                    buildingPosition = i;
                    break;
                case 25: // floor
                    titleResId = R.string.layout_details_service_call_floor_text;
                    willChangeTagDetailsItem(2, 25, details.getEquipmentDetails().getLocationName(), details.getEquipmentDetails().getmBuilding(), "");
                    maxLength = 30;
                    break;
                case 26: // room
                    titleResId = R.string.layout_details_service_call_room_text;
                    // Room values are limited to 8 characters; the other location levels allow 30.
                    maxLength = 8;
                    willChangeTagDetailsItem(3, 26, details.getEquipmentDetails().getLocationName(), details.getEquipmentDetails().getmBuilding(), details.getEquipmentDetails().getmFloor());
                    roomPosition = i;
                    break;
                case 12: // department
                    titleResId = R.string.title_department;
                    maxLength = 30;
                    willChangeTagDetailsItem(5, 12, "", "", "");
                    deptPosition = i;
                    break;
                case 13: // cost center
                    titleResId = R.string.layout_details_service_call_cost_center_text;
                    maxLength = 30;
                    willChangeTagDetailsItem(4, 13, "", "", "");
                    costcenterPosition = i;
                    break;
                default:
                    break;
            }
        } else {
            // Delete requests only change the effective date, never the added date.
            switch (mItemBeanList.get(i).getId()) {
                case 31: // replaced by
                    Data = ARCMainFragment.replaceBy;
                    listener = new DialogPresentInterface.DialogItemSelectListener() {
                        @Override
                        public void onSelectItem(DialogInterface dialog, Object value, int itemId) {
                            OptionItemData optionItemData = (OptionItemData) value;
                            if (optionItemData == null){
                                return;
                            }
                            details.setReplacedBy(optionItemData.getOptionId());
                            ARCMainActivity.isEdit = true;
                            mAdapter.notifyDataSetChanged();
                        }
                    };
                    showListSelectDialog("", Data, listener);
                    break;
                case 33: // instrument condition
                    Data = ARCMainFragment.instrumentCondition;
                    listener = new DialogPresentInterface.DialogItemSelectListener() {
                        @Override
                        public void onSelectItem(DialogInterface dialog, Object value, int itemId) {
                            OptionItemData optionItemData = (OptionItemData) value;
                            if (optionItemData == null){
                                return;
                            }
                            details.setInstrumentCondition(optionItemData.getOptionId());
                            ARCMainActivity.isEdit = true;
                            mAdapter.notifyDataSetChanged();
                        }
                    };
                    showListSelectDialog("", Data, listener);
                    break;
                case 30: // effective date
                    changePosition = i;
                    // A missing effective date opens the picker at the current time; a stored one
                    // must parse with Utils.ISOStringToDate.
                    if (details.getEffectiveDate() == null) {
                        currentTime = System.currentTimeMillis();
                    } else {
                        Timestamp = details.getEffectiveDate();
                        currentTime = Utils.ISOStringToDate(Timestamp).getTime();
                    }
                    showDateSelector(30, currentTime);
                    break;
                case 34: // system components
                    // Passes the current component ids and the system and equipment ids. The
                    // result is handled in onActivityResult under SYSTEM_COMPONENTS_REQUEST.
                    Intent intent = new Intent(getActivity(), SystemComponentsActivity.class);
                    intent.putStringArrayListExtra(SystemComponentsActivity.EQUIPMENT_IDS, details.getEquipmentDetails().getEquipmentIDs());
                    intent.putExtra(SystemComponentsActivity.SYSTEM_ID, details.getEquipmentDetails().getmSystemId());
                    intent.putExtra(SystemComponentsActivity.EQUIPMENT_ID, details.getEquipmentDetails().getmEquipmentId());
                    startActivityForResult(intent, SYSTEM_COMPONENTS_REQUEST);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }


    /**
     * Opens the manufacturer selector with the current text, title and limit. The result comes
     * back to onProcessResult as item 5 under kind 102.
     */
    private void changeManufacture() {
        Bundle args = new Bundle();
        args.putString("com.braverel.pivot.ui.details.EDIT_CONTENT", currentContent);
        args.putString("com.braverel.pivot.ui.details.TITLE_INTENT_KEY", titleResId == -1 ? StrUtil.EMPTYSTRING : getContext().getString(titleResId));
        if (maxLength != -1) {
            args.putInt("com.braverel.pivot.ui.details:MAX_LENGTH_LIMIT_KEY", maxLength);
        }
        // The model key is sent empty, so the make list is not narrowed by any model.
        args.putString("com.braverel.pivot.ui.details.MODEL_KEY", "");
        TabletCompat.startScreenFromModalViewForResult(getActivity(), RegistrationFragment.this, ManufacturersSelectorActivity.class,
                ManufacturersSelectorFragment.class, args, genRequestCode(5, 102), this);
    }

    /**
     * Fetches the models of the current make. requestSuccess passes them to changeModel, which
     * opens the editable model list.
     */
    private void willChangeModel() {
        GetModels request = new GetModels(mContext, details.getEquipmentDetails().getmMfg(), null);
        request.setHttpRequestListener(this);
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The model options are kept in the static modelItems instead of in the arguments. The request
     * code (6, 102) sends the pick back into the model case of onProcessResult.
     */
    private void changeModel(List<ModelSummary> vendorModels) {
        modelItems = ListSelectFragment.createSelectedItems(vendorModels, null);
        Bundle args = new Bundle();
        args.putString("com.braverel.pivot.ui.details.EDIT_CONTENT", currentContent);
        args.putString("com.braverel.pivot.ui.details.TITLE_INTENT_KEY", titleResId == -1 ? StrUtil.EMPTYSTRING : getContext().getString(titleResId));
        if (maxLength != -1) {
            args.putInt("com.braverel.pivot.ui.details:MAX_LENGTH_LIMIT_KEY", maxLength);
        }
        TabletCompat.startScreenFromModalViewForResult(getActivity(), RegistrationFragment.this, ListSelectEditableActivity.class,
                ListSelectEditableFragment.class, args, genRequestCode(6, 102), this);
    }

    /**
     * With no make entered, the free model search screen opens. Otherwise the model list of that
     * make is loaded first. Both paths report back as item 6.
     */
    private void selectModel() {
        titleResId = R.string.layout_details_service_call_model_text;
        maxLength = 20;
        if (StrUtil.isEmptyWithoutBlank(details.getEquipmentDetails().getmMfg())) {
            gotoModelSearchScreen();
        } else {
            willChangeModel();
        }
    }

    /**
     * Uses the same request code as changeModel, so a model picked from search is stored exactly
     * like one picked from a make's list.
     */
    private void gotoModelSearchScreen() {
        Bundle args = new Bundle();
        args.putInt("com.braverel.pivot.ui.details:MAX_LENGTH_LIMIT_KEY", maxLength);
        args.putString("com.braverel.pivot.ui.details.TITLE_INTENT_KEY", getString(titleResId));
        TabletCompat.startScreenFromModalViewForResult(getActivity(), RegistrationFragment.this, ModelSelectActivity.class,
                ModelSelectFragment.class, args, genRequestCode(6, 102), this);
    }

    /**
     * Built with the application context, unlike the other tasks, which take the fragment's
     * context or activity.
     */
    private void willChangeLocation() {
        GetEquipmentLocationList request = new GetEquipmentLocationList(MyApplication.getContext());
        request.setHttpRequestListener(this);
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Select mode 0 with kind 101 sends the chosen EquipmentLocation back to the item 23 branch of
     * onProcessResult.
     */
    private void changeLocation(List<EquipmentLocation> equipmentLocations) {
        ArrayList<ListSelectFragment.SelectedItem> items = createLocationSelectItems(equipmentLocations);
        Bundle args = new Bundle();
        args.putParcelableArrayList("com.braverel.pivot.ui.details:LIST_SELECTED_ITEMS", items);
        args.putInt("com.braverel.pivot.ui.details:SELECT_MODE_KEY", 0);
        args.putString("com.braverel.pivot.ui.details.TITLE_INTENT_KEY", getString(R.string.layout_details_service_call_location_text));
        TabletCompat.startScreenFromModalViewForResult(getActivity(), this, ListSelectActivity.class,
                ListSelectFragment.class, args, genRequestCode(23, 101), this);
    }

    /**
     * Wraps each location and marks as selected the one whose id equals the stored location id.
     * For example, a stored "42" marks the location with id 42. A null list gives an empty list, a
     * blank stored id marks none, and a non-numeric stored id makes Integer.valueOf throw.
     */
    private ArrayList<ListSelectFragment.SelectedItem> createLocationSelectItems(List<EquipmentLocation> equipmentLocations) {
        ArrayList<ListSelectFragment.SelectedItem> items = new ArrayList<ListSelectFragment.SelectedItem>();
        if (equipmentLocations == null) {
            return items;
        }
        for (EquipmentLocation loc : equipmentLocations) {
            ListSelectFragment.SelectedItem item = new ListSelectFragment.SelectedItem();
            item._data = loc;
            item._displayName = loc.getLocationName();
            item._isSelected = StrUtil.isEmptyWithoutBlank(details.getEquipmentDetails().getLocationId()) ? false :
                    loc.getLocationId() == Integer.valueOf(details.getEquipmentDetails().getLocationId()).intValue();
            items.add(item);
        }
        return items;
    }

    /**
     * The three names are passed as task parameters; empty strings are used where no location
     * filter applies.
     */
    private void willChangeTagDetailsItem(int listProviderType, int fieldId, String locationName, String buildingName, String floorName) {
        GetTagDetailsFieldOptions request = new GetTagDetailsFieldOptions(getActivity(), listProviderType, fieldId);
        request.setHttpRequestListener(this);
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, locationName, buildingName, floorName);
    }

    /**
     * Builds an editable selection screen from the loaded options. The request code carries the
     * field id, so the result is matched by that id under kind 102.
     */
    private void changeTagDetailsItem(List<String> fieldOptions, int itemId) {
        Bundle args = new Bundle();
        ArrayList<ListSelectFragment.SelectedItem> items = ListSelectFragment.createStringSelectedItems(fieldOptions, null);
        // system id (3) keeps its options in systemList and allows scanning
        if (itemId == 3) {
            systemList = items;
        } else {
            args.putParcelableArrayList("com.braverel.pivot.ui.details:LIST_SELECTED_ITEMS", items);
            // Leaving system id for any other field clears the static system id options so they
            // cannot appear on that field's screen.
            if (systemList != null) {
                systemList.clear();
                systemList = null;
            }
        }
        args.putString("com.braverel.pivot.ui.details.EDIT_CONTENT", currentContent);
        args.putString("com.braverel.pivot.ui.details.TITLE_INTENT_KEY", titleResId == -1 ? StrUtil.EMPTYSTRING : getContext().getString(titleResId));
        // Scanning is offered only for the system id field.
        args.putBoolean("com.braverel.pivot.ui.common.IS_CAN_SCAN_INTENT_KEY", itemId == 3 ? true : false);
        if (maxLength != -1) {
            args.putInt("com.braverel.pivot.ui.details:MAX_LENGTH_LIMIT_KEY", maxLength);
        }
        // Other rows reuse the title and limit left by onItemClick before the request started.
        TabletCompat.startScreenFromModalViewForResult(getActivity(), RegistrationFragment.this, ListSelectEditableActivity.class,
                ListSelectEditableFragment.class, args, genRequestCode(itemId, 102), this);
    }

    @Override
    protected void requestStarted(BaseHttpRequestTask<?, ?> requestTask) {
        int dialogId;
        if (requestTask instanceof GetEquipmentLocationList) {
            dialogId = R.string.choose_location_load_location_choices;
        } else if (requestTask instanceof EquipmentADCRequest) {
            dialogId = R.string.save_user_fav_recent_async_task_dialog_text;
        } else if (requestTask instanceof GetTagDetailsFieldOptions || requestTask instanceof GetModels) {
            dialogId = R.string.retrieving_data_async_task_dialog_text;
        } else {
            dialogId = R.string.progress_loading;
        }
        showProgressDialog(dialogId);
    }

    @Override
    protected void requestSuccess(BaseHttpRequestTask<?, ?> requestTask, Object result) {
        // The base class handles the common work first; then the result is cast by the type of the
        // finished task.
        super.requestSuccess(requestTask, result);
        if (requestTask instanceof GetTagDetailsFieldOptions) {
            GetTagDetailFieldOptionResult getTagDetailFieldOption = (GetTagDetailFieldOptionResult) result;
            // The field id travels with the task, so the screen opens for the field that started
            // the request.
            changeTagDetailsItem(getTagDetailFieldOption.getmFieldOptions(), ((GetTagDetailsFieldOptions) requestTask).getFieldId());
        } else if (requestTask instanceof GetModels) {
            GetModelResponse modelResponse = (GetModelResponse) result;
            changeModel(modelResponse.getModels());
        } else if (requestTask instanceof GetEquipmentLocationList) {
            GetEquipLocationsResponse response = (GetEquipLocationsResponse) result;
            changeLocation(response.getEquipLocations());
        } else if (requestTask instanceof GetMatetialDetails) {
            // Compares each returned model to the current model by vendor model name. On a match
            // it copies the SAP material fields, refreshes the PE only page, and sets the device
            // type stored under customerTypeGroup when that key is present. If the list is
            // non-empty but nothing matches, the fields keep their old values; only an empty list
            // clears them.
            List<ModelSummary> models = ((GetMaterialDetailsResponse) result).getModels();
            if (models.size() != 0) {
                for (int j = 0; j < models.size(); j++) {
                    ModelSummary modelSummary = models.get(j);
                    if (modelSummary.getVendorModelName().equals(details.getEquipmentDetails().getModel())) {
                        details.getEquipmentDetails().setContractMaterial(modelSummary.getSapModelName());
                        details.getEquipmentDetails().setContractMaterialDescription(modelSummary.getSapModelDescription());
                        details.getEquipmentDetails().setProductHierarchy(modelSummary.getProductHierarchy());
                        details.getEquipmentDetails().setProductLine(modelSummary.getProductLine());
                        details.getEquipmentDetails().setTypePEDefinedList(modelSummary.getModelType());
                        if (ARCMainFragment.arcMainFragment.mPEOnlyFragment != null) {
                            if (ARCMainFragment.arcMainFragment.mPEOnlyFragment.mAdapter != null) {
                                ARCMainFragment.arcMainFragment.mPEOnlyFragment.mAdapter.notifyDataSetChanged();
                            }
                        }
                        if (modelSummary.getCustomerDeviceTypes() != null && modelSummary.getCustomerDeviceTypes().containsKey(customerTypeGroup)) {
                            String typeValue = modelSummary.getCustomerDeviceTypes().get(customerTypeGroup);
                            details.getEquipmentDetails().setDeviceType(typeValue);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                }
            } else {
                clearMaterialDetails();
            }
        } else if (requestTask instanceof GetARCConfig) {
            // Stores the configuration on the main fragment, rebuilds the status items, then
            // refreshes whichever of the other and modify pages exist; the modify page drops its
            // old status group before it is redrawn.
            ARCConfigurationResponse arcConfigurationResponse = (ARCConfigurationResponse) result;
            ARCMainFragment.arcMainFragment.modifyStatusOption = arcConfigurationResponse.getEquipmentRequest().getStatusItems();
            ARCMainFragment.arcMainFragment.groupToOption = arcConfigurationResponse.getEquipmentRequest().getUserGroups();
            ARCMainFragment.arcMainFragment.configFiles = arcConfigurationResponse.getEquipmentRequest().getTemplateForms();
            ARCMainFragment.arcMainFragment.generateStatusItem();
            if (ARCMainFragment.arcMainFragment.mOtherFragment != null) {
                ARCMainFragment.arcMainFragment.mOtherFragment.refreshConfigFile(ARCMainFragment.arcMainFragment.configFiles);
            }
            if (ARCMainFragment.arcMainFragment.mModifyFragment != null) {
                ARCMainFragment.arcMainFragment.mModifyFragment.clearStatusGroup();
                ARCMainFragment.arcMainFragment.mModifyFragment.refreshView(ARCMainFragment.arcMainFragment.modifyStatusOption, ARCMainFragment.arcMainFragment.groupToOption);
            }

        }
    }

    @Override
    protected void onRequestError(BaseHttpRequestTask<?, ?> requestTask, int errorCode, String message) {
        super.onRequestError(requestTask, errorCode, message);
        if (requestTask instanceof GetARCConfig) {
            ARCMainFragment.arcMainFragment.modifyStatusOption = null;
            ARCMainFragment.arcMainFragment.groupToOption = null;
            ARCMainFragment.arcMainFragment.configFiles = null;
            if (ARCMainFragment.arcMainFragment.mOtherFragment != null) {
                ARCMainFragment.arcMainFragment.mOtherFragment.cleanConfigFile();
            }
            if (ARCMainFragment.arcMainFragment.mModifyFragment != null) {
                ARCMainFragment.arcMainFragment.mModifyFragment.clearStatusGroup();
            }
        }
    }

    /**
     * Empties the five material fields filled from a model match and refreshes the PE only page;
     * the device type is left as it was.
     */
    public void clearMaterialDetails() {
        details.getEquipmentDetails().setContractMaterial("");
        details.getEquipmentDetails().setContractMaterialDescription("");
        details.getEquipmentDetails().setProductHierarchy("");
        details.getEquipmentDetails().setProductLine("");
        details.getEquipmentDetails().setTypePEDefinedList("");
        if (ARCMainFragment.arcMainFragment.mPEOnlyFragment != null) {
            if (ARCMainFragment.arcMainFragment.mPEOnlyFragment.mAdapter != null) {
                ARCMainFragment.arcMainFragment.mPEOnlyFragment.mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onProcessResult(int requestCode, int itemId, int resultCode, Intent data) {
        if (resultCode == 100) {
            // The returned method chooses OCR or barcode scanning; the same request code is reused
            // so the text lands in the same field case.
            String method = data.getStringExtra("switch_to");
            if (method.equalsIgnoreCase("OCR")) {
                Utils.initOCR(getContext(), this, requestCode);
            } else {
                Utils.scanBarcode(getContext(), this, requestCode);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // If both extras are present, the OCR text wins because it is read second; with
            // neither, result stays empty and no field changes.
            String result = "";
            if (data.hasExtra("SCAN_RESULT")) {
                result = StrUtil.strNotNull(data.getStringExtra("SCAN_RESULT")).trim();
            }
            if (data.hasExtra("OCR_RESULT")) {
                result = StrUtil.strNotNull(data.getStringExtra("OCR_RESULT")).trim();
            }
            switch (requestCode) {
                case 0://tag id
                case 1://tag id
                    if (!StrUtil.isEmpty(result)) {
                        ARCMainActivity.isEdit = true;
                        // Text over the limit is cut; for example a 30 character tag is stored as
                        // its first 25 characters.
                        if (result.trim().length() <= PKITAG_LIMIT) {
                            details.getEquipmentDetails().setPkiTag(result);
                        } else {
                            details.getEquipmentDetails().setPkiTag(result.substring(0, PKITAG_LIMIT));
                        }
                    }
                    break;
                case 2:
                case 3:
                    if (!StrUtil.isEmpty(result) && !StrUtil.isEmpty(result)) {
                        ARCMainActivity.isEdit = true;
                        if (result.trim().length() <= ASSETID_LIMIT) {
                            details.getEquipmentDetails().setmAssetId(result);
                        } else {
                            details.getEquipmentDetails().setmAssetId(result.substring(0, ASSETID_LIMIT));
                        }
                    }
                    break;
                case 4://sn
                case 5://sn
                    if (!StrUtil.isEmpty(result)) {
                        ARCMainActivity.isEdit = true;
                        if (result.trim().length() <= SN_LIMIT) {
                            details.getEquipmentDetails().setSerial(result);
                        } else {
                            details.getEquipmentDetails().setSerial(result.substring(0, SN_LIMIT));
                        }

                    }
                    break;
                // Codes 6 and 7 store nothing, but the list is still redrawn below.
                case 6:
                case 7:
                    break;
                case 8:
                case 9:
                    if (StrUtil.isEmpty(result) || StrUtil.isEmpty(result)) {
                        break;
                    } else {
                        ARCMainActivity.isEdit = true;
                        // RFID tags share the asset id limit of 30 characters.
                        if (result.trim().length() <= ASSETID_LIMIT) {
                            details.getEquipmentDetails().setmRFIDTag(result);
                        } else {
                            details.getEquipmentDetails().setmRFIDTag(result.substring(0, ASSETID_LIMIT));
                        }
                    }
                    break;
                default:
                    break;
            }
            // Redraws after every accepted scan, whether or not a field was stored.
            mAdapter.notifyDataSetChanged();
        }
        // The single text edit result is read here, but nothing is stored from it.
        if (requestCode == 100 && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                data.getStringExtra("com.braverel.pivot.ui.details:SINGLE_TEXT_EDIT_RESULT_KEY");
            }
        } else if (requestCode == 101
                && data != null) {
            // handle provider list edit
            if (itemId == 23) {
                // Only the first location of the returned list is used; a null or empty list
                // returns with no change.
                List<EquipmentLocation> newLocationIds = (List<EquipmentLocation>) data.getSerializableExtra("com.braverel.pivot.ui.details.ListSelectActivity");
                if (newLocationIds == null || newLocationIds.isEmpty()) {
                    return;
                }
                EquipmentLocation temp = newLocationIds.get(0);
                details.getEquipmentDetails().setLocationId(temp.getLocationId() + "");
                details.getEquipmentDetails().setLocationName(temp.getLocationName());
                ARCMainActivity.isEdit = true;
                notifyErrorItem(sitePosition,temp.getLocationName());
                mAdapter.notifyDataSetChanged();
                // A new site loads its ARC configuration; requestSuccess or onRequestError then
                // updates the sibling pages. The request type comes from the static field on
                // ExistingListActivity.
                GetARCConfig request = new GetARCConfig(getActivity(), UserManager.getInstance().getCustomerId(),
                        details.getEquipmentDetails().getLocationName(), details.getRequestId(), ExistingListActivity.requestType);
                request.setHttpRequestListener(this);
                request.execute();
            }

        } else if (requestCode == 102 && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                // A null text becomes empty, so the equals checks below cannot fail on null.
                String currentEditText = StrUtil.strNotNull(data.getStringExtra("com.braverel.pivot.ui.details.ListSelectActivity"));
                switch (itemId) {
                    case 5: // make
                        // Choosing the same make returns without redrawing. A new make clears the
                        // model, since the old model may not belong to it.
                        if (currentEditText.equals(details.getEquipmentDetails().getmMfg())) {
                            return;
                        } else {
                            details.getEquipmentDetails().setMfg(currentEditText);
                            details.getEquipmentDetails().setModel("");
                            ARCMainActivity.isEdit = true;
                            mIsChanged = true;
                            notifyErrorItem(makePosition,currentEditText);
                        }

                        break;
                    case 6: // model
                        // A model picked from a list also sets the make from its vendor when the
                        // vendor name is present; free text only sets the model.
                        ModelSummary model = (ModelSummary) data.getSerializableExtra("MODEL_LIST_SELECT_RESULT_KEY");
                        if (model != null) {
                            details.getEquipmentDetails().setModel(model.getVendorModelName());
                            if (model.getVendor() != null && !TextUtils.isEmpty(model.getVendor().getName())) {
                                details.getEquipmentDetails().setMfg(model.getVendor().getName());
                            }
                        } else {
                            details.getEquipmentDetails().setModel(currentEditText);
                        }
                        // PE only users fetch material details for the new make and model. Only
                        // null is checked, so empty strings still start the query.
                        if (UserManager.getInstance().isPEOnly()) {

                            if (details.getEquipmentDetails().getmMfg() != null && details.getEquipmentDetails().getModel() != null) {
                                queryDetailsByMakeModel();
                            } else {
                                clearMaterialDetails();
                            }
                        }
                        mIsChanged = true;
                        ARCMainActivity.isEdit = true;
                        notifyErrorItem(modelPosition,currentEditText);
                        break;
                    case 13: // cost center
                        // mIsChanged turns true only when the value differs; once true, it stays
                        // true.
                        if (!mIsChanged && !currentEditText.equals(details.getEquipmentDetails().getmCostCenter())) {
                            mIsChanged = true;
                        }
                        details.getEquipmentDetails().setmCostCenter(currentEditText);
                        ARCMainActivity.isEdit = true;
                        notifyErrorItem(costcenterPosition,currentEditText);
                        break;
                    case 24: // building
                        if (!mIsChanged && !currentEditText.equals(details.getEquipmentDetails().getmBuilding())) {
                            mIsChanged = true;
                        }
                        details.getEquipmentDetails().setmBuilding(currentEditText);
                        ARCMainActivity.isEdit = true;
                        notifyErrorItem(buildingPosition,currentEditText);
                        break;
                    case 25: // floor
                        if (!mIsChanged && !currentEditText.equals(details.getEquipmentDetails().getmFloor())) {
                            mIsChanged = true;
                        }
                        // The floor case stores the value without calling notifyErrorItem, since
                        // no floor row position is recorded.
                        details.getEquipmentDetails().setmFloor(currentEditText);
                        ARCMainActivity.isEdit = true;
                        break;
                    case 26: // room
                        if (!mIsChanged && !currentEditText.equals(details.getEquipmentDetails().getRoom())) {
                            mIsChanged = true;
                        }
                        details.getEquipmentDetails().setRoom(currentEditText);
                        ARCMainActivity.isEdit = true;
                        notifyErrorItem(roomPosition,currentEditText);
                        break;
                    case 12: // department
                        if (!mIsChanged && !currentEditText.equals(details.getEquipmentDetails().getDepartment())) {
                            mIsChanged = true;
                        }
                        notifyErrorItem(deptPosition,currentEditText);
                        ARCMainActivity.isEdit = true;
                        details.getEquipmentDetails().setDepartment(currentEditText);
                        break;
                    case 3: // system id
                        if (!mIsChanged && !currentEditText.equals(details.getEquipmentDetails().getmSystemId())) {
                            mIsChanged = true;
                        }
                        ARCMainActivity.isEdit = true;
                        details.getEquipmentDetails().setmSystemId(currentEditText);
                        break;
                    // Unknown item ids return without redrawing the list.
                    default:
                        return;
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void queryDetailsByMakeModel() {
        // The task is built from the current make and model; requestSuccess matches the returned
        // models against that model.
        GetMatetialDetails request = new GetMatetialDetails(mContext, this.details.getEquipmentDetails().getmMfg(), this.details.getEquipmentDetails().getModel());
        request.setHttpRequestListener(this);
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     *选择GXP信息对话框
     */
    private void showGxpSelectDialog() {
        // -1 is passed as the title; the options are ARCMainFragment's static GxP list.
        showListSelectDialog(-1, ARCMainFragment.mGxpOptions, new DialogPresentInterface.DialogItemSelectListener() {
            @Override
            public void onSelectItem(DialogInterface dialog, Object value, int itemId) {
                OptionItemData optionItemData = (OptionItemData) value;
                if (optionItemData == null) {
                    return;
                }
                details.getEquipmentDetails().setGxpDetail(optionItemData);
                ARCMainActivity.isEdit = true;
                // A fixed non-empty text is passed so notifyErrorItem clears the GxP row's error
                // as soon as any option is chosen.
                notifyErrorItem(gxpPosition,"gxp");
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Clears a row's mandatory error once it has a non-empty value and lowers the first badge
     * count by one, for example from 3 to 2. The flag is cleared first, so editing the same row
     * again does not lower the count twice.
     */
    public void notifyErrorItem(int position,String currentEditText){
        if (mItemBeanList.get(position).isErrorMandatory() && !TextUtils.isEmpty(currentEditText)){
            mItemBeanList.get(position).setErrorMandatory(false);
            ARCMainFragment.mBadgeCountList.set(0,ARCMainFragment.mBadgeCountList.get(0)-1);
            ARCMainFragment.arcMainFragment.setUpTabBadge();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        // An empty result array is ignored. Only the first permission's result is checked.
        if (grantResults.length == 0) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            showToast(R.string.tag_search_camera_permission_denied);
        } else {
            // When permission is granted, the scan starts again with the request code it was asked
            // for, so the text reaches the same field.
            Utils.scanBarcode(getContext(), this, requestCode);
        }
    }

    public void setCustomerTypeGroup(int customerTypeGroup) {
        // Used in requestSuccess as the key into a model's customer device types.
        this.customerTypeGroup = customerTypeGroup;
    }

    public void setDetails(ARCEquipmentDetail details) {
        // Must be called before the view is created, because onViewCreated and initData use
        // details right away.
        this.details = details;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setUserCantAccessEquipment(boolean userCantAccessEquipment) {
        this.userCantAccessEquipment = userCantAccessEquipment;
    }

    public void setViewExisting(boolean viewExisting) {
        // Read only by initData, so changing it after the rows are built has no effect.
        isViewExisting = viewExisting;
    }

    /**
     * 显示日期/时间选择器
     *
     * @param selectedDate 之前选择过的日期，用于在选择器上作为默认值
     */
    public void showDateSelector(int type, long selectedDate) {
        // The picker opens at selectedDate. Only the right button saves; the confirm and left
        // buttons do nothing.
        DialogBuilder.buildDateTimePickDialog(0, selectedDate, new DialogPresentInterface.DialogButtonClickListener() {
            @Override
            public void onClickConfirmButton(DialogInterface dialog, Object value) {

            }

            @Override
            public void onClickLeftButton(DialogInterface dialog, Object value) {

            }

            @Override
            public void onClickRightButton(DialogInterface dialog, Object value) {
                // The value is the picked time in milliseconds. Add requests (type 1) store the
                // added date and all other requests store the effective date, the same choice
                // onItemClick makes when it reads the date.
                if (type == 30) {
                    if (details.getRequestType() == 1) {
                        details.getEquipmentDetails().setAddedToOSDate(Utils.getISOTimestamp(new Date((Long) value)));
                    } else {
                        details.setEffectiveDate(Utils.getISOTimestamp(new Date((Long) value)));
                    }
                    ARCMainActivity.isEdit = true;
                    // The millisecond text is never empty, so saving a date always clears the date
                    // row's mandatory error.
                    notifyErrorItem(changePosition,value.toString());
                }
                // The list is redrawn after every right button press, even when type is not 30.
                mAdapter.notifyDataSetChanged();
            }
        }).show(getFragmentManager(), "");
    }

}
