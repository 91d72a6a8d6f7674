package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class EditorActivity extends Activity {
	private EditText mNamePrefixView = null;
	private EditText mNameGivenView = null;
	private EditText mNameMiddleView = null;
	private EditText mNameFamilyView = null;
	private EditText mNameSuffixView = null;
	private EditText mNamePhoneticGivenView = null;
	private EditText mNamePhoneticMiddleView = null;
	private EditText mNamePhoneticFamilyView = null;
	private EditText mNameNickView = null;
	private int mMinHeightExpand = 40;
	private LinearLayout mImageLayout = null;
	private ImageView mFieldImage = null;
	private Bitmap mFieldBitmap = null;
	private Rect mFieldRect = new Rect();
	private int mFieldSource = 0;
	private LinearLayout mFieldLayout = null;
	private boolean mIsNameMore = false;
	private boolean mIsChange = false;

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


	/**
	 * Updating the main name field. If any of the values of the detailed name
	 * fields are changed from the original values, then the main name field
	 * will be updated to synchronize with those values.
	 * 
	 * @param aFieldInfo
	 *            Name field to be updated.
	 */
    private void updateNameField(WCXF_CardModel.WCCardField aFieldInfo) {
		String getData = mNameGivenView.getText().toString();
		boolean isHaveData = (getData.length() > 0) ? true : false;

		if (getData != null && aFieldInfo.mData2 != null
				&& aFieldInfo.mData2.compareTo(getData) != 0) {
			aFieldInfo.mData2 = getData;
			mIsChange = true;
		}

		getData = mNameFamilyView.getText().toString();
		if (!isHaveData) {
			isHaveData = (getData.length() > 0) ? true : false;
		}

		if (getData != null && aFieldInfo.mData4 != null
				&& aFieldInfo.mData4.compareTo(getData) != 0) {
			aFieldInfo.mData4 = getData;
			mIsChange = true;
		}

		if (mNameNickView != null) {
			getData = mNameNickView.getText().toString();
		} else {
			getData = "";
		}

		if (!isHaveData) {
			isHaveData = (getData.length() > 0) ? true : false;
		}

		if (getData != null && aFieldInfo.mData9 != null
				&& aFieldInfo.mData9.compareTo(getData) != 0) {
			aFieldInfo.mData9 = getData;
			mIsChange = true;
		}
		
		if (mNamePhoneticGivenView != null) {
			getData = mNamePhoneticGivenView.getText().toString();

			if (!isHaveData) {
				isHaveData = (getData.length() > 0) ? true : false;
			}

			if (getData != null && aFieldInfo.mData6 != null
					&& aFieldInfo.mData6.compareTo(getData) != 0) {
				aFieldInfo.mData6 = getData;
				mIsChange = true;
			}
		}
		if (mNamePhoneticFamilyView != null) {
			getData = mNamePhoneticFamilyView.getText().toString();

			if (!isHaveData) {
				isHaveData = (getData.length() > 0) ? true : false;
			}

			if (getData != null && aFieldInfo.mData8 != null
					&& aFieldInfo.mData8.compareTo(getData) != 0) {
				aFieldInfo.mData8 = getData;
				mIsChange = true;
			}
		}

		// With the extra name rows hidden, prefix, middle and suffix are not read from views.
		// Their stored values still count toward isHaveData, so those fields must not be null
		// here.
		if (mIsNameMore) {
			getData = mNamePrefixView.getText().toString();
			if (!isHaveData) {
				isHaveData = (getData.length() > 0) ? true : false;
			}
			// Unlike the fields above, mData1, mData3, mData5 and mData7 are not null-checked. A
			// null stored value would throw NullPointerException.
			if (getData != null && aFieldInfo.mData1.compareTo(getData) != 0) {
				aFieldInfo.mData1 = getData;
				mIsChange = true;
			}

			if (mNameMiddleView != null) {
				getData = mNameMiddleView.getText().toString();
				if (!isHaveData) {
					isHaveData = (getData.length() > 0) ? true : false;
				}
				if (getData != null && aFieldInfo.mData3.compareTo(getData) != 0) {
					aFieldInfo.mData3 = getData;
					mIsChange = true;
				}
			}

			getData = mNameSuffixView.getText().toString();
			if (!isHaveData) {
				isHaveData = (getData.length() > 0) ? true : false;
			}
			if (getData != null && aFieldInfo.mData5.compareTo(getData) != 0) {
				aFieldInfo.mData5 = getData;
				mIsChange = true;
			}

			if (mNamePhoneticMiddleView != null) {
				getData = mNamePhoneticMiddleView.getText().toString();
				if (!isHaveData) {
					isHaveData = (getData.length() > 0) ? true : false;
				}
				if (getData != null && aFieldInfo.mData7.compareTo(getData) != 0) {
					aFieldInfo.mData7 = getData;
					mIsChange = true;
				}
			}

		} else {
			getData = aFieldInfo.mData1;
			if (!isHaveData) {
				isHaveData = (getData.length() > 0) ? true : false;
			}

			getData = aFieldInfo.mData3;
			if (!isHaveData) {
				isHaveData = (getData.length() > 0) ? true : false;
			}

			getData = aFieldInfo.mData5;
			if (!isHaveData) {
				isHaveData = (getData.length() > 0) ? true : false;
			}
		}

		if (isHaveData) {
			// Combined name
			getData = WCXF_Utility.getCombinedName(aFieldInfo.mData2,
					aFieldInfo.mData3, aFieldInfo.mData4, PreferenceInfo
							.getInstance().getIndexByName(this),
					PreferenceInfo.getInstance().getIndexByEastName(this));
			if (getData != null && aFieldInfo.mFieldValue.compareTo(getData) != 0) {
				aFieldInfo.mFieldValue = getData;
			}

			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
			// The card summary is refreshed only when the display name differs. If only a name
			// part changed but the combined name stayed the same, mFirstName, mMiddleName and
			// mLastName are not updated.
			if (ptrCardModel != null
					&& ptrCardModel.mWCCardInfo.mDisplayName
							.compareTo(aFieldInfo.mFieldValue) != 0) {
				ptrCardModel.mWCCardInfo.mDisplayName = aFieldInfo.mFieldValue;
				ptrCardModel.mWCCardInfo.mFirstName = aFieldInfo.mData2;
				ptrCardModel.mWCCardInfo.mMiddleName = aFieldInfo.mData3;
				ptrCardModel.mWCCardInfo.mLastName = aFieldInfo.mData4;
			}
		} else {
			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
			// The summary is cleared only when removeMainName reports that it removed something.
			if (ptrCardModel != null && WCXF_Utility.removeMainName(ptrCardModel)) {
				ptrCardModel.mWCCardInfo.mDisplayName = "";
				ptrCardModel.mWCCardInfo.mFirstName = "";
				ptrCardModel.mWCCardInfo.mMiddleName = "";
				ptrCardModel.mWCCardInfo.mLastName = "";
			}
		}
	}

	/**
	 * Saves latest data entered by the user to
	 * {@link com.zenvetia.bcr.worldcard.model.Global#mCardModel}.
	 */
	private void saveLayoutData() {
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();

		if (ptrCardModel != null) {
			// The second argument is the card model index and the third is the field type each
			// list maps to. These type codes must match those used in buildViews and
			// foundMainField.
			saveEntries(mNameEntries, 0, 1);
			saveEntries(mPhoneEntries, 0, 6);
			saveEntries(mEmailEntries, 0, 7);
			saveEntries(mAddressEntries, 0, 3);
			saveEntries(mWebEntries, 0, 8);
			saveEntries(mImEntries, 0, 9);
			saveEntries(mOrganizationEntries, 0, 100);
			saveEntries(mDateEntries, 0, 10);
			saveEntries(mSexEntries, 0, 12);
			saveEntries(mNoteEntries, 0, 11);
			saveEntries(mCustomEntries, 0, 1000);
			saveEntries(mNickNameEntries, 0, 15);
			// Birthday field
			saveEntries(mBirthdayEntries, 0, 16);
			// Unified Business Number
			saveEntries(mUnifiedBusinessNumberEntries, 0, 14);
			// Runs after all entries are saved, so the East Asian name check and main field
			// selection see the final field values.
			replaceMainNameField(ptrCardModel);
			foundMainField(0);
		}
	}

	/**
	 * It is used for selecting and replacing the most suitable main name field.
	 * 
	 * @param ptrCardModel
	 *            Card instance to be updated.
	 */
	private void replaceMainNameField(WCXF_CardModel ptrCardModel) {
		// The first Type 1 (name) field containing a CJK unified ideograph (U+4E00 to U+9FA5)
		// becomes the main name and is moved to index 0. The loop breaks right after the remove
		// and add, because continuing to iterate the modified list would throw
		// ConcurrentModificationException.
		for (WCXF_CardModel.WCCardField ptrField : ptrCardModel.mWCCardField) {
			if (ptrField.mFieldType == 1) {
				// If EAST name exists always replace the main name with it.
				String data = ptrField.mFieldValue;
				boolean isEastName = false;
				for (int index = 0; index < data.length(); index++) {
					if (data.charAt(index) >= 0x4E00 && data.charAt(index) <= 0x9fa5) {
						isEastName = true;
						break;
					}
				}
				if (isEastName) {
					WCXF_CardModel.WCCardField mainFieldInfo = WCXF_Utility
							.getMainName(ptrCardModel);
					if (mainFieldInfo != null) {
						mainFieldInfo.mIsMain = false;
					}

					ptrCardModel.mWCCardField.remove(ptrField);
					ptrField.mIsMain = true;
					ptrCardModel.mWCCardInfo.mDisplayName = ptrField.mFieldValue;
					ptrCardModel.mWCCardInfo.mFirstName = ptrField.mData2;
					ptrCardModel.mWCCardInfo.mMiddleName = ptrField.mData3;
					ptrCardModel.mWCCardInfo.mLastName = ptrField.mData4;
					ptrCardModel.mWCCardField.add(0, ptrField);
					break;
				}
			}
		}
	}

	/**
	 * It is used for updating the main field of specified card model.
	 * 
	 * @param aCardModelIndex
	 *            Index of card instance to be updated.
	 */
    private void foundMainField(int aCardModelIndex) {
		boolean isMainBaseAddress = false;
		boolean isMainBaseCompany = false;
		boolean isMainBaseName = false;

		// Ensures the card has one main exported address (type 3), company (type 2) and name (type
		// 1). The first pass records which main fields already exist. The second pass promotes the
		// first exported field of each missing type and sets mIsChange.
		WCXF_CardModel ptrCardModel = Global.mCardModel.get(aCardModelIndex);
		for (WCXF_CardModel.WCCardField ptrFieldInfo : ptrCardModel.mWCCardField) {
			if (ptrFieldInfo.mFieldType == 3
					&& ptrFieldInfo.mIsMain && ptrFieldInfo.mIsExport) {
				isMainBaseAddress = true;
				continue;
			} else if (ptrFieldInfo.mFieldType == 2
					&& ptrFieldInfo.mIsMain && ptrFieldInfo.mIsExport) {
				isMainBaseCompany = true;
				continue;
			} else if (ptrFieldInfo.mFieldType == 1
					&& ptrFieldInfo.mIsMain && ptrFieldInfo.mIsExport) {
				isMainBaseName = true;
				continue;
			}
		}

		if (!isMainBaseAddress || !isMainBaseCompany || !isMainBaseName) {
			for (WCXF_CardModel.WCCardField ptrFieldInfo : ptrCardModel.mWCCardField) {
				if (!isMainBaseAddress
						&& ptrFieldInfo.mFieldType == 3
						&& ptrFieldInfo.mIsExport) {
					isMainBaseAddress = true;
					mIsChange = true;
					ptrFieldInfo.mIsMain = true;
					ptrCardModel.mWCCardInfo.mDisplayAddress = WCXF_Utility
							.getCombinedAddress(
									ptrFieldInfo,
									ptrCardModel.mWCCardInfo.mCardFrontRecogLang,
									ptrCardModel.mWCCardInfo.mCardRearRecogLang);
				}

				if (!isMainBaseCompany
						&& ptrFieldInfo.mFieldType == 2
						&& ptrFieldInfo.mIsExport) {
					isMainBaseCompany = true;
					mIsChange = true;
					ptrFieldInfo.mIsMain = true;
					ptrCardModel.mWCCardInfo.mDisplayCompany = ptrFieldInfo.mFieldValue;
				}

				if (!isMainBaseName
						&& ptrFieldInfo.mFieldType == 1
						&& ptrFieldInfo.mIsExport) {
					isMainBaseName = true;
					mIsChange = true;
					ptrFieldInfo.mIsMain = true;

					// Combined name
					ptrFieldInfo.mFieldValue = WCXF_Utility.getCombinedName(
							ptrFieldInfo.mData2, ptrFieldInfo.mData3,
							ptrFieldInfo.mData4, PreferenceInfo.getInstance()
									.getIndexByName(this), PreferenceInfo
									.getInstance().getIndexByEastName(this));
					ptrCardModel.mWCCardInfo.mDisplayName = ptrFieldInfo.mFieldValue;
					ptrCardModel.mWCCardInfo.mFirstName = ptrFieldInfo.mData2;
					ptrCardModel.mWCCardInfo.mMiddleName = ptrFieldInfo.mData3;
					ptrCardModel.mWCCardInfo.mLastName = ptrFieldInfo.mData4;
				}
			}
		}

		if (!isMainBaseAddress) {
			ptrCardModel.mWCCardInfo.mDisplayAddress = "";
		}
		if (!isMainBaseCompany) {
			ptrCardModel.mWCCardInfo.mDisplayCompany = "";
		}
		// With no exported name field, the display name and name parts are blanked. The middle
		// name is left unchanged here.
		if (!isMainBaseName) {
			ptrCardModel.mWCCardInfo.mDisplayName = "";
			ptrCardModel.mWCCardInfo.mFirstName = "";
			ptrCardModel.mWCCardInfo.mLastName = "";
		}
	}

	/**
	 * Creates and attaches associated views to their appropriate container
	 * views.
	 */
    private void buildViews() {
		mFieldLayout.removeAllViews();

		// Building each different section of card fields .
		buildViewsForSection(mNameEntries, 1, getResources().getString(R.string.common_name_label));

		buildViewsForSection(mPhoneEntries, 6, getResources().getString(R.string.common_phone_label));

		buildViewsForSection(mEmailEntries, 7, getResources().getString(R.string.common_email_label));

		buildViewsForSection(mImEntries, 9, getResources().getString(R.string.common_im_label));

		buildViewsForSection(mAddressEntries, 3, getResources().getString(R.string.editor_separator_address));

		buildViewsForSection(mWebEntries, 8, getResources().getString(R.string.common_website_label));

		buildViewsForSection(mOrganizationEntries, 100, getResources().getString(R.string.common_organization_label));

		buildViewsForSection(mBirthdayEntries, 16, getResources().getString(R.string.common_birthday_label));

		buildViewsForSection(mDateEntries, 10, getResources().getString(R.string.editor_separator_date));

		buildViewsForSection(mUnifiedBusinessNumberEntries, 14, getResources().getString(R.string.editor_hint_corporate_number_label));

		buildViewsForSection(mNickNameEntries, 15, getResources().getString(R.string.common_nickname_label));

		buildViewsForSection(mCustomEntries, 1000, getResources().getString(R.string.common_custom_label));

		buildViewsForSection(mNoteEntries, 11, getResources().getString(R.string.common_notes_label));

		// The field image is shown only in editor modes 1 and 4, or in mode 5 outside card holder
		// mode. The rectangle must be strictly positive here, which is stricter than the check in
		// setFieldImage.
		if ((Global.mEditorMode == 1
				|| Global.mEditorMode == 4 || (!Global.mCardHolderMode && Global.mEditorMode == 5))) {
			if (mFieldRect.left > 0 && mFieldRect.top > 0 && mFieldRect.right > 0
					&& mFieldRect.bottom > 0) {
				setFieldImage(mFieldRect.left, mFieldRect.top,
						mFieldRect.right, mFieldRect.bottom, mFieldSource);
			}
		}
	}

	/**
	 * Shows a clip of the scanned card behind the edited field. A field source of 0 or any
	 * negative coordinate hides the image panel instead. Coordinates are in recognition units and
	 * are multiplied by the side's zoom size before clipping.
	 */
	private void setFieldImage(int aLeft, int aTop, int aRight, int aBottom,
                               int aFieldSource) {
		if (aLeft >= 0 && aTop >= 0 && aRight >= 0 && aBottom >= 0
				&& aFieldSource != 0) {
			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
			if (ptrCardModel != null) {
				int[] bitmapInfo = new int[2];
				int zoomSize = 0;

				// Source 2 means the rear image; anything else is treated as the front. Only one
				// side's binary bitmap is held at a time, so loading one side clears the other
				// side's binarized flag and forces a reload next time.
				if (aFieldSource == 2) {
					if (ptrCardModel.mWCCardRecogInfo.mIsRearBinarize == false) {
						// The native SDK holds a single binary bitmap, so it must be freed before
						// the requested side is loaded or created.
						JNISDK.FreeBinaryBitmap();
						if (ptrCardModel.mWCCardRecogInfo.mBinaryBitmapRear != null) {
							JNISDK.LoadBinaryBitmap(ptrCardModel.mWCCardRecogInfo.mBinaryBitmapRear);
							// Only a stored rear bitmap is rotated here. A freshly binarized rear
							// image is not rotated, unlike the front branch, which rotates in both
							// cases.
							JNISDK.RotateBinarize(ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection);
						} else if (ptrCardModel.mWCCardRecogInfo.mCardImageRear != null) {
							JNISDK.CreateBinarize(ptrCardModel.mWCCardRecogInfo.mCardImageRear,
									(byte) 3,
									ptrCardModel.mWCCardRecogInfo.mKerenlRearRatio);
						}
						ptrCardModel.mWCCardRecogInfo.mIsRearBinarize = true;
					}
					zoomSize = ptrCardModel.mWCCardRecogInfo.mBinaryZoomSizeRear;
					ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize = false;
				} else {
					if (ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize == false) {
						JNISDK.FreeBinaryBitmap();
						if (ptrCardModel.mWCCardRecogInfo.mBinaryBitmapFront != null) {
							JNISDK.LoadBinaryBitmap(ptrCardModel.mWCCardRecogInfo.mBinaryBitmapFront);
						} else if (ptrCardModel.mWCCardRecogInfo.mCardImageFront != null) {
							JNISDK.CreateBinarize(ptrCardModel.mWCCardRecogInfo.mCardImageFront,
									(byte) 3,
									ptrCardModel.mWCCardRecogInfo.mKerenlFrontRatio);
						}
						JNISDK.RotateBinarize(ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection);
						ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize = true;
					}
					zoomSize = ptrCardModel.mWCCardRecogInfo.mBinaryZoomSizeFront;
					ptrCardModel.mWCCardRecogInfo.mIsRearBinarize = false;
				}

				// Returns the clip length in shorts and fills bitmapInfo with width and height. A
				// size of 0 or less means no clip and hides the panel.
				int size = JNISDK.getClipBitmapBufferSize(aLeft * zoomSize, aTop
						* zoomSize, aRight * zoomSize, aBottom * zoomSize,
						bitmapInfo);
				if (size > 0) {
					mImageLayout.setVisibility(View.VISIBLE);
					// RGB_565 uses 16 bits per pixel, so a short buffer of the reported size
					// matches the width times height of the bitmap created below.
					ShortBuffer data = ShortBuffer.allocate(size);
					JNISDK.getClipBitmapBuffer(data.array());
					mFieldBitmap = Bitmap.createBitmap(bitmapInfo[0],
							bitmapInfo[1], Bitmap.Config.RGB_565);
					mFieldBitmap.copyPixelsFromBuffer(data);

					int screenWidth = mFieldBitmap.getWidth();
					WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					if (window != null) {
						screenWidth = window.getDefaultDisplay().getWidth();
					}
					// Scales to fit both the screen width and the minimum strip height of
					// mMinHeightExpand (40). For example, a 400x80 clip on a 1080-wide screen
					// gives min(2.7, 0.5) = 0.5, or 200x40.
					float scale = Math.min((float) screenWidth
							/ mFieldBitmap.getWidth(),
							(float) mMinHeightExpand / mFieldBitmap.getHeight());
					int height = (int) (mFieldBitmap.getHeight() * scale);
					int width = (int) (mFieldBitmap.getWidth() * scale);

					// Truncation can round a thin clip down to 0, which createScaledBitmap
					// rejects, so the unscaled size is used for that dimension instead.
					if (height == 0) {
						height = mFieldBitmap.getHeight();
					}
					if (width == 0) {
						width = mFieldBitmap.getWidth();
					}

					Bitmap ptrFieldBitmap = Bitmap.createScaledBitmap(
							mFieldBitmap, width, height, false);
					if (ptrFieldBitmap != null) {
						mFieldImage.setImageBitmap(ptrFieldBitmap);
					}
					data.clear();
				} else {
					mImageLayout.setVisibility(View.GONE);
				}
			}
		} else {
			mImageLayout.setVisibility(View.GONE);
		}
	}
}
