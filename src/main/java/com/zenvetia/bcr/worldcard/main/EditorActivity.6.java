package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GroupInfo;
import com.zenvetia.bcr.worldcard.utility.AddressUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;

/**
 * Editor screen; dialogs are created through the managed showDialog/removeDialog ids, so a dialog
 * whose content depends on current state must be removed before it is shown again, or the cached
 * instance is reused.
 */
public class EditorActivity extends Activity {
	
	/**
	 * Group list, names and check flags are filled together by dialog 6 and share one index order;
	 * the multi-choice listener relies on that order.
	 */
	private LinkedList<GroupInfo> ptrGroupInfo = null;
	private String[] ptrGroupNames = null;
	private boolean[] ptrGroupCheckStatus = null;
	private ArrayList<EditEntry> mAddressEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mSexEntries = new ArrayList<EditEntry>();
	/**
	 * Group ids chosen in the group dialog, kept as strings; dialog 6 seeds it from the card and
	 * never adds a duplicate id.
	 */
	private ArrayList<String> mMoveGroupList = new ArrayList<String>();
	private EditText mFocusEditText = null;
	/**
	 * Index into whichever country table the last country dialog showed; dialogs 51 and 52 read it
	 * back.
	 */
	private int mWhichCountry = 0;
	/**
	 * -1 means the country came from the frequent list; any other value is the numeric area code
	 * picked there.
	 */
	private int mWhichCountryArea = 0;
	
	private DialogInterface.OnClickListener mNoMoveDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface aDialog, int aWhich) {
			// Cancel drops the pending selection, so the next opening of dialog 6 starts again
			// from the card's saved groups.
			mMoveGroupList.clear();
			// Removed rather than dismissed, so dialog 6 is rebuilt with fresh check states next
			// time.
			EditorActivity.this.removeDialog(6);
		}
	};
	
	private DialogInterface.OnClickListener mNewDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface aDialog, int aWhich) {
			// The group dialog is removed first so that after a new group is added, reopening it
			// queries the group list again.
			EditorActivity.this.removeDialog(6);
			EditorActivity.this.showDialog(10);
		}
	};
	
	private DialogInterface.OnClickListener mNoDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface aDialog, int aWhich) {
			NoSaveTask noSaveTask = new NoSaveTask();
			noSaveTask.execute();
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int aDialogID) {
		String[] ptrLabels = null;
		
		AlertDialog dialog;
		Dialog returnDialog = null;
		
		switch (aDialogID) {
			// photo source options
			case 4:
				final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
				// The order of labels depends on this test, and the click handler repeats it to
				// map the same index to the same action; both must change together.
				if (Global.mEditorMode != 0 && ptrCardModel.mWCCardRecogInfo.mCardImageFront != null) {
					if(ptrCardModel.mWCCardInfo.mPhotoImage == null) {
						ptrLabels = getResources().getStringArray(R.array.EDITOR_PHOTO_LABEL_ARRAY);
					}else {
						ptrLabels = getResources().getStringArray(R.array.EDITOR_ALL_PHOTO_LABEL_ARRAY);
					}
				}else {
					if(ptrCardModel.mWCCardInfo.mPhotoImage == null) {
						ptrLabels = getResources().getStringArray(R.array.EDITOR_MANUALLY_PHOTO_LABEL_ARRAY);
					}else {
						ptrLabels = getResources().getStringArray(R.array.EDITOR_MANUALLY_ALL_PHOTO_LABEL_ARRAY);
					}
				}
				dialog = new AlertDialog.Builder(this).setItems(ptrLabels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface aDialog, int aWhich) {
						// With a front card image there is an extra "from card" item at index 1,
						// shifting album and remove down by one compared with the manual branch.
						if (Global.mEditorMode != 0 && ptrCardModel.mWCCardRecogInfo.mCardImageFront != null) {
							switch (aWhich) {
								case 0:
									doOpenCameraAction();
									break;
								case 1:
									doOpenCardAction();
									break;
								case 2:
									doOpenAlbumAction();
									break;
								case 3:
									doRemovePhotoAction();
									break;
								default:
									break;
							}
						} else {
							switch (aWhich) {
								case 0:
									doOpenCameraAction();
									break;
								case 1:
									doOpenAlbumAction();
									break;
								case 2:
									doRemovePhotoAction();
									break;
								default:
									break;
							}
						}
					}
				}).create();
				returnDialog = dialog;
				break;
			// ask whether to save changes
			case 5:
				// Both branches build the same dialog; the save label sits on the negative button
				// and "no" on the positive one.
				dialog = Global.mEditorMode == 4 ? new AlertDialog.Builder(this).setCancelable(true).setMessage(getResources().getString(R.string.editor_confirmation_string))
						.setNegativeButton(getResources().getString(R.string.common_save_label), mSaveDialogListener).setPositiveButton(getResources().getString(R.string.common_no_label), mNoDialogListener)
						.create() : new AlertDialog.Builder(this).setCancelable(true).setMessage(getResources().getString(R.string.editor_confirmation_string))
						.setNegativeButton(getResources().getString(R.string.common_save_label), mSaveDialogListener).setPositiveButton(getResources().getString(R.string.common_no_label), mNoDialogListener)
						.create();
				returnDialog = dialog;
				break;
			// save failed because the name is empty
			case 67:
				dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.editor_save_failed)).setCancelable(true).setMessage(getResources().getString(R.string.editor_save_name_empty))
						.setNegativeButton(getResources().getString(R.string.common_done_label), null).create();
				returnDialog = dialog;
				break;
			// sex selection
			case 31:
				dialog = new AlertDialog.Builder(this).setItems(getResources().getStringArray(R.array.EDITOR_SEX_LABEL_ARRAY), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface aDialog, int aWhich) {
						// Only choices 0 and 1 change the stored value ("0" or "1"); any other
						// index leaves the entries and the field text unchanged.
						int nSize = mSexEntries.size();
						for(int i=0; i < nSize; i++){
							EditEntry ptrEditEntry = mSexEntries.get(i);
							switch (aWhich) {
							case 0:
								ptrEditEntry.mData1 = "0";
								break;
							case 1:
								ptrEditEntry.mData1 = "1";
								break;
							default:
								break;
							}
						}
						switch (aWhich) {
							case 0:
								// mFocusEditText must be set before this dialog opens, or this
								// line throws.
								mFocusEditText.setText(R.string.editor_sex_field_male);
								break;
							case 1:
								mFocusEditText.setText(R.string.editor_sex_field_female);
								break;
							default:
								break;
						}
						aDialog.dismiss();
					}
				}).create();
				returnDialog = dialog;
				break;
			// date picker starting at today
			case 32:
				// Calendar.MONTH is zero-based, which matches what DatePickerDialog expects, so no
				// adjustment is needed.
				Calendar ptrCalendar = Calendar.getInstance();
				int year = ptrCalendar.get(Calendar.YEAR);
				int month = ptrCalendar.get(Calendar.MONTH);
				int day = ptrCalendar.get(Calendar.DAY_OF_MONTH);
				returnDialog = new DatePickerDialog(this, mDateSetListener, year, month, day);
				break;
			// group selection for the card
			case 6:
				ptrGroupInfo = WCXF_Utility.queryGroupRecordList(this, false, false, false, false);
				WCXF_CardModel ptrCardModeltmp = CommonUtility.getCardModel();
				if (ptrCardModeltmp != null){
					// Merges the card's saved groups into any ids already picked, so a reopened
					// dialog keeps unsaved choices.
					int nSelectSize = ptrCardModeltmp.mWCCardInfo.mGroupID.size();
					for(int j=0;j < nSelectSize; j++ ){
						if(!mMoveGroupList.contains(ptrCardModeltmp.mWCCardInfo.mGroupID.get(j))) mMoveGroupList.add(ptrCardModeltmp.mWCCardInfo.mGroupID.get(j));
					}
				}
				int nSize = ptrGroupInfo.size();
				ptrGroupNames = new String[nSize];
				ptrGroupCheckStatus = new boolean[nSize];
				for (int i = 0; i < nSize; i++) {
					ptrGroupNames[i] = ptrGroupInfo.get(i).mGroupName;
					// Group ids are compared as strings because mMoveGroupList holds their
					// String.valueOf form.
					if(mMoveGroupList.contains(String.valueOf(ptrGroupInfo.get(i).mGroupID))){
						ptrGroupCheckStatus[i] = true;
					}else{
						ptrGroupCheckStatus[i] = false;
					}
				}
				dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_select_group).setNegativeButton(getResources().getString(R.string.common_cancel_label), mNoMoveDialogListener)
						.setNeutralButton(getResources().getString(R.string.common_new_label), mNewDialogListener).setPositiveButton(getResources().getString(R.string.common_done_label), mYesMoveDialogListener).setMultiChoiceItems(ptrGroupNames, ptrGroupCheckStatus, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface aDialog, int aWhich, boolean aIsChecked) {
						if (aIsChecked) {
							// The id is appended without a duplicate check; remove below drops
							// only the first match.
							mMoveGroupList.add(String.valueOf(ptrGroupInfo.get(aWhich).mGroupID));
						} else {
							mMoveGroupList.remove(String.valueOf(ptrGroupInfo.get(aWhich).mGroupID));
						}
						// Keeps the backing flag array in step with the list, since the builder
						// was handed this same array.
						ptrGroupCheckStatus[aWhich] = aIsChecked;
					}
				}).create();
				returnDialog = dialog;
				break;
			// generic processing progress
			case 118:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getResources().getString(R.string.msg_processing));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				returnDialog = progressDialog;
				break;
			case 10:
				returnDialog = CreateAddGroupDLG();
				break;
			// frequently used countries
			case 33:
				ptrLabels = null;
				// With no focused address entry, ptrLabels stays null and the dialog shows no
				// items.
				EditEntry ptrEditEntry = findFocusEntry(mAddressEntries, mFocusEditText);
				if(ptrEditEntry != null) {
					int language = AddressUtility.getLocalDefaultLanguage(this);
					ptrLabels = AddressUtility.getFrequentlyCountryNameTable(this, ptrEditEntry.mData6, language);
				}
				dialog = new AlertDialog.Builder(this).setTitle(R.string.editor_select_country_title).setItems(ptrLabels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface aDialog, int aWhich) {
						// Reset first so a later dialog 51 reads the frequent table unless an area
						// is chosen below.
						mWhichCountryArea = -1;
						mWhichCountry = aWhich;
						aDialog.dismiss();
						EditEntry ptrEditEntry = findFocusEntry(mAddressEntries, mFocusEditText);
						if(ptrEditEntry != null) {
							int language = AddressUtility.getLocalDefaultLanguage(EditorActivity.this);
							String [] countryCodeTable = AddressUtility.getFrequentlyDisplayCountryCodeTable(EditorActivity.this, ptrEditEntry.mData6, language);
							// The code table is fetched again with the same arguments as the name
							// table, so index aWhich is assumed to line up between them.
							String countryCode = countryCodeTable[mWhichCountry];
							boolean isInteger = CommonUtility.isInteger(countryCode);
							// a numeric code stands for an area holding more countries
							if(!isInteger) {
								showDialog(51);
							}else {
								// Removed before showing so dialog 52 is rebuilt for the newly
								// chosen area.
								removeDialog(52);
								// For example, a code of "3" sets the area to 3 and opens the
								// second-level list.
								mWhichCountryArea = Integer.valueOf(countryCode);
								showDialog(52);
							}
						}
						// Removed so the next open rebuilds the list from the entry's current
						// country code.
						EditorActivity.this.removeDialog(33);
					}
				}).create();
				returnDialog = dialog;
				break;
			// countries of the chosen area
			case 52:
				ptrLabels = null;
				ptrEditEntry = findFocusEntry(mAddressEntries, mFocusEditText);
				if(ptrEditEntry != null) {
					int language = AddressUtility.getLocalDefaultLanguage(this);
					ptrLabels = AddressUtility.getSecondDisplayCountryNameTable(this, language);
				}
				dialog = new AlertDialog.Builder(this).setTitle(R.string.editor_select_country_title).setItems(ptrLabels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface aDialog, int aWhich) {
						mWhichCountry = aWhich;
						// Dialog 51 is shown before 52 is removed; 51 reads mWhichCountry, which
						// is already set.
						showDialog(51);
						removeDialog(52);
					}
				}).create();
				returnDialog = dialog;
				break;
			// language for the chosen country
			case 51:
				// Copies the supported language names; index i here matches index i in
				// Global.mSupportRecogLangTable used on click.
				String[] languageList = new String[Global.mSupportRecogLangName.size()];
				for(int i=0; i < Global.mSupportRecogLangName.size(); i++){
					languageList[i] = Global.mSupportRecogLangName.get(i);
				}
				// Stays empty when no address entry has focus, giving a title with a blank country
				// name.
				String countryName = "";
				ptrEditEntry = findFocusEntry(mAddressEntries, mFocusEditText);
				if(ptrEditEntry != null) {
					int language = AddressUtility.getLocalDefaultLanguage(this);
					// Must pick the same table the previous dialog displayed, otherwise
					// mWhichCountry indexes the wrong list.
					if(mWhichCountryArea == -1) {
						String [] mCountryNameList = AddressUtility.getFrequentlyCountryNameTable(this, ptrEditEntry.mData6, language);
						countryName = mCountryNameList[mWhichCountry];
					}else {
						String [] mCountryNameList = AddressUtility.getSecondDisplayCountryNameTable(this, language);
						countryName = mCountryNameList[mWhichCountry];
					}
				}
				String title = String.format(getResources().getString(R.string.editor_select_country_language_title), countryName);
				dialog = new AlertDialog.Builder(this).setTitle(title).setItems(languageList, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface aDialog, int aWhich) {
						EditEntry ptrEditEntry = findFocusEntry(mAddressEntries, mFocusEditText);
						if(ptrEditEntry != null) {
							String [] countryNameTable;
							String [] countryCodeTable;
							if(mWhichCountryArea == -1) {
								// Tables are fetched again in the chosen recognition language, so
								// the stored name comes out in that language.
								countryNameTable = AddressUtility.getFrequentlyCountryNameTable(EditorActivity.this, ptrEditEntry.mData6, Global.mSupportRecogLangTable.get(aWhich));
								countryCodeTable = AddressUtility.getFrequentlyDisplayCountryCodeTable(EditorActivity.this, ptrEditEntry.mData6, Global.mSupportRecogLangTable.get(aWhich));
							}else {
								countryNameTable = AddressUtility.getSecondDisplayCountryNameTable(EditorActivity.this, Global.mSupportRecogLangTable.get(aWhich));
								countryCodeTable = AddressUtility.getSecondDisplayCountryCodeTable(EditorActivity.this);
							}
							
							AddressUtility.updateUserDefineCountryCode(EditorActivity.this, countryCodeTable[mWhichCountry]);
							// mData5 is set before it is read below, so ptrCountryName is null
							// only if the table entry itself is null.
							ptrEditEntry.mData5 = countryNameTable[mWhichCountry];
							ptrEditEntry.mData6 = countryCodeTable[mWhichCountry];
							
							char[] ptrStreet = null;
							// Each part is trimmed and passed as a char array; a null part stays
							// null for the address SDK.
							if (ptrEditEntry.mData1 != null) ptrStreet = ptrEditEntry.mData1.trim().toCharArray();
							char[] ptrCity = null;
							if (ptrEditEntry.mData2 != null) ptrCity = ptrEditEntry.mData2.trim().toCharArray();					
							char[] ptrState = null;
							if (ptrEditEntry.mData3 != null) ptrState = ptrEditEntry.mData3.trim().toCharArray();
							char[] ptrZip = null;
							if (ptrEditEntry.mData4 != null) ptrZip = ptrEditEntry.mData4.trim().toCharArray();
							char[] ptrCountryName = null;
							if (ptrEditEntry.mData5 != null) ptrCountryName = ptrEditEntry.mData5.trim().toCharArray();
							char[] ptrCountryCode = null;
							if (ptrEditEntry.mData6 != null) ptrCountryCode = ptrEditEntry.mData6.trim().toCharArray();
							int systemLang = WCXF_Utility.getSystemLanguage();
							int addressID = 0;
							if(ptrCountryName == null) {
								// buffer that the address SDK fills with the country name
								char[] tmpCountryName = new char[128];
								// Zero-filled so the String.valueOf(...).trim() below drops any
								// unused tail.
								Arrays.fill(tmpCountryName, '\0');
								addressID = JNISDK_ADDR.AddressFormatID(ptrStreet, ptrCity, ptrState, ptrZip, tmpCountryName, -1, ptrCountryCode, Global.mSupportRecogLangTable.get(aWhich), systemLang);
								ptrEditEntry.mData5 = String.valueOf(tmpCountryName).trim();
							}else {
								addressID = JNISDK_ADDR.AddressFormatID(ptrStreet, ptrCity, ptrState, ptrZip, ptrCountryName, -1, ptrCountryCode, Global.mSupportRecogLangTable.get(aWhich), systemLang);
							}
							// The format id returned by the address SDK is stored as text in
							// mData8.
							ptrEditEntry.mData8 = String.valueOf(addressID);
							if(mFocusEditText != null && countryNameTable != null) {
								mFocusEditText.setText(countryNameTable[mWhichCountry]);
							}						
						}
						// Removed so the title and tables are rebuilt for the next country chosen.
						removeDialog(51);
					}
				}).create();
				returnDialog = dialog;
				break;
			case 29:
				returnDialog = CreateAccountDLG();
				break;
			case 46:
				returnDialog = CreateJapanPhoneticDLG();
				break;
			case 47:
				returnDialog = CreateCustomPhoneticDLG();
				break;
			// save conflict: offer to save ignoring the row version
			case 81:
				dialog = new AlertDialog.Builder(this).setTitle(R.string.contact_optimistic_failure).setMessage(R.string.msg_ask_update_category_ignore_row_version)
						.setNegativeButton(getResources().getString(R.string.common_done_label), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface aDialog, int aWhich) {
								// Same name check as a normal save; on failure dialog 67 reports
								// the empty name.
								if (checkSaveAvailable()) {
									SaveDatabaseThread saveThread = new SaveDatabaseThread();
									if (saveThread != null) {
										// Retries the save while skipping the row-version check
										// that raised the conflict.
										saveThread.setIgnoreRowVersion(true);
										saveThread.start();
										// Progress dialog 110 cannot be cancelled, so the save
										// thread is responsible for removing it.
										showDialog(110);
										JNISDK.Disconnect();
									}
								} else {
									showDialog(67);
								}
							}
						}).setPositiveButton(getResources().getString(R.string.common_cancel_label), null).create();				
				returnDialog = dialog;
				break;
			// saving progress
			case 110:
				ProgressDialog processingDialog = new ProgressDialog(this);
				processingDialog.setMessage(getResources().getString(R.string.image_preview_save_data_wait));
				processingDialog.setIndeterminate(true);
				processingDialog.setCancelable(false);
				returnDialog = processingDialog;
				break;
			default:
				returnDialog = super.onCreateDialog(aDialogID);
				break;
		}
		return returnDialog;
	}
}
