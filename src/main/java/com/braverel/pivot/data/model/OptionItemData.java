/*
 * Represents one selectable option as an integer id and a description, with an optional attached
 * Serializable value. It can be bound from JSON under optionId and optionDescription, parcelled in
 * the order description, id, option, or Java-serialized under a fixed serialVersionUID.
 */
package com.braverel.pivot.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class OptionItemData implements Serializable, Parcelable
{

    /**
     * Fixed, so serialized instances stay readable as long as the field layout stays compatible.
     */
    private static final long                               serialVersionUID = 5166514285335951683L;
    @JsonProperty("optionDescription")
    @SerializedName("optionDescription")
    private String                                          mDescription;
    @JsonProperty("optionId")
    @SerializedName("optionId")
    private int    mOptionId        = 0;

    /**
     * Has no JSON annotation and travels in a parcel through writeSerializable, so every object it
     * refers to must itself be Serializable.
     */
    private Serializable mOption;

    public static final Parcelable.Creator<OptionItemData>  CREATOR = new Parcelable.Creator<OptionItemData>()
                                                                    {
                                                                        @Override
                                                                        public OptionItemData createFromParcel(Parcel source)
                                                                        {
                                                                            // Reads the fields in the same order writeToParcel
                                                                            // writes them, starting from an empty instance made
                                                                            // by the no-arg constructor.
                                                                            OptionItemData ret = new OptionItemData();
                                                                            ret.mDescription = source.readString();
                                                                            ret.mOptionId = source.readInt();
                                                                            ret.mOption = source.readSerializable();
                                                                            return ret;
                                                                        }

                                                                        @Override
                                                                        public OptionItemData[] newArray(int size)
                                                                        {
                                                                            return new OptionItemData[size];
                                                                        }
                                                                    };

    /**
     * Leaves the attached option null; set it afterwards with setOption when one is needed.
     */
    public static OptionItemData newInstance(int optionId, String description)
    {

        OptionItemData mTmp = new OptionItemData();
        mTmp.setDescription(description);
        mTmp.setOptionId(optionId);
        return mTmp;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public Serializable getOption()
    {
        return mOption;
    }

    public int getOptionId()
    {
        return mOptionId;
    }

    public void setDescription(String description)
    {
        mDescription = description;
    }

    public void setOption(Serializable option)
    {
        mOption = option;
    }

    public void setOptionId(int optionId)
    {
        mOptionId = optionId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mDescription);
        dest.writeInt(mOptionId);
        dest.writeSerializable(mOption);
    }

}
