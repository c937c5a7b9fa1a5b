/*
 * Shows the user's favourite equipment tags in a pull-to-refresh list, loads them from the server
 * through TagManager, opens a tag's details on tap and offers to delete it on long press. Each
 * server call reports back through requestStarted, requestSuccess and requestError, which branch
 * on the task type: GetTag opens details, GetUserFavorites rebuilds the adapter, and
 * DeleteUserFavoriteRecent shows a toast. Two broadcast receivers are registered in onCreate and
 * unregistered in onDestroy: one rebuilds the list and one resets the long-press help flags. The
 * help overlay uses LongPressHelperDrawer to cut a rectangle the size of the first row out of the
 * dimmed backdrop.
 */
package com.braverel.pivot.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseDrawer;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.braverel.pivot.R;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.TagManager;
import com.braverel.pivot.common.Config;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.adapter.EquipmentListAdapter;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.model.EquipmentSummary;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.DeleteUserFavoriteRecent;
import com.braverel.pivot.data.parser.GetTag;
import com.braverel.pivot.data.parser.GetUserFavorites;
import com.braverel.pivot.data.parser.response.GetEquipmentDetailsResponse;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.BaseFragment;
import com.braverel.pivot.ui.HttpRequestFragment;
import com.braverel.pivot.ui.OverlayHelpHelper;
import com.braverel.pivot.ui.details.TagDetailsActivity;
import com.braverel.pivot.ui.details.TagDetailsFragment;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;
import com.braverel.pivot.ui.widgets.ListViewLayoutManager;
import com.braverel.pivot.ui.widgets.LoadMoreRefreshLayout;
import com.braverel.pivot.ui.widgets.swipeRefreshLayout.SwipeRefreshLayout;

import java.util.List;

public class Favourites extends HttpRequestFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Category for the refresh broadcast registered in onCreate; receiving it rebuilds the adapter
     * from TagManager's favourites.
     */
    public static final String CATEGORY_REFRESH_FAVORITES = "com.braverel.pivot.ui.CATEGORY_REFRESH_FAVORITES";

    private ListView mFavouriteList;

    private TextView mTxtDefault;

    private EquipmentListAdapter mFavouritesAdapter;

    /**
     * List backing the adapter; onItemClick indexes into it by position, so updateSavedAdapter
     * always replaces it and the adapter together.
     */
    private List<EquipmentSummary> mFavItems;

    protected BaseFragment.OnFragmentComponentClickListener mComponentClickListener;

    /**
     * True only between onRefresh and finishRefresh; while set, requestStarted skips the sync
     * progress dialog so the pull spinner alone shows progress.
     */
    private boolean isRefresh = false;
    private LoadMoreRefreshLayout mRefreshLayout;

    // A page made after Home's help chain has passed the Instrument tab never hears
    // updateShowHelperLater, so both flags start from the help already shown.
    private boolean mIsHelperShown = OverlayHelpHelper.isOverlayHelpHasShown(Favourites.class);
    private boolean mIsShowHelperLater = !OverlayHelpHelper.isOverlayHelpHasShown(InstrumentPage.class);

    @Override
    protected int getContentViewResourceId() {
        return R.layout.tab_favourites;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Runs after onCreate, so mFavouritesAdapter already exists when it is attached to the
        // list below.
        mRefreshLayout = (LoadMoreRefreshLayout) findViewById(R.id.favorite_refresh_layout);
        mRefreshLayout.setLayoutManager(new ListViewLayoutManager(getActivity()));
        mRefreshLayout.setOnRefreshListener(this);
        mTxtDefault = (TextView) findViewById(R.id.favorite_textview_default);
        mFavouriteList = (ListView) findViewById(R.id.listview_favourites);
        mFavouriteList.setOnItemClickListener(this);
        mFavouriteList.setOnItemLongClickListener(this);
        mFavouriteList.setAdapter(mFavouritesAdapter);
        // The default text shows in place of the list whenever the adapter has no rows.
        mFavouriteList.setEmptyView(mTxtDefault);
        // The host activity must implement this listener or the cast throws ClassCastException.
        mComponentClickListener = (BaseFragment.OnFragmentComponentClickListener) getActivity();
        // Home's tab change looks for this page before the tab has made it, so the first visit
        // offers the help here, once the rows are laid out.
        mFavouriteList.post(new Runnable() {
            @Override
            public void run() {
                showHelp();
            }
        });
    }

    public void loadFavList() {
        // The server fetch happens only when Config.isNeedUpdate returns true for this key, so a
        // resume does not always trigger a request.
        if (Config.isNeedUpdate("favorite_last_updated_")) {
            TagManager.getInstance().getFavoritesFromServer(Favourites.this);
        }
    }


    @Override
    public void networkOffline(BaseHttpRequestTask<?, ?> task) {
        // Going offline must stop a pull-to-refresh, otherwise the spinner and isRefresh would
        // stay set with no reply coming.
        if (isRefresh) {
            finishRefresh();
        }
        super.networkOffline(task);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here, before init, so the list has an adapter as soon as the view is made.
        mFavItems = TagManager.getInstance().getFavouritesTags();
        mFavouritesAdapter = new EquipmentListAdapter(this.getContext(), mFavItems);
        MyApplication.registerRefreshViewBroadcast(mReceiver, CATEGORY_REFRESH_FAVORITES);
        // Registered on the application context and paired with the unregister in onDestroy; a
        // missing pair would leak or throw.
        MyApplication.getContext().registerReceiver(mShowOverlayHelperAgainReceiver, new IntentFilter("com.braverel.pivot.ui.settings.SHOW_OVERLAY_HELP_AGAIN_BROADCAST"));
        // Restored flags override the field initialisers, so help that was shown or deferred stays
        // that way after recreation.
        if (savedInstanceState != null) {
            mIsHelperShown = savedInstanceState.getBoolean("Favourites:mIsHelperShown");
            mIsShowHelperLater = savedInstanceState.getBoolean("Favourites:mIsShowHelperLater");
        }
    }

    @Override
    public void onDestroy() {
        MyApplication.unregisterRefreshViewBroadcast(mReceiver);
        MyApplication.getContext().unregisterReceiver(mShowOverlayHelperAgainReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header views, so the click position is the index into mFavItems.
        EquipmentSummary equipItem = mFavItems.get(position);
        // The reply arrives in requestSuccess or requestError as a GetTag task.
        TagManager.getInstance().getTagFromServer(equipItem.getEquipmentId(), equipItem.getNickName(), null,
                false, this);
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view,
                                   int position, long id) {
        deleteFavFromList(position);
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // The spinner and flag are set before the request starts so requestStarted sees isRefresh
        // and skips the dialog; unlike loadFavList this fetch is unconditional.
        mRefreshLayout.setRefreshing(true);
        isRefresh = true;
        TagManager.getInstance().getFavoritesFromServer(this);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onResume() {
        super.onResume();
        loadFavList();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("Favourites:mIsHelperShown", mIsHelperShown);
        savedInstanceState.putBoolean("Favourites:mIsShowHelperLater", mIsShowHelperLater);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void requestError(BaseHttpRequestTask<?, ?> task, int statusCode,
                                String responseMessage) {
        // A tag lookup failure with no server message shows the not-found warning with the tag
        // number; otherwise the server's own message is shown.
        if (task instanceof GetTag) {
            String tagNum = ((GetTag) task).getTagNum();
            if (StrUtil.isEmpty(responseMessage)) {
                showAlertDialog(R.string.alertbox_title_warning,
                        R.string.get_service_call_async_task_could_not_find_tag_text, tagNum);
            } else {
                showAlertDialog(getContext().getString(R.string.alertbox_title_warning), responseMessage);
            }
        } else if (task instanceof DeleteUserFavoriteRecent) {
            // A failed delete only alerts; the list is left as it was.
            showAlertDialog(R.string.alertbox_title_error, R.string.favorite_list_delete_fail_alert_message);
        } else {
            // Any other task here is the favourites fetch: base handling first, then the list is
            // rebuilt from TagManager's favourites and the spinner stopped.
            super.requestError(task, statusCode, responseMessage);
            updateSavedAdapter();
            finishRefresh();
        }
    }

    @Override
    protected void requestStarted(BaseHttpRequestTask<?, ?> task) {
        if (task instanceof DeleteUserFavoriteRecent) {
            showProgressDialog(R.string.delete_user_fav_recent_async_task_dialog_text);
        } else if (task instanceof GetTag) {
            showProgressDialog(getContext().getString(R.string.get_tag_async_task_dialog_text));
        } else if (!isRefresh) {
            showProgressDialog(R.string.sync_recents_favorites_dialog_text);
        }
    }

    @Override
    protected void requestSuccess(BaseHttpRequestTask<?, ?> task, Object result) {
        super.requestSuccess(task, result);
        if (task instanceof GetTag) {
            GetEquipmentDetailsResponse eqData = (GetEquipmentDetailsResponse) result;
            String tagNum = ((GetTag) task).getTagNum();
            EquipmentData equipmentData = eqData.getEquipmentData();
            // A reply without equipment data is treated the same as a tag that was not found.
            if (equipmentData == null) {
                showAlertDialog(R.string.alertbox_title_warning,
                        R.string.get_service_call_async_task_could_not_find_tag_text, tagNum);
                return;
            }
            // The tag is added to the user's recents before its details screen opens.
            TagManager.getInstance().addToUserRecentList(equipmentData);
            viewTagDetails(equipmentData);

        } else if (task instanceof GetUserFavorites) {
            updateSavedAdapter();
            finishRefresh();
        } else if (task instanceof DeleteUserFavoriteRecent) {
            // Only a toast here; this branch does not rebuild the adapter.
            deleteFavoriteTagSuccessfully();
        }
    }

    /**
     * Passing true defers the help; passing false lets the next showHelp call offer it.
     */
    public void setShowHelperLater(boolean showHelperLater) {
        mIsShowHelperLater = showHelperLater;
    }

    public void showHelp() {
        // Example: first visit after the Instrument help was seen gives shown false and later
        // false, so the overlay appears; after the show-again broadcast, shown false and later
        // true, so it waits for setShowHelperLater(false).
        if (!mIsHelperShown && !mIsShowHelperLater) {
            showOverlayHelp();
        }
    }

    @Override
    public void showOverlayHelp() {
        // At least one favourite is needed because the cutout is sized from the first row, and a
        // detached page has no activity to show it in.
        if (mFavItems != null && !mFavItems.isEmpty() && !isDetached()) {
            ShowcaseView.Builder builder = OverlayHelpHelper.getBuilder(getActivity(), Favourites.class);
            builder.useDecorViewAsParent();
            ListView listView = mFavouriteList;
            // First visible row; its measured size becomes the width and height of the rectangular
            // cutout.
            View view = listView.getChildAt(0);
            ShowcaseDrawer drawer = new LongPressHelperDrawer(getResources(), view.getMeasuredWidth(), view.getMeasuredHeight());
            builder.setShowcaseDrawer(drawer);
            // The single-shot id makes the library remember the overlay once shown, so it is not
            // offered again.
            builder.singleShot(OverlayHelpHelper.getShotId(Favourites.class));
            ShowcaseView caseView = builder.build();
            caseView.hideButton();
            caseView.forceTextPosition(3);
            caseView.setOnShowcaseEventListener(new OnShowcaseEventListener() {
                @Override
                public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

                }

                @Override
                public void onShowcaseViewHide(ShowcaseView showcaseView) {
                    // Hiding marks the help as shown so showHelp will not offer it again during
                    // this page's life.
                    mIsHelperShown = true;
                }

                @Override
                public void onShowcaseViewShow(ShowcaseView showcaseView) {

                }

                @Override
                public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
                    // A touch outside the showcase area dismisses the overlay.
                    caseView.hide();
                }
            });
            OverlayHelpHelper.showHelp((BaseActivity) getActivity(), caseView, view, -1,
                    R.string.overlay_help_favorite_long_press_item_help);
        }
    }

    private void deleteFavFromList(int position) {
        // The item is read now and captured, so the dialog acts on the row that was long-pressed.
        final EquipmentSummary itemData = (EquipmentSummary) mFavouritesAdapter.getItem(position);

        showNormalDialog(R.string.title_fav_delete_dialog_title_text,
                R.string.title_fav_delete_dialog_message_text, new DialogPresentInterface.DialogButtonClickListener() {
                    @Override
                    public void onClickConfirmButton(DialogInterface dialog, Object dialogInfo) {

                    }

                    @Override
                    public void onClickRightButton(DialogInterface dialog, Object dialogInfo) {

                    }

                    // Only the left button sends the delete, by equipment id; the other buttons do
                    // nothing.
                    @Override
                    public void onClickLeftButton(DialogInterface dialog, Object dialogInfo) {
                        String eqId = itemData.getEquipmentId();
                        TagManager.getInstance().deleteFavoriteTagFromServer(eqId, Favourites.this);
                    }
                });
    }

    private void deleteFavoriteTagSuccessfully() {
        Toast toast = Toast.makeText(getContext(), getContext().
                        getString(R.string.favorite_list_delete_success_toast_message),
                Toast.LENGTH_SHORT);
        toast.show();
    }

    private void finishRefresh() {
        // Stops the spinner and clears the flag together, so later requests show their dialog
        // again.
        mRefreshLayout.setRefreshing(false);
        isRefresh = false;
    }

    private boolean isTagDetailsScreenShown() {
        TagDetailsFragment details = (TagDetailsFragment) getActivity()
                .getSupportFragmentManager().findFragmentByTag("TAG_DETAIL_FRAGMENT_TAG");
        // True only when a details fragment is present under that tag and its own help has not yet
        // been shown.
        return details != null && !OverlayHelpHelper.isOverlayHelpHasShown(details.getClass());
    }

    private void showTagDetailsOverlayHelp() {
        TagDetailsFragment details = (TagDetailsFragment) getActivity()
                .getSupportFragmentManager().findFragmentByTag("TAG_DETAIL_FRAGMENT_TAG");
        if (details != null) {
            details.showOverlayHelp();
        }
    }

    private void viewTagDetails(EquipmentData equipmentData) {
        Bundle extras = new Bundle();
        extras.putSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA", equipmentData);
        extras.putBoolean("com.braverel.pivot.ui.detail.TagDetails.KEY_IS_GEO_CHANGED", false);
        // The fragment tag given here is the one the details lookups above search for.
        TabletCompat.startNextScreen(getActivity(), TagDetailsActivity.class,
                TagDetailsFragment.class, extras,
                "TAG_DETAIL_FRAGMENT_TAG",
                R.string.fragment_tag_details_title, 1);
    }

    public void updateSavedAdapter() {
        mFavItems = TagManager.getInstance().getFavouritesTags();
        // A new adapter over the fresh list keeps mFavItems and the adapter pointing at the same
        // data, which onItemClick relies on.
        mFavouritesAdapter = new EquipmentListAdapter(this.getContext(), mFavItems);
        mFavouriteList.setAdapter(mFavouritesAdapter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSavedAdapter();
        }
    };

    private BroadcastReceiver mShowOverlayHelperAgainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-arms the help but also defers it, so showHelp stays quiet until
            // setShowHelperLater(false) is called.
            mIsHelperShown = false;
            mIsShowHelperLater = true;
        }
    };

    /**
     * Showcase drawer that cuts a rectangle, sized in the constructor, instead of a round
     * highlight.
     */
    public static class LongPressHelperDrawer implements ShowcaseDrawer {
        private final float width;
        private final float height;

        private final Paint eraserPaint;
        private final Paint basicPaint;
        private RectF mRenderRect;
        private int backgroundColor;

        public LongPressHelperDrawer(Resources resources, float width, float height) {
            this.width = width;
            this.height = height;
            eraserPaint = new Paint();
            // With alpha 0 and MULTIPLY, the drawn area ends with zero alpha, so the rectangle
            // punches a clear hole in the dimmed buffer.
            eraserPaint.setColor(0xFFFFFF);
            eraserPaint.setAlpha(0);
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            eraserPaint.setAntiAlias(true);

            basicPaint = new Paint();
            mRenderRect = new RectF();
        }

        @Override
        public void setShowcaseColour(int color) {

        }

        @Override
        public void drawShowcase(Bitmap buffer, float x, float y, float scaleMultiplier) {
            Canvas bufferCanvas = new Canvas(buffer);
            // Centres the rectangle on the showcase point; for a 1080 by 200 row at x 540, y 300
            // it spans left 0 to right 1080 and top 200 to bottom 400.
            mRenderRect.left = x - width / 2;
            mRenderRect.right = mRenderRect.left + width;
            mRenderRect.top = y - height / 2;
            mRenderRect.bottom = mRenderRect.top + height;

            bufferCanvas.drawRect(mRenderRect, eraserPaint);
        }

        @Override
        public void drawToCanvas(Canvas canvas, Bitmap bitmap) {
            canvas.drawBitmap(bitmap, 0, 0, basicPaint);
        }

        @Override
        public void erase(Bitmap bitmapBuffer) {
            // Fills the buffer with the colour from setBackgroundColour, which drawShowcase then
            // cuts through.
            bitmapBuffer.eraseColor(backgroundColor);
        }

        @Override
        public void setBackgroundColour(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        @Override
        public float getBlockedRadius() {
            // Half the row height, for example 100 for a 200-pixel row, is reported as the blocked
            // radius.
            return height / 2;
        }

        @Override
        public int getShowcaseWidth() {
            return (int) width;
        }

        @Override
        public int getShowcaseHeight() {
            return (int) height;
        }
    }
}
