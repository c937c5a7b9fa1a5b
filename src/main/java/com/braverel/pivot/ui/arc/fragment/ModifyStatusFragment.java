/*
 * Lets the user change an equipment request's status, choose the To and CC recipient groups, edit
 * the notes sent with them and flag assignment to the customer, writing each choice straight into
 * the status-change item of the ARCEquipmentDetail given to getInstance. The host supplies the
 * status and group option lists through refreshView, which may run before or after onViewCreated;
 * whichever runs second builds the list adapters over the detail's To and CC lists and shows the
 * current status and group. Clicks open selection dialogs whose listeners rebuild those recipient
 * lists, and text watchers copy trimmed note and comment text into the detail as it is typed.
 */
package com.braverel.pivot.ui.arc.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.braverel.pivot.R;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.ARCEquipmentDetail;
import com.braverel.pivot.data.model.ARCStatusItem;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.data.model.UserGroup;
import com.braverel.pivot.data.model.UserGroupItem;
import com.braverel.pivot.ui.BaseFragment;
import com.braverel.pivot.ui.arc.ARCLogActivity;
import com.braverel.pivot.ui.arc.NotifyUserActivity;
import com.braverel.pivot.ui.arc.adapter.ScrollListViewAdapter;
import com.braverel.pivot.ui.arc.common.ClearEditText;
import com.braverel.pivot.ui.arc.common.ScrollListView;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Click handlers edit the detail's To and CC lists in place and then call notifyDataSetChanged on
 * the adapters that refreshView built from those same list objects.
 */
public class ModifyStatusFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key under which getInstance stores the page name.
     */
    private static final String PAGE_NAME_KEY = "PAGE_NAME_KEY";
    /**
     * Dialog rows built by initOptionList from modifyStatusOption; each row's option id is its
     * index in that list, which is how a dialog pick is mapped back to its ARCStatusItem.
     */
    private ArrayList<OptionItemData> statusOption = new ArrayList<>();

    /**
     * Dialog rows built from modifyGroupToOption, shared by both the To and the CC group dialogs.
     */
    private ArrayList<OptionItemData> groupToOption = new ArrayList<>();
    /**
     * Raw status choices set by refreshView; while this is null the status dialog does not open.
     */
    public List<ARCStatusItem> modifyStatusOption;
    /**
     * Raw group choices set by refreshView; while this is null neither group dialog opens.
     */
    public List<UserGroup> modifyGroupToOption;
    private ARCEquipmentDetail details;
    /**
     * True after a click on either assign-to-customer box leaves at least one of the two checked;
     * public so the host can read it.
     */
    public boolean assignToCustomerChanged = false;

    /**
     * Cached by setDetails and passed to NotifyUserActivity; assignedUser takes the group name,
     * while endUser and labManager take email addresses.
     */
    private String assignedUser;
    private String endUser;
    private String labManager;

    private LinearLayout selectStatus;
    private LinearLayout selectGroupTo;
    private LinearLayout notifyUser;
    private LinearLayout selectGroupCC;
    private LinearLayout assignCustomer;
    private CheckBox assignCustomerRequestor;
    private CheckBox assignCustomerFinancialApprover;
    private ClearEditText assignCustomerComment;
    private ScrollListView mToList;
    private ScrollListView mCCList;
    private ScrollListViewAdapter mToAdapter;
    private ScrollListViewAdapter mCCAdapter;
    private ClearEditText mToNote;
    private ClearEditText mCCNote;
    private TextView status;
    private TextView statusNote;
    private TextView groupTo;
    private TextView groupCC;
    private TextView log;
    private TextView tosError;
    /**
     * Kept in a field so setToNote can detach it while filling the box from code.
     */
    private TextWatcher toNoteTextWatch;
    private TextWatcher assignCommentWatch;

    /**
     * The page name goes into the arguments bundle, but the detail is handed over through
     * setDetails, which reads the detail's equipment details at once, so detail must not be null.
     */
    public static ModifyStatusFragment getInstance(ARCEquipmentDetail detail, String pageName) {
        Bundle data = new Bundle();
        data.putString(PAGE_NAME_KEY, pageName);
        ModifyStatusFragment fragment = new ModifyStatusFragment();
        fragment.setArguments(data);
        fragment.setDetails(detail);
        return fragment;
    }

    /**
     * Detaches the watcher while setting the text, so a fill from code does not pass through
     * onTextChanged into the detail's To note. Callers that need the detail updated set it
     * themselves, as the group-To listener does.
     */
    private void setToNote(String text) {
        mToNote.removeTextChangedListener(toNoteTextWatch);
        mToNote.setText(StrUtil.strNotNull(text));
        mToNote.addTextChangedListener(toNoteTextWatch);
    }

    /**
     * Drops both raw option lists so the status and group dialogs stay closed until refreshView
     * supplies new ones; the dialog rows already built are left as they are.
     */
    public void clearStatusGroup() {
        modifyStatusOption = null;
        modifyGroupToOption = null;
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.layout_arc_modify_status;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    /**
     * Rebuilds dialog rows from each raw list that is non-null, numbering them from zero in list
     * order: groups [A, B] give A with id 0 and B with id 1, so picking B reads
     * modifyGroupToOption.get(1). A null list keeps its previous rows. Each dialog calls this
     * first so its rows match the current lists.
     */
    public void initOptionList() {
        if (modifyGroupToOption != null) {
            groupToOption.clear();
            int indexGroup = 0;
            for (UserGroup item : modifyGroupToOption) {
                OptionItemData optionItem = new OptionItemData();
                optionItem.setDescription(item.getName());
                optionItem.setOptionId(indexGroup);
                groupToOption.add(optionItem);
                indexGroup++;
            }
        }

        if (modifyStatusOption != null) {
            statusOption.clear();
            int indexStatus = 0;
            for (ARCStatusItem item : modifyStatusOption) {
                OptionItemData optionItem = new OptionItemData();
                optionItem.setDescription(item.getName());
                optionItem.setOptionId(indexStatus);
                statusOption.add(optionItem);
                indexStatus++;
            }
        }
    }

    @Override
    public void onClick(View v) {
        DialogPresentInterface.DialogItemSelectListener dialogItemTextView;
        Intent changeIntent;
        switch (v.getId()) {
            // A status pick only updates the label and the detail's status UUID; the notify and
            // assign-customer rows are shown or hidden only by refreshView.
            case R.id.arc_modify_select_status:
                if (modifyStatusOption == null)
                    break;

                initOptionList();
                dialogItemTextView = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object item, int type) {
                        status.setText(((OptionItemData)item).getDescription());
                        // The option id is the index set in initOptionList; UUID.fromString throws
                        // IllegalArgumentException if the item id is not in UUID form.
                        ARCStatusItem selectItem =  modifyStatusOption.get(((OptionItemData)item).getOptionId());
                        details.getStatusChangeItem().setStatus(UUID.fromString(selectItem.getId()));
                    }
                };
                showListSelectDialog("", statusOption, dialogItemTextView);
                break;
            case R.id.arc_modify_select_groupto:

                if (modifyGroupToOption == null) {
                    break;
                }
                initOptionList();
                dialogItemTextView = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object item, int type) {
                        groupTo.setText(((OptionItemData) item).getDescription());
                        UserGroup selectItem = modifyGroupToOption.get(((OptionItemData) item).getOptionId());
                        details.getStatusChangeItem().setUserGroup(UUID.fromString(selectItem.getId()));
                        // The To list is emptied and rebuilt from the chosen group, so any
                        // recipients added earlier, including those from the assign-customer
                        // boxes, are dropped.
                        details.getStatusChangeItem().getToList().clear();
                        // Ids are upper-cased before matching, here and in the CC branch below.
                        if (selectItem.getId().toUpperCase().equals("5E145E38-51D7-4DB0-AD22-3AEF9105DC46")) {
                            // The first hard-coded group sends only to the equipment contact
                            // email, and only when StrUtil.isEmail accepts it.
                            if(StrUtil.isEmail(details.getEquipmentDetails().getContactEmail())){
                                details.getStatusChangeItem().getToList().add(details.getEquipmentDetails().getContactEmail());
                            }
                        }else if (selectItem.getId().toUpperCase().equals("5747D5AF-7521-45AF-BEE8-A070A5B3654F")) {
                            // The second hard-coded group sends only to the lab manager email.
                            if(StrUtil.isEmail(details.getEquipmentDetails().getmLabManagerEmail())){
                                details.getStatusChangeItem().getToList().add(details.getEquipmentDetails().getmLabManagerEmail());
                            }

                        }else if (selectItem.getId().toUpperCase().equals("426FD346-4FDB-41DA-8B7B-F1CFC22B60D8")) {
                            // The third hard-coded group takes both addresses, the lab manager
                            // only when it differs from the contact ignoring case, so one person
                            // holding both roles appears once.
                            if(StrUtil.isEmail(details.getEquipmentDetails().getContactEmail())){
                                details.getStatusChangeItem().getToList().add(details.getEquipmentDetails().getContactEmail());
                            }
                            if(StrUtil.isEmail(details.getEquipmentDetails().getmLabManagerEmail())&&
                                    !details.getEquipmentDetails().getmLabManagerEmail().equalsIgnoreCase(details.getEquipmentDetails().getContactEmail())){
                                details.getStatusChangeItem().getToList().add(details.getEquipmentDetails().getmLabManagerEmail());
                            }

                        }else{
                            // Any other group adds its members' emails, each inserted at index 0,
                            // so they end up reversed: members x, y, z give [z, y, x]. These
                            // emails do not go through isEmail.
                            for(UserGroupItem groupItem : selectItem.getItems()){
                                details.getStatusChangeItem().getToList().add(0, groupItem.getEmail());
                            }
                        }
                        // A trailing empty entry is always appended, in line with the single empty
                        // entry refreshView puts in an empty list; members x and y end as [y, x,
                        // ""].
                        details.getStatusChangeItem().getToList().add("");
                        // The detail's To note is set here because setToNote below bypasses the
                        // watcher.
                        details.getStatusChangeItem().setToNote(StrUtil.strNotNull(selectItem.getNote()));
                        setToNote(selectItem.getNote());
                        mToAdapter.notifyDataSetChanged();
                    }
                };
                showListSelectDialog("", groupToOption, dialogItemTextView);
                break;
            case R.id.arc_modify_select_groupcc:
                if (modifyGroupToOption == null)
                    break;

                initOptionList();
                dialogItemTextView = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object item, int type) {
                        groupCC.setText(((OptionItemData) item).getDescription());
                        UserGroup selectItem = modifyGroupToOption.get(((OptionItemData) item).getOptionId());
                        // Same shape as the To branch with other sources: the first hard-coded
                        // group CCs the logged-in user's email from UserManager, the second the
                        // lab manager, the third only the contact. No group id is stored for CC.
                        details.getStatusChangeItem().getCCList().clear();
                        if (selectItem.getId().toUpperCase().equals("5E145E38-51D7-4DB0-AD22-3AEF9105DC46")) {
                            String userEmail = UserManager.getInstance().getLoginUser().getUserEmail();
                            if (StrUtil.isEmail(userEmail)) {
                                details.getStatusChangeItem().getCCList().add(userEmail);
                            }
                        } else if (selectItem.getId().toUpperCase().equals("5747D5AF-7521-45AF-BEE8-A070A5B3654F")) {
                            if (StrUtil.isEmail(details.getEquipmentDetails().getmLabManagerEmail())) {
                                details.getStatusChangeItem().getCCList().add(details.getEquipmentDetails().getmLabManagerEmail());
                            }
                        } else if (selectItem.getId().toUpperCase().equals("426FD346-4FDB-41DA-8B7B-F1CFC22B60D8")) {
                            if (StrUtil.isEmail(details.getEquipmentDetails().getContactEmail())) {
                                details.getStatusChangeItem().getCCList().add(details.getEquipmentDetails().getContactEmail());
                            }
                        } else {
                            for (UserGroupItem groupItem : selectItem.getItems()) {
                                details.getStatusChangeItem().getCCList().add(0, groupItem.getEmail());
                            }
                        }
                        details.getStatusChangeItem().getCCList().add("");
                        details.getStatusChangeItem().setCCNote(StrUtil.strNotNull(selectItem.getNote()));
                        // Unlike the To note, this text is set with its watcher still attached, so
                        // onTextChanged also writes the trimmed note into the detail's CC note
                        // right after setCCNote above.
                        mCCNote.setText(StrUtil.strNotNull(selectItem.getNote()));
                        mCCAdapter.notifyDataSetChanged();
                    }
                };
                showListSelectDialog("", groupToOption, dialogItemTextView);
                break;
            case R.id.arc_modify_status_log:
                // Hands the detail's status-change log to ARCLogActivity as a parcelable list.
                changeIntent = new Intent(getContext(), ARCLogActivity.class);
                changeIntent.putParcelableArrayListExtra(ARCLogActivity.KEY_ARC_LOG, details.getStatusChangeLog());
                startActivity(changeIntent);
                break;
            case R.id.arc_modify_notify_user:
                // Reachable only after refreshView gave this row its click listener; passes the
                // request type and id plus the three values cached by setDetails.
                changeIntent = new Intent(getContext(), NotifyUserActivity.class);
                changeIntent.putExtra(NotifyUserActivity.KEY_REQUEST_TYPE, details.getRequestType());
                changeIntent.putExtra(NotifyUserActivity.KEY_REQUEST_ID, details.getRequestId());
                changeIntent.putExtra(NotifyUserActivity.KEY_ASSIGNED_USER_NAME, assignedUser);
                changeIntent.putExtra(NotifyUserActivity.KEY_END_USER_NAME, endUser);
                changeIntent.putExtra(NotifyUserActivity.KEY_LAB_MANAGER_NAME, labManager);
                startActivity(changeIntent);
                break;
            case R.id.arc_modify_assign_customer_requestor:
            case R.id.arc_modify_assign_customer_financial_approver:
                // Both boxes share one path: the flag and the detail's customer type are
                // recomputed from the current states of both boxes, then the clicked box's person
                // is put at the front of the To list. This runs on check and uncheck alike and
                // adds the address only when it is valid and absent.
                assignToCustomerChanged = assignCustomerRequestor.isChecked()||assignCustomerFinancialApprover.isChecked();
                details.setAssignToCustomerType(assignCustomerRequestor.isChecked(),assignCustomerFinancialApprover.isChecked());
                if(details.getStatusChangeItem().getToList()!=null){
                    if(v.getId()==R.id.arc_modify_assign_customer_requestor){
                        // The requestor box uses the email of the detail's creator, which must be
                        // non-null before its email is read.
                        if(details.getCreateBy()!=null && StrUtil.isEmail(details.getCreateBy().getEmail()))
                        if(!details.getStatusChangeItem().getToList().contains(details.getCreateBy().getEmail())){
                            details.getStatusChangeItem().getToList().add(0, details.getCreateBy().getEmail());
                            mToAdapter.notifyDataSetChanged();
                        }
                    }else{
                        // The financial-approver box uses the lab manager email.
                        if(StrUtil.isEmail(details.getEquipmentDetails().getmLabManagerEmail()))
                        if(!details.getStatusChangeItem().getToList().contains(details.getEquipmentDetails().getmLabManagerEmail())){
                            details.getStatusChangeItem().getToList().add(0, details.getEquipmentDetails().getmLabManagerEmail());
                            mToAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        selectStatus = (LinearLayout) view.findViewById(R.id.arc_modify_select_status);
        selectGroupTo = (LinearLayout) view.findViewById(R.id.arc_modify_select_groupto);
        selectGroupCC = (LinearLayout) view.findViewById(R.id.arc_modify_select_groupcc);
        mToList = (ScrollListView) view.findViewById(R.id.arc_modify_tos);
        mToList = (ScrollListView) view.findViewById(R.id.arc_modify_tos);
        mCCList = (ScrollListView) view.findViewById(R.id.arc_modify_ccs);
        mToNote = (ClearEditText) view.findViewById(R.id.arc_modify_to_note);
        mCCNote = (ClearEditText) view.findViewById(R.id.arc_modify_cc_note);
        status = (TextView) view.findViewById(R.id.arc_modify_status);
        statusNote = (TextView) view.findViewById(R.id.arc_modify_status_note);
        log = (TextView) view.findViewById(R.id.arc_modify_status_log);
        groupTo = (TextView) view.findViewById(R.id.arc_modify_groupto);
        groupCC = (TextView) view.findViewById(R.id.arc_modify_groupcc);
        notifyUser = (LinearLayout)view.findViewById(R.id.arc_modify_notify_user);
        assignCustomer = (LinearLayout)view.findViewById(R.id.arc_modify_assign_customer);
        assignCustomerRequestor = (CheckBox)view.findViewById(R.id.arc_modify_assign_customer_requestor);
        assignCustomerFinancialApprover = (CheckBox)view.findViewById(R.id.arc_modify_assign_customer_financial_approver);
        assignCustomerComment = (ClearEditText)view.findViewById(R.id.arc_modify_assign_customer_comment);
        tosError = (TextView) view.findViewById(R.id.arc_modify_tos_error);
        selectStatus.setOnClickListener(this);
        selectGroupTo.setOnClickListener(this);
        selectGroupCC.setOnClickListener(this);
        log.setOnClickListener(this);
        assignCustomerRequestor.setOnClickListener(this);
        assignCustomerFinancialApprover.setOnClickListener(this);

        // Writes the trimmed To note into the detail on each change, so details must be set before
        // the user types.
        toNoteTextWatch = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                details.getStatusChangeItem().setToNote(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // Writes the trimmed assign-to-customer comment into the detail on each change.
        assignCommentWatch = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                details.setComment(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        mToNote.addTextChangedListener(toNoteTextWatch);

        // This watcher is not kept in a field, so unlike the To note watcher it cannot be
        // detached.
        mCCNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                details.getStatusChangeItem().setCCNote(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        assignCustomerComment.addTextChangedListener(assignCommentWatch);
        // The rerun depends only on the status list; a group list on its own does not trigger it.
        if (modifyStatusOption != null) {
            refreshView(modifyStatusOption, modifyGroupToOption);
        }
    }

    /**
     * Both lists are stored at once on the calling thread; the view work goes in a Runnable passed
     * to ThreadUtils.runOnUiThread.
     */
    public void refreshView(final List<ARCStatusItem> modifyStatusOption, List<UserGroup> modifyGroupToOption) {
        this.modifyStatusOption = modifyStatusOption;
        this.modifyGroupToOption = modifyGroupToOption;

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Before the page's view exists there is nothing to fill; onViewCreated refreshes.
                if (mToList == null) {
                    return;
                }
                // A null or empty recipient list is replaced by a new list holding one empty
                // string, so each adapter has at least one row.
                if (details != null && (details.getStatusChangeItem().getToList() == null
                        || details.getStatusChangeItem().getToList().size() == 0)) {
                    details.getStatusChangeItem().setToList(new ArrayList<String>());
                    details.getStatusChangeItem().getToList().add("");
                }

                if (details != null && (details.getStatusChangeItem().getCCList() == null
                        || details.getStatusChangeItem().getCCList().size() == 0)) {
                    details.getStatusChangeItem().setCCList(new ArrayList<String>());
                    details.getStatusChangeItem().getCCList().add("");
                }

                // The To adapter gets true and the CC adapter false as third argument; both wrap
                // the detail's lists, which is why the dialog listeners call notifyDataSetChanged
                // on them.
                mToAdapter = new ScrollListViewAdapter(getContext(), details.getStatusChangeItem().getToList(), true, false);
                mToList.setAdapter(mToAdapter);
                mCCAdapter = new ScrollListViewAdapter(getContext(), details.getStatusChangeItem().getCCList(), false, false);
                mCCList.setAdapter(mCCAdapter);

                // The notify row is shown unless the status is one of the two listed ids; the
                // assign-customer row also stays hidden for a third id added to the same list. The
                // ids are stored upper-case, so the status UUID is upper-cased before contains. A
                // match does not hide either row here; only the fallback below hides them.
                if (details.getStatusChangeItem().getStatus() != null) {
                    List<String> noNotifyUserList=new ArrayList<String>();
                    noNotifyUserList.add("30834056-B55C-45BB-BBBD-9A13895A12DD");
                    noNotifyUserList.add("00000000-0000-0000-0000-000000000000");
                    if(!noNotifyUserList.contains(details.getStatusChangeItem().getStatus().toString().toUpperCase())) {
                        notifyUser.setVisibility(View.VISIBLE);
                        notifyUser.setOnClickListener(ModifyStatusFragment.this);
                    }
                    noNotifyUserList.add("3AA67B71-A4F3-4944-A8D9-267BB92563FD");
                    if(details.getStatusChangeItem().getStatus()!=null&&!noNotifyUserList.contains(details.getStatusChangeItem().getStatus().toString().toUpperCase())) {
                        assignCustomer.setVisibility(View.VISIBLE);
                    }
                }

                // The label takes the name of the option whose id equals the status ignoring case;
                // with no match, or a null status or option list, hasStatus stays false.
                boolean hasStatus = false;
                statusNote.setVisibility(View.GONE);
                if (details.getStatusChangeItem().getStatus() != null && modifyStatusOption != null) {
                    for (ARCStatusItem item : modifyStatusOption) {
                        if (item.getId().equalsIgnoreCase(details.getStatusChangeItem().getStatus().toString())) {
                            status.setText(item.getName());
                            hasStatus = true;
                        }
                    }
                }

                if (!hasStatus) {
                    // Fall back to the OPEN status when the current one is not among the options
                    details.getStatusChangeItem().setStatus(UUID.fromString("30834056-B55C-45BB-BBBD-9A13895A12DD"));
                    status.setText("OPEN");
                    // The fallback also shows the status note and hides both rows, removing the
                    // notify listener, so a status that is not among the options cannot be
                    // notified or assigned.
                    statusNote.setVisibility(View.VISIBLE);
                    notifyUser.setVisibility(View.GONE);
                    notifyUser.setOnClickListener(null);
                    assignCustomer.setVisibility(View.GONE);
                }

                // The To group label and note box are restored from the matching group; setToNote
                // fills only the box, leaving the detail's stored To note as it is.
                if (details.getStatusChangeItem().getUserGroup() != null && modifyGroupToOption != null) {
                    for (UserGroup item : modifyGroupToOption) {
                        if (item.getId().equalsIgnoreCase(details.getStatusChangeItem().getUserGroup().toString())) {
                            groupTo.setText(item.getName());
                            setToNote(item.getNote());
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the detail's own status and group names in the two labels without touching the
     * status-change item; needs onViewCreated to have run so the labels exist.
     */
    public void setDefaultStatusGroup(){
        status.setText(details.getInternalStatusName());
        groupTo.setText(details.getUserGroupName());
    }

    /**
     * The group name and the two emails are copied when this is called; these fields are not
     * updated later, and they are what the notify screen receives.
     */
    public void setDetails(ARCEquipmentDetail details) {
        this.details = details;
        assignedUser = details.getUserGroupName();
        endUser = details.getEquipmentDetails().getContactEmail();
        labManager = details.getEquipmentDetails().getmLabManagerEmail();
    }

    /**
     * tosError is bound in onViewCreated, so this must not be called before the view exists.
     */
    public void setErrorVisible(boolean isShowError) {
        tosError.setVisibility(isShowError ? View.VISIBLE : View.GONE);
    }
}
