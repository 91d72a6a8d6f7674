package com.zenvetia.bcr.worldcard.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GoogleVolley;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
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

public class NewEditorActivity extends Activity {

    private Bitmap mImageBitmap = null;
    private String mSelectedGroupId = null;
    private float CARD_IMAGE_WIDTH;
    private float CARD_IMAGE_HEIGHT;

    // For add contact or modify photo
    private boolean mIsAlreadyHaveIDPhoto = false;
    private String mFrontImageFileName = null;
    private String mRearImageFileName = null;
    private String mThumbImage = null;

    private String mFrontImageFileNameBackUp = null;
    private String mRearImageFileNameBackUp = null;
    private String mThumbImageBackUp = null;
    private String mIDPhotoImageFileName = null;
    private String mIDPhotoImageFileNameBackUp = null;
    private boolean mIsAnyUploadImageFailed = false;

    // Store the image upload status.
    private ImagePreviewActivity.UploadImageResult mUploadImageResult = null;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = null;


    /**
     * Like getCardPhoto, but the front image is used only when aFieldSource is 1. Any other source
     * falls through to the rear image.
     */
    private void getCardPhotoForFocus(WCXF_CardModel aPtrCardModel, boolean aHasCard, int aFieldSource) {
        Bitmap aCardBitmap = null;
        if (aPtrCardModel != null) {
            if (aHasCard) {
                try {
                    if (aPtrCardModel.mWCCardRecogInfo.mCardImageFront != null && aFieldSource == 1) {
                        aCardBitmap = BitmapUtility.loadBitmapFromData(aPtrCardModel.mWCCardRecogInfo.mCardImageFront
                                , (int) CARD_IMAGE_WIDTH, (int) CARD_IMAGE_HEIGHT);
                    } else if (aPtrCardModel.mWCCardRecogInfo.mCardImageRear != null) {
                        aCardBitmap = BitmapUtility.loadBitmapFromData(aPtrCardModel.mWCCardRecogInfo.mCardImageRear
                                , (int) CARD_IMAGE_WIDTH, (int) CARD_IMAGE_HEIGHT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (CommonUtility.hasMountedSDCard())
                    aCardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cardholder_card_default);
                else
                    aCardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cardholder_card_default_nosdcard);
            }
        }

        // When decoding fails or there is no card, a bundled placeholder is used, so mImageBitmap
        // is never left null. A different placeholder is chosen when no SD card is mounted.
        if (aCardBitmap == null) {
            if (CommonUtility.hasMountedSDCard())
                aCardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cardholder_card_default);
            else
                aCardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cardholder_card_default_nosdcard);
        }
        mImageBitmap = aCardBitmap;
    }

    private void getCardPhoto(WCXF_CardModel aPtrCardModel, boolean aHasCard) {
        Bitmap aCardBitmap = null;
        if (aPtrCardModel != null) {
            if (aHasCard) {
                try {
                    // The front image is preferred and the rear is the fallback. Both are scaled
                    // to CARD_IMAGE_WIDTH by CARD_IMAGE_HEIGHT, truncated to int.
                    if (aPtrCardModel.mWCCardRecogInfo.mCardImageFront != null) {
                        aCardBitmap = BitmapUtility.loadBitmapFromData(aPtrCardModel.mWCCardRecogInfo.mCardImageFront
                                , (int) CARD_IMAGE_WIDTH, (int) CARD_IMAGE_HEIGHT);
                    } else if (aPtrCardModel.mWCCardRecogInfo.mCardImageRear != null) {
                        aCardBitmap = BitmapUtility.loadBitmapFromData(aPtrCardModel.mWCCardRecogInfo.mCardImageRear
                                , (int) CARD_IMAGE_WIDTH, (int) CARD_IMAGE_HEIGHT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (CommonUtility.hasMountedSDCard())
                    aCardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cardholder_card_default);
                else
                    aCardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cardholder_card_default_nosdcard);
            }
        }

        if (aCardBitmap == null) {
            if (CommonUtility.hasMountedSDCard())
                aCardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cardholder_card_default);
            else
                aCardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cardholder_card_default_nosdcard);
        }
        mImageBitmap = aCardBitmap;
    }

    /**
     * Returns 1 when the contact update succeeds, even if image uploads fail; in that case it
     * flags mIsAnyUploadImageFailed and posts a -5018 toast. Other values are server codes or
     * -205. It stays 0 when login returns null or the update result has no entries.
     */
    private long saveToCloudAction(boolean isConflictContinue) {
        // The flag is reset here so that it reflects only the image uploads of this save.
        mIsAnyUploadImageFailed = false;    //Reset flag.
        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
        if (ptrCardModel != null) {
            // The main fields are rebuilt before the model is converted to a WSContact, so the
            // server receives the current values.
            WCXF_Utility.changeMainField(this, ptrCardModel);
        }

        // The photo image is written to, or removed from, the local repository before the cloud
        // sync; image index 0 refers to the ID photo.
        if (Global.mIsPhotoChange) {
            ptrCardModel = CommonUtility.getCardModel();
            if (ptrCardModel != null) {
                ContactImageRepoV110 imageRepo = ContactImageRepoV110.getInstance(this);
                if (ptrCardModel.mWCCardInfo.mPhotoImage != null)
                    imageRepo.createImage(ptrCardModel, "Photo.jpg");
                else
                    imageRepo.deleteImage(ptrCardModel.mWCCardInfo.mCardID, 0);
            }
        }

        long aRet = 0;
        // Modes 0 and 3 give a new card identical create and modified times. Mode 4 refreshes only
        // the modified time.
        if (Global.mEditorMode == 3 || Global.mEditorMode == 0) {
            // Set create date
            WCXF_CardModel ptrAddCardModel = CommonUtility.getCardModel();
            if (ptrAddCardModel != null) {
                ptrAddCardModel.mWCCardInfo.mCreateTime = CommonUtility.getBuildDateInfo();
                ptrAddCardModel.mWCCardInfo.mModifiedTime = ptrAddCardModel.mWCCardInfo.mCreateTime;
            }

        } else if (Global.mEditorMode == 4) {
            // Update Modify Time
            WCXF_CardModel ptrModModel = CommonUtility.getCardModel();
            if (ptrModModel != null) {
                ptrModModel.mWCCardInfo.mModifiedTime = CommonUtility.getBuildDateInfo();
            }
        }

        ptrCardModel = CommonUtility.getCardModel();
        WSContact wsContact = WSModelConvertV110.toWSContact(this, ptrCardModel);
        RestHelperV110 restHelper = RestHelperV110.getInstance(this);
        WSAccount_v101 wsAccount = AccountManagerV110.getInstance(this).getAccountInfo();
        // The account logs in on every save. A failed login returns its RetCode, and a null result
        // returns 0.
        WSServerResultV11 result = restHelper.login(wsAccount, this);
        if (result != null) {
            if (!result.Success) {
                aRet = result.RetCode;
            } else {
                WccUtilV110.getAndSaveGlobalSetting(this);

                // Update the contact
                WSUpdateContactInfo updateContactInfo = new WSUpdateContactInfo();
                updateContactInfo.Contact = wsContact;
                updateContactInfo.RowVersion = wsContact.RowVersion;
                // A conflict retry, or a contact with no row version, sends the update with
                // row-version checking turned off, so the server does not reject it as stale.
                if (isConflictContinue || updateContactInfo.RowVersion == null
                        || updateContactInfo.RowVersion.length() == 0) {
                    updateContactInfo.IgnoreRowVersion = true;
                    updateContactInfo.RowVersion = "IgnoreRowVersion";
                }
                WSContactRequest updateRequest = new WSContactRequest();
                updateRequest.Guid = wsContact.Guid;
                updateRequest.DoUpdate = updateContactInfo;
                WSMultiContactRequest updateRequests = new WSMultiContactRequest();
                updateRequests.RequestSet = new WSContactRequest[]{updateRequest};
                WSMultiContactResult updateResult = restHelper.doMultiContactOperation(1, updateRequests);
                if (updateResult != null && updateResult.ResultSet != null && updateResult.ResultSet.size() != 0) {
                    if (!updateResult.Success) {
                        aRet = updateResult.RetCode;
                    } else if (!updateResult.ResultSet.get(0).Success) {
                        // On -1002, a move into mSelectedGroupId is attempted. Even if that move
                        // succeeds, the method still returns the update's failure code, because
                        // only the update result decides success here.
                        if (updateResult.ResultSet.get(0).RetCode == -1002) {
                            // Move the contact to the selected category
                            PublicCategoryRepo repo = PublicCategoryRepo.getInstance(this);
                            // mSelectedGroupId must name a known category. A null result from the
                            // repo would throw on the permission check.
                            PublicCategory targetCategory = repo.getPublicCategory(mSelectedGroupId);
                            // A move is only allowed into a category with CardWrite permission.
                            // Otherwise -205 is returned before any move request is sent.
                            if ((targetCategory.permission & WSPermissionType.CardWrite) <= 0L) {
                                return -205L;
                            }
                            WSGuid targetCategoryGuid = new WSGuid(targetCategory.id);
                            WSMoveContactInfo moveContactInfo = new WSMoveContactInfo();
                            moveContactInfo.FromCategoryGuid = wsContact.CategoryGuid;
                            moveContactInfo.ToCategoryGuid = targetCategoryGuid;
                            WSContactRequest moveRequest = new WSContactRequest();
                            moveRequest.Guid = wsContact.Guid;
                            moveRequest.DoMove = moveContactInfo;
                            WSMultiContactRequest moveRequests = new WSMultiContactRequest();
                            moveRequests.RequestSet = new WSContactRequest[]{moveRequest};
                            WSMultiContactResult moveResult = restHelper.doMultiContactOperation(3, moveRequests);
                            // With no move result, the original update failure code is returned,
                            // so the caller sees why the update failed rather than a move status.
                            if (moveResult == null || moveResult.ResultSet == null || moveResult.ResultSet.size() == 0) {
                                aRet = updateResult.ResultSet.get(0).RetCode;
                                return aRet;
                            }
                            if (moveResult.ResultSet.get(0).RetCode == -706) {
                                aRet = moveResult.ResultSet.get(0).RetCode;
                                return aRet;
                            }
                        }
                        aRet = updateResult.ResultSet.get(0).RetCode;
                    } else {
                        // The row version from the update is stored on both the card model and
                        // wsContact, so a following move or save uses the current version.
                        ptrCardModel.mWCCardInfo.mRowVersion = wsContact.RowVersion = updateResult.ResultSet.get(0).RowVersion;

                        // The move is skipped when no group is selected or the contact is already
                        // in it. equals is called on mCategoryID, so it must not be null here.
                        if (mSelectedGroupId != null && mSelectedGroupId.length() != 0
                                && !ptrCardModel.mWCCardInfo.mCategoryID.equals(mSelectedGroupId)) {
                            // Move the contact to the selected category
                            PublicCategoryRepo repo = PublicCategoryRepo.getInstance(this);
                            PublicCategory targetCategory = repo.getPublicCategory(mSelectedGroupId);
                            if ((targetCategory.permission & WSPermissionType.CardWrite) <= 0L) {
                                return -205L;
                            }
                            WSGuid targetCategoryGuid = new WSGuid(targetCategory.id);
                            WSMoveContactInfo moveContactInfo = new WSMoveContactInfo();
                            moveContactInfo.FromCategoryGuid = wsContact.CategoryGuid;
                            moveContactInfo.ToCategoryGuid = targetCategoryGuid;
                            WSContactRequest moveRequest = new WSContactRequest();
                            moveRequest.Guid = wsContact.Guid;
                            moveRequest.DoMove = moveContactInfo;
                            WSMultiContactRequest moveRequests = new WSMultiContactRequest();
                            moveRequests.RequestSet = new WSContactRequest[]{moveRequest};
                            WSMultiContactResult moveResult = restHelper.doMultiContactOperation(3, moveRequests);
                            // A missing move result returns aRet while it is still 0. The images
                            // are then never uploaded, even though the update itself succeeded.
                            if (moveResult == null) {
                                return aRet;
                            }
                            if (moveResult.ResultSet == null || moveResult.ResultSet.size() == 0) {
                                return aRet;
                            }
                            if (!moveResult.Success) {
                                aRet = moveResult.RetCode;
                                return aRet;
                            }
                            // The local category fields and the row version change only after the
                            // server confirms the move, so the local copy keeps the server's
                            // state.
                            ptrCardModel.mWCCardInfo.mCategoryName = targetCategory.name;
                            ptrCardModel.mWCCardInfo.mCategoryID = targetCategory.id.toString();
                            wsContact.CategoryGuid = targetCategoryGuid;
                            ptrCardModel.mWCCardInfo.mRowVersion = wsContact.RowVersion = moveResult.ResultSet.get(0).RowVersion;
                            Global.mIsReloadData = true;
                        }
                        aRet = 1L;

                        // Upload the ID photo
                        int IDRet = 1;
                        // An existing ID photo is deleted in the cloud when it has been removed
                        // locally, and replaced otherwise. A new photo is added only when none
                        // existed before.
                        if (mIsAlreadyHaveIDPhoto) {
                            if (ptrCardModel.mWCCardInfo.mPhotoImage == null) {
                                IDRet = CommonUtility.deleteImageCloud(restHelper, getImageID(ptrCardModel, 0),
                                        mUploadImageResult);
                                // mUploadImageResult is read right after the delete call, so it
                                // must be non-null before saving. A result of 0 drops both the
                                // local file and its backup. Any other result puts the backup
                                // back.
                                if (mUploadImageResult.mIDPhotoResult == 0) {
                                    CommonUtility.deleteFiles(mIDPhotoImageFileName, mIDPhotoImageFileNameBackUp);
                                } else {
                                    CommonUtility.deleteFiles(mIDPhotoImageFileName);
                                    CommonUtility.restoreFiles(mIDPhotoImageFileNameBackUp);
                                }
                            } else {
                                IDRet = CommonUtility.updateImageCloud(this, restHelper, ptrCardModel,
                                        mUploadImageResult, 0);
                                determineImageExistenceAfterUpload(ptrCardModel, 0, mUploadImageResult);
                            }
                        } else if (ptrCardModel.mWCCardInfo.mPhotoImage != null) {
                            IDRet = CommonUtility.addImageCloud(this, restHelper, ptrCardModel, mUploadImageResult, 0);
                            determineImageExistenceAfterUpload(ptrCardModel, 0, mUploadImageResult);
                        }

                        // Upload the front image
                        int frontRet = 1;
                        if (ptrCardModel.mWCCardRecogInfo.mCardImageFront != null) {
                            // The modified status selects the cloud operation: 1 adds, 2 updates,
                            // and 0 means unchanged. Index 1 is the front image and 2 is the rear,
                            // matching the status passed to determineImageExistenceAfterUpload.
                            if (ptrCardModel.mFrontImageModifiedStatus == 1) {
                                frontRet = CommonUtility.addImageCloud(this, restHelper, ptrCardModel,
                                        mUploadImageResult, 1);
                                determineImageExistenceAfterUpload(ptrCardModel, 1, mUploadImageResult);
                            } else if (ptrCardModel.mFrontImageModifiedStatus == 2) {
                                frontRet = CommonUtility.updateImageCloud(this, restHelper, ptrCardModel,
                                        mUploadImageResult, 1);
                                determineImageExistenceAfterUpload(ptrCardModel, 1, mUploadImageResult);
                            } else if (ptrCardModel.mFrontImageModifiedStatus == 0) {
                                // For an unchanged image in a favourite category, the backup is
                                // restored and then its file is removed. Outside favourites, both
                                // the working copy and the backup are dropped.
                                if (CommonUtility.isFavCategory(this, mSelectedGroupId)) {
                                    CommonUtility.restoreFiles(mFrontImageFileNameBackUp);
                                    CommonUtility.deleteFiles(mFrontImageFileNameBackUp);
                                } else {
                                    CommonUtility.deleteFiles(mFrontImageFileName, mFrontImageFileNameBackUp);
                                }
                            }
                        }

                        // Upload the rear image
                        int rearRet = 1;
                        if (ptrCardModel.mWCCardRecogInfo.mCardImageRear != null) {
                            if (ptrCardModel.mRearImageModifiedStatus == 1) {
                                rearRet = CommonUtility.addImageCloud(this, restHelper, ptrCardModel,
                                        mUploadImageResult, 2);
                                determineImageExistenceAfterUpload(ptrCardModel, 2, mUploadImageResult);
                            } else if (ptrCardModel.mRearImageModifiedStatus == 2) {
                                rearRet = CommonUtility.updateImageCloud(this, restHelper, ptrCardModel,
                                        mUploadImageResult, 2);
                                determineImageExistenceAfterUpload(ptrCardModel, 2, mUploadImageResult);
                            } else if (ptrCardModel.mRearImageModifiedStatus == 0) {
                                if (CommonUtility.isFavCategory(this, mSelectedGroupId)) {
                                    CommonUtility.restoreFiles(mRearImageFileNameBackUp);
                                    CommonUtility.deleteFiles(mRearImageFileNameBackUp);
                                } else {
                                    CommonUtility.deleteFiles(mRearImageFileNameBackUp, mRearImageFileName);
                                }
                            }
                        }

                        // The messages for failed image uploads are joined with newlines into one
                        // toast. A failed upload does not change aRet, which stays 1.
                        String imageRetToast = "";
                        if (IDRet != 1) {
                            imageRetToast += getString(R.string.error_upload_idphoto_failed);
                            mIsAnyUploadImageFailed = true;
                        }
                        if (frontRet != 1) {
                            if (imageRetToast.length() != 0) {
                                imageRetToast += "\n";
                            }
                            imageRetToast += getString(R.string.error_upload_front_failed);
                            mIsAnyUploadImageFailed = true;
                        }
                        if (rearRet != 1) {
                            if (imageRetToast.length() != 0) {
                                imageRetToast += "\n";
                            }
                            imageRetToast += getString(R.string.error_upload_rear_failed);
                            mIsAnyUploadImageFailed = true;
                        }
                        if (imageRetToast != null && imageRetToast.length() != 0) {
                            // Messages are posted through mHandler because this method may run off
                            // the UI thread. mHandler must be set before saving.
                            mHandler.obtainMessage(-5018, imageRetToast).sendToTarget();
                        }

                        // The modified statuses are reset after each upload attempt, whether it
                        // succeeded or failed, so the next save treats both images as unchanged.
                        ptrCardModel.mRearImageModifiedStatus = 0;
                        ptrCardModel.mFrontImageModifiedStatus = 0;
                        CommonUtility.deleteFiles(mThumbImageBackUp, mThumbImage);
                        GoogleVolley.init(this);
                        if (aRet == 1L) {
                            Global.mIsReloadData = true;
                        }
                    }
                }
            }
        }
        return aRet;
    }

    // Keeps or restores the local image files depending on the upload result.
    private void determineImageExistenceAfterUpload(WCXF_CardModel card, int status,
                                                    ImagePreviewActivity.UploadImageResult uploadImageResult) {

        // The card's own category takes precedence. mSelectedGroupId is the fallback only when the
        // card has no category id.
        String categoryId = mSelectedGroupId;
        if (card.mWCCardInfo.mCategoryID != null && card.mWCCardInfo.mCategoryID.length() != 0) {
            categoryId = card.mWCCardInfo.mCategoryID;
        }

        // Only favourite categories keep local image files. After a success (result 0) the backup
        // is discarded; after a failure the backup replaces the new file. Other categories delete
        // both copies whatever the result.
        if (CommonUtility.isFavCategory(this, categoryId)) {
            switch (status) {
                case 0: {
                    if (uploadImageResult.mIDPhotoResult == 0) {
                        CommonUtility.deleteFiles(mIDPhotoImageFileNameBackUp);
                    } else if (uploadImageResult.mIDPhotoResult == -1) {
                        CommonUtility.deleteFiles(mIDPhotoImageFileName);
                        CommonUtility.restoreFiles(mIDPhotoImageFileNameBackUp);
                    }
                }
                break;
                case 1: {
                    if (uploadImageResult.mFrontResult == 0) {
                        CommonUtility.deleteFiles(mFrontImageFileNameBackUp);
                    } else if (uploadImageResult.mFrontResult == -1
                            || uploadImageResult.mFrontResult == -2) {
                        CommonUtility.deleteFiles(mFrontImageFileName);
                        CommonUtility.restoreFiles(mFrontImageFileNameBackUp);
                    }
                }
                break;
                case 2: {
                    if (uploadImageResult.mRearResult == 0) {
                        CommonUtility.deleteFiles(mRearImageFileNameBackUp);
                    } else if (uploadImageResult.mRearResult == -1
                            || uploadImageResult.mRearResult == -2) {
                        CommonUtility.deleteFiles(mRearImageFileName);
                        CommonUtility.restoreFiles(mRearImageFileNameBackUp);
                    }
                }
                break;
            }
        } else {
            switch (status) {
                case 0: {
                    CommonUtility.deleteFiles(mIDPhotoImageFileName, mIDPhotoImageFileNameBackUp);
                }
                break;
                case 1: {
                    CommonUtility.deleteFiles(mFrontImageFileName, mFrontImageFileNameBackUp);
                }
                break;
                case 2: {
                    CommonUtility.deleteFiles(mRearImageFileName, mRearImageFileNameBackUp);
                }
                break;
            }
        }
    }
}
