/*
 * Defines integer codes for a grouped form: row-type codes, field ids numbered in blocks by
 * section, and ordered id arrays that list the fields a section shows and the order they show in.
 * Display order comes from the arrays, not from the numeric values. ITEM_LINE entries inside an
 * array mark where a separator row goes. Some sections have separate view, edit and delete arrays,
 * so one field id can appear in several arrays. No instance members are declared; everything is a
 * static constant.
 */
package com.braverel.pivot.ui.arc.common;

import com.braverel.pivot.data.adapter.BaseGroupAdapter;

/**
 * @Description: List Item规格
 */
public class ItemSpec {

    /**
     * Row-type codes. They are declared out of order, but together they take each value from 0 to
     * 7 exactly once. A new type must therefore use a value that no other constant here already
     * has. TYPE_GROUP sits apart in the source, but it is simply 4 within the same range.
     */
    public static final int TYPE_COMMENT_EDIT = 0;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_TITLE = 2;
    public static final int TYPE_SINGLE = 5;
    public static final int TYPE_BIGTEXT = 3;
    public static final int TYPE_LINE = 7;
    public static final int TYPE_MANIFEST = 6;

    public static final int TYPE_GROUP = 4;

    /**
     * Adds only static constants to BaseGroupAdapter.GroupListItem. Field ids fall into blocks:
     * 0–36 registration, 101–109 other details, 201–222 coverage, 301–374 equipment, service,
     * operation-support and TPV fields, and 401 email. ITEM_LINE's 2000 lies above all of them, so
     * a separator entry can never be mistaken for a real field.
     */
    public static class InventoryDetailsItem extends BaseGroupAdapter.GroupListItem {
        // Separator line between groups
        public static final int ITEM_LINE = 2000;

        //1. Registration
        public static final int EQUIPMENT_DETAIL_ID = 0;
        public static final int OS_TAG_ID = 1;
        /**
         * RFID_TAG (35) and IPV_PROTOCOL_ID (36) are the highest values in this block, which fills
         * 0–36 with no gaps, so the next free registration id is 37.
         */
        public static final int RFID_TAG = 35;
        public static final int ASSET_ID = 2;
        public static final int SYSTEM_ID = 3;
        public static final int SN_ID = 4;
        public static final int Make_ID = 5;
        public static final int Model_ID = 6;
        public static final int DeviceType_ID = 7;
        public static final int MainParent_Component_ID = 8;
        public static final int Section_ID = 9;
        public static final int GXP_ID = 10;
        public static final int FunctionGroupName_ID = 11;
        public static final int Department_ID = 12;
        public static final int CostCenter_ID = 13;
        public static final int Contacts_ID = 14;
        public static final int EndUser_ID = 15;
        public static final int EndUserPhone_ID = 16;
        public static final int EndUserEmail_ID = 17;
        public static final int CopyFields_ID = 18;
        public static final int LabManager_ID = 19;
        public static final int LabManagerPhone_ID = 20;
        public static final int LabManagerEmail_ID = 21;
        public static final int Location_ID = 22;
        public static final int Site_ID = 23;
        public static final int Building_ID = 24;
        public static final int Floor_ID = 25;
        public static final int Room_ID = 26;
        public static final int Warranty_ID = 27;   //Warranty or Contract
        public static final int OnWarrantyorOnOtherContract_ID = 28;
        public static final int WarrantyorContractExpiration_ID = 29;
        public static final int ChangetoTakeeffect_ID = 30;
        public static final int REPLACED_BY = 31;
        public static final int HELP_NEEDED_TO_REMOVE_FROM_LAB = 32;
        public static final int INSTRUMENT_SYSTEM_CONDITION = 33;
        public static final int SYSTEM_COMPONENTS = 34;
        public static final int IPV_PROTOCOL_ID = 36;

        //2. Others (Equipment Details)
        public static final int SYSTEM_NAME_ID = 101;
        public static final int Manufacturing_Date_ID = 102;
        public static final int Help_Needed_ID = 103;
        public static final int Europe_Only_ID = 104;
        public static final int Business_Criticality_ID = 105;
        public static final int QA_Criticality_ID = 106;
        public static final int Safety_Criticality_ID = 107;
        public static final int Equipment_Details_ID = 108;
        /**
         * Relocate_Instrument_ID is used in ARC_OTHER_INSTRUMENT_Id_EDIT, where it takes the slot
         * that Help_Needed_ID holds in the view array.
         */
        public static final int Relocate_Instrument_ID = 109;

        //3. Coverage
        public static final int PMs_ID = 203;
        /**
         * Coverage ids fill 201–222 with no gaps but are declared out of numeric order.
         * ARC_COVERAGE_INSTRUMENT_Id arranges them in a different order again.
         */
        public static final int EQUIPMENT_NEEDS_REPAIR_ID = 201;
        public static final int Materials_Only_ID = 202;
        public static final int Next_PM_Date_ID = 207;
        public static final int CALs_ID = 204;
        public static final int Readiness_Checkyear_ID = 206;
        public static final int Next_CAL_Date_ID = 208;
        public static final int OQs_ID = 205;
        public static final int IPVs_ID = 221;
        public static final int Next_OQ_Date_ID = 209;
        public static final int Readiness_Check_Date_ID = 210;
        public static final int Next_IPVs_Date_ID = 222;
        public static final int Universal_OQs_ID = 213;
        public static final int Universal_OQs_Date_ID = 215;
        public static final int LabMetrics_LMs_ID = 214;
        public static final int LabMetrics_LMs_Date_ID = 216;
        public static final int Current_Service_Provider_ID = 211;
        public static final int Can_Service_Provider_be_Changed_ID = 212;
        public static final int Software_Support_ID = 219;
        public static final int Additional_Repairs_or_System_Checks_ID = 218;
        public static final int Additional_Coverage_Included_ID = 220;
        public static final int PM_Services_ID = 217;

        //4. Primary Equipment Information
        public static final int MATERIAL_ID = 301;
        /**
         * Ids 301 to 374 form one unbroken run across the equipment, service, operation-support
         * and TPV blocks. A new field in any of these four blocks must take 375 or higher to stay
         * unique.
         */
        public static final int CONTRACT_MATERIAL_DESCRIPTION_ID = 302;
        public static final int PRODUCT_HIERARCHY_ID = 303;
        public static final int PRODUCT_LINE_ID = 304;
        public static final int TYPE_ID = 305;
        public static final int SAP_EQUIPMENT_ID = 306;
        public static final int SERVICES_REQUIRED_ID = 307;
        public static final int START_UP_INSTALLATION_DATE_ID = 308;
        public static final int PO_NUMBER_ID = 309;
        public static final int CONTRACT_NUMBER_ID = 310;
        public static final int CONTRACT_LINE_ID = 311;
        public static final int OS_COVERAGE_START_ID = 312;
        public static final int OS_COVERAGE_END_ID = 313;
        public static final int COST_FOR_PROPOSED_MAINT_LEVEL_ID = 314;
        public static final int DISCOUNT_ID = 315;
        public static final int ANNUAL_PRICE_ID = 316;    //Annual Price
        public static final int PRICE_ADJUSTMENT_FOR_CURR_CTR_ID = 317;//Price Adjustment for current AMC
        public static final int ORIGINAL_PO_ID = 318;    //Original PO
        public static final int QUOTE_NO_OF_ADJUSTMENT_ID = 319;//ID_Quote No of Adjustment
        public static final int APPROVED_BY_CUSTOMER_ID = 320; //ID_Approved by Customer
        public static final int APPROVED_ON_ID = 321;//Approved on
        public static final int PE_CSE_ID = 322;
        public static final int SERVICE_PROVIDER_ID = 323;
        public static final int TPV_CONTRACT_START_ID = 324;
        public static final int TPV_CONTRACT_END_ID = 325;
        public static final int ASSIGNED_PE_ADMIN_ID = 326;
        public static final int PE_COVERAGE_ID = 327;
        public static final int PRICING_ADJUSTMENT_ID = 328;
        public static final int LOCK_THE_FORM_ID = 329;
        public static final int INTERNAL_NOTES_ID = 330;

        //5. Service Information
        public static final int COVERAGE_REQUESTED_ID = 331;
        public static final int Scheduled_Activity_ID = 332;
        public static final int Standard_Enhanced_PM_ID = 333;
        public static final int Are_Lamps_Included_ID = 334;
        public static final int Alternative_Parts_ID = 335;

        public static final int Vendor_Contract_ID = 337;
        public static final int Engineer_Location_ID = 336;
        public static final int Front_Line_ID = 339;
        public static final int Credit_Received_from_Vendor_ID = 340;
        public static final int Credit_Provided_to_the_Customer_ID = 341;
        public static final int Billable_ID = 342;
        public static final int PT_Fee_ID = 338;
        //6. Operation Support
        public static final int OS_GENERAL_1 = 343;
        public static final int OS_GENERAL_2 = 344;
        public static final int OS_GENERAL_3 = 345;
        //7. TPV
        public static final int PASS_THROUGH = 346;
        /**
         * DEFAULT_BY_SYSTEM, CONTRACTS, GROUP_SITE_LEADER_CSE_ADMIN, PURCHASING,
         * DEFAULT_BY_SYSTEM_PURCHASING_INFO and OTHER are numbered in the TPV block.
         * ARC_PE_INSTRUMENT_Id, however, places them among the equipment and service fields, so
         * their value says nothing about where they appear.
         */
        public static final int DEFAULT_BY_SYSTEM = 347;
        public static final int CONTRACTS = 348;
        public static final int GROUP_SITE_LEADER_CSE_ADMIN = 349;

        public static final int PURCHASING = 350;
        public static final int DEFAULT_BY_SYSTEM_PURCHASING_INFO = 351;
        public static final int OTHER = 352;
        public static final int TPV_COVERAGE_TYPE_ID = 353;
        public static final int TPV_COVERAGE_REFERENCE_ID = 354;
        public static final int TPV_PURCHASE_ORDER_ID = 355;
        public static final int TPV_PREVIOUS_PURCHASE_ORDER_ID = 356;
        public static final int TPV_COVERAGE_ELEMENTS_ID = 357;
        public static final int TPV_TRAVEL_INCLUDED_ID = 358;
        public static final int TPV_PM_INCLUDED_ID = 359;
        public static final int TPV_UPGRADE_INCLUDED_ID = 360;
        public static final int TPV_COVERAGE_DESCRIPTION_1_ID = 361;
        public static final int TPV_COVERAGE_DESCRIPTION_2_ID = 362;
        public static final int TPV_COVERAGE_DESCRIPTION_3_ID = 363;
        public static final int TPV_COVERAGE_COST_ID = 364;
        public static final int TPV_CURRENCY_ID = 365;
        public static final int TPV_DISCOUNT_ID = 366;
        public static final int TPV_COSTING_PERIOD_ID = 367;
        public static final int TPV_PREVIOUS_COVERAGE_START_ID = 368;
        public static final int TPV_PREVIOUS_COVERAGE_END_ID = 369;
        public static final int VENDOR_NAME_ID = 370;
        public static final int VENDOR_CONTACT_NAME_ID = 371;
        public static final int VENDOR_TELEPHONE_NUMBER_ID = 372;
        public static final int VENDOR_EMAIL_ADDRESS_ID = 373;
        public static final int ORIGINAL_CONTRACT_COST_ID = 374;

        //8.Final Group Email Control
        public static final int EMAIL_ID = 401;


        /**
         * Registration order: 34 entries, four of them ITEM_LINE separators. Because the same
         * value repeats, code that maps entries to rows must allow ITEM_LINE more than once. final
         * fixes only the array reference; its elements can still be overwritten, and such a change
         * is seen by every user of the array.
         */
        public static final int[] ARC_REGISTRATION_Id = new int[]{
                EQUIPMENT_DETAIL_ID,
                OS_TAG_ID,
                RFID_TAG,
                ASSET_ID,
                SYSTEM_ID,
                SN_ID,
                Make_ID,
                Model_ID,
                DeviceType_ID,

                MainParent_Component_ID,
                ITEM_LINE,
                Section_ID,
                GXP_ID,
                IPV_PROTOCOL_ID,

                FunctionGroupName_ID,
                Department_ID,
                CostCenter_ID,
                ITEM_LINE,
                Contacts_ID,
                EndUser_ID,
                EndUserPhone_ID,
                EndUserEmail_ID,
                CopyFields_ID,
                LabManager_ID,
                LabManagerPhone_ID,
                LabManagerEmail_ID,
                ITEM_LINE,

                Location_ID,
                Site_ID,
                Building_ID,
                Floor_ID,
                Room_ID,
                ITEM_LINE,

                ChangetoTakeeffect_ID
        };

        /**
         * View variant of the other-details section. It differs from ARC_OTHER_INSTRUMENT_Id_EDIT
         * only in the third slot: Help_Needed_ID here, Relocate_Instrument_ID there.
         */
        public static final int[] ARC_OTHER_INSTRUMENT_Id = new int[]{
                SYSTEM_NAME_ID,
                Manufacturing_Date_ID,
                Help_Needed_ID,
                Europe_Only_ID,
                Business_Criticality_ID,
                QA_Criticality_ID,
                Safety_Criticality_ID,
                Equipment_Details_ID};

        /**
         * The two arrays share seven of their eight entries at the same positions. If one is
         * reordered, the other needs the same change for the view and edit screens to line up.
         */
        public static final int[] ARC_OTHER_INSTRUMENT_Id_EDIT = new int[]{
                SYSTEM_NAME_ID,
                Manufacturing_Date_ID,
                Relocate_Instrument_ID,
                Europe_Only_ID,
                Business_Criticality_ID,
                QA_Criticality_ID,
                Safety_Criticality_ID,
                Equipment_Details_ID};

        /**
         * Coverage order starts with two ids from the registration block, 28 and 29. It then puts
         * each count field right before its date field, for example PMs_ID then Next_PM_Date_ID,
         * and OQs_ID then Next_OQ_Date_ID.
         */
        public static final int[] ARC_COVERAGE_INSTRUMENT_Id = new int[]{

                OnWarrantyorOnOtherContract_ID,
                WarrantyorContractExpiration_ID,
                Materials_Only_ID,
                PM_Services_ID,
                PMs_ID,
                Next_PM_Date_ID,
                CALs_ID,
                Next_CAL_Date_ID,
                OQs_ID,
                Next_OQ_Date_ID,
                Universal_OQs_ID,
                Universal_OQs_Date_ID,
                Readiness_Checkyear_ID,
                Readiness_Check_Date_ID,
                LabMetrics_LMs_ID,
                LabMetrics_LMs_Date_ID,
                IPVs_ID,
                Next_IPVs_Date_ID,
                Additional_Repairs_or_System_Checks_ID,
                Current_Service_Provider_ID,
                Can_Service_Provider_be_Changed_ID,
                Software_Support_ID,
                Additional_Coverage_Included_ID
        };

        /**
         * The longest section, with 71 entries and no ITEM_LINE separators. It interleaves ids
         * from several numeric blocks; for example, Billable_ID (342) sits between DISCOUNT_ID
         * (315) and ANNUAL_PRICE_ID (316). Moving an entry here changes its screen position
         * whatever its value.
         */
        public static final int[] ARC_PE_INSTRUMENT_Id = new int[]{

                DEFAULT_BY_SYSTEM,
                MATERIAL_ID,
                CONTRACT_MATERIAL_DESCRIPTION_ID,
                PRODUCT_HIERARCHY_ID,
                PRODUCT_LINE_ID,
                TYPE_ID,
                CONTRACTS,
                SAP_EQUIPMENT_ID,
                CONTRACT_NUMBER_ID,
                CONTRACT_LINE_ID,
                OS_COVERAGE_START_ID,
                OS_COVERAGE_END_ID,
                GROUP_SITE_LEADER_CSE_ADMIN,
                START_UP_INSTALLATION_DATE_ID,
                PO_NUMBER_ID,
                COST_FOR_PROPOSED_MAINT_LEVEL_ID,
                DISCOUNT_ID,
                Billable_ID,
                ANNUAL_PRICE_ID,
                PRICE_ADJUSTMENT_FOR_CURR_CTR_ID,
                ORIGINAL_PO_ID,
                QUOTE_NO_OF_ADJUSTMENT_ID,
                APPROVED_BY_CUSTOMER_ID,
                APPROVED_ON_ID,
                PE_CSE_ID,
                SERVICE_PROVIDER_ID,
                ASSIGNED_PE_ADMIN_ID,
                PRICING_ADJUSTMENT_ID,
                Scheduled_Activity_ID,
                Standard_Enhanced_PM_ID,
                Are_Lamps_Included_ID,
                Alternative_Parts_ID,
                Engineer_Location_ID,
                Front_Line_ID,
                PASS_THROUGH,
                PT_Fee_ID,
                COVERAGE_REQUESTED_ID,
                Credit_Provided_to_the_Customer_ID,
                PURCHASING,
                Credit_Received_from_Vendor_ID,
                DEFAULT_BY_SYSTEM_PURCHASING_INFO,
                TPV_CONTRACT_START_ID,
                TPV_CONTRACT_END_ID,
                TPV_COVERAGE_TYPE_ID,
                TPV_COVERAGE_REFERENCE_ID,
                TPV_PURCHASE_ORDER_ID,
                TPV_PREVIOUS_PURCHASE_ORDER_ID,
                TPV_COVERAGE_ELEMENTS_ID,
                TPV_TRAVEL_INCLUDED_ID,
                TPV_PM_INCLUDED_ID,
                TPV_UPGRADE_INCLUDED_ID,
                TPV_COVERAGE_DESCRIPTION_1_ID,
                TPV_COVERAGE_DESCRIPTION_2_ID,
                TPV_COVERAGE_DESCRIPTION_3_ID,
                TPV_COVERAGE_COST_ID,
                TPV_CURRENCY_ID,
                TPV_DISCOUNT_ID,
                TPV_COSTING_PERIOD_ID,
                TPV_PREVIOUS_COVERAGE_START_ID,
                TPV_PREVIOUS_COVERAGE_END_ID,
                VENDOR_NAME_ID,
                VENDOR_CONTACT_NAME_ID,
                VENDOR_TELEPHONE_NUMBER_ID,
                VENDOR_EMAIL_ADDRESS_ID,
                ORIGINAL_CONTRACT_COST_ID,
                OTHER,
                OS_GENERAL_1,
                OS_GENERAL_2,
                OS_GENERAL_3,
                LOCK_THE_FORM_ID,
                INTERNAL_NOTES_ID
        };

        /**
         * The email section holds a single field, EMAIL_ID (401).
         */
        public static final int[] ARC_OTHER_Id = new int[]{
                EMAIL_ID
        };
        /**
         * Delete-flow registration order: 14 entries with no separators. SYSTEM_NAME_ID (101),
         * from the other-details block, sits among the registration ids. REPLACED_BY and ids 32–34
         * appear only in this array.
         */
        public static final int[] ARC_REGISTRATION_DELETE_Id = new int[]{
                OS_TAG_ID,
                SYSTEM_ID,
                SYSTEM_NAME_ID,
                ASSET_ID,
                Make_ID,
                Model_ID,
                DeviceType_ID,
                SN_ID,
                REPLACED_BY,
                ChangetoTakeeffect_ID,
                GXP_ID,
                HELP_NEEDED_TO_REMOVE_FROM_LAB,
                INSTRUMENT_SYSTEM_CONDITION,
                SYSTEM_COMPONENTS
        };
        /**
         * Despite the other-instrument name, all 12 entries come from the 0–36 registration block.
         * They are listed in their own order: site, then department and cost center, lab manager
         * fields, end user fields, then building, floor and room.
         */
        public static final int[] ARC_OTHER_INSTRUMENT_DELETE_Id = new int[]{
                Site_ID,
                Department_ID,
                CostCenter_ID,
                LabManager_ID,
                LabManagerPhone_ID,
                LabManagerEmail_ID,
                EndUser_ID,
                EndUserPhone_ID,
                EndUserEmail_ID,
                Building_ID,
                Floor_ID,
                Room_ID
        };
    }

}
