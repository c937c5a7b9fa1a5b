/*
 * Shows the signed-in user's profile as a ListView: a header with name and avatar that opens the
 * profile editor, followed by a company row and a change-password row built from UserManager data.
 * Row clicks are mapped by list position, with the header counted as position 0, and rows whose
 * _isEnable is false ignore clicks. Returning from the customer picker rewrites the company row
 * from UserManager and refreshes the adapter. An avatar-changed broadcast, registered in onCreate
 * and unregistered in onDestroy, reloads the header. ItemAdapter renders each Item and picks how
 * to load the right-hand image from the runtime type of _rightImage.
 */
package com.braverel.pivot.ui.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.braverel.pivot.R;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends BaseActivity
{
  /**
   * Passed when starting the customer picker and matched in onActivityResult to know that the
   * company row must be reloaded.
   */
  private static final int SWITCH_CUSTOMER_REQUEST_CODE = 1;
  private ListView mItemsList;
  /**
   * Holds the company row at index 0 and the change-password row at index 1; onActivityResult
   * relies on the company row staying first.
   */
  private List<Item> mProfileItems;
  private CircleImageView mAvatarView;
  private TextView userNameText;
  private ItemAdapter mAdapter;
  private View profileHeader;

  private BroadcastReceiver mReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      // Only the first category of the intent is compared with the avatar-changed name, and a
      // match re-reads the name and avatar into the header.
      String actionName = (String) intent.getCategories().iterator().next();
      if ("com.braverel.pivot.ui.profile.AVATAR_HAS_CHANGED_BROADCAST".equals(actionName))
      {
          initHeaderView();
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.profile_activity_layout);
    init();
    // Paired with the unregister call in onDestroy so the receiver does not outlive the activity.
    MyApplication.registerRefreshViewBroadcast(mReceiver, "com.braverel.pivot.ui.profile.AVATAR_HAS_CHANGED_BROADCAST");
  }

@Override
protected boolean logFlurryEvent()
{
	return true;
}

  private void init()
  {
    setTitle(R.string.title_profile);
    mItemsList = (ListView)this.findViewById(R.id.profile_items_list);
    // Inflated without a parent and then added as a list header, so it scrolls with the rows and
    // shifts every row's list position up by one.
    profileHeader = LayoutInflater.from(this).inflate(R.layout.user_profile_header_view, null);
    mAvatarView = (CircleImageView)profileHeader.findViewById(R.id.user_profile_user_portrait);

    userNameText = (TextView)profileHeader.findViewById(R.id.user_profile_user_name);
    // Must run after userNameText and mAvatarView are assigned, because it fills the header
    // through initHeaderView.
    initProfileItems();
    profileHeader.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        gotoEditUserProfile();
      }
    });
    mItemsList.addHeaderView(profileHeader);
    mAdapter = new ItemAdapter(mProfileItems, this);
    mItemsList.setAdapter(mAdapter);
    mItemsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        ListAdapter adapter = (ListAdapter) parent.getAdapter();
        Item clickedItem = (Item) adapter.getItem(position);
        // Disabled rows do nothing when tapped, such as the company row for a user who is not a
        // super admin.
        if (!clickedItem._isEnable)
          return;
        onClickPosition(clickedItem, position);
      }
    });
  }

	private void initHeaderView()
	{
        UserManager manager = UserManager.getInstance();
        String username = manager.getUserFullName();
        userNameText.setText(username);
        // The default image shows while loading and also if the load fails. Loading with the
        // application context ties the request to the app rather than to this activity.
        Glide.with(MyApplication.getContext()).load(manager.getUserAvatarThumbnilUrl()).placeholder(R.drawable.ic_default_user).error(R.drawable.ic_default_user)
                .dontAnimate().centerCrop().into(mAvatarView);
	}

private void initProfileItems()
{
	initHeaderView();
	mProfileItems = new ArrayList<Item>();
	mProfileItems.add(generateCompanyItem());
	mProfileItems.add(createChangePasswordItem());
}

  private Item generateCompanyItem()
  {
    UserManager manager = UserManager.getInstance();
    Item item = new Item();
    // Only a super admin can open the customer picker from this row, and the arrow is shown under
    // the same condition.
    item._isEnable = manager.getLoginUser().isSuperAdmin();
    item._title = getString(R.string.profile_activity_customer_item_title);
    item._subtitle = manager.getCustomerName();
    item._rightImage = manager.getCustomerLogoUrl();
    item._isShowArray = manager.getLoginUser().isSuperAdmin();
    return item;
  }

  private Item createChangePasswordItem()
  {
    Item item = new Item();
    item._isEnable = true;
    // A null title makes bindView hide the title view, so this row shows only its subtitle text.
    item._title = null;
    item._subtitle = this.getString(R.string.change_password_title);
    item._isShowArray = true;
    return item;
  }

  // Positions count the profile header as position 0.
  private void onClickPosition(Item item, int position)
  {
    // Position 1 is the company row and position 2 the change-password row, because the header
    // takes position 0; adding a row or a header changes these numbers.
    switch (position)
    {
      case 1:
        gotoSwitchCompany();
        break;
      case 2:
        gotoChangePassword();
        break;
      default:
        break;
    }
  }

	private void gotoChangePassword()
	{
	    Intent gotoChangePassword = new Intent(this, ChangePassword.class);
	    startActivity(gotoChangePassword);
	}

  private void gotoSwitchCompany()
  {
    Intent gotoSwitchCompany = new Intent(this, CustomerSelectActivity.class);
    startActivityForResult(gotoSwitchCompany, SWITCH_CUSTOMER_REQUEST_CODE);
  }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	  // The result code is not checked, so the company row is re-read from UserManager whether or
	  // not a customer was chosen.
	  switch (requestCode)
	  {
	  case SWITCH_CUSTOMER_REQUEST_CODE:
	      Item companyItem = mProfileItems.get(0);
	      companyItem._rightImage = UserManager.getInstance().getCustomerLogoUrl();
	      companyItem._subtitle = UserManager.getInstance().getCustomerName();
	      mAdapter.refresh(mProfileItems);
	      break;
	  }
	}

	private void gotoEditUserProfile()
    {
	    Intent gotoEditProfile = new Intent(this, UserProfileEditActivity.class);
	    startActivity(gotoEditProfile);
	}

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    return false;
  }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		MyApplication.unregisterRefreshViewBroadcast(mReceiver);
	}

  private static class ItemAdapter extends BaseAdapter
  {
    private List<Item> mItems;
    private LayoutInflater mInflater;
    private Context mContext;

    ItemAdapter(List<Item> items, Context context)
    {
      mItems = items;
      mInflater = LayoutInflater.from(context);
      mContext = context;
    }

    @Override
    public int getCount()
    {
      // Counts only the Items; the ListView places the header in front of them itself.
      return mItems != null ? mItems.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
      // Out-of-range positions give null instead of throwing.
      return (mItems != null && position >= 0 && position < mItems.size()) ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      ViewHolder holder;
      // Reuses a recycled row view and its cached ViewHolder when one is passed in, so the
      // findViewById lookups run once per inflated row.
      if (convertView == null)
      {
        convertView = mInflater.inflate(R.layout.profile_list_item_layout, parent, false);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
      }
      else
      {
        holder = (ViewHolder) convertView.getTag();
      }
      bindView(position, holder);
      return convertView;
    }

    private void bindView(int position, ViewHolder holder)
    {
      Item item = (Item) getItem(position);
      if (item._title == null)
      {
        holder._titleView.setVisibility(View.GONE);
      }
      else
      {
        holder._titleView.setVisibility(View.VISIBLE);
        holder._titleView.setText(item._title);
      }
      holder._subtitleView.setText(item._subtitle);
      // _isShowArray toggles the _array image at the side of the row.
      holder._array.setVisibility(item._isShowArray ? View.VISIBLE : View.GONE);
      renderRightImageView(item._rightImage, holder._rightImageView);
    }

    private void renderRightImageView(Object value, ImageView rightImageView)
    {
      // A Bitmap is set directly and an Integer is used as a drawable resource id. Any other value
      // is cast to String as a URL, passed through StrUtil.convertUrl and loaded by Glide at 50 by
      // 50. A null value hides the view, as happens for the change-password row.
      if (value != null)
      {
        if (value instanceof Bitmap)
        {
          rightImageView.setImageBitmap((Bitmap)value);
        }
        else if (value instanceof Integer)
        {
          rightImageView.setImageResource((Integer)value);
        }
        else
        {
          String url = StrUtil.convertUrl((String) value);
          Glide.with(MyApplication.getContext()).load(url).override(50,50).into(rightImageView);
        }
        rightImageView.setVisibility(View.VISIBLE);
      }
      else
      {
        rightImageView.setVisibility(View.GONE);
      }
    }
    /**
     * Caches the four child views of one row layout, stored as the row view's tag, so rebinding a
     * recycled row skips the lookups.
     */
    private static class ViewHolder
    {
      TextView _titleView;
      TextView _subtitleView;
      ImageView _rightImageView;
      ImageView _array;

      ViewHolder(View convertView)
      {
        _titleView = (TextView) convertView.findViewById(R.id.profile_list_item_title);
        _subtitleView = (TextView) convertView.findViewById(R.id.profile_list_item_subtitle);
        _rightImageView = (ImageView) convertView.findViewById(R.id.profile_list_item_right_image);
        _array = (ImageView) convertView.findViewById(R.id.profile_list_item_array);
      }
    }


    public void refresh(List<Item> items)
    {
      // Replaces the list and notifies the ListView so that the visible rows are bound again.
      mItems = items;
      notifyDataSetChanged();
    }
  }

  private static class Item
  {
    String _title;
    String _subtitle;
    Object _rightImage;
    boolean _isEnable;
    boolean _isShowArray;
  }
}
