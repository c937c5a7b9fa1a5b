/*
 * Describes one push-notification setting as a title, a description, a numeric type and an on/off
 * flag. Each field is mapped to the same JSON key for both Jackson and Gson, so either library can
 * read or write it.
 */
package com.braverel.pivot.data.model;

import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonProperty;

public class OSPushSettingsItem
{

    @JsonProperty(OSPushSettingsItem.PUSH_SETTINGS_ENABLE)
    @SerializedName(OSPushSettingsItem.PUSH_SETTINGS_ENABLE)
    private boolean mEnable;

    @JsonProperty(OSPushSettingsItem.PUSH_SETTINGS_SETTING_DESC)
    @SerializedName(OSPushSettingsItem.PUSH_SETTINGS_SETTING_DESC)
    private String  mSettingDescription;

    @JsonProperty(OSPushSettingsItem.PUSH_SETTINGS_SETTING_TITLE)
    @SerializedName(OSPushSettingsItem.PUSH_SETTINGS_SETTING_TITLE)
    private String  mSettingTitle;

    /**
     * Kept as a plain int; no values for it are defined in this class.
     */
    @JsonProperty(OSPushSettingsItem.PUSH_SETTINGS_TYPE)
    @SerializedName(OSPushSettingsItem.PUSH_SETTINGS_TYPE)
    private int     mType;

    /**
     * These are compile-time constants, so the annotations above may refer to them before their
     * declaration. Changing a value changes the JSON key for both libraries at once.
     */
    private static final String PUSH_SETTINGS_ENABLE           = "enable";
    private static final String PUSH_SETTINGS_SETTING_DESC     = "settingDescription";
    private static final String PUSH_SETTINGS_SETTING_TITLE    = "settingTitle";
    private static final String PUSH_SETTINGS_TYPE             = "type";

    public String getSettingDescription()
    {
        return this.mSettingDescription;
    }

    public String getSettingTitle()
    {
        return this.mSettingTitle;
    }

    public int getType()
    {
        return this.mType;
    }

    public boolean isEnable()
    {
        return this.mEnable;
    }

    public void setEnable(boolean enable)
    {
        this.mEnable = enable;
    }

    public void setSettingDescription(String settingDescription)
    {
        this.mSettingDescription = settingDescription;
    }

    public void setSettingTitle(String settingTitle)
    {
        this.mSettingTitle = settingTitle;
    }

    public void setType(int type)
    {
        this.mType = type;
    }

}
