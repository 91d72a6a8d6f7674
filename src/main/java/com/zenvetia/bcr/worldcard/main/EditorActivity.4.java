package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.wcc.AccountManagerV110;
import com.zenvetia.wcc.repo.ContactImageRepoV110;
import com.zenvetia.wcc.repo.ContactRepo;
import java.io.IOException;

/**
 * Part of the EditorActivity class. This section handles saving the
 * edited card: it builds the image file paths, writes images and fields to the
 * database, updates the contact and group links, and reloads the card model.
 */
public class EditorActivity extends Activity {

	// Image file names.
	private String mIDPhotoImageFileName;
	private String mIDPhotoImageFileNameBackUp;

	private String mFrontImageFileName;
	private String mFrontImageFileNameBackUp;

	private String mRearImageFileName;
	private String mRearImageFileNameBackUp;

	private String mImageDir;

	// Upload image result.
	private ImagePreviewActivity.UploadImageResult mUploadImageResult;

	// Thumbnail file names.
	private String mThumbImage;
	private String mThumbImageBackUp;
	private String mThumbDir;

    // Add-to-contact selection.
    private CheckBox mAccountCheckBox = null;
    private int mSelectAccoundIndex = -1;

    // Group ID for the assigned group;
    private String mSelectedGroupId;

	/**
	 * Saves the edited card and returns 1 if the last database write did not return -1, otherwise
	 * 0. On success it sets Global.mIsReloadData, and the working card model is either cleared or
	 * reloaded from the database.
	 */
	private long saveToDatabaseAction() {

		final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
		// Every image path is the directory, then the card ID, then a fixed suffix. For example,
		// card ID "12" gives mImageDir + "12Photo.jpg", and its backup is mImageDir +
		// "12Photo_Back_Up.jpg".
		mIDPhotoImageFileName = mImageDir + ptrCardModel.mWCCardInfo.mCardID
				+ "Photo.jpg";
		mIDPhotoImageFileNameBackUp = mImageDir
				+ ptrCardModel.mWCCardInfo.mCardID + "Photo_Back_Up.jpg";

		mFrontImageFileName = mImageDir + ptrCardModel.mWCCardInfo.mCardID
				+ "Front.jpg";
		mFrontImageFileNameBackUp = mImageDir + ptrCardModel.mWCCardInfo.mCardID
				+ "Front_Back_Up.jpg";

		mRearImageFileName = mImageDir + ptrCardModel.mWCCardInfo.mCardID
				+ "Back.jpg";
		mRearImageFileNameBackUp = mImageDir + ptrCardModel.mWCCardInfo.mCardID
				+ "Back_Back_Up.jpg";

		// Thumbnail file names.
		mThumbImage = mThumbDir + ptrCardModel.mWCCardInfo.mCardID
				+ "_thumb.jpg";
		mThumbImageBackUp = mThumbDir + ptrCardModel.mWCCardInfo.mCardID
				+ "_thumb_Back_Up.jpg";

        final ContactImageRepoV110 imageRepo = ContactImageRepoV110
				.getInstance(this);

        if (ptrCardModel != null) {
            WCXF_Utility.changeMainField(this, ptrCardModel);
        }

        if (mAccountCheckBox != null && mAccountCheckBox.isChecked()) {
                String getTargetAccountType = PreferenceInfo.getInstance()
                        .getTargetAccountType(this);
                // An empty target account type forces index 0, which exports with the flag set to
                // true.
                if (getTargetAccountType.length() == 0)
                    mSelectAccoundIndex = 0;

                if (ptrCardModel != null) {

                    // Filter duplicate fields.
                    WCXF_Utility.doDuplicateFieldsFilter(ptrCardModel);
                }

                if (mSelectAccoundIndex == 0) {
                    CommonUtility.doExportToContact(this, true, Global.mCardModelIndex);
                } else {
                    CommonUtility.doExportToContact(this, false, Global.mCardModelIndex);
                }

                // The index is reset to -1 so the next save decides the account again.
                mSelectAccoundIndex = -1;
        }

        // Each image is handled only when its upload result is 0. A present image is written and
        // an absent one is deleted by index: 0 photo, 1 front, 2 rear. The backup file is deleted
        // in both cases.
        if (mUploadImageResult != null &&
                mUploadImageResult.mIDPhotoResult == 0 && ptrCardModel != null) {

            if (ptrCardModel.mWCCardInfo.mPhotoImage != null) {

                // Save image.
                imageRepo.createImage(ptrCardModel, "Photo.jpg");
                CommonUtility.deleteFiles(mIDPhotoImageFileNameBackUp);

            } else {

                // Delete image.
                imageRepo.deleteImage(ptrCardModel.mWCCardInfo.mCardID, 0);
                CommonUtility.deleteFiles(mIDPhotoImageFileNameBackUp);
            }
        }

        if (mUploadImageResult != null &&
                mUploadImageResult.mFrontResult == 0) {

            if (ptrCardModel.mWCCardRecogInfo.mCardImageFront != null) {

                // Save image.
                imageRepo.createImage(ptrCardModel, "Front.jpg");
                CommonUtility.deleteFiles(mFrontImageFileNameBackUp);

            } else {

                // Delete image.
                imageRepo.deleteImage(ptrCardModel.mWCCardInfo.mCardID, 1);
                CommonUtility.deleteFiles(mFrontImageFileNameBackUp);
            }
        }

        if (mUploadImageResult != null &&
                mUploadImageResult.mRearResult == 0) {

            if (ptrCardModel.mWCCardRecogInfo.mCardImageRear != null) {

                // Save image.
                imageRepo.createImage(ptrCardModel, "Back.jpg");
                CommonUtility.deleteFiles(mRearImageFileNameBackUp);

            } else {

                // Delete image.
                imageRepo.deleteImage(ptrCardModel.mWCCardInfo.mCardID, 2);
                CommonUtility.deleteFiles(mRearImageFileNameBackUp);
            }
        }


        long retResult = -1;

        // The field update runs only when the editor mode is neither 0 nor 3, and only if card
        // holder mode is on or the mode is not 1. Its result can be replaced by the save below.
        if ((Global.mCardHolderMode || Global.mEditorMode != 1)
                && Global.mEditorMode != 3
                && Global.mEditorMode != 0) {

            retResult = WCXF_Utility.updateFieldToDatabase(this);

        }

        // Modes 3 and 0 stamp the creation time and copy it into the modified time, so both hold
        // the same value. Mode 4 changes only the modified time.
        if (Global.mEditorMode == 3
                || Global.mEditorMode == 0) {

            if (ptrCardModel != null)
                ptrCardModel.mWCCardInfo.mCreateTime = CommonUtility.getBuildDateInfo();

            if (ptrCardModel != null)
                ptrCardModel.mWCCardInfo.mModifiedTime = ptrCardModel.mWCCardInfo.mCreateTime;

        } else if (Global.mEditorMode == 4) {

            if (ptrCardModel != null)
                ptrCardModel.mWCCardInfo.mModifiedTime = CommonUtility.getBuildDateInfo();

        }

        // Update Database.
        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(this, true);
        if (mySQL != null) {

            // When the database opens, this result replaces any earlier retResult, so it alone
            // decides the return value.
            retResult = WCXF_Utility.saveFieldToDatabase(this, mySQL, ptrCardModel,
                    false, null, false, false);

            if (ptrCardModel != null) {

                WCXF_Utility.saveFieldBatchToDatabase(this, mySQL, ptrCardModel);

                // In modes 4 and 1, the batch table rows and the card's binary file are removed
                // only after the fields have been saved.
                if (Global.mEditorMode == 4 ||
                        Global.mEditorMode == 1) {

                    // Delete Card on Batch Table.
                    WCXF_Utility.deleteCardOnBatchTable(mySQL, ptrCardModel.mWCCardInfo.mCardID);

                    // Delete CardID related Fields on Batch Table.
                    WCXF_Utility.deleteCardFiledsOnBatchTable(mySQL, ptrCardModel.mWCCardInfo.mCardID);

                    try {
                        CommonUtility.deleteBinaryFile(getBaseContext(),
                                ptrCardModel.mWCCardInfo.mCardID);
                    } catch (IOException e) {
                        // A failure to delete the binary file is only printed, and the save goes
                        // on.
                        e.printStackTrace();
                    }
                }
            }

        }

        // Save the contact (CardID) to its category.
        ContactRepo cntRepo = ContactRepo.getInstance(this);
        // A group link is written only for a non-empty group ID.
        if (mSelectedGroupId != null && mSelectedGroupId.length() != 0) {
            if (ptrCardModel != null) {

                // Assign Group ID and CardID info to Category Table
                cntRepo.setPubCateGuid(ptrCardModel.mWCCardInfo.mCardID, mSelectedGroupId);
            }

        }

        // Delete Thumb Image Backup.
        CommonUtility.deleteFiles(mThumbImageBackUp);

        // Clear the card model, or reload the saved card.
        if (!Global.mCardHolderMode && Global.mEditorMode == 1
                || Global.mEditorMode == 3)
        {
            // Since && binds tighter than ||, the model is cleared either when not in card holder
            // mode and in mode 1, or when in mode 3.
            CommonUtility.clearCardModel(Global.mCardModelIndex);
        } else {

            if (ptrCardModel != null) {

                // The card ID is copied first because clearCardModel discards the model that holds
                // it.
                String getCardID = ptrCardModel.mWCCardInfo.mCardID;
                CommonUtility.clearCardModel(Global.mCardModelIndex);

                // A new empty model is added so that getCardModel returns it when the owner name
                // and record are loaded.
                Global.mCardModel.add(new WCXF_CardModel());

                /* Load the Card's Info Fields */
                CommonUtility.getCardModel().mWCCardInfo.mOwnerName = AccountManagerV110
                        .getInstance(this).getOldAccountName();
                WCXF_Utility.queryCardRecord(this, getCardID);

                String mImageDirectory = CommonUtility.getStorageCardDirectory(this);
                /* Read the Card's Image - Link */
                WCXF_Utility.readItemImage(mImageDirectory, getCardID);

                /* Read the Card's Image - Field */
                WCXF_Utility.readItemImageInfo(this, getCardID);
            }
        }

        if (retResult != -1) {

            // Only update option 0 marks the card as a newly added contact.
            if (Global.mUpdateOption == 0) {

                Global.mAddNewContact = true;

            }

            Global.mIsReloadData = true;
            retResult = 1;
        } else {
            retResult = 0;
        }

        return retResult;
	}

}
