package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.wcc.repo.CustomFieldRepoV110;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EditorActivity extends Activity {
	private EditText mNamePrefixView = null;
	private EditText mNameGivenView = null;
	private EditText mNameMiddleView = null;
	private EditText mNameFamilyView = null;
	private EditText mNameSuffixView = null;
	private EditText mNamePhoneticGivenView = null;
	private EditText mNamePhoneticMiddleView = null;
	private EditText mNamePhoneticFamilyView = null;
	private EditText mNameNickView = null;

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
	private boolean mIsOtherChange = false;

	private ArrayList<EditEntry> mNameEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mNickNameEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mPhoneEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mEmailEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mImEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mAddressEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mWebEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mOrganizationEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mDateEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mSexEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mNoteEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mCustomEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mBirthdayEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mUnifiedBusinessNumberEntries = new ArrayList<EditEntry>();
	private ArrayList<ArrayList<EditEntry>> mSections = new ArrayList<ArrayList<EditEntry>>();

	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
		boolean getReturnValue = true;

		switch (aKeyCode) {

		// Search is consumed and does nothing.
		case KeyEvent.KEYCODE_SEARCH:
			break;

		// Back is always consumed here and never passed to the superclass.
		case KeyEvent.KEYCODE_BACK:
			InputMethodManager getImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden only when there is a focused view with a window token.
			// Without a token, hideSoftInputFromWindow has nothing to act on.
			if ( getImm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				getImm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

			// Field contents are saved before the change flags are checked, so edits made in the
			// views can be counted as changes.
			saveLayoutData();

			// Leave directly only when nothing has changed.
			if (Global.mIsPhotoChange || mIsOtherChange || mIsChange
					|| Global.mEditorMode == 1
					|| Global.mEditorMode == 3) {
				showDialog(5);
			} else {
				removeAllEntries();
				
				finish();
			}
			break;

		default:
			getReturnValue = super.onKeyDown(aKeyCode, aEvent);
			break;
		}

		return getReturnValue;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu aMenu) {
		super.onCreateOptionsMenu(aMenu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem aItem) {
		boolean getReturnValue = true;

		InputMethodManager getImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if( getImm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			getImm.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Item 1 saves on a background thread and shows dialog 110 at once. When
		// checkSaveAvailable fails, dialog 67 is shown instead and no thread starts.
		switch (aItem.getItemId()) {
		case 1:
			if (checkSaveAvailable()) {
				SaveDatabaseThread getSaveDatabaseThread = new SaveDatabaseThread();

				if (getSaveDatabaseThread != null) {
					getSaveDatabaseThread.start();
				}

				showDialog(110);
			} else {
				showDialog(67);
			}
			break;
		case 2:
			doPartialRecognizeAction();
			break;
		// This repeats the back-key rule, so close and back behave alike.
		case 3:
			// Leave directly only when nothing has changed.
			if (Global.mIsPhotoChange || mIsOtherChange || mIsChange
					|| Global.mEditorMode == 1
					|| Global.mEditorMode == 3) {
				showDialog(5);
			} else {
				removeAllEntries();
				
				finish();
			}
			break;

		default:
			getReturnValue = super.onOptionsItemSelected(aItem);
			break;
		}

		return getReturnValue;
	}

	/**
	 * The result is null for kinds without a label set. Kinds 7 and 3 share the general labels.
	 */
	private String[] getLabelsForKind( int aKind) {
		String[] getKindArray = null;
		switch (aKind) {
		case 9:
		    getKindArray = getResources().getStringArray(R.array.EDITOR_IM_LABEL_ARRAY);
			break;
		case 6:
		    getKindArray = getResources().getStringArray(R.array.EDITOR_PHONE_LABEL_ARRAY);
			break;
		case 7:
		case 3:
		    getKindArray = getResources().getStringArray(R.array.EDITOR_GENERAL_LABEL_ARRAY);
			break;
		case 8:
		    getKindArray = getResources().getStringArray(R.array.EDITOR_WEBSITE_LABEL_ARRAY);
			break;
		case 10:
			getKindArray = getResources().getStringArray(R.array.EDITOR_DATE_LABEL_ARRAY);
			break;
		default:
		    break;
		}

		return getKindArray;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();

		Global.mIsInsertContact = false;

        // In mode 1 the current card's binary file is deleted when the editor is destroyed. A
        // failure to delete is only printed.
        if( Global.mEditorMode == 1) {
            if( ptrCardModel != null) {
                try {
                    CommonUtility.deleteBinaryFile(getBaseContext(), ptrCardModel.mWCCardInfo.mCardID);
                } catch ( IOException getEx) {
                    getEx.printStackTrace();
                }
            }
        }

		// Mode 4 releases the binary bitmap held by the native SDK.
		if(  Global.mEditorMode == 4) {
			JNISDK.FreeBinaryBitmap();
		}

		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// These globals are reset so the next editor does not inherit export state or a focused
		// field id.
		Global.mExportToSystemFromContact = false;
		Global.mFocusFieldID = -1;
	}



	/**
	 * mData1 to mData9 map in order to prefix, given, middle, family, suffix, the three phonetic
	 * parts and nickname. Views that are not set are skipped.
	 */
	public void setMainNameField(WCXF_CardModel.WCCardField aWCCardField) {
		if (mNamePrefixView != null) {
			mNamePrefixView.setText(aWCCardField.mData1);
		}

		if (mNameGivenView != null) {
			mNameGivenView.setText(aWCCardField.mData2);
		}

		if (mNameMiddleView != null) {
			mNameMiddleView.setText(aWCCardField.mData3);
		}

		if (mNameFamilyView != null) {
			mNameFamilyView.setText(aWCCardField.mData4);
		}

		if (mNameSuffixView != null) {
			mNameSuffixView.setText(aWCCardField.mData5);
		}

		if (mNamePhoneticGivenView != null) {
			mNamePhoneticGivenView.setText(aWCCardField.mData6);
		}

		if (mNamePhoneticMiddleView != null) {
			mNamePhoneticMiddleView.setText(aWCCardField.mData7);
		}

		if (mNamePhoneticFamilyView != null) {
			mNamePhoneticFamilyView.setText(aWCCardField.mData8);
		}

		if (mNameNickView != null) {
			mNameNickView.setText(aWCCardField.mData9);
		}
	}

	/**
	 * Every per-kind counter restarts at zero here. Each counter then counts the entries built for
	 * that kind from the card model returned by CommonUtility.getCardModel().
	 */
	private void loadLayoutData() {
		mNameNumber = 0;
		mNickNameNumber = 0;
		mPhoneNumber = 0;
		mEmailNumber = 0;
		mIMNumber = 0;
		mAddressNumber = 0;
		mWebNumber = 0;
		mOrganizationNumber = 0;
		mDateNumber = 0;
		mNoteNumber = 0;
		mSexNumber = 0;
		mCustomNumber = 0;
		mBirthdayNumber = 0;
		mUnifiedBusinessNumber = 0;

        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
        if (ptrCardModel != null) {
            int nFieldSize = ptrCardModel.mWCCardField.size();
            for (int i = 0; i < nFieldSize; i++) {
                WCXF_CardModel.WCCardField ptrFieldInfo = ptrCardModel.mWCCardField .get(i);
                if (ptrFieldInfo != null) {
                    EditEntry ptrEntry = null;
                    switch (ptrFieldInfo.mFieldType) {
                        // The main name field fills the fixed name views and still counts toward
                        // mNameNumber. Each extra name entry therefore receives the running count
                        // as its index; for example, main first, then extras get 1, 2, and so on.
                        case 1:
                            if (ptrFieldInfo.mIsMain) {
                                setMainNameField(ptrFieldInfo);
                                mNameNumber++;
                            } else {
                                ptrEntry = EditEntry.newNameEntry(this, ptrFieldInfo, mNameNumber);
                                mNameEntries.add(ptrEntry);

                                mNameNumber++;
                            }
                            break;
                        case 3:
                            ptrEntry = EditEntry.newAddressEntry(this, ptrFieldInfo, false);
                            mAddressEntries.add(ptrEntry);
                            mAddressNumber++;
                            break;

                        case 6:
                            ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 4);
                            mPhoneEntries.add(ptrEntry);
                            mPhoneNumber++;
                            break;

                        case 7:
                            ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
                            mEmailEntries.add(ptrEntry);
                            mEmailNumber++;
                            break;

                        case 8:
                            ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
                            mWebEntries.add(ptrEntry);
                            mWebNumber++;
                            break;

                        case 9:
                            ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
                            mImEntries.add(ptrEntry);
                            mIMNumber++;
                            break;

                        case 10:
                            ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
                            mDateEntries.add(ptrEntry);
                            mDateNumber++;
                            break;

                        case 12:
                            ptrEntry = EditEntry.newSexEntry(this, ptrFieldInfo);
                            mSexEntries.add(ptrEntry);
                            mSexNumber++;
                            break;

                        case 11:
                            ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
                            mNoteEntries.add(ptrEntry);
                            mNoteNumber++;
                            break;

                        case 15:
                            ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
                            mNickNameEntries.add(ptrEntry);
                            mNickNameNumber++;
                            break;

                        case 16:
                            ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
                            mBirthdayEntries.add(ptrEntry);
                            mBirthdayNumber++;
                            break;

                        case 14:
                            ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
                            mUnifiedBusinessNumberEntries.add(ptrEntry);
                            mUnifiedBusinessNumber++;
                            break;

                        // Only custom entries are checked for null before being added. The other
                        // kinds add whatever the factory returns.
                        case 1000:
                            ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
                            if (ptrEntry != null) {
                                mCustomEntries.add(ptrEntry);
                                mCustomNumber++;
                            }
                            break;

                        default:
                            break;
                    }
                }
            }

            // Collect the distinct organization ids of company, department and job title fields
            ArrayList<String> getOrgnizationTable = new ArrayList<String>();
            for (WCXF_CardModel.WCCardField ptrField : ptrCardModel.mWCCardField) {
                if (ptrField.mFieldType == 2) {
                    boolean getIsExist = false;
                    for (String ptrID : getOrgnizationTable) {
                        if (ptrField.mData11 != null && ptrID.equals(ptrField.mData11)) {
                            getIsExist = true;
                            break;
                        }
                    }
                    if (!getIsExist) {
                        getOrgnizationTable.add(ptrField.mData11);
                    }
                } else if (ptrField.mFieldType == 4) {
                    boolean getIsExist = false;
                    for (String ptrID : getOrgnizationTable) {
                        if (ptrField.mData11 != null && ptrID.equals(ptrField.mData11)) {
                            getIsExist = true;
                            break;
                        }
                    }
                    if (!getIsExist) {
                        getOrgnizationTable.add(ptrField.mData11);
                    }
                } else if (ptrField.mFieldType == 5) {
                    boolean getIsExist = false;
                    for (String ptrID : getOrgnizationTable) {
                        if (ptrField.mData11 != null && ptrID.equals(ptrField.mData11)) {
                            getIsExist = true;
                            break;
                        }
                    }
                    if (!getIsExist) {
                        getOrgnizationTable.add(ptrField.mData11);
                    }
                }
            }

            // Each id yields one organization entry that combines the company (2), department (4)
            // and job title (5) fields sharing that id. If two fields have the same type and id,
            // the later one in the card wins. A part with no field for that id is passed as null.
            for (String getOrganizationID : getOrgnizationTable) {
                WCXF_CardModel.WCCardField getCompanyField = null;
                WCXF_CardModel.WCCardField getJobTitleField = null;
                WCXF_CardModel.WCCardField getDepartmentField = null;
                for (WCXF_CardModel.WCCardField ptrFindCardField : ptrCardModel.mWCCardField) {
                    // The null check is needed because ids may be null. Comparing from the field
                    // side also avoids calling equals on a null table id.
                    if (ptrFindCardField.mData11 != null && ptrFindCardField.mData11.equals(getOrganizationID)) {
                        if (ptrFindCardField.mFieldType == 2) {
                            getCompanyField = ptrFindCardField;
                        } else if (ptrFindCardField.mFieldType == 4) {
                            getDepartmentField = ptrFindCardField;
                        } else if (ptrFindCardField.mFieldType == 5) {
                            getJobTitleField = ptrFindCardField;
                        }
                    }
                }
                EditEntry ptrEntry = EditEntry.newOrganizationEntry(this,
                        getCompanyField, getDepartmentField, getJobTitleField);

                mOrganizationEntries.add(ptrEntry);
                mOrganizationNumber++;
            }
        }

        // Custom entries are only filled in when the card already holds at least one custom field
        // and fewer than the stored hash-code list. A card with no custom fields, or with all of
        // them, gets nothing added here.
        CustomFieldRepoV110 cfRepo = CustomFieldRepoV110.getInstance(this);
        List<Integer> list = cfRepo.getHashcodeList();

        // When some custom fields are present but not all, insert the missing ones
        // at their position in the stored list.
        if (mCustomEntries.size() != 0 && mCustomEntries.size() < list.size()) {
            // Inserting at index i keeps custom entries in the same order as the stored list. For
            // example, with list [A, B, C] and only C present, A goes in at 0 and B at 1, giving
            // [A, B, C].
            for (int i = 0; i < list.size(); i++) {
                Integer code = list.get(i);
                boolean add = true;
                for (EditEntry ptrEntry : mCustomEntries) {
                    if (ptrEntry.mFieldSubtype == code) {
                        // exist, skip
                        add = false;
                        break;
                    }
                }
                if (add) {
                    // A missing custom field becomes a new expanded field of type 1000 whose
                    // subtype is the list's hash code. It is created from the card model at
                    // Global.mCardModelIndex, and requireNonNull throws if that slot is null.
                    WCXF_CardModel.WCCardField getNewCardFieldInfo = Objects.requireNonNull(Global.mCardModel.get(Global.mCardModelIndex)).new WCCardField();
                    getNewCardFieldInfo.mFieldType = 1000;
                    getNewCardFieldInfo.mIsExpand = true;
                    getNewCardFieldInfo.mFieldSubtype = code;
                    EditEntry ptrEntry = EditEntry.newFieldEntry(this,
                            getNewCardFieldInfo, 2);
                    if (ptrEntry != null) {
                        mCustomEntries.add( i, ptrEntry);
                        mCustomNumber++;
                    }
                }
            }
        }
	}

	// Remove the entry's field from the card model, update the counters and
	// remove the entry from its section.
	private void deleteEntryForView( EditEntry aEditEntry, int aCardModelIndex) {

        WCXF_CardModel ptrCardModel = Global.mCardModel.get(aCardModelIndex);
        if (ptrCardModel != null) {
            int nFieldSize = ptrCardModel.mWCCardField.size();
            for (int i = 0; i < nFieldSize; i++) {
                WCXF_CardModel.WCCardField ptrWCCardField = ptrCardModel.mWCCardField
                        .get(i);
                if (ptrWCCardField != null
                        && ptrWCCardField.mFieldID == aEditEntry.mFieldID) {
                    ptrCardModel.mWCCardField.remove(i);
                    break;
                }
            }
        }

        // Each counter is clamped at zero, so deleting more entries than were counted leaves the
        // counter at zero rather than negative.
        if (aEditEntry.mFieldType == 1) {
            mNameNumber--;
            if (mNameNumber < 0) {
                mNameNumber = 0;
            }

        } else if (aEditEntry.mFieldType == 15) {
            mNickNameNumber--;
            if (mNickNameNumber < 0) {
                mNickNameNumber = 0;
            }
        } else if (aEditEntry.mFieldType == 3) {
            mAddressNumber--;
            if (mAddressNumber < 0) {
                mAddressNumber = 0;
            }
        } else if (aEditEntry.mFieldType == 100) {
            mOrganizationNumber--;
            if (mOrganizationNumber < 0) {
                mOrganizationNumber = 0;
            }
        } else if (aEditEntry.mFieldType == 10) {
            mDateNumber--;
            if (mDateNumber < 0) {
                mDateNumber = 0;
            }

        } else if (aEditEntry.mFieldType == 7) {
            mEmailNumber--;
            if (mEmailNumber < 0) {
                mEmailNumber = 0;
            }
        } else if (aEditEntry.mFieldType == 9) {
            mIMNumber--;
            if (mIMNumber < 0) {
                mIMNumber = 0;
            }
        } else if (aEditEntry.mFieldType == 11) {
            mNoteNumber--;
            if (mNoteNumber < 0) {
                mNoteNumber = 0;
            }
        } else if (aEditEntry.mFieldType == 6) {
            mPhoneNumber--;
            if (mPhoneNumber < 0) {
                mPhoneNumber = 0;
            }
        } else if (aEditEntry.mFieldType == 12) {
            mSexNumber--;
            if (mSexNumber < 0) {
                mSexNumber = 0;
            }
        } else if (aEditEntry.mFieldType == 8) {
            mWebNumber--;
            if (mWebNumber < 0) {
                mWebNumber = 0;
            }
        } else if (aEditEntry.mFieldType == 14) {
            mUnifiedBusinessNumber--;
            if (mUnifiedBusinessNumber < 0) {
                mUnifiedBusinessNumber = 0;
            }
        } else if (aEditEntry.mFieldType == 1000) {
            mCustomNumber = 0;
            mCustomEntries.clear();
        } else if (aEditEntry.mFieldType == 16) {
            mBirthdayNumber--;
            if (mBirthdayNumber < 0) {
                mBirthdayNumber = 0;
            }
        }
        // Any deletion marks the editor as changed, so a later back press or close shows dialog 5
        // instead of finishing.
        mIsChange = true;

        // Entries are matched by mFieldID rather than by reference, so an entry equal in id is
        // removed even if it is a different object.
        int nSectionSize = mSections.size();
        for (int i = 0; i < nSectionSize; i++) {
            ArrayList<EditEntry> ptrSectionEntry = mSections.get(i);
            if (ptrSectionEntry != null) {
                int nEntrySize = ptrSectionEntry.size();
                for (int j = 0; j < nEntrySize; j++) {
                    EditEntry ptrEditEntry = ptrSectionEntry.get(j);
                    if (ptrEditEntry != null
                            && ptrEditEntry.mFieldID == aEditEntry.mFieldID) {
                        ptrSectionEntry.remove(j);
                        break;
                    }
                }
            }
        }
	}

	/**
	 * Find an entry by walking the view structure, looking for a valid tag, which should
	 * be an instance of {@link EditEntry}. This returns null when no valid {@link EditEntry}
	 * was found.
	 */
	private EditEntry findEntryForView(View aView) {
		EditEntry ptrEntry = null;
		// The loop climbs parents until a view tagged with an EditEntry is found. It stops with
		// null when it reaches a parent that is missing or is not a View, such as the view root.
		for (;;) {
			// Walk up the view hierarchy until we find our requested tag.
			final Object tag = aView.getTag();
			if (tag != null && tag instanceof EditEntry) {
				// We found an entry, so return it.
				ptrEntry = (EditEntry) tag;
				break;
			}

			// Get a parent view and keep looking for the tag...
			final ViewParent getParentView = aView.getParent();
			if( getParentView != null && getParentView instanceof View) {
				aView = (View) getParentView;
			} else {
				// Parent does not exist or is not a valid view, so stop
				// looking.
            	aView = null;
			}

			if( aView == null) {
				break;
			}
		}

		return ptrEntry;
	}

}
