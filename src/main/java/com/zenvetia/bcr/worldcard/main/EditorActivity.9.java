package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Screen that edits one card's fields and writes the edited entries back into the shared card list
 * in Global.mCardModel.
 */
public class EditorActivity extends Activity {

    private int mFieldSource = 0;
    private boolean mIsChange = false;
    private ArrayList<EditEntry> mAddressEntries = new ArrayList<EditEntry>();

    // Writes the edited entries of one field type back into the card model at the given index
    private void saveEntries(ArrayList<EditEntry> EntryView, int Index, int fieldType) {
        // These flags are only raised by fields seen in the scan loop, or by a company added in
        // this call. At the end they decide whether the card's display address or display company
        // is cleared.
        boolean haveAddress = false;
        boolean haveCompany = false;
        WCXF_CardModel ptrCardModel = Global.mCardModel.get(Index);
        int EntryViewCount = EntryView.size();
        for (int i = 0; i < EntryViewCount; i++) {
            boolean isFoundField = false;
            EditEntry ptrEditView = EntryView.get(i);
            // Organization entries are handled entirely inside this branch. The continue at the
            // end skips the mFieldID matching below.
            if (fieldType == 100) {
                boolean isSaveCompany = true;
                boolean isUpdate = true;
                if (ptrEditView.getData1().length() <= 0
                        && ptrEditView.getData2().length() <= 0
                        && ptrEditView.getData3().length() <= 0
                        && ptrEditView.getData4().length() <= 0) {
                    isSaveCompany = false;
                }
                // An organization whose four inputs are all empty and that already has an ID is
                // deleted as a whole. isUpdate is then turned off, so nothing is re-added for it.
                // If all inputs are empty but there is no ID, the update still runs, but it adds
                // nothing, because each add needs a non-empty value.
                if (!isSaveCompany && ptrEditView.mOrganizationID != null) {
                    // Remove the fields of this organization
                    LinkedList<WCXF_CardModel.WCCardField> arrRemoveField = new LinkedList<WCXF_CardModel.WCCardField>();
                    // Matches are collected first and removed in a second pass. Removing while the
                    // for-each is still walking mWCCardField would break the iteration.
                    for (WCXF_CardModel.WCCardField ptrFieldInfo : ptrCardModel.mWCCardField) {
                        if (ptrFieldInfo.mFieldType == 2
                                && ptrFieldInfo.mData11.equals(ptrEditView.mOrganizationID)) {
                            arrRemoveField.add(ptrFieldInfo);
                        } else if (ptrFieldInfo.mFieldType == 4
                                && ptrFieldInfo.mData11.equals(ptrEditView.mOrganizationID)) {
                            arrRemoveField.add(ptrFieldInfo);
                        } else if (ptrFieldInfo.mFieldType == 5
                                && ptrFieldInfo.mData11.equals(ptrEditView.mOrganizationID)) {
                            arrRemoveField.add(ptrFieldInfo);
                        }
                    }

                    for (WCXF_CardModel.WCCardField ptrFieldInfo : arrRemoveField) {
                        ptrCardModel.mWCCardField.remove(ptrFieldInfo);
                    }
                    arrRemoveField.clear();
                    isUpdate = false;
                    mIsChange = true;
                }
                if (isUpdate) {
                    String fieldValue = null;
                    boolean isFoundCompany = false;
                    // Find the company field
                    fieldValue = ptrEditView.getData1();
                    for (WCXF_CardModel.WCCardField ptrFieldInfo : ptrCardModel.mWCCardField) {
                        if (ptrFieldInfo.mFieldType == 2
                                && ptrFieldInfo.mData11.equals(ptrEditView.mOrganizationID)) {
                            isFoundCompany = true;
                            // An explicitly empty company deletes the existing field. If that
                            // field was the main one, the card's display company is blanked too.
                            // Removing inside the for-each is only allowed because of the break
                            // that follows.
                            if (fieldValue != null && fieldValue.length() == 0) {
                                ptrCardModel.mWCCardField.remove(ptrFieldInfo);
                                mIsChange = true;
                                if (ptrFieldInfo.mIsMain) {
                                    ptrCardModel.mWCCardInfo.mDisplayCompany = "";
                                }
                            } else {
                                // Existing values are overwritten only when they differ, so an
                                // unchanged entry leaves mIsChange untouched. A field whose stored
                                // value is null is never filled in here.
                                if (ptrFieldInfo.mFieldValue != null
                                        && ptrFieldInfo.mFieldValue.compareTo(fieldValue) != 0) {
                                    ptrFieldInfo.mFieldValue = fieldValue;
                                    mIsChange = true;
                                }
                                // Sub company
                                fieldValue = ptrEditView.getData2();
                                if (ptrFieldInfo.mData1 != null
                                        && ptrFieldInfo.mData1.compareTo(fieldValue) != 0) {
                                    ptrFieldInfo.mData1 = fieldValue;
                                    mIsChange = true;
                                }
                                // The main company field drives mWCCardInfo.mDisplayCompany.
                                // Marking haveCompany here stops a later new company from also
                                // becoming main in this call.
                                if (ptrFieldInfo.mIsMain) {
                                    haveCompany = true;
                                    ptrCardModel.mWCCardInfo.mDisplayCompany = ptrFieldInfo.mFieldValue;
                                }
                            }
                            // Only the first company field for this organization ID is updated.
                            // The break also keeps the loop from continuing after a removal.
                            break;
                        }
                    }
                    // Add company if not found
                    if (!isFoundCompany && fieldValue != null && fieldValue.length() > 0) {
                        WCXF_CardModel.WCCardField ptrField = ptrCardModel.new WCCardField();
                        ptrField.mFieldType = 2;
                        ptrField.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                        ptrField.mFieldValue = fieldValue;
                        ptrField.mValueType = 4;
                        ptrField.mData11 = ptrEditView.mOrganizationID;
                        ptrField.mFieldID = Global.mRecordFieldID++;
                        ptrField.mFieldSource = 0;
                        ptrField.mIsExport = true;
                        ptrField.mIsRear = false;
                        // Sub company
                        fieldValue = ptrEditView.getData2();
                        if (fieldValue != null && fieldValue.length() > 0) {
                            ptrField.mData1 = fieldValue;
                        }
                        // Only the first company added while haveCompany is still false becomes
                        // main and sets the display company.
                        if (!haveCompany) {
                            ptrField.mIsMain = true;
                            haveCompany = true;
                            ptrCardModel.mWCCardInfo.mDisplayCompany = ptrField.mFieldValue;
                        }
                        ptrCardModel.mWCCardField.add(ptrField);
                    }

                    // Find the department field
                    isFoundField = false;
                    fieldValue = ptrEditView.getData3();
                    for (WCXF_CardModel.WCCardField ptrFieldInfo : ptrCardModel.mWCCardField) {
                        if (ptrFieldInfo.mFieldType == 4
                                && ptrFieldInfo.mData11.equals(ptrEditView.mOrganizationID)) {
                            isFoundField = true;
                            if (fieldValue != null && fieldValue.length() == 0) {
                                ptrCardModel.mWCCardField.remove(ptrFieldInfo);
                                mIsChange = true;
                            } else {
                                if (ptrFieldInfo.mFieldValue != null
                                        && ptrFieldInfo.mFieldValue.compareTo(fieldValue) != 0) {
                                    ptrFieldInfo.mFieldValue = fieldValue;
                                    mIsChange = true;
                                }
                            }
                            break;
                        }
                    }
                    // Add department if not found
                    if (!isFoundField && fieldValue != null && fieldValue.length() > 0) {
                        WCXF_CardModel.WCCardField ptrField = ptrCardModel.new WCCardField();
                        ptrField.mFieldType = 4;
                        ptrField.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                        ptrField.mFieldValue = fieldValue;
                        ptrField.mValueType = 1;
                        ptrField.mData11 = ptrEditView.mOrganizationID;
                        ptrField.mFieldID = Global.mRecordFieldID++;
                        ptrField.mFieldSource = 0;
                        ptrField.mIsExport = true;
                        ptrField.mIsRear = false;
                        ptrCardModel.mWCCardField.add(ptrField);
                    }

                    // Find the title field
                    isFoundField = false;
                    fieldValue = ptrEditView.getData4();
                    for (WCXF_CardModel.WCCardField ptrFieldInfo : ptrCardModel.mWCCardField) {
                        if (ptrFieldInfo.mFieldType == 5
                                && ptrFieldInfo.mData11.equals(ptrEditView.mOrganizationID)) {
                            isFoundField = true;
                            if (fieldValue != null && fieldValue.length() == 0) {
                                ptrCardModel.mWCCardField.remove(ptrFieldInfo);
                                mIsChange = true;
                            } else {
                                if (ptrFieldInfo.mFieldValue != null
                                        && ptrFieldInfo.mFieldValue.compareTo(fieldValue) != 0) {
                                    ptrFieldInfo.mFieldValue = fieldValue;
                                    mIsChange = true;
                                }
                            }
                            break;
                        }
                    }
                    // Add title if not found
                    if (!isFoundField && fieldValue != null && fieldValue.length() > 0) {
                        WCXF_CardModel.WCCardField ptrField = ptrCardModel.new WCCardField();
                        ptrField.mFieldType = 5;
                        ptrField.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                        ptrField.mFieldValue = fieldValue;
                        ptrField.mValueType = 1;
                        ptrField.mData11 = ptrEditView.mOrganizationID;
                        ptrField.mFieldID = Global.mRecordFieldID++;
                        ptrField.mFieldSource = 0;
                        ptrField.mIsExport = true;
                        ptrField.mIsRear = false;
                        ptrCardModel.mWCCardField.add(ptrField);
                    }
                }
                continue;
            }
            // fieldCount is read once, before the loop. Every path that removes an element, or
            // could make the index stale, leaves through the break at the end of the match, so j
            // never runs past the shrunken list.
            int fieldCount = ptrCardModel.mWCCardField.size();
            for (int j = 0; j < fieldCount; j++) {
                WCXF_CardModel.WCCardField ptrFieldInfo = ptrCardModel.mWCCardField.get(j);
                // These flags only reflect the fields scanned before and including the matching
                // one, because the loop stops at the match.
                if (ptrFieldInfo.mFieldType == 3) {
                    haveAddress = true;
                } else if (ptrFieldInfo.mFieldType == 2) {
                    haveCompany = true;
                }
                if (ptrFieldInfo.mFieldID == ptrEditView.mFieldID) {
                    isFoundField = true;
                    // Save the field
                    ptrFieldInfo.mIsExport = ptrEditView.mIsExport;
                    switch (fieldType) {
                        case 1:
                            // A name entry with all nine parts empty deletes the matched field and
                            // collapses the entry. Otherwise each part is copied.
                            boolean isSaveName = true;
                            if (ptrEditView.getData1().length() <= 0
                                    && ptrEditView.getData2().length() <= 0
                                    && ptrEditView.getData3().length() <= 0
                                    && ptrEditView.getData4().length() <= 0
                                    && ptrEditView.getData5().length() <= 0
                                    && ptrEditView.getData6().length() <= 0
                                    && ptrEditView.getData7().length() <= 0
                                    && ptrEditView.getData8().length() <= 0
                                    && ptrEditView.getData9().length() <= 0) {
                                isSaveName = false;
                            }
                            if (!isSaveName) {
                                ptrEditView.mIsExpand = false;
                                // Removing by index j is valid only because the break at the end
                                // of the match ends the loop right after.
                                ptrCardModel.mWCCardField.remove(j);
                                mIsChange = true;
                            }
                            if (isSaveName) {
                                ptrFieldInfo.mIsExpand = ptrEditView.mIsExpand;
                                String fieldValue = ptrEditView.getData1();
                                // A part whose stored value is null is left as null. Only existing
                                // parts are updated.
                                if (ptrFieldInfo.mData1 != null) {
                                    if (ptrFieldInfo.mData1.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData1 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData2();
                                if (ptrFieldInfo.mData2 != null) {
                                    if (ptrFieldInfo.mData2.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData2 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData3();
                                if (ptrFieldInfo.mData3 != null) {
                                    if (ptrFieldInfo.mData3.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData3 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData4();
                                if (ptrFieldInfo.mData4 != null) {
                                    if (ptrFieldInfo.mData4.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData4 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData5();
                                if (ptrFieldInfo.mData5 != null) {
                                    if (ptrFieldInfo.mData5.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData5 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData6();
                                if (ptrFieldInfo.mData6 != null) {
                                    if (ptrFieldInfo.mData6.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData6 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData7();
                                if (ptrFieldInfo.mData7 != null) {
                                    if (ptrFieldInfo.mData7.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData7 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData8();
                                if (ptrFieldInfo.mData8 != null) {
                                    if (ptrFieldInfo.mData8.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData8 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData9();
                                if (ptrFieldInfo.mData9 != null) {
                                    if (ptrFieldInfo.mData9.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData9 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                // The display value is rebuilt from parts 2 to 4 in the name order
                                // chosen in preferences. When a new name is added below, the
                                // east-name order index is also passed.
                                fieldValue = WCXF_Utility.getCombinedName(
                                        ptrFieldInfo.mData2, ptrFieldInfo.mData3, ptrFieldInfo.mData4,
                                        PreferenceInfo.getInstance().getIndexByName(EditorActivity.this));
                                if (ptrFieldInfo.mFieldValue != null) {
                                    if (ptrFieldInfo.mFieldValue.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mFieldValue = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                ptrFieldInfo.mValueType = 4;
                            }
                            break;
                        case 3:
                            boolean isSaveAddress = true;
                            // An address counts as empty only when parts 1 to 5 are all empty.
                            // Parts 6 to 8 alone do not keep it.
                            if (ptrEditView.getData1().length() <= 0
                                    && ptrEditView.getData2().length() <= 0
                                    && ptrEditView.getData3().length() <= 0
                                    && ptrEditView.getData4().length() <= 0
                                    && ptrEditView.getData5().length() <= 0) {
                                isSaveAddress = false;
                            }
                            if (!isSaveAddress) {
                                ptrEditView.mIsExpand = false;
                                ptrCardModel.mWCCardField.remove(j);
                                mIsChange = true;
                            }
                            if (isSaveAddress) {
                                ptrFieldInfo.mIsExpand = ptrEditView.mIsExpand;
                                String fieldValue = ptrEditView.getData1();
                                if (ptrFieldInfo.mData1 != null) {
                                    if (ptrFieldInfo.mData1.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData1 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData2();
                                if (ptrFieldInfo.mData2 != null) {
                                    if (ptrFieldInfo.mData2.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData2 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData3();
                                if (ptrFieldInfo.mData3 != null) {
                                    if (ptrFieldInfo.mData3.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData3 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData4();
                                if (ptrFieldInfo.mData4 != null) {
                                    if (ptrFieldInfo.mData4.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData4 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData5();
                                if (ptrFieldInfo.mData5 != null) {
                                    if (ptrFieldInfo.mData5.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData5 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData6();
                                if (ptrFieldInfo.mData6 != null) {
                                    if (ptrFieldInfo.mData6.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData6 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData7();
                                if (ptrFieldInfo.mData7 != null) {
                                    if (ptrFieldInfo.mData7.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData7 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData8();
                                if (ptrFieldInfo.mData8 != null) {
                                    if (ptrFieldInfo.mData8.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData8 = fieldValue;
                                        mIsChange = true;
                                    }
                                }

                                // The subtype is taken from mAddressEntries at the same position i
                                // as the entry in EntryView. This requires that list to line up
                                // with EntryView, item for item, when saving addresses.
                                if (ptrFieldInfo.mFieldSubtype != mAddressEntries.get(i).mFieldSubtype) {
                                    ptrFieldInfo.mFieldSubtype = mAddressEntries.get(i).mFieldSubtype;
                                    mIsChange = true;
                                }
                                // The combined address depends on the card's front and rear
                                // recognition languages. It is rebuilt after all the parts and the
                                // subtype are updated.
                                fieldValue = WCXF_Utility.getCombinedAddress(
                                        ptrFieldInfo,
                                        ptrCardModel.mWCCardInfo.mCardFrontRecogLang,
                                        ptrCardModel.mWCCardInfo.mCardRearRecogLang);
                                if (ptrFieldInfo.mFieldValue.compareTo(fieldValue) != 0) {
                                    ptrFieldInfo.mFieldValue = fieldValue;
                                    mIsChange = true;
                                }
                                ptrFieldInfo.mValueType = 4;
                            }
                            break;
                        // Type 1000 always stores the first input as-is, even when it is empty. It
                        // does not remove the field.
                        case 1000:
                            String fieldText = ptrEditView.getData1();
                            if (ptrFieldInfo.mFieldValue.compareTo(fieldText) != 0) {
                                ptrFieldInfo.mFieldValue = fieldText;
                                mIsChange = true;
                            }
                            break;
                        default:
                            // For other types, an empty first input leaves the field unchanged.
                            // The field is not deleted, and its subtype and expand state are also
                            // left alone.
                            if (ptrEditView.getData1().length() != 0) {
                                String fieldValue = ptrEditView.getData1();
                                if (ptrFieldInfo.mFieldValue != null) {
                                    if (ptrFieldInfo.mFieldValue.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mFieldValue = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                if (ptrFieldInfo.mFieldSubtype != ptrEditView.mFieldSubtype) {
                                    ptrFieldInfo.mFieldSubtype = ptrEditView.mFieldSubtype;
                                    mIsChange = true;
                                }
                                ptrFieldInfo.mIsExpand = ptrEditView.mIsExpand;
                                // For type 2, the second input is stored in mData1 with no
                                // comparison, so it does not set mIsChange.
                                if (fieldType == 2) {
                                    ptrFieldInfo.mValueType = 4;
                                    ptrFieldInfo.mData1 = ptrEditView.getData2();
                                }
                            }
                            break;
                    }
                    break;
                }
            }
            // An entry with no matching field ID counts as a change before any checks. This is
            // true even when its inputs turn out to be empty and nothing is added.
            if (!isFoundField) {
                mIsChange = true;
                switch (fieldType) {
                    case 1:
                        boolean isSaveField = true;
                        if (ptrEditView.getData1().length() <= 0
                                && ptrEditView.getData2().length() <= 0
                                && ptrEditView.getData3().length() <= 0
                                && ptrEditView.getData4().length() <= 0
                                && ptrEditView.getData5().length() <= 0
                                && ptrEditView.getData6().length() <= 0
                                && ptrEditView.getData7().length() <= 0
                                && ptrEditView.getData8().length() <= 0
                                && ptrEditView.getData9().length() <= 0) {
                            isSaveField = false;
                        }
                        // A new name keeps the entry's own mFieldID and mFieldOrder, so the next
                        // save matches it by ID.
                        if (isSaveField) {
                            WCXF_CardModel.WCCardField ptrField = ptrCardModel.new WCCardField();
                            ptrField.mData1 = ptrEditView.getData1();
                            ptrField.mData2 = ptrEditView.getData2();
                            ptrField.mData3 = ptrEditView.getData3();
                            ptrField.mData4 = ptrEditView.getData4();
                            ptrField.mData5 = ptrEditView.getData5();
                            ptrField.mData6 = ptrEditView.getData6();
                            ptrField.mData7 = ptrEditView.getData7();
                            ptrField.mData8 = ptrEditView.getData8();
                            ptrField.mData9 = ptrEditView.getData9();
                            ptrField.mFieldID = ptrEditView.mFieldID;
                            ptrField.mFieldType = ptrEditView.mFieldType;
                            ptrField.mFieldSubtype = ptrEditView.mFieldSubtype;
                            ptrField.mFieldValue = WCXF_Utility.getCombinedName(
                                    ptrField.mData2, ptrField.mData3, ptrField.mData4,
                                    PreferenceInfo.getInstance().getIndexByName(EditorActivity.this),
                                    PreferenceInfo.getInstance().getIndexByEastName(EditorActivity.this));
                            ptrField.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                            ptrField.mValueType = 4;
                            ptrField.mIsExpand = ptrEditView.mIsExpand;
                            ptrField.mIsExport = ptrEditView.mIsExport;
                            ptrField.mFieldOrder = ptrEditView.mFieldOrder;

                            // A new name becomes main only when the card has no display name yet.
                            // In that case it also supplies the card's first, middle and last
                            // names from parts 2, 3 and 4.
                            if (ptrCardModel.mWCCardInfo.mDisplayName == null
                                    || ptrCardModel.mWCCardInfo.mDisplayName.length() == 0) {
                                ptrField.mIsMain = true;
                                ptrCardModel.mWCCardInfo.mDisplayName = ptrField.mFieldValue;
                                ptrCardModel.mWCCardInfo.mFirstName = ptrField.mData2;
                                ptrCardModel.mWCCardInfo.mMiddleName = ptrField.mData3;
                                ptrCardModel.mWCCardInfo.mLastName = ptrField.mData4;
                            }
                            ptrCardModel.mWCCardField.add(ptrField);
                        }
                        break;
                    case 3:
                        boolean isSaveAdd = true;
                        if (ptrEditView.getData1().length() <= 0
                                && ptrEditView.getData2().length() <= 0
                                && ptrEditView.getData3().length() <= 0
                                && ptrEditView.getData4().length() <= 0
                                && ptrEditView.getData5().length() <= 0) {
                            isSaveAdd = false;
                        }
                        if (isSaveAdd) {
                            WCXF_CardModel.WCCardField ptrField = ptrCardModel.new WCCardField();
                            ptrField.mData1 = ptrEditView.getData1();
                            ptrField.mData2 = ptrEditView.getData2();
                            ptrField.mData3 = ptrEditView.getData3();
                            ptrField.mData4 = ptrEditView.getData4();
                            ptrField.mData5 = ptrEditView.getData5();
                            ptrField.mData6 = ptrEditView.getData6();
                            ptrField.mData7 = ptrEditView.getData7();
                            ptrField.mData8 = ptrEditView.getData8();
                            ptrField.mFieldID = ptrEditView.mFieldID;
                            ptrField.mFieldType = ptrEditView.mFieldType;
                            ptrField.mFieldSubtype = ptrEditView.mFieldSubtype;
                            ptrField.mFieldValue = WCXF_Utility.getCombinedAddress(
                                    ptrField,
                                    ptrCardModel.mWCCardInfo.mCardFrontRecogLang,
                                    ptrCardModel.mWCCardInfo.mCardRearRecogLang);
                            ptrField.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                            ptrField.mValueType = 4;
                            ptrField.mIsExpand = ptrEditView.mIsExpand;
                            ptrField.mIsExport = ptrEditView.mIsExport;
                            // A new address becomes main and sets the display address only if no
                            // type 3 field was seen in the scan.
                            if (!haveAddress) {
                                ptrField.mIsMain = true;
                                ptrCardModel.mWCCardInfo.mDisplayAddress = ptrField.mFieldValue;
                            }
                            ptrCardModel.mWCCardField.add(ptrField);
                        }
                        break;
                    case 1000:
                        boolean isSave = true;
                        if (ptrEditView.getData1().length() > 0) {
                            isSave = true;
                        } else {
                            isSave = false;
                        }
                        if (isSave) {
                            WCXF_CardModel.WCCardField ptrField = ptrCardModel.new WCCardField();
                            ptrField.mFieldValue = ptrEditView.getData1();
                            ptrField.mFieldID = ptrEditView.mFieldID;
                            ptrField.mFieldType = ptrEditView.mFieldType;
                            ptrField.mFieldSubtype = ptrEditView.mFieldSubtype;
                            ptrField.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                            ptrField.mIsExport = ptrEditView.mIsExport;
                            ptrField.mValueType = 1;
                            ptrCardModel.mWCCardField.add(ptrField);
                        }
                        break;
                    default:
                        isSave = true;
                        if (ptrEditView.getData1().length() > 0) {
                            isSave = true;
                        } else {
                            isSave = false;
                        }
                        if (isSave) {
                            WCXF_CardModel.WCCardField ptrField = ptrCardModel.new WCCardField();
                            ptrField.mFieldValue = ptrEditView.getData1();
                            ptrField.mFieldID = ptrEditView.mFieldID;
                            ptrField.mFieldType = ptrEditView.mFieldType;
                            ptrField.mFieldSubtype = ptrEditView.mFieldSubtype;
                            ptrField.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                            ptrField.mIsExport = ptrEditView.mIsExport;
                            // Type 10 is stored with value type 3, and other single-value types
                            // with value type 1.
                            if (fieldType == 10) {
                                ptrField.mValueType = 3;
                            } else {
                                ptrField.mValueType = 1;
                            }
                            ptrCardModel.mWCCardField.add(ptrField);
                        }
                        break;
                }
            }
        }
        // After an address save, the display address is cleared if the scans saw no address field.
        if (fieldType == 3) {
            if (!haveAddress) {
                ptrCardModel.mWCCardInfo.mDisplayAddress = "";
            }
        }
        // Only type 2 saves reach this check. Organization saves (type 100) never clear the
        // display company here.
        if (fieldType == 2) {
            if (!haveCompany) {
                ptrCardModel.mWCCardInfo.mDisplayCompany = "";
            }
        }
    }
}
