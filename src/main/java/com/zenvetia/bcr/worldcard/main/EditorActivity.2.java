package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GoogleVolley;
import com.zenvetia.bcr.worldcard.model.GroupInfo;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.wcc.WccUtilV110;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EditorActivity extends Activity
{
	private EditText mNameGivenView = null;
	private EditText mNameMiddleView = null;
	private EditText mNameFamilyView = null;
	
	private TextView mSelectedEntry = null;
	private String mSelectedString = "";

	private Button mGroupSpinner = null;

	private boolean mIsOtherChange = false;

	private LinkedList<GroupInfo> ptrGroupInfo = null;
	private boolean[] ptrGroupCheckStatus = null;
	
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

	private ArrayList<String> mMoveGroupList = new ArrayList<String>();
	
	private boolean mIsAnyUploadImageFailed = false;
	
	/**
	 * Adds a row of mFieldType whose label index is the item picked in the type list; -1 is passed
	 * for the third newFieldtoLayout argument.
	 */
	private final class AddButtonPickedListener implements DialogInterface.OnClickListener
	{
		ArrayList<EditEntry> mEntries;
		int mFieldType = -1;
        public AddButtonPickedListener(ArrayList<EditEntry> entries, int fieldType)
        {
        	mEntries = entries;
        	mFieldType = fieldType;
        }
        
        public void onClick(DialogInterface dialog, int which)
        {
        	newFieldtoLayout(mEntries, mFieldType, -1, which);
        }
    }

	/**
	 * Cancelling the group move discards the pending list and drops dialog 6 so it is rebuilt next
	 * time.
	 */
	private DialogInterface.OnClickListener mNoMoveDialogListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			mMoveGroupList.clear();
			removeDialog(6);
		}
	};

	private DialogInterface.OnClickListener mYesMoveDialogListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			boolean existChecked = false;
			
			// Marks the card as changed even when the chosen groups match the current ones.
			mIsOtherChange = true;

			String tmpSelectTxt = getResources().getString(
					R.string.editor_group_label)
					+ ":";
			
			List<String> updateGroupList = new ArrayList<String>();

			// ptrGroupCheckStatus and ptrGroupInfo are read by the same index, so the check array
			// must be at least as long as needed to index the group list; a shorter list throws
			// here. Both must be set before this dialog can be confirmed.
			int count = ptrGroupCheckStatus.length;

			for (int i = 0; i < count; i++)
			{
				if (ptrGroupCheckStatus[i])
				{
					updateGroupList.add(String.valueOf(ptrGroupInfo.get(i).mGroupID));

					// The first checked group is appended without a separator and later ones with
					// a leading comma, e.g. "Group:A,B". With no group checked the label ends in
					// ":" and an empty list is passed on.
					if (!existChecked)
						tmpSelectTxt += ptrGroupInfo.get(i).mGroupName;
					else
						tmpSelectTxt += "," + ptrGroupInfo.get(i).mGroupName;

					existChecked = true;
				}
			}

			mGroupSpinner.setText(tmpSelectTxt);

			// The group record is replaced from the IDs gathered above, as strings in check-box
			// order.
			WCXF_Utility.updateCardInfoGroupRecord(updateGroupList);

			mMoveGroupList.clear();

			removeDialog(6);

		}
	};

	/**
	 * Replaces dialog 6 with dialog 10 rather than stacking them.
	 */
	private DialogInterface.OnClickListener mNewDialogListener = new DialogInterface.OnClickListener() 
	{
		public void onClick(DialogInterface dialog, int which) 
		{
			removeDialog(6);
			
			showDialog(10);
		}
	};

	private DialogInterface.OnClickListener mNoDialogListener = new DialogInterface.OnClickListener() 
	{
		public void onClick(DialogInterface dialog, int which) 
		{			
			NoSaveTask noSaveTask = new NoSaveTask();
			noSaveTask.execute();
		}
	};
	
	private DialogInterface.OnClickListener mSaveDialogListener = new DialogInterface.OnClickListener() 
	{
		public void onClick(DialogInterface dialog, int which) 
		{
			// The save thread starts only when checkSaveAvailable() passes; dialog 110 is shown
			// right after start and is removed by mHandler when the thread reports
			// udm_save_finish. Otherwise dialog 67 is shown and nothing is saved.
			if (checkSaveAvailable())
			{
				SaveDatabaseThread saveThread = new SaveDatabaseThread();
				if (saveThread != null)
				{
					saveThread.start();;
				}
				
				showDialog(110);
			} else
			{
				showDialog(67);
			}			
		}
	};
	
	private View.OnTouchListener mNamePhoneticGivenTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				TextView v2 = (TextView) v;
				if (v2 != null)
				{
					if (mNameGivenView != null)
					{						
						// The app version picks the phonetic behaviour: 3 fills an empty field
						// from CommonUtility.getPhonetic and opens dialog 47; 2 passes the source
						// text in mSelectedString to dialog 46; any other value clears the field
						// and restores the hint. Text already present is never overwritten in
						// version 3.
						int iVersionChoice = Define
								.getAppVersion(EditorActivity.this);

						if (iVersionChoice == 3)
						{
							String sRet = null;
							if (v2.getText().length() == 0)
							{
								sRet = CommonUtility.getPhonetic(
										EditorActivity.this,
										mNameGivenView.getText().toString());
		
								if (sRet != null)
									v2.setText(sRet);
							}
							
							//Show the dialog to change phonetics.
							mSelectedEntry = v2;
							showDialog(47);
						}
						else if (iVersionChoice == 2)
						{
							mSelectedString = mNameGivenView.getText().toString();
							
							//Show the dialog to change phonetics.
							mSelectedEntry = v2;
							showDialog(46);
						}
						else
						{
							v2.setText("");
							v2.setHint(R.string.editor_hint_name_phonetic_given_label);
						}						
					}
				}
			}

			// Returning false lets the touch go on to the view's own handling, so the field still
			// takes focus.
			return false;
		}
	};

	private View.OnTouchListener mCommonNamePhoneticGivenTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// Entry-based listeners act only on views that findEntryForView maps to an entry,
				// and only when that entry's source datum (data2 given, data3 middle, data4
				// family) is non-null.
				EditEntry entry = findEntryForView(v);

				if (entry != null)
				{
					TextView v2 = (TextView) v;
					if (v2 != null)
					{
						if (entry.getData2() != null)
						{							
							int iVersionChoice = Define.getAppVersion(EditorActivity.this);
							
							if (iVersionChoice == 3)
							{
								String sRet = null;
								if (v2.getText().length() == 0)
								{
									sRet = CommonUtility.getPhonetic(EditorActivity.this,
											entry.getData2());
			
									if (sRet != null)
										v2.setText(sRet);
								}
								
								//Show the dialog to change phonetics.
								mSelectedEntry = v2;
								showDialog(47);
							}
							else if (iVersionChoice == 2)
							{
								mSelectedString = entry.getData2();
								
								//Show the dialog to change phonetics.
								mSelectedEntry = v2;
								showDialog(46);
							}
							else
							{
								v2.setText("");
								v2.setHint(R.string.editor_hint_name_phonetic_given_label);
							}		
						}
					}
				}
			}

			return false;
		}
	};

	private View.OnTouchListener mNamePhoneticFamilyTouchListener = new View.OnTouchListener()
	{

		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				TextView v2 = (TextView) v;
				if (v2 != null)
				{
					if (mNameFamilyView != null)
					{						
						int iVersionChoice = Define.getAppVersion(EditorActivity.this);
						
						if (iVersionChoice == 3)
						{
							String sRet = null;
							if (v2.getText().length() == 0)
							{
								sRet = CommonUtility.getPhonetic(EditorActivity.this,
										mNameFamilyView.getText().toString());
		
								if (sRet != null)
									v2.setText(sRet);
							}
							
							//Show the dialog to change phonetics.
							mSelectedEntry = v2;
							showDialog(47);
						}
						else if (iVersionChoice == 2)
						{
							mSelectedString = mNameFamilyView.getText().toString();
							
							//Show the dialog to change phonetics.
							mSelectedEntry = v2;
							showDialog(46);
						}
						else
						{
							v2.setText("");
							v2.setHint(R.string.editor_hint_name_phonetic_given_label);
						}		

					}
				}
			}

			return false;
		}
	};

	private View.OnTouchListener mCommonNamePhoneticFamilyTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				EditEntry entry = findEntryForView(v);

				if (entry != null)
				{
					TextView v2 = (TextView) v;
					if (v2 != null)
					{
						if (entry.getData4() != null)
						{		
							int iVersionChoice = Define.getAppVersion(EditorActivity.this);
							
							if (iVersionChoice == 3)
							{
								String sRet = null;
								if (v2.getText().length() == 0)
								{
									sRet = CommonUtility.getPhonetic(EditorActivity.this,
											entry.getData4());
			
									if (sRet != null)
										v2.setText(sRet);
								}
								
								//Show the dialog to change phonetics.
								mSelectedEntry = v2;
								showDialog(47);
							}
							else if (iVersionChoice == 2)
							{
								mSelectedString = entry.getData4();
								
								//Show the dialog to change phonetics.
								mSelectedEntry = v2;
								showDialog(46);
							}
							else
							{
								v2.setText("");
								v2.setHint(R.string.editor_hint_name_phonetic_given_label);
							}		
						}
					}
				}
			}

			return false;
		}
	};

	private View.OnTouchListener mNamePhoneticMiddleTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				TextView v2 = (TextView) v;
				if (v2 != null)
				{
					if (mNameMiddleView != null)
					{
						int iVersionChoice = Define.getAppVersion(EditorActivity.this);	
						
						if (iVersionChoice == 3)
						{
							String sRet = null;
							if (v2.getText().length() == 0)
							{
								sRet = CommonUtility.getPhonetic(EditorActivity.this, mNameMiddleView.getText().toString());
		
								if (sRet != null)
									v2.setText(sRet);
							}
							
							//Show the dialog to change phonetics.
							mSelectedEntry = v2;
							showDialog(47);
						}
						else if (iVersionChoice == 2)
						{
							mSelectedString = mNameMiddleView.getText().toString();
							
							//Show the dialog to change phonetics.
							mSelectedEntry = v2;
							showDialog(46);
						}
						else
						{
							v2.setText("");
							v2.setHint(R.string.editor_hint_name_phonetic_middle_label);
						}		
					}
				}
			}

			return false;
		}
	};

	private View.OnTouchListener mCommonNamePhoneticMiddleTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				EditEntry entry = findEntryForView(v);

				if (entry != null)
				{
					TextView v2 = (TextView) v;
					if (v2 != null)
					{
						if (entry.getData3() != null)
						{							
							int iVersionChoice = Define.getAppVersion(EditorActivity.this);	
							
							if (iVersionChoice == 3)
							{
								String sRet = null;
								if (v2.getText().length() == 0)
								{
									sRet = CommonUtility.getPhonetic(EditorActivity.this,entry.getData3());
			
									if (sRet != null)
										v2.setText(sRet);
								}
								
								//Show the dialog to change phonetics.
								mSelectedEntry = v2;
								showDialog(47);
							}
							else if (iVersionChoice == 2)
							{
								mSelectedString = entry.getData3();
								
								//Show the dialog to change phonetics.
								mSelectedEntry = v2;
								showDialog(46);
							}
							else
							{
								v2.setText("");
								v2.setHint(R.string.editor_hint_name_phonetic_given_label);
							}		
						}
					}
				}
			}

			return false;
		}
	};
	
	private View.OnTouchListener mCompanyPhoneticTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				EditEntry entry = findEntryForView(v);

				if (entry != null)
				{
					TextView v2 = (TextView) v;
					if (v2 != null)
					{
						// Company phonetics has no version-3 branch; only version 2 opens the
						// dialog, with the company text trimmed by WCXF_Utility.getTrimCompany.
						if (entry.getData1() != null)
						{
							int iVersionChoice = Define.getAppVersion(EditorActivity.this);
							if (iVersionChoice == 2)
							{
								mSelectedString = WCXF_Utility.getTrimCompany(entry.getData1());
								
								//Show the dialog to change phonetics.
								mSelectedEntry = v2;
								showDialog(46);
							}
							else
							{
								v2.setText("");
								v2.setHint(R.string.editor_hint_company_phonetic_label);
							}		
						}
					}
				}
			}

			return false;
		}
	};

	/**
	 * Listeners that add rows when the add buttons are clicked
	 */
	View.OnClickListener mAddNickNameListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			newFieldtoLayout(mNickNameEntries, 15, 0, -1);
		}
	};
	
	View.OnClickListener mAddPhoneListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			String[] phoneTypeString = getResources().getStringArray(
					R.array.EDITOR_PHONE_LABEL_ARRAY);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this);
			builder.setItems(phoneTypeString, new AddButtonPickedListener(mPhoneEntries, 6))
			.setTitle(getResources().getString(R.string.editor_dialog_moreinfo_title)).show();
		}
	};
																							
	
	View.OnClickListener mAddEmailListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			String[] generalTypeString = getResources().getStringArray(
					R.array.EDITOR_GENERAL_LABEL_ARRAY);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this);
			builder.setItems(generalTypeString, new AddButtonPickedListener(mEmailEntries, 7))
			.setTitle(getResources().getString(R.string.editor_dialog_moreinfo_title)).show();
		}
	};
	
	View.OnClickListener mAddImListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			String[] imTypeString = getResources().getStringArray(
					R.array.EDITOR_IM_LABEL_ARRAY);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this);
			builder.setItems(imTypeString, new AddButtonPickedListener(mImEntries, 9))
			.setTitle(getResources().getString(R.string.editor_dialog_moreinfo_title)).show();
		}
	};
	
	View.OnClickListener mAddAddressListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			String[] generalTypeString = getResources().getStringArray(
					R.array.EDITOR_GENERAL_LABEL_ARRAY);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this);
			builder.setItems(generalTypeString, new AddButtonPickedListener(mAddressEntries, 3))
			.setTitle(getResources().getString(R.string.editor_dialog_moreinfo_title)).show();
		}
	};
	
	View.OnClickListener mAddWebsiteListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			String[] websiteTypeString = getResources().getStringArray(
					R.array.EDITOR_WEBSITE_LABEL_ARRAY);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this);
			builder.setItems(websiteTypeString, new AddButtonPickedListener(mWebEntries, 8))
			.setTitle(getResources().getString(R.string.editor_dialog_moreinfo_title)).show();
		}
	};	
	
	View.OnClickListener mAddOrganizationListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			newFieldtoLayout(mOrganizationEntries, 100, 0, -1);
		}
	};
	
	View.OnClickListener mAddUnifiedBusinessNumberListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			newFieldtoLayout(mUnifiedBusinessNumberEntries, 14, 0, -1);
		}
	};
	
	View.OnClickListener mAddCustomListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			newFieldtoLayout(mCustomEntries, 1000, 0, -1);
		}
	};
	
	View.OnClickListener mAddBirthdayListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			newFieldtoLayout(mBirthdayEntries, 16, 0, -1);
		}
	};
	
	View.OnClickListener mAddNameListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			newFieldtoLayout(mNameEntries, 1, 0, -1);
		}
	};
	
	View.OnClickListener mAddDateListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Date rows are the only ones added with a non-zero third argument, 1002.
			newFieldtoLayout(mDateEntries, 10, 1002, -1);
		}
	};
	
	View.OnClickListener mAddNoteListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			newFieldtoLayout(mNoteEntries, 11, 0, -1);
		}
	};
	
	View.OnClickListener mAddSexListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			newFieldtoLayout(mSexEntries, 12, 0, -1);
		}
	};	

	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == R.id.udm_save_finish)
			{
				GoogleVolley.init(EditorActivity.this);
				
				// msg.obj must be a Long here; a null or other type throws. The value is narrowed
				// to int before the switch, so only the low 32 bits select the case.
				long lRet = (Long) msg.obj;
				int iRet = (int) lRet;
				switch (iRet)
				{
				// This code only opens dialog 81; the editor stays open and Global.mAddNewContact
				// is left unchanged.
				case -1002:
					showDialog(81);
					break;
				case -706:
					Global.mAddNewContact = false;
					Toast.makeText(EditorActivity.this,
							R.string.error_contact_is_deleted,
							Toast.LENGTH_LONG).show();
					finish();
					break;
				// Both codes end editing: the translated code is shown with its raw number and the
				// activity closes.
				case -205:
				case -181:
					Global.mAddNewContact = false;
					toast(WccUtilV110.translateRetCode(EditorActivity.this,
							iRet) + ", retCode = " + iRet);
					finish();
					break;
				case 1:
					// The success toast is skipped when an image upload failed, so the user is not
					// told the save fully succeeded.
					if (!mIsAnyUploadImageFailed)
						toast(getResources().getString(
								R.string.editor_save_success));
					// Mode 4 switches back to mode 2 after a successful save; the activity then
					// closes only where CommonUtility.isSupportLanspace is true, otherwise it
					// stays open in mode 2. Every other mode closes on success.
					if (Global.mEditorMode == 4)
					{
						Global.mEditorMode = 2;
						if (CommonUtility.isSupportLanspace(EditorActivity.this))
							finish();
					}
					else
						finish();

					break;
				// Unlisted codes show the translated code and keep the editor open so the user can
				// retry; Global.mAddNewContact is still cleared.
				default:
					Global.mAddNewContact = false;

					toast(WccUtilV110.translateRetCode(EditorActivity.this,
							iRet) + ", retCode = " + iRet);
					break;
				}

				// The dialog with id 110 is removed after every save result, including those that
				// already called finish().
				removeDialog(110);

			} else if (msg.what == -5018)
			{
				String sMsg = (String) msg.obj;
				toast(sMsg);
			}
		}
	};
}
