/*
 * Shows a user profile as a RecyclerView list whose rows follow the titles in the
 * user_profile_item_list string array. Position 0 is an avatar row loaded with Glide; every other
 * position is an ItemView row whose text getItemContent reads from the current UserProfile by the
 * UserProfileItemKey index. Row clicks go to the base adapter's item click listener with that
 * row's content, and avatar taps go to an optional OnClickAvatarListener. updateContent swaps the
 * profile and redraws all rows.
 */
package com.braverel.pivot.data.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.braverel.pivot.R;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.data.model.UserProfile;
import com.braverel.pivot.ui.widgets.CircleImageView;
import com.braverel.pivot.ui.widgets.ItemView;

import java.util.Arrays;
import java.util.List;

public class UserProfileEditRecyclerViewAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder> {
    
    /**
     * Row positions used by getItemContent; they must match the order of titles in the string
     * array.
     */
    public class UserProfileItemKey {
        public static final int photo = 0;
        public static final int employee_Id = 1;
        public static final int department = 2;
        public static final int location = 3;
        public static final int country = 4;
        public static final int office_phone = 5;
        public static final int fax_phone = 6;
        public static final int cell_phone = 7;
    }
    
    public interface OnClickAvatarListener {
        public void onClickAvatar(CircleImageView avatar);
    }
  
    /**
     * Holder for text rows; the item view itself is the ItemView, so no child lookups are needed.
     */
    public static class UserProfileItemHolder extends RecyclerView.ViewHolder{

        public UserProfileItemHolder(View itemView) {
            super(itemView);
        }
    }
    
    public static class UserPhotoItemHolder extends RecyclerView.ViewHolder{
        TextView title;
        CircleImageView avatorView;

        public UserPhotoItemHolder(View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(R.id.user_profile_photo_title);
            avatorView = (CircleImageView)itemView.findViewById(R.id.user_profile_photo_view);
            // Placeholder click handler; bindProfilePhotoHolder replaces it on every bind.
            avatorView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Do nothing
                    // Use <code>OnClickAvatarListener</code> instead.
                }
            });
        }
    }
    
    private OnClickAvatarListener mClickAvatarListener;
    private Context context;
    /**
     * View type of position 0 only; getItemViewType returns every other position as its own type.
     */
    private final int ITEM_VIEW_TYPE_USER_PHOTO = 0;
    private List<String> mItemTitleList;
    private UserProfile profileContent;
    
    public UserProfileEditRecyclerViewAdapter(Context context, UserProfile profile) {
        this.context =  context;
        // The title array fixes the row count; rows past index 7 get a title but empty content.
        mItemTitleList = Arrays.asList(context.getResources().getStringArray(R.array.user_profile_item_list));
        this.profileContent = profile;
    }

    /**
     * The casts hold because onCreateViewHolder builds an ItemView for every non-photo type. Sizes
     * are pixel values from dimension resources.
     */
    private void bindProfileItemHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((ItemView)holder.itemView).activeEditMode();
        ((ItemView) holder.itemView).setTitle(mItemTitleList.get(position));
        ((ItemView) holder.itemView).setContent(getItemContent(position));
        ((ItemView) holder.itemView).setTitleSize(context.getResources().getDimension(R.dimen.default_font_size_large));
        ((ItemView) holder.itemView).setContentSize(context.getResources().getDimension(R.dimen.default_font_size));
        ((ItemView) holder.itemView).setTitleColor(context.getResources().getColor(R.color.actionbar_bg));
        ((ItemView) holder.itemView).setContentColor(context.getResources().getColor(R.color.gray));
    }
    
    private void bindProfilePhotoHolder(final RecyclerView.ViewHolder holder, int position) {
        UserPhotoItemHolder photoHolder = (UserPhotoItemHolder) holder;
        photoHolder.title.setText(mItemTitleList.get(position));
        // Loads the avatar thumbnail URL into the circle view, showing the default user icon while
        // loading and on failure, without animation, cropped to fill, caching both source and
        // resized images on disk.
        Glide.with(MyApplication.getContext())
        .load(getItemContent(position))
        .placeholder(R.drawable.ic_default_user)
        .error(R.drawable.ic_default_user)
        .dontAnimate()
        .centerCrop()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(photoHolder.avatorView);
        // Set on each bind and checked at tap time, so a listener set later still works; with none
        // set, taps do nothing.
        photoHolder.avatorView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mClickAvatarListener != null) {
                    UserPhotoItemHolder photoHolder = (UserPhotoItemHolder) holder;
                    mClickAvatarListener.onClickAvatar(photoHolder.avatorView);
                }
            }
        });
    }
    
    /**
     * Positions without a key, including any beyond cell_phone, give an empty string.
     */
    private String getItemContent(int position) {
        switch(position) {
        case UserProfileItemKey.photo:
            return profileContent.getAvatarThumbnailUrl();
        case UserProfileItemKey.employee_Id:
            return profileContent.getEmployeeId();
        case UserProfileItemKey.department:
            return profileContent.getDepartment();
        case UserProfileItemKey.location:
            return profileContent.getLocationName();
        case UserProfileItemKey.country:
            return profileContent.getCountryName();
        case UserProfileItemKey.office_phone:
            return profileContent.getOfficePhone();
        case UserProfileItemKey.fax_phone:
            return profileContent.getFaxPhone();
        case UserProfileItemKey.cell_phone:
            return profileContent.getCellPhone();
        default:
            return "";
        }
    }
    
    @Override
    public int getItemViewCount() {
        // Without a title list there are no rows.
        return mItemTitleList == null ? 0 : mItemTitleList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: position 3 returns 3, so each text row has a distinct type, while
        // onCreateViewHolder builds the same ItemView for all non-zero types.
        if (position == 0) {
            return ITEM_VIEW_TYPE_USER_PHOTO;
        }
        return position;
    }

    public OnClickAvatarListener getOnClickAvatarListner() {
        return mClickAvatarListener;
    }
    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                     int viewType) {
        if (viewType == ITEM_VIEW_TYPE_USER_PHOTO) {
            View view = LayoutInflater.from(context)
                .inflate(R.layout.user_profile_photo_item, parent, false);
            return new UserPhotoItemHolder(view);
        }
        ItemView itemView = new ItemView(context);
        return new UserProfileItemHolder(itemView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
        case ITEM_VIEW_TYPE_USER_PHOTO:
            bindProfilePhotoHolder(holder, position);
            break;
        default:
            bindProfileItemHolder(holder, position);
            break;
        }
        
        // Replaced on every bind; passes the position and its content string, so position 0
        // reports the avatar URL.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.OnRecyclerViewItemClick(holder, holder.itemView, 
                        position, getItemContent(position));
            }
        });
    }

    public void setOnClickAvatarListener(OnClickAvatarListener avatarListener) {
        mClickAvatarListener = avatarListener;
    }
    
    /**
     * Titles stay the same; only contents are reread when rows rebind.
     */
    public void updateContent(UserProfile profileCont) {
        this.profileContent = profileCont;
        notifyDataSetChanged();
    }

}
