/*
 * Shows and edits the notes, photo attachments, attachment history, template files and
 * notification email list of one ARCEquipmentDetail. Each change is written straight into that
 * object, and edits set ARCMainActivity.isEdit. Setup runs through onCreate, which restores
 * details and readOnly, then onViewCreated, which calls initView, then refreshView, then initData,
 * so every widget is found before any adapter is filled. Picked images come back through
 * onActivityResult and are appended to the detail's photo list after a running size check. The
 * static enteredEmail list and saveEnteredEmail flag are shared by every instance.
 */
package com.braverel.pivot.ui.arc.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.braverel.pivot.R;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.DocumentManager;
import com.braverel.pivot.common.PicturesUtil;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.ARCConfigFile;
import com.braverel.pivot.data.model.ARCEquipmentDetail;
import com.braverel.pivot.s3.S3FileIdentifier;
import com.braverel.pivot.s3.S3Manager;
import com.braverel.pivot.ui.BaseFragment;
import com.braverel.pivot.ui.arc.ARCLogActivity;
import com.braverel.pivot.ui.arc.ARCMainActivity;
import com.braverel.pivot.ui.arc.ARCMainFragment;
import com.braverel.pivot.ui.arc.adapter.OtherPhotoAdapter;
import com.braverel.pivot.ui.arc.adapter.ScrollListViewAdapter;
import com.braverel.pivot.ui.arc.common.ClearEditText;
import com.braverel.pivot.ui.arc.common.PhotoItemBean;
import com.braverel.pivot.ui.arc.common.ScrollListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OtherFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Request code that onActivityResult matches picker results against.
     */
    public static final int CHANGE_INSTRUMENT_IMAGE_GALLEY_REQUEST_CODE = 1;
    public static final int REQUEST_MULTI_PERMISSIONS = 1;

    private static final String PAGE_NAME_KEY = "PAGE_NAME_KEY";
    /**
     * Static, so it outlives this fragment: initData copies these addresses into a newly created
     * notify list when saveEnteredEmail is on and an existing entry is not being viewed.
     */
    public static List<String> enteredEmail = new ArrayList<>();
    /**
     * Flipped by the save-entered checkbox in onClick and read back by refreshView to set that
     * checkbox, so its state carries over to later instances.
     */
    public static boolean saveEnteredEmail = false;
    private OtherPhotoAdapter mAttachAdapter;
    private OtherPhotoAdapter mAttachHistoryAdapter;
    private OtherPhotoAdapter mConfigAdapter;
    private ScrollListViewAdapter emailAdapter;
    private GridView mAttachFiles;
    private GridView mAttachHistory;
    private GridView mConfigFiles;
    private ScrollListView mListEmail;
    private TextView mTitleComments;
    private ClearEditText mEtComments;
    private CheckBox mCbEndUser;
    private CheckBox mCbLabManager;
    private CheckBox mCbSaveEntered;
    private CheckBox mCbMoveEntireSystem;
    private TextView mTVMoveEntireSystem;
    private ImageView mIVMoveEntireSystem;
    private LinearLayout mLayoutMoveSystem;
    private LinearLayout mLayoutEmail;
    private TextView commentLog;
    private TextView endUserError;
    private TextView labManagerError;
    private TextInputLayout mLayoutComments;
    private boolean readOnly;
    private ARCEquipmentDetail details;

    /**
     * Running total of image bytes accepted by addImageToAttachment in this instance; each new
     * image is checked against the limit together with this total, and a new instance starts again
     * at zero.
     */
    private long mAttachmentSize = 0;

    /**
     * When true, initView shows the comment log link, refreshView hides the email section and the
     * move-system row, and initData skips copying saved addresses.
     */
    private boolean isViewExisting;

    /**
     * Only the page name travels in the arguments bundle; details, readOnly and isViewExisting are
     * plain fields, so after process recreation details and readOnly come back through
     * onSaveInstanceState and isViewExisting falls back to false.
     */
    public static OtherFragment getInstance(ARCEquipmentDetail details,
                                            String pageName,
                                            boolean readOnly,
                                            boolean isViewExisting)
    {
        Bundle bundle = new Bundle();
        bundle.putString(PAGE_NAME_KEY, pageName);

        OtherFragment fragment = new OtherFragment();
        fragment.setArguments(bundle);
        fragment.setDetails(details);
        fragment.setReadOnly(readOnly);
        fragment.setViewExisting(isViewExisting);
        return fragment;
    }


    @Override
    protected int getContentViewResourceId()
    {
        return R.layout.layout_arc_other_info;
    }

    /**
     * Left empty; widget setup runs from onViewCreated instead, once the view exists.
     */
    @Override
    protected void init(Bundle savedInstanceState)
    {

    }

    /**
     * Must run after initView has found the views. Null lists on details are created only here,
     * and only once; a list already on details is reused as is, so a repeated call adds neither
     * another blank photo nor another empty email entry.
     */
    private void initData()
    {
        if (details.getPhoto() == null) {
            details.setPhoto(new ArrayList<>());
            if (!readOnly) {
                // An editable, newly created photo list starts with one blank PhotoItemBean; a
                // read-only one stays empty.
                PhotoItemBean bean = new PhotoItemBean();
                details.getPhoto().add(bean);
            }
        }
        if (details.getmNotify() == null) {
            details.setmNotify(new ArrayList<>());
            if (saveEnteredEmail && !isViewExisting) {
                for (String email : enteredEmail) {
                    details.getmNotify().add(email);
                }
            }
            // Every newly created notify list ends with one empty string after any copied
            // addresses, e.g. two saved addresses give a list of three.
            details.getmNotify().add("");
        }
        // The adapter holds the detail's own photo list, so items appended by addItem appear after
        // notifyDataSetChanged.
        mAttachAdapter = new OtherPhotoAdapter(this, details.getPhoto(), readOnly);
        mAttachFiles.setAdapter(mAttachAdapter);

        List<PhotoItemBean> list = new ArrayList<>();
        if (details.getFiles() != null) {
            // Each stored entry is an S3FileIdentifier in Gson JSON; each becomes a bean with a
            // fresh random UUID, so the ids differ on every call.
            for (String json:details.getFiles()) {
                S3FileIdentifier file = new Gson().fromJson(json, S3FileIdentifier.class);
                PhotoItemBean bean = new PhotoItemBean();
                bean.setUuid(UUID.randomUUID());
                bean.setName(file.getFileName());
                bean.setResourceFileIdentifier(file);
                list.add(bean);
            }
        }
        // History entries are always shown read-only, whatever readOnly is.
        mAttachHistoryAdapter = new OtherPhotoAdapter(this, list, true);
        mAttachHistory.setAdapter(mAttachHistoryAdapter);
        // Bound here, after the notify list exists, so a refresh binds the list it made.
        emailAdapter = new ScrollListViewAdapter(getContext(), details.getmNotify(),false,
                readOnly);
        mListEmail.setAdapter(emailAdapter);
    }

    /**
     * Looks up every widget first, because refreshView, called at the end, uses all of them.
     */
    private void initView(View v)
    {
        mAttachFiles = v.findViewById(R.id.layout_arc_attach_grid);
        mAttachHistory = v.findViewById(R.id.layout_arc_config_grid_history);
        mConfigFiles = v.findViewById(R.id.layout_arc_config_grid);
        mListEmail = v.findViewById(R.id.layout_arc_email_address_list);

        mTitleComments = v.findViewById(R.id.group_name);
        mLayoutComments = v.findViewById(R.id.text_input_layout);
        mEtComments = v.findViewById(R.id.infomation_name);
        mCbEndUser = v.findViewById(R.id.arc_other_end_user);
        mCbLabManager = v.findViewById(R.id.arc_other_lab_manager);
        mCbSaveEntered = v.findViewById(R.id.arc_other_save_entered);
        mLayoutMoveSystem = v.findViewById(R.id.moveEntireSystemLayout);
        mLayoutEmail = v.findViewById(R.id.arc_other_email_layout);
        mCbMoveEntireSystem = v.findViewById(R.id.arc_other_moveEntireSystem);
        mTVMoveEntireSystem = v.findViewById(R.id.arc_other_moveEntireSystem_text);
        mIVMoveEntireSystem = v.findViewById(R.id.arc_other_moveEntireSystem_help);
        commentLog = v.findViewById(R.id.log);
        endUserError = v.findViewById(R.id.arc_other_end_user_error);
        labManagerError = v.findViewById(R.id.arc_other_lab_manager_error);
        if (isViewExisting) {
            commentLog.setVisibility(View.VISIBLE);
        }
        refreshView();
    }

    public void setCheckBoxEnable() {
        // Each box is clickable only when its stored address passes StrUtil.isEmail; otherwise its
        // error label is shown, e.g. a blank contact email leaves the end-user box unclickable
        // with its error visible.
        boolean contact = StrUtil.isEmail(details.getEquipmentDetails().getContactEmail());
        boolean labManager = StrUtil.isEmail(details.getEquipmentDetails().getmLabManagerEmail());
        mCbEndUser.setClickable(contact);
        endUserError.setVisibility(contact?View.GONE:View.VISIBLE);
        mCbLabManager.setClickable(labManager);
        labManagerError.setVisibility(labManager?View.GONE:View.VISIBLE);
    }

    /**
     * Sizes the attachment grid to hold all its rows, taking the first item's measured height as
     * the height of every row.
     */
    public void setGridViewHeightByChildren()
    {
        ListAdapter listAdapter = mAttachFiles.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int rows;
        //Calculation number of rows
        rows = (int) Math.ceil((double) listAdapter.getCount() / mAttachFiles.getNumColumns());

        //Get the first sub-element of gridView
        View listItem = listAdapter.getView(0, null, mAttachFiles);
        // Zero specs mean MeasureSpec.UNSPECIFIED, so the item reports its natural size.
        listItem.measure(0, 0);  //Calculate subview (item) width and height

        //get total height
        int totalHeight = (listItem.getMeasuredHeight()) * rows;

        //Apply the new height
        ViewGroup.LayoutParams params = mAttachFiles.getLayoutParams();
        params.height = totalHeight;

        //Set margins to show empty borders around gridview
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
        marginParams.setMargins(10, 10, 10, 10);
        mAttachFiles.setLayoutParams(params);
    }

    /**
     * Sets the email list's height to the sum of its measured rows plus dividers.
     */
    public void setListViewHeightBasedOnChildren()
    {
        // Get the ListView adapter
        ListAdapter listAdapter = mListEmail.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View listItem = listAdapter.getView(i, null, mListEmail);
            listItem.measure(0, 0);  //Calculate subview (item) width and height
            // Each measured row height is counted once, so three rows of 40 px give 120 px before
            // dividers.
            totalHeight += listItem.getMeasuredHeight();
        }
        // Set Listview Params
        ViewGroup.LayoutParams params = mListEmail.getLayoutParams();
        // Height assumes every row is as tall as its measurement and adds one
        // divider between each pair of rows; with an empty adapter count minus one is negative, so
        // the divider term subtracts one divider height.
        params.height = totalHeight + (mListEmail.getDividerHeight() * (listAdapter.getCount() - 1));
        mListEmail.setLayoutParams(params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker request code is handled; any other code falls to default.
        switch (requestCode) {
            case CHANGE_INSTRUMENT_IMAGE_GALLEY_REQUEST_CODE: {
                if (resultCode == android.app.Activity.RESULT_OK && data != null) {
                    // The picker returns its selection as a list of file paths under this key.
                    ArrayList<String> paths =
                            data.getStringArrayListExtra(
                                    "com.braverel.pivot.ui.common.PhotoPicker.PHOTO_PICKER_RESULT_KEY");
                    if (paths != null && !paths.isEmpty()) {
                        Uri origin;
                        for (String path : paths) {
                            if (StrUtil.isEmpty(path)) {
                                // An empty path ends the loop, so later paths in the same result
                                // are not added.
                                break;
                            }
                            origin = Uri.fromFile(new File(path));
                            // Once an image would pass the size limit, it and every image after it
                            // are skipped; images added before it stay.
                            if (!addImageToAttachment(origin)) {
                                break;
                            }
                        }
                        // The grid is refreshed and resized even when no image was added.
                        mAttachAdapter.notifyDataSetChanged();
                        setGridViewHeightByChildren();
                    }

                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Returns true only for a non-null uri whose size fits with mAttachmentSize; then the size is
     * added to the total and the item appended. Over the limit an error dialog is shown; a null
     * uri returns false with no dialog.
     */
    private boolean addImageToAttachment(Uri uri)
    {
        if (uri != null) {
            long size = PicturesUtil.getSizeAttachment(getContext(), uri);
            if (!PicturesUtil.isAttachmentExceedsLimit(size, mAttachmentSize)) {
                mAttachmentSize += size;
                addItem(uri.getPath());
                return true;
            } else {
                showAlertDialog(R.string.alertbox_title_error,
                        R.string.details_new_request_attachment_size_exceeds);
            }
        }
        return false;
    }

    /**
     * Builds an entry that holds only the bucket for "Equipment", the local path and the file
     * name; no upload happens here. Appending to the detail's photo list is what makes the item
     * visible in the attach grid.
     */
    private void addItem(String path)
    {
        PhotoItemBean bean = new PhotoItemBean();
        S3FileIdentifier file = new S3FileIdentifier();
        file.setBucketName(S3Manager.getInstance().getBucketName("Equipment"));
        file.setmLocalPath(path);
        file.setFileName(DocumentManager.getFileNameByPath(path));
        bean.setResourceFileIdentifier(file);
        details.getPhoto().add(bean);
        ARCMainActivity.isEdit = true;
    }

    public void setDetails(ARCEquipmentDetail details)
    {
        this.details = details;
    }

    /**
     * Binds the widgets from details and the static flag, then calls initData to fill the
     * adapters.
     */
    public void refreshView()
    {
        mTitleComments.setText(getString(R.string.notes));
        mLayoutComments.setCounterMaxLength(250);
        mLayoutComments.setCounterEnabled(true);
        mCbSaveEntered.setChecked(saveEnteredEmail);
        if (isViewExisting) {
            mLayoutEmail.setVisibility(View.GONE);
        }
        // Request type 3 or an existing entry hides the move-system row. Otherwise type 2 binds
        // the checkbox and its label to moveEntireSystem and any other type to
        // addNextSystemComponent, the same split onClick uses when toggling.
        if (isViewExisting || details.getRequestType() == 3) {
            mLayoutMoveSystem.setVisibility(View.GONE);
        } else {
            mLayoutMoveSystem.setVisibility(View.VISIBLE);
            mCbMoveEntireSystem.setOnClickListener(this);
            mIVMoveEntireSystem.setOnClickListener(this);
            mCbMoveEntireSystem.setChecked(details.getRequestType() == 2 ?
                    details.isMoveEntireSystem() : details.isAddNextSystemComponent());
            mTVMoveEntireSystem.setText(getString(details.getRequestType() == 2 ?
                    R.string.Apply_Components : R.string.add_next_system_component));
        }
        mCbEndUser.setOnClickListener(this);
        mCbLabManager.setOnClickListener(this);
        mCbSaveEntered.setOnClickListener(this);
        commentLog.setOnClickListener(this);
        // Loaded from the contract note, the same field the text watcher below writes to.
        mEtComments.setText(details.getEquipmentDetails().getContractNote());
        if (readOnly) {
            mCbSaveEntered.setEnabled(false);
            mCbLabManager.setEnabled(false);
            mCbEndUser.setEnabled(false);
            if (mCbMoveEntireSystem != null) {
                mCbMoveEntireSystem.setEnabled(false);
            }
            mEtComments.setEnabled(false);
        } else {
            // 250 matches the counter maximum set above, so input stops where the counter is full.
            mEtComments.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(250)});
            mCbEndUser.setOnClickListener(this);
            mCbLabManager.setOnClickListener(this);
            mCbSaveEntered.setOnClickListener(this);
            mEtComments.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // Stored trimmed on every change, so leading and trailing spaces stay in the
                    // field but not in the detail.
                    details.getEquipmentDetails().setContractNote(s.toString().trim());
                    ARCMainActivity.isEdit = true;
                }

                @Override
                public void afterTextChanged(Editable s)
                {

                }
            });
        }

        initData();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.arc_other_end_user:
                // A CheckBox has already toggled when its click listener runs, so isChecked is the
                // new state. Checking puts the contact address at the front of the notify list
                // unless it is already there, so it is never added twice; unchecking removes its
                // first occurrence.
                if (mCbEndUser.isChecked()) {
                    if (StrUtil.isEmail(details.getEquipmentDetails().getContactEmail())
                            && !details.getmNotify().contains(details.getEquipmentDetails()
                            .getContactEmail())) {
                        details.getmNotify().add(0, details.getEquipmentDetails()
                                .getContactEmail());
                        emailAdapter.notifyDataSetChanged();
                    } else {
                        emailAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (StrUtil.isEmail(details.getEquipmentDetails().getContactEmail())) {
                        details.getmNotify().remove(details.getEquipmentDetails().getContactEmail());
                        emailAdapter.notifyDataSetChanged();
                    } else {
                        emailAdapter.notifyDataSetChanged();
                    }

                }

                ARCMainActivity.isEdit = true;
                break;
            case R.id.arc_other_lab_manager:
                // Same rules as the end-user box, applied to the lab manager's address.
                if (mCbLabManager.isChecked()) {
                    if (StrUtil.isEmail(details.getEquipmentDetails().getmLabManagerEmail())
                            && !details.getmNotify().contains(details.getEquipmentDetails()
                            .getmLabManagerEmail())) {
                        details.getmNotify().add(0, details.getEquipmentDetails()
                                .getmLabManagerEmail());
                        emailAdapter.notifyDataSetChanged();
                    } else {
                        emailAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (StrUtil.isEmail(details.getEquipmentDetails().getmLabManagerEmail())) {
                        details.getmNotify().remove(details.getEquipmentDetails()
                                .getmLabManagerEmail());
                        emailAdapter.notifyDataSetChanged();
                    } else {
                        emailAdapter.notifyDataSetChanged();
                    }
                }

                ARCMainActivity.isEdit = true;
                break;
            case R.id.arc_other_moveEntireSystem:
                // Type 2 toggles moveEntireSystem and any other type toggles
                // addNextSystemComponent, matching how refreshView sets the checkbox.
                if (details.getRequestType() == 2) {
                    details.setMoveEntireSystem(!details.isMoveEntireSystem());
                } else {
                    details.setAddNextSystemComponent(!details.isAddNextSystemComponent());
                }
                ARCMainActivity.isEdit = true;
                break;
            case R.id.arc_other_moveEntireSystem_help:
                String content;
                int title;
                // Type 1 gets the add-next-component help and every other type the apply-to-all
                // help; both fill in the customized asset id with String.format.
                if (details.getRequestType() == 1) {
                    content = String.format(getString(R.string.add_next_system_component_help)
                            , UserManager.getInstance().getCustomizeAssetId());
                    title = R.string.alertbox_title_info;

                } else {
                    content = String.format(getString(R.string.apply_to_all_help)
                            , UserManager.getInstance().getCustomizeAssetId());
                    title = R.string.apply_to_all_alert_title;
                }
                showAlertDialog(getString(title), content);
                break;
            case R.id.arc_other_save_entered:
                // Flips the static flag, so the change also reaches instances created later.
                saveEnteredEmail = !saveEnteredEmail;
                ARCMainActivity.isEdit = true;
                break;
            case R.id.log:
                // Opens the log screen with the detail's note history as a parcelable list.
                Intent i = new Intent(mContext, ARCLogActivity.class);
                i.putParcelableArrayListExtra(ARCLogActivity.KEY_ARC_LOG,
                        details.getExternalNoteHistory());
                mContext.startActivity(i);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A details object set by getInstance is kept; the saved copy is used only when the field
        // is null. For readOnly the saved value wins, with the current value as the default.
        if (savedInstanceState != null && details == null) {
            details = (ARCEquipmentDetail) savedInstanceState
                    .getSerializable("ARCMainFragment:TAG_EQUIPMENT");
        }
        if (savedInstanceState != null) {
            readOnly = savedInstanceState.getBoolean("ARCMainFragment:TAG_READ_ONLY", readOnly);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // details goes into the bundle as Serializable, which onCreate casts back to
        // ARCEquipmentDetail.
        outState.putSerializable("ARCMainFragment:TAG_EQUIPMENT", details);
        outState.putBoolean("ARCMainFragment:TAG_READ_ONLY", readOnly);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Template forms that arrived before this page's view existed.
        if (ARCMainFragment.arcMainFragment != null && ARCMainFragment.arcMainFragment.configFiles != null) {
            refreshConfigFile(ARCMainFragment.arcMainFragment.configFiles);
        }
    }

    /**
     * Builds a new read-only adapter from configFiles and sets it on the template grid; a null or
     * empty list gives an empty grid.
     */
    public void refreshConfigFile(List<ARCConfigFile> configFiles)
    {
        // May be called from a background thread; the posted work runs on the UI thread. Before
        // the page's view exists there is nothing to fill; onViewCreated shows them.
        if (mConfigFiles == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Gson gson = new Gson();
                S3FileIdentifier file;
                List<PhotoItemBean> list = new ArrayList<>();
                if (configFiles != null && configFiles.size() != 0) {
                    for (ARCConfigFile config : configFiles) {
                        PhotoItemBean bean = new PhotoItemBean();
                        // Each config holds its file identifier as Gson JSON for an
                        // S3FileIdentifier.
                        file = gson.fromJson(config.getFileIdentifier(), S3FileIdentifier.class);
                        // Config ids must be UUID strings; UUID.fromString throws
                        // IllegalArgumentException otherwise.
                        bean.setUuid(UUID.fromString(config.getId()));
                        bean.setName(config.getFileName());
                        bean.setResourceFileIdentifier(file);
                        list.add(bean);
                    }
                }
                mConfigAdapter = new OtherPhotoAdapter(OtherFragment.this, list,
                        true);
                mConfigFiles.setAdapter(mConfigAdapter);
            }
        });
    }

    /**
     * Replaces the template grid with an empty read-only adapter on the UI thread; mConfigFiles
     * must already be set by initView when this runs.
     */
    public void cleanConfigFile()
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mConfigAdapter = new OtherPhotoAdapter(OtherFragment.this, new ArrayList<>(), true);
                mConfigFiles.setAdapter(mConfigAdapter);
            }
        });
    }


    /**
     * Read by refreshView and initData, so it must be set before the view is created to take
     * effect there.
     */
    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    /**
     * Read by initView, refreshView and initData; getInstance sets it before the view exists.
     */
    public void setViewExisting(boolean viewExisting)
    {
        isViewExisting = viewExisting;
    }

}
