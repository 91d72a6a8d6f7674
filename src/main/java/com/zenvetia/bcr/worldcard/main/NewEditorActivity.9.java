package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import java.util.ArrayList;
import java.util.LinkedList;

public class NewEditorActivity extends Activity {

    private static String mModifyData;

    private ArrayList<EditEntry> mAddressEntries;
    private int mFieldSource;
    private boolean mIsChange;

    // Writes the edited entries of one field type back into the card model at the given index.
    private void saveEntries(ArrayList<EditEntry> aEntries, int aCardModelIndex, int aFieldType) {
        WCXF_CardModel.WCCardField ptrFieldInfo;
        boolean bIsSave;
        boolean bHaveAddress = false;
        boolean bHaveCompany = false;
        // The card model is taken from the shared Global list, so every change below edits that
        // shared instance in place; aCardModelIndex must be a valid index into it.
        WCXF_CardModel ptrCardModel = Global.mCardModel.get(aCardModelIndex);
        int nEntriesSize = aEntries.size();
        // Each edit entry is matched to an existing field by mFieldID; entries with no match are
        // added as new fields, and entries left empty are dropped or never added.
        for (int i = 0; i < nEntriesSize; ++i) {
            boolean bFound = false;
            EditEntry ptrEditView = aEntries.get(i);
            // Type 100 is the organization entry, which spreads over several fields linked by
            // mData11 rather than matching one field by ID, so it takes the separate branch below.
            if (aFieldType != 100) {
                int nFieldSize = ptrCardModel.mWCCardField.size();
                // The scan stops at the first field whose ID matches, so bHaveAddress and
                // bHaveCompany only reflect the fields seen before that point. A field of type 3
                // or 2 that sits after the match is not counted.
                for (int j = 0; j < nFieldSize; ++j) {
                    ptrFieldInfo = ptrCardModel.mWCCardField.get(j);
                    // These flags decide whether a newly added address or company becomes the main
                    // one. At the end of the method they also decide whether the display address
                    // or display company is cleared.
                    if (ptrFieldInfo.mFieldType == 3)// 有地址
                        bHaveAddress = true;
                    else if (ptrFieldInfo.mFieldType == 2)// 有公司
                        bHaveCompany = true;
                    if (ptrFieldInfo.mFieldID == ptrEditView.mFieldID) {
                        bFound = true;
                        // The export flag is copied before the field may be removed, so it is set
                        // even on a field that is about to be dropped.
                        ptrFieldInfo.mIsExport = ptrEditView.mIsExport;
                        String getData;
                        if (aFieldType == 3) {
                            // An address counts as present if any of its first five parts holds
                            // text. The sixth to eighth parts are not checked, so an entry with
                            // text only in those is treated as empty.
                            if (ptrEditView.getData1().length() > 0
                                    || ptrEditView.getData2().length() > 0
                                    || ptrEditView.getData3().length() > 0
                                    || ptrEditView.getData4().length() > 0
                                    || ptrEditView.getData5().length() > 0)
                                bIsSave = true;
                            else
                                bIsSave = false;
                            if (!bIsSave) {
                                ptrEditView.mIsExpand = false;
                                // Removing at j inside the index loop is only sound because the
                                // break below exits the loop right after. Without that break, the
                                // next field would shift into j and be skipped.
                                ptrCardModel.mWCCardField.remove(j);
                            }

                            if (bIsSave) {
                                ptrFieldInfo.mIsExpand = ptrEditView.mIsExpand;
                                getData = ptrEditView.getData1();
                                // A part is only overwritten when it already holds a value. A part
                                // that is null on the stored field stays null even if the editor
                                // now has text for it.
                                if (ptrFieldInfo.mData1 != null) {
                                    if (ptrFieldInfo.mData1.compareTo(getData) != 0)
                                        ptrFieldInfo.mData1 = getData;
                                }
                                getData = ptrEditView.getData2();
                                if (ptrFieldInfo.mData2 != null) {
                                    if (ptrFieldInfo.mData2.compareTo(getData) != 0)
                                        ptrFieldInfo.mData2 = getData;
                                }
                                getData = ptrEditView.getData3();
                                if (ptrFieldInfo.mData3 != null) {
                                    if (ptrFieldInfo.mData3.compareTo(getData) != 0)
                                        ptrFieldInfo.mData3 = getData;
                                }
                                getData = ptrEditView.getData4();
                                if (ptrFieldInfo.mData4 != null) {
                                    if (ptrFieldInfo.mData4.compareTo(getData) != 0)
                                        ptrFieldInfo.mData4 = getData;
                                }
                                getData = ptrEditView.getData5();
                                if (ptrFieldInfo.mData5 != null) {
                                    if (ptrFieldInfo.mData5.compareTo(getData) != 0)
                                        ptrFieldInfo.mData5 = getData;
                                }
                                getData = ptrEditView.getData6();
                                if (ptrFieldInfo.mData6 != null) {
                                    if (ptrFieldInfo.mData6.compareTo(getData) != 0)
                                        ptrFieldInfo.mData6 = getData;
                                }
                                getData = ptrEditView.getData7();
                                if (ptrFieldInfo.mData7 != null) {
                                    if (ptrFieldInfo.mData7.compareTo(getData) != 0)
                                        ptrFieldInfo.mData7 = getData;
                                }
                                getData = ptrEditView.getData8();
                                if (ptrFieldInfo.mData8 != null) {
                                    if (ptrFieldInfo.mData8.compareTo(getData) != 0)
                                        ptrFieldInfo.mData8 = getData;
                                }

                                // The subtype comes from mAddressEntries at the same position i,
                                // not from aEntries. This lines up only when aEntries is the
                                // address list itself or lists entries in the same order.
                                if (ptrFieldInfo.mFieldSubtype != mAddressEntries.get(i).mFieldSubtype)
                                    ptrFieldInfo.mFieldSubtype = mAddressEntries.get(i).mFieldSubtype;
                                ptrEditView.getSpinnerFieldType();

                                // mModifyData is a static string shared by all instances and
                                // builds up across calls. For example, an address with parts "1
                                // Main St" and "Town" adds "1 Main StTown", with no separator.
                                mModifyData += ptrEditView.getData1()
                                        + ptrEditView.getData2()
                                        + ptrEditView.getData3()
                                        + ptrEditView.getData4()
                                        + ptrEditView.getData5();

                                // The combined display value is rebuilt from the stored parts
                                // after they are updated, so it follows the new text together with
                                // the front and rear recognition languages.
                                getData = WCXF_Utility.getCombinedAddress(ptrFieldInfo,
                                        ptrCardModel.mWCCardInfo.mCardFrontRecogLang,
                                        ptrCardModel.mWCCardInfo.mCardRearRecogLang);
                                if (ptrFieldInfo.mFieldValue.compareTo(getData) != 0)
                                    ptrFieldInfo.mFieldValue = getData;
                                // Fields built from several parts (address, name, company) get
                                // value type 4 here and in the add paths below.
                                ptrFieldInfo.mValueType = 4;

                            }
                        } else if (aFieldType == 1) {
                            // A name entry counts as present if any of its nine parts holds text.
                            if ((ptrEditView.getData1().length() > 0)
                                    || (ptrEditView.getData2().length() > 0)
                                    || (ptrEditView.getData3().length() > 0)
                                    || (ptrEditView.getData4().length() > 0)
                                    || (ptrEditView.getData5().length() > 0)
                                    || (ptrEditView.getData6().length() > 0)
                                    || (ptrEditView.getData7().length() > 0)
                                    || (ptrEditView.getData8().length() > 0)
                                    || (ptrEditView.getData9().length() > 0))
                                bIsSave = true;
                            else
                                bIsSave = false;
                            if (!bIsSave) {
                                ptrEditView.mIsExpand = false;
                                ptrCardModel.mWCCardField.remove(j);
                            }
                            if (bIsSave) {
                                ptrFieldInfo.mIsExpand = ptrEditView.mIsExpand;
                                getData = ptrEditView.getData1();
                                if (ptrFieldInfo.mData1 != null) {
                                    if (ptrFieldInfo.mData1.compareTo(getData) != 0)
                                        ptrFieldInfo.mData1 = getData;
                                }
                                // FirstName
                                getData = ptrEditView.getData2();
                                if (ptrFieldInfo.mData2 != null) {
                                    if (ptrFieldInfo.mData2.compareTo(getData) != 0)
                                        ptrFieldInfo.mData2 = getData;
                                }
                                // MiddleName
                                getData = ptrEditView.getData3();
                                if (ptrFieldInfo.mData3 != null) {
                                    if (ptrFieldInfo.mData3.compareTo(getData) != 0)
                                        ptrFieldInfo.mData3 = getData;
                                }
                                // LastName
                                getData = ptrEditView.getData4();
                                if (ptrFieldInfo.mData4 != null) {
                                    if (ptrFieldInfo.mData4.compareTo(getData) != 0)
                                        ptrFieldInfo.mData4 = getData;
                                }
                                getData = ptrEditView.getData5();
                                if (ptrFieldInfo.mData5 != null) {
                                    if (ptrFieldInfo.mData5.compareTo(getData) != 0)
                                        ptrFieldInfo.mData5 = getData;
                                }
                                getData = ptrEditView.getData6();
                                if (ptrFieldInfo.mData6 != null) {
                                    if (ptrFieldInfo.mData6.compareTo(getData) != 0)
                                        ptrFieldInfo.mData6 = getData;
                                }
                                getData = ptrEditView.getData7();
                                if (ptrFieldInfo.mData7 != null) {
                                    if (ptrFieldInfo.mData7.compareTo(getData) != 0)
                                        ptrFieldInfo.mData7 = getData;
                                }
                                getData = ptrEditView.getData8();
                                if (ptrFieldInfo.mData8 != null) {
                                    if (ptrFieldInfo.mData8.compareTo(getData) != 0)
                                        ptrFieldInfo.mData8 = getData;
                                }
                                getData = ptrEditView.getData9();
                                if (ptrFieldInfo.mData9 != null) {
                                    if (ptrFieldInfo.mData9.compareTo(getData) != 0)
                                        ptrFieldInfo.mData9 = getData;
                                }

                                // This call passes only the preferred name order, while the add
                                // path below also passes the eastern name order. An edited name
                                // and a new name can therefore be combined by different rules.
                                getData = WCXF_Utility.getCombinedName(ptrFieldInfo.mData2,
                                        ptrFieldInfo.mData3, ptrFieldInfo.mData4,
                                        PreferenceInfo.getInstance().getIndexByName(this));

                                // The combined name is only written back when a value is already
                                // stored, so a null mFieldValue stays null.
                                if (ptrFieldInfo.mFieldValue != null) {
                                    if (ptrFieldInfo.mFieldValue.compareTo(getData) != 0) {
                                        ptrFieldInfo.mFieldValue = getData;
                                    }
                                }

                                ptrFieldInfo.mValueType = 4;

                            }
                            // This append runs even when the name was empty and removed. It skips
                            // the seventh and ninth parts, unlike the add path, which appends all
                            // nine.
                            mModifyData += ptrEditView.getData1() + ptrEditView.getData2()
                                    + ptrEditView.getData3() + ptrEditView.getData4()
                                    + ptrEditView.getData5() + ptrEditView.getData6()
                                    + ptrEditView.getData8();

                        } else if (aFieldType == 1000) {
                            String displayName = ptrEditView.getData1();
                            // Display-name fields are assumed to always hold a non-null
                            // mFieldValue. A null value here would throw.
                            if (ptrFieldInfo.mFieldValue.compareTo(displayName) != 0)
                                ptrFieldInfo.mFieldValue = displayName;
                            mModifyData += ptrEditView.getData1();
                        } else {
                            // An empty single-value entry keeps its field but blanks the value
                            // instead of removing it. The spinner read is still done, but its
                            // result is dropped.
                            if (ptrEditView.getData1().length() == 0) {
                                ptrEditView.getSpinnerFieldType();
                                ptrFieldInfo.mFieldValue = "";
                            } else {
                                int subType = ptrEditView.getSpinnerFieldType();
                                mModifyData += ptrEditView.getData1();
                                getData = ptrEditView.getData1();
                                // A null stored value is left as null rather than set to the new
                                // text.
                                if (ptrFieldInfo.mFieldValue != null && ptrFieldInfo.mFieldValue.compareTo(getData) != 0) {
                                    ptrFieldInfo.mFieldValue = getData;
                                }
                                ptrFieldInfo.mFieldSubtype = subType;

                                ptrFieldInfo.mIsExpand = ptrEditView.mIsExpand;
                                // Type 2 (company) also stores the second editor value in mData1
                                // and uses value type 4.
                                if (aFieldType == 2) {
                                    ptrFieldInfo.mValueType = 4;
                                    ptrFieldInfo.mData1 = ptrEditView.getData2();

                                }
                            }
                        }
                        break;
                    }
                }
                // No field with this ID exists yet. A new field is created only if the entry has
                // content, so empty new entries leave the model unchanged.
                if (bFound == false) {
                    if (aFieldType == 3) {
                        if ((ptrEditView.getData1().length() > 0)
                                || (ptrEditView.getData2().length() > 0)
                                || (ptrEditView.getData3().length() > 0)
                                || (ptrEditView.getData4().length() > 0)
                                || (ptrEditView.getData5().length() > 0))
                            bIsSave = true;
                        else
                            bIsSave = false;
                        if (bIsSave) {

                            mModifyData += ptrEditView.getData1() + ptrEditView.getData2()
                                    + ptrEditView.getData3() + ptrEditView.getData4()
                                    + ptrEditView.getData5();

                            // Fields are created through the card model's inner-class constructor,
                            // so each new field belongs to this card model instance.
                            ptrFieldInfo = ptrCardModel.new WCCardField();
                            ptrFieldInfo.mData1 = ptrEditView.getData1();
                            ptrFieldInfo.mData2 = ptrEditView.getData2();
                            ptrFieldInfo.mData3 = ptrEditView.getData3();
                            ptrFieldInfo.mData4 = ptrEditView.getData4();
                            ptrFieldInfo.mData5 = ptrEditView.getData5();
                            ptrFieldInfo.mData6 = ptrEditView.getData6();
                            ptrFieldInfo.mData7 = ptrEditView.getData7();
                            ptrFieldInfo.mData8 = ptrEditView.getData8();
                            ptrFieldInfo.mFieldID = ptrEditView.mFieldID;
                            ptrFieldInfo.mFieldType = ptrEditView.mFieldType;
                            ptrFieldInfo.mFieldSubtype = ptrEditView.getSpinnerFieldType();
                            ptrFieldInfo.mFieldValue = WCXF_Utility.getCombinedAddress(
                                    ptrFieldInfo,
                                    ptrCardModel.mWCCardInfo.mCardFrontRecogLang,
                                    ptrCardModel.mWCCardInfo.mCardRearRecogLang);
                            ptrFieldInfo.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                            ptrFieldInfo.mValueType = 4;
                            ptrFieldInfo.mIsExpand = ptrEditView.mIsExpand;
                            ptrFieldInfo.mIsExport = ptrEditView.mIsExport;

                            // The first address becomes the main one only if no address field was
                            // seen during the ID scan. In that case it also sets the card's
                            // display address.
                            if (!bHaveAddress) {
                                ptrFieldInfo.mIsMain = true;
                                ptrCardModel.mWCCardInfo.mDisplayAddress = ptrFieldInfo.mFieldValue;
                            }
                            ptrCardModel.mWCCardField.add(ptrFieldInfo);
                        }
                    } else if (aFieldType == 1) {
                        if ((ptrEditView.getData1().length() > 0)
                                || (ptrEditView.getData2().length() > 0)
                                || (ptrEditView.getData3().length() > 0)
                                || (ptrEditView.getData4().length() > 0)
                                || (ptrEditView.getData5().length() > 0)
                                || (ptrEditView.getData6().length() > 0)
                                || (ptrEditView.getData7().length() > 0)
                                || (ptrEditView.getData8().length() > 0)
                                || (ptrEditView.getData9().length() > 0))
                            bIsSave = true;
                        else
                            bIsSave = false;
                        if (bIsSave) {
                            mModifyData += ptrEditView.getData1() + ptrEditView.getData2()
                                    + ptrEditView.getData3() + ptrEditView.getData4()
                                    + ptrEditView.getData5() + ptrEditView.getData6()
                                    + ptrEditView.getData7() + ptrEditView.getData8()
                                    + ptrEditView.getData9();
                            ptrFieldInfo = ptrCardModel.new WCCardField();
                            ptrFieldInfo.mData1 = ptrEditView.getData1();
                            ptrFieldInfo.mData2 = ptrEditView.getData2();
                            ptrFieldInfo.mData3 = ptrEditView.getData3();
                            ptrFieldInfo.mData4 = ptrEditView.getData4();
                            ptrFieldInfo.mData5 = ptrEditView.getData5();
                            ptrFieldInfo.mData6 = ptrEditView.getData6();
                            ptrFieldInfo.mData7 = ptrEditView.getData7();
                            ptrFieldInfo.mData8 = ptrEditView.getData8();
                            ptrFieldInfo.mData9 = ptrEditView.getData9();
                            ptrFieldInfo.mFieldID = ptrEditView.mFieldID;
                            ptrFieldInfo.mFieldType = ptrEditView.mFieldType;
                            // A new name takes its subtype straight from the entry, not from the
                            // spinner as new addresses do.
                            ptrFieldInfo.mFieldSubtype = ptrEditView.mFieldSubtype;

                            ptrFieldInfo.mFieldValue = WCXF_Utility.getCombinedName(ptrFieldInfo.mData2,
                                    ptrFieldInfo.mData3, ptrFieldInfo.mData4,
                                    PreferenceInfo.getInstance().getIndexByName(this),
                                    PreferenceInfo.getInstance().getIndexByEastName(this));
                            ptrFieldInfo.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                            ptrFieldInfo.mValueType = 4;
                            ptrFieldInfo.mIsExpand = ptrEditView.mIsExpand;
                            ptrFieldInfo.mIsExport = ptrEditView.mIsExport;
                            ptrFieldInfo.mFieldOrder = ptrEditView.mFieldOrder;

                            // A new name becomes the main name only when the card has no display
                            // name yet. It then also fills in the card's first, middle and last
                            // names.
                            if ((ptrCardModel.mWCCardInfo.mDisplayName == null)
                                    || (ptrCardModel.mWCCardInfo.mDisplayName.length() == 0)) {

                                ptrFieldInfo.mIsMain = true;
                                ptrCardModel.mWCCardInfo.mDisplayName = ptrFieldInfo.mFieldValue;
                                ptrCardModel.mWCCardInfo.mFirstName = ptrFieldInfo.mData2;
                                ptrCardModel.mWCCardInfo.mMiddleName = ptrFieldInfo.mData3;
                                ptrCardModel.mWCCardInfo.mLastName = ptrFieldInfo.mData4;
                            }
                            ptrCardModel.mWCCardField.add(ptrFieldInfo);
                        }
                    } else if (aFieldType == 1000) {
                        if ((ptrEditView.getData1().length() > 0))
                            bIsSave = true;
                        else
                            bIsSave = false;
                        if (bIsSave) {
                            mModifyData += ptrEditView.getData1();
                            ptrFieldInfo = ptrCardModel.new WCCardField();
                            String displayName = ptrEditView.getData1();
                            ptrFieldInfo.mFieldValue = displayName;
                            ptrFieldInfo.mFieldID = ptrEditView.mFieldID;
                            ptrFieldInfo.mFieldType = ptrEditView.mFieldType;
                            ptrFieldInfo.mFieldSubtype = ptrEditView.mFieldSubtype;
                            ptrFieldInfo.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                            ptrFieldInfo.mIsExport = ptrEditView.mIsExport;
                            // Display-name fields use value type 1, while address and name fields
                            // use type 4.
                            ptrFieldInfo.mValueType = 1;
                            ptrCardModel.mWCCardField.add(ptrFieldInfo);
                        }
                    } else {
                        if ((ptrEditView.getData1().length() > 0))
                            bIsSave = true;
                        else
                            bIsSave = false;
                        if (bIsSave) {
                            mModifyData += ptrEditView.getData1();
                            ptrFieldInfo = ptrCardModel.new WCCardField();
                            ptrFieldInfo.mFieldValue = ptrEditView.getData1();
                            ptrFieldInfo.mFieldID = ptrEditView.mFieldID;
                            ptrFieldInfo.mFieldType = ptrEditView.mFieldType;
                            // Types 15 and 14 keep the subtype already stored on the entry; every
                            // other single-value type reads it from the spinner.
                            if ((aFieldType == 15) || (aFieldType == 14))
                                ptrFieldInfo.mFieldSubtype = ptrEditView.mFieldSubtype;
                            else
                                ptrFieldInfo.mFieldSubtype = ptrEditView.getSpinnerFieldType();

                            ptrFieldInfo.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                            ptrFieldInfo.mIsExport = ptrEditView.mIsExport;
                            // Type 10 is the only single-value type stored with value type 3.
                            if (aFieldType == 10)
                                ptrFieldInfo.mValueType = 3;
                            else
                                ptrFieldInfo.mValueType = 1;
                            ptrCardModel.mWCCardField.add(ptrFieldInfo);
                        }
                    }
                }
            } else { // organization entry: company, department and job title
                // An organization entry counts as present if any of its four parts holds text. Its
                // text is appended to mModifyData whether or not it is saved.
                if (ptrEditView.getData1().length() > 0
                        || ptrEditView.getData2().length() > 0
                        || ptrEditView.getData3().length() > 0
                        || ptrEditView.getData4().length() > 0)
                    bIsSave = true;
                else
                    bIsSave = false;
                mModifyData += ptrEditView.getData1() + ptrEditView.getData2()
                        + ptrEditView.getData3() + ptrEditView.getData4();

                // An emptied organization drops every company, department and title field tagged
                // with its mOrganizationID. If the ID is null, nothing is removed.
                if ((bIsSave == false) && (ptrEditView.mOrganizationID != null)) {

                    // Matches are collected first and removed afterwards. Removing inside the
                    // for-each loop would throw ConcurrentModificationException.
                    LinkedList<WCXF_CardModel.WCCardField> getRemoveFields = new LinkedList<>();
                    for (WCXF_CardModel.WCCardField ptrFieldInfo1 : ptrCardModel.mWCCardField) {
                        // Company, department and job title fields of this organization are removed
                        if (ptrFieldInfo1.mFieldType == 2
                                && ptrFieldInfo1.mData11.equals(ptrEditView.mOrganizationID)) {
                            getRemoveFields.add(ptrFieldInfo1);
                        } else if (ptrFieldInfo1.mFieldType == 4
                                && ptrFieldInfo1.mData11.equals(ptrEditView.mOrganizationID)) {
                            getRemoveFields.add(ptrFieldInfo1);
                        } else if (ptrFieldInfo1.mFieldType == 5
                                && ptrFieldInfo1.mData11.equals(ptrEditView.mOrganizationID)) {
                            getRemoveFields.add(ptrFieldInfo1);
                        }
                    }

                    for (WCXF_CardModel.WCCardField ptrFieldInfo1 : getRemoveFields) {
                        ptrCardModel.mWCCardField.remove(ptrFieldInfo1);
                    }
                    getRemoveFields.clear();
                }

                if (bIsSave) {
                    boolean isAdd = false;
                    String getData = ptrEditView.getData1();
                    // Company, department and title are each handled the same way: update or
                    // remove the matching field, or add one if none matched and the text is not
                    // empty.
                    for (WCXF_CardModel.WCCardField ptrFieldInfo2 : ptrCardModel.mWCCardField) {
                        if (ptrFieldInfo2.mFieldType == 2
                                && ptrFieldInfo2.mData11.equals(ptrEditView.mOrganizationID)) {
                            isAdd = true;
                            if (getData != null && getData.length() == 0) {
                                // Removing inside the for-each loop only works because the break
                                // right after stops the iteration before the next step would
                                // throw.
                                ptrCardModel.mWCCardField.remove(ptrFieldInfo2);
                                // If the removed company was the main one, the card's display
                                // company is cleared as well.
                                if (ptrFieldInfo2.mIsMain)
                                    ptrCardModel.mWCCardInfo.mDisplayCompany = "";
                            } else {
                                if (ptrFieldInfo2.mFieldValue != null) {
                                    if (ptrFieldInfo2.mFieldValue.compareTo(getData) != 0) {
                                        ptrFieldInfo2.mFieldValue = getData;
                                    }
                                }

                                String nameCompany_s = ptrEditView.getData2();
                                if (ptrFieldInfo2.mData1 != null) {
                                    if (ptrFieldInfo2.mData1.compareTo(nameCompany_s) != 0) {
                                        ptrFieldInfo2.mData1 = nameCompany_s;
                                    }
                                }

                                if (ptrFieldInfo2.mIsMain)
                                    ptrCardModel.mWCCardInfo.mDisplayCompany = ptrFieldInfo2.mFieldValue;
                            }
                            break;
                        }
                    }
                    if (isAdd == false) {
                        if (getData != null && getData.length() > 0) {
                            ptrFieldInfo = ptrCardModel.new WCCardField();
                            // company name
                            ptrFieldInfo.mFieldType = 2;
                            ptrFieldInfo.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                            ptrFieldInfo.mFieldValue = getData;
                            ptrFieldInfo.mValueType = 4;
                            ptrFieldInfo.mData11 = ptrEditView.mOrganizationID;
                            // A new organization field takes the next ID from the global counter,
                            // so IDs stay unique across fields created here.
                            ptrFieldInfo.mFieldID = Global.mRecordFieldID++;
                            ptrFieldInfo.mFieldSource = 0;
                            ptrFieldInfo.mIsExport = true;
                            ptrFieldInfo.mIsRear = false;
                            getData = ptrEditView.getData2();
                            if (getData != null && getData.length() > 0)
                                ptrFieldInfo.mData1 = getData;

                            // The new company becomes the main one only if no company was seen
                            // earlier. Setting bHaveCompany stops a later entry in the same call
                            // from also becoming main.
                            if (!bHaveCompany) {
                                ptrFieldInfo.mIsMain = true;
                                bHaveCompany = true;

                                ptrCardModel.mWCCardInfo.mDisplayCompany = ptrFieldInfo.mFieldValue;
                            }
                            ptrCardModel.mWCCardField.add(ptrFieldInfo);

                        }
                    }
                    isAdd = false;
                    getData = ptrEditView.getData3();
                    for (WCXF_CardModel.WCCardField ptrFieldInfo3 : ptrCardModel.mWCCardField) {
                        if (ptrFieldInfo3.mFieldType == 4
                                && ptrFieldInfo3.mData11.equals(ptrEditView.mOrganizationID)) {
                            isAdd = true;
                            if (getData != null && getData.length() == 0) {
                                ptrCardModel.mWCCardField.remove(ptrFieldInfo3);
                                // Only department changes set mIsChange; company and title edits
                                // do not.
                                mIsChange = true;
                            } else {
                                if (ptrFieldInfo3.mFieldValue != null) {
                                    if (ptrFieldInfo3.mFieldValue.compareTo(getData) != 0) {
                                        ptrFieldInfo3.mFieldValue = getData;
                                        mIsChange = true;
                                    }
                                }
                            }
                            break;
                        }
                    }
                    if (!isAdd) {
                        if (getData != null && getData.length() > 0) {
                            ptrFieldInfo = ptrCardModel.new WCCardField();
                            // department
                            ptrFieldInfo.mFieldType = 4;
                            ptrFieldInfo.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                            ptrFieldInfo.mFieldValue = getData;
                            ptrFieldInfo.mValueType = 1;
                            ptrFieldInfo.mData11 = ptrEditView.mOrganizationID;
                            ptrFieldInfo.mFieldID = Global.mRecordFieldID++;
                            ptrFieldInfo.mFieldSource = 0;
                            ptrFieldInfo.mIsExport = true;
                            ptrFieldInfo.mIsRear = false;
                            ptrCardModel.mWCCardField.add(ptrFieldInfo);
                        }
                    }
                    isAdd = false;
                    getData = ptrEditView.getData4();
                    for (WCXF_CardModel.WCCardField ptrFieldInfo4 : ptrCardModel.mWCCardField) {
                        if (ptrFieldInfo4.mFieldType == 5
                                && ptrFieldInfo4.mData11.equals(ptrEditView.mOrganizationID)) {
                            isAdd = true;
                            if (getData != null && getData.length() == 0) {
                                ptrCardModel.mWCCardField.remove(ptrFieldInfo4);
                            } else {
                                if (ptrFieldInfo4.mFieldValue != null) {
                                    if (ptrFieldInfo4.mFieldValue.compareTo(getData) != 0)
                                        ptrFieldInfo4.mFieldValue = getData;
                                }
                            }
                            break;
                        }
                    }
                    if (isAdd == false) {
                        if (getData != null && getData.length() > 0) {
                            ptrFieldInfo = ptrCardModel.new WCCardField();
                            // position
                            ptrFieldInfo.mFieldType = 5;
                            ptrFieldInfo.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                            ptrFieldInfo.mFieldValue = getData;
                            ptrFieldInfo.mValueType = 1;
                            ptrFieldInfo.mData11 = ptrEditView.mOrganizationID;
                            ptrFieldInfo.mFieldID = Global.mRecordFieldID++;
                            ptrFieldInfo.mFieldSource = 0;
                            ptrFieldInfo.mIsExport = true;
                            ptrFieldInfo.mIsRear = false;
                            ptrCardModel.mWCCardField.add(ptrFieldInfo);
                        }
                    }
                }
            }
        }
        // Once all entries are processed, a missing address clears the display address. Since
        // bHaveAddress is only set during ID scans, it can still be false even though an address
        // field exists.
        if ((aFieldType == 3) && (bHaveAddress == false))
            ptrCardModel.mWCCardInfo.mDisplayAddress = "";
        // Likewise, the display company is cleared when no company was seen. The organization
        // branch uses type 100, so this check is never true for those calls.
        if ((aFieldType == 2) && (bHaveCompany == false))
            ptrCardModel.mWCCardInfo.mDisplayCompany = "";
    }

}
