package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.SparseArray;

import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.AddressUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.wcc.repo.CustomFieldRepoV110;
import com.zenvetia.wcc.wsmodel_v110.Server.WSCustomFieldSetting;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Activity that edits one card record, turning its card fields into EditEntry rows and back.
 */
public class EditorActivity extends Activity  {
	
	// The original field source.
	private int mFieldSource = 0;

	/**
	 * One editable row. A row can carry up to nine data values, each with its own hint;
	 * single-value fields use only mHint1.
	 */
	private static final class EditEntry extends EditorAdapter.Entry {
		/**
		 * The key listener type of the field
		 */
		public int mKeyListener;
		/**
		 * The hint of the first data.
		 */
		public String mHint1 = "";
		/**
		 * The hint of the second data.
		 */
		public String mHint2 = "";
		/**
		 * The hint of the third data.
		 */
		public String mHint3 = "";
		/**
		 * The hint of the fourth data.
		 */
		public String mHint4 = "";
		/**
		 * The hint of the fifth data.
		 */
		public String mHint5 = "";
		/**
		 * The hint of the sixth data.
		 */
		public String mHint6 = "";
		/**
		 * The hint of the seventh data.
		 */
		public String mHint7 = "";
		/**
		 * The hint of the eighth data.
		 */
		public String mHint8 = "";
		/**
		 * The hint of the ninth data.
		 */
		public String mHint9 = "";

		
		/**
		 * The field subtype of the field
		 */
		public int mFieldSubtype = -1;
		/**
		 * The lines of the field
		 */
		public int mLines = 1;
		/**
		 * The unique ID of the field
		 */
		public int mFieldID = 0;
		/**
		 * The source of the field
		 */
		public int mFieldSource = 0;
		/**
		 * Stores whether it is expanded or not.
		 */
		public boolean mIsExpand = false;
		/**
		 * Stores whether this should be included when exporting.
		 */
		public boolean mIsExport = true;
		/** The left coordinate of the recognized content from OCR engine.*/
        public int mLeft    = -1;
        /** The top coordinate of the recognized content from OCR engine.*/
        public int mTop     = -1;
        /** The right coordinate of the recognized content from OCR engine.*/
        public int mRight   = -1;
        /** The bottom coordinate of the recognized content from OCR engine.*/
        public int mBottom  = -1;

		/**
		 * Creates an entry for a single-value field. Returns null for a custom field
		 * whose setting is unknown.
		 */
		public static final EditEntry newFieldEntry(EditorActivity aActivity, WCXF_CardModel.WCCardField aCardFieldInfo, int aKeyType) {
			// The label is chosen from the subtype first. The field-type switch below may then
			// replace it, so the type decides over the subtype. For example, type 10 with subtype
			// 1001 ends up with the birthday label.
			String getFieldLabel = "";
			// Any subtype not listed here keeps an empty label, unless the type switch sets one.
			switch (aCardFieldInfo.mFieldSubtype) {
				// 电话
				case 601: // 办公电话
					getFieldLabel = aActivity.getResources().getString(R.string.common_work_label);
					break;
				case 602: // 住宅电话
					getFieldLabel = aActivity.getResources().getString(R.string.common_home_label);
					break;
				case 603: // 移动电话
					getFieldLabel = aActivity.getResources().getString(R.string.common_mobile_label);
					break;
				case 604: // 公司总机
					getFieldLabel = aActivity.getResources().getString(R.string.common_main_label);
					break;
				case 606: // 寻呼机
					getFieldLabel = aActivity.getResources().getString(R.string.common_pager_label);
					break;
				case 607: // 办公电话传真
					getFieldLabel = aActivity.getResources().getString(R.string.common_workfax_label);
					break;
				case 608: // 住宅电话传真
					getFieldLabel = aActivity.getResources().getString(R.string.common_homefax_label);
					break;
				case 609: // 其他
					getFieldLabel = aActivity.getResources().getString(R.string.common_other_label);
					break;
					// Email
				case 701: // Email办公
					getFieldLabel = aActivity.getResources().getString(R.string.common_work_label);
					break;
				case 702: // Email住宅
					getFieldLabel = aActivity.getResources().getString(R.string.common_home_label);
					break;
				case 703: // Email其他
					getFieldLabel = aActivity.getResources().getString(R.string.common_other_label);
					break;
					// Site
				case 801: // 公司网站
					getFieldLabel = aActivity.getResources().getString(R.string.viewer_web_field_homepage_label);
					break;
				case 802: // 办公网站
					getFieldLabel = aActivity.getResources().getString(R.string.common_work_label);
					break;
				case 803: // 住宅网站
					getFieldLabel = aActivity.getResources().getString(R.string.common_home_label);
					break;
				case 804: // 其他
					getFieldLabel = aActivity.getResources().getString(R.string.common_other_label);
					break;
				case 809: // 部落格
					getFieldLabel = aActivity.getResources().getString(R.string.common_blog_label);
					break;
				case 810: // 个人档案
					getFieldLabel = aActivity.getResources().getString(R.string.common_profile_label);
					break;
				case 901: // Skype
					getFieldLabel = aActivity.getResources().getString(R.string.common_skype_label);
					break;
				case 902: // MSN
					getFieldLabel = aActivity.getResources().getString(R.string.common_msn_label);
					break;
				case 903: // Yahoo Messenger
					getFieldLabel = aActivity.getResources().getString(R.string.common_yahoo_label);
					break;
				case 904: // ICQ
					getFieldLabel = aActivity.getResources().getString(R.string.common_icq_label);
					break;
				case 905: // QQ
					getFieldLabel = aActivity.getResources().getString(R.string.common_qq_label);
					break;
				case 906: // Jabber
					getFieldLabel = aActivity.getResources().getString(R.string.common_jabber_label);
					break;
				case 907: // GTalk
					getFieldLabel = aActivity.getResources().getString(R.string.common_gtalk_label);
					break;
				case 908: // AIM
					getFieldLabel = aActivity.getResources().getString(R.string.common_aim_label);
					break;
				case 909: // 其他
					getFieldLabel = aActivity.getResources().getString(R.string.common_other_label);
					break;

			}
			
			// Stays empty for any type not listed below, so such rows get no hint.
			String getFieldHint = "";
			
			switch (aCardFieldInfo.mFieldType)
			{
			// 公司名称
				case 2:
					getFieldLabel = aActivity.getResources().getString(R.string.common_company_label);
					getFieldHint = aActivity.getResources().getString(R.string.common_company_label);
					break;
				// 部门
				case 4:
					getFieldLabel = aActivity.getResources().getString(R.string.common_department_label);
					getFieldHint = aActivity.getResources().getString(R.string.common_department_label);
					break;
				// 职称
				case 5:
					getFieldLabel = aActivity.getResources().getString(R.string.common_title_label);
					getFieldHint = aActivity.getResources().getString(R.string.common_title_label);
					break;
				
					
				// 电话
				case 6:
					getFieldHint = aActivity.getResources().getString(R.string.common_phone_label);
					break;
				// 邮箱地址
				case 7:
					getFieldHint = aActivity.getResources().getString(R.string.common_email_label);
					break;
				// 网站网址
				case 8:
					getFieldHint = aActivity.getResources().getString(R.string.common_website_label);
					break;
				// IM
				case 9:
					getFieldHint = aActivity.getResources().getString(R.string.common_im_label);
					break;
				// 其他
				case 10:
					// Under type 10, subtypes 1001 and 1002 get their own labels. Every other
					// subtype falls back to "other".
					if (aCardFieldInfo.mFieldSubtype == 1001){
						getFieldLabel = aActivity.getResources().getString(R.string.common_birthday_label);
						getFieldHint = aActivity.getResources().getString(R.string.common_birthday_label);
					} else if (aCardFieldInfo.mFieldSubtype == 1002){
						getFieldLabel = aActivity.getResources().getString(R.string.common_anniversary_label);
						getFieldHint = aActivity.getResources().getString(R.string.common_anniversary_label);
					} else {
						getFieldLabel = aActivity.getResources().getString(R.string.common_other_label);
						getFieldHint = aActivity.getResources().getString(R.string.common_other_label);
					}
					break;
				// 个人备注
				case 11:
					getFieldHint = aActivity.getResources().getString(R.string.common_notes_label);
					break;
				// 企业号码
				case 14:
					getFieldLabel = aActivity.getResources().getString(R.string.editor_hint_corporate_number_label);
					getFieldHint = aActivity.getResources().getString(R.string.editor_hint_corporate_number_label);
					break;
				// 昵称
				case 15:
					getFieldHint = aActivity.getResources().getString(R.string.common_nickname_label);
					break;
				// 生日
				case 16:
					getFieldLabel = aActivity.getResources().getString(R.string.common_birthday_label);
					getFieldHint = getFieldLabel;
					break;
				// 自定义字段
				case 1000:
					CustomFieldRepoV110 cfRepo = CustomFieldRepoV110.getInstance(aActivity);
					SparseArray<WSCustomFieldSetting> map = cfRepo.getHashmap();

					WSCustomFieldSetting info = map.get(aCardFieldInfo.mFieldSubtype);
					
					// The setting for this subtype is not in the map, so no row is built. Callers
					// must expect null from this factory.
					if (info == null) {
						return null;
					}
					
					getFieldHint = info.FieldName;
					getFieldLabel = aActivity.getResources().getString(R.string.common_custom_label);
					break;
			}
			EditEntry getEntry = new EditEntry(aActivity, getFieldLabel, aCardFieldInfo.mFieldType,
					aCardFieldInfo.mFieldValue, 
					aCardFieldInfo.mFieldID,
					aCardFieldInfo.mFieldSource,
					aCardFieldInfo.mLeft,
					aCardFieldInfo.mTop,
					aCardFieldInfo.mRight,
					aCardFieldInfo.mBottom);

			if (getEntry != null) {
				getEntry.mHint1 = getFieldHint;
				
				// Type and subtype are copied from the card field after construction, so the entry
				// matches the source field.
				getEntry.mFieldType = aCardFieldInfo.mFieldType;
				getEntry.mFieldSubtype = aCardFieldInfo.mFieldSubtype;
				getEntry.mFieldOrder = aCardFieldInfo.mFieldOrder;
				
				// Point key listener
				getEntry.mKeyListener = aKeyType;
				
				getEntry.mIsExport = aCardFieldInfo.mIsExport;
				
				// -1 means the card field has no ID yet. It takes the next value of the shared
				// counter. The same value is written back to the card field so the entry and its
				// source keep the same ID; the counter grows by one for each new field.
				if (aCardFieldInfo.mFieldID == -1){
					getEntry.mFieldID = Global.mRecordFieldID++;
					// Should update the field Id.
					aCardFieldInfo.mFieldID	= getEntry.mFieldID;
				}
			}

			return getEntry;
		}

		/**
		 * Factory method for constructing the name {@link EditEntry}.
		 *
		 * @param aActivity 		The owner activity
		 * @param aCardFieldInfo 	The name field information, stores the information of the first name entry.
		 */
		public static final EditEntry newNameEntry(EditorActivity aActivity, WCXF_CardModel.WCCardField aCardFieldInfo, int aNameNumber) {
			// All nine name parts go into one row. The entry's value is passed as null because the
			// parts are stored in mData1 to mData9 instead.
			String getFieldLabel = aActivity.getResources().getString(R.string.common_name_label);

			EditEntry getEntry = new EditEntry(aActivity, getFieldLabel, aCardFieldInfo.mFieldType, null,
					aCardFieldInfo.mFieldID,
					aCardFieldInfo.mFieldSource,
					aCardFieldInfo.mLeft,
					aCardFieldInfo.mTop,
					aCardFieldInfo.mRight,
					aCardFieldInfo.mBottom);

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
				// The type is forced to 1 here whatever the card field's own type is. The key
				// listener is likewise fixed at 2.
				getEntry.mFieldType = 1;
				getEntry.mKeyListener = 2;
				getEntry.mLines = 1;
				// Same ID rule as single fields: a missing ID takes the next counter value and is
				// copied back to the card field.
				if (aCardFieldInfo.mFieldID == -1)
				{
					getEntry.mFieldID = Global.mRecordFieldID++;
					// Should update the field Id.
					aCardFieldInfo.mFieldID	= getEntry.mFieldID;
				}
				
				getEntry.mIsExpand = aCardFieldInfo.mIsExpand;
				getEntry.mIsExport = aCardFieldInfo.mIsExport;

			}
			return getEntry;
		}

		/**
		 * Factory method for constructing the organization {@link EditEntry}.
		 *
		 * @param aActivity		The owner activity
		 * @param aCompany 		The company card field information from the WorldCard record.
		 * @param aDepart 	The department card field information from the WorldCard record.
		 * @param aJobTitle 	The job title card field information from the WorldCard record.
		 */
		public static final EditEntry newOrganizationEntry(EditorActivity aActivity, WCXF_CardModel.WCCardField aCompany, WCXF_CardModel.WCCardField aDepart,
				WCXF_CardModel.WCCardField aJobTitle) {
			// Company, department and job title share one row of type 100. Any of the three source
			// fields may be null.
			String getFieldLabel = aActivity.getResources().getString(R.string.common_company_label);
			String getHintLabel = aActivity.getResources().getString(R.string.common_company_label);

			EditEntry getEntry = new EditEntry(aActivity, getFieldLabel, 100, aCompany, aDepart, aJobTitle);
			
			if (getEntry != null) {
				// The field ID is taken from the first existing field.
				boolean hasFieldID = false;
				getEntry.mHint1 = getHintLabel;
				getEntry.mHint2 = aActivity.getResources().getString(R.string.editor_hint_company_phonetic_label);
				// The data 1 is company name, data 2 is the phonetic company name
				if (aCompany != null) {
					getEntry.mData1 = aCompany.mFieldValue;
					// The company row keeps the phonetic company name, which is read from the
					// company field's mData1.
					getEntry.mData2 = aCompany.mData1;
					
					getEntry.mFieldID = aCompany.mFieldID;
					hasFieldID = true;
				}
				
				getEntry.mHint3 = aActivity.getResources().getString(R.string.common_department_label);
				// The data 3 is department
				if (aDepart != null) {
					getEntry.mData3 = aDepart.mFieldValue;
					
					// Only used when there is no company field, so a company ID always takes
					// priority.
					if (!hasFieldID) {
						getEntry.mFieldID = aDepart.mFieldID;
						hasFieldID = true;
					}
				}

				getEntry.mHint4 = aActivity.getResources().getString(R.string.editor_separator_jobtitle);
				// The data 4 is job title
				if (aJobTitle != null) {
					getEntry.mData4 = aJobTitle.mFieldValue;
					
					if (!hasFieldID)
						getEntry.mFieldID = aJobTitle.mFieldID;
				}
				// -1 here means the field that gave the ID had none, or all three fields were
				// null. The new ID is not written back to any source field, unlike the other
				// factories.
				if (getEntry.mFieldID == -1){
					getEntry.mFieldID = Global.mRecordFieldID++;
				}
				
				// Exported if any of the three fields is exported
				boolean getIsExport = false;
				if (!getIsExport && aCompany != null){
					getIsExport |= aCompany.mIsExport;
				}
				if (!getIsExport && aDepart != null ){
					getIsExport |= aDepart.mIsExport;
				}
				if (!getIsExport && aJobTitle != null){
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
		 * Factory method for constructing the address {@link EditEntry}.
		 *
		 * @param aActivity 	    The owner activity
		 * @param aCardFieldInfo    The address card field information from the WorldCard record.
         * @param aIsDefaultCountryCode true: if the country is not set yet and has to use default country code,
         *                              false: means no neccessary to set the country code.
		 */
		public static final EditEntry newAddressEntry(EditorActivity aActivity, WCXF_CardModel.WCCardField aCardFieldInfo, boolean aIsDefaultCountryCode) {

			String getFieldLabel = "";

			// Address subtypes 301 to 303 get a label. Any other subtype leaves the label empty.
			switch (aCardFieldInfo.mFieldSubtype) {
				// 地址
				case 301: // 办公地址
					getFieldLabel = aActivity.getResources().getString(R.string.common_work_label);
					break;
				case 302: // 住宅地址
					getFieldLabel = aActivity.getResources().getString(R.string.common_home_label);
					break; 
				case 303: // 其他
					getFieldLabel = aActivity.getResources().getString(R.string.common_other_label);
					break;
			}

			// The parts of the address go into mData1 to mData8, so the single value is passed as
			// null.
			EditEntry getEntry = new EditEntry(aActivity, getFieldLabel, aCardFieldInfo.mFieldType, null,
					aCardFieldInfo.mFieldID,
					aCardFieldInfo.mFieldSource,
					aCardFieldInfo.mLeft,
					aCardFieldInfo.mTop,
					aCardFieldInfo.mRight,
					aCardFieldInfo.mBottom);
			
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
                // This branch changes the card field itself. It stores the default country code in
                // mData6, the looked-up country name in mData5, and the computed address format
                // ID, as a string, in mData8.
                if (aIsDefaultCountryCode == true) {
                    aCardFieldInfo.mData6 = AddressUtility.getDefaultCountryCode(aActivity); // get default country code

                    getEntry.mData5 = AddressUtility.queryCountryNameByCode(aActivity, aCardFieldInfo.mData6, -1);
                    aCardFieldInfo.mData5 = getEntry.mData5;

                    // Create Address Format ID from the country code only
                    int iRecogLanguage = WCXF_Utility.getSystemLanguage();
                    // A 128-char buffer for the country name, filled with zeros before it goes to
                    // the native call.
                    char[] temp5 = new char[128];   // country name
                    Arrays.fill(temp5, '\0');

                    // Only the country code and the system language are real inputs. The other
                    // text parts are passed as empty arrays and the numeric arguments as -1.
                    // mData6 must be non-null here because toCharArray is called on it.
                    int iAddrFormatID = JNISDK_ADDR.AddressFormatID("".toCharArray(), "".toCharArray(),
                            "".toCharArray(), "".toCharArray(), temp5, -1, aCardFieldInfo.mData6.toCharArray(),
                            -1, iRecogLanguage);
                    // The format ID set here is copied into the entry's mData8 below, so the entry
                    // and the card field agree.
                    aCardFieldInfo.mData8 = String.valueOf(iAddrFormatID);

                } else {
                    // if mData5 is empty but a country code exists, use the country name
                    if ((aCardFieldInfo.mData5 == null || aCardFieldInfo.mData5.length() == 0)
                            && (aCardFieldInfo.mData6 != null && aCardFieldInfo.mData6.length() > 0)) {
                        getEntry.mData5 = AddressUtility.queryCountryNameByCode(aActivity, aCardFieldInfo.mData6, -1);
                    } else {
                        getEntry.mData5 = aCardFieldInfo.mData5;
                    }
                    // The chosen country name is written back to the card field in both branches,
                    // so a name looked up here is kept on the record.
                    aCardFieldInfo.mData5 = getEntry.mData5;
                }
                // Set after the branch so the entry gets the default code whenever the first
                // branch replaced it.
                getEntry.mData6 = aCardFieldInfo.mData6;

                getEntry.mData7 = aCardFieldInfo.mData7;
                getEntry.mData8 = aCardFieldInfo.mData8;
				getEntry.mFieldOrder = aCardFieldInfo.mFieldOrder;
				// The type is forced to 3 for every address row.
				getEntry.mFieldType = 3;
				getEntry.mFieldSubtype = aCardFieldInfo.mFieldSubtype;
				getEntry.mKeyListener = 2;
				getEntry.mIsExpand = aCardFieldInfo.mIsExpand;
				getEntry.mIsExport = aCardFieldInfo.mIsExport;
				getEntry.mLines = 1;
				// A missing ID takes the next counter value and is copied back to the card field,
				// as in the other factories.
				if (aCardFieldInfo.mFieldID == -1){
					getEntry.mFieldID = Global.mRecordFieldID++;
					// Should update the field Id.
					aCardFieldInfo.mFieldID	= getEntry.mFieldID;
				}
			}
			return getEntry;
		}
	}
	
	/**
     * Dialog onClick listener for "add a new field".
     */
    private final class AddButtonPickedListener implements DialogInterface.OnClickListener {
        /**
         * The list the new field will be added to. It is held by reference, not copied.
         */
        ArrayList<EditEntry> mEntries;
        int mFieldType = -1;

        public AddButtonPickedListener(ArrayList<EditEntry> aEntries, int aFieldType) {
            mEntries = aEntries;
            mFieldType = aFieldType;
        }

        /**
         * `which` is the position picked in the dialog. -1 is passed for the third argument of
         * newFieldtoLayout.
         */
        public void onClick(DialogInterface dialog, int which) {
            newFieldtoLayout(mEntries, mFieldType, -1, which);
        }
    }
	
	
	/**
	 * A click listener that sets the picked label and its subtype on the entry.
	 */
	private final class LabelPickedListener implements DialogInterface.OnClickListener {
		
		EditEntry mEntry;
		String [] mLabels;

		public LabelPickedListener(EditEntry aEntry, String [] aLabels) {
			mEntry = aEntry;
			mLabels = aLabels;
		}

		public void onClick(DialogInterface dialog, int which) {
		// The picked position is turned into a subtype for this entry's type. The same position
		// then picks the label text, so mLabels must be in the same order as that mapping.
		int getFieldSubType = getSubTypeFromLabelPosition(mEntry.mFieldType, which);
		mEntry.setLabel(EditorActivity.this, getFieldSubType, mLabels[which]);
		}
	}
}
