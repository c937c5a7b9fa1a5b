/*
 * Shows one equipment's details as a ListView: an optional header with the picture, names,
 * favourite and follow boxes and links, above the detail rows from TagDetailsItemAdapter. The
 * equipment comes from the arguments, or from the saved copy after recreation. Favourite, follow,
 * nickname and notification state are read from TagManager each time refreshHeader runs. Clicks
 * start other screens, pickers or server requests, and their answers return through
 * onActivityResult, requestSuccess and requestError, which update mEquipment and redraw the
 * header. Broadcasts caught by mRefreshReceiver between onCreate and onDestroy, and S3 upload
 * callbacks attached in onResume, keep the screen current.
 */
package com.braverel.pivot.ui.details;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.braverel.pivot.R;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.TagManager;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.DocumentManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.PermissionManager;
import com.braverel.pivot.common.SharingDataManager;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.adapter.TagDetailsItemAdapter;
import com.braverel.pivot.data.connection.HttpResult;
import com.braverel.pivot.data.model.Document;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.model.FollowedTagData;
import com.braverel.pivot.data.model.FollowedTagData.OSPNotificationGroup;
import com.braverel.pivot.data.model.OSImageInfo;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.data.model.TagDetailsItemsCreator.TagDetailsItem;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.DeleteDocument;
import com.braverel.pivot.data.parser.DeleteUserFavoriteRecent;
import com.braverel.pivot.data.parser.FollowTag;
import com.braverel.pivot.data.parser.GetDocument;
import com.braverel.pivot.data.parser.GetNotificationOfEquipment;
import com.braverel.pivot.data.parser.SaveEquipmentComments;
import com.braverel.pivot.data.parser.SaveUserFavoriteRecent;
import com.braverel.pivot.data.parser.UnfollowTag;
import com.braverel.pivot.s3.FileUploadListener;
import com.braverel.pivot.s3.UploadFileToS3Service;
import com.braverel.pivot.ui.HttpRequestFragment;
import com.braverel.pivot.ui.common.PhotoPicker.PhotoPickerActivity;
import com.braverel.pivot.ui.common.SingleTextEditActivity;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;
import com.braverel.pivot.ui.reservation.ReservationOfEquipmentFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Details of one equipment: picture, nickname, favourite and follow state, the links to its service
 * calls, reservations, notifications and documents, and the grouped detail rows. Rows 32 (comments),
 * 33 (system) and 34 (EHS) open their own screens; the menu shares the details and opens a new
 * service call, a change request or a removal request.
 */
public class TagDetailsFragment extends HttpRequestFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, FileUploadListener {
    /**
     * Key of the EquipmentData in the arguments and the saved state; it is also put into bundles
     * for the screens this one opens.
     */
    public static final String KEY_EQUIP_DATA = "com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA";
    public static final String KEY_IS_GEO_CHANGED = "com.braverel.pivot.ui.detail.TagDetails.KEY_IS_GEO_CHANGED";
    public static final String KEY_IS_COMPONENT = "com.braverel.pivot.ui.detail.TagDetails.KEY_IS_COMPONENT";
    /**
     * When true, no header is built and only the detail rows are shown.
     */
    public static final String KEY_IS_NOTIFICATION = "com.braverel.pivot.ui.detail.TagDetails.KEY_IS_NOTIFICATION";
    public static final String KEY_TAG_NUMBER = "com.braverel.pivot.ui.detail.TagDetails.KEY_TAG_NUMBER";
    /**
     * Extra that carries a broadcast's equipment id; only broadcasts for this equipment change its
     * pictures.
     */
    public static final String KEY_EQUIPMENT_ID = "com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIPMENT_ID";
    public static final String KEY_DELETE_IMAGE = "com.braverel.pivot.ui.detail.TagDetails.KEY_DELETE_IMAGE";
    public static final String KEY_SET_DEFAULT_IMAGE = "com.braverel.pivot.ui.detail.TagDetails.KEY_SET_DEFAULT_IMAGE";
    public static final String KEY_SYSTEM_NICK_NAME = "com.braverel.pivot.ui.detail.TagDetails.KEY_SYSTEM_NICK_NAME";
    public static final String KEY_SYSTEM_ID = "com.braverel.pivot.ui.detail.TagDetails.KEY_SYSTEM_ID";
    /**
     * Categories that mRefreshReceiver is registered for. Every broadcast redraws the header, and
     * the picture and system nickname categories change mEquipment first.
     */
    public static final String CATEGORY_TAGDETAIL_REFRESHED = "com.braverel.pivot.ui.detail.TagDetails.CATEGORY_TAGDETAIL_REFRESHED";
    public static final String CATEGORY_DELETE_IMAGE = "com.braverel.pivot.ui.detail.TagDetails.CATEGORY_DELETE_IMAGE";
    public static final String CATEGORY_SET_DEFAULT_IMAGE = "com.braverel.pivot.ui.detail.TagDetails.CATEGORY_SET_DEFAULT_IMAGE";
    public static final String CATEGORY_SYSTEM_NICK_NAME_REFRESHED = "com.braverel.pivot.ui.detail.TagDetails.CATEGORY_SYSTEM_NICK_NAME_REFRESHED";
    public static final String CATEGORY_FOLLOWED_REFRESHED = "com.braverel.pivot.ui.CATEGORY_FOLLOWED_REFRESHED";
    public static final String CATEGORY_REFRESH_FAVORITES = "com.braverel.pivot.ui.CATEGORY_REFRESH_FAVORITES";

    /**
     * Distinct request codes, so onActivityResult can tell the new favourite, nickname, comment
     * and picture results apart.
     */
    private static final int ADD_FAVORITE_REQUEST_CODE = 301;
    private static final int EDIT_NICK_NAME_REQUEST_CODE = 302;
    private static final int EDIT_COMMENTS_REQUEST_CODE = 303;
    private static final int PICK_PICTURES_REQUEST_CODE = 304;
    /**
     * Passed to the text editor as the length limit for nicknames.
     */
    private static final int NICK_NAME_MAX_LENGTH = 30;
    /**
     * Most pictures the picker may return for one upload.
     */
    private static final int PICTURES_MAX_NUMBER = 5;

    /**
     * The equipment shown. It is replaced by the saved copy after recreation and changed in place
     * by broadcasts and by successful requests.
     */
    private EquipmentData mEquipment;
    private boolean mIsComponent;
    private boolean mIsNotification;
    /**
     * Read in init, so showOptionMenu only has an effect before then.
     */
    private boolean mHasOptionMenu = true;
    private TagDetailsItemAdapter mAdapter;
    private ListView mListView;
    /**
     * Null when shown inside a notification; refreshHeader and showUploading return early while
     * it, or the views built from it, are null.
     */
    private View mHeaderView;
    private ImageView mPictureView;
    private TextView mNickNameView;
    private TextView mTagNumberView;
    private TextView mMakeModelView;
    private CheckBox mFavoriteView;
    private CheckBox mFollowView;
    private TextView mAddPictureView;
    private TextView mUploadingView;
    private TextView mScheduledView;
    private TextView mHistoryView;
    private TextView mReservationsView;
    private TextView mNotificationsView;
    private TextView mDocumentsView;
    /**
     * Written on the download's worker thread and read when its result reaches the main thread.
     */
    private File mDownloadedDocument;
    /**
     * Content type of the downloaded document, set together with mDownloadedDocument.
     */
    private String mDownloadedDocumentType;
    /**
     * Comment sent to the server. It is copied into mEquipment only when the save succeeds, so a
     * failed save leaves the old comment.
     */
    private String mSavingComments;

    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Picture broadcasts for other equipment fall through to the header redraw without
            // changing mEquipment.
            String equipmentId = intent.getStringExtra(KEY_EQUIPMENT_ID);
            if (intent.hasCategory(CATEGORY_DELETE_IMAGE) && isThisEquipment(equipmentId)) {
                ArrayList<OSImageInfo> deleted = intent.getParcelableArrayListExtra(KEY_DELETE_IMAGE);
                if (mEquipment.getImages() != null && deleted != null) {
                    // Drops the deleted pictures from the equipment's image list, so the next
                    // header redraw works from the remaining ones.
                    mEquipment.getImages().deleteImageInfo(deleted);
                }
            } else if (intent.hasCategory(CATEGORY_SET_DEFAULT_IMAGE) && isThisEquipment(equipmentId)) {
                OSImageInfo defaultImage = intent.getParcelableExtra(KEY_SET_DEFAULT_IMAGE);
                if (mEquipment.getImages() != null) {
                    mEquipment.getImages().setDefaultImage(defaultImage);
                }
            } else if (intent.hasCategory(CATEGORY_SYSTEM_NICK_NAME_REFRESHED)
                    && intent.getStringExtra(KEY_SYSTEM_ID) != null
                    && intent.getStringExtra(KEY_SYSTEM_ID).equals(mEquipment.getmSystemId())) {
                // The system nickname is matched on the system id, not the equipment id, and it
                // also changes the detail rows.
                mEquipment.setSystemNickName(intent.getStringExtra(KEY_SYSTEM_NICK_NAME));
                refreshItems();
            }
            // Favourite, follow and tag refreshes only need the header redrawn.
            refreshHeader();
        }
    };

    @Override
    protected int getContentViewResourceId() {
        return R.layout.tag_details_fragment_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments must hold KEY_EQUIP_DATA; every later step reads mEquipment.
        mEquipment = (EquipmentData) args.getSerializable(KEY_EQUIP_DATA);
        mIsComponent = args.getBoolean(KEY_IS_COMPONENT, false);
        mIsNotification = args.getBoolean(KEY_IS_NOTIFICATION, false);
        // After recreation the saved copy holds the comment and picture changes made here.
        if (savedInstanceState != null && savedInstanceState.getSerializable(KEY_EQUIP_DATA) != null) {
            mEquipment = (EquipmentData) savedInstanceState.getSerializable(KEY_EQUIP_DATA);
        }
        // The adapter is built from the final equipment, whether it was saved or passed in.
        mAdapter = new TagDetailsItemAdapter(getContext(), mEquipment, mIsComponent);

        // Paired with unregisterRefreshViewBroadcast in onDestroy, so broadcasts are received for
        // the fragment's whole life, not just while its view exists.
        MyApplication.registerRefreshViewBroadcast(mRefreshReceiver, CATEGORY_TAGDETAIL_REFRESHED,
                CATEGORY_DELETE_IMAGE, CATEGORY_SET_DEFAULT_IMAGE, CATEGORY_SYSTEM_NICK_NAME_REFRESHED,
                CATEGORY_FOLLOWED_REFRESHED, CATEGORY_REFRESH_FAVORITES);

        // Only on first creation, so recreation neither repeats the notification request nor shows
        // the location alert again.
        if (savedInstanceState == null) {
            // The notification groups of a followed equipment are brought up to date quietly.
            if (TagManager.getInstance().isFollowed(mEquipment.getmEquipmentId())) {
                // Passes this fragment as the listener; errors and offline state of this request
                // are handled quietly in requestError and networkOffline.
                TagManager.getInstance().getNotificationOfEquipmentFromServer(mEquipment.getmEquipmentId(), this);
            }
            if (args.getBoolean(KEY_IS_GEO_CHANGED, false)) {
                showAlertDialog(R.string.alertbox_title_info, R.string.tag_details_location_changed_message);
            }
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setHasOptionsMenu(mHasOptionMenu);
        mListView = (ListView) findViewById(R.id.tag_details_list_view);
        // Inside a notification only the detail rows are shown.
        if (!mIsNotification) {
            // Inflated with the list as parent but not attached, so it gets the list's layout
            // params; addHeaderView attaches it.
            mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.tag_details_header_layout, mListView, false);
            mPictureView = (ImageView) mHeaderView.findViewById(R.id.tag_details_picture);
            mNickNameView = (TextView) mHeaderView.findViewById(R.id.tag_details_nick_name);
            mTagNumberView = (TextView) mHeaderView.findViewById(R.id.tag_details_tag_number);
            mMakeModelView = (TextView) mHeaderView.findViewById(R.id.tag_details_make_model);
            mFavoriteView = (CheckBox) mHeaderView.findViewById(R.id.tag_details_favorite);
            mFollowView = (CheckBox) mHeaderView.findViewById(R.id.tag_details_follow);
            mAddPictureView = (TextView) mHeaderView.findViewById(R.id.tag_details_add_picture);
            mUploadingView = (TextView) mHeaderView.findViewById(R.id.tag_details_uploading);
            mScheduledView = (TextView) mHeaderView.findViewById(R.id.tag_details_scheduled_service);
            mHistoryView = (TextView) mHeaderView.findViewById(R.id.tag_details_service_history);
            mReservationsView = (TextView) mHeaderView.findViewById(R.id.tag_details_reservations);
            mNotificationsView = (TextView) mHeaderView.findViewById(R.id.tag_details_notifications);
            mDocumentsView = (TextView) mHeaderView.findViewById(R.id.tag_details_documents);
            // Every link and box shares this fragment's onClick, which tells them apart by
            // identity.
            View[] clickables = {mPictureView, mNickNameView, mFavoriteView, mFollowView, mAddPictureView,
                    mScheduledView, mHistoryView, mReservationsView, mNotificationsView, mDocumentsView};
            for (View view : clickables) {
                view.setOnClickListener(this);
            }
            // Added before setAdapter so the list wraps the adapter together with the header; the
            // false isSelectable keeps the header out of item clicks.
            mListView.addHeaderView(mHeaderView, null, false);
        }
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Fills the header at once; it is redrawn again in onResume, after broadcasts and after
        // requests.
        refreshHeader();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshHeader();
        // An upload started earlier for this equipment reports back here again.
        UploadFileToS3Service service = TagManager.getInstance().getUploadServiceOfEquipment(mEquipment);
        // The contains check keeps repeated resumes from adding this listener twice.
        if (service != null && !service.getFileUploadListeners().contains(this)) {
            service.addUploadFileListener(this);
        }
        // The uploading line shows whether TagManager still has an upload service for this
        // equipment.
        showUploading(service != null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the equipment with its changed comment, pictures and documents, for onCreate to
        // restore.
        outState.putSerializable(KEY_EQUIP_DATA, mEquipment);
    }

    @Override
    public void onDestroy() {
        MyApplication.unregisterRefreshViewBroadcast(mRefreshReceiver);
        // Detaches from a running upload so its callbacks no longer reach a destroyed fragment.
        UploadFileToS3Service service = TagManager.getInstance().getUploadServiceOfEquipment(mEquipment);
        if (service != null) {
            service.removeUploadFileListener(this);
        }
        super.onDestroy();
    }

    /**
     * Only has an effect when called before the view is created.
     */
    public void showOptionMenu(boolean show) {
        mHasOptionMenu = show;
    }

    private boolean isThisEquipment(String equipmentId) {
        // Compares by equipment id; a broadcast without an id never matches.
        return equipmentId != null && equipmentId.equals(mEquipment.getmEquipmentId());
    }

    private void refreshItems() {
        // Redraws the detail rows from the changed equipment; the header is not part of the
        // adapter.
        mAdapter.refresh(false, mEquipment);
    }

    private void refreshHeader() {
        if (mHeaderView == null) {
            // Inside a notification there is no header to fill.
            return;
        }
        TagManager tagManager = TagManager.getInstance();
        UserManager userManager = UserManager.getInstance();
        String equipmentId = mEquipment.getmEquipmentId();

        // TagManager supplies the display nickname and is given the tag number as well.
        mNickNameView.setText(tagManager.getDisplayNickNameByEquipmentId(equipmentId, mEquipment.getmPkiTag()));
        mTagNumberView.setText(getString(R.string.title_tag_colon) + StrUtil.strNotNull(mEquipment.getmPkiTag()));
        // A missing make or model becomes an empty string, so make "M1" with no model shows "M1 ".
        mMakeModelView.setText(StrUtil.strNotNull(mEquipment.getmMfg()) + " " + StrUtil.strNotNull(mEquipment.getModel()));
        // Both boxes are set from TagManager, so a redraw after a failed request shows the
        // unchanged state.
        mFavoriteView.setChecked(tagManager.isFavorite(equipmentId));
        boolean isFollowed = tagManager.isFollowed(equipmentId);
        mFollowView.setChecked(isFollowed);

        OSImageInfo defaultImage = mEquipment.getDefaultImage();
        if (defaultImage != null) {
            // A default gallery picture wins over the web service picture; with neither, the
            // built-in default image is shown.
            Glide.with(this).load(defaultImage.getThumbnail()).placeholder(R.drawable.gallery_placeholder)
                    .error(R.drawable.gallery_error).dontAnimate().into(mPictureView);
        } else if (!StrUtil.isEmpty(mEquipment.getInstrumentThumbnailUrl())) {
            // Without gallery pictures, the one picture the web service keeps for it is shown.
            Glide.with(this).load(mEquipment.getInstrumentThumbnailUrl()).placeholder(R.drawable.gallery_placeholder)
                    .error(R.drawable.gallery_error).dontAnimate().into(mPictureView);
        } else {
            mPictureView.setImageResource(R.drawable.default_image);
        }
        // Only users allowed to upload instrument pictures see the add-picture link.
        mAddPictureView.setVisibility(userManager.canUploadInstrumentImage() ? View.VISIBLE : View.GONE);

        // isServiceDataHidden() is true when service data is to be hidden.
        int serviceVisibility = userManager.isServiceDataHidden() ? View.GONE : View.VISIBLE;
        mScheduledView.setVisibility(serviceVisibility);
        mHistoryView.setVisibility(serviceVisibility);
        mReservationsView.setVisibility(userManager.isAllowReservation() ? View.VISIBLE : View.GONE);

        FollowedTagData followedData = tagManager.getFollowedDataByTagNumber(equipmentId);
        // The notifications link needs the equipment to be followed and to have at least one
        // notification group; its text carries the unread count.
        boolean hasGroups = isFollowed && followedData != null && followedData.getNotificationGroups() != null
                && !followedData.getNotificationGroups().isEmpty();
        mNotificationsView.setVisibility(hasGroups ? View.VISIBLE : View.GONE);
        if (hasGroups) {
            mNotificationsView.setText(getString(R.string.tag_details_notifications_text,
                    followedData.getUnreadNotificationCount()));
        }

        List<Document> documents = mEquipment.getDocuments();
        // The documents link shows the count, e.g. 3 for three documents, and is hidden for none,
        // which also keeps chooseDocument from running on a null or empty list.
        boolean hasDocuments = documents != null && !documents.isEmpty();
        mDocumentsView.setVisibility(hasDocuments ? View.VISIBLE : View.GONE);
        if (hasDocuments) {
            mDocumentsView.setText(getString(R.string.tag_details_documents_text, documents.size()));
        }
    }

    private void showUploading(boolean isUploading) {
        // Null inside a notification, where there is no header; the upload state is then not
        // shown.
        if (mUploadingView != null) {
            mUploadingView.setVisibility(isUploading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mPictureView) {
            // Gallery pictures open the gallery; otherwise a single instrument URL opens full
            // screen; with neither, the click does nothing.
            if (mEquipment.hasImage()) {
                Intent intent = new Intent(getActivity(), InstrumentImageGallery.class);
                intent.putExtra(InstrumentImageGallery.EQUIPMENT_DATA_KEY, mEquipment);
                startActivity(intent);
            } else if (!StrUtil.isEmpty(mEquipment.getInstrumUrl())) {
                Intent intent = new Intent(getActivity(), FullScreenImageActivity.class);
                intent.putExtra(FullScreenImageActivity.KEY_BITMAP, mEquipment.getInstrumUrl());
                startActivity(intent);
            }
        } else if (v == mNickNameView) {
            // The nickname belongs to the favourite, so it can only be changed for one.
            if (TagManager.getInstance().isFavorite(mEquipment.getmEquipmentId())) {
                gotoTextEditScreen(R.string.tag_details_nick_name_title,
                        TagManager.getInstance().getNickNameByEquipmentId(mEquipment.getmEquipmentId()),
                        NICK_NAME_MAX_LENGTH, false, EDIT_NICK_NAME_REQUEST_CODE);
            }
        } else if (v == mFavoriteView) {
            onClickFavorite();
        } else if (v == mFollowView) {
            // The box shows the server state; it changes only when the request succeeds.
            mFollowView.setChecked(!mFollowView.isChecked());
            // Decides by TagManager's state, not by the box, which has just been put back.
            if (TagManager.getInstance().isFollowed(mEquipment.getmEquipmentId())) {
                TagManager.getInstance().unFollowFavorite(this, mEquipment.getmEquipmentId());
            } else {
                TagManager.getInstance().followFavorite(this, mEquipment.getmEquipmentId());
            }
        } else if (v == mAddPictureView) {
            // With the permission the picker opens directly; otherwise it opens from
            // onRequestPermissionsResult once the user grants it.
            if (PermissionManager.hasExternalStoragePermission(getContext())) {
                gotoPhotoPicker();
            } else {
                PermissionManager.requestPermission(this, PermissionManager.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE,
                        R.string.permission_external_storage_rationale, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (v == mScheduledView) {
            // Each type string goes both into the bundle and to startNextScreen.
            gotoServiceCalls("com.braverel.ui.details.SCHEDULED");
        } else if (v == mHistoryView) {
            gotoServiceCalls("com.braverel.ui.details.HISTORY");
        } else if (v == mReservationsView) {
            gotoReservations();
        } else if (v == mNotificationsView) {
            chooseNotificationGroup();
        } else if (v == mDocumentsView) {
            chooseDocument();
        }
    }

    private void onClickFavorite() {
        final String equipmentId = mEquipment.getmEquipmentId();
        // A CheckBox toggles itself before onClick runs, so this undoes that toggle; the box
        // changes only when refreshHeader reads a changed state from TagManager.
        mFavoriteView.setChecked(!mFavoriteView.isChecked());
        // Removing a favourite asks for confirmation first, and only the left button sends the
        // delete.
        if (TagManager.getInstance().isFavorite(equipmentId)) {
            showNormalDialog(R.string.title_fav_delete_dialog_title_text, R.string.title_fav_delete_dialog_message_text,
                    new DialogPresentInterface.DialogButtonClickListener() {
                        @Override
                        public void onClickLeftButton(DialogInterface dialog, Object item) {
                            // Progress, toast and header refresh for this delete arrive through
                            // this fragment's request callbacks.
                            TagManager.getInstance().deleteFavoriteTagFromServer(equipmentId, TagDetailsFragment.this);
                        }

                        @Override
                        public void onClickRightButton(DialogInterface dialog, Object item) {
                        }

                        @Override
                        public void onClickConfirmButton(DialogInterface dialog, Object item) {
                        }
                    });
        } else {
            // A new favourite is named first; the tag number is offered as the nickname.
            gotoTextEditScreen(R.string.tag_details_nick_name_title, mEquipment.getmPkiTag(),
                    NICK_NAME_MAX_LENGTH, false, ADD_FAVORITE_REQUEST_CODE);
        }
    }

    private void gotoTextEditScreen(int titleResId, String content, int maxLength, boolean isMultiLine, int requestCode) {
        Intent intent = new Intent(getActivity(), SingleTextEditActivity.class);
        // The content, limit and multi-line keys are the ones SingleTextEditFragment reads.
        intent.putExtra("com.braverel.pivot.ui.details.TITLE_INTENT_KEY", getString(titleResId));
        intent.putExtra("com.braverel.pivot.ui.details.EDIT_CONTENT", content);
        // For 0 or less the key is left out, so the editor falls back to -1 and sets no length
        // limit.
        if (maxLength > 0) {
            intent.putExtra("com.braverel.pivot.ui.details:MAX_LENGTH_LIMIT_KEY", maxLength);
        }
        intent.putExtra("com.braverel.pivot.ui.details.IS_MULTILINE_KEY", isMultiLine);
        intent.putExtra("com.braverel.pivot.ui.details:SINGLE_TEXT_EDIT_REQUEST_CODE", requestCode);
        // onActivityResult routes the edited text by this request code.
        startActivityForResult(intent, requestCode);
    }

    private void gotoPhotoPicker() {
        Intent intent = new Intent(getActivity(), PhotoPickerActivity.class);
        // Same key as PhotoPickerActivity.SELECT_MAX_NUMBER, so up to five pictures can be picked.
        intent.putExtra("com.braverel.pivot.ui.common.PhotoPicker:SELECT_MAX_NUMBER", PICTURES_MAX_NUMBER);
        startActivityForResult(intent, PICK_PICTURES_REQUEST_CODE);
    }

    private void gotoServiceCalls(String serviceCallType) {
        Bundle bundle = new Bundle();
        bundle.putString(ServiceCallsActivity.KEY_FRAGMENT_TYPE, ServiceCallsFragment.class.getName());
        // The service call screen gets the whole equipment, not just its id.
        bundle.putSerializable(KEY_EQUIP_DATA, mEquipment);
        bundle.putString(ServiceCallsFragment.KEY_SERVICE_CALL_TYPE, serviceCallType);
        TabletCompat.startNextScreen(getActivity(), ServiceCallsActivity.class, ServiceCallsFragment.class, bundle,
                serviceCallType, R.string.title_service_call);
    }

    private void gotoReservations() {
        Bundle bundle = new Bundle();
        bundle.putString(ServiceCallsActivity.KEY_FRAGMENT_TYPE, ReservationOfEquipmentFragment.class.getName());
        // The reservation screen gets only the ids and names.
        bundle.putString(ReservationOfEquipmentFragment.EQUIPMENT_ID_INTENT_KEY, mEquipment.getmEquipmentId());
        bundle.putString(ReservationOfEquipmentFragment.TAG_NUMBER_INTENT_KEY, mEquipment.getmPkiTag());
        bundle.putString(ReservationOfEquipmentFragment.SYSTEM_NICK_NAME_INTENT_KEY, mEquipment.getSystemNickName());
        TabletCompat.startNextScreen(getActivity(), ServiceCallsActivity.class, ReservationOfEquipmentFragment.class,
                bundle, "ReservationOfEquipment", R.string.reservation_title);
    }

    private void gotoSystemView() {
        Bundle bundle = new Bundle();
        bundle.putString(SystemViewFragment.SYSTEM_ID_KEY, mEquipment.getmSystemId());
        bundle.putString(SystemViewFragment.MFG_ID_KEY, mEquipment.getmMfg());
        bundle.putString(SystemViewFragment.OWNER_EQUIPMENT_ID_KEY, mEquipment.getmEquipmentId());
        bundle.putString(SystemViewFragment.SYSTEM_NICK_NAME_KEY, mEquipment.getSystemNickNameOnly());
        // Whether the system nickname may be edited follows the user's right to edit the system
        // id.
        bundle.putBoolean(SystemViewFragment.CAN_EDIT_SYSTEM_NICKNAME_KEY, UserManager.getInstance().canEditSystemId());
        TabletCompat.startNextScreen(getActivity(), SystemViewActivity.class, SystemViewFragment.class, bundle,
                mEquipment.getmSystemId(), R.string.layout_details_service_call_system_id_text);
    }

    private void gotoEHSDetails() {
        Bundle bundle = new Bundle();
        bundle.putString(ServiceCallsActivity.KEY_FRAGMENT_TYPE, EHSDetailsFragment.class.getName());
        bundle.putString(EHSDetailsFragment.EQUIPMENT_ID_INTENT_KEY, mEquipment.getmEquipmentId());
        // Whether EHS data may be edited follows the equipment's own flag.
        bundle.putBoolean(EHSDetailsFragment.CAN_EDIT_EHS_INTENT_KEY, mEquipment.isCanEditEHSData());
        TabletCompat.startNextScreen(getActivity(), ServiceCallsActivity.class, EHSDetailsFragment.class, bundle,
                "EHSDetails", R.string.ehs_details_screen_title);
    }

    private void chooseNotificationGroup() {
        FollowedTagData followedData = TagManager.getInstance().getFollowedDataByTagNumber(mEquipment.getmEquipmentId());
        // The followed data may be gone since the header was drawn; then nothing opens.
        if (followedData == null || followedData.getNotificationGroups() == null) {
            return;
        }
        final List<OSPNotificationGroup> groups = followedData.getNotificationGroups();
        ArrayList<OptionItemData> items = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            // Each option's id is its index in groups, which onSelectItem uses to look the group
            // up again.
            items.add(OptionItemData.newInstance(i, groups.get(i).getGroupName()));
        }
        showListSelectDialog(getString(R.string.tag_details_notifications_title), items,
                new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object item, int which) {
                        Intent intent = new Intent(getActivity(), NotificationHistoryListActivity.class);
                        intent.putExtra(NotificationHistoryListFragment.EQUIPMENT_ID_INTENT_KEY, mEquipment.getmEquipmentId());
                        intent.putExtra(NotificationHistoryListFragment.NOTIFICATION_GROUP_ID_INTENT_KEY,
                                groups.get(((OptionItemData) item).getOptionId()).getGroupId());
                        intent.putExtra(NotificationHistoryListFragment.NOTIFICATION_TYPE_INTENT_KEY,
                                groups.get(((OptionItemData) item).getOptionId()).getNotificationType());
                        startActivity(intent);
                    }
                });
    }

    private void chooseDocument() {
        final List<Document> documents = mEquipment.getDocuments();
        ArrayList<OptionItemData> items = new ArrayList<>();
        for (int i = 0; i < documents.size(); i++) {
            // A missing document name shows as an empty entry; the index again serves as the
            // option id.
            items.add(OptionItemData.newInstance(i, StrUtil.strNotNull(documents.get(i).getDocumentName())));
        }
        showListSelectDialog(getString(R.string.tag_details_documents_title), items,
                new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object item, int which) {
                        // Looks the document up by the index stored as its option id.
                        chooseDocumentAction(documents.get(((OptionItemData) item).getOptionId()));
                    }
                });
    }

    /**
     * The chosen document is opened (left) or deleted from the equipment (right).
     */
    private void chooseDocumentAction(final Document document) {
        showNormalDialog(StrUtil.strNotNull(document.getDocumentName()), getString(R.string.tag_details_document_action_message),
                R.string.tag_details_document_open_text, R.string.tag_details_document_delete_text,
                new DialogPresentInterface.DialogButtonClickListener() {
                    @Override
                    public void onClickLeftButton(DialogInterface dialog, Object item) {
                        openDocument(document);
                    }

                    @Override
                    public void onClickRightButton(DialogInterface dialog, Object item) {
                        // The delete goes to the server first; the list and the local copy change
                        // only in requestSuccess.
                        DeleteDocument deleteDocument = new DeleteDocument(getContext(), mEquipment.getmEquipmentId(), true,
                                document.getDocumentId());
                        deleteDocument.setHttpRequestListener(TagDetailsFragment.this);
                        deleteDocument.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    @Override
                    public void onClickConfirmButton(DialogInterface dialog, Object item) {
                    }
                });
    }

    /**
     * Opens a local copy when one was downloaded before; otherwise downloads the file first. The
     * stream is saved on the request's worker thread.
     */
    private void openDocument(Document document) {
        // The content type comes from the document name and is passed on with the file when it is
        // opened.
        final String type = DocumentManager.getContentTypeFromFileName(document.getDocumentName());
        final DocumentManager manager = new DocumentManager(document.getDocumentName(), getActivity());
        File local = manager.readDocumentFromLocal();
        // A copy kept from an earlier download opens without a request.
        if (local != null) {
            DocumentManager.openDocument(getActivity(), local, type);
            return;
        }
        GetDocument getDocument = new GetDocument(getContext(), mEquipment.getmEquipmentId(), true,
                document.getDocumentId()) {
            @Override
            protected boolean requestSuccess(Object result) {
                // Read by this fragment's requestSuccess for GetDocument; when saving gives null,
                // nothing opens.
                mDownloadedDocument = manager.createDocument(((HttpResult) result).getmInputStream());
                mDownloadedDocumentType = type;
                return false;
            }
        };
        getDocument.setHttpRequestListener(this);
        getDocument.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition counts the header, so positions need no shifting; entries other than
        // detail rows are ignored.
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof TagDetailsItem)) {
            return;
        }
        switch (((TagDetailsItem) item).getId()) {
            case TagDetailsItem.COMMENTS:
                // Comments get no length limit (-1) and a multi-line field.
                gotoTextEditScreen(R.string.layout_details_comments_text, mEquipment.getComments(), -1, true,
                        EDIT_COMMENTS_REQUEST_CODE);
                break;
            case TagDetailsItem.SYSTEM_ID:
                gotoSystemView();
                break;
            case TagDetailsItem.EHS:
                gotoEHSDetails();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled edits and pickers, including an empty photo selection, change nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == PICK_PICTURES_REQUEST_CODE) {
            ArrayList<String> paths = data.getStringArrayListExtra("com.braverel.pivot.ui.common.PhotoPicker.PHOTO_PICKER_RESULT_KEY");
            if (paths != null && !paths.isEmpty()
                    && TagManager.getInstance().uploadImagesOfEquipment2S3(mEquipment, paths, this) != null) {
                showUploading(true);
                // The first picked picture is shown while the upload runs.
                Glide.with(this).load(new File(paths.get(0))).dontAnimate().into(mPictureView);
            }
            return;
        }

        // The edited text is trimmed again, and a missing result becomes an empty string.
        String text = StrUtil.strNotNull(data.getStringExtra("com.braverel.pivot.ui.details:SINGLE_TEXT_EDIT_RESULT_KEY")).trim();
        String equipmentId = mEquipment.getmEquipmentId();
        switch (requestCode) {
            case ADD_FAVORITE_REQUEST_CODE:
            case EDIT_NICK_NAME_REQUEST_CODE:
                // Both codes share the duplicate check and the save; they differ only in whether a
                // new favourite is created.
                boolean isNewFavorite = requestCode == ADD_FAVORITE_REQUEST_CODE;
                // A nickname that is already in use only raises a warning, and nothing is saved.
                if (TagManager.getInstance().checkForDuplicateNickName(equipmentId, text, isNewFavorite)) {
                    showAlertDialog(R.string.alertbox_title_warning, R.string.tag_details_duplicate_nick_name_message);
                } else {
                    TagManager.getInstance().saveFavouriteTag2Server(mEquipment, text, isNewFavorite, this);
                }
                break;
            case EDIT_COMMENTS_REQUEST_CODE:
                // Compares trimmed texts, so "note " against a stored "note" sends no request.
                if (!text.equals(StrUtil.strNotNull(mEquipment.getComments()).trim())) {
                    mSavingComments = text;
                    SaveEquipmentComments saveComments = new SaveEquipmentComments(getContext(), equipmentId, text);
                    saveComments.setHttpRequestListener(this);
                    saveComments.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or an empty result when the request is interrupted, opens nothing.
        if (requestCode == PermissionManager.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            gotoPhotoPicker();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.tag_details_menu, menu);
        UserManager userManager = UserManager.getInstance();
        // Menu items follow the user's rights; sharing is always offered.
        menu.findItem(R.id.tag_details_action_new_service_call).setVisible(!userManager.isServiceDataHidden());
        menu.findItem(R.id.tag_details_action_change_request).setVisible(userManager.isAllowARCRequest());
        menu.findItem(R.id.tag_details_action_remove_request).setVisible(userManager.isAllowARCRequest());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Built for every item, but only the new service call and the change request use it.
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_EQUIP_DATA, mEquipment);
        if (id == R.id.tag_details_action_share) {
            // The subject is the screen title, a colon and the tag number.
            String subject = getString(R.string.fragment_tag_details_title) + ": " + StrUtil.strNotNull(mEquipment.getmPkiTag());
            new SharingDataManager<EquipmentData>(SharingDataManager.TAG_DETAIL, subject, mEquipment, null,
                    getActivity()).sendSharingData();
        } else if (id == R.id.tag_details_action_new_service_call) {
            startActivity(new Intent(getActivity(), NewRequestActivity.class).putExtras(bundle));
        } else if (id == R.id.tag_details_action_change_request) {
            bundle.putString(ServiceCallsActivity.KEY_FRAGMENT_TYPE, TagDetailEditFragment.class.getName());
            // false opens the edit screen as a change to this equipment rather than an added tag.
            bundle.putBoolean(TagDetailEditFragment.IS_ADD_TAG_INTENT_KEY, false);
            TabletCompat.startNextScreen(getActivity(), ServiceCallsActivity.class, TagDetailEditFragment.class,
                    bundle, "TagDetailEdit", R.string.tag_details_change_request_text);
        } else if (id == R.id.tag_details_action_remove_request) {
            Bundle deleteBundle = new Bundle();
            // The removal screen reads the equipment under its own key.
            deleteBundle.putSerializable(DeleteEquipmentActivity.EQUIPMENT_DATA_INTENT_KEY, mEquipment);
            TabletCompat.startScreenFromModalView(getActivity(), DeleteEquipmentActivity.class,
                    DeleteEquipmentFragment.class, deleteBundle);
        } else {
            // Unknown items go to the base class; only the handled ones return true here.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void requestStarted(BaseHttpRequestTask<?, ?> task) {
        // GetFollowedWithNotification is started by FollowTag on its worker thread, and
        // GetNotificationOfEquipment runs quietly, so neither shows a dialog.
        if (task instanceof SaveUserFavoriteRecent) {
            showProgressDialog(R.string.save_user_fav_recent_async_task_dialog_text);
        } else if (task instanceof DeleteUserFavoriteRecent) {
            showProgressDialog(R.string.delete_user_fav_recent_async_task_dialog_text);
        } else if (task instanceof FollowTag || task instanceof UnfollowTag || task instanceof SaveEquipmentComments
                || task instanceof GetDocument || task instanceof DeleteDocument) {
            showProgressDialog(R.string.progress_loading);
        }
    }

    @Override
    protected void requestSuccess(BaseHttpRequestTask<?, ?> task, Object result) {
        // The base handling runs before this fragment's own updates.
        super.requestSuccess(task, result);
        if (task instanceof SaveEquipmentComments) {
            // Writes the comment kept since the request started, so the rows show what the server
            // accepted.
            mEquipment.setComments(mSavingComments);
            refreshItems();
        } else if (task instanceof DeleteUserFavoriteRecent) {
            showToast(R.string.favorite_list_delete_success_toast_message);
        } else if (task instanceof GetDocument) {
            // Null when the stream could not be saved; then nothing opens.
            if (mDownloadedDocument != null) {
                DocumentManager.openDocument(getActivity(), mDownloadedDocument, mDownloadedDocumentType);
            }
        } else if (task instanceof DeleteDocument) {
            // The local copy goes with it.
            for (Document document : new ArrayList<>(mEquipment.getDocuments())) {
                if (document.getDocumentId() == ((DeleteDocument) task).getDocumentId()) {
                    mEquipment.getDocuments().remove(document);
                    new DocumentManager(document.getDocumentName(), getActivity()).removeLocalDocument();
                }
            }
            showToast(R.string.tag_details_document_deleted_toast);
        }
        // Redrawn after every success, which brings the favourite, follow and document state in
        // line with TagManager and mEquipment.
        refreshHeader();
    }

    @Override
    protected void requestError(BaseHttpRequestTask<?, ?> task, int errorCode, String errorMsg) {
        // A failed quiet notification refresh is only logged, and the base error handling is
        // skipped.
        if (task instanceof GetNotificationOfEquipment) {
            OSLog.i("Notifications of the equipment are not refreshed: " + errorMsg);
            return;
        }
        super.requestError(task, errorCode, errorMsg);
        // Redrawing after an error puts back the box states that the click left unchanged.
        refreshHeader();
    }

    @Override
    public void networkOffline(BaseHttpRequestTask<?, ?> task) {
        // Being offline during the quiet notification refresh is ignored too.
        if (task instanceof GetNotificationOfEquipment) {
            return;
        }
        super.networkOffline(task);
    }

    /**
     * The per-file callbacks are not used; only onFinish changes the screen.
     */
    @Override
    public void onStartUploadFile(String fileName) {
    }

    @Override
    public void onFinishUploadFile(String fileName, boolean isSuccess, Exception ex) {
    }

    @Override
    public void onProgressChanged(String fileName, long current, long total) {
    }

    @Override
    public void onFinish(List<String> succeeded, final List<String> failed) {
        Activity activity = getActivity();
        // A finish that arrives after the fragment has left its activity is dropped.
        if (activity == null) {
            return;
        }
        // runOnUiThread moves the view changes onto the main thread, whatever thread reports the
        // finish.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showUploading(false);
                // Any number of failed files shows a single toast; files that succeeded are not
                // reported.
                if (failed != null && !failed.isEmpty()) {
                    showToast(R.string.details_instrument_image_not_uploaded);
                }
            }
        });
    }
}
