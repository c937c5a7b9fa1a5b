/*
 * Lists the push notification settings held by UserManager as checkable rows and sends the
 * settings to the server when the fragment is destroyed. The adapter takes the item list from
 * UserManager when it is built, and each checkbox change writes the enable flag into the item at
 * that row. onDestroy then passes whatever UserManager returns at that moment to
 * SavePushNotificationSettings.
 */
package com.braverel.pivot.ui.settings;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.braverel.pivot.R;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.ChooseFile;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.data.model.OSPushSettingsItem;
import com.braverel.pivot.data.parser.SavePushNotificationSettings;
import com.braverel.pivot.ui.BaseFragment;
import com.braverel.pivot.ui.widgets.ItemView;

import java.util.List;

/**
 * Screen to show the push notification settings
 */
public class PushNotificationSettingsFragment extends BaseFragment{

  /**
   * Built in onCreate, and init attaches it to the list view, so it must exist before init runs.
   */
  private BaseAdapter       mAdapter;
  private ListView          mPushNotificationSettingsList;

  /***
   * send the settings to the server
   */
  private void saveSettings() {

    // Uses the application context, because the task is started from onDestroy and keeps running
    // after the fragment is gone. No listener is set, so the result is not reported here.
    SavePushNotificationSettings savePushNotificationSettings = new SavePushNotificationSettings(
        MyApplication.getContext(),
        UserManager.getInstance().getPushNotificationSettingsItem());

    savePushNotificationSettings.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

  }

  @Override
  protected int getContentViewResourceId() {

    return R.layout.fragment_push_notification_settings;
  }

  @Override
  protected void init(Bundle savedInstanceState) {

    mPushNotificationSettingsList = (ListView)findViewById(R.id.app_settings_push_notification_listView);
    mPushNotificationSettingsList.setAdapter(mAdapter);

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    mAdapter = new PushNotificationSettingAdapter(getContext());
  }

  @Override
  public void onDestroy() {

    super.onDestroy();
    // Saving happens on every destroy, sending one request each time whether or not anything
    // changed.
    saveSettings();
  }

  /**
   * Adapts the UserManager settings list to checkable ItemView rows, one per item, and writes each
   * toggle back into that row's item.
   */
  private static class PushNotificationSettingAdapter extends BaseAdapter {

    private List<OSPushSettingsItem> mSettingItems;
    private Context                    mContext;

    public PushNotificationSettingAdapter(Context context) {

      mContext = context;
      // A null list gives a count of 0 and null items, so the list shows nothing.
      mSettingItems = UserManager.getInstance().getPushNotificationSettingsItem();
    }

    @Override
    public int getCount() {

      return mSettingItems == null ? 0 : mSettingItems.size();
    }

    @Override
    public OSPushSettingsItem getItem(int position) {

      return mSettingItems == null ? null : mSettingItems.get(position);
    }

    @Override
    public long getItemId(int position) {

      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

      ItemView response;
      // A new row is styled only when nothing is recycled. Sizes are 16dp and 10dp converted to
      // pixels with dip2px.
      if (convertView == null) {
        response = new ItemView(mContext);
        response.setOrientation(LinearLayout.VERTICAL);
        response.setCheckable(true);
        response.setTitleSize(ChooseFile.dip2px(mContext, 16));
        response.setContentSize(ChooseFile.dip2px(mContext, 10));
        response.setContentColor(mContext.getResources().getColor(R.color.gray));
      } else {
        response = (ItemView)convertView;
      }
      // Set on every bind, so a recycled row reports the position it now shows.
      response.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

          // The item is looked up when the check changes, and null is skipped, so a row with no
          // item changes nothing.
          OSPushSettingsItem item = getItem(position);
          if (null != item) {
            item.setEnable(isChecked);
          }
        }
      });

      OSPushSettingsItem setting = getItem(position);
      if (setting != null) {
        response.setTitle(setting.getSettingTitle());
        response.setContent(setting.getSettingDescription());
        // Setting the checked state here may fire the listener above, which writes the same value
        // back to this row's item.
        response.setChecked(setting.isEnable());
      }

      return response;
    }

  }

}
