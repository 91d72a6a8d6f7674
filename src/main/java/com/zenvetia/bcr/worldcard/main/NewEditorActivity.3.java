package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.CardFieldImage;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.TopSheet;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;

import java.io.File;
import java.util.ArrayList;

public class NewEditorActivity extends Activity {
	
	public static boolean mIsFrontImage = true;
	
	private TopSheet mTopSheet;
	
	private ArrayList<ArrayList<EditEntry>> mSections;

	private ArrayList<EditEntry> mNameEntries;
	private ArrayList<EditEntry> mNickNameEntries;
	private ArrayList<EditEntry> mPhoneEntries;
	private ArrayList<EditEntry> mEmailEntries;
	private ArrayList<EditEntry> mImEntries;
	private ArrayList<EditEntry> mAddressEntries;
	private ArrayList<EditEntry> mWebEntries;
	private ArrayList<EditEntry> mOrganizationEntries;
	private ArrayList<EditEntry> mDateEntries;
	private ArrayList<EditEntry> mSexEntries;
	private ArrayList<EditEntry> mNoteEntries;
	private ArrayList<EditEntry> mCustomEntries;
	private ArrayList<EditEntry> mBirthdayEntries;
	private ArrayList<EditEntry> mUnifiedBusinessNumberEntries;
	
	private LinearLayout mCardFieldListLayout;
	
	private FrameLayout mContainerFL;

	private CardFieldImage mFieldImage;

	private float CARD_IMAGE_WIDTH;
	private float CARD_IMAGE_HEIGHT;
	
	private int mNameNumber;
	
	private boolean mIsAlreadyHaveIDPhoto;
	private String mImageDir;
	private String mThumbDir;
	private String mIDPhotoImageFileName;
	private String mIDPhotoImageFileNameBackUp;
	private String mFrontImageFileName;
	private String mFrontImageFileNameBackUp;
	private String mRearImageFileName;
	private String mRearImageFileNameBackUp;
	private String mThumbImage;
	private String mThumbImageBackUp;
	private boolean mIsChange;
	private boolean mIsChangeCategory;
	private boolean mIsChangeRemove;
	
	private String mSelectedGroupId;
	
	
	private ImageView mImageViewRecog;
	
	private LinearLayout mLinearLayoutBar;
	private ImageView mActionBarActionIV;
	private FrameLayout mButtonSave;
	
	private static String mCheckModifyTemp="";
	private static String mCheckModify;
	private static String mModifyData;
	
	private boolean mIsOtherChange;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_cardeditor);
		
		// The next field ID is computed once on creation, before any field is added, so new fields
		// get IDs above every existing one.
		Global.mRecordFieldID = getMaxFieldID();
		
		// The photo-change flag is global, so it is reset here to keep a change from an earlier
		// editor session from being treated as a change to this card.
		Global.mIsPhotoChange = false;
		
		WCXF_CardModel ptrModel = null;
		ptrModel = CommonUtility.getCardModel();
		Log.d("20180321kimLog", "NewEditorActivity mCreateTime: " + ptrModel.mWCCardInfo.mCreateTime);

		if (ptrModel != null && ptrModel.mWCCardInfo != null && ptrModel.mWCCardInfo.mPhotoImage != null)
			mIsAlreadyHaveIDPhoto = true;
		// In mode 4 both card sides are loaded and their binarize flags cleared, so partial
		// recognition starts from the unprocessed images.
		if ((Global.mEditorMode == 4) && ptrModel != null) {
			// Load both the front and the rear card images
			BitmapUtility.loadBitmap(this, ptrModel, false);
			BitmapUtility.loadBitmap(this, ptrModel, true);
			ptrModel.mWCCardRecogInfo.mIsRearBinarize = false;
			ptrModel.mWCCardRecogInfo.mIsFrontBinarize = false;
		}
		

		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The front side is selected every time the editor opens, because the flag is static and
		// would otherwise keep the side chosen in a previous instance.
		mIsFrontImage = true;
		
		init();
	}
	
	/**
	 * Builds the top sheet menu; with two columns position 0 is partial recognition and position 1
	 * is save, otherwise the only item, at position 0, is save. The sheet is dismissed after any
	 * click.
	 */
	private void createTopSheet(int aNumColumns) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		
		if (aNumColumns == 2) {
			mTopSheet = new TopSheet(this, layoutInflater,
									 new int[] { R.drawable.selector_sheet_item_crop, R.drawable.selector_toolbar_button_save },
									 new int[] { R.string.editor_button_image_label, R.string.common_save_label },
									 aNumColumns,
									 new AdapterView.OnItemClickListener() {
											public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
												switch (position) {
												case 0:
													InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
													
													if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
														imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
													}
													
													doPartialRecognizeAction();
													break;
												case 1:
													saveData();
													break;
												}
												
												if (mTopSheet != null && mTopSheet.isShowing()) {
													mTopSheet.dismiss();
												}
											}
										});
		} else {
			mTopSheet = new TopSheet(this, layoutInflater,
					 				 new int[] {R.drawable.selector_toolbar_button_save},
					 				 new int[] { R.string.common_save_label },
					 				 aNumColumns,
					 				 new AdapterView.OnItemClickListener() {
										public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
											switch (position) {
											case 0:
												saveData();
												break;
											}
											
											if (mTopSheet != null && mTopSheet.isShowing()) {
												mTopSheet.dismiss();
											}
										}
									});
		}
	}
	
	/**
	 * Current field edits are saved into the layout data and the card is marked changed before
	 * switching screens, so nothing typed is lost on return.
	 */
	private void doPartialRecognizeAction() {
		saveLayoutData();
		mIsChange = true;
		WCXF_CardModel ptrCardModel;
		ptrCardModel = CommonUtility.getCardModel();
		// Partial recognition needs a front image; without one the user is told to add a card and
		// nothing else happens.
		if (ptrCardModel.mWCCardRecogInfo.mCardImageFront == null) {
			Toast.makeText(this, R.string.Tip_cardviewerMain_plz_add_card, Toast.LENGTH_LONG).show();
			return;
		}
		
		if (Global.mEditorMode != 1 && ptrCardModel != null) {
			// Source type 2 marks the rear image for binarization and source type 1 the front,
			// each only if it is not already set; mode 1 leaves both flags unchanged.
			if (ptrCardModel.mWCCardRecogInfo.mSourceType == 2 && ptrCardModel.mWCCardRecogInfo.mIsRearBinarize == false) 
				ptrCardModel.mWCCardRecogInfo.mIsRearBinarize = true;
			else if (ptrCardModel.mWCCardRecogInfo.mSourceType == 1 && ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize == false) 
				ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize = true;
		}
		// Records the modify snapshot taken before leaving for image selection; onResume compares
		// it with the current snapshot to notice edits made on that screen.
		mCheckModifyTemp = mCheckModify;
		// The photo mode is a global read by the image-selection activity started next.
		Global.mPhotoMode = 2000;
		CommonUtility.startActivity(this, SelectImageActivity.class, false);
	}
	
	// Hides the keyboard, then saves the card in the background if it has any content.
	private void saveData() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
        {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
		
		if (checkSaveAvailable()) {
			// The save runs on its own thread while dialog 110 is shown, so the database write
			// does not block the UI thread.
			Thread newthread = new SaveDatabaseThread();
			if(newthread != null) {
				newthread.start();
				showDialog(110);				
				JNISDK.Disconnect();
			}
		}
		else {
			// Dialog 67 is shown when the card has neither field content nor any image to save.
			showDialog(67);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	    Global.mAddNewContact = false;
	    
	    // The editing flag is set only while the activity is visible and cleared again in onStop.
	    CommonUtility.setEditing(getApplicationContext(), true);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	    CommonUtility.setEditing(getApplicationContext(), false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Entry lists are cleared before every reload so returning from another activity does not
		// append duplicate rows to the field lists.
		removeAllEntries();
		
		setLayoutContainer();
		
		refreshCardImage();
		loadLayoutData();
		setupSections();
		// The order matters: the container and image are laid out, card data is loaded into the
		// entry lists, the lists are grouped into sections, and only then are the field views
		// built from them.
		loadFieldListLayouts();	
		
		// An empty snapshot means no image-selection round trip is pending; once a difference is
		// seen the flag stays set and the snapshot is cleared so it is not compared again.
		if (!mCheckModifyTemp.equals("")) {
			if (mCheckModifyTemp.equals(mCheckModify)) {
			}
			else {
				mIsOtherChange = true;
				mCheckModifyTemp = "";
			}
		}
		
		switch (Global.mEditorMode) {
		case 0:
			// In mode 0 a card with no name field gets one empty name row so there is always
			// somewhere to type a name.
			if (mNameNumber == 0) {
				newFieldtoLayout(mNameEntries, 1, 0, -1);
			}
			break;
		}
		
		switch (Global.mEditorMode) {
		case 0:
		case 3:
		case 6:
			mImageViewRecog.setVisibility(View.INVISIBLE);
			break;
		case 2:
			mButtonSave.setVisibility(View.GONE);
			break;
		}
		WCXF_CardModel ptrModel = null;
		ptrModel = CommonUtility.getCardModel();
		mImageDir = CommonUtility.getStorageCardDirectory(this) + File.separator;
		mThumbDir = CommonUtility.getThumbCardDirectory(this) + File.separator;
		// Every image path is derived from the card ID, so a card ID of 42 gives "42Front.jpg"
		// beside the backup "42Front_Back_Up.jpg" in the storage directory, and "42_thumb.jpg" in
		// the thumbnail directory.
		mIDPhotoImageFileName = mImageDir + ptrModel.mWCCardInfo.mCardID + "Photo.jpg";
		mIDPhotoImageFileNameBackUp = mImageDir + ptrModel.mWCCardInfo.mCardID + "Photo_Back_Up.jpg";
		mFrontImageFileName = mImageDir + ptrModel.mWCCardInfo.mCardID + "Front.jpg";
		mFrontImageFileNameBackUp = mImageDir + ptrModel.mWCCardInfo.mCardID + "Front_Back_Up.jpg";
		mRearImageFileName = mImageDir + ptrModel.mWCCardInfo.mCardID + "Back.jpg";
		mRearImageFileNameBackUp = mImageDir + ptrModel.mWCCardInfo.mCardID + "Back_Back_Up.jpg";
		mThumbImage = mThumbDir + ptrModel.mWCCardInfo.mCardID + "_thumb.jpg";
		mThumbImageBackUp = mThumbDir + ptrModel.mWCCardInfo.mCardID + "_thumb_Back_Up.jpg";
		
		// These dialogs are removed on every resume so they are rebuilt with current data the next
		// time they are shown.
		removeDialog(33);
		removeDialog(52);
		removeDialog(51);
		
		CommonUtility.initKernelSupportLanguage(this);
	}
	
	private int getMaxFieldID() {
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
		int getMaxFieldID = 1;
		if (ptrCardModel != null) {
			for (WCXF_CardModel.WCCardField ptrFieldInfo : ptrCardModel.mWCCardField) {
				if (getMaxFieldID < ptrFieldInfo.mFieldID ) {
					getMaxFieldID = ptrFieldInfo.mFieldID;
				}
			}
		}
		// Returns one above the highest field ID on the card, with a floor of 1 before the
		// increment, so a card with no fields or only small IDs yields 2 and a card whose largest
		// ID is 7 yields 8.
		return ++getMaxFieldID;
	}
	
	private void removeAllEntries() {
		mNameEntries.clear();
		mNickNameEntries.clear();
		mPhoneEntries.clear();
		mEmailEntries.clear();
		mImEntries.clear();
		mAddressEntries.clear();	
		mWebEntries.clear();	
		mOrganizationEntries.clear();
		mUnifiedBusinessNumberEntries.clear();
		mDateEntries.clear();
		mNoteEntries.clear();
		mSexEntries.clear();
		mCustomEntries.clear();	
		mBirthdayEntries.clear();	
	}
	
	
	
	private void init() {
		mContainerFL = (FrameLayout)this.findViewById(R.id.framelayout_main);
		
		mFieldImage =  (CardFieldImage)this.findViewById(R.id.card_editor_image);
		mFieldImage.setCenterImage(true, true);
		
		// The card image area is the full screen width and one third of the screen height.
		CARD_IMAGE_WIDTH = getResources().getDisplayMetrics().widthPixels;
		CARD_IMAGE_HEIGHT = getResources().getDisplayMetrics().heightPixels*0.33f;
		
		mCardFieldListLayout = (LinearLayout)this.findViewById(R.id.linearLayout_FieldList);
		
		mImageViewRecog = (ImageView)findViewById(R.id.imageView_recogButton);
		
				FrameLayout buttonBack = (FrameLayout) findViewById(R.id.frameLayout_BackButton);
				buttonBack.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						
						if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
				        {
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				        }
			        	saveLayoutData();
			        	
			            // The snapshot may hold the text "null" where a field had no value;
			            // dropping it before comparing keeps unset and empty fields from counting
			            // as a change.
			            mCheckModify = mCheckModify.replace("null", "");
			            
			        	if (!mCheckModify.equals(mModifyData) || mIsChangeCategory || mIsChangeRemove)
			        	{
			        		mIsChange = true;
			        	}
			        	else
			        	{
			        		mIsChange = false;
			        	}
			        	JNISDK.Disconnect();
			        	// Nothing changed: restore or drop the backup files and leave without asking
			    		if (Global.mIsPhotoChange == false && mIsOtherChange == false && mIsChange == false 
			    				&& Global.mEditorMode != 1 && Global.mEditorMode != 3){
			    			// Favourite-category cards get their backed-up images restored;
			    			// otherwise both the backups and the working front, rear and thumbnail
			    			// files are deleted.
			    			if (CommonUtility.isFavCategory(NewEditorActivity.this, mSelectedGroupId)) {
			    				CommonUtility.restoreFiles(mRearImageFileNameBackUp, mFrontImageFileNameBackUp, mThumbImageBackUp);
			    			} else {
			    				CommonUtility.deleteFiles(mRearImageFileNameBackUp, mFrontImageFileNameBackUp, mThumbImageBackUp, mRearImageFileName, mFrontImageFileName, mThumbImage);
			    			}
			    			
			    			removeAllEntries();
			    			NewEditorActivity.this.finish();
			    		}
			    		else {
			    			showDialog(5);
			    		}
			            
			        }
		        });
				
				mLinearLayoutBar = (LinearLayout)this.findViewById(R.id.relativeLayout_ToolBar);
				mLinearLayoutBar.setBackgroundColor(getResources().getColor(R.color.transparent));
				mActionBarActionIV = (ImageView)this.findViewById(R.id.imageview_action);
				
				mButtonSave = (FrameLayout) findViewById(R.id.frameLayout_SaveButton);
				mButtonSave.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						saveData();
					}
				});
				
				FrameLayout buttonRecog = (FrameLayout) findViewById(R.id.frameLayout_recogButton);
				buttonRecog.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						
						if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
				        {
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				        }
						
						doPartialRecognizeAction();
					}
				});
		
		CommonUtility.getCardModel();
	}
	
	/**
	 * Returns true as soon as any entry in any section has a non-empty value in one of its nine
	 * data slots; null and empty strings both count as empty.
	 */
	private boolean checkSaveAvailable() {
		boolean result = false;
		for (ArrayList<EditEntry> entries : mSections) {
			for (EditEntry entry : entries) {
				if ((entry.getData1() != null && entry.getData1().length() != 0) || 
					(entry.getData2() != null && entry.getData2().length() != 0) || 
					(entry.getData3() != null && entry.getData3().length() != 0) ||
					(entry.getData4() != null && entry.getData4().length() != 0) ||
					(entry.getData5() != null && entry.getData5().length() != 0) ||
					(entry.getData6() != null && entry.getData6().length() != 0) ||
					(entry.getData7() != null && entry.getData7().length() != 0) ||
					(entry.getData8() != null && entry.getData8().length() != 0) ||
					(entry.getData9() != null && entry.getData9().length() != 0)) {
					result = true;
					break;
				}
				
			}		
			if (result == true)
				return result;
		}
		
		// No field content: a card image or an ID photo is also enough to save
		WCXF_CardModel ptrModel = null;
		ptrModel = CommonUtility.getCardModel();
		
		// A front image, a rear image or an ID photo with at least one byte is enough on its own
		// to allow saving.
		if (ptrModel != null && ptrModel.mWCCardRecogInfo != null) {
			if (ptrModel.mWCCardRecogInfo.mCardImageFront != null && ptrModel.mWCCardRecogInfo.mCardImageFront.length > 0)
				result = true;
			else if (ptrModel.mWCCardRecogInfo.mCardImageRear != null && ptrModel.mWCCardRecogInfo.mCardImageRear.length > 0)
				result = true;
			else if (ptrModel.mWCCardInfo != null && ptrModel.mWCCardInfo.mPhotoImage != null && ptrModel.mWCCardInfo.mPhotoImage.length > 0)
				result = true;
		}
		
		return result;
	}
	
	private void setLayoutContainer() {
		
		if (mContainerFL != null) {
			// Modes 0, 3 and 6 are the manual-entry modes that also hide the recognise button in
			// onResume.
			boolean isMaually = false;
			switch (Global.mEditorMode) {
	    	case 0:
	    	case 3:
	    	case 6:
	    		isMaually = true;
	    		break;
	    	}
			
			LinearLayout linearLayoutContainer = (LinearLayout) findViewById(R.id.linearLayout_Container);
			FrameLayout frameLayout1 = (FrameLayout) findViewById(R.id.frameLayout_Frame1);
			FrameLayout frameLayout2 = (FrameLayout) findViewById(R.id.frameLayout_Frame2);
			int paddingTop = 0;  
			int marginImage = 0;
			if (linearLayoutContainer != null) {
				linearLayoutContainer.setOrientation(LinearLayout.VERTICAL);
			}
			
			if (frameLayout1 != null) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
				lp.setMargins(marginImage, marginImage, marginImage, marginImage);
				frameLayout1.setPadding(0, paddingTop, 0, 0);
				frameLayout1.setLayoutParams(lp);
			}
			
			if (frameLayout2 != null) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
				
				// In manual-entry modes the field list is pushed down by the toolbar height.
				if (isMaually) {
					int toolBarHeight = (int) getResources().getDimension(R.dimen.height_toolbar); 
					lp.setMargins(0, toolBarHeight, 0, 0);
				}
				else {
					lp.setMargins(0, 0, 0, 0);
				}
				
				frameLayout2.setPadding(0, paddingTop, 0, 0);
				frameLayout2.setLayoutParams(lp);
			}
				
		}
		
	}
	
}
