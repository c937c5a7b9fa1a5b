/*
 * Feeds a RecyclerView with a profile row followed by setting rows. The constructor picks one of
 * two title lists and a matching icon array, depending on whether the user may use RFID finding.
 * Position 0 gets the profile view type. Every later position is a setting row whose title comes
 * from the chosen list and whose icon comes from the array shifted by one. Clicks on both row
 * kinds go to the listener taken from the context, and the avatar view kept from the last profile
 * bind lets updateAvatarView reload the picture later.
 */
package com.braverel.pivot.data.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.braverel.pivot.R;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.ChooseFile;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.OSGlideModule;
import com.braverel.pivot.ui.widgets.CircleImageView;

import java.util.Arrays;
import java.util.List;

public class SettingRecyclerViewAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder> {

    /**
     * The ordinals serve as the int view types passed between getItemViewType and
     * onCreateViewHolder: PROFILE is 0 and SETTING is 1.
     */
    public enum VIEW_TYPE {
        ITEM_VIEW_TYPE_PROFILE,
        ITEM_VIEW_TYPE_SETTING
    }
    private LayoutInflater li;
    /**
     * The active title list. Its size is the adapter's item count, so index 0 belongs to the
     * profile row and setting titles start at index 1.
     */
    private List<String> mSettingList;
    /**
     * The icon for setting row n sits at index n-1, so this array needs at least one entry fewer
     * than the title list. The full array has eight entries and the reduced one seven, lacking the
     * RFID icon.
     */
    private int[] mIconsArray;

    private List<String> mSettingListNoFinding;
    private int[] mIconsArrayNoFinding;

    /**
     * Set during the profile bind and reused by updateAvatarView, which therefore needs a profile
     * row to have been bound first.
     */
    private ImageView mAvatarView;

    /**
     * These indices fit the list that includes the RFID row; bindSettingViewHolder subtracts one
     * from the clear-cache index when the reduced list is active.
     */
    public final static int POSITION_PROFILE = 0;
    public final static int POSITION_RFID = 1;
    public final static int POSITION_SPOT_FILE = 2;
    public final static int POSITION_SETTINGS = 3;
    public final static int POSITION_FAQ = 4;
    public final static int POSITION_FEEDBACK = 5;
    public final static int POSITION_CLEAR_CACHE = 6;
    public final static int POSITION_ABOUT = 7;
    public final static int POSITION_MORE = 8;

    public SettingRecyclerViewAdapter(Context context) {
        li = LayoutInflater.from(context);
        mSettingList = Arrays.asList(context.getResources().getStringArray(R.array.settings_array));
        mIconsArray = new int[] {
                R.drawable.rfid_icon,
                R.drawable.menu_icon_spotfire,
                R.drawable.ic_setting,
                R.drawable.ic_faq,
                R.drawable.ic_feedback,
                R.drawable.ic_clear_cache,
                R.drawable.ic_about,
                R.drawable.ic_more_pki
        };

        mSettingListNoFinding = Arrays.asList(context.getResources().getStringArray(R.array.settings_array_nofinding));
        mIconsArrayNoFinding = new int[] {
                R.drawable.menu_icon_spotfire,
                R.drawable.ic_setting,
                R.drawable.ic_faq,
                R.drawable.ic_feedback,
                R.drawable.ic_clear_cache,
                R.drawable.ic_about,
                R.drawable.ic_more_pki
        };
        // Both fields point to the reduced pair afterwards, so the active list is the very same
        // object as mSettingListNoFinding, which the reference comparison in bindSettingViewHolder
        // relies on.
        if (!UserManager.getInstance().isAllowRFIDFinding()) {
            mSettingList = mSettingListNoFinding;
            mIconsArray = mIconsArrayNoFinding;
        }
        // The context must implement OnRecyclerViewItemClickListener, or this cast throws
        // ClassCastException.
        mItemClickListener = (OnRecyclerViewItemClickListener)context;
    }

    private void bindProfileViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        String name = UserManager.getInstance().getUserFullName();
        String email = UserManager.getInstance().getUserEmail();
        final ProfileViewHolder avatarViewHolder = (ProfileViewHolder) holder;
        avatarViewHolder.emailText.setText(email);
        avatarViewHolder.nameText.setText(name);

        // Reports the click with the position captured at bind time and a null last argument.
        avatarViewHolder.getParentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.OnRecyclerViewItemClick(holder, v, position, null);
            }
        });
        mAvatarView = avatarViewHolder.avatarView;
        // Loading through the application context keeps the request independent of any Activity
        // lifecycle. The default user drawable shows while loading and when the load fails.
        Glide.with(MyApplication.getContext())
                .load(UserManager.getInstance().getUserAvatarThumbnilUrl())
                .placeholder(R.drawable.ic_default_user)
                .error(R.drawable.ic_default_user)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(mAvatarView);
    }
    private void bindSettingViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        String title = mSettingList.get(position);
        // Without the RFID row the clear-cache row sits one position higher.
        if (position == (mSettingList == mSettingListNoFinding ? POSITION_CLEAR_CACHE - 1 : POSITION_CLEAR_CACHE)) {
            // Appends the current disk cache size in parentheses, recomputed on every bind. With
            // RFID off, position 5 gets this suffix instead of position 6.
            title = title + " (" + ChooseFile.calcCacheSizeString(OSGlideModule.DiskCacheFactory.getCacheSize()) + ")";
        }

        final SettingItemViewHolder avatarViewHolder = (SettingItemViewHolder) holder;
        avatarViewHolder.itemText.setText(title);
        // position 0 is the profile row, so icons are offset by one
        avatarViewHolder.iconView.setImageResource(mIconsArray[position - 1]);

        // Same routing as the profile row, so the listener can tell rows apart only by the
        // position it receives.
        avatarViewHolder.getParentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.OnRecyclerViewItemClick(holder, v, position, null);
            }
        });
    }
    @Override
    public int getItemViewCount() {
        // A null list yields zero rows.
        return mSettingList == null ? 0 : mSettingList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the profile; position 3, for example, maps to SETTING, ordinal 1.
        VIEW_TYPE type = (position == 0 ? VIEW_TYPE.ITEM_VIEW_TYPE_PROFILE : VIEW_TYPE.ITEM_VIEW_TYPE_SETTING );
        return type.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class instead of the view type. Both agree because
        // onCreateViewHolder makes a ProfileViewHolder only for ordinal 0.
        if (holder instanceof ProfileViewHolder) {
            bindProfileViewHolder(holder, position);
        } else {
            bindSettingViewHolder(holder, position);
        }
    }


    /**
     * Holds the profile row's child views, looked up once when the view is inflated.
     */
    public static class ProfileViewHolder extends RecyclerView.ViewHolder {
        View parent;
        TextView nameText;
        TextView emailText;
        CircleImageView  avatarView;

        public ProfileViewHolder(View view) {
            super(view);
            parent = view;
            nameText = (TextView) view.findViewById(R.id.profile_name);
            emailText = (TextView) view.findViewById(R.id.profile_email);
            avatarView = (CircleImageView) view.findViewById(R.id.profile_circle_view);
        }

        public View  getParentView() {
            return parent;
        }
    }

    public static class SettingItemViewHolder extends RecyclerView.ViewHolder {
        View parent;
        ImageView iconView;
        TextView  itemText;

        public SettingItemViewHolder(View view) {
            super(view);
            parent = view;
            iconView = (ImageView) view.findViewById(R.id.drawer_setting_item_icon);
            itemText = (TextView) view.findViewById(R.id.drawer_setting_item);
        }

        public View  getParentView() {
            return parent;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        RecyclerView.ViewHolder vh = null;
        // Any type other than the profile ordinal gets the setting row layout.
        if (viewType == VIEW_TYPE.ITEM_VIEW_TYPE_PROFILE.ordinal()) {
            View view = li.inflate(R.layout.home_drawer_layout_profile_item, parent, false);
            vh = new ProfileViewHolder(view);
        } else {
            View view = li.inflate(R.layout.home_drawer_layout_item, parent, false);
            vh = new SettingItemViewHolder(view);
        }

        return vh;
    }

    /**
     * Repeats the profile bind's Glide request against the stored avatar view, so a new thumbnail
     * URL shows without rebinding the row.
     */
    public void updateAvatarView() {
        Glide.with(MyApplication.getContext())
                .load(UserManager.getInstance().getUserAvatarThumbnilUrl())
                .placeholder(R.drawable.ic_default_user)
                .error(R.drawable.ic_default_user)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(mAvatarView);
    }

}
