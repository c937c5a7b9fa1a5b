/*
 * Turns one EquipmentData record into TagDetailsItem rows for a details list, one row for each
 * call. The constructor stores the record, and both factory methods read from it. The caller
 * passes a position and an array of titles. createTagDetailItem uses the position as the row id (0
 * to 13), while createTagDetailCoverageItem adds 14 to it (14 to 31). Each matched case copies one
 * equipment value into the row's content and sets its editable, mandatory, active, checked and
 * helper-text state. Null titles or a negative position give null instead of a row.
 */
package com.braverel.pivot.data.model;

import com.braverel.pivot.R;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.adapter.BaseGroupAdapter;
import com.braverel.pivot.ui.arc.common.Utils;

public class TagDetailsItemsCreator {

    /**
     * Row model that holds the display text, the helper text and the flags set by the factory
     * methods; the id and title are set through the inherited setId and setTitle.
     */
    public static class TagDetailsItem extends BaseGroupAdapter.GroupListItem {
        /**
         * Ids 0 to 13 are built by createTagDetailItem and ids 14 to 31 by
         * createTagDetailCoverageItem; 32 to 34 have no case in either method, so such a row gets
         * only its title and id.
         */
        public static final int ASSERT_ID = 7;
        public static final int BUILDING_ID = 10;
        public static final int CALS_ID = 29;
        public static final int COMMENTS = 32;
        public static final int CONSTRUCTION_DATE_ID = 19;
        public final static int COST_CENTER = 9;
        public static final int COVERAGE_END_ID = 24;
        public static final int CRITICALITY_ID = 17;
        public static final int CRITICALITY_QA_ID = 18;
        public static final int CURRENT_CONTRACT_TYPE_ID = 23;
        public static final int DEPARTMENT_ID = 11;
        public static final int DEVICE_TYPE_ID = 5;
        public static final int EHS = 34;
        public static final int END_USER_EMAIL_ID = 16;
        public static final int END_USER_NAME_ID = 14;
        public static final int END_USER_PHONE_ID = 15;
        public static final int FLOOR_ID = 12;
        public static final int GXP_DETAILS_ID = 21;
        public static final int INSTALLATION_DATE_ID = 25;
        public static final int LOCATION_ID = 8;
        public static final int MFG_ID = 2;
        public static final int MODEL_ID = 3;
        public static final int NEXT_PM_DATE_ID = 26;
        public static final int OQS_ID = 27;
        public static final int PMS_ID = 28;
        public static final int RFID_TAG_ID = 1;
        public static final int ROOM_ID = 13;
        public static final int SERIAL_ID = 6;
        public static final int SERVICES_INCLUDED_ID = 31;
        public static final int START_UP_DATE_ID = 20;
        public static final int SYSTEM_ID = 33;
        public static final int TAG_ID = 0;
        public static final int TIME_AND_MATERIALS_ID = 30;
        public static final int TYPE_ID = 4;
        public static final int VENDOR_ID = 22;
        private boolean isEditable;
        /**
         * Set only for the coverage-end and time-and-materials rows, and only when EasyMode is on;
         * otherwise null.
         */
        private String mHelperDes;
        private boolean mIsActive = false;
        private boolean mIsChecked;
        private boolean mIsMandatory;
        /**
         * Neither factory method sets this, so it stays 0 unless a caller changes it.
         */
        private int mOrientation = 0;
        /**
         * Left null whenever a case finds no value to show, such as a missing date or a null
         * contract type.
         */
        private String mTagContent;

        public String getHelperDescription() {
            return this.mHelperDes;
        }

        public int getOrientation() {
            return this.mOrientation;
        }

        public String getTagContent() {
            return this.mTagContent;
        }

        public boolean isActive() {
            return this.mIsActive;
        }

        public boolean isChecked() {
            return this.mIsChecked;
        }

        public boolean isEditable() {
            return this.isEditable;
        }

        public boolean isMandatory() {
            return this.mIsMandatory;
        }

        public void setEditable(boolean editable) {
            this.isEditable = editable;
        }

        public void setHelperDescription(String helperDes) {
            this.mHelperDes = helperDes;
        }

        public void setIsActive(boolean isActive) {
            this.mIsActive = isActive;
        }

        public void setIsChecked(boolean isChecked) {
            this.mIsChecked = isChecked;
        }

        public void setIsMandatory(boolean isMandatory) {
            this.mIsMandatory = isMandatory;
        }

        public void setOrientation(int orientation) {
            this.mOrientation = orientation;
        }

        public void setTagContent(String tagContent) {
            this.mTagContent = tagContent;
        }
    }

    /**
     * Numbered apart from TagDetailsItem ids even where names match: BUILDING_ID is 1 here but 10
     * in TagDetailsItem, so the two sets cannot be swapped.
     */
    public static class OptionType {
        public final static int BUILDING_ID = 1;
        public final static int COST_CENTER = 4;
        public final static int DEPARTMENT_ID = 5;
        public final static int FLOOR_ID = 2;
        public final static int ROOM_ID = 3;
    }

    /**
     * The only data source for both factory methods; it must be non-null for every case that reads
     * from it.
     */
    private EquipmentData equipData;

    public TagDetailsItemsCreator(EquipmentData equipData) {
        this.equipData = equipData;
    }

    /**
     * Row id is 14 + groupId, so groupId 0 gives END_USER_NAME_ID (14) and groupId 10 gives
     * COVERAGE_END_ID (24), each titled with titles[groupId]. EasyMode makes most coverage fields
     * editable; enableWarranty matters only for SERVICES_INCLUDED_ID.
     */
    public TagDetailsItem createTagDetailCoverageItem(int groupId, String[] titles, boolean EasyMode, boolean enableWarranty) {
        TagDetailsItem detailsItem = null;
        // Callers must handle a null return for null titles or a negative groupId.
        if (titles == null || groupId < 0) {
            return detailsItem;
        }

        TagDetailsItem item = new TagDetailsItem();
        // A groupId at or past titles.length gives a blank item with no title, id or content, not
        // null.
        if (groupId < titles.length) {
            int id = 14 + groupId;
            item.setTitle(titles[groupId]);
            item.setId(id);
            switch (id) {
                // The three contact fields are editable whatever EasyMode is, and their values are
                // trimmed after passing through StrUtil.strNotNull.
                case TagDetailsItem.END_USER_NAME_ID: {
                    String contactName = equipData.getContactName();
                    String value = StrUtil.strNotNull(contactName).trim();
                    item.setTagContent(value);
                    item.setEditable(true);
                    break;
                }

                case TagDetailsItem.END_USER_PHONE_ID: {
                    String phone = equipData.getContactPhone();
                    String value = StrUtil.strNotNull(phone).trim();
                    item.setTagContent(value);
                    item.setEditable(true);
                    break;
                }

                case TagDetailsItem.END_USER_EMAIL_ID: {
                    String email = equipData.getContactEmail();
                    String value = StrUtil.strNotNull(email).trim();
                    item.setTagContent(value);
                    item.setEditable(true);
                    break;
                }

                // Criticality numbers are turned into text with String.valueOf; the row is
                // editable and active only in EasyMode.
                case TagDetailsItem.CRITICALITY_ID: {
                    item.setTagContent(String.valueOf(equipData.getCriticality()));
                    item.setEditable(EasyMode);
                    item.setIsActive(EasyMode);
                    return item;
                }

                case TagDetailsItem.CRITICALITY_QA_ID: {
                    item.setTagContent(String.valueOf(equipData.getCriticalityQA()));
                    item.setEditable(EasyMode);
                    item.setIsActive(EasyMode);
                    return item;
                }

                case TagDetailsItem.CONSTRUCTION_DATE_ID: {
                    // A date that is null or not greater than 86400000 leaves the content unset,
                    // but the row stays editable. Construction and start-up dates show only year
                    // and month ("yyyyMM"), while coverage end and installation show the full
                    // "yyyyMMdd".
                    if (equipData.getConstructDate() != null && equipData.getConstructDate() > 86400000) {
                        String constructionDate = OSTimeUtil.formatLocaleDateTime("yyyyMM", equipData.getConstructDate());
                        item.setTagContent(constructionDate);
                    }
                    item.setEditable(true);
                    break;
                }

                case TagDetailsItem.START_UP_DATE_ID: {
                    if (equipData.getStartUpDate() != null && equipData.getStartUpDate() > 86400000) {
                        String startUpDate = OSTimeUtil.formatLocaleDateTime("yyyyMM", equipData.getStartUpDate());
                        item.setTagContent(startUpDate);
                    }
                    item.setEditable(true);
                    break;
                }

                case TagDetailsItem.GXP_DETAILS_ID: {
                    // The row is marked mandatory even when no GxP detail exists, in which case
                    // its content stays null.
                    if (equipData.getGxpDetail() != null) {
                        String gxpDes = equipData.getGxpDetail().getDescription();
                        item.setTagContent(gxpDes);
                    }
                    item.setEditable(EasyMode);
                    item.setIsMandatory(true);
                    return item;
                }

                case TagDetailsItem.VENDOR_ID: {
                    String vendor = equipData.getVendor();
                    String value = StrUtil.strNotNull(vendor).trim();
                    item.setTagContent(value);
                    item.setEditable(EasyMode);
                    return item;
                }

                case TagDetailsItem.CURRENT_CONTRACT_TYPE_ID: {
                    // With or without a contract type, editability follows EasyMode; only the
                    // content depends on the type being present.
                    EquipmentData.ContractType contractType = equipData.getCurrentContractType();

                    if (contractType != null) {
                        String contractTypeDes = contractType.getDescription();
                        item.setTagContent(contractTypeDes);
                        item.setEditable(EasyMode);
                        return item;
                    }

                    item.setEditable(EasyMode);
                    return item;
                }

                case TagDetailsItem.COVERAGE_END_ID: {
                    if (equipData.getCoverageEnd() != null && equipData.getCoverageEnd() > 86400000) {
                        String coverageEnd = OSTimeUtil.formatLocaleDateTime("yyyyMMdd", equipData.getCoverageEnd());
                        item.setTagContent(coverageEnd);
                    }
                    item.setEditable(EasyMode);
                    // Helper text is looked up from string resources only in EasyMode, matching
                    // when the row is editable.
                    if (EasyMode) {
                        item.setHelperDescription(MyApplication.getResString(R.string.layout_details_coverage_end_helper_des));
                    }
                    return item;
                }

                case TagDetailsItem.INSTALLATION_DATE_ID: {
                    if (equipData.getInstallDate() == null || equipData.getInstallDate() <= 86400000) {
                        item.setEditable(EasyMode);
                        return item;
                    }
                    String installDate = OSTimeUtil.formatLocaleDateTime("yyyyMMdd", equipData.getInstallDate());
                    item.setTagContent(installDate);
                    item.setEditable(EasyMode);
                    return item;
                }

                case TagDetailsItem.NEXT_PM_DATE_ID: {
                    // The check reads getNextPmDateLong, but the text comes from getNextPmDate
                    // through Utils.date2NumberStr, so the two getters must describe the same
                    // date.
                    if (equipData.getNextPmDateLong() == null || equipData.getNextPmDateLong() <= 86400000) {
                        item.setEditable(EasyMode);
                        return item;
                    }
                    String nextPmDate = Utils.date2NumberStr(equipData.getNextPmDate());
                    item.setTagContent(nextPmDate);
                    item.setEditable(EasyMode);
                    return item;
                }

                case TagDetailsItem.OQS_ID: {
                    String oqs = String.valueOf(equipData.getOQs());
                    item.setTagContent(oqs);
                    // Outside EasyMode, the OQs, PMs and CALs rows are editable only if
                    // UserManager.canEditSystemId() is true; in EasyMode they are always editable.
                    if (!EasyMode) {
                        UserManager manager = UserManager.getInstance();
                        boolean editable = manager.canEditSystemId();
                        item.setEditable(editable);
                        break;
                    }

                    item.setEditable(EasyMode);
                    break;
                }

                case TagDetailsItem.PMS_ID: {
                    String pms = String.valueOf(equipData.getPMs());
                    item.setTagContent(pms);

                    if (!EasyMode) {
                        UserManager manager = UserManager.getInstance();
                        boolean editable = manager.canEditSystemId();
                        item.setEditable(editable);
                        break;
                    }

                    item.setEditable(EasyMode);
                    break;
                }

                case TagDetailsItem.CALS_ID: {
                    String cals = String.valueOf(equipData.getCALs());
                    item.setTagContent(cals);

                    if (!EasyMode) {
                        UserManager manager = UserManager.getInstance();
                        boolean editable = manager.canEditSystemId();
                        item.setEditable(editable);
                        break;
                    }

                    item.setEditable(EasyMode);
                    break;
                }

                case TagDetailsItem.TIME_AND_MATERIALS_ID: {
                    item.setEditable(EasyMode);
                    // Always checked, whatever the equipment data holds.
                    item.setIsChecked(true);
                    if (EasyMode) {
                        item.setHelperDescription(MyApplication.getResString(R.string.layout_details_coverage_time_and_materials_des));
                        return item;
                    }
                    return item;
                }

                case TagDetailsItem.SERVICES_INCLUDED_ID: {
                    // Content always starts as the resource's blank service-type option, not a
                    // value from the equipment.
                    String serviceIncluded = MyApplication.getResString(R.string.tag_details_service_type_blank_option);
                    item.setTagContent(serviceIncluded);

                    // Outside EasyMode, both enableWarranty and canEditSystemId must be true for
                    // editing. For example, EasyMode false, enableWarranty true and
                    // canEditSystemId false gives a read-only row, while EasyMode true is always
                    // editable.
                    if (!EasyMode && (!enableWarranty || !UserManager.getInstance().canEditSystemId())) {
                        item.setEditable(false);
                        break;
                    }

                    item.setEditable(true);
                    break;
                }

                default:
                    return item;
            }
        }

        return item;
    }

    /**
     * Builds the identity and location row at position groupId, using groupId itself as the id, so
     * titles[0] to titles[13] label TAG_ID to ROOM_ID. Null titles or a negative groupId give
     * null; a groupId past the array gives a blank item.
     */
    public TagDetailsItem createTagDetailItem(int groupId, String[] titles) {
        TagDetailsItem detailsItem = null;
        if (titles == null || groupId < 0) {
            return detailsItem;
        }

        TagDetailsItem item = new TagDetailsItem();
        if (groupId < titles.length) {
            item.setTitle(titles[groupId]);
            item.setId(groupId);

            switch (groupId) {
                // Tag, RFID tag, manufacturer, model and serial rows are read-only and mandatory,
                // and each value is trimmed after StrUtil.strNotNull.
                case TagDetailsItem.TAG_ID: {
                    String pkiTag = equipData.getmPkiTag();
                    String value = StrUtil.strNotNull(pkiTag).trim();
                    item.setTagContent(value);
                    item.setEditable(false);
                    item.setIsMandatory(true);
                    break;
                }

                case TagDetailsItem.RFID_TAG_ID: {
                    String rfidTag = equipData.getmRFIDTag();
                    String value = StrUtil.strNotNull(rfidTag).trim();
                    item.setTagContent(value);
                    item.setEditable(false);
                    item.setIsMandatory(true);
                    break;
                }

                case TagDetailsItem.MFG_ID: {
                    String mfg = equipData.getmMfg();
                    String value = StrUtil.strNotNull(mfg).trim();
                    item.setTagContent(value);
                    item.setEditable(false);
                    item.setIsMandatory(true);
                    break;
                }

                case TagDetailsItem.MODEL_ID: {
                    String model = equipData.getModel();
                    String value = StrUtil.strNotNull(model).trim();
                    item.setTagContent(value);
                    item.setEditable(false);
                    item.setIsMandatory(true);
                    break;
                }

                case TagDetailsItem.TYPE_ID: {
                    // Type content comes from a ContractType description; with a null type the
                    // content stays unset. The row is read-only and explicitly set inactive.
                    EquipmentData.ContractType contractType = equipData.getType();

                    if (contractType != null) {
                        String typeDes = contractType.getDescription();
                        item.setTagContent(StrUtil.strNotNull(typeDes).trim());
                    }

                    item.setEditable(false);
                    item.setIsActive(false);
                    return item;
                }

                case TagDetailsItem.DEVICE_TYPE_ID: {
                    item.setTagContent(StrUtil.strNotNull(equipData.getDeviceType()).trim());
                    item.setEditable(false);
                    return item;
                }

                case TagDetailsItem.SERIAL_ID: {
                    String serial = equipData.getSerial();
                    String value = StrUtil.strNotNull(serial).trim();
                    item.setTagContent(value);
                    item.setEditable(false);
                    item.setIsMandatory(true);
                    break;
                }

                case TagDetailsItem.ASSERT_ID: {
                    // When UserManager supplies a non-empty custom asset label, it replaces
                    // titles[7] as the row title; the asset row is editable but not mandatory.
                    if (!StrUtil.isEmpty(UserManager.getInstance().getCustomizeAssetId())) {
                        item.setTitle(UserManager.getInstance().getCustomizeAssetId());
                    }

                    String assetId = equipData.getmAssetId();
                    String value = StrUtil.strNotNull(assetId).trim();
                    item.setTagContent(value);
                    item.setEditable(true);
                    return item;
                }

                // Location, building, department and room rows are editable and mandatory, while
                // cost center and floor are editable but optional.
                case TagDetailsItem.LOCATION_ID: {
                    String location = equipData.getLocationName();
                    String value = StrUtil.strNotNull(location).trim();
                    item.setTagContent(value);
                    item.setEditable(true);
                    item.setIsMandatory(true);
                    break;
                }

                case TagDetailsItem.COST_CENTER: {
                    String costCenter = equipData.getmCostCenter();
                    String value = StrUtil.strNotNull(costCenter).trim();
                    item.setTagContent(value);
                    item.setEditable(true);
                    return item;
                }

                case TagDetailsItem.BUILDING_ID: {
                    String building = equipData.getmBuilding();
                    String value = StrUtil.strNotNull(building).trim();
                    item.setTagContent(value);
                    item.setEditable(true);
                    item.setIsMandatory(true);
                    break;
                }

                case TagDetailsItem.DEPARTMENT_ID: {
                    String department = equipData.getDepartment();
                    String value = StrUtil.strNotNull(department).trim();
                    item.setTagContent(value);
                    item.setEditable(true);
                    item.setIsMandatory(true);
                    break;
                }

                case TagDetailsItem.FLOOR_ID: {
                    String floor = equipData.getmFloor();
                    String value = StrUtil.strNotNull(floor).trim();
                    item.setTagContent(value);
                    item.setEditable(true);
                    return item;
                }

                case TagDetailsItem.ROOM_ID: {
                    String room = equipData.getRoom();
                    String value = StrUtil.strNotNull(room).trim();
                    item.setTagContent(value);
                    item.setEditable(true);
                    item.setIsMandatory(true);
                    break;
                }

                // Any groupId from 14 up that is still inside titles gets only its title and id
                // here.
                default:
                    return item;
            }
        }

        return item;
    }
}
