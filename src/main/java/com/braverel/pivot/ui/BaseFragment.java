/*
 * Provides a base screen fragment that inflates a subclass layout and can reuse it across view
 * recreation. It forwards every dialog request to the host activity, and shows a reusable
 * drop-down list popup sized to its widest row. It also reports keyboard show and hide from height
 * changes of an optional root view. A request code and result are kept across state restore and
 * handed to an OnFinishListener in onDestroy. onCreateView wires the keyboard listener and then
 * calls init, so subclasses can use findViewById from init onward.
 */
package com.braverel.pivot.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.ListPopupWindow;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braverel.pivot.R;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every dialog method casts getActivity() to DialogPresentInterface, so the host activity must
 * implement that interface or those calls throw ClassCastException.
 */
public abstract class BaseFragment extends Fragment implements DialogPresentInterface {
    /**
     * Bundle keys used by onSaveInstanceState and onCreate to carry the request code, result code
     * and result intent across recreation.
     */
    private static final String ARG_REQUEST_CODE = "BaseFragment:RequestCode";
    private static final String ARG_RESULT_CODE = "BaseFragment:ResultCode";
    private static final String ARG_RESULT_DATA = "BaseFragment:ResultData";
    protected Context mContext;
    protected View mContentView;
    protected int mRequestCode;
    /**
     * Defaults to RESULT_CANCELED, so the finish listener receives a cancel unless setResult was
     * called.
     */
    protected int mResultCode = Activity.RESULT_CANCELED;
    private Intent mResultData = null;
    /**
     * Held only in memory and never written to the saved state, so it is lost when the fragment is
     * recreated from a bundle.
     */
    protected OnFinishListener mFinishListener = null;

    protected ViewGroup rootLayout;
    private ListPopupWindow mPopupWindow;
    protected int rootHeight;
    /**
     * Compares the root view's new height with the last one seen; for example 1800 falling to 1100
     * calls onShowKeyboard, and 1100 rising back to 1800 calls onHideKeyboard. An unchanged height
     * calls neither.
     */
    protected ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (rootLayout != null) {
                int keyHeight = rootLayout.getHeight();
                if (keyHeight < rootHeight) { // keyboard shown
                    onShowKeyboard();
                } else if (keyHeight > rootHeight) { // keyboard hidden
                    onHideKeyboard();
                }
                // Stores the current height so the next layout pass compares against it.
                rootHeight = keyHeight;
            }
        }
    };
    /**
     * Uses each string's list index as its item id, so ["A","B"] becomes items (0,"A") and
     * (1,"B"); null input gives an empty list.
     */
    private List<OptionItemData> genOptionItems(List<String> data) {
        List<OptionItemData> items = new ArrayList<OptionItemData>();
        if (data == null) return items;
        for (int i=0;i<data.size();i++) {
            items.add(OptionItemData.newInstance(i, data.get(i)));
        }
        return items;
    }
    /**
     * Feeds the popup list with one TextView per item, and is also used by measureContentWidth to
     * size the popup.
     */
    private class Adapter extends BaseAdapter {
        private List<OptionItemData> mData;

        Adapter(List<OptionItemData> data) {
            mData = data;
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public OptionItemData getItem(int position) {
            return mData == null ? null : mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) convertView;
            // Builds a row only when no recycled view is passed in: white 16sp left-aligned text
            // with 30px side and 15px vertical padding.
            if (tv == null) {
                tv = new TextView(getContext());
                tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                tv.setPadding(30, 15, 30, 15);
                tv.setTextColor(getContext().getResources().getColor(R.color.white));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setGravity(Gravity.LEFT);
            }
            OptionItemData item = getItem(position);
            if (item != null) tv.setText(item.getDescription());
            return tv;
        }

        /**
         * Swaps in a new list and notifies the list view so an already shown popup redraws with
         * the new rows.
         */
        public void refresh(List<OptionItemData> data) {
            mData = data;
            notifyDataSetChanged();
        }
    }
    /**
     * Returns the widest row in pixels by building and measuring every row with unconstrained
     * width and height, so long texts are not wrapped; an empty adapter gives 0.
     */
    private int measureContentWidth(Adapter listAdapter) {
        ViewGroup mMeasureParent = null;
        int maxWidth = 0;
        View itemView = null;
        int itemType = 0;

        final int widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            final int positionType = listAdapter.getItemViewType(i);
            // A recycled view is reused only while the view type stays the same; a new type forces
            // getView to build a fresh row.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            if (mMeasureParent == null) {
                // A throwaway parent, created once, so getView has a ViewGroup to inflate against;
                // the measured rows are never attached to it.
                mMeasureParent = new FrameLayout(mContext);
            }

            itemView = listAdapter.getView(i, itemView, mMeasureParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            final int itemWidth = itemView.getMeasuredWidth();

            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }

        return maxWidth;
    }

    /**
     * Does nothing unless a subclass returns a non-zero id from getRootViewResId; the starting
     * height is taken now so the first layout change has a baseline.
     */
    protected void attachKeyboardListener() {
        int id = getRootViewResId();
        if (id != 0) rootLayout = (ViewGroup) findViewById(id);
        if (rootLayout != null) {
            rootHeight = rootLayout.getHeight();
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }

    @Override
    public void dismissDialog() {
        DialogPresentInterface activity = (DialogPresentInterface) getActivity();
        if (activity != null && !isDetached()) activity.dismissDialog();
    }

    public void dismissPopWindow() {
        if (mPopupWindow != null) mPopupWindow.dismiss();
    }

    /**
     * Looks up views inside the fragment's own content view; returns null before onCreateView has
     * set it.
     */
    public View findViewById(int id) {
        if (mContentView == null) return null;
        return mContentView.findViewById(id);
    }

    protected abstract int getContentViewResourceId();

    @Override
    public Context getContext() {
        // Falls back to the application context before onActivityCreated sets mContext and after
        // onDetach clears it.
        return mContext == null ? MyApplication.getContext() : mContext;
    }

    protected int getRootViewResId() {
        return 0;
    }

    /**
     * Hides the soft keyboard for the window that holds the given view, and only when the input
     * method manager reports it is active.
     */
    protected void hideSoftKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected abstract void init(Bundle savedInstanceState);

    /**
     * Subclasses return false to inflate a fresh layout on every onCreateView instead of keeping
     * the first one.
     */
    protected boolean isReuseRootView() {
        return true;
    }

    protected boolean logFlurryEvent() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to every child fragment, but only while this fragment is added to an
        // activity.
        if (!isAdded()) {
            return;
        }

        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if(fragments != null) {
            for (Fragment f : fragments) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onBackClicked() {
        if (getActivity() != null) getActivity().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the values written by onSaveInstanceState; on a first creation they keep their
        // defaults.
        if (savedInstanceState != null) {
            mRequestCode = savedInstanceState.getInt(ARG_REQUEST_CODE);
            mResultCode = savedInstanceState.getInt(ARG_RESULT_CODE);
            mResultData = savedInstanceState.getParcelable(ARG_RESULT_DATA);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When reuse is on, the first call inflates the layout and later calls return the same
        // view tree with its state kept.
        if (isReuseRootView()) {
            if (mContentView == null) {
                mContentView = inflater.inflate(getContentViewResourceId(), container, false);
            } else {
                ViewParent parent = mContentView.getParent();
                // A view can have only one parent, so the kept view is first removed from the
                // container it was in before it is returned again.
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(mContentView);
                } else if (parent != null) {
                    // A parent that is not a ViewGroup cannot give the view up, so a new layout is
                    // inflated instead.
                    mContentView = inflater.inflate(getContentViewResourceId(), container, false);
                }
            }
        } else {
            mContentView = inflater.inflate(getContentViewResourceId(), container, false);
        }

        // Must run after mContentView is set, because both steps look up views through
        // findViewById.
        attachKeyboardListener();
        init(savedInstanceState);

        return mContentView;
    }

    @Override
    public void onDestroy() {
        // Hands the request code and the last result to the listener before the fragment is torn
        // down.
        if (mFinishListener != null) {
            mFinishListener.onFinishEdit(mRequestCode, mResultCode, mResultData);
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (rootLayout != null) {
            // Unregisters the listener added in attachKeyboardListener so it does not keep firing
            // on a view tree this fragment no longer shows.
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mContext = null;

        try {
            // Uses reflection to set the support Fragment's private mChildFragmentManager field to
            // null; if the field is missing or cannot be written, the error is rethrown as a
            // RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    protected void onHideKeyboard() {
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(ARG_REQUEST_CODE, mRequestCode);
        outState.putInt(ARG_RESULT_CODE, mResultCode);
        outState.putParcelable(ARG_RESULT_DATA, mResultData);
    }

    protected void onShowKeyboard() {
    }

    public void setOnFinishListener(OnFinishListener listener) {
        mFinishListener = listener;
    }

    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    /**
     * Stores the result for onDestroy and also sets it on the host activity, so the fragment must
     * be attached when this is called.
     */
    public void setResult(int resultCode, Intent data) {
        mResultCode = resultCode;
        mResultData = data;

        getActivity().setResult(resultCode, data);
    }

    @Override
    public void showAlertDialog(int titleId, int messageId) {
        DialogPresentInterface activity = (DialogPresentInterface) getActivity();
        // Each dialog call is dropped when the fragment has no activity or is detached; otherwise
        // it is passed straight to the activity.
        if (activity != null && !isDetached()) activity.showAlertDialog(titleId, messageId);
    }

    @Override
    public void showAlertDialog(int titleId, int messageId, DialogPresentInterface.DialogButtonClickListener listener) {
        DialogPresentInterface activity = (DialogPresentInterface) getActivity();
        if (activity != null && !isDetached()) activity.showAlertDialog(titleId, messageId, listener);
    }

    @Override
    public void showAlertDialog(int titleId, int messageId, Object... extra) {
        DialogPresentInterface activity = (DialogPresentInterface) getActivity();
        if (activity != null && !isDetached()) activity.showAlertDialog(titleId, messageId, extra);
    }

    @Override
    public void showAlertDialog(String title, String message) {
        // Delegates with a null button listener.
        showAlertDialog(title, message, null);
    }

    @Override
    public void showAlertDialog(String title, String message, DialogPresentInterface.DialogButtonClickListener listener) {
        DialogPresentInterface activity = (DialogPresentInterface) getActivity();
        if (activity != null && !isDetached()) activity.showAlertDialog(title, message, listener);
    }

    @Override
    public void showListSelectDialog(int titleId, ArrayList<OptionItemData> items, DialogPresentInterface.DialogItemSelectListener listener) {
        // A null or empty list shows nothing.
        if (items == null || items.isEmpty()) return;
        DialogPresentInterface activity = (DialogPresentInterface) getActivity();
        if (activity != null && !isDetached()) activity.showListSelectDialog(titleId, items, listener);
    }

    @Override
    public void showListSelectDialog(String title, ArrayList<OptionItemData> items, DialogPresentInterface.DialogItemSelectListener listener) {
        if(items == null || items.isEmpty()) return;
        DialogPresentInterface activity = (DialogPresentInterface) getActivity();
        if (activity != null && !isDetached()) activity.showListSelectDialog(title, items, listener);
    }

    @Override
    public void showNormalDialog(int titleId, int messageId, int leftTextId, int rightTextId, DialogPresentInterface.DialogButtonClickListener listener) {
        DialogPresentInterface activity = (DialogPresentInterface) getActivity();
        if (activity != null && !isDetached()) activity.showNormalDialog(titleId, messageId, leftTextId, rightTextId, listener);
    }

    @Override
    public void showNormalDialog(int titleId, int messageId, DialogPresentInterface.DialogButtonClickListener listener) {
        DialogPresentInterface activity = (DialogPresentInterface) getActivity();
        if (activity != null && !isDetached()) activity.showNormalDialog(titleId, messageId, listener);
    }

    @Override
    public void showNormalDialog(String title, String message, int leftTextId, int rightTextId, DialogPresentInterface.DialogButtonClickListener listener) {
        DialogPresentInterface activity = (DialogPresentInterface) getActivity();
        if (activity != null && !isDetached()) activity.showNormalDialog(title, message, leftTextId, rightTextId, listener);
    }

    public void showOverlayHelp() {
        //subclass can implement this
    }

    /**
     * The first call creates a modal popup and sets its selector, background, gravity and vertical
     * offset; the drawable passed on later calls is not applied. Later calls dismiss the popup and
     * reuse it.
     */
    public void showPopupWindow(View anchor, List<OptionItemData> data, Drawable mDropdown, AdapterView.OnItemClickListener itemClickListener) {
        if (mPopupWindow == null) {
            mPopupWindow = new ListPopupWindow(getContext());
            mPopupWindow.setModal(true);
            mPopupWindow.setForceIgnoreOutsideTouch(false);
            mPopupWindow.setListSelector(getContext().getResources().getDrawable(R.drawable.listview_item_selector));
            mPopupWindow.setBackgroundDrawable(mDropdown);
            mPopupWindow.setDropDownGravity(Gravity.LEFT);
            mPopupWindow.setVerticalOffset(2);
        } else {
            mPopupWindow.dismiss();
        }

        Adapter adapter;
        ListView content = mPopupWindow.getListView();
        // The list view exists only after the popup has been shown once, so the first call
        // installs a new Adapter and later calls refresh the existing one.
        if (content != null) {
            ((Adapter) content.getAdapter()).refresh(data);
            adapter = (Adapter) content.getAdapter();
        } else {
            adapter = new Adapter(data);
            mPopupWindow.setAdapter(adapter);
        }

        mPopupWindow.setContentWidth(measureContentWidth(adapter));

        // Centers the popup under the anchor: an anchor 300px wide and a popup 200px wide give an
        // offset of (300 - 200) / 2 = 50px, and a popup wider than the anchor gives a negative
        // offset.
        int delta = anchor.getWidth() - mPopupWindow.getWidth();
        int offset = delta / 2;
        mPopupWindow.setHorizontalOffset(offset);

        mPopupWindow.setOnItemClickListener(itemClickListener);
        mPopupWindow.setAnchorView(anchor);
        mPopupWindow.show();
    }

    /**
     * Wraps the strings as items numbered by their position in the array and shows them with the
     * list version above.
     */
    public void showPopupWindow(View anchor, String[] data, Drawable mDropdown, AdapterView.OnItemClickListener itemClickListener) {
        List<String> list = Arrays.asList(data);
        List<OptionItemData> targetData = genOptionItems(list);
        showPopupWindow(anchor, targetData, mDropdown, itemClickListener);
    }

    @Override
    public void showProgressDialog(int messageId) {
        DialogPresentInterface activity = (DialogPresentInterface) getActivity();
        if (activity != null && !isDetached()) activity.showProgressDialog(messageId);
    }

    @Override
    public void showProgressDialog(String message) {
        DialogPresentInterface activity = (DialogPresentInterface) getActivity();
        if (activity != null && !isDetached()) activity.showProgressDialog(message);
    }

    protected void showToast(int strId) {
        Toast.makeText(getContext(), strId, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called from onDestroy with the request code given to setRequestCode and the last result
     * given to setResult.
     */
    public interface OnFinishListener {
        void onFinishEdit(int requestCode, int resultCode, Intent data);
    }
    public interface OnFragmentComponentClickListener {
        void onComponentClicked(BaseFragment fragment, View view, String position, Object... extra);
    }
}
