package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GoogleVolley;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.wcc.AccountManagerV110;
import com.zenvetia.wcc.RestHelperV110;
import com.zenvetia.wcc.WSModelConvertV110;
import com.zenvetia.wcc.WccUtilV110;
import com.zenvetia.wcc.model.PublicCategory;
import com.zenvetia.wcc.repo.ContactImageRepoV110;
import com.zenvetia.wcc.repo.PublicCategoryRepo;
import com.zenvetia.wcc.wsmodel_v110.Account.WSAccount_v101;
import com.zenvetia.wcc.wsmodel_v110.Account.WSServerResultV11;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Common.WSPermissionType;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContact;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContactRequest;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSMoveContactInfo;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSMultiContactRequest;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSMultiContactResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSUpdateContactInfo;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImageInfo;

public class EditorActivity extends Activity {

	private String mFrontImageFileName;
	private String mFrontImageFileNameBackUp;
	private String mIDPhotoImageFileName;
	private String mIDPhotoImageFileNameBackUp;
	private String mRearImageFileName;
	private String mRearImageFileNameBackUp;
	private String mSelectedGroupId;
	private String mThumbImage;
	private String mThumbImageBackUp;
	private ImagePreviewActivity.UploadImageResult mUploadImageResult;
	private boolean mIsChange = false;
	private boolean mIsAnyUploadImageFailed = false;
	private boolean mIsAlreadyHaveIDPhoto = false;

	/**
	 * Save card info to the cloud and upload its images.
	 * 
	 * @param ignoreRowVersion
	 *            True, ignore the row version when calling the WCC API.
	 * 
	 * @return 1 on success, otherwise an error code.
	 */
	private long saveToCloudAction(boolean ignoreRowVersion) {
		// 0 is the return value for every path that gets no usable server reply (null login, null
		// result, empty ResultSet); a server-reported failure returns its RetCode, and only a full
		// pass returns 1.
		long result = 0L;

		mIsAnyUploadImageFailed = false;

		WCXF_CardModel cardModel = CommonUtility.getCardModel();
		if (cardModel != null) {
			WCXF_Utility.changeMainField(this, cardModel);
		}

		/*
		 * 1. Prepare the data.
		 */

		// Update the locally stored ID photo.
		if (Global.mIsPhotoChange) {
			cardModel = CommonUtility.getCardModel();
			if (cardModel != null) {
				ContactImageRepoV110 cir = ContactImageRepoV110
						.getInstance(this);
				if (cardModel.mWCCardInfo.mPhotoImage != null) {
					cir.createImage(cardModel, "Photo.jpg");
				} else {
					cir.deleteImage(cardModel.mWCCardInfo.mCardID, 0);
				}
			}
		}

		// New card: set the creation time; modified card: refresh the modification time
		if (Global.mEditorMode == 3
				|| Global.mEditorMode == 0) {
			cardModel = CommonUtility.getCardModel();
			if (cardModel != null) {
				cardModel.mWCCardInfo.mCreateTime = CommonUtility
						.getBuildDateInfo();
				cardModel.mWCCardInfo.mModifiedTime = cardModel.mWCCardInfo.mCreateTime;
			}
		} else if (Global.mEditorMode == 4) {
			cardModel = CommonUtility.getCardModel();
			if (cardModel != null) {
				cardModel.mWCCardInfo.mModifiedTime = CommonUtility
						.getBuildDateInfo();
			}
		}

		cardModel = CommonUtility.getCardModel();

		WSContact wsContact = WSModelConvertV110.toWSContact(this,
				cardModel);

		WSMultiContactResult rwsMultipleContactResult = null;
		RestHelperV110 rhv110 = RestHelperV110.getInstance(this);
		WSAccount_v101 wsAccount = AccountManagerV110
				.getInstance(this).getAccountInfo();
		// Login has to succeed before any contact request; a failure returns the server's RetCode
		// and skips the global setting refresh.
		WSServerResultV11 rwsServerResult = rhv110
				.login(wsAccount, this);

		if (rwsServerResult != null) {
			if (!rwsServerResult.Success) {
				result = rwsServerResult.RetCode;
				return result;
			} else {
				WccUtilV110.getAndSaveGlobalSetting(this);
			}
		} else {
			return result;
		}

		WSUpdateContactInfo rwsUpdateContactInfo = new WSUpdateContactInfo();
		rwsUpdateContactInfo.Contact = wsContact;
		rwsUpdateContactInfo.RowVersion = wsContact.RowVersion;

		// Ignore the row version when asked to or when the card has none yet
		if (ignoreRowVersion || rwsUpdateContactInfo.RowVersion == null
				|| rwsUpdateContactInfo.RowVersion.length() == 0) {
			rwsUpdateContactInfo.IgnoreRowVersion = true;
			rwsUpdateContactInfo.RowVersion = "IgnoreRowVersion";
		}

		WSContactRequest[] db = null;
		WSContactRequest tempDB = null;
		tempDB = new WSContactRequest();
		tempDB.Guid = wsContact.Guid;
		tempDB.DoUpdate = rwsUpdateContactInfo;

		db = new WSContactRequest[]{ tempDB };

		WSMultiContactRequest rwsMultipleContactRequest = new WSMultiContactRequest();
		rwsMultipleContactRequest.RequestSet = db;

		rwsMultipleContactResult = rhv110.doMultiContactOperation(1,
				rwsMultipleContactRequest);
		if (rwsMultipleContactResult == null) {
			return result;
		} else {
			if (rwsMultipleContactResult.ResultSet == null
					|| rwsMultipleContactResult.ResultSet.size() == 0) {
				return result;
			}

			if (!rwsMultipleContactResult.Success) {
				result = rwsMultipleContactResult.RetCode;
				return result;
			}
		}

		// The update failed; only -1002 leads to a move attempt, and even then the update's own
		// RetCode is what gets returned, so the caller still sees the failure.
		if (!rwsMultipleContactResult.ResultSet.get(0).Success) {
			if (rwsMultipleContactResult.ResultSet.get(0).RetCode == -1002) {
				PublicCategoryRepo pcr = PublicCategoryRepo
						.getInstance(this);
				PublicCategory pc = pcr
						.getPublicCategory(mSelectedGroupId);
				// A category without the CardWrite bit stops the save with -205 before any move
				// request is sent.
				if ((pc.permission & WSPermissionType.CardWrite) <= 0) {
					result = -205L;
					return result;
				}

				// Move the card to new Group
				WSGuid newCatID = new WSGuid(pc.id);
				WSMoveContactInfo rwsMoveContactInfo = new WSMoveContactInfo();
				rwsMoveContactInfo.FromCategoryGuid = wsContact.CategoryGuid;
				rwsMoveContactInfo.ToCategoryGuid = newCatID;

				WSContactRequest wsContactRequest = new WSContactRequest();
				wsContactRequest.Guid = wsContact.Guid;
				wsContactRequest.DoMove = rwsMoveContactInfo;

				WSContactRequest[] wsContactRequests = {
						wsContactRequest };

				WSMultiContactRequest rwsContactRequest = new WSMultiContactRequest();
				rwsContactRequest.RequestSet = wsContactRequests;

				WSMultiContactResult rwsMoveContactResult = rhv110.doMultiContactOperation(
						3, rwsContactRequest);
				if (rwsMoveContactResult == null) {
					// A missing move reply falls back to the update's RetCode rather than the
					// move's, so the caller gets a non-1 code either way.
					result = rwsMultipleContactResult.ResultSet.get(0).RetCode;
					return result;
				}

				if (rwsMoveContactResult.ResultSet == null
						|| rwsMoveContactResult.ResultSet.size() == 0) {
					result = rwsMultipleContactResult.ResultSet.get(0).RetCode;
					return result;
				}

				// Only -706 from the move is passed through; any other move outcome falls through
				// to return the update's RetCode.
				if (rwsMoveContactResult.ResultSet.get(0).RetCode == -706) {
					result = rwsMoveContactResult.ResultSet.get(0).RetCode;
					return result;
				}
			} else {
				result = rwsMultipleContactResult.ResultSet.get(0).RetCode;
				return result;
			}

			result = rwsMultipleContactResult.ResultSet.get(0).RetCode;
			return result;
		} else {
			// The new row version is copied to both the card model and wsContact so that the later
			// move in this method and the next save send the current version.
			cardModel.mWCCardInfo.mRowVersion = rwsMultipleContactResult.ResultSet
					.get(0).RowVersion;
			wsContact.RowVersion = rwsMultipleContactResult.ResultSet.get(0).RowVersion;
		}

		// Check the category is same as before or not

		if (mSelectedGroupId != null && mSelectedGroupId.length() != 0) {
			// Not same
			if (!cardModel.mWCCardInfo.mCategoryID.equals(mSelectedGroupId)) {
				PublicCategoryRepo pcr = PublicCategoryRepo
						.getInstance(this);
				PublicCategory pc = pcr
						.getPublicCategory(mSelectedGroupId);
				if ((pc.permission & WSPermissionType.CardWrite) <= 0) {
					result = -205L;
					return result;
				}

				// Move the card to new Group
				WSGuid newCatID = new WSGuid(pc.id);
				WSMoveContactInfo rwsMoveContactInfo = new WSMoveContactInfo();
				rwsMoveContactInfo.FromCategoryGuid = wsContact.CategoryGuid;
				rwsMoveContactInfo.ToCategoryGuid = newCatID;

				WSContactRequest wsContactRequest = new WSContactRequest();
				wsContactRequest.Guid = wsContact.Guid;
				wsContactRequest.DoMove = rwsMoveContactInfo;

				WSContactRequest[] wsContactRequests = {
						wsContactRequest };

				WSMultiContactRequest rwsContactRequest = new WSMultiContactRequest();
				rwsContactRequest.RequestSet = wsContactRequests;

				rwsMultipleContactResult = rhv110.doMultiContactOperation(
						3, rwsContactRequest);
				// A null or empty move reply returns result, which is still 0 here, so the update
				// has reached the cloud but the category change has not.
				if (rwsMultipleContactResult == null) {
					return result;
				}

				if (rwsMultipleContactResult.ResultSet == null
						|| rwsMultipleContactResult.ResultSet.size() == 0) {
					return result;
				}

				if (!rwsMultipleContactResult.Success) {
					result = rwsMultipleContactResult.RetCode;
					return result;
				}

				// The local category fields change only after the move succeeded, so a failed move
				// leaves the card showing its old category.
				cardModel.mWCCardInfo.mCategoryName = pc.name;
				cardModel.mWCCardInfo.mCategoryID = pc.id.toString();
				wsContact.CategoryGuid = newCatID;
				cardModel.mWCCardInfo.mRowVersion = rwsMultipleContactResult.ResultSet
						.get(0).RowVersion;
				wsContact.RowVersion = rwsMultipleContactResult.ResultSet.get(0).RowVersion;
				Global.mIsReloadData = true;
			}
		}

		// From here on result stays 1: image upload failures only set mIsAnyUploadImageFailed and
		// post a message, they never change the return value.
		result = 1L;

		/*
		 * 2. Upload the images (add, update or delete).
		 */

		int IDPhotoResult = 1;
		int frontImageResult = 1;
		int rearImageResult = 1;

		// C. Upload ID Photo
		if (mIsAlreadyHaveIDPhoto) {
			if (cardModel.mWCCardInfo.mPhotoImage == null) {
				// Delete the image
				IDPhotoResult = CommonUtility.deleteImageCloud(rhv110,
						getImageID(cardModel, 0), mUploadImageResult);

				// A 0 result means the cloud delete succeeded, so both local copies go; otherwise
				// the working file is dropped and the backup is put back to match the cloud.
				if (mUploadImageResult.mIDPhotoResult == 0) {
					CommonUtility.deleteFiles(mIDPhotoImageFileName,
							mIDPhotoImageFileNameBackUp);

				} else {
					CommonUtility.deleteFiles(mIDPhotoImageFileName);
					CommonUtility.restoreFiles(mIDPhotoImageFileNameBackUp);
				}
			} else {
				// Update the image
				IDPhotoResult = CommonUtility.updateImageCloud(this,
						rhv110, cardModel, mUploadImageResult,
						0);
				determineImageExistenceAfterUpload(cardModel,
						0, mUploadImageResult);

			}
		} else {
			if (cardModel.mWCCardInfo.mPhotoImage != null) {
				// Add the image
				IDPhotoResult = CommonUtility.addImageCloud(this, rhv110,
						cardModel, mUploadImageResult,
						0);
				determineImageExistenceAfterUpload(cardModel,
						0, mUploadImageResult);
			}

		}

		// E. Upload Front Image
		if (cardModel.mWCCardRecogInfo.mCardImageFront != null) {
			// Modified status 1 is add, 2 is update and 0 is unchanged; no other value triggers
			// any file handling.
			if (cardModel.mFrontImageModifiedStatus == 1) {
				// Add the image
				frontImageResult = CommonUtility.addImageCloud(this,
						rhv110, cardModel, mUploadImageResult,
						1);
				determineImageExistenceAfterUpload(cardModel,
						1, mUploadImageResult);

			} else if (cardModel.mFrontImageModifiedStatus == 2) {
				// Update the image
				frontImageResult = CommonUtility.updateImageCloud(this,
						rhv110, cardModel, mUploadImageResult,
						1);
				determineImageExistenceAfterUpload(cardModel,
						1, mUploadImageResult);
			} else if (cardModel.mFrontImageModifiedStatus == 0) {
				// For an unchanged image in a favourite category the backup is restored and then
				// its file removed; other categories drop both local copies.
				if (CommonUtility.isFavCategory(this, mSelectedGroupId)) {
					CommonUtility.restoreFiles(mFrontImageFileNameBackUp);
					CommonUtility.deleteFiles(mFrontImageFileNameBackUp);
				} else {
					// Delete the image after clicking delete button, and press
					// save or keep double or update for saving to cloud
					CommonUtility.deleteFiles(mFrontImageFileName,
							mFrontImageFileNameBackUp);

				}
			}
		}

		// D. Upload Rear Image
		if (cardModel.mWCCardRecogInfo.mCardImageRear != null) {

			if (cardModel.mRearImageModifiedStatus == 1) {
				// Add the image
				rearImageResult = CommonUtility.addImageCloud(this, rhv110,
						cardModel, mUploadImageResult,
						2);
				determineImageExistenceAfterUpload(cardModel,
						2, mUploadImageResult);
			} else if (cardModel.mRearImageModifiedStatus == 2) {
				// Update the image
				rearImageResult = CommonUtility.updateImageCloud(this,
						rhv110, cardModel, mUploadImageResult,
						2);
				determineImageExistenceAfterUpload(cardModel,
						2, mUploadImageResult);
			} else if (cardModel.mRearImageModifiedStatus == 0) {
				if (CommonUtility.isFavCategory(this, mSelectedGroupId)) {
					CommonUtility.restoreFiles(mRearImageFileNameBackUp);
					CommonUtility.deleteFiles(mRearImageFileNameBackUp);

				} else {
					// Delete the image after clicking delete button, and press
					// save or keep double or update for saving to cloud
					CommonUtility.deleteFiles(mRearImageFileNameBackUp,
							mRearImageFileName);
				}
			}
		}

		// Give the message to UI when any image upload failed.
		String toastMessage = "";
		if (IDPhotoResult != 1) {
			toastMessage += getString(R.string.error_upload_idphoto_failed);
			mIsAnyUploadImageFailed = true;
		}
		if (frontImageResult != 1) {
			if (toastMessage.length() != 0) {
				toastMessage += "\n";
			}
			toastMessage += getString(R.string.error_upload_front_failed);
			mIsAnyUploadImageFailed = true;
		}
		if (rearImageResult != 1) {
			if (toastMessage.length() != 0) {
				toastMessage += "\n";
			}
			toastMessage += getString(R.string.error_upload_rear_failed);
			mIsAnyUploadImageFailed = true;
		}

		// UI must show this message
		if (toastMessage != null && toastMessage.length() != 0) {
			mHandler.obtainMessage(-5018, toastMessage)
					.sendToTarget();
		}
		// 3. Downgrade the modified status;
		cardModel.mRearImageModifiedStatus = 0;
		cardModel.mFrontImageModifiedStatus = 0;

		// 4. Delete the temp image file
		CommonUtility.deleteFiles(mThumbImageBackUp, mThumbImage);
		// Prepare the Google service.
		GoogleVolley.init(this);

		// result is always 1 at this point, since every failure returned earlier, so the data is
		// always marked for reload.
		if (result == 1L) {
			Global.mIsReloadData = true;
		}
		return result;
	}

	/**
	 * Returns the Guid of the first image info with the given type, or an empty string when there
	 * is none (0 ID photo, 1 front, 2 rear).
	 */
	private String getImageID(WCXF_CardModel cardModel, int imageType) {
		String id = "";
		for (WSContactImageInfo image : cardModel.mWSImageInfos) {
			if (imageType == image.ImageType) {
				id = image.Guid.Guid;
				return id;
			}
		}
		return id;
	}

	/**
	 * Save card info to the cloud, then to the database when that succeeded.
	 * 
	 * @param ignoreRowVersion
	 *            True, ignore the row version when calling the WCC API.
	 * 
	 * @return 1 on success, otherwise an error code.
	 */
	private long saveToCloudAndDatabaseAction(boolean ignoreRowVersion) {
		long result = saveToCloudAction(ignoreRowVersion);

		// Save data to database
		if (result == 1L) {
			result = saveToDatabaseAction();
		}

		return result;
	}

	/**
	 * Delete or restore the local image files of the given type, depending on
	 * the category and on the upload result.
	 * 
	 * @param cardModel
	 * @param imageType
	 *            0 ID photo, 1 front image, 2 rear image
	 * @param UR
	 *            the upload results
	 */
	private void determineImageExistenceAfterUpload(
			WCXF_CardModel cardModel, int imageType,
			ImagePreviewActivity.UploadImageResult UR) {
		// Check the fav category or others
		String catId = mSelectedGroupId;
		if (cardModel.mWCCardInfo.mCategoryID != null
				&& cardModel.mWCCardInfo.mCategoryID.length() != 0) {
			catId = cardModel.mWCCardInfo.mCategoryID;
		}

		// Favourite-category cards keep their images locally, so the backup is dropped on success
		// and restored on failure. For other categories both local copies are always deleted.
		if (CommonUtility.isFavCategory(this, catId)) {
			switch (imageType) {
			case 0:
				// Delete the backup image on success, otherwise recover it
				if (UR.mIDPhotoResult == 0) {
					CommonUtility.deleteFiles(mIDPhotoImageFileNameBackUp);
				} else if (UR.mIDPhotoResult == -1) {
					CommonUtility.deleteFiles(mIDPhotoImageFileName);
					CommonUtility
							.restoreFiles(mIDPhotoImageFileNameBackUp);
				}
				break;
			case 1:
				// Delete the backup image on success, otherwise recover it
				if (UR.mFrontResult == 0) {
					CommonUtility.deleteFiles(mFrontImageFileNameBackUp);
				} else if (UR.mFrontResult == -1) {
					CommonUtility.deleteFiles(mFrontImageFileName);
					CommonUtility
							.restoreFiles(mFrontImageFileNameBackUp);
				} else if (UR.mFrontResult == -2) {
					CommonUtility.deleteFiles(mFrontImageFileName);
					CommonUtility
							.restoreFiles(mFrontImageFileNameBackUp);
				}
				break;
			case 2:
				// Delete the backup image on success, otherwise recover it
				if (UR.mRearResult == 0) {
					CommonUtility.deleteFiles(mRearImageFileNameBackUp);
				} else if (UR.mRearResult == -1) {
					CommonUtility.deleteFiles(mRearImageFileName);
					CommonUtility
							.restoreFiles(mRearImageFileNameBackUp);
				} else if (UR.mRearResult == -2) {
					CommonUtility.deleteFiles(mRearImageFileName);
					CommonUtility
							.restoreFiles(mRearImageFileNameBackUp);
				}
				break;
			}
		} else {

			switch (imageType) {
			case 0:
				// Delete the head image and its backup
				CommonUtility.deleteFiles(mIDPhotoImageFileName,
						mIDPhotoImageFileNameBackUp);
				break;
			case 1:
				CommonUtility.deleteFiles(mFrontImageFileName,
						mFrontImageFileNameBackUp);
				break;
			case 2:
				CommonUtility.deleteFiles(mRearImageFileName,
						mRearImageFileNameBackUp);
				break;
			}
		}
	}

	private void doPartialRecognizeAction() {
		saveLayoutData();
		mIsChange = true;
		WCXF_CardModel ptrCardModel = CommonUtility
				.getCardModel();
		// In editor mode 1 no binarization is done. Otherwise only the side named by mSourceType
		// is binarized, and only once, as the flags record.
		if (Global.mEditorMode != 1
				&& ptrCardModel != null) {
			if ((ptrCardModel.mWCCardRecogInfo.mSourceType == 2)
					&& (!ptrCardModel.mWCCardRecogInfo.mIsRearBinarize)) {

				JNISDK.CreateBinarize(
						ptrCardModel.mWCCardRecogInfo.mCardImageRear,
						(byte) 3, ptrCardModel.mWCCardRecogInfo.mKerenlRearRatio);
				ptrCardModel.mWCCardRecogInfo.mIsRearBinarize = true;
			} else if ((ptrCardModel.mWCCardRecogInfo.mSourceType == 1)
					&& (!ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize)) {

				JNISDK.CreateBinarize(
						ptrCardModel.mWCCardRecogInfo.mCardImageFront,
						(byte) 3, ptrCardModel.mWCCardRecogInfo.mKerenlFrontRatio);
				ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize = true;
			}
		}
		// Sets the photo mode that SelectImageActivity reads when it starts.
		Global.mPhotoMode = 2000;
		CommonUtility.startActivity(this,
				SelectImageActivity.class, false);
	}
}
