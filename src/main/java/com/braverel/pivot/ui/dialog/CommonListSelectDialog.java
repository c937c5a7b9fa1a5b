/*
 * Shows a list of options; tapping one dismisses the dialog and reports the chosen OptionItemData
 * and its position.
 */
package com.braverel.pivot.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.OptionItemData;

import java.util.ArrayList;

/**
 * Title and items live in the arguments bundle, and putParcelableArrayList requires the items to
 * be Parcelable. The select listener is a plain field, so it is null after a system re-creation.
 */
public class CommonListSelectDialog extends BaseDialog {

    private ArrayList<OptionItemData> mItems;
    private DialogPresentInterface.DialogItemSelectListener mItemSelectListener;

    public static CommonListSelectDialog newInstance(String title, ArrayList<OptionItemData> items,
            DialogPresentInterface.DialogItemSelectListener listener) {
        CommonListSelectDialog dialog = new CommonListSelectDialog();
        dialog.mItemSelectListener = listener;
        Bundle args = new Bundle();
        args.putString("com.braverel.pivot.ui.dialog.ARGS_KEY_TITLE", title);
        args.putParcelableArrayList("com.braverel.pivot.ui.dialog.ARGS_KEY_ITEMS", items);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("com.braverel.pivot.ui.dialog.ARGS_KEY_TITLE");
        // The list is kept in mItems so the click handler can map a row index back to its item.
        mItems = getArguments().getParcelableArrayList("com.braverel.pivot.ui.dialog.ARGS_KEY_ITEMS");
        // A null list gives an empty array, which shows a dialog with no rows.
        String[] descriptions = new String[mItems == null ? 0 : mItems.size()];
        for (int i = 0; i < descriptions.length; i++) {
            // Row i shows the description of item i, so the index from a click is also the item's
            // index.
            descriptions[i] = mItems.get(i).getDescription();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A null or empty title sets no title at all.
        if (!StrUtil.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setItems(descriptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mItemSelectListener != null) {
                    // which is the tapped row. Example: tapping the third row passes mItems.get(2)
                    // and 2.
                    mItemSelectListener.onSelectItem(dialog, mItems.get(which), which);
                }
            }
        });
        return builder.create();
    }
}
