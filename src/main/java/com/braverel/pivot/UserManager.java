/*
 * Keeps the signed-in user as process-wide singleton state and ties it to the rest of the app.
 * Login sends encrypted credentials through an Authenticate request, then userLogin stores the
 * user in memory, shared preferences and the user table before the chat, push and reservation
 * managers are set up. Logout, customer switching and avatar updates change that same mLoginUser
 * together with the preferences and database rows. The many permission and profile getters only
 * read mLoginUser or its current customer, and they return fixed defaults when either is absent.
 */
package com.braverel.pivot;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.braverel.pivot.common.Config;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.UIHandler;
import com.braverel.pivot.data.encryption.DESKeyEncrypt;
import com.braverel.pivot.data.model.Customer;
import com.braverel.pivot.data.model.CustomerInfo;
import com.braverel.pivot.data.model.OSPushSettingsItem;
import com.braverel.pivot.data.model.UserData;
import com.braverel.pivot.data.model.UserProfile;
import com.braverel.pivot.data.parser.Authenticate;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.UploadUserProfileAvatar;
import com.braverel.pivot.database.table.CustomerTable;
import com.braverel.pivot.database.table.DbTable;
import com.braverel.pivot.database.table.UserTable;
import com.braverel.pivot.push.PushManager;
import com.braverel.pivot.ui.LogIn;
import com.braverel.pivot.ui.fingerprint.FingerprintActivity;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class UserManager {

    /**
     * Joins remembered login names into one preference string; names that contain this character
     * would split into extra entries when read back.
     */
    private static final String REMEMBERED_USERNAME_DIVIDER = "&";

    /**
     * Created lazily on the first getInstance call and kept for the rest of the process.
     */
    private static UserManager mInstance;

    /**
     * Filled when the singleton is built, so the user from the table's last record is already
     * current before any login in this session.
     */
    private UserData mLoginUser = UserTable.getInstance().getLastUser();

    public static UserManager getInstance() {

        if (mInstance == null) {
            mInstance = new UserManager();

        }
        return mInstance;
    }

    private UserManager() {
    }

    /**
     * Replaces the current user with the stored row for this email; the result is whatever the
     * table lookup returns for that email.
     */
    public void setup(String email) {
        mLoginUser = UserTable.getInstance().getUserByUserEmail(email);
    }

    /**
     * Sends the authenticate request.
     *
     * @param a                 The activity running on UI thread.
     * @param listener          The HttpReqeustListener which will be notified
     *                          when async request has finished.
     * @param username          The string of username/email.
     * @param password          The plain password, encrypted before it is sent.
     */
    public void sendAuthenticateRequest(Activity a, BaseHttpRequestTask.HttpRequestListener listener, String username,
            String password) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Encrypts before delegating, so the other method only ever receives the encrypted form;
        // failures from the cipher or I/O reach the caller as the declared checked exceptions.
        String pwd = DESKeyEncrypt.encrypt(password);
        sendAuthenticateRequestWithEncryptPwd(a, listener, username, pwd);
    }

    /**
     * Entry point when the password is already encrypted, for example one read back from
     * preferences.
     */
    public void sendAuthenticateRequestWithEncryptPwd(Activity a, BaseHttpRequestTask.HttpRequestListener listener,
            String username,
            String encryptedPassword) {
        Authenticate request = new Authenticate(a, username, encryptedPassword);
        // The listener is attached before execute so it is in place when the request reports its
        // result.
        request.setHttpRequestListener(listener);
        request.execute();
    }

    public void setLoginUserInfo(UserData user) {
        mLoginUser = user;
    }

    public UserData getLoginUser() {
        return mLoginUser;
    }

    /**
     * Overwrites the saved credentials in one synchronous commit; resetUserSharedPrefValues blanks
     * the same two keys on logout.
     */
    public void storeLoginInfo(String username, String encryptedPassword) {
        SharedPreferences.Editor editor = Config.getSharedPrefEditor(MyApplication.getContext());
        editor.putString("user_name", username);
        editor.putString("password", encryptedPassword);
        editor.commit();
    }

    /**
     * String.valueOf on a null Integer stores the text "null" rather than throwing.
     */
    public void storeAnalyticsInfo(Integer userId, Integer customerId) {
        SharedPreferences.Editor editor = Config.getSharedPrefEditor(MyApplication.getContext());
        editor.putString("customer_id", String.valueOf(customerId));
        editor.putString("user_id", String.valueOf(userId));
        editor.commit();
    }

    /**
     * The field is assigned first because resetDataSyncTime below reads the user id from it. The
     * user's email is passed to rememberUserName, so email addresses are what that list records.
     * The logged-in flag, recent-list reset and database save all happen before the chat, push and
     * reservation managers are set up.
     */
    public void userLogin(UserData userData, String password) {
        mLoginUser = userData;
        storeLoginInfo(userData.getUserName(), password);
        // Requires a current customer with a non-null Customer, or this line throws.
        storeAnalyticsInfo(userData.getUserId(), userData.getCurrentCustomer().getCustomer().getCustomerId());
        UserManager.getInstance().rememberUserName(userData.getUserEmail());
        resetDataSyncTime(mLoginUser.getUserId());
        Config.isLoggedIn = true;
        Config.resetUserRecentListSharedPref(MyApplication.getContext(), true);
        saveUserIntoDatabase(userData);

        ChatManager.getInstance().setup();
        PushManager.getInstance().setup();
        ReservationManager.getInstance().setup();

    }

    /**
     * Zeroes both per-user sync timestamps; for user 42 the keys are favorite_last_updated_42 and
     * follow_last_updated_42.
     */
    private void resetDataSyncTime(int userId) {
        SharedPreferences.Editor editor = Config.getSharedPrefEditor(MyApplication.getContext());
        editor.putLong("favorite_last_updated_" + userId, 0l);
        editor.putLong("follow_last_updated_" + userId, 0l);
        editor.commit();
    }

    /**
     * Returns the shared empty-string constant instead of null when nobody is signed in, so
     * callers can use the result directly.
     */
    public String getUserEmail() {
        if (mLoginUser == null) {
            return StrUtil.EMPTYSTRING;
        }

        return mLoginUser.getUserEmail();
    }

    public String getUserFullName() {
        if (mLoginUser == null) {
            return StrUtil.EMPTYSTRING;
        }

        return mLoginUser.getUserFullName();
    }

    /**
     * Tears down the tag, chat, push and reservation managers before clearing preferences.
     * mLoginUser is left as it was, so getters still report the previous user.
     */
    public void userLogout() {
        TagManager.getInstance().cleanup();
        ChatManager.getInstance().cleanUp();
        PushManager.getInstance().cleanUp();
        ReservationManager.getInstance().cleanup();

        resetUserSharedPrefValues();

    }

    /**
     * Blanks the stored user name and password with empty strings rather than removing the keys.
     */
    private void resetUserSharedPrefValues() {
        Config.isLoggedIn = false;
        UserManager.getInstance();
        Config.resetUserRecentListSharedPref(MyApplication.getContext(), false);
        SharedPreferences.Editor editor = Config.getSharedPrefEditor(MyApplication.getContext());
        editor.putString("user_name", "");
        editor.putString("password", "");
        editor.commit();
    }

    /**
     * Logs out and then replaces the whole activity stack with the login screen.
     */
    public void forceLogout() {
        userLogout();
        Config.getSharedPref(MyApplication.getContext()).getBoolean("app_touch_in", false);
        backToLoginScreen();
    }

    /**
     * NEW_TASK together with CLEAR_TASK removes the existing task's activities, so Back cannot
     * return to a signed-in screen. The start needs a foreground activity from UIHandler.
     */
    private void backToLoginScreen() {

        Intent intent = new Intent(MyApplication.getContext(), LogIn.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        UIHandler.getInstance().getForegroundActivity().startActivity(intent);
    }

    /**
     * Does the same stack clearing as backToLoginScreen but opens the fingerprint screen instead.
     */
    private void backToFingerprintLoginScreen() {
        Intent intent = new Intent(MyApplication.getContext(), FingerprintActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        UIHandler.getInstance().getForegroundActivity().startActivity(intent);
    }

    /**
     * store user's name, should have a limit to hold 3 user name in track
     * @param userName the name to put first in the remembered list
     */
    public void rememberUserName(String userName) {
        // Puts the given name first, followed by up to two earlier names that differ from it
        // ignoring case. With "a&c&b" stored and "c" given, "c" is skipped in the old list, so the
        // result is "c&a&b".
        SharedPreferences.Editor editor = Config.getSharedPrefEditor(MyApplication.getContext());

        String recordedName = Config.getSharedPref(MyApplication.getContext()).getString("login_user_name", "");

        String[] lastThreeRecordedName = recordedName.split(REMEMBERED_USERNAME_DIVIDER);

        StringBuilder builder = new StringBuilder(userName);

        // Counts the names in the builder, starting at one for the new name, and the loop stops
        // once three are held. With "b&c&d" stored and "a" given, the result is "a&b&c".
        int count = 1;
        if (lastThreeRecordedName != null || lastThreeRecordedName.length > 0) {
            for (int i = 0; i < lastThreeRecordedName.length; i++) {

                if (!userName.equalsIgnoreCase(lastThreeRecordedName[i])) {
                    builder.append(REMEMBERED_USERNAME_DIVIDER);
                    builder.append(lastThreeRecordedName[i]);
                    count++;
                    if (count >= 3) {
                        break;
                    }
                }
            }
        }

        editor.putString("login_user_name", builder.toString());
        editor.commit();
    }

    /**
     * Removes only the first entry that matches exactly, including case, because
     * List.remove(Object) is used. Removing "b" from "a&b&c" stores "a&c", and removing the only
     * name stores an empty string.
     */
    public void removeRememberedLoginUserName(String userName) {
        String recordedName = Config.getSharedPref(MyApplication.getContext()).getString("login_user_name", "");
        if (StrUtil.isEmpty(recordedName)) {
            return;
        }

        String[] lastThreeRecordedName = recordedName.split(REMEMBERED_USERNAME_DIVIDER);
        List<String> users = new ArrayList<>();

        for (String name: lastThreeRecordedName) {
            users.add(name);
        }

        users.remove(userName);
        StringBuilder builder = new StringBuilder("");

        // The divider is placed only between entries, so the rebuilt string has no leading or
        // trailing "&".
        for (int i = 0; i < users.size(); i++) {
            if (i > 0) {
                builder.append(REMEMBERED_USERNAME_DIVIDER);
            }
            builder.append(users.get(i));
        }

        SharedPreferences.Editor editor = Config.getSharedPrefEditor(MyApplication.getContext());
        editor.putString("login_user_name", builder.toString());
        editor.commit();

    }

    /**
     * Returns a zero-length array for an empty preference. Otherwise it splits on the divider, and
     * String.split drops trailing empty parts.
     */
    public String[] getRememberedLoginUserName() {
        String recordedName = Config.getSharedPref(MyApplication.getContext()).getString("login_user_name", "");

        String[] lastThreeRecordedName;
        if (StrUtil.isEmpty(recordedName)) {
            lastThreeRecordedName = new String[0];
        } else {
            lastThreeRecordedName = recordedName.split(REMEMBERED_USERNAME_DIVIDER);
        }

        return lastThreeRecordedName;
    }

    public boolean isSuperAdmin() {
        if (mLoginUser == null) {
            return false;
        }
        return mLoginUser.isSuperAdmin();
    }

    public boolean allowInitialConversation() {
        if (mLoginUser == null) {
            return false;
        }
        return mLoginUser.allowInitialConversation();
    }

    public boolean isServiceDataHidden() {
        if (mLoginUser == null || mLoginUser.getPermission() == null) {
            return false;
        }
        // A missing permission object counts as not hidden.
        return mLoginUser.getPermission().ismHideServiceData();
    }

    public boolean isAllowARCRequest() {
        if (mLoginUser == null) {
            return false;
        }
        return mLoginUser.isAllowARCRequest();
    }

    public boolean isAllowReservation() {
        Customer customer = getCustomer();
        if (customer != null) {
            return customer.allowReservation();
        }
        return false;
    }

    public boolean isAllowSetServiceOrderPriority() {
        if (mLoginUser == null) {
            return false;
        }
        return mLoginUser.isAllowSetServiceOrderPriority();
    }

    public boolean isAllowUploadInstrumentImage() {
        if (mLoginUser == null) {
            return false;
        }
        return mLoginUser.isAllowUploadInstrumentImage();
    }

    /**
     * Defaults to true when there is no user or customer, unlike the other permission checks here,
     * which default to false.
     */
    public boolean isAllowTakePicture() {
        if (getLoginUser() == null || getCustomer() == null) {
            return true;
        }
        return getCustomer().isAllowTakePicture();
    }

    public boolean isAllowRFIDFinding() {
        if (mLoginUser == null) {
            return false;
        }
        return mLoginUser.isAllowRFIDFinding();
    }

    public boolean canEditSystemId() {
        if (mLoginUser == null || mLoginUser.getPermission() == null) {
            return false;
        }

        return mLoginUser.getPermission().canEditSystemId();
    }

    public boolean isCSR() {
        if (mLoginUser == null) {
            return false;
        }

        return mLoginUser.isCSR();
    }

    /**
     * Needs both the user's permission and the current customer's flag to be true. Each object
     * along the chain is null-checked first, so the result is false rather than an exception when
     * any is missing.
     */
    public boolean canUploadInstrumentImage() {
        return mLoginUser != null && mLoginUser.getPermission() != null && mLoginUser.getCurrentCustomer() != null && mLoginUser
                .getCurrentCustomer().getCustomer() != null && mLoginUser.getPermission().canUploadInstrumentImage()
                && mLoginUser.getCurrentCustomer().getCustomer().isAllowUploadInstrumentImage();
    }

    /**
     * Returns null rather than an empty list when there is no user or profile.
     */
    public List<OSPushSettingsItem> getPushNotificationSettingsItem() {
        if (mLoginUser != null) {
            UserProfile profile = mLoginUser.getUserProfile();
            if (profile != null) {
                return profile.getPushSettings();
            }
        }
        return null;
    }

    public boolean isPEOnly() {
        if (mLoginUser == null) {
            return false;
        }
        return mLoginUser.isPEOnly();
    }

    /**
     * Delegates to the table's insert. The avatar update below also goes through it to persist an
     * already stored user.
     */
    public void saveUserIntoDatabase(UserData userData) {
        UserTable.getInstance().insertUser(userData);
    }

    /**
     * Writes the in-memory user back to the user table; it does nothing when nobody is signed in.
     */
    public void updateUserProfile() {
        if (mLoginUser == null) {
            return;
        }
        UserTable userTable = (UserTable) DbTable.DatabaseTables.USER.getTable();
        userTable.updateUser(mLoginUser);
    }

    /**
     * An empty avatar URL leaves the profile unchanged. The thumbnail is not checked, so it may be
     * set to null or empty.
     */
    public void updateUserAvatar2Local(String avatarUrl, String avatarThumbnailUrl) {
        if (StrUtil.isEmpty(avatarUrl)) {
            return;
        }
        UserProfile profile = getUserProfile();
        if (profile != null) {
            profile.setAvatar(avatarUrl);
            profile.setAvatarThumbnailUrl(avatarThumbnailUrl);
            saveUserIntoDatabase(getLoginUser());
        }
    }

    /**
     * THREAD_POOL_EXECUTOR lets the upload run alongside other tasks instead of waiting on the
     * serial default executor. It needs a signed-in user, because the user id is read without a
     * null check.
     */
    public void updateUserAvatar2Server(BaseHttpRequestTask.HttpRequestListener listener, Uri resultUri) {
        UploadUserProfileAvatar uploadImage = new UploadUserProfileAvatar(MyApplication.getContext(), getLoginUser().getUserId(), resultUri);
        uploadImage.setHttpRequestListener(listener);
        uploadImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * switching to another customer.
     * @param info : another customer's info.
     */
    public void switchCustomer(CustomerInfo info) {
        if (info == null) {
            return;
        }

        // The chat, tag and reservation state for the old customer is dropped before the user's
        // current customer changes.
        ChatManager.getInstance().cleanUp();

        TagManager.getInstance().clear();

        ReservationManager.getInstance().cleanup();

        CustomerTable customerTable = (CustomerTable) DbTable.DatabaseTables.CUSTOMER.getTable();
        // Deletes the old customer's row, so it must run before setCurrentCustomer; afterwards
        // getCustomerId would return the new id.
        customerTable.deleteCustomerById(getCustomerId());

        getLoginUser().setCurrentCustomer(info);
        UserTable userTable = (UserTable) DbTable.DatabaseTables.USER.getTable();
        userTable.updateUser(getLoginUser());

        // Runs after the user row holds the new customer, and the sync broadcast then asks
        // receivers to reload data for it.
        ChatManager.getInstance().changeChatChannel();

        sendNeedSynchronizationBroadcast();

    }

    /**
     * change current customer's infor.
     * @param info : current customer's info.
     */
    public void updateCustomerInfo(CustomerInfo info) {
        if (info == null) {
            return;
        }

        // getCustomerId returns 0 when there is no current customer, so any non-zero incoming id
        // takes the switch path.
        if (info.getCustomer().getCustomerId() != getCustomerId()) {
            //has differ customer , need to switch
            
            switchCustomer(info);

        }
        // Runs whether or not a switch happened, so the incoming info is always saved and made
        // current.
        CustomerTable customerTable = (CustomerTable) DbTable.DatabaseTables.CUSTOMER.getTable();
        customerTable.updateCustomer(info);
        getLoginUser().setCurrentCustomer(info);
    }
    
    /**
     * An implicit broadcast with a custom action; only receivers registered for that action string
     * get it.
     */
    private void sendNeedSynchronizationBroadcast() {      
        Intent intent = new Intent("com.braverel.pivot.ACTION_DO_SYNCHRONIZATION");
        MyApplication.getContext().sendBroadcast(intent);
    }

    public void setUserProfile(UserProfile userProfile) {
        if (mLoginUser == null) {
            return;
        }
        mLoginUser.setUserProfile(userProfile);
    }

    /**
     * Returns 0 when nobody is signed in; getUserIdAsString turns that into "0".
     */
    public int getUserId() {
        if (mLoginUser == null) {
            return 0;
        }
        return mLoginUser.getUserId();
    }

    public String getUserIdAsString() {
        return Integer.toString(getUserId());
    }

    public UserProfile getUserProfile() {
        if (mLoginUser == null) {
            return null;
        }
        return mLoginUser.getUserProfile();
    }

    public String getUserAvatarUrl() {
        if (mLoginUser == null || mLoginUser.getUserProfile() == null) {
            return null;
        }
        return mLoginUser.getUserProfile().getAvatar();
    }

    public String getUserAvatarThumbnilUrl() {
        if (mLoginUser == null || mLoginUser.getUserProfile() == null) {
            return null;
        }
        return mLoginUser.getUserProfile().getAvatarThumbnailUrl();
    }

    /**
     * Uses -1, not 0, to signal that no user or profile is available.
     */
    public int getLocationIdOfLoginUser() {
        if (mLoginUser == null || mLoginUser.getUserProfile() == null) {
            return -1;
        }
        return mLoginUser.getUserProfile().getLocationId();
    }

    public String getLocationOfLoginUser() {
        if (mLoginUser == null || mLoginUser.getUserProfile() == null) {
            return StrUtil.EMPTYSTRING;
        }
        return mLoginUser.getUserProfile().getLocationName();
    }


    //////////////////////////////////////////////////////////
    // Customer related methods.                            //
    //////////////////////////////////////////////////////////
    public Customer getCustomer() {
        // Walks user, then current customer info, then customer, and returns null as soon as a
        // link is missing.
        if (getCustomerInfo() == null) {
            return null;
        }
        return getCustomerInfo().getCustomer();
    }

    public String getCustomizeAssetId() {
        Customer customer = getCustomer();

        return customer != null ? customer.getCustomizeAssetId() : null;
    }

    public String getCustomizeGeneral1() {
        Customer customer = getCustomer();

        return customer != null ? customer.getCustomizeGeneral1() : null;
    }

    public String getCustomizeGeneral2() {
        Customer customer = getCustomer();

        return customer != null ? customer.getCustomizeGeneral2() : null;
    }

    public String getCustomizeGeneral3() {
        Customer customer = getCustomer();

        return customer != null ? customer.getCustomizeGeneral3() : null;
    }

    /**
     * Returns 0 when there is no customer; updateCustomerInfo relies on this value in its
     * comparison.
     */
    public int getCustomerId() {
        if (getCustomer() == null) {
            return 0;
        }
        return getCustomer().getCustomerId();
    }

    /**
     * Falls back to an empty string, as getCustomerLogoUrl does, while the customize getters above
     * return null.
     */
    public String getCustomerName() {
        if (getCustomer() == null) {
            return "";
        }
        return getCustomer().getCustomerName();
    }

    public String getCustomerLogoUrl() {
        if (getCustomer() == null) {
            return "";
        }
        return getCustomer().getCustomerLogoUrl();
    }

    public boolean isAllowChat() {
        Customer customer = getCustomer();
        if (customer != null) {
            return customer.isAllowChat();
        }
        return false;
    }

    public boolean isAllowEHS() {
        Customer customer = getCustomer();
        if (customer != null) {
            return customer.isAllowEHSSetting();
        }
        return false;
    }

    public boolean isEHSAdmin() {
        if (mLoginUser == null) {
            return false;
        }
        return mLoginUser.isEHSAdmin();
    }

    /**
     * Returns null when no user is signed in, or when the user has no current customer.
     */
    public CustomerInfo getCustomerInfo() {
        if (getLoginUser() == null) {
            return null;
        }
        return mLoginUser.getCurrentCustomer();
    }

}
