/*
 * Holds the list of system components parsed from a response's "componentTags" array, each as a
 * SystemComponent that can be passed through an Android Parcel. SystemComponent carries string
 * identifiers plus a nested ADCRequestInfo. Both classes write and read their fields in one fixed
 * order, so a Parcel round trip rebuilds the same values. The no-argument constructors let the
 * JSON mapper create the objects, while the Parcel constructors serve the CREATOR objects.
 */
package com.braverel.pivot.data.parser.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.braverel.pivot.common.StrUtil;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetSystemComponentsResponse extends ResponseData {
    @JsonProperty("componentTags")
    private List<SystemComponent> mAllComponents = null;

    /**
     * Returns null when the response had no "componentTags" key, because the field starts as null
     * and no setter exists in this class.
     */
    public List<SystemComponent> getAllComponents () {
        return mAllComponents;
    }

    /**
     * Nested counter object read from "adcRequestInfo"; in a Parcel it flattens to a single int.
     */
    public static class ADCRequestInfo implements Parcelable {
        @JsonProperty("DeleteRequestCount")
        private int DeleteRequestCount;

        /**
         * Reads the single int written by writeToParcel; the two methods must change together if a
         * field is added.
         */
        protected ADCRequestInfo(Parcel in) {
            DeleteRequestCount = in.readInt();
        }

        public int getDeleteRequestCount () {
            return DeleteRequestCount;
        }

        @Override
        public int describeContents () {
            return 0;
        }

        @Override
        public void writeToParcel (Parcel dest, int flags) {
            dest.writeInt(DeleteRequestCount);
        }

        public static final Creator<ADCRequestInfo> CREATOR = new Creator<ADCRequestInfo>() {
            @Override
            public ADCRequestInfo createFromParcel (Parcel in) {
                return new ADCRequestInfo(in);
            }

            @Override
            public ADCRequestInfo[] newArray (int size) {
                return new ADCRequestInfo[size];
            }
        };

        /**
         * Lets the JSON mapper create the object; DeleteRequestCount stays 0 unless the JSON sets
         * it.
         */
        public ADCRequestInfo() {
        }
    }

    public static class SystemComponent implements Parcelable {
        @JsonProperty("oneSourceTag")
        private String mTagNum;
        @JsonProperty("equipmentId")
        private String equipmentId;
        @JsonProperty("nickName")
        private String mNickName;
        @JsonProperty("model")
        private String mModel;
        @JsonProperty("MFG")
        private String mMFG;
        @JsonProperty("dtype")
        private String mDeviceType;
        @JsonProperty("SN")
        private String SN;
        @JsonProperty("adcRequestInfo")
        private ADCRequestInfo adcRequestInfo;

        public SystemComponent() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them, seven strings and then the
         * nested ADCRequestInfo; reordering either side shifts every later value.
         */
        protected SystemComponent(Parcel in) {
            mTagNum = in.readString();
            equipmentId = in.readString();
            mNickName = in.readString();
            mModel = in.readString();
            mMFG = in.readString();
            mDeviceType = in.readString();
            SN = in.readString();
            // The class loader is passed so the Parcel can find ADCRequestInfo.CREATOR when
            // rebuilding the nested object.
            adcRequestInfo = in.readParcelable(ADCRequestInfo.class.getClassLoader());
        }

        @Override
        public int describeContents () {
            return 0;
        }

        @Override
        public void writeToParcel (Parcel dest, int flags) {
            dest.writeString(mTagNum);
            dest.writeString(equipmentId);
            dest.writeString(mNickName);
            dest.writeString(mModel);
            dest.writeString(mMFG);
            dest.writeString(mDeviceType);
            dest.writeString(SN);
            // Passes the caller's flags on to the nested object's writeToParcel.
            dest.writeParcelable(adcRequestInfo, flags);
        }

        public static final Creator<SystemComponent> CREATOR = new Creator<SystemComponent>() {
            @Override
            public SystemComponent createFromParcel (Parcel in) {
                return new SystemComponent(in);
            }

            @Override
            public SystemComponent[] newArray (int size) {
                return new SystemComponent[size];
            }
        };

        public ADCRequestInfo getAdcRequestInfo () {
            return adcRequestInfo;
        }

        public String getDeviceType () {
            return mDeviceType;
        }

        public String getEquipmentId () {
            return equipmentId;
        }

        public String getMFG () {
            return mMFG;
        }

        public String getModel () {
            return mModel;
        }

        /**
         * Falls back to the tag number when StrUtil.isEmpty reports the nickname empty, and stores
         * it, so later calls and a later writeToParcel carry the tag number too; for example,
         * nickName "" with oneSourceTag "T1" yields "T1" from then on.
         */
        public String getNickName () {
            if (StrUtil.isEmpty(mNickName)) {
                mNickName = mTagNum;
            }
            return mNickName;
        }

        public String getSN () {
            return SN;
        }

        public String getTagNum () {
            return mTagNum;
        }

        public void setAdcRequestInfo (ADCRequestInfo adcRequestInfo) {
            this.adcRequestInfo = adcRequestInfo;
        }

        public void setModel (String model) {
            mModel = model;
        }

        public void setSN (String SN) {
            this.SN = SN;
        }

    }

}
