package com.zenvetia.bcr.worldcard.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.ClearableEditText;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.permissionsmanager.PermissionsResult;
import com.zenvetia.wcc.AccountManagerV110;
import com.zenvetia.wcc.model.PublicCategory;
import com.zenvetia.wcc.repo.ContactImageRepoV110;
import com.zenvetia.wcc.repo.ContactRepo;
import com.zenvetia.wcc.repo.PublicCategoryRepo;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImageInfo;
import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class NewEditorActivity extends Activity  {

	private int                           mFieldSource;
	private String mSelectedGroupId;
	private boolean mIsChangeCategory;
	private LinearLayout mProfileFrame;
	private String mIDPhotoImageFileName;
	private String mIDPhotoImageFileNameBackUp;
	private String mFrontImageFileName;
	private String mFrontImageFileNameBackUp;
	private String mRearImageFileName;
	private String mRearImageFileNameBackUp;
	private String mThumbImage;
	private String mThumbImageBackUp;
	private String mImageDir;
	private String mThumbDir;
	private ImagePreviewActivity.UploadImageResult mUploadImageResult;

	private boolean mIsChangeRemove;
	private boolean mIsChange;
	private static String mModifyData;
	private static String mCheckModify;
	private boolean mIsOtherChange;
	@SuppressLint("HandlerLeak")
	private Handler mHandler;

	class SaveDatabaseThread extends Thread {
		private boolean              ignoreRowVersion = false;
		
		public void setIgnoreRowVersion(boolean in_ignoreRowVersion)
		{
			this.ignoreRowVersion = in_ignoreRowVersion;
		}
		
		@Override
		public void run() {
			if (mHandler != null) {
				WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();

				// A card that has never been synced is saved to the local database only
				if (ptrCardModel != null && ptrCardModel.mWCCardInfo != null) {
					if (ptrCardModel.mWCCardInfo.mIsSync == 0)
						Global.mUpdateOption = 0;
				}

				// The layout is read into the model before the entries are removed and before
				// duplicate fields are filtered; the save then works on that filtered model.
				saveLayoutData();
				removeAllEntries();

				if (ptrCardModel != null) {
					WCXF_Utility.doDuplicateFieldsFilter(ptrCardModel);
				}

				// A fresh result has to exist before saving, because saveToDatabaseAction handles
				// an image only when its result code is 0.
				mUploadImageResult = new ImagePreviewActivity.UploadImageResult();

				// Any option other than 0, 1 or 2 sends no message, so the handler never gets
				// udm_save_finish.
				switch (Global.mUpdateOption) {
				case 0: {
					mHandler.obtainMessage(R.id.udm_save_finish, saveToDatabaseAction()).sendToTarget();
					break;
				}
				case 1: {
					mHandler.obtainMessage(R.id.udm_save_finish, saveToCloudAction(ignoreRowVersion)).sendToTarget();
					break;
				}
				case 2: {
					mHandler.obtainMessage(R.id.udm_save_finish, saveToCloudAndDatabaseAction(ignoreRowVersion)).sendToTarget();
					break;
				}
				}
			}
		}
	}

	private class NormalTextWatcher implements TextWatcher {
		public ClearableEditText mView;
		NormalTextWatcher(ClearableEditText aView) {
			mView = aView;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

	}

	private class NoSaveTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {

			removeAllEntries();

			JNISDK.FreeBinaryBitmap();
			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
			if (!Global.mIsInsertContact) {
				if (ptrCardModel != null && Global.mBackupCardModel != null) {
					// If the current card id differs from the backup's, the edit is thrown away
					// along with its image files; otherwise the backup model takes the current
					// card's place.
					if (!Global.mBackupCardModel.mWCCardInfo.mCardID.equals(ptrCardModel.mWCCardInfo.mCardID)) {
						CommonUtility.deleteFiles(
								mFrontImageFileName,
								mRearImageFileName,
								mRearImageFileNameBackUp,
								mRearImageFileNameBackUp,
								mIDPhotoImageFileName,
								mIDPhotoImageFileNameBackUp
						);
						CommonUtility.clearCardModel(Global.mCardModelIndex);
					} else {
						if( ptrCardModel.mWSImageInfos != null &&
								ptrCardModel.mWSImageInfos.size( ) != 0 ) {
							// The current image infos are copied to the backup so that, after a
							// discard, the backup still lists the server-side images.
							Global.mBackupCardModel.mWSImageInfos = new ArrayList<WSContactImageInfo>(ptrCardModel.mWSImageInfos);
						}
						// Both image-modified flags are reset so the restored backup does not
						// count as having changed images.
						Global.mBackupCardModel.mFrontImageModifiedStatus = 0;
						Global.mBackupCardModel.mRearImageModifiedStatus = 0;
						CommonUtility.clearCardModel(Global.mCardModelIndex);
						Global.mCardModel.add(Global.mBackupCardModel);

						WCXF_Utility.backupCardModel(Global.mBackupCardModel);
						CommonUtility.restoreAllImages(NewEditorActivity.this);
					}
			}
			} else {
				CommonUtility.deleteFiles(
						mFrontImageFileName,
						mRearImageFileName,
						mRearImageFileNameBackUp,
						mRearImageFileNameBackUp,
						mIDPhotoImageFileName,
						mIDPhotoImageFileNameBackUp
				);
				CommonUtility.clearCardModel(Global.mCardModelIndex);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Dialog 118 stays up while the discard runs in the background and is removed just
			// before the activity finishes.
			showDialog(118);
		}

		@Override
		protected void onPostExecute(Void result) {
			removeDialog(118);
			finish();
		}
	}

	private static final class EditEntry extends EditorAdapter.Entry {
		public int mKeyListener;
		public NewEditorActivity mActivity = null;
		public View mView = null;
		public String mHint1 = "";
		public String mHint2 = "";
		public String mHint3 = "";
		public String mHint4 = "";
		public String mHint5 = "";
		public String mHint6 = "";
		public String mHint7 = "";
		public String mHint8 = "";
		public String mHint9 = "";
		public int mFieldSubtype = -1;
		public int mLines = 1;
		public int mFieldID = 0;
		public int mFieldSource = 0;
		public boolean mIsExpand = false;
		public boolean mIsExport = true;
		public int mLeft = -1;
		public int mTop = -1;
		public int mRight = -1;
		public int mBottom = -1;
		public String mOrganizationID = null;
		public WCXF_CardModel.WCCardField mCompanyField;
		public WCXF_CardModel.WCCardField mDepartmentField;
		public WCXF_CardModel.WCCardField mJobTitleField;

		public EditEntry(NewEditorActivity aActivity, String aLabel, int aFieldType,
				WCXF_CardModel.WCCardField aCompany, WCXF_CardModel.WCCardField aDepartment,
				WCXF_CardModel.WCCardField aJobTitle) {
			mActivity = aActivity;
			mButtonLabel = aLabel;
			mFieldType = aFieldType;
			// The organization id is taken from the first available field
			if (mOrganizationID == null && aCompany != null) {
				mOrganizationID = aCompany.mData11;
			} else if (mOrganizationID == null && aDepartment != null) {
				mOrganizationID = aDepartment.mData11;
			} else if (mOrganizationID == null && aJobTitle != null) {
				mOrganizationID = aJobTitle.mData11;
			}
			mCompanyField = aCompany;
			mDepartmentField = aDepartment;
			mJobTitleField = aJobTitle;
		}

		public EditEntry(NewEditorActivity aActivity, String aLabel, int aFieldType, String aData, int aFieldID,
				int aFieldSource, int aLeft, int aTop, int aRight, int aBottom) {
			mActivity = aActivity;
			mButtonLabel = aLabel;
			mFieldType = aFieldType;
			mData1 = aData;
			mFieldID = aFieldID;
			mFieldSource = aFieldSource;
			mLeft = aLeft;
			mTop = aTop;
			mRight = aRight;
			mBottom = aBottom;
		}
	}

	private void toast(String aMessage) {
		Toast.makeText(this, aMessage, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns the Guid of the first image of the given type, or an empty string if there is none;
	 * a null image list throws.
	 */
	private String getImageID(WCXF_CardModel ptrModel, int aImageType) {
		String id = "";
		for (WSContactImageInfo imageInfo : ptrModel.mWSImageInfos)
			if (aImageType == imageInfo.ImageType) {
				id = imageInfo.Guid.Guid;
				break;
			}
		return id;
	} // getImageID

	/**
	 * The database save runs only when the cloud save returned 1, so a cloud failure code is
	 * passed back unchanged and nothing is written locally.
	 */
	private long saveToCloudAndDatabaseAction(boolean ignoreRowVersion) {
		long retCode = saveToCloudAction(ignoreRowVersion);

		if (retCode == 1) {
			retCode = saveToDatabaseAction();
		}
		
		return retCode;
	}

	private long saveToDatabaseAction() {
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
		

		// These paths are built before the null check below, so a null card model throws here and
		// the later ptrCardModel null checks in this method are never reached with null.
		mIDPhotoImageFileName = mImageDir + ptrCardModel.mWCCardInfo.mCardID + "Photo.jpg";
		mIDPhotoImageFileNameBackUp = mImageDir + ptrCardModel.mWCCardInfo.mCardID + "Photo_Back_Up.jpg";
		mFrontImageFileName = mImageDir + ptrCardModel.mWCCardInfo.mCardID + "Front.jpg";
		mFrontImageFileNameBackUp = mImageDir + ptrCardModel.mWCCardInfo.mCardID + "Front_Back_Up.jpg";
		mRearImageFileName = mImageDir + ptrCardModel.mWCCardInfo.mCardID + "Back.jpg";
		mRearImageFileNameBackUp = mImageDir + ptrCardModel.mWCCardInfo.mCardID + "Back_Back_Up.jpg";
		mThumbImage = mThumbDir + ptrCardModel.mWCCardInfo.mCardID + "_thumb.jpg";
		mThumbImageBackUp = mThumbDir + ptrCardModel.mWCCardInfo.mCardID + "_thumb_Back_Up.jpg";	

		final ContactImageRepoV110 repo = ContactImageRepoV110.getInstance(this);
		if (ptrCardModel != null)
			WCXF_Utility.changeMainField(NewEditorActivity.this, ptrCardModel);
		// Image types: 0 = photo, 1 = front, 2 = back
		if (mUploadImageResult != null && mUploadImageResult.mIDPhotoResult ==
			0 && ptrCardModel != null) {
			if (ptrCardModel.mWCCardInfo.mPhotoImage != null) {
				repo.createImage(ptrCardModel, "Photo.jpg");
				CommonUtility.deleteFiles(mIDPhotoImageFileNameBackUp);
			} else {
				repo.deleteImage(ptrCardModel.mWCCardInfo.mCardID, 0);
				CommonUtility.deleteFiles(mIDPhotoImageFileNameBackUp);
			}
		}
		if (mUploadImageResult!= null && mUploadImageResult.mFrontResult == 0) {
			if (ptrCardModel.mWCCardRecogInfo.mCardImageFront != null) {
				repo.createImage(ptrCardModel, "Front.jpg");
				CommonUtility.deleteFiles(mFrontImageFileNameBackUp);
			} else {
				repo.deleteImage(ptrCardModel.mWCCardInfo.mCardID, 1);
				CommonUtility.deleteFiles(mFrontImageFileNameBackUp);
			}
		}
		
		if (mUploadImageResult!= null && mUploadImageResult.mRearResult == 0) {
			if (ptrCardModel.mWCCardRecogInfo.mCardImageRear != null) {
				repo.createImage(ptrCardModel, "Back.jpg");
				CommonUtility.deleteFiles(mRearImageFileNameBackUp);
			} else {
				repo.deleteImage(ptrCardModel.mWCCardInfo.mCardID, 2);
				CommonUtility.deleteFiles(mRearImageFileNameBackUp);
			}
		}

		// ret stays -1 unless one of the database calls below sets it, and -1 is what makes this
		// method return 0.
		long ret = -1;
		// updateFieldToDatabase runs only outside modes 0 and 3, and in mode 1 only in card-holder
		// mode; its result is overwritten whenever the database below opens.
		if ((Global.mCardHolderMode || Global.mEditorMode != 1)
				&& Global.mEditorMode != 3 && Global.mEditorMode != 0) {
			ret = WCXF_Utility.updateFieldToDatabase(this);
		}

		// Modes 0 and 3 give a new card the same create and modified time, and mode 4 updates only
		// the modified time.
		if (Global.mEditorMode == 3
				|| Global.mEditorMode == 0) {
			if (ptrCardModel != null) {
				ptrCardModel.mWCCardInfo.mCreateTime = CommonUtility.getBuildDateInfo();
				ptrCardModel.mWCCardInfo.mModifiedTime = ptrCardModel.mWCCardInfo.mCreateTime;
			}
		} else if (Global.mEditorMode == 4) {
			if (ptrCardModel != null) {
				ptrCardModel.mWCCardInfo.mModifiedTime = CommonUtility.getBuildDateInfo();
			}
		}

		SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(this, true);

		if (mySQL != null) {

			ret = WCXF_Utility.saveFieldToDatabase(NewEditorActivity.this, mySQL, ptrCardModel, false, null, false, false);

			if (ptrCardModel != null) {
				WCXF_Utility.saveFieldBatchToDatabase(this, mySQL, ptrCardModel);

				// Editor modes 4 and 1 drop the card's batch records and binary file
				if (Global.mEditorMode == 4
						|| Global.mEditorMode == 1) {
					WCXF_Utility.deleteCardOnBatchTable(mySQL, ptrCardModel.mWCCardInfo.mCardID);
					WCXF_Utility.deleteCardFiledsOnBatchTable(mySQL, ptrCardModel.mWCCardInfo.mCardID);

					try {
						CommonUtility.deleteBinaryFile(this.getBaseContext(), ptrCardModel.mWCCardInfo.mCardID);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		ContactRepo cntRepo = ContactRepo.getInstance(this);

		if (mSelectedGroupId != null && mSelectedGroupId.length() != 0) {
			if (ptrCardModel != null) {
				cntRepo.setPubCateGuid(ptrCardModel.mWCCardInfo.mCardID, mSelectedGroupId);
			}
		}

		CommonUtility.deleteFiles(mThumbImageBackUp);
		// In mode 3, and in mode 1 outside card-holder mode, the model is just cleared; in every
		// other case it is rebuilt from the saved record, so the editor state reflects what was
		// actually stored.
		if (((Global.mCardHolderMode == false)
				&& (Global.mEditorMode == 1))
				|| (Global.mEditorMode == 3))
			CommonUtility.clearCardModel(Global.mCardModelIndex);
		else {
			if (ptrCardModel != null) {
				// Reload the saved card into a fresh model
				String cardId = ptrCardModel.mWCCardInfo.mCardID;
				CommonUtility.clearCardModel(Global.mCardModelIndex);
				
				Global.mCardModel.add(new WCXF_CardModel());

				// The owner name must be set on the fresh model before queryCardRecord fills it.
				CommonUtility.getCardModel().mWCCardInfo.mOwnerName = AccountManagerV110.getInstance(this).getOldAccountName();
				WCXF_Utility.queryCardRecord(this, cardId);
				
				String mImageDirectory = CommonUtility.getStorageCardDirectory(this);
				WCXF_Utility.readItemImage(mImageDirectory, cardId);
				WCXF_Utility.readItemImageInfo(this, cardId);
			}		
		}
		
		// Mode 0 also flags a new contact; any successful save flags the list for reload and
		// returns 1, and a failure returns 0.
		if (ret != -1) {
			if (Global.mUpdateOption == 0) {
				Global.mAddNewContact = true;
			}
			Global.mIsReloadData = true;
			return 1;
		}
		else {
			return 0;
		}
	}

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aIntentData) {
		super.onActivityResult(aRequestCode, aResultCode, aIntentData);

		if (aResultCode == RESULT_OK) {
			switch (aRequestCode) {
				case 201: {                                             // Group assigned
					if (aIntentData != null) {
						String selectedGroupId = aIntentData.getStringExtra("SelectedGroupId");

						PublicCategoryRepo myCateRepo = PublicCategoryRepo.getInstance(this);
						PublicCategory myCategory = myCateRepo.getPublicCategory(selectedGroupId);
						String groupName = getResources().getString(R.string.editor_group_label) + ":" + myCategory.name;
						WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
							// The category name is written to the model before the id comparison,
							// and the comparison sets mIsChangeCategory only when the chosen group
							// differs from the stored one.
							ptrCardModel.mWCCardInfo.mCategoryName = myCategory.name;

							mSelectedGroupId = selectedGroupId;
							if (!ptrCardModel.mWCCardInfo.mCategoryID.equals(mSelectedGroupId)) {
								mIsChangeCategory = true;
							}

							// This broadcast tells sync listeners that this card's data changed.
							Intent localIntent = new Intent("com.zenvetia.wcc.SyncManager.BROADCAST");
							localIntent.putExtra("com.zenvetia.wcc.SyncManager.STATUS", "Progress");
							localIntent.putExtra("com.zenvetia.wcc.SyncManager.UUID", ptrCardModel.mWCCardInfo.mCardID);
							localIntent.putExtra("com.zenvetia.wcc.SyncManager.DATACHANGED", true);

							LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
							// Entries are saved before the sections are rebuilt so that text typed
							// so far is not lost.
							saveLayoutData();
							setupSections();
							loadFieldListLayouts();
					}
					break;
				}

				case 2200: {                                            // Photo selected
						if (aIntentData == null) {
							break;
						}
						Uri uri = aIntentData.getData();

						// An unusable URI returns without showing the failure toast, unlike the
						// other failure paths below.
						if (uri == null || uri.getLastPathSegment() == null) {
							return;
						}

						String fileName = BitmapUtility.getFilePathFromUri(getContentResolver(), uri);
						boolean result = false;

						if (fileName != null) {
							// The extension check ignores case, so only paths ending in JPG or
							// JPEG are loaded.
							fileName = fileName.toUpperCase();
							if (fileName.endsWith("JPG") || fileName.endsWith("JPEG")) {
								result = BitmapUtility.loadJpgFile(this, aIntentData, 1003);
								if (result) {
									Intent intent = new Intent(this, SelectImageActivity.class);
									if (intent != null) {
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										// SelectImageActivity reports back under 2400, where the
										// photo preview is refreshed.
										startActivityForResult(intent, 2400);
										break;
									}
								}
							}
						}
						toast(getResources().getString(R.string.image_preview_load_jpg_failed));
						break;
				}

				case 2400: {                                            // Photo process done
					try {
						// The JPEG buffer is released as soon as processing returns, even if no
						// photo was produced.
						Global.mJpegData = null;

						WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();

						if (ptrCardModel == null || ptrCardModel.mWCCardInfo.mPhotoImage == null)
							break;

						ImageView temp = (ImageView) mProfileFrame.findViewById(R.id.imageView_Profile);
						Bitmap btemp = null;
						try {
							byte[] photoData = ptrCardModel.mWCCardInfo.mPhotoImage;
							if (photoData != null) {
								btemp = BitmapUtility.loadBitmapFromData(
										ptrCardModel.mWCCardInfo.mPhotoImage,
										(int) getResources().getDimension(R.dimen.width_cardditor_profile),
										(int) getResources().getDimension(R.dimen.height_cardeditor_profile));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (btemp != null) {
							temp.setImageBitmap(btemp);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}

				case 2013: {
					// response from Permissions manager
					Log.d("EditorPermissionLog", "onActivityResult PERMISSIONS_MANAGER_REQUESTCODE");
					if (aIntentData != null) {
						int result = aIntentData.getExtras().getInt("ActivityPermissionsResultStatus");
						switch (result) {
							case 1:
								doOpenCameraAction();
								break;
							case 0:
								boolean isAllGranted = true;
								PermissionsResult mPermissionsResult = (PermissionsResult) aIntentData.getSerializableExtra("PermissionsResultStatus");
								// Only the first mRequestNumber entries are checked, and a single
								// refusal is enough to leave the camera closed.
								for (int i = 0; i < mPermissionsResult.mRequestNumber; i++) {
									if (!mPermissionsResult.mIsGranted.get(i))
										isAllGranted = false;
								}

								PreferenceInfo.getInstance().setPermissionsGranted(this, isAllGranted);
								Log.d("EditorPermissionLog", "onActivityResult isAllGranted: " + isAllGranted);
								if (isAllGranted) {
									PreferenceInfo.getInstance().setCameraPermissions(this, true);
									doOpenCameraAction();
								}
								break;
							default:
								break;
						}
					}
					break;
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
		boolean            ret = true;

		if (aKeyCode == KeyEvent.KEYCODE_BACK) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			}

			saveLayoutData();
			// Before comparing, every literal "null" is removed from the current snapshot, so a
			// field that was null and a field that is empty count as the same and do not by
			// themselves mark the card as changed.
			mCheckModify = mCheckModify.replace("null", "");
			if (!mCheckModify.equals(mModifyData) || mIsChangeCategory || mIsChangeRemove)
				mIsChange = true;
			else
				mIsChange = false;

			// The confirm dialog always appears in editor modes 1 and 3, even with no edits;
			// otherwise it appears only if the photo, the category, a removal or some other
			// flagged state changed.
			if (Global.mIsPhotoChange || mIsOtherChange ||mIsChange || Global.mEditorMode == 1 || Global.mEditorMode == 3){
				showDialog(5);
			} else {
				removeAllEntries();
				finish();
			}
		}
		else if (aKeyCode == KeyEvent.KEYCODE_SEARCH)
			;
		else {
			ret = super.onKeyDown(aKeyCode, aEvent);
		}
		return ret;
	}
}
