/*
 * Builds and submits a service request for one piece of equipment: an issue type, an optional
 * priority, a description and up to five attachments, which can be photos, recorded videos or
 * media picked from the gallery. The equipment comes from the fragment arguments, from a restored
 * or selected summary, or from the equipment search screen. Attachments are kept in mUriList, and
 * mAttachmentSize holds their running byte total. Gallery videos are compressed in the background
 * before they are attached, and compressionNum tracks how many are still running. Submitting runs
 * RequestServiceCall on the thread pool, and its outcome returns through requestStarted,
 * requestSuccess or requestError. onCreate loads the data before init builds the views, and
 * onResume binds the spinner.
 */
package com.braverel.pivot.ui.details;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braverel.pivot.R;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.TagManager;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.PermissionManager;
import com.braverel.pivot.common.PicturesUtil;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.adapter.AttachmentTwoWayViewAdapter;
import com.braverel.pivot.data.adapter.IssueTypeItemsAdapter;
import com.braverel.pivot.data.model.AttachmentView;
import com.braverel.pivot.data.model.Customer;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.model.EquipmentSummary;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetCurrentCustomer;
import com.braverel.pivot.data.parser.RequestServiceCall;
import com.braverel.pivot.data.parser.response.NewRequestResponse;
import com.braverel.pivot.ui.BaseFragment;
import com.braverel.pivot.ui.HttpRequestFragment;
import com.braverel.pivot.ui.common.MediaPicker.PickerActivity;
import com.braverel.pivot.ui.common.MediaPicker.entity.Media;
import com.braverel.pivot.ui.common.Utils;
import com.braverel.pivot.ui.dialog.DialogPresentInterface.DialogButtonClickListener;
import com.braverel.pivot.ui.home.EquipmentSearchActivity;
import com.braverel.pivot.ui.home.HomeActivity;
import com.braverel.pivot.ui.home.SearchFragment;
import com.braverel.pivot.ui.widgets.TagBriefView;
import com.braverel.pivot.ui.widgets.TwoWayView;
import com.braverel.pivot.ui.widgets.seekbar.CustomizedSeekBar;
import com.sh.shvideolibrary.RecordVideoActivity;
import com.sh.shvideolibrary.compression.CompressListener;
import com.sh.shvideolibrary.compression.Compressor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static android.content.ContentValues.TAG;

/**
 * Acts as the click and touch listener for the form, as the dialog-button listener for the success
 * alert, and as the callback the attachment adapter uses to delete items.
 */
public class NewRequest extends HttpRequestFragment implements OnClickListener, DialogButtonClickListener,
    AttachmentView.AttachmentRefreshListener, View.OnTouchListener {
    /**
     * Issue-type options come from the current customer and are null when there is no customer.
     * The list size doubles as the spinner index that means "no issue type chosen".
     */
    private List<OptionItemData> mIssueTypes;
    /**
     * Priority options are sorted by ascending option id, so seek bar position i maps to element
     * i.
     */
    private List<OptionItemData> mPriorities;
    private Spinner mSpIssueType;
    public TwoWayView mTwoWayList;
    private ImageView mCamera;
    private Button mBtSubmit;
    private Button mBtCancel;
    private Uri mUri = null;
    private TextView mPriorityValueView;
    private View mPriorityContainer;
    private EditText sEditTextDescription;
    private IssueTypeItemsAdapter spinnerAdapter;
    private CustomizedSeekBar mPrioritySeekBar;
    /**
     * Holds the selected option id as a string and is sent as the second request parameter. It
     * stays null until a real item is selected and is set back to null when the form is cleared.
     */
    private String sIssueTypeId;
    private AttachmentTwoWayViewAdapter mAttachmentListAdapter;
    /**
     * Used as a case label in processActivityResult. The camera-result branch there falls back to
     * photoFile when the result carries no path.
     */
    public static final int NEW_SERVICE_REQUEST_CODE = 1;
    private static final int SELECT_EQUIPMENT_REQUEST_CODE = 2;
    /**
     * Result code for the media picker started in chooseMediaFile.
     */
    public static final int CHOOSE_PICTURE_FROM_GALLERY_REQUEST_CODE = 200;
    private File photoFile;
    private static final String SELECTED_ISSUE_TYPE_TAG = "NewRequest:SELECTED_ISSUE_TYPE_TAG";
    private static final String PICTURE_URI_TAG = "NewRequest:PICTURE_URI_TAG";
    private static final String EQUIPMENT_SUMMARY_TAG = "NewRequest:EQUIPMENT_SUMMARY_TAG";
    private static final String ATTACHMENT_SIZE_TAG = "NewRequest:ATTACHMENT_SIZE_TAG";
    private static final String KEY_IS_SHOW_TAG_DETAIL = "NewRequest:showTagDetail";
    /**
     * Both the Record and the Take Picture buttons start the recorder with this same code, so both
     * results are handled by one branch.
     */
    private static final int REQUEST_CODE_FOR_RECORD_VIDEO = 5230;
    /**
     * Sum of the sizes of all attached URIs. It grows in addImageToAttachment and shrinks in
     * deleteItemFromList, and it is passed to the size-limit check together with each new item's
     * length.
     */
    private long mAttachmentSize = 0;
    private static final String PRIORITY_TAG = "NewRequest:priority_tag";
    /**
     * Option id of the chosen priority, 3 when no equipment is known. The seek bar position is
     * mPriority - 1, clamped at 0.
     */
    private int mPriority;

    private TagBriefView mTagBriefView;
    private EquipmentSummary mEquipmentSummary;
    private EquipmentData mEquipData;
    private String mEquipmentId;
    private String mEquipmentNickName;
    private LinearLayout mContainer;

    private static final String URI_LIST_KEY = "uri_list";
    /**
     * Handed to the attachment adapter in init, and additions and removals are followed by
     * notifyDataSetChanged. A restored list replaces this field in init before the adapter is
     * built, so the adapter receives the restored list.
     */
    private ArrayList<Uri> mUriList = new ArrayList<>();
    /**
     * Spinner position to restore on resume; a value equal to mIssueTypes.size() means nothing is
     * selected.
     */
    private int issueTypeIndex;
    /**
     * Whether the tag detail was expanded when state was saved; init re-expands it.
     */
    private boolean isExpanded = false;

    private Compressor mCompressor;
    /**
     * Number of video compressions still running. The progress dialog closes only when it drops
     * back to 0.
     */
    private int compressionNum = 0;
    private ProgressDialog mProgressDialog;

    @Override
    protected int getContentViewResourceId() {
        return R.layout.details_new_request;
    }

    /**
     * Handles three permission request codes: 1 comes from Add Picture (storage), 4 from Take
     * Picture (camera and storage) and 5 from Record (camera, storage and audio).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Once storage is granted, the picker opens straight away, so the user does not
                // have to tap again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    chooseMediaFile();
                } else {
                    showToast(R.string.no_permission_to_access_external_storage);
                }
                break;

            case 4:
                // Expects two results, checked as camera then storage, which is the order they are
                // passed in the Take Picture request.
                if (grantResults.length < 2) {
                    break;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // photoFile is stored so that the camera-result branch can build the
                    // attachment URI from it when the camera returns no path.
                    try {
                        photoFile = PicturesUtil.createImageFile();
                        mUri = PicturesUtil.takePictureByCamera(this, 1, photoFile);
                    } catch (Exception e) {
                        OSLog.i("Can't take photo.", e);
                    }
                } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToast(R.string.no_permission_to_access_camera);
                } else {
                    showToast(R.string.no_permission_to_access_external_storage);
                }
                break;
            // Gathers whichever of the three recording permissions were refused and only shows a
            // warning. Recording is not started here, so the user must tap Record again after
            // granting.
            case 5:
                if (grantResults.length > 0) {
                    List<String> permissionList = new ArrayList<String>();
                    // Permission names and grant results are matched by index, so a permission can
                    // be found at any position in the result arrays.
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equals(Manifest.permission.CAMERA) &&
                            grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            permissionList.add(Manifest.permission.CAMERA);
                        }
                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                            grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                        if (permissions[i].equals(Manifest.permission.RECORD_AUDIO) &&
                            grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            permissionList.add(Manifest.permission.RECORD_AUDIO);
                        }
                    }
                    if (permissionList.size() > 0) {
                        Toast.makeText(getActivity(), getString(R.string.warn_permission), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        if (null != savedInstanceState) {
            mUriList = savedInstanceState.getParcelableArrayList(URI_LIST_KEY);
        }
        mContainer = (LinearLayout) findViewById(R.id.new_request_container_layout);
        mContainer.setOnTouchListener(this);

        mTagBriefView = (TagBriefView) findViewById(R.id.layout_tag_brief);
        // A summary, whether restored or chosen in search, takes precedence over the equipment
        // data passed in the arguments.
        if (mEquipmentSummary != null) {
            mTagBriefView.setContent(mEquipmentSummary, mEquipmentNickName);
        }else {
            mTagBriefView.setContent(mEquipData, mEquipmentNickName);
        }
        // The container, the expand button and the spinner all route touches to onTouch, which
        // drops focus from the description and hides the keyboard.
        mTagBriefView.mImgBtExpand.setOnTouchListener(this);
        mTagBriefView.setOnClickNickNameListener(new TagBriefView.OnClickNickNameListener() {
            @Override
            public void onClickEquipmentInfo(View v) {
                gotoTagSelectScreen();
            }
        });

        sEditTextDescription = (EditText) findViewById(R.id.edit_text_description);
        sEditTextDescription.clearFocus();
        mSpIssueType = (Spinner) findViewById(R.id.spinner_issue_type);
        mSpIssueType.setOnTouchListener(this);
        // The adapter is created here but is only attached to the spinner in onResume.
        spinnerAdapter = new IssueTypeItemsAdapter(getContext(), mIssueTypes, R.string.spinner_issue_type_prompt);
        mPriorityValueView = (TextView) findViewById(R.id.new_request_priority_value);
        mPrioritySeekBar = (CustomizedSeekBar) findViewById(R.id.new_request_priority_seek_bar);
        mPriorityContainer = findViewById(R.id.new_request_priority_container);
        if (UserManager.getInstance().isAllowSetServiceOrderPriority()) {
            mPriorityContainer.setVisibility(View.VISIBLE);
            // The dots are built from mPriorities by getDotList, so seek bar positions line up
            // with list indexes; the guard below also covers a null list.
            mPrioritySeekBar.setAdapter(getDotList());
            mPrioritySeekBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (null != mPriorities && position < mPriorities.size()) {
                        mPriority = mPriorities.get(position).getOptionId();
                        mPriorityValueView.setText(mPriorities.get(position).getDescription());
                    }
                }
            });
            // For example, mPriority 3 selects position 2, and a priority of 0 or less selects
            // position 0.
            mPrioritySeekBar.setSelection(mPriority - 1 < 0 ? 0 : mPriority - 1);
        } else {
            mPriorityContainer.setVisibility(View.GONE);
        }

        mCamera = (ImageView) findViewById(R.id.imagebutton_camera);
        mCamera.setVisibility(UserManager.getInstance().isAllowTakePicture() ? View.VISIBLE : View.GONE);
        mBtSubmit = (Button) findViewById(R.id.button_submit);
        mBtCancel = (Button) findViewById(R.id.button_cancel);
        mTwoWayList = (TwoWayView) findViewById(R.id.twoway_list);
        // Stays hidden until setListVisibility runs in onResume or after a change to the
        // attachments.
        mTwoWayList.setVisibility(View.GONE);
        mAttachmentListAdapter = new AttachmentTwoWayViewAdapter(getActivity(), mUriList, this);
        mTwoWayList.setAdapter(mAttachmentListAdapter);

        mSpIssueType.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Positions at or beyond the list size, such as the "nothing selected" index,
                // leave the issue type id and the submit button unchanged.
                if (pos < mIssueTypes.size()) {
                    issueTypeIndex = pos;
                    sIssueTypeId = Integer.toString(mIssueTypes.get(pos).getOptionId());
                    TextView spinMsgLine = (TextView) mSpIssueType.getSelectedView();
                    if (null != spinMsgLine) {
                        spinMsgLine.setTextColor(getResources().getColor(R.color.default_label_text));
                    }
                    // Submit is enabled only once a real issue type is picked. The
                    // setEnabled(false) below runs during init, before any selection callback
                    // fires.
                    mBtSubmit.setEnabled(true);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
                // Sets the index back to the "nothing selected" value, so the next resume shows no
                // selection.
                issueTypeIndex = mIssueTypes.size();
            }

        });
        mCamera.setOnClickListener(this);
        mBtSubmit.setOnClickListener(this);
        mBtCancel.setOnClickListener(this);
        mBtSubmit.setEnabled(false);
        // Restores the expanded tag detail that was saved as KEY_IS_SHOW_TAG_DETAIL.
        if (isExpanded) {
            mTagBriefView.setExpandState(isExpanded);
            mTagBriefView.expandTagDetailBrief();
        }
    }

    /**
     * Returns true when the permission is already granted, so callers add a permission to their
     * request list when this returns false.
     */
    private boolean addPermission(String permission) {
        return (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED);
    }

    @SuppressLint("InflateParams")
    private void showAttachmentOptions() {
        // At most five attachments are allowed; at five or more, an error is shown and no dialog
        // opens.
        if (mUriList.size() >= 5) {
            showAlertDialog(R.string.alertbox_title_error, R.string.details_new_request_attachment_num_exceeds);
        } else {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_attachment, null);
            final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            // The dialog takes 80% of the screen width, for example 864 px on a screen 1080 px
            // wide.
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
            Window window = dialog.getWindow();
            window.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();


            Button buttonTakePic = (Button) dialog.findViewById(R.id.button_take_pic);
            Button buttonRecord = (Button) dialog.findViewById(R.id.button_record);
            Button buttonAddPic = (Button) dialog.findViewById(R.id.button_add_pic);
            Button buttonCancel = (Button) dialog.findViewById(R.id.button_cancel);

            // Requests only the missing permissions under code 5 and leaves the dialog open
            // meanwhile. When all three are granted, it opens the recorder in record mode at Q480
            // quality.
            buttonRecord.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> permissionList = new ArrayList<String>();
                    if (!addPermission(Manifest.permission.CAMERA)) {
                        permissionList.add(Manifest.permission.CAMERA);
                    }
                    if (!addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (!addPermission(Manifest.permission.RECORD_AUDIO)) {
                        permissionList.add(Manifest.permission.RECORD_AUDIO);
                    }
                    if (permissionList.size() > 0) {
                        NewRequest.this.requestPermissions(
                                permissionList.toArray(new String[permissionList.size()]), 5);
                    } else {
                        Intent intent = new Intent(getActivity(), RecordVideoActivity.class);
                        intent.putExtra("quality", RecordVideoActivity.Q480);
                        intent.putExtra("mode", RecordVideoActivity.RECORD_MODE);
                        startActivityForResult(intent, REQUEST_CODE_FOR_RECORD_VIDEO);
                        dialog.dismiss();
                    }
                }
            });

            // Take Picture also opens the recorder activity, in camera mode with the same request
            // code, so its result arrives through the video branch of processActivityResult.
            buttonTakePic.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if (PermissionManager.hasCameraPermission(getContext()) &&
                            PermissionManager.hasExternalStoragePermission(getContext())) {
                        try {
                            Intent intent = new Intent(getActivity(), RecordVideoActivity.class);
                            intent.putExtra("quality", RecordVideoActivity.Q480);
                            intent.putExtra("mode", RecordVideoActivity.CAMERA_MODE);
                            startActivityForResult(intent, REQUEST_CODE_FOR_RECORD_VIDEO);
                            dialog.dismiss();
                        } catch (Exception e) {
                            OSLog.i("Can't take photo.", e);
                        }
                    } else {
                        int rationaleId;
                        // The rationale names storage when the camera is already granted;
                        // otherwise it names the camera.
                        if (PermissionManager.hasCameraPermission(getContext())) {
                            rationaleId = R.string.permission_external_storage_rationale;
                        } else {
                            rationaleId = R.string.permission_camera_rationale;
                        }
                        PermissionManager.requestPermission(NewRequest.this, 4,
                                rationaleId, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    // The dialog closes whether the recorder started or permissions were
                    // requested.
                    dialog.dismiss();
                }
            });

            buttonAddPic.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // Without storage permission, it requests it under code 1, and
                    // onRequestPermissionsResult then opens the picker.
                    if (PermissionManager.hasExternalStoragePermission(getContext())) {
                        NewRequest.this.chooseMediaFile();
                    } else {
                        PermissionManager.requestPermission(NewRequest.this, 1,
                                R.string.permission_external_storage_rationale, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    dialog.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Opens the media picker, limited to the attachment slots still free. For example, with two
     * attachments the picker allows 5 - 2 = 3 more. The result comes back under
     * CHOOSE_PICTURE_FROM_GALLERY_REQUEST_CODE.
     */
    public void chooseMediaFile() {
        Intent imagePicKerIntent = new Intent(getActivity(), PickerActivity.class);
        imagePicKerIntent.putExtra("select_mode", 101);
        imagePicKerIntent.putExtra("max_select_length", 15);
        imagePicKerIntent.putExtra("max_select_count", 5 - mUriList.size());
        imagePicKerIntent.putExtra("VIEW_CHOOSE_MODE", 11);
        startActivityForResult(imagePicKerIntent, CHOOSE_PICTURE_FROM_GALLERY_REQUEST_CODE);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        int actionType = event.getAction();
        if(actionType == MotionEvent.ACTION_DOWN) {
            sEditTextDescription.clearFocus();
            hideSoftKeyboard(sEditTextDescription);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        hideSoftKeyboard(sEditTextDescription);
        if (v == mCamera) {
            showAttachmentOptions();
        } else if (v == mBtSubmit) {
            callServiceRequest();
        } else if (v == mBtCancel) {
            // Only the left button acts: it resets the size total, clears the form and closes the
            // screen. The confirm and right buttons just close the dialog.
            showNormalDialog(R.string.alertbox_title_info, R.string.layout_cancel_confirm_message,
                new DialogButtonClickListener() {
                    @Override
                    public void onClickConfirmButton(DialogInterface dialog, Object data) {

                    }

                    @Override
                    public void onClickLeftButton(DialogInterface dialog, Object data) {
                        mAttachmentSize = 0;
                        clearNewRequestFields();
                    }

                    @Override
                    public void onClickRightButton(DialogInterface dialog, Object data) {

                    }
                }
            );
        }
    }

    /**
     * Builds the positional parameters: equipment id, issue type id, description and, only when
     * the user may set priority, the priority as a string. For example, priority 2 gives four
     * parameters ending in "2". mUriList is passed along so the attachments are sent with the
     * request.
     */
    private void callServiceRequest() {
        boolean isSetOrderPriority = UserManager.getInstance().isAllowSetServiceOrderPriority();
        String[] reqParam = new String[isSetOrderPriority ? 4 : 3];
        reqParam[0] = mEquipmentId;
        reqParam[1] = sIssueTypeId;
        reqParam[2] = sEditTextDescription.getText().toString();
        if (isSetOrderPriority) {
            reqParam[3] = mPriority + "";
        }
        MyApplication.recordAnalyticsEvent("Submit Service Request");
        RequestServiceCall async = new RequestServiceCall(getContext(), mUriList);
        async.setHttpRequestListener(this);
        async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reqParam);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps these fields across configuration changes; restored values
        // from the bundle are then applied on top.
        setRetainInstance(true);
        initData();
        mCompressor = new Compressor();

        // If the lists can't be loaded, the error is logged and they stay null.
        try {
            mIssueTypes = getIssueTypes();
            mPriorities = getPriorities();
        } catch (Exception e) {
            e.printStackTrace();
            OSLog.i("Can't get issue type or priority from db", e);
        }
        // On a fresh start, no issue type is selected and the customer preferences are fetched in
        // the background; requestSuccess later refreshes the issue types. Priority comes from the
        // equipment data, or is 3 without it.
        if (null == savedInstanceState) {
            if (mIssueTypes != null) {
                issueTypeIndex = mIssueTypes.size();
            }
            getCustomerPreference();
            mPriority = mEquipData == null ? 3 : mEquipData.getPriority();
        } else {
            mEquipmentSummary = savedInstanceState.getParcelable(EQUIPMENT_SUMMARY_TAG);
            // A restored summary, when present, resets id, nickname and priority; the saved priority
            // read below then overrides the one taken from the summary.
            if (mEquipmentSummary != null) {
                resetEquipmentInfo();
            }
            // The remaining saved values are restored here; init and onResume then apply them to
            // the views.
            issueTypeIndex = savedInstanceState.getInt(SELECTED_ISSUE_TYPE_TAG);
            mUri = savedInstanceState.getParcelable(PICTURE_URI_TAG);
            mAttachmentSize = savedInstanceState.getLong(ATTACHMENT_SIZE_TAG, 0);
            isExpanded = savedInstanceState.getBoolean(KEY_IS_SHOW_TAG_DETAIL);
            mPriority = savedInstanceState.getInt(PRIORITY_TAG);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(URI_LIST_KEY, mUriList);
        outState.putInt(SELECTED_ISSUE_TYPE_TAG, issueTypeIndex);
        outState.putParcelable(PICTURE_URI_TAG, mUri);
        outState.putLong(ATTACHMENT_SIZE_TAG, mAttachmentSize);
        outState.putBoolean(KEY_IS_SHOW_TAG_DETAIL, mTagBriefView.isExpanded());
        outState.putInt(PRIORITY_TAG, mPriority);
        outState.putParcelable(EQUIPMENT_SUMMARY_TAG, mEquipmentSummary);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results this fragment does not consume are passed on to the superclass.
        if (!processActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns true when a result is consumed. Non-OK equipment and gallery results are consumed
     * without any change, while an empty video path, an empty gallery selection and unknown codes
     * return false.
     */
    private boolean processActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SELECT_EQUIPMENT_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    didSelectedEquipment(data);
                    return true;
                }
                break;
            case REQUEST_CODE_FOR_RECORD_VIDEO:
                // The recorder returns the file path in "intent_extra_video_path"; this is how
                // both recorded videos and photos taken in camera mode arrive.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    String videoPath = data.getStringExtra("intent_extra_video_path");
                    if (null != videoPath && !videoPath.isEmpty()) {
                        addImageToAttachment(Uri.fromFile(new File(videoPath)));
                        //ThumbnailUtils提供了获取视频的缩略图的方法
                        ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                        boolean isBigEnough = Utils.isMediaP4Document(Uri.fromFile(new File(videoPath)));
                        Toast.makeText(getActivity(), "success is media = " + isBigEnough + "   size = " + Utils.getFileSize(videoPath), Toast.LENGTH_SHORT).show();
                    } else {
                        return false;
                    }
                }
                break;
            case NEW_SERVICE_REQUEST_CODE:
                // Prefers the path returned by the camera and falls back on photoFile. When data
                // is null, an OK result uses photoFile and a cancel shows a message. realUri can
                // stay null here, and addImageToAttachment then adds nothing.
                Uri realUri = null;
                if (data != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (null != data.getStringExtra(PicturesUtil.CAMERA_PATH) &&
                            !TextUtils.isEmpty(data.getStringExtra(PicturesUtil.CAMERA_PATH))) {
                            realUri = Uri.fromFile(new File(data.getStringExtra(PicturesUtil.CAMERA_PATH)));
                        }
                        if (null == realUri) {
                            realUri = Uri.fromFile(photoFile);
                        }
                    }
                } else {
                    if (resultCode == Activity.RESULT_OK) {
                        realUri = Uri.fromFile(photoFile);
                    } else {
                        Toast.makeText(
                            getContext(),
                            getContext().getString(R.string.details_new_request_camera_cancel_msg),
                            Toast.LENGTH_SHORT
                        )
                            .show();
                    }
                }
                addImageToAttachment(realUri);
                break;
            case CHOOSE_PICTURE_FROM_GALLERY_REQUEST_CODE:
                if (data == null || resultCode != Activity.RESULT_OK) {
                    break;
                }

                // The picker returns its picks under "select_result".
                ArrayList<Media> imgList = data.getParcelableArrayListExtra("select_result");
                if (null == imgList || imgList.isEmpty()) {
                    return false;
                }

                // Images are attached at once, while videos are attached later from the
                // compression callback. An image that would go over the size limit ends the loop,
                // so any items after it are skipped, though videos started earlier keep
                // compressing.
                for (Media tempMedia : imgList) {
                    // Videos are compressed before being attached
                    if (tempMedia.mediaType == 3) {
                        showProgressDialog(getString(R.string.compressing));
                        String outputPath = Utils.getOutputMediaFileString(getActivity());
                        // Re-encodes the video with libx264 and AAC at 320x480 into a new output
                        // file.
                        String cmd = "-y -i " + tempMedia.path + " -strict -2 -vcodec libx264 -preset ultrafast " +
                                "-crf 24 -acodec aac -ar 44100 -ac 2 -b:a 96k -s 320x480 -aspect 9:16 " + outputPath;
                        File tempFile = new File(outputPath);
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                        // The count is raised before the command starts, so the callbacks reach 0
                        // only after every started compression has finished.
                        compressionNum++;
                        execCommand(cmd, outputPath);
                    } else {
                        if (!addImageToAttachment(Uri.fromFile(new File(tempMedia.path)))) {
                            break;
                        }
                    }
                }
                break;
            default:
                return false;

        }
        return true;
    }

    /**
     * Runs one compression command. On success, it attaches the output file, which is still
     * subject to the size limit, and updates the list's visibility itself because this runs after
     * onResume.
     */
    private void execCommand(final String cmd, final String path) {
        File tempFile = new File(path);
        if(tempFile.exists()) {
            tempFile.delete();
        }

        mCompressor.execCommand(cmd, new CompressListener() {
            @Override
            public void onExecSuccess(String message) {
                // For example, with two videos the count goes 2, then 1 (the dialog stays open),
                // then 0 (the dialog closes).
                compressionNum--;
                if (compressionNum == 0) {
                    dismissDialog();
                }
                addImageToAttachment(Uri.fromFile(new File(path)));
                setListVisibility();
                Toast.makeText(getActivity(), "size = " + Utils.getFileSize(path), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onExecFail(String message) {
                // A failed video is left out; the progress dialog closes with the last compression.
                compressionNum--;
                if (compressionNum == 0) {
                    dismissDialog();
                }
                Log.i(TAG, "fail " + message);
            }

            @Override
            public void onExecProgress(String message) {
                Log.i(TAG, "progress " + message);
            }
        });
    }

    /**
     * Measures the URI's size, and adds it only if the limit check passes for that length on top
     * of the running total. Returns false for a null URI or when the limit would be exceeded, and
     * shows an error dialog in the second case. The list's visibility is left to the caller or to
     * onResume.
     */
    private boolean addImageToAttachment(Uri realUri) {
        if (null != realUri) {
            long length = PicturesUtil.getSizeAttachment(getContext(), realUri);
            if (!PicturesUtil.isAttachmentExceedsLimit(length, mAttachmentSize)) {
                mAttachmentSize += length;
                mUriList.add(realUri);
                mAttachmentListAdapter.notifyDataSetChanged();
                return true;
            } else {
                showAlertDialog(R.string.alertbox_title_error, R.string.details_new_request_attachment_size_exceeds);
                return false;
            }
        }
        return false;
    }

    @Override
    @RequiresApi(api = 24)
    public void onResume() {
        super.onResume();
        mSpIssueType.setAdapter(spinnerAdapter);
        mSpIssueType.setSelection(issueTypeIndex);
        setListVisibility();
    }

    /**
     * Returns null when no customer is loaded.
     */
    private List<OptionItemData> getIssueTypes() {
        Customer customer = UserManager.getInstance().getCustomer();
        List<OptionItemData> issueTypes = null;
        if(customer != null)
            issueTypes =customer.getServiceCallTypeOptions();
        return issueTypes;
    }

    /**
     * Sorts the list it receives in place by ascending option id. With ids 1 to n, position id - 1
     * is then the matching dot, which the selection in init and didSelectedEquipment relies on.
     */
    private List<OptionItemData> getPriorities() {
        List<OptionItemData> priorities = TagManager.getInstance().getServiceCallPriorities();
        if (null == priorities) {
            return priorities;
        }
        Collections.sort(priorities, new Comparator<OptionItemData>() {
            @Override
            public int compare(OptionItemData bean1, OptionItemData bean2) {
                if (bean1.getOptionId() > bean2.getOptionId()) {
                    return 1;
                }
                else if (bean1.getOptionId() < bean2.getOptionId()) {
                    return -1;
                }
                return 0;
            }
        });
        return priorities;
    }

    /**
     * Each dot is labelled with the option id, so ids 1, 2 and 3 give "1", "2" and "3". An empty
     * list is returned when there are no priorities.
     */
    private List<String> getDotList() {
        List<String> mDotList = new ArrayList<>();
        if (null != mPriorities) {
            for(OptionItemData priority : mPriorities) {
                mDotList.add(priority.getOptionId() + "");
            }
        }
        return mDotList;
    }

    /**
     * Fetches the current customer in the background. Its success handler refreshes the camera
     * button and the issue types.
     */
    private void getCustomerPreference() {
        GetCurrentCustomer preference = new GetCurrentCustomer(getContext());
        preference.setHttpRequestListener(this);
        preference.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void requestStarted(BaseHttpRequestTask<?, ?> task) {
        if (task instanceof RequestServiceCall) {
            mBtSubmit.setEnabled(false);
            showProgressDialog(R.string.request_service_call_async_task_dialog_text);
        }
    }

    @Override
    protected void requestSuccess(BaseHttpRequestTask<?, ?> task, Object data) {
        super.requestSuccess(task, data);
        if (task instanceof RequestServiceCall){
            mBtSubmit.setEnabled(true);
            String message = getContext().getString(R.string.request_service_call_success_text) +
                "\n" +
                getContext().getString(R.string.request_service_call_service_order_success_no_text)+
                ((NewRequestResponse)data).getServiceCallNumber();
            String title = getContext().getString(R.string.title_new_request);
            showAlertDialog(title, message, this);
        } else {
            // Any other task here is the customer fetch. The issue types are reloaded and a new
            // adapter is built because the list object is replaced, then the selection is
            // restored.
            mCamera.setVisibility(UserManager.getInstance().isAllowTakePicture() ? View.VISIBLE : View.GONE);
            try {
                mIssueTypes = getIssueTypes();
                spinnerAdapter = new IssueTypeItemsAdapter(getContext(), mIssueTypes, R.string.spinner_issue_type_prompt);
                mSpIssueType.setAdapter(spinnerAdapter);
                mSpIssueType.setSelection(issueTypeIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void requestError(BaseHttpRequestTask<?, ?> task, int errorCode, String errorMessage) {
        if (task instanceof RequestServiceCall) {
            mBtSubmit.setEnabled(true);
        }
        if (StrUtil.isEmpty(errorMessage)) {
            showAlertDialog(R.string.alertbox_title_error, R.string.dialog_server_down_text);
        } else {
            super.requestError(task, errorCode, errorMessage);
        }
    }

    @Override
    public void networkOffline(BaseHttpRequestTask<?, ?> task) {
        if (task instanceof RequestServiceCall) {
            mBtSubmit.setEnabled(true);
        }
        super.networkOffline(task);
    }

    @Override
    public void onClickConfirmButton(DialogInterface dialog, Object data) {
        clearNewRequestFields();
    }

    /**
     * Resets the form and then closes the screen. mIssueTypes must be non-null here, because its
     * size is used as the "nothing selected" index.
     */
    private void clearNewRequestFields() {
        mUriList.clear();
        setListVisibility();
        sIssueTypeId = null;
        issueTypeIndex = mIssueTypes.size();
        mSpIssueType.setSelection(issueTypeIndex);
        sEditTextDescription.setText("");
        finishFragment();
    }

    /**
     * Inside the home activity, a back press leaves this screen; in any other activity, the whole
     * activity finishes.
     */
    private void finishFragment() {
        FragmentActivity activity = getActivity();
        if (activity instanceof HomeActivity) {
            activity.onBackPressed();
        } else {
            activity.finish();
        }
    }

    @Override
    public void onClickLeftButton(DialogInterface dialog, Object data) {
    }

    @Override
    public void onClickRightButton(DialogInterface dialog, Object data) {
    }

    /**
     * Subtracts the item's size, measured again from its URI, removes it, and hides the list once
     * it is empty.
     */
    @Override
    public void deleteItemFromList(int index) {
        Uri uri = mUriList.get(index);
        mAttachmentSize -= PicturesUtil.getSizeAttachment(getContext(), uri);
        mUriList.remove(index);
        mAttachmentListAdapter.notifyDataSetChanged();
        setListVisibility();
    }

    /**
     * Treats the incoming intent as an equipment search result.
     */
    public void onNewIntent(Intent intent) {
        didSelectedEquipment(intent);
    }

    /**
     * Opens the equipment search as a selector. The result comes back either through
     * onActivityResult or through the finish listener, which forwards it there, so both paths
     * reach didSelectedEquipment.
     */
    private void gotoTagSelectScreen(){
        Bundle extra = new Bundle();
        extra.putBoolean("com.braverel.pivot.ui.home:IS_SELECTOR_INTENT_KEY", true);
        TabletCompat.startScreenFromModalViewForResult(getActivity(), this, EquipmentSearchActivity.class,
            SearchFragment.class, extra, SELECT_EQUIPMENT_REQUEST_CODE, new BaseFragment.OnFinishListener() {
            @Override
            public void onFinishEdit(int requestCode, int resultCode, Intent data) {
                onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /**
     * With no data, the equipment is cleared: empty id and nickname, and priority 3.
     */
    private void didSelectedEquipment(Intent data) {

        mEquipmentSummary = data == null ? null : (EquipmentSummary)data.getParcelableExtra("com.braverel.pivot.ui.home:SEARCH_RESULT_INTENT_KEY");

        resetEquipmentInfo();
        mTagBriefView.setContent(mEquipmentSummary, mEquipmentNickName);
        // Only the seek bar's visibility changes here; the priority container's visibility is
        // still the one set in init.
        if (UserManager.getInstance().isAllowSetServiceOrderPriority()) {
            mPrioritySeekBar.setVisibility(View.VISIBLE);
            mPrioritySeekBar.setSelection(mPriority - 1 < 0 ? 0 : mPriority - 1);
        } else {
            mPrioritySeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * Copies id, nickname and priority from the current summary. An empty nickname falls back to
     * the display name that TagManager finds from the id and tag. Without a summary, it uses empty
     * strings and priority 3.
     */
    private void resetEquipmentInfo() {
        int priority;
        if (null != mEquipmentSummary) {
            mEquipmentId = mEquipmentSummary.getEquipmentId();
            mEquipmentNickName = mEquipmentSummary.getNickName();
            if(StrUtil.isEmpty(mEquipmentNickName)) {
                mEquipmentNickName = TagManager.getInstance()
                        .getDisplayNickNameByEquipmentId(mEquipmentId, mEquipmentSummary.getTag());
            }
            priority = mEquipmentSummary.getPriority();
        } else {
            mEquipmentId = StrUtil.EMPTYSTRING;
            mEquipmentNickName = StrUtil.EMPTYSTRING;
            priority = 3;
        }
        mPriority = priority;
    }

    /**
     * Reads the equipment data from the arguments and derives its id and display nickname. Without
     * arguments, these fields stay as they are.
     */
    private void initData() {
        Bundle extras = getArguments();
        if (extras == null) {
            return;
        }

        mEquipData = (EquipmentData) extras.getSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA");
        mEquipmentId = mEquipData.getmEquipmentId();
        mEquipmentNickName = TagManager.getInstance().getDisplayNickNameByEquipmentId(mEquipmentId,
                mEquipData.getmPkiTag());
    }

    @Override
    public void onDestroyView() {
        mTagBriefView.dismissPopupWindow();
        super.onDestroyView();
    }

    /**
     * Shows the attachment strip only when there is at least one attachment.
     */
    private void setListVisibility(){
        mTwoWayList.setVisibility(mUriList.size() > 0 ? View.VISIBLE : View.GONE);
    }
}
