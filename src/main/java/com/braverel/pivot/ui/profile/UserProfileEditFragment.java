/*
 * Lets the user edit their profile one row at a time: a tap opens a text editor, an option picker
 * or an avatar source dialog. The returned value is written into the working profile profileTempo,
 * shown in the list and sent with UpdateUserProfile. The shared profile held by UserManager
 * changes only after the server accepts an edit, and an error or offline reply rebuilds the list
 * and profileTempo from it. Location and country options come from GetUserProfileField, fetched at
 * creation and again when a picker would open empty. A new avatar is shown at once, uploaded
 * through UserManager and reverted if the upload fails.
 */
package com.braverel.pivot.ui.profile;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.braverel.pivot.R;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.PermissionManager;
import com.braverel.pivot.common.PicturesUtil;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.adapter.BaseRecyclerViewAdapter;
import com.braverel.pivot.data.adapter.UserProfileEditRecyclerViewAdapter;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.data.model.UserProfile;
import com.braverel.pivot.data.model.UserProfileFieldData;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetUserProfileField;
import com.braverel.pivot.data.parser.UpdateUserProfile;
import com.braverel.pivot.data.parser.response.ResponseData;
import com.braverel.pivot.data.parser.response.UserProfileFieldResponse;
import com.braverel.pivot.ui.common.ListEditFragment;
import com.braverel.pivot.ui.common.ListSelectActivity;
import com.braverel.pivot.ui.common.ListSelectFragment;
import com.braverel.pivot.ui.common.SingleTextEditActivity;
import com.braverel.pivot.ui.details.FullScreenImageActivity;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;
import com.braverel.pivot.ui.widgets.CircleImageView;
import com.braverel.pivot.ui.widgets.SimpleDividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the list's click listener and, through ListEditFragment's hooks, receives activity
 * results, permission results and the callbacks of the field fetch and profile update tasks it
 * starts.
 */
public class UserProfileEditFragment extends ListEditFragment implements BaseRecyclerViewAdapter.OnRecyclerViewItemClickListener {

    public static final String AVATAR_HAS_CHANGED_BROADCAST = "com.braverel.pivot.ui.profile.AVATAR_HAS_CHANGED_BROADCAST";
    /**
     * Each image code goes through genRequestCode together with a row position and is compared
     * against activityRequestCode in onProcessResult.
     */
    private static final int CHOOSE_IMAGE_FROM_GALLERY_REQUEST_CODE = 1;
    private static final int CHOOSE_IMAGE_FROM_CAMERA_REQUEST_CODE = 2;
    /**
     * Row being edited or waiting for option data: 1 employee id, 2 department, 3 location, 4
     * country, 5 to 7 phone numbers. It is set by onProcessResult and goToItemSelectActivity and
     * read by resetUserProfileContents and requestSuccess.
     */
    private int positionId;
    /**
     * Target file for a camera shot, created before the camera starts; onProcessResult falls back
     * to it when the result carries no usable path.
     */
    private File photoFile;
    private Uri mImageUri;

    private UserManager mUserManager;
    private RecyclerView mUserProfile;
    private UserProfileEditRecyclerViewAdapter mAdapter;
    /**
     * Working profile built from the shared one in onCreate. Edits land here first, and it is
     * replaced by a new instance built from the shared profile when an update fails or the network
     * is offline.
     */
    private UserProfile profileTempo;
    /**
     * Option lists from the last successful field fetch; null until then, which genSelectList
     * turns into an empty list.
     */
    private List<UserProfileFieldData.UserProfileOptionData> mLocationList;
    private List<UserProfileFieldData.UserProfileOptionData> mCountryList;
    private boolean isNeedSkip = false; //由于请求数据worker自动启动，但是这里有多处调用，所以需要指定是否需要跳转

    /**
     * Latest text edit result, used for rows 1, 2 and 5 to 7.
     */
    private String newContent;
    /**
     * Latest picked option, used for rows 3 and 4.
     */
    private UserProfileFieldData.UserProfileOptionData newOption;
    /**
     * Snapshot of positionId, newContent and newOption per update task, so a success reply applies
     * the edit that task carried even if another edit has since changed these fields. Entries are
     * removed on success, error and offline.
     */
    private final Map<BaseHttpRequestTask<?, ?>, Object[]> mPendingEdits = new HashMap<>();

    @Override
    protected int getContentViewResourceId() {
        return R.layout.user_profile_edit_layout;
    }

    @Override
    protected void onActionDoneClicked() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setIsNeedDoneItem(false);
        mUserManager = UserManager.getInstance();
        profileTempo = new UserProfile(mUserManager.getUserProfile());
        // The fetch starts with isNeedSkip false, so its success only stores the option lists and
        // opens nothing.
        getUserProfileFields();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mUserProfile = (RecyclerView) findViewById(R.id.user_profile_edit_list);
        // The adapter starts from the shared profile, not profileTempo; later refreshes show
        // whichever profile updateContent receives.
        mAdapter = new UserProfileEditRecyclerViewAdapter(getContext(), mUserManager.getUserProfile());
        mAdapter.setOnItemClickListener(this);
        mUserProfile.setLayoutManager(new LinearLayoutManager(getActivity()));
        mUserProfile.setAdapter(mAdapter);

        SimpleDividerItemDecoration spaceItemDecoration = new SimpleDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mUserProfile.addItemDecoration(spaceItemDecoration);

        mAdapter.setOnClickAvatarListener(new UserProfileEditRecyclerViewAdapter.OnClickAvatarListener() {
            @Override
            public void onClickAvatar(CircleImageView avatar) {
                // With no avatar there is nothing to show full screen, so the tap is ignored.
                if (StrUtil.isEmpty(profileTempo.getAvatar())) {
                    return;
                }

                Intent intent = new Intent(getActivity(), FullScreenImageActivity.class);
                intent.putExtra("bitmap", profileTempo.getAvatar());
                startActivity(intent);
            }
        });
    }

    @Override
    public void OnRecyclerViewItemClick(RecyclerView.ViewHolder holder, View view, int position, Object item) {
        // Position selects the field; item is the row's current value, cast to String for the text
        // rows.
        switch (position) {
            case 0: {
                //called the show method to show dialog.
                showListSelectDialog(0, genChangingAvatarOptionItem(), new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object item, int position) {
                        // Dialog positions follow genChangingAvatarOptionItem: 0 is gallery, 1 is
                        // camera, and 2 is cancel, which only dismisses.
                        if (position == 0) {
                            // Choose from the photo library.
                            if (PermissionManager.hasExternalStoragePermission(getContext())) {
                                PicturesUtil.choosePictureFromGallery(UserProfileEditFragment.this, true, genRequestCode(position, CHOOSE_IMAGE_FROM_GALLERY_REQUEST_CODE), -1);
                            } else {
                                // Request code 1 is matched in onRequestPermissionsResult, which
                                // opens the gallery once storage access is granted.
                                PermissionManager.requestPermission(UserProfileEditFragment.this, 1, R.string.permission_external_storage_rationale, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                        } else if (position == 1) {
                            // Take photo using the camera.
                            if (PermissionManager.hasCameraPermission(getContext()) && PermissionManager.hasExternalStoragePermission(getContext())) {
                                // The camera needs both permissions; the image file is created
                                // first so its path can be handed to the camera and reused if the
                                // result has none.
                                try {
                                    photoFile = PicturesUtil.createImageFile();
                                    mImageUri = PicturesUtil.takePictureByCamera(UserProfileEditFragment.this, genRequestCode(1, CHOOSE_IMAGE_FROM_CAMERA_REQUEST_CODE), photoFile);
                                } catch (Exception e) {
                                    // A failure to create the file or start the camera is only
                                    // logged; the dialog still closes.
                                    OSLog.i("Can't take photo.", e);
                                }
                            } else {
                                // Request code 4 asks for camera then storage, so grantResults[0]
                                // and [1] follow that order. The rationale names the camera when
                                // it is the one missing, otherwise storage.
                                PermissionManager.requestPermission(UserProfileEditFragment.this,
                                        4,
                                        !PermissionManager.hasCameraPermission(getContext()) ? R.string.permission_camera_rationale : R.string.permission_external_storage_rationale,
                                        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                        }
                        dialog.dismiss();

                    }
                });
            }
            break;
            case 1:
                // Text rows pass a max length (20, or 50 for department) and an edit type: 2 for
                // the phone rows and 0 otherwise. Their results return with code 100.
                goToTextEditActivity(position, R.string.user_profile_employee_id, (String) item, 20, 0);
                break;
            case 2:
                goToTextEditActivity(position, R.string.title_department, (String) item, 50, 0);
                break;
            case 3:
                // Picker rows mark the option whose id matches the shared profile's current id;
                // their results return with code 101.
                goToItemSelectActivity(position, genSelectList(mLocationList, mUserManager.getUserProfile().getLocationId()));
                break;
            case 4:
                goToItemSelectActivity(position, genSelectList(mCountryList, mUserManager.getUserProfile().getCountryId()));
                break;
            case 5:
                goToTextEditActivity(position, R.string.user_profile_office_tel_number, (String) item, 20, 2);
                break;
            case 6:
                goToTextEditActivity(position, R.string.user_profile_fax_tel_number, (String) item, 20, 2);
                break;
            case 7:
                goToTextEditActivity(position, R.string.user_profile_cell_phone, (String) item, 20, 2);
                break;
            default:
                // Rows outside 0 to 7 get an empty title.
                goToTextEditActivity(position, -1, (String) item, 20, 0);
                break;
        }
    }

    /**
     * Option ids 0, 1 and 2 line up with the dialog positions checked in OnRecyclerViewItemClick.
     */
    private ArrayList<OptionItemData> genChangingAvatarOptionItem() {
        ArrayList<OptionItemData> optionItemDataArrayList = new ArrayList<>();

        OptionItemData choosePhotoDataType = new OptionItemData();
        choosePhotoDataType.setOptionId(0);
        choosePhotoDataType.setDescription(getContext().getString(R.string.details_new_request_camera_choose_from_gallery));
        optionItemDataArrayList.add(choosePhotoDataType);

        OptionItemData takePhotoDataType = new OptionItemData();
        takePhotoDataType.setOptionId(1);
        takePhotoDataType.setDescription(getContext().getString(R.string.details_new_request_camera_take_picture));
        optionItemDataArrayList.add(takePhotoDataType);

        OptionItemData cancelDataType = new OptionItemData();
        cancelDataType.setOptionId(2);
        cancelDataType.setDescription(getContext().getString(R.string.btn_cancel_text));
        optionItemDataArrayList.add(cancelDataType);

        return optionItemDataArrayList;
    }

    /**
     * Wraps each option for ListSelectActivity and marks those whose id equals selectedId; for ids
     * 3, 7 and 9 with selectedId 7, only the second item is selected. A null list yields an empty
     * list, which makes goToItemSelectActivity fetch instead of opening.
     */
    private ArrayList<ListSelectFragment.SelectedItem> genSelectList(List<UserProfileFieldData.UserProfileOptionData> list, int selectedId) {
        ArrayList<ListSelectFragment.SelectedItem> selectedItemsList = new ArrayList<>();
        if (list != null) {
            for (UserProfileFieldData.UserProfileOptionData data : list) {
                ListSelectFragment.SelectedItem selectedItem = new ListSelectFragment.SelectedItem();
                selectedItem._displayName = data.getOptionDescription();
                selectedItem._data = data;
                if (data.getOptionId() == selectedId) {
                    selectedItem._isSelected = true;
                } else {
                    selectedItem._isSelected = false;
                }
                selectedItemsList.add(selectedItem);
            }
        }
        return selectedItemsList;
    }

    /**
     * Runs on the thread pool with this fragment as listener, so requestStarted, requestSuccess,
     * requestError and networkOffline handle its outcome.
     */
    private void getUserProfileFields() {
        GetUserProfileField getUserProfileField = new GetUserProfileField(getActivity());
        getUserProfileField.setHttpRequestListener(this);
        getUserProfileField.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * With no options yet, the row is recorded and isNeedSkip set so requestSuccess reopens the
     * picker once data arrives. If the fetch still returns no options, nothing opens, so this does
     * not loop.
     */
    private void goToItemSelectActivity(int activityResultRequestCode, ArrayList<ListSelectFragment.SelectedItem> selectedList) {
        if (selectedList == null || selectedList.isEmpty()) {
            isNeedSkip = true;
            positionId = activityResultRequestCode;
            getUserProfileFields();
        } else {
            Intent intent = new Intent(getActivity(), ListSelectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("com.braverel.pivot.ui.details:SELECT_MODE_KEY", 0);
            bundle.putParcelableArrayList("com.braverel.pivot.ui.details:LIST_SELECTED_ITEMS", selectedList);
            intent.putExtras(bundle);
            startActivityForResult(intent, genRequestCode(activityResultRequestCode, 101));
        }
    }

    //通过Intent跳转到另一个TextEdit Activity中
    private void goToTextEditActivity(int activityResultRequestCode, int textViewTitleId, String editContent, int maxContentLength, int editOption) {
        Intent intent = new Intent(getActivity(), SingleTextEditActivity.class);
        intent.putExtra("com.braverel.pivot.ui.details.EDIT_CONTENT", editContent);
        intent.putExtra("com.braverel.pivot.ui.details:MAX_LENGTH_LIMIT_KEY", maxContentLength);
        intent.putExtra("com.braverel.pivot.ui.details.EDIT_CONTENT_TYPE_KEY", editOption);
        intent.putExtra("com.braverel.pivot.ui.details.TITLE_INTENT_KEY", textViewTitleId == -1 ? "" : getContext().getString(textViewTitleId));
        startActivityForResult(intent, genRequestCode(activityResultRequestCode, 100));
    }

    /**
     * Writes the pending edit for positionId into the given profile: rows 3 and 4 take id and name
     * from newOption, rows 1, 2 and 5 to 7 take newContent, and other rows change nothing. It is
     * used on profileTempo before sending and on the shared profile after success.
     */
    private void resetUserProfileContents(UserProfile userProfile) {
        switch (positionId) {
            case 1:
                userProfile.setEmployeeId(newContent);
                break;
            case 2:
                userProfile.setDepartment(newContent);
                break;
            case 3:
                userProfile.setLocationId(newOption.getOptionId());
                userProfile.setLocationName(newOption.getOptionDescription());
                break;
            case 4:
                userProfile.setCountryId(newOption.getOptionId());
                userProfile.setCountryName(newOption.getOptionDescription());
                break;
            case 5:
                userProfile.setOfficePhone(newContent);
                break;
            case 6:
                userProfile.setFaxPhone(newContent);
                break;
            case 7:
                userProfile.setCellPhone(newContent);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onProcessResult(int activityRequestCode, int position, int resultCode, Intent data) {
        // positionId is set before any branch so resetUserProfileContents and the pending edit
        // snapshot refer to this row.
        positionId = position;
        // 100 and 101 match the codes the text and list launchers pass to genRequestCode; a cancel
        // or missing data returns with no change.
        if (activityRequestCode == 100) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                newContent = data.getStringExtra("com.braverel.pivot.ui.details:SINGLE_TEXT_EDIT_RESULT_KEY");
            } else {
                return;
            }
        } else if (101 == activityRequestCode) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                final List<UserProfileFieldData.UserProfileOptionData> selectedItemList = (List<UserProfileFieldData.UserProfileOptionData>) data.getSerializableExtra("com.braverel.pivot.ui.details.ListSelectActivity");
                if (selectedItemList != null) {
                    // Only the first returned option is used.
                    newOption = selectedItemList.get(0);
                } else {
                    return;
                }
            } else {
                return;
            }
        } else if (activityRequestCode == CHOOSE_IMAGE_FROM_CAMERA_REQUEST_CODE) {
            Uri uri = null;
            if (data != null) {
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }

                if (data.getStringExtra(PicturesUtil.CAMERA_PATH) != null && !TextUtils.isEmpty(data.getStringExtra(PicturesUtil.CAMERA_PATH))) {
                    uri = Uri.fromFile(new File(data.getStringExtra(PicturesUtil.CAMERA_PATH)));
                }
                if (uri == null) {
                    uri = Uri.fromFile(photoFile);
                }
            } else {
                if (resultCode != Activity.RESULT_OK) {
                    showToast(R.string.details_new_request_camera_cancel_msg);
                    return;
                }
                uri = Uri.fromFile(photoFile);
            }

            updateUserAvatar(uri);
            return;

        } else if (activityRequestCode == CHOOSE_IMAGE_FROM_GALLERY_REQUEST_CODE) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                List<String> selectedPhotos = data.getStringArrayListExtra("com.braverel.pivot.ui.common.PhotoPicker.PHOTO_PICKER_RESULT_KEY");
                // The first selected photo becomes the avatar; no selection, a cancel or no data
                // all fall through to the cancel toast.
                if (selectedPhotos != null && !selectedPhotos.isEmpty()) {
                    updateUserAvatar(Uri.fromFile(new File(selectedPhotos.get(0))));
                    return;
                }
            }

            showToast(R.string.details_new_request_camera_cancel_msg);
            return;
        }

        // Only text and option results reach here: the edit is applied to profileTempo, shown,
        // then sent.
        resetUserProfileContents(profileTempo);
        mAdapter.updateContent(profileTempo);
        updateUserProfile();
    }

    /**
     * The local file URI is shown as both avatar and thumbnail before the upload finishes; the
     * upload listener restores the shared profile's values if it fails.
     */
    private void updateUserAvatar(Uri uri) {
        if (uri == null) {
            return;
        }

        profileTempo.setAvatar(uri.toString());
        profileTempo.setAvatarThumbnailUrl(uri.toString());
        mAdapter.updateContent(profileTempo);
        uploadImage(uri);
    }

    private void updateUserProfile() {
        // Sends the whole working profile; the snapshot is stored before the task starts so the
        // success handler can find it.
        UpdateUserProfile updateUserProfile = new UpdateUserProfile(getActivity(), profileTempo);
        mPendingEdits.put(updateUserProfile, new Object[]{positionId, newContent, newOption});
        updateUserProfile.setHttpRequestListener(this);
        updateUserProfile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void uploadImage(Uri uri) {
        mUserManager.updateUserAvatar2Server(new BaseHttpRequestTask.HttpRequestListener() {
            @Override
            public void onRequestStart(BaseHttpRequestTask<?, ?> task) {
            }

            @Override
            public void onRequestEnd(BaseHttpRequestTask<?, ?> task, boolean success, String serverMessage, Object data) {
                // Success needs a successful request, a ResponseData payload and error code 0;
                // anything else counts as failure.
                if (success && data instanceof ResponseData && ((ResponseData) data).getErrorCode() == 0) {
                    showToast(R.string.profile_upload_user_profile_avatar_successful);
                } else {
                    showToast(R.string.profile_upload_user_profile_avatar_failed);
                    profileTempo.setAvatar(mUserManager.getUserProfile().getAvatar());
                    profileTempo.setAvatarThumbnailUrl(mUserManager.getUserProfile().getAvatarThumbnailUrl());
                    mAdapter.updateContent(profileTempo);
                }
            }

            @Override
            public void networkOffline(BaseHttpRequestTask<?, ?> task) {
                // Offline only shows a toast; profileTempo keeps the local URI.
                showToast(R.string.dialog_no_network_text);
            }
        }, uri);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array means no answer was given, so nothing is started.
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == 4) {
            // Both permissions must be granted to retry the camera; a missing camera permission is
            // reported before a missing storage one.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                try {
                    photoFile = PicturesUtil.createImageFile();
                    mImageUri = PicturesUtil.takePictureByCamera(UserProfileEditFragment.this, genRequestCode(1, CHOOSE_IMAGE_FROM_CAMERA_REQUEST_CODE), photoFile);
                } catch (Exception e) {
                    OSLog.i("Can't take photo.", e);
                }
            } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast(R.string.no_permission_to_access_camera);
            } else {
                showToast(R.string.no_permission_to_access_external_storage);
            }
        } else if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Position 0 matches the gallery request code used from the dialog.
                PicturesUtil.choosePictureFromGallery(UserProfileEditFragment.this, true, genRequestCode(0, CHOOSE_IMAGE_FROM_GALLERY_REQUEST_CODE), -1);
            } else {
                showToast(R.string.no_permission_to_access_external_storage);
            }
        }
    }

    @Override
    protected void requestStarted(BaseHttpRequestTask<?, ?> requestTask) {
        // Only the option fetch shows a progress dialog; profile updates run without one.
        if (requestTask instanceof GetUserProfileField) {
            showProgressDialog(R.string.progress_loading);
        }
    }

    @Override
    protected void requestSuccess(BaseHttpRequestTask<?, ?> requestTask, Object data) {
        super.requestSuccess(requestTask, data);
        if (requestTask instanceof GetUserProfileField) {
            if (data != null) {
                UserProfileFieldResponse response = (UserProfileFieldResponse) data;
                mCountryList = response.getUserProfilFieldData().getCountryOptions();
                mLocationList = response.getUserProfilFieldData().getLocationOptions();
                // isNeedSkip is cleared before reopening, so a later fetch only stores the lists
                // unless a new request sets it again.
                if (isNeedSkip) {
                    isNeedSkip = false;
                    switch (positionId) {
                        case 3:
                            if (mLocationList != null && !mLocationList.isEmpty()) {
                                goToItemSelectActivity(positionId, genSelectList(mLocationList, mUserManager.getUserProfile().getLocationId()));
                            }
                            break;
                        case 4:
                            if (mCountryList != null && !mCountryList.isEmpty()) {
                                goToItemSelectActivity(positionId, genSelectList(mCountryList, mUserManager.getUserProfile().getCountryId()));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        } else if (requestTask instanceof UpdateUserProfile) {
            // The server accepted the change, so the edit recorded for this request is now
            // applied to the shared profile, keeping it in step with profileTempo.
            Object[] edit = mPendingEdits.remove(requestTask);
            // The current fields are saved, the task's snapshot is swapped in for
            // resetUserProfileContents, and then the saved values are restored, so an edit made
            // while this request was in flight is not lost. With no snapshot, the current fields
            // are applied.
            int currentPosition = positionId;
            String currentContent = newContent;
            UserProfileFieldData.UserProfileOptionData currentOption = newOption;
            if (edit != null) {
                positionId = (Integer) edit[0];
                newContent = (String) edit[1];
                newOption = (UserProfileFieldData.UserProfileOptionData) edit[2];
            }
            resetUserProfileContents(mUserManager.getUserProfile());
            positionId = currentPosition;
            newContent = currentContent;
            newOption = currentOption;
            mUserManager.updateUserProfile();
            showToast(R.string.user_profile_change_success_toast);
        }
    }

    @Override
    protected void requestError(BaseHttpRequestTask<?, ?> requestTask, int errorCode, String errorMsg) {
        if (requestTask instanceof GetUserProfileField) {
            // Drops any pending reopen so a later fetch does not open a picker unasked.
            isNeedSkip = false;
        } else if (requestTask instanceof UpdateUserProfile) {
            // The list and profileTempo are rebuilt from the shared profile, so unconfirmed edits
            // disappear from both.
            mAdapter.updateContent(mUserManager.getUserProfile());
            mPendingEdits.remove(requestTask);
            profileTempo = new UserProfile(mUserManager.getUserProfile());
        }
        // The base handler runs after this cleanup.
        super.requestError(requestTask, errorCode, errorMsg);
    }

    @Override
    public void networkOffline(BaseHttpRequestTask<?, ?> requestTask) {
        if (requestTask instanceof GetUserProfileField) {
            isNeedSkip = false;
        } else if (requestTask instanceof UpdateUserProfile) {
            // Same rollback as on a request error: the snapshot is dropped and the list and
            // profileTempo return to the shared profile.
            mPendingEdits.remove(requestTask);
            mAdapter.updateContent(mUserManager.getUserProfile());
            profileTempo = new UserProfile(mUserManager.getUserProfile());
        }
        super.networkOffline(requestTask);
    }
}
