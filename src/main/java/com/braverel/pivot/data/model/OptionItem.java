package com.braverel.pivot.data.model;

/**
 * Option item identified by a code; its description is the display name, and the code, not the
 * option id, is the value stored for it.
 */
public class OptionItem extends OptionItemData {
    private String code;
    private String displayName;

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getDescription() {
        return getDisplayName();
    }
}
