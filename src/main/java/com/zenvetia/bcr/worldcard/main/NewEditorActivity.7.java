package com.zenvetia.bcr.worldcard.main;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.CardFieldImage;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel.WCCardField;
import com.zenvetia.camera.Camera;
import com.zenvetia.wcc.repo.CustomFieldRepoV110;
import java.util.ArrayList;
import java.util.List;

public class NewEditorActivity extends Activity {

	/**
	 * This is static, so the front or back choice is shared by every instance and survives
	 * recreating the activity.
	 */
	public static boolean mIsFrontImage = true;

	private CardFieldImage mFieldImage;
	private Bitmap mImageBitmap;
	private LinearLayout mProfileFrame;

	/** All card field group data count number */
	private int mNameNumber;
	private int mNickNameNumber;
	private int mPhoneNumber;
	private int mEmailNumber;
	private int mIMNumber;
	private int mAddressNumber;
	private int mWebNumber;
	private int mOrganizationNumber;
	private int mDateNumber;
	private int mNoteNumber;
	private int mSexNumber;
	private int mUnifiedBusinessNumber;
	// For custom fields //
	private int mCustomNumber;
	private int mBirthdayNumber;

	/** All card field array list data */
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

	private float CARD_IMAGE_HEIGHT;
	private float CARD_IMAGE_WIDTH;

	/**
	 * Refresh all editor profile frame components and its status
	 */
	public void refreshProfileFrame() {
		LayoutInflater tInflater = LayoutInflater.from(this);
		// Nothing is refreshed until the profile frame has been inflated.
		if ((tInflater != null) && (mProfileFrame != null)) {
			// ---> Gain the latest card model info and check profile photo existed or not
			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
			boolean tIsEmptyPhoto = false;
			// The flag is true when a photo is present, and only then is the crop label added.
			if (ptrCardModel.mWCCardInfo.mPhotoImage != null) tIsEmptyPhoto = true;

			FrameLayout tFrameLayout = (FrameLayout)mProfileFrame.findViewById(R.id.frameLayout_ProfileArea);

			// --- Create the options label
			ArrayList<String> optionLabels = new ArrayList<String>();
			optionLabels.add(getResources().getString(R.string.Data_TakePhoto));
			if (tIsEmptyPhoto) optionLabels.add(getResources().getString(R.string.Data_CropPhoto));
			optionLabels.add(getResources().getString(R.string.Data_ChoosePhoto));
			optionLabels.add(getResources().getString(R.string.common_delete_label));

			/// Add listener to open option and remove photo
			tFrameLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View aView) {
					String[] ptrLabels = null;
					// Without a mounted SD card only a warning toast is shown, and no label array
					// is chosen.
					if (!CommonUtility.hasMountedSDCard()) {
						Toast.makeText(NewEditorActivity.this, R.string.common_warning_no_sdcard, Toast.LENGTH_LONG).show();
					} else {
						WCXF_CardModel tCardModel = CommonUtility.getCardModel();
						// Manual mode (editor mode 0), or a card with no scanned front image, has
						// nothing to crop from, so it gets the arrays without the crop entry. The
						// "ALL" variants are used when a profile photo already exists.
						if ((Global.mEditorMode == 0) || (tCardModel.mWCCardRecogInfo.mCardImageFront == null)) {
							if (tCardModel.mWCCardInfo.mPhotoImage == null) {
								ptrLabels = getResources().getStringArray(R.array.EDITOR_MANUALLY_PHOTO_LABEL_ARRAY);
							} else {
								ptrLabels = getResources().getStringArray(R.array.EDITOR_MANUALLY_ALL_PHOTO_LABEL_ARRAY);
							}
						} else {
							if (tCardModel.mWCCardInfo.mPhotoImage == null) {
								ptrLabels = getResources().getStringArray(R.array.EDITOR_PHOTO_LABEL_ARRAY);
							} else {
								ptrLabels = getResources().getStringArray(R.array.EDITOR_ALL_PHOTO_LABEL_ARRAY);
							}
						}
					}

					new AlertDialog.Builder(NewEditorActivity.this).setItems(ptrLabels, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface aDialog, final int aWhich) {
							// These indexes must follow the label arrays picked above: manual mode
							// lists take, choose and delete, and scanned mode lists take, crop,
							// choose and delete. Reordering either array without changing this
							// switch runs the wrong action.
							if ((Global.mEditorMode == 0) || (ptrCardModel.mWCCardRecogInfo.mCardImageFront == null)) {
								// For manually mode //
								switch(aWhich) {
								case 0: // Take photo
									checkCameraPermission();
									break;

								case 1: // Choose from photo
									doOpenAlbumAction();
									break;

								case 2: // delete action
									doRemovePhotoAction();
									break;

								default:
									break;
								}
							} else {
								// For scanned mode //
								switch(aWhich) {
								case 0: // Take photo
									checkCameraPermission();
									break;

								case 1: // If has scanned card, can use it to crop
									doOpenCardAction();
									break;

								case 2: // Choose from photo
									doOpenAlbumAction();
									break;

								case 3: // delete action
									doRemovePhotoAction();
									break;

								default:
									break;
								}
							}
						}
					}).show();
				}
			});

			ImageView imageViewProfile = (ImageView)mProfileFrame.findViewById(R.id.imageView_Profile);
			/* Checked the profile photo if existed or not to show the place holder or photo */
			Bitmap bitmapPhoto = null;
			// A decode failure is only logged. The photo stays null, so the placeholder below is
			// shown instead.
			try {
				if (ptrCardModel.mWCCardInfo.mPhotoImage != null) {
					// The photo is decoded at the profile view's dimension size instead of full
					// resolution.
					bitmapPhoto = BitmapUtility.loadBitmapFromData(ptrCardModel.mWCCardInfo.mPhotoImage,
							(int)getResources().getDimension(R.dimen.width_cardditor_profile),
							(int)getResources().getDimension(R.dimen.height_cardeditor_profile));
				}
			} catch(Exception exception) {
				exception.printStackTrace();
			}
			if (bitmapPhoto == null) {
				imageViewProfile.setImageResource(R.drawable.ic_no_profile_editor);
			} else {
				imageViewProfile.setImageBitmap(bitmapPhoto);
			}

			// ---> Finally hide the turn over area
			tFrameLayout = (FrameLayout)mProfileFrame.findViewById(R.id.frameLayout_TurnOverButton);
			// The turn-over button is hidden for every profile frame.
			tFrameLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Refresh all editor card image component and its status
	 */
	public void refreshCardImage() {
		calcCardImageSize();
		if (mFieldImage != null) {
			// The size is recomputed on each refresh so it follows the current display metrics,
			// such as after rotation.
			mFieldImage.setLayoutParams(new FrameLayout.LayoutParams((int)CARD_IMAGE_WIDTH, (int)CARD_IMAGE_HEIGHT));

			WCXF_CardModel cardModel = CommonUtility.getCardModel();
			// The bitmap loaded into mImageBitmap by this call is what the image field is
			// initialised with next. The order of these two steps matters.
			getCardPhoto(cardModel,true);

			mFieldImage.initial(this, mImageBitmap, 1);
			mFieldImage.setFrontImage(mIsFrontImage);
		}
	}

	/**
	 * Refresh all editor card image component and its status for focus field
	 */
	public void refreshCardImageForFocus(int aFieldSource) {
		calcCardImageSize();
		if (mFieldImage != null) {
			mFieldImage.setLayoutParams(new FrameLayout.LayoutParams((int)CARD_IMAGE_WIDTH, (int)CARD_IMAGE_HEIGHT));

			WCXF_CardModel cardModel = CommonUtility.getCardModel();
			// This is the same as a full refresh, except the loaded image is chosen for the
			// focused field source.
			getCardPhotoForFocus(cardModel,true, aFieldSource);

			mFieldImage.initial(this, mImageBitmap, 1);
			mFieldImage.setFrontImage(mIsFrontImage);
		}
	}

	/**
	 * Called when open camera action
	 */
	private void doOpenCameraAction() {
		// ---> Remove the option dialog
		removeDialog(4);
		// ---> Open camera activity with mode
		Global.mPhotoMode = 2300;
		// Camera capture here is for a single profile photo, so any pending batch count is
		// cleared.
		Global.mBatchCount = 0; // Discard the batch count 
		CommonUtility.startCameraActivity(this, Camera.class, false, false, 0);
	}

	/**
	 * Called when open card image action
	 */
	private void doOpenCardAction() {
		// ---> Remove the option dialog
		removeDialog(4);

		// ---> Check card model first and take its front image
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
		if (ptrCardModel != null) {
			// The scanned front image is handed to the selection screen through the global JPEG
			// buffer. It is left unchanged when no card model exists.
			Global.mJpegData = ptrCardModel.mWCCardRecogInfo.mCardImageFront;
		}

		// ---> Open the select card image activity
		Global.mPhotoMode = 2100;
		Intent tintent = new Intent(this, SelectImageActivity.class);
		if (tintent != null) {
			tintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(tintent, 2100);
		}
	}

	/**
	 * Called when open photo album action
	 */
	private void doOpenAlbumAction() {
		// ---> Remove the option dialog
		removeDialog(4);

		// ---> Open photo album list
		Global.mPhotoMode = 2200;
		Intent tintent = new Intent(Intent.ACTION_PICK);
		if (tintent != null) {
			tintent.setType("image/*");
			startActivityForResult(tintent, 2200);
		}
	}

	/**
	 * Called when remove photo action
	 */
	private void doRemovePhotoAction() {
		// ---> Remove the option dialog
		removeDialog(4);

		// ---> Clear the profile photo of the card model
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
		if (ptrCardModel != null) {
			// Clearing the data and raising the change flag together lets the removal be detected.
			// The view is then reset to the placeholder straight away instead of waiting for a
			// refresh.
			ptrCardModel.mWCCardInfo.mPhotoImage = null;
			Global.mIsPhotoChange = true;
		}
		ImageView imageViewProfile = (ImageView)mProfileFrame.findViewById(R.id.imageView_Profile);
		imageViewProfile.setImageResource(R.drawable.ic_no_profile_editor);
	}

	/**
	 * Get and calculate both kinds of width and height to fill in the card image
	 */
	private void calcCardImageSize() {
		CARD_IMAGE_WIDTH = getResources().getDisplayMetrics().widthPixels;
		// The card image spans the full screen width and one third of its height. For example,
		// 1080×1920 gives 1080×633.6, which becomes 633 px when cast.
		CARD_IMAGE_HEIGHT = getResources().getDisplayMetrics().heightPixels*0.33f;
	}

	/**
	 * Load all card model data and layout to the entries and each arraylist here
	 */
	private void loadLayoutData() {
		// All group counters restart at zero, because the order of every new entry is taken from
		// them.
		mNameNumber = mNickNameNumber = mPhoneNumber = mEmailNumber = mIMNumber =
				mAddressNumber = mWebNumber = mOrganizationNumber = mDateNumber =
				mNoteNumber = mSexNumber = mCustomNumber = mBirthdayNumber = mUnifiedBusinessNumber = 0;
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
		EditEntry ptrEntry = null;
		if (ptrCardModel != null) {
			// ---> Separate each category to each layout group and array
			int nFieldSize = ptrCardModel.mWCCardField.size();
			for (int i = 0; i < nFieldSize; i++) {
				WCCardField ptrFieldInfo = ptrCardModel.mWCCardField.get(i);
				// Null slots in the field list are skipped rather than aborting the load.
				if (ptrFieldInfo == null) continue;
				switch(ptrFieldInfo.mFieldType) {
				case 1: // Name
					// Name fields are always expanded. Main and non-main names are built the same
					// way, and each is numbered by its position among names.
					ptrFieldInfo.mIsExpand = true;
					// For the main name field //
					if (ptrFieldInfo.mIsMain) {
						ptrEntry = EditEntry.newNameEntry(this, ptrFieldInfo, mNameNumber);
						mNameEntries.add(ptrEntry);
						mNameNumber++;
					} else {
						/* For normal name field */
						ptrEntry = EditEntry.newNameEntry(this, ptrFieldInfo, mNameNumber);
						mNameEntries.add(ptrEntry);
						mNameNumber++;
					}
					break;

				case 15: // Nick name
					ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
					mNickNameEntries.add(ptrEntry);
					mNickNameNumber++;
					break;

				case 7: // E-mail
					ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
					mEmailEntries.add(ptrEntry);
					mEmailNumber++;
					break;

				case 6: // Phone
					ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 4);
					mPhoneEntries.add(ptrEntry);
					mPhoneNumber++;
					break;

				case 3: // Address
					ptrEntry = EditEntry.newAddressEntry(this, ptrFieldInfo, false);
					mAddressEntries.add(ptrEntry);
					mAddressNumber++;
					break;

				case 8: // Web URL
					ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
					mWebEntries.add(ptrEntry);
					mWebNumber++;
					break;

				case 12: // Sex
					ptrEntry = EditEntry.newSexEntry(this, ptrFieldInfo);
					mSexEntries.add(ptrEntry);
					mSexNumber++;
					break;

				case 16: // Birthday
					ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
					mBirthdayEntries.add(ptrEntry);
					mBirthdayNumber++;
					break;

				case 10: // Date
					ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
					mDateEntries.add(ptrEntry);
					mDateNumber++;
					break;

				case 11: // Note
					ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
					mNoteEntries.add(ptrEntry);
					mNoteNumber++;
					break;

				case 9: // IM address
					ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
					mImEntries.add(ptrEntry);
					mIMNumber++;
					break;

				// Only the first unified business number field gets an entry, and later ones are
				// skipped.
				case 14: // Unified business number, only one is kept
					if (mUnifiedBusinessNumberEntries.isEmpty()) {
						ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
						mUnifiedBusinessNumberEntries.add(ptrEntry);
						mUnifiedBusinessNumber++;
					}
					break;

				// For custom field //
				case 1000:
					// A null custom entry is dropped and not counted.
					ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
					if (ptrEntry != null) {
						mCustomEntries.add(ptrEntry);
						mCustomNumber++;
					}
					break;

				default:
					break;
				} // End switch
			} // End for

			// ---> Make all field with the same organization id to the same layout here
			// Field types: 2 = company, 4 = department, 5 = job title
			ArrayList<String> getOrgnizationTable = new ArrayList<String>();
			// Company (2), department (4) and job title (5) fields are linked by the id in
			// mData11. This pass collects each distinct id once, keeping first-seen order.
			for (WCCardField ptrField : ptrCardModel.mWCCardField) {
				if (ptrField.mFieldType == 5) {
					boolean bIsFound = false;
					for (String ptrID : getOrgnizationTable) {
						if (ptrField.mData11 != null) {
							if (ptrID.equals(ptrField.mData11)) {
								bIsFound = true;
								break;
							} // End if
						} // End if
					} // End for
					if (!bIsFound) getOrgnizationTable.add(ptrField.mData11);
				} else if (ptrField.mFieldType == 2) {
					boolean bIsFound = false;
					for (String ptrID : getOrgnizationTable) {
						if (ptrField.mData11 != null) {
							if (ptrID.equals(ptrField.mData11)) {
								bIsFound = true;
								break;
							} // End if
						} // End if
					} // End for
					if (!bIsFound) getOrgnizationTable.add(ptrField.mData11);
				} else if (ptrField.mFieldType == 4) {
					boolean bIsFound = false;
					for (String ptrID : getOrgnizationTable) {
						if (ptrField.mData11 != null) {
							if (ptrID.equals(ptrField.mData11)) {
								bIsFound = true;
								break;
							} // End if
						} // End if
					} // End for
					if (!bIsFound) getOrgnizationTable.add(ptrField.mData11);
				} // End if
			} // End for

			// --- get data for company, department and jobtitle
			WCCardField getCompanyField = null;
			WCCardField getDepartmentField = null;
			WCCardField getJobTitleField = null;
			// One organization entry is built per distinct id. If two fields of the same type
			// share an id, the later one in the card wins. A type missing for that id is passed as
			// null.
			for (String getOrganizationID : getOrgnizationTable) {
				// loop to find the company, department and jobtitle field
				getCompanyField = getDepartmentField = getJobTitleField = null;
				for (WCCardField ptrFindCardField : ptrCardModel.mWCCardField) {
					if (ptrFindCardField.mData11 != null) {
						if (ptrFindCardField.mData11.equals(getOrganizationID)) {
							if (ptrFindCardField.mFieldType == 2) {
								getCompanyField = ptrFindCardField;
							} else if (ptrFindCardField.mFieldType == 4) {
								getDepartmentField = ptrFindCardField;
							} else if (ptrFindCardField.mFieldType == 5) {
								getJobTitleField = ptrFindCardField;
							}
						}
					}
				}
				ptrEntry = EditEntry.newOrganizationEntry(this, getCompanyField, getDepartmentField, getJobTitleField);
				mOrganizationEntries.add(ptrEntry);
				mOrganizationNumber++;
			} // End for
		}

		// ---> To create lack field data information
		// --- for unified business number
		// Note!!Since unifiedBusinessNumber could have only one, add an empty field if none exists
		if (mUnifiedBusinessNumberEntries.isEmpty()) {
			Global.mRecordFieldID++;
			WCCardField getNewCardFieldInfo = Global.mCardModel.get(Global.mCardModelIndex).new WCCardField();
			getNewCardFieldInfo.mFieldSubtype = 0;
			getNewCardFieldInfo.mFieldType = 14;
			getNewCardFieldInfo.mIsExpand = true;
			getNewCardFieldInfo.mFieldID = Global.mRecordFieldID;
			Global.mFocusFieldID = getNewCardFieldInfo.mFieldID;
			// The count is still 0 here, so the new field takes order 0.
			getNewCardFieldInfo.mFieldOrder = mUnifiedBusinessNumber;
			ptrEntry = EditEntry.newFieldEntry(this, getNewCardFieldInfo, 1);
			mUnifiedBusinessNumberEntries.add(ptrEntry);
			mUnifiedBusinessNumber++;
		}
		// --- for nick name
		// Note!!Since nickName could have only one, add an empty field if none exists
		if (mNickNameEntries.isEmpty()) {
			Global.mRecordFieldID++;
			WCCardField getNewCardFieldInfo = Global.mCardModel.get(Global.mCardModelIndex).new WCCardField();
			getNewCardFieldInfo.mFieldSubtype = 0;
			getNewCardFieldInfo.mFieldType = 15;
			getNewCardFieldInfo.mIsExpand = true;
			getNewCardFieldInfo.mFieldID = Global.mRecordFieldID;
			Global.mFocusFieldID = getNewCardFieldInfo.mFieldID;
			getNewCardFieldInfo.mFieldOrder = mNickNameNumber;
			ptrEntry = EditEntry.newFieldEntry(this, getNewCardFieldInfo, 2);
			mNickNameEntries.add(ptrEntry);
			mNickNameNumber++;
		}

		// --- Create the missing custom fields from the stored hashcode list
		CustomFieldRepoV110 cfRepo = CustomFieldRepoV110.getInstance(this);
		List<Integer> customFieldAllHashcode = cfRepo.getHashcodeList();
		// Some custom entries exist, but fewer than the stored hashcodes, so the missing ones are
		// inserted at the hashcode's own index to keep the repository order. For example, with
		// hashcodes [A,B,C] and entries [B], A is inserted at 0, giving [A,B], and then C at 2,
		// giving [A,B,C].
		if ((mCustomEntries.size() != 0) &&
			(mCustomEntries.size() < customFieldAllHashcode.size())) {
			for (int i = 0; i < customFieldAllHashcode.size(); i++) {
				Integer getHashcode = customFieldAllHashcode.get(i);
				boolean isCreateForSurething = true;
				for (EditEntry ptrEntry2 : mCustomEntries) {
					if (ptrEntry2.mFieldSubtype == getHashcode) {
						isCreateForSurething = false;
						break;
					}
				}
				if (isCreateForSurething) {
					// --- create entry at the hashcode's index
					WCCardField getNewCardFieldInfo = Global.mCardModel.get(Global.mCardModelIndex).new WCCardField();
					getNewCardFieldInfo.mFieldType = 1000;
					getNewCardFieldInfo.mIsExpand = true;
					getNewCardFieldInfo.mFieldSubtype = getHashcode;
					ptrEntry = EditEntry.newFieldEntry(this, getNewCardFieldInfo, 2);
					if (ptrEntry != null) {
						mCustomEntries.add(i, ptrEntry);
						mCustomNumber++;
					}
				}
			}
		} else if (mCustomEntries.isEmpty()) {
			// --- create custom fields here according to each hashcode
			Global.mRecordFieldID++;
			for (int i = 0; i < customFieldAllHashcode.size(); i++) {
				Integer getHashcode = customFieldAllHashcode.get(i);
				WCCardField getNewCardFieldInfo = Global.mCardModel.get(Global.mCardModelIndex).new WCCardField();
				getNewCardFieldInfo.mFieldType = 1000;
				getNewCardFieldInfo.mIsExpand = true;
				getNewCardFieldInfo.mFieldSubtype = getHashcode;
				ptrEntry = EditEntry.newFieldEntry(this, getNewCardFieldInfo, 2);
				if (ptrEntry != null) {
					mCustomEntries.add(ptrEntry);
					mCustomNumber++;
				}
			}
		}
	}

	/**
	 * Main name field setter; does nothing.
	 */
	public void setMainNameField(WCCardField aWCCardField) {
	}
}
