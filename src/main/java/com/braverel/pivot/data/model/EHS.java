/*
 * Holds a set of hazard and safety selections: two single-choice fields and four multi-choice
 * lists, each entry an EHSOption, plus a lock flag and last-update data. The object is filled from
 * JSON by Jackson or rebuilt from an Android Parcel. The ...OptionIds getters flatten the
 * selections to plain ids, turning a missing field into BLANK_OPTION_ID or an empty list so
 * callers need no null checks. EHSFieldOptions is a JSON holder with one option list per category,
 * and EHSOption is the id and description pair both classes use. The parcel format is positional,
 * so writeToParcel and CREATOR must walk the fields in one order.
 */
package com.braverel.pivot.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class EHS implements Parcelable {

    @JsonProperty("machineGuarding")
    private EHSOption mMachineGuardingDes;

    @JsonProperty("energyHazard")
    private List<EHSOption> mEnergyHazard;

    @JsonProperty("lockOutTagOut")
    private EHSOption mLockOutTagOut;

    @JsonProperty("chemicalHazard")
    private List<EHSOption> mChemicalHazard;

    @JsonProperty("biosafetyHazard")
    private List<EHSOption> mBiosafetyHazard;

    @JsonProperty("radiologicalHazard")
    private List<EHSOption> mRadiologicalHazard;

    @JsonProperty("locked")
    private boolean mLocked;

    @JsonProperty("lastUpdatedBy")
    private String mLastUpdateBy;

    /**
     * Boxed Long so an absent date can stay null; the parcel code writes a presence byte for it.
     */
    @JsonProperty("lastUpdatedDate")
    private Long mLastUpdateDate;

    public List<EHSOption> getBiosafetyHazard() {
        return mBiosafetyHazard;
    }

    /**
     * Builds a new list on each call, so changing the result does not touch mBiosafetyHazard. A
     * null field gives an empty list rather than null; for example, options with ids 2 and 5 give
     * [2, 5].
     */
    public List<Integer> getBiosafetyHazardOptionIds() {
        List<Integer> options = new ArrayList<Integer>();
        if (mBiosafetyHazard == null) {
            return options;
        }

        for (EHSOption ehsOption : mBiosafetyHazard) {
            options.add(ehsOption.mOptionId);
        }

        return options;
    }

    public List<EHSOption> getChemicalHazard() {
        return mChemicalHazard;
    }

    /**
     * Same as getBiosafetyHazardOptionIds, for the chemical list.
     */
    public List<Integer> getChemicalHazardOptionIds() {
        List<Integer> options = new ArrayList<Integer>();
        if (mChemicalHazard == null) {
            return options;
        }

        for (EHSOption ehsOption : mChemicalHazard) {
            options.add(ehsOption.mOptionId);
        }

        return options;
    }

    public List<EHSOption> getEnergyHazard() {
        return mEnergyHazard;
    }

    /**
     * Same as getBiosafetyHazardOptionIds, for the energy list.
     */
    public List<Integer> getEnergyHazardOptionIds() {
        List<Integer> options = new ArrayList<Integer>();
        if (mEnergyHazard == null) {
            return options;
        }

        for (EHSOption ehsOption : mEnergyHazard) {
            options.add(ehsOption.mOptionId);
        }

        return options;
    }

    public String getLastUpdateBy() {
        return mLastUpdateBy;
    }

    public Long getLastUpdateDate() {
        return mLastUpdateDate;
    }

    public EHSOption getLockOutTagOut() {
        return mLockOutTagOut;
    }

    /**
     * Returns BLANK_OPTION_ID (0) when nothing is selected, so callers cannot tell an unset field
     * from an option whose id is 0.
     */
    public int getLockOutTagOutOptionId() {
        return (mLockOutTagOut == null) ? EHSOption.BLANK_OPTION_ID : mLockOutTagOut.mOptionId;
    }

    public EHSOption getMachineGuardingDes() {
        return mMachineGuardingDes;
    }

    /**
     * Uses the same null fallback as getLockOutTagOutOptionId.
     */
    public int getMachineGuardingOptionId() {
        return (mMachineGuardingDes == null) ? EHSOption.BLANK_OPTION_ID : mMachineGuardingDes.mOptionId;
    }

    public List<EHSOption> getRadiologicalHazard() {
        return mRadiologicalHazard;
    }

    /**
     * Same as getBiosafetyHazardOptionIds, for the radiological list.
     */
    public List<Integer> getRadiologicalHazardOptionIds() {
        List<Integer> options = new ArrayList<Integer>();
        if (mRadiologicalHazard == null) {
            return options;
        }

        for (EHSOption ehsOption : mRadiologicalHazard) {
            options.add(ehsOption.mOptionId);
        }

        return options;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public void setBiosafetyHazard(List<EHSOption> biosafetyHazard) {
        mBiosafetyHazard = biosafetyHazard;
    }

    public void setChemicalHazard(List<EHSOption> chemicalHazard) {
        mChemicalHazard = chemicalHazard;
    }

    public void setEnergyHazard(List<EHSOption> energyHazard) {
        mEnergyHazard = energyHazard;
    }

    public void setIsLocked(boolean isLocked) {
        mLocked = isLocked;
    }

    public void setLastUpdateBy(String lastUpdateBy) {
        mLastUpdateBy = lastUpdateBy;
    }

    public void setLastUpdateDate(Long lastUpdateDate) {
        mLastUpdateDate = lastUpdateDate;
    }

    public void setLockOutTagOut(EHSOption lockOutTagOut) {
        mLockOutTagOut = lockOutTagOut;
    }

    public void setMachineGuardingDes(EHSOption machineGuardingDes) {
        mMachineGuardingDes = machineGuardingDes;
    }

    public void setRadiologicalHazard(List<EHSOption> radiologicalHazard) {
        mRadiologicalHazard = radiologicalHazard;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the object's class along with its data, and a null option is
        // written as null and read back as null.
        dest.writeParcelable(mMachineGuardingDes, flags);
        // writeTypedList writes a count and then each element through EHSOption.writeToParcel.
        dest.writeTypedList(mEnergyHazard);
        dest.writeParcelable(mLockOutTagOut, flags);

        dest.writeTypedList(mChemicalHazard);
        dest.writeTypedList(mBiosafetyHazard);
        dest.writeTypedList(mRadiologicalHazard);

        // The boolean is stored as one byte, 1 or 0, and CREATOR reads it back as "not zero".
        dest.writeByte(mLocked ? (byte) 1 : (byte) 0);
        dest.writeString(mLastUpdateBy);
        // A marker byte comes before the long so that a null date can be told apart from any real
        // value, including 0. For example, null writes only 0, while 1500 writes 1 and then 1500.
        if (mLastUpdateDate == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mLastUpdateDate);
        }
    }

    public static final Parcelable.Creator<EHS> CREATOR = new Parcelable.Creator<EHS>() {
        @Override
        public EHS createFromParcel(Parcel source) {
            // Built with the no-argument constructor and filled field by field. The creator can
            // assign the private fields directly because it is declared inside EHS.
            EHS ehs = new EHS();

            // The class loader from EHSOption lets readParcelable resolve the class name that
            // writeParcelable recorded.
            ehs.mMachineGuardingDes = source.readParcelable(EHSOption.class.getClassLoader());
            // readTypedList fills an existing list, so a fresh ArrayList is installed first; this
            // leaves all four list fields non-null after unparceling.
            ehs.mEnergyHazard = new ArrayList<EHSOption>();
            source.readTypedList(ehs.mEnergyHazard, EHSOption.CREATOR);

            ehs.mLockOutTagOut = source.readParcelable(EHSOption.class.getClassLoader());
            ehs.mChemicalHazard = new ArrayList<EHSOption>();
            source.readTypedList(ehs.mChemicalHazard, EHSOption.CREATOR);

            ehs.mBiosafetyHazard = new ArrayList<EHSOption>();
            source.readTypedList(ehs.mBiosafetyHazard, EHSOption.CREATOR);
            ehs.mRadiologicalHazard = new ArrayList<EHSOption>();
            source.readTypedList(ehs.mRadiologicalHazard, EHSOption.CREATOR);

            ehs.mLocked = source.readByte() != 0;
            ehs.mLastUpdateBy = source.readString();

            // Reads the marker byte first; 0 means no long follows, which matches writeToParcel.
            ehs.mLastUpdateDate = (source.readByte() == 0) ? null : Long.valueOf(source.readLong());

            return ehs;
        }

        @Override
        public EHS[] newArray(int size) {
            return new EHS[size];
        }
    };

    /**
     * Serializable JSON holder with one list of EHSOption per category; unlike EHS, it has no
     * parcel support.
     */
    public static class EHSFieldOptions implements Serializable {
        private static final long serialVersionUID = -4775467245580368417L;

        @JsonProperty("machineGuardingOptions")
        public List<EHSOption> machineGuardingOptions;

        @JsonProperty("lockOutTagOutOptions")
        public List<EHSOption> lockOutTagOutOptions;

        @JsonProperty("energyHazardOptions")
        public List<EHSOption> energyHazardOptions;

        @JsonProperty("chemicalHazardOptions")
        public List<EHSOption> chemicalHazardOptions;

        @JsonProperty("biosafetyHazardOptions")
        public List<EHSOption> biosafetyHazardOptions;

        @JsonProperty("radiologicalHazardOptions")
        public List<EHSOption> radiologicalHazardOptions;
    }

    public static class EHSOption implements Parcelable, Serializable {
        private static final long serialVersionUID = 8322306946765307333L;

        /**
         * An id separate from BLANK_OPTION_ID; no code in this class assigns it.
         */
        public static final int NA_OPTION_ID = -1;

        public static final int BLANK_OPTION_ID = 0;

        @JsonProperty("optionDescription")
        private String mDescription;

        /**
         * Starts at BLANK_OPTION_ID, so an option built without an id, for example from JSON that
         * lacks "optionId", reads as blank.
         */
        @JsonProperty("optionId")
        private int mOptionId = BLANK_OPTION_ID;

        public EHSOption() {
        }

        public String getDescription() {
            return mDescription;
        }

        public int getOptionId() {
            return mOptionId;
        }

        public void setDescription(String description) {
            mDescription = description;
        }

        public void setOptionId(int optionId) {
            mOptionId = optionId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mDescription);
            dest.writeInt(mOptionId);
        }

        /**
         * EHS's readTypedList calls use this creator to rebuild each list element.
         */
        public static final Parcelable.Creator<EHSOption> CREATOR = new Parcelable.Creator<EHSOption>() {
            @Override
            public EHSOption createFromParcel(Parcel source) {
                EHSOption option = new EHSOption();
                option.mDescription = source.readString();
                option.mOptionId = source.readInt();

                return option;
            }

            @Override
            public EHSOption[] newArray(int size) {
                return new EHSOption[size];
            }
        };
    }
}
