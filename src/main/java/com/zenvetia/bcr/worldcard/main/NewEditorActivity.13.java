package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.util.SparseArray;

import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.AddressUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.wcc.repo.CustomFieldRepoV110;
import com.zenvetia.wcc.wsmodel_v110.Server.WSCustomFieldSetting;
import java.util.Arrays;

public class NewEditorActivity extends Activity {
    private int mFieldSource;

    private static final class EditEntry extends EditorAdapter.Entry {
        public String mHint1 = "";
        public String mHint2 = "";
        public String mHint3 = "";
        public String mHint4 = "";
        public String mHint5 = "";
        public String mHint6 = "";
        public String mHint7 = "";
        public String mHint8 = "";
        public String mHint9 = "";

        public int mFieldSubtype = -1;
        public int mLines = 1;
        public int mFieldID = 0;
        public int mFieldSource = 0;
        public boolean mIsExpand = false;
        public boolean mIsExport = true;
        public int mKeyListener;
        // Bounding rectangle of this field
        public int mLeft = -1;
        public int mTop = -1;
        public int mRight = -1;
        public int mBottom = -1;

        /**
         * Builds an editor entry for a single-value card field. The label comes first from the
         * subtype and may then be replaced by the field type; the hint comes only from the field
         * type. May return null for a custom field whose setting no longer exists.
         */
        public static final EditEntry newFieldEntry(NewEditorActivity aActivity, WCXF_CardModel.WCCardField aCardFieldInfo, int aKeyType) {
            String getFieldLabel = "";
            String getFieldHint = "";

            // Maps a subtype code to its label; subtypes not listed leave the label empty. Codes
            // are grouped by hundreds, so 601 to 609 are phone kinds, 701 to 703 email, 801 to 810
            // webpage and 901 to 909 chat IDs.
            switch (aCardFieldInfo.mFieldSubtype) {
                    // phone
                case 601:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_work_label);
                    break;
                case 602:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_home_label);
                    break;
                case 603:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_mobile_label);
                    break;
                case 604:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_main_label);
                    break;
                case 606:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_pager_label);
                    break;
                case 607:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_workfax_label);
                    break;
                case 608:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_homefax_label);
                    break;
                case 609:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_other_label);
                    break;

                    // Email
                case 701:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_work_label);
                    break;
                case 702:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_home_label);
                    break;
                case 703:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_other_label);
                    break;

                    // Webpage
                case 801:
                    getFieldLabel = aActivity.getResources().getString(R.string.viewer_web_field_homepage_label);
                    break;
                case 802:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_work_label);
                    break;
                case 803:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_home_label);
                    break;
                case 804:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_other_label);
                    break;
                case 809:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_blog_label);
                    break;
                case 810:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_profile_label);
                    break;

                    // ChatID
                case 901:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_skype_label);
                    break;
                case 902:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_msn_label);
                    break;
                case 903:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_yahoo_label);
                    break;
                case 904:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_icq_label);
                    break;
                case 905:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_qq_label);
                    break;
                case 906:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_jabber_label);
                    break;
                case 907:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_gtalk_label);
                    break;
                case 908:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_aim_label);
                    break;
                case 909:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_other_label);
                    break;
            }

            // handle some special fields
            switch (aCardFieldInfo.mFieldType) {
                case 2:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_company_label);
                    getFieldHint = aActivity.getResources().getString(R.string.common_company_label);
                    break;
                case 5:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_title_label);
                    getFieldHint = aActivity.getResources().getString(R.string.common_title_label);
                    break;
                case 4:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_department_label);
                    getFieldHint = aActivity.getResources().getString(R.string.common_department_label);
                    break;
                case 15:
                    getFieldHint = aActivity.getResources().getString(R.string.common_nickname_label);
                    break;
                case 6:
                    getFieldHint = aActivity.getResources().getString(R.string.common_phone_label);
                    break;
                case 7:
                    getFieldHint = aActivity.getResources().getString(R.string.common_email_label);
                    break;
                case 8:
                    getFieldHint = aActivity.getResources().getString(R.string.common_website_label);
                    break;
                case 9:
                    getFieldHint = aActivity.getResources().getString(R.string.common_im_label);
                    break;
                case 10:
                    // Date fields pick their label by subtype: 1001 gives the birthday label, 1002
                    // the anniversary label, and any other subtype falls back to the other label.
                    if (aCardFieldInfo.mFieldSubtype == 1001) {
                        getFieldLabel = aActivity.getResources().getString(R.string.common_birthday_label);
                        getFieldHint = aActivity.getResources().getString(R.string.common_birthday_label);
                    }
                    else if (aCardFieldInfo.mFieldSubtype == 1002) {
                        getFieldLabel = aActivity.getResources().getString(R.string.common_anniversary_label);
                        getFieldHint = aActivity.getResources().getString(R.string.common_anniversary_label);
                    }
                    else {
                        getFieldLabel = aActivity.getResources().getString(R.string.common_other_label);
                        getFieldHint = aActivity.getResources().getString(R.string.common_other_label);
                    }
                    break;
                case 11:
                    getFieldHint = aActivity.getResources().getString(R.string.common_notes_label);
                    break;
                case 16:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_birthday_label);
                    getFieldHint = getFieldLabel;
                    break;
                case 14:
                    getFieldLabel = aActivity.getResources().getString(R.string.editor_hint_corporate_number_label);
                    getFieldHint = aActivity.getResources().getString(R.string.editor_hint_corporate_number_label);
                    break;

                case 1000:
                    //get customized field from local cache
                    CustomFieldRepoV110 cfRepo = CustomFieldRepoV110.getInstance(aActivity);
                    SparseArray<WSCustomFieldSetting> map = cfRepo.getHashmap();
                    WSCustomFieldSetting info = map.get(aCardFieldInfo.mFieldSubtype);
                    if(info == null)
                        return null; //no longer existed customized field
                    getFieldHint = info.FieldName;
                    getFieldLabel = aActivity.getResources().getString(R.string.common_custom_label);
                    break;
            }

            EditEntry entry = new EditEntry(aActivity, getFieldLabel, aCardFieldInfo.mFieldType, aCardFieldInfo.mFieldValue, aCardFieldInfo.mFieldID,
                                            aCardFieldInfo.mFieldSource, aCardFieldInfo.mLeft, aCardFieldInfo.mTop, aCardFieldInfo.mRight,
                                            aCardFieldInfo.mBottom);
            if (entry != null) {
                entry.mHint1 = getFieldHint;
                entry.mFieldType = aCardFieldInfo.mFieldType;
                entry.mFieldSubtype = aCardFieldInfo.mFieldSubtype;
                entry.mFieldOrder = aCardFieldInfo.mFieldOrder;
                entry.mKeyListener = aKeyType;
                entry.mIsExport = aCardFieldInfo.mIsExport;

                // A field ID of -1 means the card field has none yet; a new one is taken from the
                // shared counter and written back to the card field so later saves and lookups
                // reuse the same ID instead of drawing a fresh one.
                if (aCardFieldInfo.mFieldID == -1) {
                    entry.mFieldID = Global.mRecordFieldID++;
                    aCardFieldInfo.mFieldID = entry.mFieldID;
                }
            }

            return entry;
        }

        /**
         * Builds the name entry, which holds nine name parts in mData1 to mData9 with matching
         * hints in mHint1 to mHint9; the entry value passed to the constructor is null because the
         * parts carry the data. The field type is forced to 1 whatever the card field says.
         */
        public static final EditEntry newNameEntry(NewEditorActivity aActivity, WCXF_CardModel.WCCardField aCardFieldInfo, int aNameNumber) {

            String getFieldLabel = aActivity.getResources().getString(R.string.common_name_label);

            EditEntry getEntry = new EditEntry(aActivity, getFieldLabel, aCardFieldInfo.mFieldType, null, aCardFieldInfo.mFieldID, aCardFieldInfo.mFieldSource,
                                               aCardFieldInfo.mLeft, aCardFieldInfo.mTop, aCardFieldInfo.mRight, aCardFieldInfo.mBottom);
            if (getEntry != null) {
                getEntry.mHint1 = aActivity.getResources().getString(R.string.editor_hint_name_prefix_label);
                getEntry.mHint2 = aActivity.getResources().getString(R.string.editor_hint_name_given_label);
                getEntry.mHint3 = aActivity.getResources().getString(R.string.editor_hint_name_middle_label);
                getEntry.mHint4 = aActivity.getResources().getString(R.string.editor_hint_name_family_label);
                getEntry.mHint5 = aActivity.getResources().getString(R.string.editor_hint_name_suffix_label);
                getEntry.mHint6 = aActivity.getResources().getString(R.string.editor_hint_name_phonetic_given_label);
                getEntry.mHint7 = aActivity.getResources().getString(R.string.editor_hint_name_phonetic_middle_label);
                getEntry.mHint8 = aActivity.getResources().getString(R.string.editor_hint_name_phonetic_family_label);
                getEntry.mHint9 = aActivity.getResources().getString(R.string.editor_hint_name_nickname_label);

                getEntry.mData1 = aCardFieldInfo.mData1;
                getEntry.mData2 = aCardFieldInfo.mData2;
                getEntry.mData3 = aCardFieldInfo.mData3;
                getEntry.mData4 = aCardFieldInfo.mData4;
                getEntry.mData5 = aCardFieldInfo.mData5;
                getEntry.mData6 = aCardFieldInfo.mData6;
                getEntry.mData7 = aCardFieldInfo.mData7;
                getEntry.mData8 = aCardFieldInfo.mData8;
                getEntry.mData9 = aCardFieldInfo.mData9;

                getEntry.mFieldOrder = aCardFieldInfo.mFieldOrder;
                getEntry.mFieldType = 1;
                getEntry.mKeyListener = 2;
                getEntry.mLines = 1;

                if (aCardFieldInfo.mFieldID == -1) {
                    getEntry.mFieldID = Global.mRecordFieldID++;
                    aCardFieldInfo.mFieldID = getEntry.mFieldID;
                }

                getEntry.mIsExpand = aCardFieldInfo.mIsExpand;
                getEntry.mIsExport = aCardFieldInfo.mIsExport;
            }

            return getEntry;
        }

        /**
         * Merges company, department and job title into one entry of type 100. Any of the three
         * may be null; the company name and its phonetic form go in mData1 and mData2, department
         * in mData3 and job title in mData4.
         */
        public static final EditEntry newOrganizationEntry(NewEditorActivity aActivity, WCXF_CardModel.WCCardField aCompany, WCXF_CardModel.WCCardField aDepartment, WCXF_CardModel.WCCardField aJobTitle) {
            String getFieldLabel = aActivity.getResources().getString(R.string.common_company_label);
            String getHintLabel = aActivity.getResources().getString(R.string.common_company_label);

            EditEntry getEntry = new EditEntry(aActivity, getFieldLabel, 100, aCompany, aDepartment, aJobTitle);
            if (getEntry != null) {
                getEntry.mHint1 = getHintLabel;
                getEntry.mHint2 = aActivity.getResources().getString(R.string.editor_hint_company_phonetic_label);
                // The entry takes the field ID of the first present part in the order company,
                // department, job title, so the merged entry is keyed by a single existing ID.
                boolean hasFieldID = false;
                if (aCompany != null) {
                    getEntry.mData1 = aCompany.mFieldValue;
                    getEntry.mData2 = aCompany.mData1;
                    getEntry.mFieldID = aCompany.mFieldID;

                    hasFieldID = true;
                }
                getEntry.mHint3 = aActivity.getResources().getString(R.string.common_department_label);
                if (aDepartment != null) {
                    getEntry.mData3 = aDepartment.mFieldValue;

                    if (!hasFieldID) {
                        getEntry.mFieldID = aDepartment.mFieldID;
                        hasFieldID = true;
                    }
                }
                getEntry.mHint4 = aActivity.getResources().getString(R.string.editor_separator_jobtitle);
                if (aJobTitle != null) {
                    getEntry.mData4 = aJobTitle.mFieldValue;

                    if (!hasFieldID) {
                        getEntry.mFieldID = aJobTitle.mFieldID;
                    }
                }
                // Unlike the other builders, the new ID here is not written back to any of the
                // three card fields, so it lives only on the entry.
                if (getEntry.mFieldID == -1) {
                    getEntry.mFieldID = Global.mRecordFieldID++;
                }

                // The merged entry is exported if any present part is exported; once one is true
                // the later checks are skipped.
                boolean getIsExport = false;
                if (!getIsExport && aCompany != null) {
                    getIsExport |= aCompany.mIsExport;
                }
                if (!getIsExport && aDepartment != null) {
                    getIsExport |= aDepartment.mIsExport;
                }
                if (!getIsExport && aJobTitle != null) {
                    getIsExport |= aJobTitle.mIsExport;
                }
                getEntry.mFieldType = 100;
                getEntry.mKeyListener = 2;
                getEntry.mIsExport = getIsExport;
                getEntry.mLines = 1;
            }

            return getEntry;
        }

        /**
         * Builds an address entry with street, city, state, zip code and country in mData1 to
         * mData5, the country code in mData6 and the address format ID as text in mData8. When
         * aIsDefaultCountryCode is true the card field itself is also changed.
         */
        public static final EditEntry newAddressEntry(NewEditorActivity aActivity, WCXF_CardModel.WCCardField aCardFieldInfo, boolean aIsDefaultCountryCode) {
            String getFieldLabel = "";

            switch (aCardFieldInfo.mFieldSubtype) {
                case 301:
                    getFieldLabel += aActivity.getResources().getString(R.string.common_work_label);
                    break;
                case 302:
                    getFieldLabel += aActivity.getResources().getString(R.string.common_home_label);
                    break;
                case 303:
                    getFieldLabel += aActivity.getResources().getString(R.string.common_other_label);
                    break;
            }
            EditEntry getEntry = new EditEntry(aActivity, getFieldLabel, aCardFieldInfo.mFieldType, null, aCardFieldInfo.mFieldID, aCardFieldInfo.mFieldSource,
                                               aCardFieldInfo.mLeft, aCardFieldInfo.mTop, aCardFieldInfo.mRight, aCardFieldInfo.mBottom);

            if (getEntry != null) {
                getEntry.mHint1 = aActivity.getResources().getString(R.string.editor_hint_address_street_label);
                getEntry.mHint2 = aActivity.getResources().getString(R.string.editor_hint_address_city_label);
                getEntry.mHint3 = aActivity.getResources().getString(R.string.editor_hint_address_state_label);
                getEntry.mHint4 = aActivity.getResources().getString(R.string.editor_hint_address_zipcode_label);
                getEntry.mHint5 = aActivity.getResources().getString(R.string.editor_hint_address_country_label);

                getEntry.mData1 = aCardFieldInfo.mData1;
                getEntry.mData2 = aCardFieldInfo.mData2;
                getEntry.mData3 = aCardFieldInfo.mData3;
                getEntry.mData4 = aCardFieldInfo.mData4;

                /**
                 * mData6 refers to countryCode, mData5 refers to countryName
                 */
                if(aIsDefaultCountryCode){
                    aCardFieldInfo.mData6 = AddressUtility.getDefaultCountryCode(aActivity);
                    getEntry.mData5 = AddressUtility.queryCountryNameByCode(aActivity, aCardFieldInfo.mData6, -1);
                    aCardFieldInfo.mData5 = getEntry.mData5; //for card save

                    int getSysLang = WCXF_Utility.getSystemLanguage();

                    // The native format call takes char arrays; this 128-char buffer is filled
                    // with nulls so the function sees an empty, terminated country name and must
                    // work from the country code alone.
                    char[] getWCData5 = new char[ 128 ];
                    Arrays.fill(getWCData5, '\0');

                    // Only the country code and system language are given real values here; the
                    // empty arrays and -1 arguments leave the other address parts blank.
                    int getFormat = JNISDK_ADDR.AddressFormatID(
                        "".toCharArray(),
                        "".toCharArray(),
                        "".toCharArray(),
                        "".toCharArray(),
                        getWCData5,
                        -1,
                        aCardFieldInfo.mData6.toCharArray(),
                        -1,
                        getSysLang
                    );

                    // The format ID is stored as its decimal text, for example 5 becomes "5",
                    // since the card field keeps it in a string slot.
                    aCardFieldInfo.mData8 = String.valueOf(getFormat);
                }
                else{
                    // Look up the country name by code only when no country name is set
                    if((aCardFieldInfo.mData5 == null || aCardFieldInfo.mData5.length() == 0) &&
                            (aCardFieldInfo.mData6 != null && aCardFieldInfo.mData6.length() > 0)){
                        getEntry.mData5 = AddressUtility.queryCountryNameByCode(aActivity, aCardFieldInfo.mData6, -1);
                    }
                    else{
                        getEntry.mData5 = aCardFieldInfo.mData5;
                    }
                    // The resolved name is copied back so saving the card keeps the name shown in
                    // the editor.
                    aCardFieldInfo.mData5 = getEntry.mData5; //for card save
                }
                getEntry.mData6 = aCardFieldInfo.mData6;
                getEntry.mData7 = aCardFieldInfo.mData7;
                getEntry.mData8 = aCardFieldInfo.mData8;

                getEntry.mFieldOrder = aCardFieldInfo.mFieldOrder;
                // The field type is forced to 3 for address entries regardless of the card field's
                // own type.
                getEntry.mFieldType = 3;
                getEntry.mFieldSubtype = aCardFieldInfo.mFieldSubtype;
                getEntry.mKeyListener = 2;
                getEntry.mIsExpand = aCardFieldInfo.mIsExpand;
                getEntry.mIsExport = aCardFieldInfo.mIsExport;
                getEntry.mLines = 1;

                if (aCardFieldInfo.mFieldID == -1) {
                    getEntry.mFieldID = Global.mRecordFieldID++;
                    aCardFieldInfo.mFieldID = getEntry.mFieldID;
                }
            }

            return getEntry;
        }
    }
}
