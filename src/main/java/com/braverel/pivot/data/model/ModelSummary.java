/*
 * Holds one equipment model's descriptive data as received as JSON, through Jackson field
 * annotations, and passed between Android components as a Parcelable. Parcelling goes through
 * writeToParcel on the sending side and the protected constructor, reached through CREATOR, on the
 * receiving side. Both walk the same fixed field sequence, so a field added to one must be added
 * to the other at the same position. Id, vendor, lastUpdateTime and the two sap names have getters
 * but no setters, so outside this class they are filled only by JSON binding or by unparcelling.
 */
package com.braverel.pivot.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jackson.annotate.JsonProperty;

public class ModelSummary implements Parcelable, Serializable
{

    /**
     * Has no JSON annotation of its own; it is set through setCustomerDeviceTypes.
     */
    private Map<Integer, String> customerDeviceTypes;

    @JsonProperty("equipmentTypeDescription")
    private String equipmentTypeDescription;

    /**
     * The JSON key is the capitalised "Id". Id is written to the parcel as a serialized UUID.
     */
    @JsonProperty("Id")
    private UUID    Id;

    @JsonProperty("lastUpdateTime")
    private long    lastUpdateTime;

    @JsonProperty("modelType")
    private String  modelType;

    @JsonProperty("productHierarchy")
    private String  productHierarchy;

    @JsonProperty("productLine")
    private String  productLine;
    @JsonProperty("sapModelDescription")
    private String  sapModelDescription;
    @JsonProperty("sapModelName")
    private String  sapModelName;
    @JsonProperty("type")
    private String  type;

    @JsonProperty("vendor")
    private VendorSummary vendor;

    @JsonProperty("vendorModelName")
    private String  vendorModelName;

    /**
     * Rebuilds instances on the receiving side; createFromParcel defers to the protected
     * constructor, so the read order is kept in one place beside writeToParcel.
     */
    public static final Parcelable.Creator<ModelSummary> CREATOR = new Parcelable.Creator<ModelSummary>()
    {
        @Override
        public ModelSummary createFromParcel(Parcel source)
        {
            return new ModelSummary(source);
        }

        @Override
        public ModelSummary[] newArray(int size)
        {
            return new ModelSummary[size];
        }
    };

    public ModelSummary()
    {

    }

    protected ModelSummary(Parcel in)
    {
        // Reads in exactly the order writeToParcel writes, because a parcel is a flat stream:
        // reading one value out of place would shift every later value into the wrong field or
        // fail on a type mismatch. The vendor is read with its own class loader so the nested
        // Parcelable can be instantiated.
        this.vendor = in.readParcelable(VendorSummary.class.getClassLoader());
        this.vendorModelName = in.readString();
        this.sapModelName = in.readString();
        this.sapModelDescription = in.readString();
        this.equipmentTypeDescription = in.readString();
        this.type = in.readString();
        this.modelType = in.readString();
        this.productLine = in.readString();
        this.productHierarchy = in.readString();
        // The cast is needed because readSerializable returns a plain Serializable; an Id written
        // as null comes back as null.
        this.Id = (UUID) in.readSerializable();
        this.lastUpdateTime = in.readLong();
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public Map<Integer, String> getCustomerDeviceTypes()
    {
        return customerDeviceTypes;
    }

    public String getEquipmentTypeDescription()
    {
        return equipmentTypeDescription;
    }

    public UUID getId()
    {
        return Id;
    }

    public long getLastUpdateTime()
    {
        return lastUpdateTime;
    }

    public String getModelType()
    {
        return modelType;
    }

    public String getProductHierarchy()
    {
        return productHierarchy;
    }

    public String getProductLine()
    {
        return productLine;
    }

    public String getSapModelDescription()
    {
        return sapModelDescription;
    }

    public String getSapModelName()
    {
        return sapModelName;
    }

    public String getType()
    {
        return type;
    }

    public VendorSummary getVendor()
    {
        return vendor;
    }

    public String getVendorModelName()
    {
        return vendorModelName;
    }

    public void setCustomerDeviceTypes(final Map<Integer, String> customerDeviceTypes)
    {
        this.customerDeviceTypes = customerDeviceTypes;
    }

    public void setEquipmentTypeDescription(final String equipmentTypeDescription)
    {
        this.equipmentTypeDescription = equipmentTypeDescription;
    }

    public void setModelType(final String modelType)
    {
        this.modelType = modelType;
    }

    public void setProductHierarchy(final String productHierarchy)
    {
        this.productHierarchy = productHierarchy;
    }

    public void setProductLine(final String productLine)
    {
        this.productLine = productLine;
    }

    public void setType(final String type)
    {
        this.type = type;
    }

    /**
     * Writes vendor, then eight strings, then Id, then lastUpdateTime. The constructor above must read them
     * back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(this.vendor, flags);
        dest.writeString(this.vendorModelName);
        dest.writeString(this.sapModelName);
        dest.writeString(this.sapModelDescription);
        dest.writeString(this.equipmentTypeDescription);
        dest.writeString(this.type);
        dest.writeString(this.modelType);
        dest.writeString(this.productLine);
        dest.writeString(this.productHierarchy);
        dest.writeSerializable(this.Id);
        dest.writeLong(this.lastUpdateTime);
    }
}
