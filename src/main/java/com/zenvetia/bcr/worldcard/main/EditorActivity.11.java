package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.wcc.repo.CustomFieldRepoV110;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EditorActivity extends Activity {
	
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
	
	// Widgets
	private ImageButton mNewNameButton = null ;
	private ImageButton mNewNickNameButton = null ;
	private ImageButton mNewPhoneButton = null ;
	private ImageButton mNewEmailButton = null ;
	private ImageButton mNewIMButton = null ;
	private ImageButton mNewAddressButton = null ;
	private ImageButton mNewWebButton = null ;
	private ImageButton mNewOrganizationButton = null ;
	private ImageButton mNewDateButton = null ;
	private ImageButton mNewNoteButton = null ;
	private ImageButton mNewSexButton = null ;
	private ImageButton mNewUnifiedBusinessNumberButton = null ;
	
	private ImageButton mNewCustomButton = null ;
	
	private ImageButton mNewBirthdayButton = null ;
	
	private LinearLayout mFieldLayout = null;
	
	private LayoutInflater mInflater = null;
	
	private ArrayList<EditEntry> mCustomEntries = new ArrayList<EditEntry>();
	
	// Add a new nick name field to the layout.
	View.OnClickListener mAddNickNameListener = new View.OnClickListener() {
        public void onClick(View aView) {
        	newFieldtoLayout(mNickNameEntries, 15, 0, -1);
        	 
        }
    };
    
    // Add a new organization field to the layout.
    View.OnClickListener mAddOrganizationListener = new View.OnClickListener() {
        public void onClick(View aView) {
        	newFieldtoLayout(mOrganizationEntries, 100, 0, -1);
        	 
        }
    };
    
    // Add a new unified business number field to the layout.
    View.OnClickListener mAddUnifiedBusinessNumberListener = new View.OnClickListener() {
        public void onClick(View aView) {
        	newFieldtoLayout(mUnifiedBusinessNumberEntries, 14, 0, -1);
        	 
        }
    };
    
    // Add the custom fields to the layout.
    View.OnClickListener mAddCustomListener = new View.OnClickListener() {
        public void onClick(View aView) {
        	// Tapping the custom add button either creates entries for all defined custom fields
        	// at once or, if some exist, only moves focus to the first one.
        	newFieldtoLayout(mCustomEntries, 1000, 0, -1);
        }
    };
    
    // Add a new birthday field to the layout.
    View.OnClickListener mAddBirthdayListener = new View.OnClickListener() {
        public void onClick(View aView) {
        	newFieldtoLayout(mBirthdayEntries, 16, 0, -1);
        }
    };
    
	// Add a new name field to the layout.
    View.OnClickListener mAddNameListener = new View.OnClickListener() {
        public void onClick(View aView) {
        	newFieldtoLayout(mNameEntries, 1, 0, -1);
        }
    };
    
    // Add a new date field to the layout.
    View.OnClickListener mAddDateListener = new View.OnClickListener() {
        public void onClick(View aView) {
        	// A new date field has subtype 1002 from the start, which is the same subtype as
        	// position 0 in the date label table.
        	newFieldtoLayout(mDateEntries, 10, 1002, -1);
        }
    };
    
    // Add a new note field to the layout.
    View.OnClickListener mAddNoteListener = new View.OnClickListener() {
        public void onClick(View aView) {
        	newFieldtoLayout(mNoteEntries, 11, 0, -1);
           
        }
    };
    
    // Add a new sex field to the layout.
    View.OnClickListener mAddSexListener = new View.OnClickListener() {
        public void onClick(View aView) {
        	newFieldtoLayout(mSexEntries, 12, 0, -1);
           
        }
    };
    
    
	private void buildViewsForSection(ArrayList<EditEntry> aSection, int aGroupKind, String aLabelString) {
		// Build group separator
		View ptrSeparatorGroup = mInflater.inflate(R.layout.editor_group_separator, mFieldLayout, false);
		
		TextView getLabelView = (TextView) ptrSeparatorGroup.findViewById(R.id.editor_label);
		if(null != getLabelView) {
			getLabelView.setText(aLabelString);
		}
		// Check if the "add field" button and add listener for each type of group separator
		switch (aGroupKind) {
			case 1:
				mNewNameButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);
			
				mNewNameButton.setOnClickListener(mAddNameListener);
				
				// Each section's add button is hidden once its counter reaches that section's
				// limit: 4 names, 6 addresses, 16 phones, 6 emails, 6 websites, 10 IMs, 6
				// organizations, 4 dates, and 1 each for note, sex, unified business number,
				// nickname and birthday. INVISIBLE keeps the button's space in the header row.
				if (mNameNumber >= 4) {
					mNewNameButton.setVisibility(View.INVISIBLE);
				} else {
					mNewNameButton.setVisibility(View.VISIBLE);			
				}
				break;
			case 3:
				mNewAddressButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);
	
				mNewAddressButton.setOnClickListener(mAddAddressListener);				
				if (mAddressNumber >= 6) {
					mNewAddressButton.setVisibility(View.INVISIBLE);
				} else {
					mNewAddressButton.setVisibility(View.VISIBLE);
				}
				break;
			case 6:
				mNewPhoneButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);
	
				mNewPhoneButton.setOnClickListener(mAddPhoneListener);
				if (mPhoneNumber >= 16) {
					mNewPhoneButton.setVisibility(View.INVISIBLE);
				} else {
					mNewPhoneButton.setVisibility(View.VISIBLE);
				}
				break;
			case 7:
				mNewEmailButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);
	
				mNewEmailButton.setOnClickListener(mAddEmailListener);
				if (mEmailNumber >= 6) {
					mNewEmailButton.setVisibility(View.INVISIBLE);
				} else {
					mNewEmailButton.setVisibility(View.VISIBLE);
				}
				break;
			case 8:
				mNewWebButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);
	
				mNewWebButton.setOnClickListener(mAddWebsiteListener);
				if (mWebNumber >= 6) {
					mNewWebButton.setVisibility(View.INVISIBLE);
				} else {
					mNewWebButton.setVisibility(View.VISIBLE);
				}				
				break;
			case 9:
				mNewIMButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);
	
				mNewIMButton.setOnClickListener(mAddImListener);
				if (mIMNumber >= 10) {
					mNewIMButton.setVisibility(View.INVISIBLE);
				} else {
					mNewIMButton.setVisibility(View.VISIBLE);
				}				
				break;
				
			case 100:
				mNewOrganizationButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);

				mNewOrganizationButton.setOnClickListener(mAddOrganizationListener);
				if (mOrganizationNumber >= 6) {
					mNewOrganizationButton.setVisibility(View.INVISIBLE);
				} else {
					mNewOrganizationButton.setVisibility(View.VISIBLE);
				}
				
				break;
				
			case 10:
				mNewDateButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);
	
				mNewDateButton.setOnClickListener(mAddDateListener);
				if (mDateNumber >= 4) {
					mNewDateButton.setVisibility(View.INVISIBLE);
				} else {
					mNewDateButton.setVisibility(View.VISIBLE);
				}
				
				break;
			case 11:
				mNewNoteButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);
	
				mNewNoteButton.setOnClickListener(mAddNoteListener);
				if (mNoteNumber >= 1) {
					mNewNoteButton.setVisibility(View.INVISIBLE);
				} else {
					mNewNoteButton.setVisibility(View.VISIBLE);
				}				
				break;
				
			case 12:
				mNewSexButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);
	
				mNewSexButton.setOnClickListener(mAddSexListener);
				if (mSexNumber >= 1) {
					mNewSexButton.setVisibility(View.INVISIBLE);
				} else {
					mNewSexButton.setVisibility(View.VISIBLE);
				}				
				
				// Hide sex group
				mNewSexButton.setVisibility(View.GONE);
				// This uses getLabelView with no null check, unlike the setText call above, so the
				// sex separator layout has to include editor_label.
				getLabelView.setVisibility(View.GONE);
				ptrSeparatorGroup.setVisibility(View.GONE);
				break;
				
				
			case 14:
				mNewUnifiedBusinessNumberButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);

				mNewUnifiedBusinessNumberButton.setOnClickListener(mAddUnifiedBusinessNumberListener);
				if (mUnifiedBusinessNumber >= 1) {
					mNewUnifiedBusinessNumberButton.setVisibility(View.INVISIBLE);
				} else {
					mNewUnifiedBusinessNumberButton.setVisibility(View.VISIBLE);
				}
				
				break;
				
			case 15:
				mNewNickNameButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);

				mNewNickNameButton.setOnClickListener(mAddNickNameListener);
				if (mNickNameNumber >= 1) {
					mNewNickNameButton.setVisibility(View.INVISIBLE);
				} else {
					mNewNickNameButton.setVisibility(View.VISIBLE);
				}
				
				break;
			
			case 1000:
				mNewCustomButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);

				mNewCustomButton.setOnClickListener(mAddCustomListener);		
				
				// The custom button starts hidden and the checks below may show it: it shows only
				// while there are no custom entries and at least one custom field is defined.
				mNewCustomButton.setVisibility(View.INVISIBLE);	// Hide button
				
				if (mCustomNumber > 0) {
					mNewCustomButton.setVisibility(View.INVISIBLE);
				} else {
					mNewCustomButton.setVisibility(View.VISIBLE);
				}
								
				// Hide the button when no custom field is defined
				CustomFieldRepoV110 cfRepo = CustomFieldRepoV110.getInstance(this);
				List<Integer> list = cfRepo.getHashcodeList();
				if(list.size() == 0){
					mNewCustomButton.setVisibility(View.INVISIBLE);
				}
								
				break;
				
			case 16:
				mNewBirthdayButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);

				mNewBirthdayButton.setOnClickListener(mAddBirthdayListener);
				if (mBirthdayNumber >= 1) {
					mNewBirthdayButton.setVisibility(View.INVISIBLE);
				} else {
					mNewBirthdayButton.setVisibility(View.VISIBLE);
				}
				
				break;
		}
		
		mFieldLayout.addView(ptrSeparatorGroup);
		
		// Custom fields are laid out separately because only the first custom entry keeps its
		// delete button; the other entries follow it.
		if(1000 != aGroupKind)		// Sections other than custom fields
		{
			for(EditEntry entry : aSection) {
				entry.mActivity = this;
				View ptrView = buildViewForEntry(entry);
				
				if(ptrView != null) 
				{
					mFieldLayout.addView(ptrView);			
				
					// Only the entry whose ID matches Global.mFocusFieldID takes focus. Type 1
					// puts the cursor in data2 and all other types use data1.
					if(Global.mFocusFieldID == entry.mFieldID)
					{	
						if(entry.mFieldType == 1)
						{
							EditText data2 = (EditText) ptrView.findViewById(R.id.data2);
							if(null != data2) {
								// Force set focus to EditText
								mFieldLayout.clearFocus();	
								data2.setFocusableInTouchMode(true);
								data2.setFocusable(true);
								data2.requestFocus();
							}
						}
						else
						{
							EditText data1 = (EditText) ptrView.findViewById(R.id.data1);
							if(null != data1) {
								// Force set focus to EditText
								mFieldLayout.clearFocus();	
								data1.setFocusableInTouchMode(true);
								data1.setFocusable(true);
								data1.requestFocus();
							}
						}
					}
				}
				
			}
		}
		else		// Custom field section: only the first entry keeps its delete button
		{
			for(int i=0; i<aSection.size(); i++)
			{
				EditEntry entry = aSection.get(i);
				{				
					entry.mActivity = this;
					View ptrView = buildViewForEntry(entry);
					
					// This reads ptrView before the null check below, so a custom entry at index 1
					// or later must always produce a view with a delete button.
					if(i!=0){
						ImageButton delete = (ImageButton)ptrView.findViewById(R.id.delete);
						delete.setVisibility(View.INVISIBLE);
					}
					
					if(ptrView != null) 
					{
						mFieldLayout.addView(ptrView);			
					
						if(Global.mFocusFieldID == entry.mFieldID)
						{	
							if(entry.mFieldType == 1)
							{
								EditText data2 = (EditText) ptrView.findViewById(R.id.data2);
								if(null != data2) {
									// Force set focus to EditText
									mFieldLayout.clearFocus();	
									data2.setFocusableInTouchMode(true);
									data2.setFocusable(true);
									data2.requestFocus();
								}
							}
							else
							{
								EditText data1 = (EditText) ptrView.findViewById(R.id.data1);
								if(null != data1) {
									// Force set focus to EditText
									mFieldLayout.clearFocus();	
									data1.setFocusableInTouchMode(true);
									data1.setFocusable(true);
									data1.requestFocus();
								}
							}
						}
					}
				}
			}
		}
		
		// Add a separator view at the bottom
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.separator));
		View getSeparator = new View(this);
		
		// A new View is never null, so this check always passes.
		if(getSeparator != null) {
			getSeparator.setLayoutParams(params);
			getSeparator.setBackgroundColor(getResources().getColor(
					R.color.listview_divider));
			
			// Hide the sex separator
			if(aGroupKind == 12)
				getSeparator.setVisibility(View.GONE);
			
			mFieldLayout.addView(getSeparator);
		}
		
		mFieldLayout.invalidate();
	}
	
	// Add a new field of aFieldType to aEntries and rebuild the views.
	// If aWhich is not -1, the subtype is taken from that label position.
	private void newFieldtoLayout(ArrayList<EditEntry> aEntries, int aFieldType, int aFieldSubType, int aWhich) {
		// Focus is cleared before the save, reload and rebuild so that no old EditText keeps focus
		// once its views are removed; focus then goes to the field named by Global.mFocusFieldID.
		mFieldLayout.clearFocus();
		
		// Save layout data to Global list
		saveLayoutData();
		// Remove all entries and views before adding a new one
		removeAllEntries();		
		// Reload data from Global
		loadLayoutData();
		// Get field subtype from label position by different type of view
		if(aWhich != -1)
			aFieldSubType = getSubTypeFromLabelPosition(aFieldType, aWhich);
		
		// Every new field takes the next value of Global.mRecordFieldID, so IDs stay unique within
		// the record. For an organization the counter rises four times in total: once here, then
		// once each for company, department and job title.
		Global.mRecordFieldID ++;				
		EditEntry ptrEntry = null;
		WCXF_CardModel.WCCardField getNewCardFieldInfo = Global.mCardModel.get(Global.mCardModelIndex).new WCCardField();
		getNewCardFieldInfo.mFieldSubtype = aFieldSubType;
		getNewCardFieldInfo.mFieldType = aFieldType;
		getNewCardFieldInfo.mIsExpand = true;
		getNewCardFieldInfo.mFieldID = Global.mRecordFieldID;
		
		// Focus points at the new field by default; the custom and organization branches may set
		// it to another ID, and the entry's own mFieldID replaces it at the end.
		Global.mFocusFieldID = getNewCardFieldInfo.mFieldID;
				
		// Create new entry depend on field type
		if (aFieldType == 6) {
			getNewCardFieldInfo.mFieldOrder = mPhoneNumber;
			ptrEntry = EditEntry.newFieldEntry(this, getNewCardFieldInfo, 4);
			
			mPhoneNumber++;
		} else if (aFieldType == 3) {
			getNewCardFieldInfo.mFieldOrder = mAddressNumber;
			ptrEntry = EditEntry.newAddressEntry(this, getNewCardFieldInfo, true);
		 

			mAddressNumber++;
		} else if (aFieldType == 1) {
			getNewCardFieldInfo.mIsExpand = true;
			getNewCardFieldInfo.mIsMain = false;
			getNewCardFieldInfo.mFieldOrder = mNameNumber;
			ptrEntry = EditEntry.newNameEntry(this, getNewCardFieldInfo, mNameNumber);

			mNameNumber++;
			
		}
		else if (aFieldType == 100) {
			// Create new group field ID
			String getOrganizationID = String.valueOf(new Date().getTime()) + mOrganizationNumber;
			
			// Create three fields sharing the group ID.
			// Company info
			WCXF_CardModel.WCCardField getCompanyField = Global.mCardModel.get(Global.mCardModelIndex).new WCCardField();
			getCompanyField.mFieldType = 2;
			getCompanyField.mData11 = getOrganizationID;	// Group ID
			getCompanyField.mIsExpand = true;
			getCompanyField.mIsExport = true;
			// Post-increment: each field gets the current counter value and then the counter moves
			// on. The unused getNewCardFieldInfo holds the value before these three.
			getCompanyField.mFieldID = Global.mRecordFieldID ++;
			
			// Department info
			WCXF_CardModel.WCCardField getDepartmentField = Global.mCardModel.get(Global.mCardModelIndex).new WCCardField();
			getDepartmentField.mFieldType = 4;
			getDepartmentField.mData11 = getOrganizationID;	// Group ID
			getDepartmentField.mIsExpand = true;
			getDepartmentField.mIsExport = true;
			getDepartmentField.mFieldID = Global.mRecordFieldID ++;
			
			// Job title info
			WCXF_CardModel.WCCardField getJobTitleField = Global.mCardModel.get(Global.mCardModelIndex).new WCCardField();
			getJobTitleField.mFieldType = 5;
			getJobTitleField.mData11 = getOrganizationID;	// Group ID
			getJobTitleField.mIsExpand = true;
			getJobTitleField.mIsExport = true;
			getJobTitleField.mFieldID = Global.mRecordFieldID ++;
						
			ptrEntry = EditEntry.newOrganizationEntry(this, getCompanyField, getDepartmentField, getJobTitleField);
			mOrganizationNumber ++;
		}
		
		else if (aFieldType == 12) {
			getNewCardFieldInfo.mFieldOrder = mSexNumber;
			ptrEntry = EditEntry.newSexEntry(this, getNewCardFieldInfo);
			mSexNumber ++;
		}
		
		else if (aFieldType == 1000) {
			// For custom fields, mFieldOrder is set again after the loop, so the value kept is the
			// count after any new entries were added.
			getNewCardFieldInfo.mFieldOrder = mCustomNumber;		
		
			// Custom fields already exist: focus the first one
			if(aEntries.size()!=0)
			{
				Global.mFocusFieldID = aEntries.get(0).mFieldID;
			}
			else
			{
				// Create one entry for each defined custom field
				CustomFieldRepoV110 cfRepo = CustomFieldRepoV110.getInstance(this);				
				List<Integer> list = cfRepo.getHashcodeList();				
				for(Integer code : list)
				{				
					// One WCCardField object is reused for every custom code, with only the
					// subtype changing; each entry depends on newFieldEntry reading what it needs
					// at creation time.
					getNewCardFieldInfo.mFieldSubtype = code;
					// An ID of -1 is passed for every custom entry, so the focus chosen below
					// comes from the entry's mFieldID, not from mRecordFieldID.
					getNewCardFieldInfo.mFieldID = -1;
					
					ptrEntry = EditEntry.newFieldEntry(this, getNewCardFieldInfo, 2);
					if(ptrEntry != null)
					{
						mCustomEntries.add(ptrEntry);
						mCustomNumber ++; 
					}
				}
				if (mCustomEntries.size() > 0)
					Global.mFocusFieldID = mCustomEntries.get(0).mFieldID;
				
				// The entries were added straight to mCustomEntries, so ptrEntry is cleared to
				// keep the shared add step below from adding one more.
				ptrEntry = null;										// Entries were already added above
			}					
			
			getNewCardFieldInfo.mFieldOrder = mCustomNumber;
		}
		else {
			if (aFieldType == 7) {
				getNewCardFieldInfo.mFieldOrder = mEmailNumber;
				mEmailNumber++;				
			} else if (aFieldType == 9) {
				getNewCardFieldInfo.mFieldOrder = mIMNumber;
				mIMNumber++;
			} else if (aFieldType == 8) {
				getNewCardFieldInfo.mFieldOrder = mWebNumber;
				mWebNumber++;				
			} else if (aFieldType == 10) {
				getNewCardFieldInfo.mFieldOrder = mDateNumber;
				mDateNumber++;				
			} else if (aFieldType == 11) {
				getNewCardFieldInfo.mFieldOrder = mNoteNumber;
				mNoteNumber++;				
			}			
			
			else if (aFieldType == 15) {
				getNewCardFieldInfo.mFieldOrder = mNickNameNumber;
				mNickNameNumber++;				
			}
			
			else if (aFieldType == 14) {
				getNewCardFieldInfo.mFieldOrder = mUnifiedBusinessNumber;
				mUnifiedBusinessNumber++;				
			}
			
			else if (aFieldType == 16) {
				getNewCardFieldInfo.mFieldOrder = mBirthdayNumber;
				mBirthdayNumber++;				
			}
			
			ptrEntry = EditEntry.newFieldEntry(this, getNewCardFieldInfo, 2);
		}			
				
		// Add new entry to the section list
		if(ptrEntry != null)
		{
			Global.mFocusFieldID = ptrEntry.mFieldID;
			aEntries.add(ptrEntry);
		}
		
		// The sections are rebuilt from the updated lists, which is why the new entry only shows
		// up after setupSections and buildViews run.
		setupSections();		
		buildViews();
	}
	
	
	// Map a label position of the given field type to its field subtype.
	private int getSubTypeFromLabelPosition(int aFieldType, int aLabelPosition) {
		int getSubType = 0;
		
		switch(aFieldType)
		{
			case 6:		
				switch(aLabelPosition)
				{
					case 0:		getSubType = 602;		break;
					case 1:		getSubType = 603;		break;
					case 2:		getSubType = 601;		break;
					case 3:		getSubType = 605;		break;
					case 4:		getSubType = 611;		break;
					case 5:		getSubType = 607;		break;
					case 6:		getSubType = 608;		break;
					case 7:		getSubType = 606;		break;
					case 8:		getSubType = 604;		break;
					case 9:		getSubType = 609;		break;
					case 10:	getSubType = 610;		break;
				}
				
				break;
				
			case 7:			
				switch(aLabelPosition)
				{
					case 0:		getSubType = 702;		break;
					case 1:		getSubType = 701;		break;
					case 2:		getSubType = 703;		break;
				}
				break;
				
			case 8:
				switch(aLabelPosition)
				{
					case 0:		getSubType = 803;		break;
					case 1:		getSubType = 802;		break;
					case 2:		getSubType = 801;		break;
					case 3:		getSubType = 809;		break;
					case 4:		getSubType = 810;		break;
					case 5:		getSubType = 804;		break;					
				}
				break;
				
			case 3:		
				switch(aLabelPosition)
				{
					case 0:		getSubType = 302;		break;
					case 1:		getSubType = 301;		break;
					case 2:		getSubType = 303;		break;
				}
				break;
				
			case 10:		
				switch(aLabelPosition)
				{
					case 0:		getSubType = 1002;		break;
					case 1:		getSubType = 1003;		break;
				}
				break;
				
			case 9:
				switch(aLabelPosition)
				{
					case 0:		getSubType = 908;		break;
					case 1:		getSubType = 902;		break;
					case 2:		getSubType = 903;		break;
					case 3:		getSubType = 901;		break;
					case 4:		getSubType = 905;		break;
					case 5:		getSubType = 907;		break;
					case 6:		getSubType = 904;		break;
					case 7:		getSubType = 906;		break;
					case 8:		getSubType = 909;		break;
				}
				break;
				
		}
		return getSubType;
	}
}
