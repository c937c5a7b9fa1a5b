/*
 * Shows one reservation's details and lets its creator edit or delete it. onCreate takes the
 * reservation from the fragment arguments. When only an id was passed, it starts a
 * GetSingleReservation request, and the success callback stores and renders the result. With
 * neither, it leaves through onBackClicked. renderView needs both the bound views from init and
 * mReservation, so it runs from whichever step finishes second. Deletion goes through a
 * confirmation dialog and a delete request, then a broadcast and RESULT_DELETE; an edit comes back
 * through onActivityResult and reports RESULT_EDIT.
 */
package com.braverel.pivot.ui.reservation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.ReservationManager;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.Reservation;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetSingleReservation;
import com.braverel.pivot.data.parser.response.GetSingleReservationResponse;
import com.braverel.pivot.ui.HttpRequestFragment;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;

public class ReservationDetailsViewFragment extends HttpRequestFragment {

    /**
     * Filled in renderView and indexed by the reservation's alert time, so that value must be a
     * valid index into the string array.
     */
    private String[] mAlertItems;

    private String mReservationId;
    private Reservation mReservation;
    private long selectDate;

    private TextView mTagNumberView;
    private TextView mCommentView;
    private TextView mTimeView;
    private TextView mCreatorView;
    private TextView mAlert;

    private LinearLayout mEditButton;
    private LinearLayout mDeleteButton;

    /**
     * Passed to startActivityForResult in gotoEditReservationView and matched again in
     * processActivityResult.
     */
    private static final int REQUEST_CODE_EDIT= 1;
    /**
     * Result codes handed to the host through setResult after a successful delete or an edit.
     */
    public static final int RESULT_DELETE = 3;
    public static final int RESULT_EDIT = 4;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mReservation = (Reservation) bundle.getParcelable("com.braverel.pivot.ui.reservation.RESERVATION_RESULT_KEY");
            mReservationId = bundle.getString("com.braverel.pivot.ui.reservation.RESERVATION_ID_RESULT_KEY");
            selectDate = bundle.getLong("RESERVATION_SELECTDATE");
        }

        // A passed reservation wins over the id; the id is used only when no reservation object
        // came in.
        if (mReservation == null) {
            if (StrUtil.isEmpty(mReservationId)) {
                // Returning here keeps a fetch from starting with an empty id.
                onBackClicked();
                return;
            }

            GetSingleReservation task = new GetSingleReservation(getActivity(), mReservationId);
            task.setHttpRequestListener(this);
            task.execute();
        } else {
            // The menu is enabled only for a future reservation created by the current user whose
            // type is not 1; requestSuccess repeats the same check for fetched reservations.
            setHasOptionsMenu(mReservation.getStartTime() > System.currentTimeMillis() &&
                    mReservation.getCreatorId() == UserManager.getInstance().getUserId() &&
                    mReservation.getReservationType() != 1);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTagNumberView = (TextView) findViewById(R.id.reservation_detail_tag_name);
        mCommentView = (TextView) findViewById(R.id.reservation_detail_comment);
        mTimeView = (TextView) findViewById(R.id.reservation_detail_time);
        mCreatorView = (TextView) findViewById(R.id.reservation_detail_creator);
        mAlert=(TextView) findViewById(R.id.reservation_detail_alert);
        mEditButton = (LinearLayout) findViewById(R.id.reservation_detail_edit_btn_layout);
        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoEditReservationView();
            }
        });
        mDeleteButton = (LinearLayout) findViewById(R.id.reservation_detail_delete_btn_layout);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteReservation();
            }
        });

        // For a fetched reservation the views stay empty here, and requestSuccess renders them
        // once the response arrives.
        if (mReservation != null) {
            renderView();
        }
    }


    @Override
    protected int getContentViewResourceId() {
        return R.layout.reservation_details_view_fragment;
    }

    private void renderView() {
        Resources res = getContext().getResources();
        mAlertItems = res.getStringArray(R.array.reservation_alert_array);
        mTagNumberView.setText(mReservation.getTitle());
        mCommentView.setText(mReservation.getComment());
        mTimeView.setText(genTimeShowingText());
        // If getAlertTime returns 2, the third entry of the alert array is shown.
        mAlert.setText(mAlertItems[mReservation.getAlertTime()]);
        mCreatorView.setText(getString(R.string.reservation_details_creator_item, mReservation.getCreator()));
        //hide edit buttons for past reservations or when not the owner
        if (mReservation.getStartTime() < System.currentTimeMillis() ||
                (mReservation.getCreatorId() != UserManager.getInstance().getUserId() ||
                        mReservation.getReservationType() == 1)) {
            // Visibility is only ever set to GONE here, so later renders do not bring the buttons
            // back once they are hidden.
            mEditButton.setVisibility(View.GONE);
            mDeleteButton.setVisibility(View.GONE);

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu entry reuses the same confirmation path as the delete button.
        if (item.getItemId() == R.id.action_reservation_delete) {
            deleteReservation();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void requestStarted(BaseHttpRequestTask<?, ?> task) {
        // Any task other than the fetch is taken to be the delete request, so it gets the delete
        // wait message.
        showProgressDialog(task instanceof GetSingleReservation ? R.string.dialog_title_wait :
                        R.string.reservation_delete_waiting_message);
    }

    @Override
    protected void requestError(BaseHttpRequestTask<?, ?> task, int errorCode, String errMsg) {
        super.requestError(task, errorCode, errMsg);
        // A failure of either request, fetch or delete, closes the host activity after the base
        // handling.
        getActivity().finish();
    }

    @Override
    protected void requestSuccess(BaseHttpRequestTask<?, ?> task, Object result) {
        super.requestSuccess(task, result);
        if (task instanceof GetSingleReservation) {
            GetSingleReservationResponse getReservationResponse = (GetSingleReservationResponse) result;
            // With a nonzero error code nothing is rendered and the activity stays open.
            if (getReservationResponse.getErrorCode() == 0) {
                mReservation = getReservationResponse.getReservation();
                setHasOptionsMenu(mReservation.getStartTime() > System.currentTimeMillis() &&
                        mReservation.getCreatorId() == UserManager.getInstance().getUserId() &&
                        mReservation.getReservationType() != 1);
                renderView();
            }
        } else {
            // Every successful task that is not a fetch is treated as a finished delete.
            showToast(R.string.reservation_delete_success_message);
            // Cancels the alert reminder for this reservation, keyed by its start time, title and
            // id, so mReservation must still be set.
            ReservationManager.getInstance().removeAlertReminder(getActivity(), mReservation.getStartTime(), 0, mReservation.getTitle(), mReservation.getID());

            // The broadcast notifies other components, and the same intent becomes the activity
            // result so the caller also receives the deleted reservation.
            Intent intent = new Intent("com.braverel.pivot.ui.reservation.ACTION_RESERVATION_DELETE");
            intent.putExtra("com.braverel.pivot.ui.reservation.RESERVATION_RESULT_KEY", mReservation);
            MyApplication.getContext().sendBroadcast(intent);
            setResult(RESULT_DELETE, intent);
            onBackClicked();
        }
    }


    private void gotoEditReservationView()
    {
        Bundle data=new Bundle();
        // The create activity gets the current reservation under the edit key, so it opens with
        // its values.
        data.putParcelable("com.braverel.pivot.ui.reservation.RESERVATION_EDIT_INSTANCE_KEY",mReservation);
        Intent intent = new Intent(getContext(), ReservationCreateActivity.class);
        intent.putExtras(data);
        startActivityForResult(intent,REQUEST_CODE_EDIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        processActivityResult(requestCode, resultCode, data);
    }

    protected void processActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==REQUEST_CODE_EDIT&&resultCode==Activity.RESULT_OK)
        {
            // Only a RESULT_OK return from the edit request reaches here, and a missing
            // reservation extra leaves the screen unchanged.
            Reservation reservation= (Reservation) data.getParcelableExtra("com.braverel.pivot.ui.reservation.RESERVATION_RESULT_KEY");
            if(reservation!=null)
            {
                Intent result=new Intent();
                result.putExtra("com.braverel.pivot.ui.reservation.RESERVATION_RESULT_KEY", reservation);
                mReservation=reservation;
                // Writing the edited copy back into the arguments makes a recreated fragment read
                // it in onCreate instead of the old one. This relies on the arguments bundle
                // existing, which holds whenever the fragment was opened with a reservation or an
                // id.
                Bundle data1=getArguments();
                data1.putParcelable("com.braverel.pivot.ui.reservation.RESERVATION_RESULT_KEY",mReservation);
                renderView();
                // The caller receives RESULT_EDIT with the edited reservation, and no server round
                // trip happens here.
                setResult(RESULT_EDIT,result);
            }
        }
    }

    private void deleteReservation() {
        // Only the left button acts; the confirm and right handlers do nothing, so they just close
        // the dialog.
        showNormalDialog(R.string.reservation_delete_btn_text, R.string.reservation_delete_conform_message, new DialogPresentInterface.DialogButtonClickListener() {
            @Override
            public void onClickConfirmButton(DialogInterface dialog, Object extraInfo) {

            }

            @Override
            public void onClickRightButton(DialogInterface dialog, Object extraInfo) {

            }

            @Override
            public void onClickLeftButton(DialogInterface dialog, Object extraInfo) {
                // This fragment is passed as the listener, so requestStarted, requestSuccess and
                // requestError handle the delete response.
                ReservationManager.getInstance().submitDeleteReservation(mReservation.getID(), mReservation.getEquipmentId(),ReservationDetailsViewFragment.this);
            }
        });
    }
    /**
     * Produces two lines, start time above end time, each formatted with the same locale-aware
     * pattern through OSTimeUtil.
     */
    private String genTimeShowingText()
    {
        return OSTimeUtil.formatLocaleDateTime("EEEEMMMMddyyyyzzz HH:mm", mReservation.getStartTime())+"\n"+
        OSTimeUtil.formatLocaleDateTime("EEEEMMMMddyyyyzzz HH:mm", mReservation.getEndTime());
    }
}
