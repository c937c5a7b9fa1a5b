/*
 * Builds a form for adding a new reservation or editing an existing one, submits it over HTTP and
 * sets an alarm reminder for it. onCreate copies the fragment arguments into fields and then lays
 * any saved instance state over them; init binds the views to those fields. If the arguments hold
 * a Reservation parcel, the form is in edit mode; otherwise the equipment id, start time and names
 * from the arguments seed a new one. Clicks open an equipment search, a date/time picker or an
 * alert list, and each writes back into the same fields and into mNewReservation. The Done menu
 * item validates the form, copies the fields into mNewReservation and passes it to
 * ReservationManager along with this fragment; the requestSuccess override then stores the result,
 * adjusts reminders, broadcasts and closes the screen.
 */
package com.braverel.pivot.ui.reservation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.braverel.pivot.R;
import com.braverel.pivot.ReservationManager;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.TagManager;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.EquipmentSummary;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.data.model.Reservation;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.CreateReservation;
import com.braverel.pivot.data.parser.response.CreateReservationResponse;
import com.braverel.pivot.database.table.DbTable;
import com.braverel.pivot.database.table.ReservationTable;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.BaseFragment;
import com.braverel.pivot.ui.HttpRequestFragment;
import com.braverel.pivot.ui.dialog.DialogBuilder;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;
import com.braverel.pivot.ui.home.EquipmentSearchActivity;
import com.braverel.pivot.ui.home.SearchFragment;
import com.braverel.pivot.ui.widgets.ItemView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A fragment to create or edit a reservation.
 *
 */
public class ReservationCreateFragment extends HttpRequestFragment implements View.OnClickListener
{
    public static final String                     EQUIPMENT_ID_INTENT_KEY      = "com.braverel.pivot.ui.reservation.EQUIPMENT_ID_INTENT_KEY";
    public static final String                     START_TIME_INTENT_KEY        = "com.braverel.pivot.ui.reservation.START_TIME_INTENT_KEY";
    public static final String                     TAG_NUMBER_INTENT_KEY        = "com.braverel.pivot.ui.reservation.TAG_NUMBER_INTENT_KEY";
    /**
     * If a Reservation parcel is present under this key, the fragment switches to edit mode and
     * ignores the other argument keys.
     */
    public static final String                     RESERVATION_EDIT_INSTANCE_KEY = "com.braverel.pivot.ui.reservation.RESERVATION_EDIT_INSTANCE_KEY";
    public static final String                     SYSTEM_NICK_NAME_INTENT_KEY = "com.braverel.pivot.ui.reservation.SYSTEM_NICK_NAME_INTENT_KEY";
    private static final String                    NORMAL_TIME_FORMAT           = "yyyy-MM-dd HH:mm";
    /**
     * The all-day format drops the time of day and shows the weekday name instead.
     */
    private static final String                    ALL_DAY_TIME_FORMAT          = "yyyy-MM-dd EEE";

    /**
     * mMode decides whether the tag item is clickable, which submit call is made, which analytics
     * label is recorded and which broadcast action is sent.
     */
    private static final int                       MODE_ADD                     = 0;
    private static final int                       MODE_EDIT                    = 1;
    /**
     * Marks the equipment-search result so processActivityResult can tell it apart from other
     * activity results.
     */
    private static final int                       SELECT_EQUIPMENT_REQUEST_CODE = 2;

    private ItemView                               mTagNameItemView;
    private ItemView                               mStartTimeItemView;
    private ItemView                               mEndTimeItemView;
    private EditText                               mCommentEditText;
    private ItemView                               mAllDayItemView;
    private ItemView                               mAlertItemView;

    /**
     * Alert labels from a resource array. The index of a label is the alert option, which is the
     * same number getAlertTimeOffset turns into milliseconds.
     */
    private String[]                               mAlertItems;

    private boolean                                mIsAllDay;
    /**
     * Epoch milliseconds. In all-day mode the picker keeps mEndTime equal to mStartTime, and
     * submitReservation widens the range to the whole day.
     */
    private long                                   mStartTime;
    private long                                   mEndTime;
    /**
     * The reservation's original start in edit mode, or the requested start in add mode.
     * requestSuccess uses it to find and remove the old reminder.
     */
    private long                                   mDefaultTimeInMillis;
    private String                                 mComment;
    private String                                 mEquipmentId;
    private String                                 mTagName;
    private String                                 mSystemNickName;
    private int                                    mMode                        = MODE_ADD;
    /**
     * True when the arguments already named an equipment id; tapping the tag item then does
     * nothing.
     */
    private boolean                                mOnlyForTargetEquipment;
    private int                                    mAlertOption                 = 0;
    /**
     * Shared scratch calendar. Every method sets its time before reading it, so a value left by
     * another method never leaks in.
     */
    private Calendar                               mCalendar;
    /**
     * Built or unpacked in pickupArgumentsData and needed before init, which reads its alert time
     * for the initial label.
     */
    Reservation                                    mNewReservation;

    @Override
    protected int getContentViewResourceId()
    {
        return R.layout.reservation_create_fragment;
    }

    @Override
    protected void init(final Bundle savedInstanceState)
    {
        mTagNameItemView = (ItemView)findViewById(R.id.reservation_create_tag_name_item);
        // In edit mode the tag item gets no listener, so the equipment cannot be changed.
        if (mMode == MODE_ADD)
        {
            mTagNameItemView.setOnClickListener(this);
        }
        mTagNameItemView.setContent(mTagName);
        mStartTimeItemView = (ItemView)findViewById(R.id.reservation_create_start_time_item);
        mStartTimeItemView.setOnClickListener(this);
        mEndTimeItemView = (ItemView)findViewById(R.id.reservation_create_end_time_item);
        mEndTimeItemView.setOnClickListener(this);

        mAlertItemView = (ItemView)findViewById(R.id.reservation_create_alert_item);
        mAlertItemView.setOnClickListener(this);
        // The label shows the alert option, used as an index into the label array.
        mAlertItemView.setContent(mAlertItems[mAlertOption]);
        mCommentEditText = (EditText)findViewById(R.id.reservation_create_comment);
        mCommentEditText.setText(mComment);
        mAllDayItemView = (ItemView)findViewById(R.id.reservation_create_all_day_item);
        // The listener is registered before setChecked. The explicit branch below formats the
        // labels once whether or not setChecked fires the listener.
        mAllDayItemView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
            {
                // Toggling changes only the display format and the picker mode; the stored times
                // are reshaped only at submit or in the picker.
                mIsAllDay = isChecked;
                if (isChecked)
                {
                    change2AllMode();
                }
                else
                {
                    change2NormalMode();
                }
            }
        });
        mAllDayItemView.setChecked(mIsAllDay);
        if (mIsAllDay)
        {
            change2AllMode();
        }
        else
        {
            change2NormalMode();
        }
    }

    /**
     * Both labels show the start date, because an all-day reservation covers the single day that
     * contains mStartTime.
     */
    private void change2AllMode()
    {
        mCalendar.setTimeInMillis(mStartTime);
        mStartTimeItemView.setContent(OSTimeUtil.formatDate(mCalendar.getTimeInMillis(), ALL_DAY_TIME_FORMAT));

        mEndTimeItemView.setContent(OSTimeUtil.formatDate(mCalendar.getTimeInMillis(), ALL_DAY_TIME_FORMAT));
    }

    /**
     * Each label shows its own time with hours and minutes again.
     */
    private void change2NormalMode()
    {

        mCalendar.setTimeInMillis(mStartTime);
        mStartTimeItemView.setContent(OSTimeUtil.formatDate(mCalendar.getTimeInMillis(), NORMAL_TIME_FORMAT));
        mCalendar.setTimeInMillis(mEndTime);
        mEndTimeItemView.setContent(OSTimeUtil.formatDate(mCalendar.getTimeInMillis(), NORMAL_TIME_FORMAT));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if (!processActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Both onActivityResult and the modal OnFinishListener call this, so either way the selection
     * updates the same fields. It returns true for a matching OK result with data even if the
     * extra is missing, so the result is not passed on to super.
     */
    private boolean processActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if ((requestCode == SELECT_EQUIPMENT_REQUEST_CODE) && (resultCode == Activity.RESULT_OK) && (data != null))
        {
            EquipmentSummary result = (EquipmentSummary)data.getParcelableExtra("com.braverel.pivot.ui.home:SEARCH_RESULT_INTENT_KEY");
            if (result != null)
            {
                mEquipmentId = result.getEquipmentId();
                mTagName = result.getNickName();
                mSystemNickName = result.getSystemNickName();
                // If the equipment has no nickname, TagManager supplies a display name from the
                // equipment id and tag.
                if (StrUtil.isEmpty(mTagName))
                {
                    mTagName = TagManager.getInstance().getDisplayNickNameByEquipmentId(mEquipmentId, result.getTag());
                }
                // Title, tag, equipment id and system nickname go into mNewReservation right away,
                // and the tag item shows the new name.
                mNewReservation.setTitle(mTagName);
                mNewReservation.setTagNum(result.getTag());
                mNewReservation.setEquipmentId(mEquipmentId);
                mTagNameItemView.setContent(mTagName);
                mNewReservation.setSystemNickName(mSystemNickName);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(final View v)
    {
        if (v == mTagNameItemView)
        {
            // When the equipment is fixed by the arguments, the tap is ignored.
            if (!mOnlyForTargetEquipment)
            {
                Bundle bundle = new Bundle();
                // Flags for the search screen: act as a selector and hide the new-service option.
                bundle.putBoolean("com.braverel.pivot.ui.home:IS_SELECTOR_INTENT_KEY", true);
                bundle.putBoolean("com.braverel.pivot.ui.home.CAN_NEW_SERVICE_INTENT_KEY", false);
                // The selection comes back either through onActivityResult with this request code
                // or through the finish listener; both lead to processActivityResult.
                TabletCompat.startScreenFromModalViewForResult(this.getActivity(), this, EquipmentSearchActivity.class, SearchFragment.class, bundle, SELECT_EQUIPMENT_REQUEST_CODE, new BaseFragment.OnFinishListener()
                {
                    @Override
                    public void onFinishEdit(final int requestCode, final int resultCode, final Intent intent)
                    {
                        processActivityResult(requestCode, resultCode, intent);
                    }
                });
            }
        }
        else if (v == mAlertItemView)
        {
            showSelectAlertTimeDialog();
        }
        else if (v == mStartTimeItemView)
        {
            showTimePicker(true);
        }
        else if (v == mEndTimeItemView)
        {
            showTimePicker(false);
        }

    }

    @Override
    public void onCreate(final Bundle savedInstance)
    {
        // Set before super so the Done menu is offered for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstance);
        // Order matters: arguments first, then the alert labels, then saved state, which overrides
        // argument values after recreation. mNewReservation is not saved, so it is rebuilt from
        // the arguments every time.
        pickupArgumentsData();
        mAlertItems = this.getContext().getResources().getStringArray(R.array.reservation_alert_array);
        restoreInstanceState(savedInstance);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        inflater.inflate(R.menu.reservation_create_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (item.getItemId() == R.id.reservation_create_done)
        {

            // Without equipment the click shows a toast and is consumed without submitting.
            if (StrUtil.isEmpty(mEquipmentId))
            {
                showToast(R.string.reservation_create_not_select_equipment_prompt);
                return true;
            }
            else
            {
                // A comment is required. A blank or whitespace-only one shows a toast, and the
                // click is consumed without submitting.
                if (StrUtil.isEmpty(mCommentEditText.getText().toString().trim()))
                {
                    showToast(R.string.error_mandatory);
                    return true;
                }
            }
            MyApplication.recordAnalyticsEvent(mMode == MODE_ADD ? "Add Reservation" : "Update Reservation");
            submitReservation();
            return true;
        }
        return false;

    }

    /**
     * Runs its own checks again, then writes the edited fields into mNewReservation.
     */
    private void submitReservation()
    {
        if (StrUtil.isEmpty(mEquipmentId))
        {
            showToast(R.string.reservation_create_submit_no_equipment);
            return;
        }
        // A timed reservation needs an end strictly after its start. All-day is exempt because its
        // end equals its start until it is widened below.
        if (!mIsAllDay && mStartTime >= mEndTime)
        {
            showToast(R.string.reservation_create_submit_end_time_before_start_time);
            return;
        }
        // All-day times are widened to one whole day. For example, a start of 14:30 on day D
        // becomes midnight of D, and the end becomes midnight of D+1. The fields themselves are
        // overwritten, so createAlert later uses midnight.
        if (mIsAllDay)
        {

            mCalendar.setTimeInMillis(mStartTime);
            OSTimeUtil.changeToStartOfDay(mCalendar);
            mStartTime = mCalendar.getTimeInMillis();
            mCalendar.add(Calendar.DATE, 1);
            mEndTime = mCalendar.getTimeInMillis();
        }
        mNewReservation.setStartTime(mStartTime);
        mNewReservation.setEndTime(mEndTime);
        // The comment is read fresh from the edit text, not from mComment.
        mNewReservation.setComment(mCommentEditText.getText().toString());
        mNewReservation.setEquipmentId(mEquipmentId);
        mNewReservation.setSystemNickName(mSystemNickName);
        // This fragment is passed along, and the request callbacks below receive the outcome.
        if (mMode == MODE_ADD)
        {
            ReservationManager.getInstance().submitNewReservation(mNewReservation, mEquipmentId, mAlertOption, this);
        }
        else
        {
            ReservationManager.getInstance().submitEditReservation(mNewReservation, mEquipmentId, mAlertOption, this);
        }
    }

    @Override
    protected void requestStarted(final BaseHttpRequestTask<?, ?> task)
    {
        showProgressDialog(R.string.reservation_create_submit_waiting_msg);
    }

    @Override
    protected void requestSuccess(final BaseHttpRequestTask<?, ?> task, final Object result)
    {
        // Only the edit branch writes to this table.
        ReservationTable reservationTb = (ReservationTable)DbTable.DatabaseTables.RESERVATION.getTable();
        // A new reservation takes its id from the server response, and the chosen alert option is
        // stored so the reminder and the broadcast carry both.
        if (task instanceof CreateReservation)
        {
            CreateReservationResponse response = (CreateReservationResponse)result;
            mNewReservation.setID(response.getReservationId());
            mNewReservation.setAlertTime(mAlertOption);
        }
        else
        {
            // For an edit, the old reminder is removed first (EditReservation has already set the
            // new alert option, so it cannot be compared here). It is found by the id.
            ReservationManager.getInstance().removeAlertReminder(getActivity(),
                    mDefaultTimeInMillis, getAlertTimeOffset(mNewReservation.getAlertTime()), mTagName, mNewReservation.getID());
            reservationTb.updateReservation(mNewReservation);
        }
        // The reminder is created before the screen closes. After that the base handler and a
        // success toast run.
        createAlert();
        finishCreate(true);
        super.requestSuccess(task, result);
        showToast(R.string.alertbox_title_success);
    }

    /**
     * A false value sends no broadcast and sets RESULT_CANCELED with no data; this fragment only
     * calls it with true.
     */
    private void finishCreate(final boolean success)
    {
        // The broadcast action depends on mode, and the intent carries the submitted reservation.
        Intent intent = success ? new Intent(mMode == MODE_ADD ? "com.braverel.pivot.ui.reservation.ACTION_RESERVATION_CREATED" : "com.braverel.pivot.ui.reservation.ACTION_RESERVATION_EDIT") : null;
        if (intent != null)
        {
            intent.putExtra("com.braverel.pivot.ui.reservation.RESERVATION_RESULT_KEY", mNewReservation);
            sendReservationCreatedBroadcast(intent);
        }
        // The result is set before onBackClicked leaves the screen, so the caller receives it.
        setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
        onBackClicked();
    }

    private void createAlert()
    {
        // Passes the start time, the offset in milliseconds for the chosen option, the tag name
        // and the reservation id. Option 0 gives an offset of 0.
        ReservationManager.getInstance().createAlarmReminder(getContext(), mStartTime, getAlertTimeOffset(mAlertOption), mTagName, mNewReservation.getID());
    }

    /**
     * Called from onCreate before the saved state is restored. It fills every field that init and
     * the listeners read.
     */
    private void pickupArgumentsData()
    {
        Bundle bundle = getArguments();
        // The calendar is created before the bundle check, so it exists even when no arguments
        // were given.
        mCalendar = Calendar.getInstance();
        if (bundle != null)
        {
            mNewReservation = (Reservation)bundle.getParcelable(RESERVATION_EDIT_INSTANCE_KEY);
            if (mNewReservation != null)
            {
                // Edit mode: the original start is kept separately, because mStartTime may change
                // before the old reminder is removed.
                mDefaultTimeInMillis = mNewReservation.getStartTime();
                mCalendar.setTimeInMillis(mDefaultTimeInMillis);
                mTagName = mNewReservation.getTitle();
                mEquipmentId = mNewReservation.getEquipmentId();
                mStartTime = mDefaultTimeInMillis;
                mEndTime = mNewReservation.getEndTime();
                mMode = MODE_EDIT;
                mSystemNickName = mNewReservation.getSystemNickName();
            }
            else
            {
                // Add mode: the start defaults to now if the argument is missing, and the end is
                // one hour later through the calendar; for example, 09:00 gives 10:00.
                mDefaultTimeInMillis = bundle.getLong(START_TIME_INTENT_KEY, System.currentTimeMillis());
                mEquipmentId = bundle.getString(EQUIPMENT_ID_INTENT_KEY);
                mTagName = bundle.getString(TAG_NUMBER_INTENT_KEY);
                mSystemNickName = bundle.getString(SYSTEM_NICK_NAME_INTENT_KEY);
                mNewReservation = new Reservation();
                mCalendar.setTimeInMillis(mDefaultTimeInMillis);
                mNewReservation.setEquipmentId(mEquipmentId);
                mStartTime = mDefaultTimeInMillis;
                mCalendar.add(Calendar.HOUR_OF_DAY, 1);
                mEndTime = mCalendar.getTimeInMillis();
                mNewReservation.setTitle(mTagName);
                mNewReservation.setTagNum(mTagName);
                mMode = MODE_ADD;
                mNewReservation.setSystemNickName(mSystemNickName);
            }
            // Alert option and all-day flag come from the reservation in both modes.
            mAlertOption = mNewReservation.getAlertTime();
            mIsAllDay = mNewReservation.isAllDayEvent();

            // In both modes the creator is set to the current user.
            mNewReservation.setCreator(UserManager.getInstance().getUserFullName());
            mNewReservation.setCreatorId(UserManager.getInstance().getUserId());
            // A known equipment id locks the selection, and the shown name is resolved through
            // TagManager from the id and the current name.
            if (!StrUtil.isEmpty(mEquipmentId))
            {
                mOnlyForTargetEquipment = true;
                mTagName = TagManager.getInstance().getDisplayNickNameByEquipmentId(mEquipmentId, mTagName);
            }
            mComment = mNewReservation.getComment();
        }
        else
        {
            // Without arguments the fragment leaves the screen at once.
            onBackClicked();
        }
    }

    private void showTimePicker(final boolean isStart)
    {
        // 0: date only (all day), 2: date and time
        int pickerMode = mIsAllDay
                ? 0
                : 2;
        // The picker opens at the current value of whichever end is being edited.
        long initTime = isStart
                ? mStartTime
                : mEndTime;
        ((BaseActivity)getActivity()).showFragmentDialog(
                DialogBuilder.buildDateTimePickDialog(pickerMode, initTime, new DialogPresentInterface.DialogButtonClickListener() {

                    @Override
                    public void onClickRightButton(final DialogInterface dialog, final Object param)
                    {
                        // Times chosen in the past are raised to now.
                        long currentTime = System.currentTimeMillis();
                        if (isStart)
                        {
                            // A new start pulls a far end back to at most one day after it. For
                            // example, start 10:00 with an end two days later gives an end of
                            // 10:00 the next day. An end before the new start is left for
                            // submitReservation to reject.
                            mStartTime = (Long)param;
                            if (mStartTime < currentTime)
                            {
                                mStartTime = currentTime;
                            }
                            if (mEndTime - mStartTime > 86400000)
                            { // more than one day
                                mEndTime = mStartTime + 86400000;
                            }
                            // In all-day mode the end always follows the start.
                            if (mIsAllDay)
                            {
                                mEndTime = mStartTime;
                            }
                        }
                        else
                        {
                            // A timed end is first capped at one year after the start and then
                            // raised to now if it is past. Because of that order, the floor at now
                            // wins over the cap.
                            if (!mIsAllDay)
                            {
                                mEndTime = (Long)param;
                                if (mEndTime - mStartTime > 31536000000l)
                                { // more than one year
                                    mEndTime = mStartTime + 31536000000l;
                                }
                                if (mEndTime < currentTime)
                                {
                                    mEndTime = currentTime;
                                }
                            }
                            else
                            {
                                // In all-day mode the picked end is ignored and set equal to the
                                // start.
                                mEndTime = mStartTime;
                            }
                        }
                        // Both labels are reformatted after every change, since a start change can
                        // also move the end.
                        mStartTimeItemView.setContent(OSTimeUtil.formatDate(mStartTime, mIsAllDay ? ALL_DAY_TIME_FORMAT : NORMAL_TIME_FORMAT));
                        mEndTimeItemView.setContent(OSTimeUtil.formatDate(mEndTime, mIsAllDay ? ALL_DAY_TIME_FORMAT : NORMAL_TIME_FORMAT));
                    }

                    @Override
                    public void onClickLeftButton(final DialogInterface dialog, final Object param)
                    {
                    }

                    @Override
                    public void onClickConfirmButton(final DialogInterface dialog, final Object param)
                    {
                    }
                }), "DateTimePicker");
    }

    /**
     * The chosen position becomes the alert option at once. It takes effect on reminders only when
     * the reservation is submitted.
     */
    private void showSelectAlertTimeDialog()
    {
        DialogPresentInterface.DialogItemSelectListener listener = new DialogPresentInterface.DialogItemSelectListener()
        {
            @Override
            public void onSelectItem(final DialogInterface dialog, final Object item, final int position)
            {
                mAlertOption = position;
                mAlertItemView.setContent(mAlertItems[position]);
            }

        };
        showListSelectDialog(0, createAlertSelectorItems(), listener);
    }

    /**
     * One option per label in array order, so a list position equals the alert option index; each
     * item is built with type 1.
     */
    private ArrayList<OptionItemData> createAlertSelectorItems()
    {
        ArrayList<OptionItemData> dataItems = new ArrayList<OptionItemData>();
        for (String item : mAlertItems)
        {
            dataItems.add(OptionItemData.newInstance(1, item));
        }
        return dataItems;
    }

    /**
     * Saves only the editable fields. mNewReservation and mDefaultTimeInMillis are rebuilt from
     * the arguments on recreation.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("ReservationCreateFragment:isAllDay", mIsAllDay);
        outState.putLong("ReservationCreateFragment:startTime", mStartTime);
        outState.putLong("ReservationCreateFragment:endTime", mEndTime);
        outState.putString("ReservationCreateFragment:comment", mComment);
        outState.putString("ReservationCreateFragment:equipmentId", mEquipmentId);
        outState.putString("ReservationCreateFragment:tagName", mTagName);
        outState.putInt("ReservationCreateFragment:mAlertOption", mAlertOption);
        outState.putString("ReservationCreateFragment:mSystemNickName", mSystemNickName);
    }

    /**
     * Does nothing on first creation; on recreation it overrides the values read from the
     * arguments.
     */
    private void restoreInstanceState(final Bundle savedInstance)
    {
        if (savedInstance == null)
        {
            return;
        }
        mIsAllDay = savedInstance.getBoolean("ReservationCreateFragment:isAllDay");
        mStartTime = savedInstance.getLong("ReservationCreateFragment:startTime");
        mEndTime = savedInstance.getLong("ReservationCreateFragment:endTime");
        mComment = savedInstance.getString("ReservationCreateFragment:comment");
        mEquipmentId = savedInstance.getString("ReservationCreateFragment:equipmentId");
        mTagName = savedInstance.getString("ReservationCreateFragment:tagName");
        mAlertOption = savedInstance.getInt("ReservationCreateFragment:mAlertOption");
        mSystemNickName = savedInstance.getString("ReservationCreateFragment:mSystemNickName");
    }

    private void sendReservationCreatedBroadcast(final Intent intent)
    {
        MyApplication.getContext().sendBroadcast(intent);
    }

    /**
     * Converts an alert option to milliseconds: 1 is 30 minutes (1,800,000), 2 is one hour, 3 is
     * two hours and 4 is one day (86,400,000). Any other option, including 0, gives 0.
     */
    private int getAlertTimeOffset(final int option)
    {
        switch (option)
        {
            case 1:
                return 30 * 60000;
            case 2:
                return 3600000;
            case 3:
                return 7200000;
            case 4:
                return 24 * 3600000;
            default:
                return 0;
        }
    }

    /**
     * Clamps a time against mStartTime. A time at or before the start returns the start. A time
     * within 24 hours on the same day of month returns unchanged. Anything else returns midnight
     * after the start's day; for example, start 22:00 on D and time 01:00 on D+1 give midnight of
     * D+1. It leaves mCalendar changed.
     */
    private long isAcrossDay(final long time)
    {
        if (time <= mStartTime)
        {
            return mStartTime;
        }
        mCalendar.setTimeInMillis(mStartTime);
        OSTimeUtil.changeToStartOfDay(mCalendar);
        if (time - mStartTime <= 86400000)
        {
            int day = mCalendar.get(Calendar.DATE);
            mCalendar.setTimeInMillis(time);
            // Only the day-of-month field is compared, which is enough here because the time is at
            // most 24 hours after the start.
            if (day == mCalendar.get(Calendar.DATE))
            {
                return time;
            }
            else
            {
                mCalendar.setTimeInMillis(mStartTime);
                OSTimeUtil.changeToStartOfDay(mCalendar);
            }
        }
        mCalendar.add(Calendar.DATE, 1);
        return mCalendar.getTimeInMillis();
    }
}
