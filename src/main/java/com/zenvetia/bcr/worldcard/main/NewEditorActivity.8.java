package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.wcc.repo.CustomFieldRepoV110;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 新編輯頁面
 */
public class NewEditorActivity extends Activity {

	private static String mModifyData;
	private LinearLayout mCardFieldListLayout;

	// number
	private int mNameNumber = 0;
	private int mNickNameNumber = 0;
	private int mPhoneNumber = 0;
	private int mEmailNumber = 0;
	private int mIMNumber = 0;
	private int mAddressNumber = 0;
	private int mWebNumber = 0;
	private int mOrganizationNumber = 0;
	private int mDateNumber = 0;
	private int mNoteNumber = 0;
	private int mSexNumber = 0;
	private int mUnifiedBusinessNumber = 0;
	private int mCustomNumber = 0;
	private int mBirthdayNumber = 0;

	private boolean mIsChange = false;
	private boolean mIsChangeRemove = false;

	private ArrayList<ArrayList<EditEntry>> mSections;

	private ArrayList<EditEntry> mNameEntries;// 姓名
	private ArrayList<EditEntry> mNickNameEntries;// 暱稱
	private ArrayList<EditEntry> mPhoneEntries;// 電話
	private ArrayList<EditEntry> mEmailEntries;// 電子郵件
	private ArrayList<EditEntry> mImEntries;// 線上連絡網服務與下即時通訊
	private ArrayList<EditEntry> mAddressEntries;// 住址
	private ArrayList<EditEntry> mWebEntries;// 網址
	private ArrayList<EditEntry> mOrganizationEntries;// 公司
	private ArrayList<EditEntry> mDateEntries;// 日期
	private ArrayList<EditEntry> mSexEntries;// 性別
	private ArrayList<EditEntry> mNoteEntries;// 註釋
	private ArrayList<EditEntry> mCustomEntries;// 自訂欄位
	private ArrayList<EditEntry> mBirthdayEntries;// 生日
	private ArrayList<EditEntry> mUnifiedBusinessNumberEntries;// 統一編號

	/**
	 * Removes the field with the same mFieldID from the card model at index, adjusts the per-type
	 * counter, and drops the entry from every section. Only the first match in each list is
	 * removed, because of the break.
	 */
	private void deleteEntryForView(EditEntry editEntry, int index) {
		WCXF_CardModel tempCardModel = Global.mCardModel.get(index);
		if (null != tempCardModel) {
			int tempCardFieldNumber = tempCardModel.mWCCardField.size();
			for (int i = 0; i < tempCardFieldNumber; i++) {
				WCXF_CardModel.WCCardField tempCardFieldInfo = tempCardModel.mWCCardField.get(i);
				if (null != tempCardFieldInfo) {
					if (tempCardFieldInfo.mFieldID == editEntry.mFieldID) {
						// Removing inside the loop is safe only because of the break that follows;
						// continuing would skip the next element and overrun the cached size.
						tempCardModel.mWCCardField.remove(i);
						break;
					}
				}
			}
		}

		// Counters are clamped at zero so a repeated delete cannot make the next new field get a
		// negative mFieldOrder.
		if (editEntry.mFieldType == 1) {
			mNameNumber--;
			if (mNameNumber < 0) {
				mNameNumber = 0;
			}
		} else if (editEntry.mFieldType == 15) {
			mNickNameNumber--;
			if (mNickNameNumber < 0) {
				mNickNameNumber = 0;
			}
		} else if (editEntry.mFieldType == 3) {
			mAddressNumber--;
			if (mAddressNumber < 0) {
				mAddressNumber = 0;
			}
		} else if (editEntry.mFieldType == 100) {
			mOrganizationNumber--;
			if (mOrganizationNumber < 0) {
				mOrganizationNumber = 0;
			}
		} else if (editEntry.mFieldType == 10) {
			mDateNumber--;
			if (mDateNumber < 0) {
				mDateNumber = 0;
			}
		} else if (editEntry.mFieldType == 7) {
			mEmailNumber--;
			if (mEmailNumber < 0) {
				mEmailNumber = 0;
			}
		} else if (editEntry.mFieldType == 9) {
			mIMNumber--;
			if (mIMNumber < 0) {
				mIMNumber = 0;
			}
		} else if (editEntry.mFieldType == 11) {
			mNoteNumber--;
			if (mNoteNumber < 0) {
				mNoteNumber = 0;
			}
		} else if (editEntry.mFieldType == 6) {
			mPhoneNumber--;
			if (mPhoneNumber < 0) {
				mPhoneNumber = 0;
			}
		} else if (editEntry.mFieldType == 12) {
			mSexNumber--;
			if (mSexNumber < 0) {
				mSexNumber = 0;
			}
		} else if (editEntry.mFieldType == 8) {
			mWebNumber--;
			if (mWebNumber < 0) {
				mWebNumber = 0;
			}
		} else if (editEntry.mFieldType == 14) {
			mUnifiedBusinessNumber--;
			if (mUnifiedBusinessNumber < 0) {
				mUnifiedBusinessNumber = 0;
			}
		} else if (editEntry.mFieldType == 1000) {
			// Custom fields are treated as one group: deleting any custom entry resets the counter
			// and clears all custom entries, not just this one.
			mCustomNumber = 0;
			mCustomEntries.clear();
		} else if (editEntry.mFieldType == 16) {
			mBirthdayNumber--;
			if (mBirthdayNumber < 0) {
				mBirthdayNumber = 0;
			}
		}

		mIsChangeRemove = true;

		int sectionNumber = mSections.size();
		for (int i = 0; i < sectionNumber; i++) {
			ArrayList<EditEntry> tempSectionEntry = mSections.get(i);
			if (null != tempSectionEntry) {
				int entryNumber = tempSectionEntry.size();
				for (int j = 0; j < entryNumber; j++) {
					EditEntry tempEditEntry = tempSectionEntry.get(j);
					if (null != tempEditEntry) {
						if (tempEditEntry.mFieldID == editEntry.mFieldID) {
							tempSectionEntry.remove(j);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Walks up from the clicked view through its parents until one carries an EditEntry as its
	 * tag. Returns null if the root is reached without one.
	 */
	private EditEntry findEntryForView(View view) {
		EditEntry result = null;
		View v = view;

		do {
			Object obj = v.getTag();
			if (null != obj && obj instanceof EditEntry) {
				result = (EditEntry) obj;
				break;
			}
			ViewParent viewParent = v.getParent();
			if (null != viewParent && viewParent instanceof View) {
				v = (View) viewParent;
			} else {
				v = null;
			}
		} while (null != v);

		return result;
	}

	/**
	 * The order added here is the order the sections are rebuilt and shown. mSexEntries is not
	 * part of the sections, so deleteEntryForView never removes sex entries from a list.
	 */
	private void setupSections() {
		mSections.clear();

		mSections.add(mNameEntries);
		mSections.add(mPhoneEntries);
		mSections.add(mEmailEntries);
		mSections.add(mImEntries);
		mSections.add(mAddressEntries);
		mSections.add(mWebEntries);
		mSections.add(mOrganizationEntries);
		mSections.add(mBirthdayEntries);
		mSections.add(mDateEntries);
		mSections.add(mUnifiedBusinessNumberEntries);
		mSections.add(mNickNameEntries);
		mSections.add(mCustomEntries);
		mSections.add(mNoteEntries);
	}

	/**
	 * The current edits are saved into the model and the layout is rebuilt before the new field is
	 * added, so typed values survive the rebuild.
	 */
	private void newFieldtoLayout(ArrayList<EditEntry> currentListEntry, int aType, int aFieldInfo, int aWhichSpinner) {
		int fieldSubType = aFieldInfo;
		mCardFieldListLayout.clearFocus();

		saveLayoutData();

		removeAllEntries();

		loadLayoutData();

		// A value of -1 means no label spinner was used, so aFieldInfo is taken as the subtype as
		// given.
		if (aWhichSpinner != -1) {
			fieldSubType = getSubTypeFromLabelPosition(aType, aWhichSpinner);
		}

		// The ID is incremented before use, so each new field gets a value one past the last one
		// issued.
		Global.mRecordFieldID += 1;
		WCXF_CardModel.WCCardField getNewCardFieldInfo = Global.mCardModel.get(Global.mCardModelIndex).new WCCardField();

		getNewCardFieldInfo.mFieldSubtype = fieldSubType;
		getNewCardFieldInfo.mFieldType = aType;

		getNewCardFieldInfo.mIsExpand = true;
		getNewCardFieldInfo.mFieldID = Global.mRecordFieldID;

		Global.mFocusFieldID = getNewCardFieldInfo.mFieldID;

		EditEntry possibleNewEntry = null;
		if (aType == 6) {
			getNewCardFieldInfo.mFieldOrder = mPhoneNumber;
			possibleNewEntry = EditEntry.newFieldEntry(this, getNewCardFieldInfo, 4);
			mPhoneNumber++;
		} else if (aType == 3) {
			getNewCardFieldInfo.mFieldOrder = mAddressNumber;
			possibleNewEntry = EditEntry.newAddressEntry(this, getNewCardFieldInfo, true);
			mAddressNumber++;
		} else if (aType == 1) {
			getNewCardFieldInfo.mIsExpand = true;
			// The first name added becomes the main name. Later ones are secondary.
			if (mNameNumber == 0) {
				getNewCardFieldInfo.mIsMain = true;
			} else {
				getNewCardFieldInfo.mIsMain = false;
			}
			getNewCardFieldInfo.mFieldOrder = mNameNumber;
			possibleNewEntry = EditEntry.newNameEntry(this, getNewCardFieldInfo, mNameNumber);
			mNameNumber++;
		} else if (aType == 100) {
			// company, department and job title share one group id
			String groupID = "" + new Date().getTime() + mOrganizationNumber;
			WCXF_CardModel.WCCardField getCompanyField = Global.mCardModel.get(Global.mCardModelIndex).new WCCardField();
			getCompanyField.mFieldType = 2;
			getCompanyField.mData11 = groupID;
			getCompanyField.mIsExpand = true;
			getCompanyField.mIsExport = true;
			// Post-increment: the company takes the current ID and the department and job title
			// take the next two, so after this branch mRecordFieldID is three past its value on
			// entry.
			getCompanyField.mFieldID = Global.mRecordFieldID++;

			WCXF_CardModel.WCCardField getDepartmentField = Global.mCardModel.get(Global.mCardModelIndex).new WCCardField();
			getDepartmentField.mFieldType = 4;
			getDepartmentField.mData11 = groupID;
			getDepartmentField.mIsExpand = true;
			getDepartmentField.mIsExport = true;
			getDepartmentField.mFieldID = Global.mRecordFieldID++;

			WCXF_CardModel.WCCardField getJobTitleField = Global.mCardModel.get(Global.mCardModelIndex).new WCCardField();
			getJobTitleField.mFieldType = 5;
			getJobTitleField.mData11 = groupID;
			getJobTitleField.mIsExpand = true;
			getJobTitleField.mIsExport = true;
			getJobTitleField.mFieldID = Global.mRecordFieldID++;

			possibleNewEntry = EditEntry.newOrganizationEntry(this, getCompanyField, getDepartmentField, getJobTitleField);
			mOrganizationNumber++;
		} else if (aType == 12) {
			getNewCardFieldInfo.mFieldOrder = mSexNumber;
			possibleNewEntry = EditEntry.newSexEntry(this, getNewCardFieldInfo);
			mSexNumber++;
		} else if (aType == 1000) {
			getNewCardFieldInfo.mFieldOrder = mCustomNumber;

			// If custom entries already exist, only focus moves to the first one and nothing is
			// added. Otherwise one entry is created per stored hashcode.
			if (currentListEntry.size() != 0) {
				Global.mFocusFieldID = currentListEntry.get(0).mFieldID;
			} else {
				CustomFieldRepoV110 cfRepo = CustomFieldRepoV110.getInstance(this);
				List<Integer> list = cfRepo.getHashcodeList();
				for (Integer code : list) {
					getNewCardFieldInfo.mFieldSubtype = code;
					// An ID of -1 is given to every generated custom entry, and the same field
					// object is reused with a new subtype on each pass.
					getNewCardFieldInfo.mFieldID = -1;
					possibleNewEntry = EditEntry.newFieldEntry(this, getNewCardFieldInfo, 2);
					if (possibleNewEntry != null) {
						mCustomEntries.add(possibleNewEntry);
						mCustomNumber++;
					}
				}
				if (mCustomEntries.size() > 0) {
					Global.mFocusFieldID = mCustomEntries.get(0).mFieldID;
				}
				// This is cleared so the shared add at the end does not append the last custom
				// entry a second time.
				possibleNewEntry = null;
			}
			getNewCardFieldInfo.mFieldOrder = mCustomNumber;
		} else {
			if (aType == 7) {
				getNewCardFieldInfo.mFieldOrder = mEmailNumber;
				mEmailNumber++;
			} else if (aType == 9) {
				getNewCardFieldInfo.mFieldOrder = mIMNumber;
				mIMNumber++;
			} else if (aType == 8) {
				getNewCardFieldInfo.mFieldOrder = mWebNumber;
				mWebNumber++;
			} else if (aType == 10) {
				getNewCardFieldInfo.mFieldOrder = mDateNumber;
				mDateNumber++;
			} else if (aType == 11) {
				getNewCardFieldInfo.mFieldOrder = mNoteNumber;
				mNoteNumber++;
			} else if (aType == 15) {
				getNewCardFieldInfo.mFieldOrder = mNickNameNumber;
				mNickNameNumber++;
			} else if (aType == 14) {
				getNewCardFieldInfo.mFieldOrder = mUnifiedBusinessNumber;
				mUnifiedBusinessNumber++;
			} else if (aType == 16) {
				getNewCardFieldInfo.mFieldOrder = mBirthdayNumber;
				mBirthdayNumber++;
			}
			// Any type not listed above still gets a plain entry, but its mFieldOrder stays at its
			// default and no counter changes.
			possibleNewEntry = EditEntry.newFieldEntry(this, getNewCardFieldInfo, 2);
		}

		if (possibleNewEntry != null) {
			Global.mFocusFieldID = possibleNewEntry.mFieldID;
			currentListEntry.add(possibleNewEntry);
		}

		setupSections();
		loadFieldListLayouts();
	}

	/**
	 * Maps a spinner position to a field subtype for each type. An unknown type or position gives
	 * 0.
	 */
	private int getSubTypeFromLabelPosition(int aType, int aPosition) {
		int result = 0;

		switch (aType) {
		case 6:
			switch (aPosition) {
			case 0:
				result = 602;
				break;
			case 1:
				result = 603;
				break;
			case 2:
				result = 601;
				break;
			case 3:
				result = 605;
				break;
			case 4:
				result = 611;
				break;
			case 5:
				result = 607;
				break;
			case 6:
				result = 608;
				break;
			case 7:
				result = 606;
				break;
			case 8:
				result = 604;
				break;
			case 9:
				result = 609;
				break;
			case 10:
				result = 610;
				break;
			}
			break;
		case 3:
			switch (aPosition) {
			case 0:
				result = 302;
				break;
			case 1:
				result = 301;
				break;
			case 2:
				result = 303;
				break;
			}
			break;
		case 7:
			switch (aPosition) {
			case 0:
				result = 702;
				break;
			case 1:
				result = 701;
				break;
			case 2:
				result = 703;
				break;
			}
			break;
		case 9:
			switch (aPosition) {
			case 0:
				result = 908;
				break;
			case 1:
				result = 902;
				break;
			case 2:
				result = 903;
				break;
			case 3:
				result = 901;
				break;
			case 4:
				result = 905;
				break;
			case 5:
				result = 907;
				break;
			case 6:
				result = 904;
				break;
			case 7:
				result = 906;
				break;
			case 8:
				result = 909;
				break;
			}
			break;
		case 8:
			switch (aPosition) {
			case 0:
				result = 803;
				break;
			case 1:
				result = 802;
				break;
			case 2:
				result = 801;
				break;
			case 3:
				result = 809;
				break;
			case 4:
				result = 810;
				break;
			case 5:
				result = 804;
				break;
			}
			break;
		case 10:
			switch (aPosition) {
			case 0:
				result = 1002;
				break;
			case 1:
				result = 1003;
				break;
			}
			break;
		}

		return result;
	}

	/**
	 * Only does anything when CommonUtility.getCardModel() returns a model. mModifyData is reset
	 * to an empty string on every save.
	 */
	private void saveLayoutData() {
		WCXF_CardModel tempCardModel = CommonUtility.getCardModel();
		if (null != tempCardModel) {
			mModifyData = "";
			saveEntries(mNameEntries, 0, 1);
			saveEntries(mPhoneEntries, 0, 6);
			saveEntries(mEmailEntries, 0, 7);
			saveEntries(mOrganizationEntries, 0, 100);
			saveEntries(mAddressEntries, 0, 3);
			saveEntries(mWebEntries, 0, 8);
			saveEntries(mImEntries, 0, 9);
			saveEntries(mBirthdayEntries, 0, 16);
			saveEntries(mDateEntries, 0, 10);
			saveEntries(mUnifiedBusinessNumberEntries, 0, 14);
			saveEntries(mNickNameEntries, 0, 15);
			saveEntries(mCustomEntries, 0, 1000);
			saveEntries(mNoteEntries, 0, 11);
			saveEntries(mSexEntries, 0, 12);

			// 若有含中文的姓名欄位，將其設為主要姓名並移到最前面
			replaceMainNameField(tempCardModel);

			// Always works on card model 0, whatever mCardModelIndex is.
			foundMainField(0);
		}
	}

	/**
	 * Only the first name field containing a character in U+4E00..U+9FA5 is promoted. Removing it
	 * and re-inserting at index 0 while iterating is only sound because the loop breaks right
	 * after.
	 */
	private void replaceMainNameField(WCXF_CardModel aCardModel) {
		for (WCXF_CardModel.WCCardField tempCardFiled : aCardModel.mWCCardField) {
			if (tempCardFiled.mFieldType == 1) {
				String tempName = tempCardFiled.mFieldValue;

				boolean hasChineseName = false;
				// A null mFieldValue on a name field would throw here; an empty value never counts
				// as Chinese.
				for (int i = 0; i < tempName.length(); i++) {
					if (tempName.charAt(i) >= 0x4E00 && tempName.charAt(i) <= 0x9FA5) {
						hasChineseName = true;
						break;
					}
				}
				if (hasChineseName) {
					// Any existing main name is demoted first so that at most one name field has
					// mIsMain set after the move.
					WCXF_CardModel.WCCardField mainNameField = WCXF_Utility.getMainName(aCardModel);
					if (mainNameField != null) {
						mainNameField.mIsMain = false;
					}
					// The field is removed before being re-added at position 0, so the list keeps
					// one copy of it and it moves to the front instead of being duplicated.
					aCardModel.mWCCardField.remove(tempCardFiled);
					tempCardFiled.mIsMain = true;
					aCardModel.mWCCardInfo.mDisplayName = tempCardFiled.mFieldValue;
					aCardModel.mWCCardInfo.mFirstName = tempCardFiled.mData2;
					aCardModel.mWCCardInfo.mMiddleName = tempCardFiled.mData3;
					aCardModel.mWCCardInfo.mLastName = tempCardFiled.mData4;
					aCardModel.mWCCardField.add(0, tempCardFiled);
					break;
				}
			}
		}
	}

	private void updateNameField(WCXF_CardModel.WCCardField wcCardFiled) {

	}

	/**
	 * Makes sure each of address, company and name has one main, exported field when any exported
	 * field of that type exists. If none exists, the matching display values are blanked.
	 */
	private void foundMainField(int aCardModeleCount) {
		boolean hasAddress = false;
		boolean hasCompany = false;
		boolean hasName = false;

		WCXF_CardModel tempCardModel = Global.mCardModel.get(aCardModeleCount);

		for (WCXF_CardModel.WCCardField tempCardFiled : tempCardModel.mWCCardField) {
			if (tempCardFiled.mFieldType == 3) {
				// An existing main field counts only if it is also exported. A main field that is
				// not exported leads to another exported field also being made main.
				if (tempCardFiled.mIsMain && tempCardFiled.mIsExport) {
					hasAddress = true;
				}
			} else if (tempCardFiled.mFieldType == 2) {
				if (tempCardFiled.mIsMain && tempCardFiled.mIsExport) {
					hasCompany = true;
				}
			} else if (tempCardFiled.mFieldType == 1) {
				if (tempCardFiled.mIsMain && tempCardFiled.mIsExport) {
					hasName = true;
				}
			}
		}

		if (!hasAddress || !hasCompany || !hasName) {
			for (WCXF_CardModel.WCCardField tempCardFiled : tempCardModel.mWCCardField) {
				if (!hasAddress && tempCardFiled.mFieldType == 3) {
					if (tempCardFiled.mIsExport) {
						hasAddress = true;
						mIsChange = true;
						tempCardFiled.mIsMain = true;
						tempCardModel.mWCCardInfo.mDisplayAddress = WCXF_Utility.getCombinedAddress(tempCardFiled,
								tempCardModel.mWCCardInfo.mCardFrontRecogLang, tempCardModel.mWCCardInfo.mCardRearRecogLang);
					}
				}
				if (!hasCompany && tempCardFiled.mFieldType == 2) {
					if (tempCardFiled.mIsExport) {
						hasCompany = true;
						mIsChange = true;
						tempCardFiled.mIsMain = true;
						tempCardModel.mWCCardInfo.mDisplayCompany = tempCardFiled.mFieldValue;
					}
				}
				if (!hasName && tempCardFiled.mFieldType == 1) {
					if (tempCardFiled.mIsExport) {
						hasName = true;
						mIsChange = true;
						tempCardFiled.mIsMain = true;

						// The name field value is rebuilt from its parts using the user's
						// name-order preferences before it is copied to the card info.
						tempCardFiled.mFieldValue = WCXF_Utility.getCombinedName(tempCardFiled.mData2, tempCardFiled.mData3,
								tempCardFiled.mData4, PreferenceInfo.getInstance().getIndexByName(this),
								PreferenceInfo.getInstance().getIndexByEastName(this));
						tempCardModel.mWCCardInfo.mDisplayName = tempCardFiled.mFieldValue;
						tempCardModel.mWCCardInfo.mFirstName = tempCardFiled.mData2;
						tempCardModel.mWCCardInfo.mMiddleName = tempCardFiled.mData3;
						tempCardModel.mWCCardInfo.mLastName = tempCardFiled.mData4;
					}
				}
			}
		}

		if (!hasAddress) {
			tempCardModel.mWCCardInfo.mDisplayAddress = "";
		}
		if (!hasCompany) {
			tempCardModel.mWCCardInfo.mDisplayCompany = "";
		}
		// mMiddleName is not blanked here, while first name, last name and display name are.
		if (!hasName) {
			tempCardModel.mWCCardInfo.mDisplayName = "";
			tempCardModel.mWCCardInfo.mFirstName = "";
			tempCardModel.mWCCardInfo.mLastName = "";
		}
	}

}
