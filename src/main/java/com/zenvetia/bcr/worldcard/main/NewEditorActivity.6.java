package com.zenvetia.bcr.worldcard.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.InputFilter;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.ClearableEditText;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.AddressUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.permissionsmanager.PermissionMain;
import com.zenvetia.permissionsmanager.PermissionsPref;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Manage interaction between the UI and Bcr SDK. This includes allowing the
 * user to add, modify, and delete a record
 */
public class NewEditorActivity extends Activity {

    // Store the currently selected country of adding address
    private int mWhichCountry;
    // Store the area code of the second level country list, or -1 for the first level list
    private int mWhichCountryArea;
    // Whether the user changed the record
    private boolean mIsChange;
    //Assign the origin content
    private String mSelectedString;
    // A list of the EditEntry objects that display the data of the record.  The
    // list references the edittext views on the screen so data can be displayed
    private ArrayList<EditEntry> mAddressEntries;

    // The last focused Custom field EditText
    private ClearableEditText mFocusEditText;

    // The currently selected entry manipulated by the menu
    private TextView mSelectedEntry;

    // Sends back the user-selected date.
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    // Handles the exit button of the save confirmation dialog.
    private DialogInterface.OnClickListener mNoDialogListener;
    // Handles the save button of the save confirmation dialog.
    private DialogInterface.OnClickListener mSaveDialogListener;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog ptrDialog = null;
        CharSequence[] getAddrName = null;

        switch (id) {
            case 5:
                // Confirm that the user want to discard any changes
                if (Global.mEditorMode == 4) {
                    // Both editor modes currently build the same dialog; save is the negative
                    // button and exit the positive one.
                    ptrDialog =
                        new AlertDialog.Builder(this).setCancelable(true).setMessage(getResources().getString(R.string.editor_confirmation_string))
                        .setNegativeButton(getResources().getString(R.string.common_save_label),mSaveDialogListener)
                        .setPositiveButton(getResources().getString(R.string.common_exit_label),mNoDialogListener).create();
                } else {
                    ptrDialog =
                        new AlertDialog.Builder(this).setCancelable(true).setMessage(getResources().getString(R.string.editor_confirmation_string))
                        .setNegativeButton(getResources().getString(R.string.common_save_label),mSaveDialogListener)
                        .setPositiveButton(getResources().getString(R.string.common_exit_label),mNoDialogListener).create();
                }
                break;
            case 33:
                // Put up a dialog to select the country of adding the first level of address
                EditEntry entry1 = findFocusEntry(mAddressEntries, mFocusEditText);
                if (entry1 != null) {
                    int getLocalLang = AddressUtility.getLocalDefaultLanguage(NewEditorActivity.this);
                    getAddrName = AddressUtility.getFrequentlyCountryNameTable(this, entry1.mData6, getLocalLang);
                }

                ptrDialog =
                new AlertDialog.Builder(this).setTitle(R.string.editor_select_country_title)
                .setItems(getAddrName, new DialogInterface.OnClickListener() {
                    // The list position is later used as an index into the country code table
                    // built with the same entry code and language, so both tables must stay in the
                    // same order.
                    public void onClick(DialogInterface dialog, int id) {
                        mWhichCountryArea = -1;  // Address 1 dialog
                        mWhichCountry = id;
                        dialog.dismiss();
                        // Show country language list dialog
                        EditEntry ptrEditEntry = findFocusEntry(mAddressEntries, mFocusEditText);
                        if (ptrEditEntry != null) {
                            int getLocalLang = AddressUtility.getLocalDefaultLanguage(NewEditorActivity.this);
                            String[] getCountryCodeTbl = AddressUtility.getFrequentlyDisplayCountryCodeTable(NewEditorActivity.this, ptrEditEntry.mData6, getLocalLang);
                            // A non-integer code means the country has no second level list, so
                            // the language dialog opens at once; an integer code is kept as the
                            // area and opens the second level list instead.
                            String getCountryCode = getCountryCodeTbl[mWhichCountry];
                            boolean bIsInteger = CommonUtility.isInteger(getCountryCode);
                            if(bIsInteger == false) {
                                showDialog(51);
                            } else {
                                // The dialog is removed before it is shown so onCreateDialog
                                // builds it again for the newly chosen area.
                                removeDialog(52);  // Address 2 dialog
                                mWhichCountryArea = Integer.valueOf(getCountryCode);
                                showDialog(52);    // Address 2 dialog
                            }
                        }
                        // Removing the dialog forces its name table to be rebuilt from the current
                        // focused entry the next time it opens.
                        removeDialog(33);
                    }
                }).create();
                break;
            case 52:
                getAddrName = null;
                // Put up a dialog to select the country of adding the second level of address
                EditEntry entry2 = findFocusEntry(mAddressEntries, mFocusEditText);
                if (entry2 != null) {
                    int getLocalLang = AddressUtility.getLocalDefaultLanguage(NewEditorActivity.this);
                    getAddrName = AddressUtility.getSecondDisplayCountryNameTable(this, getLocalLang);
                }

                ptrDialog =
                new AlertDialog.Builder(this).setTitle(R.string.editor_select_country_title)
                .setItems(getAddrName, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mWhichCountry = id;
                        showDialog(51);
                        removeDialog(52);
                    }
                }).create();
                break;
            case 51:
                CharSequence[] langs = new CharSequence[Global.mSupportRecogLangName.size()];
                for (int i=0; i < Global.mSupportRecogLangName.size(); i++ ) {
                    langs[i] = Global.mSupportRecogLangName.get(i);
                }

                String getCountryName = "";
                EditEntry ptrEditEntry = findFocusEntry(mAddressEntries, mFocusEditText);
                if (ptrEditEntry != null) {
                    int getLocalLang = AddressUtility.getLocalDefaultLanguage(NewEditorActivity.this);

                    // mWhichCountry indexes the first level table when mWhichCountryArea is -1 and
                    // the second level table otherwise, so the same table must be used here as in
                    // the dialog that set it.
                    if (mWhichCountryArea == -1) {
                        CharSequence [] AddrName = AddressUtility.getFrequentlyCountryNameTable(NewEditorActivity.this, ptrEditEntry.mData6, getLocalLang);
                        getCountryName = (String)AddrName[mWhichCountry];
                    } else {
                        CharSequence [] AddrName = AddressUtility.getSecondDisplayCountryNameTable(NewEditorActivity.this, getLocalLang);
                        getCountryName = (String)AddrName[mWhichCountry];
                    }
                }
                String getTitle = String.format(getResources().getString(R.string.editor_select_country_language_title), getCountryName);

                ptrDialog =
                new AlertDialog.Builder(this).setTitle(getTitle)
                .setItems(langs, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EditEntry ptrEditEntry1 = findFocusEntry(mAddressEntries, mFocusEditText);
                        if (ptrEditEntry1 != null) {
                            CharSequence [] AddrName = null;
                            CharSequence [] AddrCode = null;
                            if (mWhichCountryArea == -1) {
                                // Names are fetched again in the chosen recognition language,
                                // while the list shown to the user used the local default
                                // language; the index stays valid only if both orderings match.
                                AddrName = AddressUtility.getFrequentlyCountryNameTable(NewEditorActivity.this, ptrEditEntry1.mData6, Global.mSupportRecogLangTable.get(id).intValue());
                                AddrCode = AddressUtility.getFrequentlyDisplayCountryCodeTable(NewEditorActivity.this, ptrEditEntry1.mData6, Global.mSupportRecogLangTable.get(id).intValue());
                            } else {
                                AddrName = AddressUtility.getSecondDisplayCountryNameTable(NewEditorActivity.this,  Global.mSupportRecogLangTable.get(id).intValue());
                                AddrCode = AddressUtility.getSecondDisplayCountryCodeTable(NewEditorActivity.this);
                            }
                            //Save the user country code.
                            AddressUtility.updateUserDefineCountryCode(NewEditorActivity.this, (String)AddrCode[mWhichCountry]);

                            ptrEditEntry1.mData5 = (String)AddrName[mWhichCountry];
                            ptrEditEntry1.mData6 = (String)AddrCode[mWhichCountry];

                            char [] tmpStreet = null;
                            if (ptrEditEntry1.mData1 != null)
                                tmpStreet = ptrEditEntry1.mData1.trim().toCharArray();

                            char [] tmpCity = null;
                            if (ptrEditEntry1.mData2 != null)
                                tmpCity = ptrEditEntry1.mData2.trim().toCharArray();

                            char [] tmpState = null;
                            if (ptrEditEntry1.mData3 != null)
                                tmpState = ptrEditEntry1.mData3.trim().toCharArray();

                            char [] tmpZip = null;
                            if (ptrEditEntry1.mData4 != null)
                                tmpZip = ptrEditEntry1.mData4.trim().toCharArray();

                            char [] tmpCountryName = null;
                            if (ptrEditEntry1.mData5 != null)
                                tmpCountryName = ptrEditEntry1.mData5.trim().toCharArray();

                            char [] tmpCountryCode = null;
                            if (ptrEditEntry1.mData6 != null)
                                tmpCountryCode = ptrEditEntry1.mData6.trim().toCharArray();

                            // System language passed to the ADDR sdk.
                            int SystemLang = WCXF_Utility.getSystemLanguage();

                            int getResult = 0;
                            // With no country name the SDK writes one into a zeroed 128 char
                            // buffer; trimming drops the trailing NUL padding.
                            if (tmpCountryName == null) {
                                char [] Addr = new char[128];
                                Arrays.fill(Addr, '\0');
                                getResult = JNISDK_ADDR.AddressFormatID(tmpStreet, tmpCity, tmpState, tmpZip, Addr, -1, tmpCountryCode, Global.mSupportRecogLangTable.get(id).intValue(), SystemLang);
                                // Store the country name filled in by the ADDR sdk.
                                ptrEditEntry1.mData5 = String.valueOf(Addr).trim();
                            } else {
                                getResult = JNISDK_ADDR.AddressFormatID(tmpStreet, tmpCity, tmpState, tmpZip, tmpCountryName, -1, tmpCountryCode, Global.mSupportRecogLangTable.get(id).intValue(), SystemLang);
                            }

                            // The SDK result is stored as text in mData8 whatever its value,
                            // including failure codes.
                            ptrEditEntry1.mData8 = String.valueOf(getResult);

                            if (mFocusEditText != null && AddrName != null) {
                                mFocusEditText.setText((String)AddrName[mWhichCountry]);
                            }
                        }
                        removeDialog(51);
                    }
                }).create();
                break;
            case 46:
                ptrDialog = CreateJapanPhoneticDLG();
                break;
            case 47:
                ptrDialog = CreateCustomPhoneticDLG();
                break;
            case 81:
                AlertDialog.Builder oAlert = new AlertDialog.Builder(this)
                .setTitle(R.string.contact_optimistic_failure)
                .setMessage(R.string.msg_ask_update_category_ignore_row_version)
                .setNegativeButton(getResources().getString(R.string.common_done_label), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which){
                        // Save again, ignoring the row version changed by another user.
                        if(checkSaveAvailable()){
                            SaveDatabaseThread saveDatabaseThread = new SaveDatabaseThread();
                            if(saveDatabaseThread != null){
                                saveDatabaseThread.setIgnoreRowVersion(true);
                                saveDatabaseThread.start();
                                showDialog(110);
                                // The SDK is disconnected right after the save thread starts,
                                // while the thread may still be running.
                                JNISDK.Disconnect();
                            }
                        }else{
                            showDialog(67);
                        }
                    }
                })
                .setPositiveButton(getResources().getString(R.string.common_cancel_label), null);
                ptrDialog = oAlert.create();
                break;
            case 32:
                // The date picker opens on today's date rather than any date stored in the record.
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                ptrDialog = new DatePickerDialog(this, mDateSetListener, year, month, day );
                break;
            case 110:
                ProgressDialog progressDialog = new ProgressDialog(this);
                ptrDialog = progressDialog;
                progressDialog.setMessage(getResources().getString(R.string.image_preview_save_data_wait));
                progressDialog.setIndeterminate(true);
                // The progress dialog cannot be cancelled, so it stays until the save code
                // dismisses it.
                progressDialog.setCancelable(false);
                break;

            default:
                ptrDialog = super.onCreateDialog(id);
        }
        return ptrDialog;
    }

    /**
     * Matches the entry by the view id of the focused field; with no match the last entry in the
     * list is returned, and null only when no field has focus or the list is empty.
     */
    private EditEntry findFocusEntry(ArrayList<EditEntry> aEntryList, EditText aFocusEdit) {
        if (aFocusEdit != null) {
            EditEntry ptrEditEntry = null;
            int nSize = aEntryList.size();
            for (int index=0; index<nSize; index++) {
                ptrEditEntry = aEntryList.get(index);
                if (ptrEditEntry != null && aFocusEdit.getId() == ptrEditEntry.mFieldID) {
                    return ptrEditEntry;
                }
            }
            return ptrEditEntry;
        }
        return null;
    }

    /**
     * Create/Show the custom edit (jaro) phonetic dialog box which allows the user to
     * create a custom phonetic for the name.
     *
     * @return custom phonetic dialog box
     */
    private Dialog CreateCustomPhoneticDLG() {
        EditText getEditView;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        getEditView = new EditText(this);
        if (getEditView != null) {
            // Capitalizes each word without auto text, and the length filter below limits the
            // phonetic to 100 characters.
            getEditView.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.WORDS));
            getEditView.setSingleLine();
            if (mSelectedEntry != null) {
                getEditView.setText(mSelectedEntry.getText().toString());
            }
            getEditView.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(100)
            });
            builder.setView(getEditView);
        }

        builder.setCancelable(true);
        builder.setNegativeButton(getResources().getString(R.string.common_no_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface aDialogInterface, int aWhich) {
                removeDialog(47);
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.common_yes_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface aDialogInterface, int aWhich) {
                if (getEditView.getText().toString() == null) return;

                if(mSelectedEntry != null){
                    mSelectedEntry.setText(getEditView.getText().toString());
                }
                removeDialog(47);
            }
        });
        // Back removes the dialog instead of only dismissing it, so the next open starts from the
        // current selected text.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aEvent) {
                boolean getValue = false;
                if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                    removeDialog(47);
                    getValue = true;
                }
                return getValue;
            }
        });
        return builder.create();
    }

    /**
     * Create/Show the Japan phonetic dialog box which allows the user to
     * select an existing Japan phonetic or specify a Custom phonetic.
     *
     * @return Japan phonetic dialog box
     */
    private Dialog CreateJapanPhoneticDLG() {
        LayoutInflater getLI;
        LinearLayout getLayoutView = null;
        ArrayList<String> getPhoneticName;

        getLI = getLayoutInflater();
        if (getLI != null) {
            getLayoutView = (LinearLayout) getLI.inflate(R.layout.phoneticlist, null);
            if (getLayoutView != null) {
                String getPhonetic = null;
                int getCount = 0;
                int getIndex = 0;
    
                // Retrieve the phonetic list of the selected string
                if (mSelectedString != null) {
                    getPhonetic = CommonUtility.getPhoneticList(this, mSelectedString);
                }
    
                if (getPhonetic != null) {
                    //remove space.
                    getPhonetic = getPhonetic.trim();
                }
                
                // Count the number of phonetic
                if ((getPhonetic != null) && (getPhonetic.length() > 0)) {
                    // Counts '|' separators; each one ends a phonetic, so text after the last '|'
                    // is never listed. For "a|b|c" the count is 2 and only "a" and "b" are added.
                    for (int i = 0; i < getPhonetic.length(); i++) {
                        if (getPhonetic.charAt(i) == '|')
                            getCount++;
                    }
                }
    
                // Create the name list for the phonetic
                getPhoneticName = new ArrayList<String>(getCount + 1);
                String getObject = getResources().getString(R.string.editor_phonetic_custom);
                // Position 0 is always the custom choice, which opens the custom phonetic dialog
                // instead of setting text.
                getPhoneticName.add(getObject);
                getObject = "";
                if ((getPhonetic != null) && (getPhonetic.length() > 0)) {
                    for (int i = 0; i < getPhonetic.length(); i++) {
                        if (getIndex < getCount) {
                            if (getPhonetic.charAt(i) == '|') {
                                getPhoneticName.add(getObject);
                                getIndex++;
                                getObject = "";
                            } else {
                                getObject = getObject + getPhonetic.charAt(i) ;
                            }
                        }
                    }
                }
    
                ListView phoneticlistview = (ListView)getLayoutView.findViewById(R.id.phoneticlistview);
                phoneticlistview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getPhoneticName));
                phoneticlistview.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View aView, int aKeyCode, KeyEvent aEvent) {
                        if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                            removeDialog(46);
                            // Returning false lets the dialog handle Back as well after it is
                            // removed.
                            return false;
                        }
                        return false;
                    }
                });
    
                phoneticlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> aAdapterView, View aView, int aPosition, long aID) {
                        removeDialog(46);
                        // Any pick marks the record changed, even the custom entry before anything
                        // is typed.
                        mIsChange = true;
                        if (aPosition == 0) {
                            showDialog(47);
                        } else {
                            if (mSelectedEntry != null){
                                mSelectedEntry.setText(getPhoneticName.get(aPosition));
                            }
                        }
                    }
                });
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);

        if (getLayoutView != null) {
            builder.setView(getLayoutView);
        }
        builder.setTitle(getResources().getString(com.zenvetia.tipsmanager.R.string.app_name));
        return builder.create();

    }

    private void checkCameraPermission(){
        // Runtime permissions exist only from API 23, so earlier versions open the camera
        // directly.
        if (Build.VERSION.SDK_INT < 23) {
            doOpenCameraAction();
        } else {
            int getPermissionsStatus = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            // A granted permission is saved to preferences, and the saved flag alone then decides
            // whether the camera opens.
            if (getPermissionsStatus == PackageManager.PERMISSION_GRANTED)
                PreferenceInfo.getInstance().setCameraPermissions(this, true);
            if (PreferenceInfo.getInstance().getCameraPermissions(this))
                doOpenCameraAction();
            else {
                ArrayList<String> tempPermission = new ArrayList<String>();
                ArrayList<String> tempDialogReasonString = new ArrayList<String>();
                ArrayList<String> tempDontAskAgainShowToast = new ArrayList<String>();
                tempPermission.add(Manifest.permission.CAMERA);
                tempDialogReasonString.add(getResources().getString(R.string.Com_permissions_camera_reason));
                tempDontAskAgainShowToast.add(getResources().getString(R.string.Com_permissions_manual_camera));

                PermissionsPref mPermissionsPref = new PermissionsPref(tempPermission,tempDialogReasonString,tempDontAskAgainShowToast,true);

                Intent userMuti=new Intent();
                Bundle myBundle=new Bundle();
                myBundle.putSerializable("PERMISSION_PREF", mPermissionsPref);
                userMuti.putExtras(myBundle);
                userMuti.setClass(this, PermissionMain.class);
                // The permission screen is started with request code 2013, which the result
                // handler must match.
                startActivityForResult(userMuti,2013);
            }
        }
    }
}
