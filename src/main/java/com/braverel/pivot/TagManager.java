/*
 * Keeps the current user's favorite tags, followed tags with their notification groups, and
 * service calls in memory, and backs each with the local database tables or SharedPreferences. It
 * also starts server requests as AsyncTasks whose results come back through HttpRequestListener
 * callbacks. setup loads all three caches from local storage, and getFavouritesTags also loads
 * favorites lazily. Setters such as setFavoriteList, setFollowedTags and saveServiceCall replace a
 * cache and write it locally. Methods that iterate mFollowedTags without a null check need
 * setFollowedTags to have run first. Equipment image uploads to S3 are tracked per equipment ID
 * until an EquipmentImageUploadListener posts the uploaded paths to the server.
 */
package com.braverel.pivot;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braverel.pivot.common.Config;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.model.ARCEquipmentDetail;
import com.braverel.pivot.data.model.EHS;
import com.braverel.pivot.data.model.EHS.EHSFieldOptions;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.model.EquipmentSummary;
import com.braverel.pivot.data.model.FollowedTagData;
import com.braverel.pivot.data.model.FollowedTagData.OSPNotificationGroup;
import com.braverel.pivot.data.model.GPSLocation;
import com.braverel.pivot.data.model.OSImageInfo;
import com.braverel.pivot.data.model.OSPNotification;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.data.model.ServiceCallData;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.BaseHttpRequestTask.HttpRequestListener;
import com.braverel.pivot.data.parser.DeleteUserFavoriteRecent;
import com.braverel.pivot.data.parser.EquipmentADCRequest;
import com.braverel.pivot.data.parser.EquipmentADCRequest.DeleteEquipmentRequestBody;
import com.braverel.pivot.data.parser.FollowTag;
import com.braverel.pivot.data.parser.GetEHSDetails;
import com.braverel.pivot.data.parser.GetFollowedWithNotification;
import com.braverel.pivot.data.parser.GetNotificationOfEquipment;
import com.braverel.pivot.data.parser.GetNotifications;
import com.braverel.pivot.data.parser.GetTag;
import com.braverel.pivot.data.parser.GetUserFavorites;
import com.braverel.pivot.data.parser.GetUserRecents;
import com.braverel.pivot.data.parser.MarkNotificationReadStatus;
import com.braverel.pivot.data.parser.RemoveNotification;
import com.braverel.pivot.data.parser.SaveEHSDetails;
import com.braverel.pivot.data.parser.SaveUserFavoriteRecent;
import com.braverel.pivot.data.parser.SetDefaultImageOfInstrument;
import com.braverel.pivot.data.parser.UnfollowTag;
import com.braverel.pivot.data.parser.UploadInstrumentImageInfo;
import com.braverel.pivot.data.parser.response.UploadInstrumentImageInfoResponse;
import com.braverel.pivot.database.table.DbTable;
import com.braverel.pivot.database.table.FavoriteTagTable;
import com.braverel.pivot.database.table.NotificationGroupTable;
import com.braverel.pivot.database.table.NotificationTable;
import com.braverel.pivot.database.table.SelectionFieldsTable;
import com.braverel.pivot.s3.FileUploadListener;
import com.braverel.pivot.s3.S3Manager;
import com.braverel.pivot.s3.UploadFileToS3Service;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.codehaus.jackson.type.TypeReference;

public class TagManager {

	private static TagManager mInstance;
	/**
	 * Kept sorted by nickname through mFavoriteTagComparator. It stays null until setup,
	 * getFavouritesTags or setFavoriteList fills it, and setFavoriteList(null) can set it back to
	 * null.
	 */
	private List<EquipmentSummary> mFavouritesTags;
	/**
	 * Keyed by each followed tag's equipment ID, as built in setFollowedTags. It is null until
	 * setFollowedTags runs, and several readers below iterate it without checking.
	 */
	private Map<String, FollowedTagData> mFollowedTags;
	// Map of notifications of the current user. The key is the equipment ID of a followed tag. 
	private Map<String, List<ServiceCallData>> mServiceCalls;
	// Key is the equipment ID of a service call
	
	private Comparator<EquipmentSummary> mFavoriteTagComparator = new Comparator<EquipmentSummary>() {

		// Null entries sort after non-null ones. Otherwise nicknames are compared
		// case-insensitively, with strNotNull guarding a missing nickname. Example: "pump" and
		// "Boiler" order as Boiler, pump.
		@Override
		public int compare(EquipmentSummary es1, EquipmentSummary es2) {
			if (es1 == null && es2 == null) {
				return 0;
			} else if (es1 == null) {
				return 1;
			} else if (es2 == null) {
				return -1;
			}

			return StrUtil.strNotNull(es1.getNickName()).compareToIgnoreCase(StrUtil.strNotNull(es2.getNickName()));
		}

	};

	/**
	 * Equipment ID mapped to its running image upload. uploadImagesOfEquipment2S3 adds an entry,
	 * and EquipmentImageUploadListener.onFinish or cleanup removes it. A second upload for the
	 * same ID replaces the earlier entry.
	 */
	private Map<String, UploadFileToS3Service> mEquipmentImageUploadServices = new HashMap<>();

	private TagManager() {
	}

	/**
	 * Groups calls by getOnSourceTag and keeps the input order inside each group. Example: A(T1),
	 * B(T2), C(T1) becomes {T1:[A,C], T2:[B]}. mServiceCalls must already be non-null, which
	 * saveServiceCall ensures before calling this.
	 */
	private void classifyServiceCalls(List<ServiceCallData> serviceCallList) {
		for (ServiceCallData serviceCallData : serviceCallList) {
			String equipmentId = serviceCallData.getOnSourceTag();
			if (!mServiceCalls.containsKey(equipmentId)) {
				List<ServiceCallData> serviceCallDatas = new ArrayList<ServiceCallData>();
				serviceCallDatas.add(serviceCallData);
				mServiceCalls.put(equipmentId, serviceCallDatas);
			} else {
				mServiceCalls.get(equipmentId).add(serviceCallData);
			}
		}
	}

	/**
	 * Returns null for a null or empty list, so UploadInstrumentImageInfo gets no images to add.
	 * Otherwise it builds one OSImageInfo per path in the "Equipment" bucket, in input order.
	 */
	private List<OSImageInfo> genInstrumentImage(List<String> filePathList) {
		if (filePathList == null || filePathList.isEmpty()) {
			return null;
		}

		List<OSImageInfo> instrumentImageList = new ArrayList<OSImageInfo>();
		for (String filePath : filePathList) {
			OSImageInfo image = new OSImageInfo(S3Manager.getInstance().getBucketName("Equipment"), filePath);
			instrumentImageList.add(image);
		}
		return instrumentImageList;
	}

	/**
	 * The list returned by the table is sorted in place and becomes the cache object itself. Later
	 * edits through getFavouritesTags therefore change this same list.
	 */
	private List<EquipmentSummary> getFavoriteListFromLocal() {
		List<EquipmentSummary> favList = FavoriteTagTable.getInstance().getFavouritesTags();
		Collections.sort(favList, mFavoriteTagComparator);
		return favList;
	}

	/**
	 * Creates the instance on first call. There is no locking around the null check.
	 */
	public static TagManager getInstance() {
		if (mInstance == null) {
			mInstance = new TagManager();
		}
		return mInstance;
	}

	/**
	 * Reads only the fields declared on obj's runtime class, not inherited ones, keyed by field
	 * name. A field that cannot be read is logged and left out of the map. A null obj throws a
	 * NullPointerException at getClass, because only SecurityException is caught around it.
	 */
	public static Map<String, Object> objToMap(Object obj) {
		Map<String, Object> map = new HashMap<String, Object>();
		Class<?> objClass;
		try {
			objClass = obj.getClass();
			Field[] fields = objClass.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				try {
					Object value = field.get(obj);
					map.put(field.getName(), value);
				} catch (IllegalArgumentException | IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		} catch (SecurityException e1) {
			e1.printStackTrace();
		}
		return map;
	}

	private void saveFavoriteTagsToLocal(List<EquipmentSummary> summaries) {
		FavoriteTagTable.getInstance().saveFavoriteTags(summaries);
	}

	/**
	 * Does nothing when the equipment is not followed. Otherwise the notification is added to the
	 * in-memory tag and inserted into the notification table. mFollowedTags must be non-null.
	 */
	public void addANewNotificationToLocal(String equipmentId, OSPNotification mNotification) {
		FollowedTagData followedEquipment = mFollowedTags.get(equipmentId);
		if (followedEquipment == null) {
			return;
		}
		followedEquipment.addNewNotification(mNotification);
		((NotificationTable) DbTable.DatabaseTables.NOTIFICATION.getTable()).insertNewNotification(mNotification);
	}

	/**
	 * Both paths edit the cached list and then hand it to setFavoriteList, which re-sorts it and
	 * rewrites the whole favorites table. The add path appends without checking for an existing
	 * entry with the same equipment ID. The edit path stores a null nickname through strNotNull
	 * and still re-saves the list when no favorite matches.
	 */
	public void addFavoriteTag(EquipmentData equipmentData, String nickName, boolean isAddOperation) {
		if (equipmentData == null) {
			return;
		}

		List<EquipmentSummary> favoriteList = getFavouritesTags();

		if (isAddOperation) {
			// Add to Favorite list
			EquipmentSummary favorite = equipmentData.convertToSummary();
			// The nickname is stored as given here, so it may be null. The edit path below passes
			// it through strNotNull instead.
			favorite.setNickName(nickName);
			favoriteList.add(favorite);
		} else {
			// Edit nickname of equipment
			EquipmentSummary existingFavorite = findFavoriteByEquipmentId(equipmentData.getmEquipmentId());
			if (existingFavorite != null) {
				existingFavorite.setNickName(StrUtil.strNotNull(nickName));
			}
		}

		setFavoriteList(favoriteList);
	}

	/**
	 * Recents are stored in the same FAVORITETAG table as favorites but are not cached in memory.
	 */
	public void addToUserRecentList(EquipmentData equipmentData) {
		if (equipmentData == null) {
			return;
		}
		((FavoriteTagTable) DbTable.DatabaseTables.FAVORITETAG.getTable()).addRecentEquipment(equipmentData);
	}

	/**
	 * Sums the unread count of every followed tag. Example: two tags with 3 and 1 unread give 4.
	 * Returns 0 when followed tags are not loaded or are empty.
	 */
	public int calculateUnreadNotificationCount() {
		int count = 0;
		if (mFollowedTags == null || mFollowedTags.isEmpty()) {
			return count;
		}

		for (Entry<String, FollowedTagData> followedEquipment : mFollowedTags.entrySet()) {
			count += followedEquipment.getValue().getUnreadNotificationCount();
		}

		return count;
	}

	/**
	 * Nicknames are compared case-sensitively against every favorite. When adding, any equal
	 * nickname counts as a duplicate. When editing, only an equal nickname on a different
	 * equipment ID counts, so keeping an item's own nickname passes. An empty nickname or ID
	 * always returns false.
	 */
	public boolean checkForDuplicateNickName(String equipmentId, String nickName, boolean isAddNewEquip) {
		if (StrUtil.isEmpty(nickName) || StrUtil.isEmpty(equipmentId)) {
			return false;
		}

		List<EquipmentSummary> favList = getFavouritesTags();
		if (favList == null) {
			return false;
		}

		for (EquipmentSummary equip : favList) {
			if (nickName.equals(equip.getNickName())) {
				if (isAddNewEquip) {
					return true;
				} else {
					// Edit view
					if (!equipmentId.equals(equip.getEquipmentId())) {
						// Find duplicate and it is not the same equipment
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Empties the in-memory caches only; local storage is untouched. mFavouritesTags is cleared
	 * rather than set to null, so getFavouritesTags keeps returning the empty list until setup or
	 * setFavoriteList runs. The two retrieve methods do reload when their maps are empty. Clearing
	 * the upload map does not stop the running S3 services.
	 */
	public void cleanup() {
		if (mFavouritesTags != null) {
			mFavouritesTags.clear();
		}

		if (mFollowedTags != null) {
			mFollowedTags.clear();
		}

		if (mServiceCalls != null) {
			mServiceCalls.clear();
		}

		if (mEquipmentImageUploadServices != null) {
			mEquipmentImageUploadServices.clear();
		}
	}

	/**
	 * Memory is cleared first, then the three sync timestamps are reset, then local tables and
	 * preferences are wiped for a full reset.
	 */
	public void clear() {
		//Clear up all data
		cleanup();
		//Reset data update time
		resetDataSynchronizedTime();

		deleteFavoriteTagsFromLocal();
		deleteRecentTagsFromLocal();
		deleteFollowedTagsFromLocal();
	}

	/**
	 * The request ID comes from the body itself, and bReplace is passed through unchanged.
	 */
	public void deleteEquipmentFromServer(DeleteEquipmentRequestBody deleteEquipmentRequestBody, HttpRequestListener requestListener,
			boolean bReplace) {
		EquipmentADCRequest equipData = new EquipmentADCRequest(MyApplication.getContext(), deleteEquipmentRequestBody,
				3, bReplace, deleteEquipmentRequestBody.getRequestId());
		equipData.setHttpRequestListener(requestListener);
		equipData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Deleting from memory goes through setFavoriteList, which rewrites the table with the
	 * remaining favorites after the row delete.
	 */
	public void deleteFavoriteTag(String equipmentId) {
		deleteFavoriteTagFromLocalByEquipmentId(equipmentId);
		deleteFavoriteTagFromMemoryCache(equipmentId);
	}

	public void deleteFavoriteTagFromLocalByEquipmentId(String equipmentId) {
		FavoriteTagTable.getInstance().deleteFavoriteTagByEquipmentId(equipmentId);
	}

	/**
	 * Removes only the first favorite whose ID equals exactly. Returns without saving when there
	 * is no match.
	 */
	public void deleteFavoriteTagFromMemoryCache(String equipmentId) {
		List<EquipmentSummary> favoriteList = getFavouritesTags();

		if (favoriteList == null || StrUtil.isEmpty(equipmentId)) {
			return;
		}

		EquipmentSummary existEquip = null;
		for (EquipmentSummary equip : favoriteList) {
			if (equipmentId.equals(equip.getEquipmentId())) {
				existEquip = equip;
				break;
			}
		}

		if (existEquip == null) {
			return;
		} else {
			favoriteList.remove(existEquip);
		}

		setFavoriteList(favoriteList);
	}

	/**
	 * With an empty ID no request starts, so the listener is never called.
	 */
	public void deleteFavoriteTagFromServer(String equipmentId, HttpRequestListener listener) {
		if (StrUtil.isEmpty(equipmentId)) {
			return;
		}

		DeleteUserFavoriteRecent delete = new DeleteUserFavoriteRecent(MyApplication.getContext(), listener, equipmentId);
		delete.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void deleteFavoriteTagsFromLocal() {
		FavoriteTagTable.getInstance().deleteAllFavoriteTags();
	}

	/**
	 * Removes the user's notifications, notification groups and the service calls stored in
	 * SharedPreferences. The in-memory maps are left as they are.
	 */
	public void deleteFollowedTagsFromLocal() {
		((NotificationTable) DbTable.DatabaseTables.NOTIFICATION.getTable()).deleteByUserId();
		((NotificationGroupTable) DbTable.DatabaseTables.NOTIFICATIONGROUP.getTable()).deleteAllGroupsOfUser();
		
		deleteServiceCallsFromLocal();
	}

	/**
	 * The images go in the delete-list argument with a null add-list, so one request removes them
	 * all. A true return only means the request was started. A null array returns false without
	 * calling the listener.
	 */
	public boolean deleteImageInfoFromServer(String equipmentId, HttpRequestListener requestListener,
			OSImageInfo... imageInfoToDelete) {
		if (imageInfoToDelete == null) {
			return false;
		}

		ArrayList<OSImageInfo> deleteImageList = new ArrayList<OSImageInfo>(Arrays.asList(imageInfoToDelete));
		UploadInstrumentImageInfo info = new UploadInstrumentImageInfo(MyApplication.getContext(), equipmentId, null, deleteImageList);
		info.setHttpRequestListener(requestListener);
		
		info.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return true;
	}

	/**
	 * Same as deleteImageInfoFromServer but takes a ready list. An empty list still starts a
	 * request.
	 */
	public boolean deleteImageInfoListFromServer(String equipmentId, HttpRequestListener requestListener,
			ArrayList<OSImageInfo> imageInfoList) {
		if (imageInfoList == null) {
			return false;
		}

		UploadInstrumentImageInfo info = new UploadInstrumentImageInfo(MyApplication.getContext(), equipmentId, null, imageInfoList);
		info.setHttpRequestListener(requestListener);
		info.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return true;
	}

	public void deleteRecentTagsFromLocal() {
		((FavoriteTagTable) DbTable.DatabaseTables.FAVORITETAG.getTable()).deleteAllRecentTags();
	}

	/**
	 * Walks the key layout written by saveServiceCallsToSharedPref. Example: user 7 with one tag
	 * holding two calls removes 7_ServiceCallData_0_0, 7_ServiceCallData_0_1,
	 * 7_notification_sub_list_0_size and 7_notification_list_size. commit writes synchronously
	 * before returning. mServiceCalls is not touched.
	 */
	public void deleteServiceCallsFromLocal() {
		SharedPreferences sharedPref;
		sharedPref = Config.getSharedPref(MyApplication.getContext());
		SharedPreferences.Editor editor = sharedPref.edit();

		int userId = UserManager.getInstance().getUserId();
		int size = sharedPref.getInt(userId + "_notification_list_size", 0);
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				int sub_size = sharedPref.getInt(userId + "_notification_sub_list_" + i + "_size", 0);
				for (int j = 0; j < sub_size; j++) {
					editor.remove(userId + "_ServiceCallData_" + i + "_" + j);
				}
				editor.remove(userId + "_notification_sub_list_" + i + "_size");
			}
		}
		editor.remove(userId + "_notification_list_size");
		editor.commit();
	}

	/**
	 * Exact, case-sensitive ID match; the first favorite found wins.
	 */
	public EquipmentSummary findFavoriteByEquipmentId(String equipmentId) {
		if (StrUtil.isEmpty(equipmentId)) {
			return null;
		}

		List<EquipmentSummary> favList = getFavouritesTags();
		if (favList == null) {
			return null;
		}

		for (EquipmentSummary favorite : favList) {
			if (equipmentId.equals(favorite.getEquipmentId())) {
				return favorite;
			}
		}
		return null;
	}

	/**
	 * Unlike unFollowFavorite, an empty ID is not rejected here.
	 */
	public void followFavorite(HttpRequestListener httpRequestListener, String equipmentId) {
		FollowTag followTag = new FollowTag(MyApplication.getContext(), equipmentId);
		followTag.setHttpRequestListener(httpRequestListener);
		followTag.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Matches the ID ignoring case. It keeps the caller's name when the favorite's nickname is
	 * null or only whitespace. Example: a favorite nicknamed "  " returns originalNickName
	 * unchanged.
	 */
	public String getDisplayNickNameByEquipmentId(String equipmentId, String originalNickName) {
		List<EquipmentSummary> favList = getFavouritesTags();

		if (StrUtil.isEmpty(equipmentId) || favList == null || favList.isEmpty()) {
			return originalNickName;
		}

		for (EquipmentSummary equip : favList) {
			if (equipmentId.equalsIgnoreCase(equip.getEquipmentId())) {
				String newNickName = StrUtil.strNotNull(equip.getNickName());
				if (StrUtil.isEmpty(newNickName.trim())) {
					break;
				}
				originalNickName = newNickName;
				break;
			}
		}

		return originalNickName;
	}

	public void getEHSDetailsFromServer(String equipmentId, HttpRequestListener requestListener) {
		GetEHSDetails ehsDetails = new GetEHSDetails(MyApplication.getContext(), equipmentId);
		ehsDetails.setHttpRequestListener(requestListener);
		ehsDetails.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Returns null when the "ehsOptions" entry is missing or when reading it throws; the exception
	 * is logged as a warning.
	 */
	public EHSFieldOptions getEHSFieldsOptionsFromLocal() {
		SelectionFieldsTable selectionFieldsTable = (SelectionFieldsTable) DbTable.DatabaseTables.SELECTIONFIELDS.getTable();
		EHSFieldOptions EHSFieldOption = null;
		try {
			EHSFieldOption = selectionFieldsTable.<EHSFieldOptions> getSelectionFieldByKey("ehsOptions",
					EHSFieldOptions.class);
		} catch (Exception e) {
			OSLog.w("Can't get EHS fields options from local.", e);
		}

		return EHSFieldOption;
	}

	public void getFavoritesFromServer(HttpRequestListener requestListener) {
		GetUserFavorites favReq = new GetUserFavorites(MyApplication.getContext());
		favReq.setHttpRequestListener(requestListener);
		favReq.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Loads from the table only while the cache is null. An empty list, for example after cleanup,
	 * is returned as is.
	 */
	public List<EquipmentSummary> getFavouritesTags() {
		if (mFavouritesTags == null) {
			mFavouritesTags = getFavoriteListFromLocal();
		}
		return mFavouritesTags;
	}

	/**
	 * Returns null both when followed tags are not loaded and when the tag is not followed.
	 */
	public FollowedTagData getFollowedDataByTagNumber(String equipmentId) {
		if (mFollowedTags == null) {
			return null;
		}

		return mFollowedTags.get(equipmentId);
	}

	/**
	 * Returns the live map, not a copy, and it is null before setFollowedTags runs.
	 */
	public Map<String, FollowedTagData> getFollowedTags() {
		return mFollowedTags;
	}

	/**
	 * Returns the latest notifications of the first group with a matching ID, or null when the tag
	 * has no groups or none match.
	 */
	public List<OSPNotification> getLatestNotificationOfGroup(String equipmentNumber, String groupId) {
		List<OSPNotificationGroup> notificationGrouplist = getNotificationsGroupByEquipmentId(equipmentNumber);
		if (notificationGrouplist == null || notificationGrouplist.isEmpty()) {
			return null;
		}

		for (OSPNotificationGroup group : notificationGrouplist) {
			if (group.getGroupId().equals(groupId)) {
				return group.getLatestNotificationList();
			}
		}

		return null;
	}

	/**
	 * Unlike getDisplayNickNameByEquipmentId, this returns the stored nickname as is, possibly
	 * null or blank, and null when the tag is not a favorite.
	 */
	public String getNickNameByEquipmentId(String equipmentId) {
		List<EquipmentSummary> favList = getFavouritesTags();
		String nickName = null;

		if (StrUtil.isEmpty(equipmentId) || favList == null || favList.isEmpty()) {
			return nickName;
		}

		for (EquipmentSummary equip : favList) {
			if (equipmentId.equalsIgnoreCase(equip.getEquipmentId())) {
				nickName = equip.getNickName();
				break;
			}
		}

		return nickName;
	}

	/**
	 * The request is only sent when forced or when Config reports the follow data as due.
	 * Otherwise nothing runs and the listener is never called.
	 */
	public void getNotificationListFromServer(HttpRequestListener requestListener, boolean needUpdateTag) {
		if (needUpdateTag || Config.isNeedUpdate("follow_last_updated_")) {
			// Get follow list from server
			GetFollowedWithNotification followReq = new GetFollowedWithNotification(MyApplication.getContext());
			followReq.setHttpRequestListener(requestListener);
			followReq.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void getNotificationOfEquipmentFromServer(String equipId, HttpRequestListener requestListener) {
		GetNotificationOfEquipment notificationReq = new GetNotificationOfEquipment(MyApplication.getContext(), equipId);
		notificationReq.setHttpRequestListener(requestListener);
		notificationReq.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Uses execute(), so on current Android this request goes through AsyncTask's serial executor
	 * rather than the thread pool used by the other requests.
	 */
	public void getNotifications(HttpRequestListener requestListener) {
		GetNotifications getNotifications = new GetNotifications(MyApplication.getContext());
		getNotifications.setHttpRequestListener(requestListener);
		getNotifications.execute();
	}

	/**
	 * Scans the entries for an equal key rather than calling get. mFollowedTags must be non-null,
	 * because it is iterated unchecked.
	 */
	public List<OSPNotificationGroup> getNotificationsGroupByEquipmentId(String equipmentId) {
		for (Entry<String, FollowedTagData> followedTag : mFollowedTags.entrySet()) {
			if (followedTag.getKey().equals(equipmentId)) {
				return followedTag.getValue().getNotificationGroups();
			}
		}

		return null;
	}

	/**
	 * Reads from the table on every call; recents have no memory cache.
	 */
	public List<EquipmentSummary> getRecentTags() {
		return ((FavoriteTagTable) DbTable.DatabaseTables.FAVORITETAG.getTable()).getRecentTags();
	}

	public void getRecentsListFromServer(HttpRequestListener requestListener) {
		// Get user's all recents from server
		GetUserRecents recentsReq = new GetUserRecents(MyApplication.getContext());
		recentsReq.setHttpRequestListener(requestListener);
		recentsReq.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The equipment ID is an exact map key, while the service order ID is compared ignoring case.
	 * serviceId must be non-null because its equalsIgnoreCase is called.
	 */
	public ServiceCallData getServiceCallByTagAndOrderId(String equipmentId, String serviceId) {

		if (mServiceCalls == null || StrUtil.isEmpty(equipmentId)) {
			return null;
		}

		List<ServiceCallData> serviceCallList = mServiceCalls.get(equipmentId);

		if (serviceCallList == null || serviceCallList.isEmpty()) {
			return null;
		}

		ServiceCallData existSerViceCall = null;
		for (ServiceCallData tempServiceCall : serviceCallList) {
			if (serviceId.equalsIgnoreCase(tempServiceCall.getServiceOrderId())) {
				existSerViceCall = tempServiceCall;
				break;
			}
		}

		return existSerViceCall;
	}

	/**
	 * The Jackson TypeReference subclass carries the ArrayList<OptionItemData> element type that a
	 * plain Class cannot express. Any failure is logged at info level and yields null.
	 */
	public List<OptionItemData> getServiceCallPriorities() {

		List<OptionItemData> serviceCallPriorities = null;
		try {
			SelectionFieldsTable selectionFieldsTable = (SelectionFieldsTable) DbTable.DatabaseTables.SELECTIONFIELDS.getTable();
			serviceCallPriorities = selectionFieldsTable.getSelectionFieldByKey("serviceOrderPriorityOptions",
					new TypeReference<ArrayList<OptionItemData>>() {
					});
		} catch (Exception e) {
			OSLog.i("Can't get service call priority.", e);
		}

		return serviceCallPriorities;
	}

	public void getTagFromServer(String equipmentId, String imagePath, GPSLocation currentLocation, boolean withRefresh,
			HttpRequestListener requestListener) {
		GetTag getTag = new GetTag(MyApplication.getContext(), equipmentId, imagePath, currentLocation, withRefresh);
		getTag.setHttpRequestListener(requestListener);
		getTag.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Points every EquipmentImageUploadListener of a running upload at the given object. The
	 * images returned once the upload finishes are then added to this instance rather than the one
	 * passed when the upload began. Returns null when no upload is running for that equipment.
	 */
	public UploadFileToS3Service getUploadServiceOfEquipment(EquipmentData equipment) {
		if (equipment == null) {
			return null;
		}

		UploadFileToS3Service service = mEquipmentImageUploadServices.get(equipment.getmEquipmentId());
		if (service != null) {
			List<FileUploadListener> listenerList = service.getFileUploadListeners();
			
			if (listenerList != null && !listenerList.isEmpty()) {
				for (FileUploadListener listener : listenerList) {
					if (listener instanceof EquipmentImageUploadListener) {
						((EquipmentImageUploadListener)listener).mEquipment = equipment;
					}
				}
			}
		}

		return service;
	}

	public boolean hasFavoritesTags() {
		return getFavouritesTags() != null && !getFavouritesTags().isEmpty();
	}

	/**
	 * Exact ID match. Returns false while favorites cannot be loaded.
	 */
	public boolean isFavorite(String equipId) {
		List<EquipmentSummary> favList = getFavouritesTags();
		if (favList != null) {
			for (EquipmentSummary equip : favList) {
				if (equip.getEquipmentId().equals(equipId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Empty IDs and unloaded data both count as not followed.
	 */
	public boolean isFollowed(String equipmentId) {
		if (StrUtil.isEmpty(equipmentId) || mFollowedTags == null) {
			return false;
		}

		return mFollowedTags.get(equipmentId) != null;
	}

	public void markCacheNotificationReadStatus(OSPNotification notification) {
		((NotificationTable) DbTable.DatabaseTables.NOTIFICATION.getTable()).updateNotification(notification);
	}

	/**
	 * Only the first followed tag holding the group is changed. Its read flag is set in memory,
	 * and its latest notification row is rewritten in the notification table.
	 */
	public void markLocalNotificationReadStatus(boolean newReadStatus, String groupId) {
		if (groupId == null || mFollowedTags == null) {
			return;
		}

		for (Entry<String, FollowedTagData> followedTag : mFollowedTags.entrySet()) {

			OSPNotificationGroup group = followedTag.getValue().getNotificationGroupByGroupId(groupId);
			if (group != null) {
				group.setIsRead(newReadStatus);
				markCacheNotificationReadStatus(group.getLatestNotification());
				break;
			}
		}
	}

	public void markNotificationReadStatus(HttpRequestListener requestListener, boolean newReadStatus, String object_id) {
		MarkNotificationReadStatus markReadStatusReq = new MarkNotificationReadStatus(MyApplication.getContext(), requestListener,
				newReadStatus, object_id);
		markReadStatusReq.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The broadcast only carries the system ID and new nickname. Receivers registered for the
	 * category do the actual view refresh.
	 */
	public void refreshTagSystemNickName(String systemId, String newSystemNickName) {
		Bundle bundle = new Bundle();
		bundle.putString("com.braverel.pivot.ui.detail.TagDetails.KEY_SYSTEM_ID", systemId);
		bundle.putString("com.braverel.pivot.ui.detail.TagDetails.KEY_SYSTEM_NICK_NAME", newSystemNickName);
		MyApplication.sendRefreshViewBroadcast(bundle,
				"com.braverel.pivot.ui.detail.TagDetails.CATEGORY_SYSTEM_NICK_NAME_REFRESHED");
	}

	/**
	 * The notification groups are deleted from the database even when the tag is not in memory.
	 * The return value only reports whether the in-memory entry existed and was removed.
	 */
	public boolean removeFollowedTag(String equipmentId) {
		if (StrUtil.isEmpty(equipmentId)) {
			return false;
		}

		// Remove notification from db cache
		this.removeFromNotificationsDb(equipmentId);
		
		return (mFollowedTags != null && mFollowedTags.remove(equipmentId) != null);
	}

	public boolean removeFromNotificationsDb(String equipmentId) {
		return ((NotificationGroupTable) DbTable.DatabaseTables.NOTIFICATIONGROUP.getTable())
				.deleteNotificationGroupOfEquipment(equipmentId);
	}

	public void removeNotificationFromDb(OSPNotificationGroup group) {
		if (group == null) {
			return;
		}
		((NotificationGroupTable) DbTable.DatabaseTables.NOTIFICATIONGROUP.getTable()).deleteNotificationGroup(group);
	}

	/**
	 * Removes the group from the first followed tag that has it, then deletes it from the
	 * database. mFollowedTags must be non-null.
	 */
	public void removeNotificationFromLocal(String groupId) {
		if (groupId == null) {
			return;
		}

		for (Entry<String, FollowedTagData> followedTag : mFollowedTags.entrySet()) {

			OSPNotificationGroup group = followedTag.getValue().removeNotificationGroup(groupId);
			if (group != null) {
				removeNotificationFromDb(group);
				break;
			}
		}
	}

	public void removeNotificationFromServer(HttpRequestListener requestListener, String objectId) {
		new RemoveNotification(MyApplication.getContext(), objectId, requestListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Resets the favorite, follow and recents timestamps, so Config.isNeedUpdate checks on those
	 * keys see the data as due.
	 */
	public void resetDataSynchronizedTime() {
		Config.resetTagDataUpdateTime("favorite_last_updated_");
		Config.resetTagDataUpdateTime("follow_last_updated_");
		Config.resetTagDataUpdateTime("recents_last_sync_time_");
	}

	/**
	 * Keeps a non-empty cache unless forced. Otherwise it rebuilds the map from the FAVORITETAG
	 * table's followed-with-notification query.
	 */
	public void retrieveNotificationDataFromLocal(boolean bForceReload) {
		if (!bForceReload && mFollowedTags != null && !mFollowedTags.isEmpty()) {
			return;
		}

		setFollowedTags(((FavoriteTagTable) DbTable.DatabaseTables.FAVORITETAG.getTable()).getFollowedTagsWithNotifications());
	}

	/**
	 * Rebuilds the map from SharedPreferences using the layout described at
	 * saveServiceCallsToSharedPref. The positional index i is not the map key. Each sub-list is
	 * keyed by the getOnSourceTag of its last decoded call. A sub-list size of 0 puts an empty
	 * list under a null key.
	 */
	public void retrieveServiceCallsFromLocal(boolean bForceReload) {
		if (!bForceReload && mServiceCalls != null && !mServiceCalls.isEmpty()) {
			return;
		}
		
		mServiceCalls = new HashMap<String, List<ServiceCallData>>();
		SharedPreferences sharedPref;
		sharedPref = Config.getSharedPref(MyApplication.getContext());
		int userId = UserManager.getInstance().getUserId();
		int size = sharedPref.getInt(userId + "_notification_list_size", 0);

		OSLog.v("List Size from sharedPref:" + size);
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				int sub_size = sharedPref.getInt(userId + "_notification_sub_list_" + i + "_size", 0);
				List<ServiceCallData> s = new ArrayList<ServiceCallData>();
				String equipmentId = null;
				for (int j = 0; j < sub_size; j++) {

					Gson gson = new Gson();
					String json = sharedPref.getString(userId + "_ServiceCallData_" + i + "_" + j, "");
					OSLog.v("Service call data from shared pref:Json string" + json);

					ServiceCallData obj = gson.fromJson(json, ServiceCallData.class);
					equipmentId = obj.getOnSourceTag();
					s.add(obj);
				}
				mServiceCalls.put(equipmentId, s);
			}
		}
	}

	/**
	 * The EHS object is handed to SaveEHSDetails, and the listener receives the outcome.
	 */
	public void saveEHSDetails2Server(String equipmentId, EHS ehs, HttpRequestListener requestListener) {
		SaveEHSDetails saveType = new SaveEHSDetails(MyApplication.getContext(), equipmentId, ehs);
		saveType.setHttpRequestListener(requestListener);
		saveType.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Only equipmentDetail, requestType, bReplace and the listener shape the request. The fields
	 * declared on the detail object become the request body map through objToMap. A null detail
	 * sends nothing.
	 */
	public void saveEquipDetailToServer(ARCEquipmentDetail equipmentDetail, String nickName, boolean addToUserPortfolio,
			int equipmentAction, int requestType, HttpRequestListener requestListener, boolean bReplace) {

		if (equipmentDetail == null) {
			return;
		}

		Map<String, Object> equipmentDetailToServer = objToMap(equipmentDetail);
		EquipmentADCRequest equipData = new EquipmentADCRequest(MyApplication.getContext(), equipmentDetailToServer, requestType,
				bReplace, equipmentDetail.getRequestId());
		equipData.setHttpRequestListener(requestListener);
		equipData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The isRecent flag, equipment and nickname are passed to SaveUserFavoriteRecent unchanged.
	 */
	public void saveFavouriteTag2Server(EquipmentData equipmentData, String nickName, boolean isRecent, HttpRequestListener listener) {
		SaveUserFavoriteRecent saveUserFavorite = new SaveUserFavoriteRecent(MyApplication.getContext(), isRecent, equipmentData, nickName);
		saveUserFavorite.setHttpRequestListener(listener);
		saveUserFavorite.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The followed tags are inserted into the notification table first, then setFollowedTags
	 * re-sorts the list and replaces the in-memory map. A null list changes neither.
	 */
	public void saveFollowedTagsData(List<FollowedTagData> followedTagDatas) {
		if (followedTagDatas == null) {
			return;
		}
		
		NotificationTable notificationTable = (NotificationTable) DbTable.DatabaseTables.NOTIFICATION.getTable();
		notificationTable.insertFollowed(followedTagDatas);
		setFollowedTags(followedTagDatas);
	}

	/**
	 * Each summary's nickname is overwritten in the caller's list with its favorite nickname,
	 * which is null for non-favorites, before the recents table is saved. Null or empty input
	 * saves nothing.
	 */
	public void saveRecentToLocal(List<EquipmentSummary> summaries) {
		if (summaries == null || summaries.isEmpty()) {
			return;
		}
		
		for (EquipmentSummary es : summaries) {
			es.setNickName(getNickNameByEquipmentId(es.getEquipmentId()));
		}
		((FavoriteTagTable) DbTable.DatabaseTables.FAVORITETAG.getTable()).saveRecentTags(summaries);
	}

	/**
	 * Null or empty input returns early, keeping the previous cache and stored preferences.
	 * Otherwise the cache is emptied, regrouped by equipment ID and written back in full.
	 */
	public void saveServiceCall(List<ServiceCallData> serviceCallList) {
		if (serviceCallList == null || serviceCallList.isEmpty()) {
			return;
		}
		if (mServiceCalls == null) {
			mServiceCalls = new HashMap<String, List<ServiceCallData>>();
		} else {
			mServiceCalls.clear();
		}

		classifyServiceCalls(serviceCallList);
		saveServiceCallsToSharedPref(mServiceCalls);
	}

	/**
	 * Key layout: userId_notification_list_size holds the tag count,
	 * userId_notification_sub_list_i_size holds the calls of the i-th tag, and
	 * userId_ServiceCallData_i_j holds one call as Gson JSON. Example: user 7 with {T1:[A,C],
	 * T2:[B]} stores list size 2, sub sizes 2 and 1, and three JSON entries. The index i follows
	 * the map's key iteration order.
	 */
	public void saveServiceCallsToSharedPref(Map<String, List<ServiceCallData>> serviceCallList) {

		int outer_size = serviceCallList.size();

		SharedPreferences sharedPref;
		sharedPref = Config.getSharedPref(MyApplication.getContext());

		int userId = UserManager.getInstance().getUserId();
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(userId + "_notification_list_size", outer_size);
		int i = 0, j = 0;

		// saving number of serviceCalls per tag Id
		for (String equipmentId : serviceCallList.keySet()) {
			List<ServiceCallData> serviceCallDatas = serviceCallList.get(equipmentId);
			int inner_size = serviceCallDatas.size();
			editor.putInt(userId + "_notification_sub_list_" + i + "_size", inner_size);
			j = 0;

			for (ServiceCallData serviceCallData : serviceCallDatas) {
				// creating service call data jason
				Gson gson = new Gson();
				String json = gson.toJson(serviceCallData);
				editor.putString(userId + "_ServiceCallData_" + i + "_" + j, json);
				j++;
			}
			i++;

		}
		editor.commit();

	}

	/**
	 * The chosen image info is sent as the instrument's default through
	 * SetDefaultImageOfInstrument.
	 */
	public void sendSettingDefaultImageRequest(String instrumentId, OSImageInfo defaultImageInfo, HttpRequestListener listener) {

		SetDefaultImageOfInstrument setImageInfo = new SetDefaultImageOfInstrument(MyApplication.getContext(), instrumentId,
				defaultImageInfo);
		setImageInfo.setHttpRequestListener(listener);
		setImageInfo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The caller's list is sorted in place and kept as the cache itself, not a copy, then written
	 * to the favorites table. A null list empties the table and sets the cache to null, so the
	 * next getFavouritesTags reloads from the now empty table.
	 */
	public void setFavoriteList(List<EquipmentSummary> favTagList) {
		if (favTagList != null) {
			Collections.sort(favTagList, mFavoriteTagComparator);
			mFavouritesTags = favTagList;

			saveFavoriteTagsToLocal(favTagList);
		} else {
			mFavouritesTags = null;
			deleteFavoriteTagsFromLocal();
		}
	}

	/**
	 * Sorts the caller's list in place by ascending unread count, then by equipment ID. It then
	 * rebuilds mFollowedTags as a new HashMap keyed by equipment ID, where a later duplicate ID
	 * replaces an earlier one. A null list keeps the current map.
	 */
	public void setFollowedTags(List<FollowedTagData> followedTags) {
		if (followedTags == null) {
			return;
		}

		Collections.sort(followedTags, new Comparator<FollowedTagData>() {

			@Override
			public int compare(FollowedTagData ft1, FollowedTagData ft2) {
				// Example: unread counts 2 and 5 give -3, so the tag with fewer unread sorts
				// first; equal counts fall back to comparing equipment IDs.
				int unreadFlag = ft1.getUnreadNotificationCount() - ft2.getUnreadNotificationCount();
				return unreadFlag == 0 ? ft1.getEquipmentId().compareTo(ft2.getEquipmentId()) : unreadFlag;
			}

		});
		mFollowedTags = new HashMap<String, FollowedTagData>();
		for (FollowedTagData ft : followedTags) {
			mFollowedTags.put(ft.getEquipmentId(), ft);
		}
	}

	/**
	 * The table update receives both the current and the new groups, so it must run before
	 * setNotificationGroups replaces them. Equipment that is not followed is ignored, and
	 * mFollowedTags must be non-null.
	 */
	public void setNotificationsOfEquipment(String equipmentId, List<OSPNotificationGroup> notificationGroups) {
		FollowedTagData followedTagData = mFollowedTags.get(equipmentId);
		if (followedTagData == null) {
			return;
		}
		
		NotificationGroupTable.getInstance().updateNotificationGroupOfEquipment(followedTagData.getNotificationGroups(), notificationGroups);

		followedTagData.setNotificationGroups(notificationGroups);
	}

	/**
	 * Forces a reload of all three caches from local storage, replacing whatever was in memory.
	 */
	public void setup() {
		mFavouritesTags = getFavoriteListFromLocal();
		retrieveNotificationDataFromLocal(true);
		retrieveServiceCallsFromLocal(true);
	}

	/**
	 * An empty ID starts no request and never calls the listener.
	 */
	public void unFollowFavorite(HttpRequestListener httpRequestListener, String equipmentId) {
		if (StrUtil.isEmpty(equipmentId)) {
			return;
		}

		UnfollowTag followTag = new UnfollowTag(MyApplication.getContext(), equipmentId);
		followTag.setHttpRequestListener(httpRequestListener);
		followTag.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Returns whatever S3Manager returns for the chat bucket upload; progress and completion go to
	 * fileUploadListener.
	 */
	public UploadFileToS3Service uploadChatImageToS3(String filePath, FileUploadListener fileUploadListener) {
		return S3Manager.getInstance().uploadFileToS3(filePath, S3Manager.getInstance().getBucketName("Chat"), fileUploadListener);
	}

	public UploadFileToS3Service uploadChatVideoToS3(List<String> filePathList, FileUploadListener fileUploadListener) {
		return S3Manager.getInstance().uploadFileToS3(filePathList, S3Manager.getInstance().getBucketName("Chat"),
				fileUploadListener);
	}

	/**
	 * Runs on SERIAL_EXECUTOR rather than the thread pool, so these posts queue one after another.
	 * A null or empty path list sends a null add-list.
	 */
	public void uploadImageInfoToServer(String instrumentId, List<String> filePathList, HttpRequestListener listener) {
		UploadInstrumentImageInfo info = new UploadInstrumentImageInfo(MyApplication.getContext(), instrumentId,
				genInstrumentImage(filePathList), null);
		info.setHttpRequestListener(listener);
		info.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	/**
	 * Returns null for null equipment or when S3Manager returns no service. Otherwise it attaches
	 * an EquipmentImageUploadListener and registers the service under the equipment ID, where
	 * getUploadServiceOfEquipment can find it.
	 */
	public UploadFileToS3Service uploadImagesOfEquipment2S3(EquipmentData equipmentId, List<String> filePathList,
			FileUploadListener fileUploadListener) {

		if (equipmentId == null) {
			return null;
		}
		UploadFileToS3Service uploadService = S3Manager.getInstance().uploadFileToS3(
				filePathList,
				S3Manager.getInstance().getBucketName("Equipment"),
				fileUploadListener);

		if (uploadService == null) {
			return uploadService;
		}
		uploadService.addUploadFileListener(new EquipmentImageUploadListener(equipmentId));

		mEquipmentImageUploadServices.put(equipmentId.getmEquipmentId(), uploadService);

		return uploadService;
	}

	/**
	 * Declared as an inner class so it can reach mEquipmentImageUploadServices and
	 * uploadImageInfoToServer of the enclosing instance.
	 */
	private class EquipmentImageUploadListener implements FileUploadListener {

		public EquipmentImageUploadListener(EquipmentData equipmentData) {
			mEquipment = equipmentData;
		}

		/**
		 * Public so getUploadServiceOfEquipment can retarget it to a newer EquipmentData for the
		 * same equipment.
		 */
		public EquipmentData mEquipment;

		/**
		 * Unregisters the upload first, so getUploadServiceOfEquipment stops returning it. If any
		 * paths came back, it posts them as image info. The images in a successful response are
		 * added to mEquipment. On failure it shows a toast and logs the error code and message, or
		 * notes a missing response.
		 */
		@Override
		public void onFinish(List<String> filePathList, List<String> failedFilePathList) {
			mEquipmentImageUploadServices.remove(mEquipment.getmEquipmentId());

			if (filePathList != null && filePathList.size() > 0) {
				uploadImageInfoToServer(mEquipment.getmEquipmentId(), filePathList, new HttpRequestListener() {

					@Override
					public void onRequestStart(BaseHttpRequestTask<?, ?> task) {

					}

					@Override
					public void onRequestEnd(BaseHttpRequestTask<?, ?> task, boolean success, String message,
							Object result) {
						// The result is cast to UploadInstrumentImageInfoResponse before the
						// success check, and a null response goes to the failure branch.
						UploadInstrumentImageInfoResponse response = (UploadInstrumentImageInfoResponse) result;
						if (success && response != null) {
							// Add the returned image info.
							mEquipment.addImages(response.getImages());
						} else {
							Toast.makeText(MyApplication.getContext(), R.string.details_instrument_image_not_uploaded,
									Toast.LENGTH_SHORT).show();
							OSLog.i(response != null ? "Images not uploaded. Error code:" + response.getErrorCode()
									+ "  error message:" + response.getErrorMessage() : "Images not uploaded. response is empty.");
						}
					}

					@Override
					public void networkOffline(BaseHttpRequestTask<?, ?> task) {

					}

				});
			}

		}

		@Override
		public void onProgressChanged(String filePath, long uploadedBytes, long totalBytes) {

		}

		@Override
		public void onStartUploadFile(String filePath) {

		}

		@Override
		public void onFinishUploadFile(String filePath, boolean success, Exception e) {

		}

	}
}
