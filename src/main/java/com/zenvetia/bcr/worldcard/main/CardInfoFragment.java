/*
 * Shows the fields of the card model returned by CommonUtility.getCardModel() as rows in a list
 * layout, and turns a tap on a row's action button into an email, dial, SMS, web or map intent.
 * setActionFieldView and setOtherFieldView inflate one row per matching field and give each action
 * button the field's index as its view id; the listeners read that id back to find the same field
 * again. Touch handling is split across the gesture: ACTION_DOWN builds the intent into the shared
 * mActionIntent, and ACTION_UP launches it. The permission-status methods decide whether the card
 * image and the edit control are shown. The add-image dialog starts the camera or the album
 * through static Global state, onActivityResult imports a chosen JPEG as the front image, and
 * DeleteTask removes the card on the server and then locally.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.camera.Camera;
import com.zenvetia.wcc.RestHelperV110;
import com.zenvetia.wcc.WccUtilV110;
import com.zenvetia.wcc.repo.ContactImageRepoV110;
import com.zenvetia.wcc.repo.CustomFieldRepoV110;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Common.WSPermissionType;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContactRequest;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContactResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSDeleteContactInfo;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSMultiContactRequest;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSMultiContactResult;
import com.zenvetia.wcc.wsmodel_v110.Server.WSCustomFieldSetting;

import java.util.ArrayList;
import java.util.Locale;

public class CardInfoFragment extends Fragment {
	/**
	 * Static, so every instance shares it. onAttach sets it, and the static onCameraButton and
	 * onAlbumButton need it because the nested dialog fragment calls them without a fragment
	 * instance.
	 */
	private static Activity mActivity = null;
	private boolean mIsAction = false;
	private TextView mBackTV;
	private TextView mEditTV;
	private ImageView mCardImageIV;
	private LinearLayout mLayoutListView = null;

	private Bitmap mPhoto = null;

	private boolean mIsPublicCard = false;
	private boolean mHasCardPhoto = false;

	private View.OnClickListener mCommonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View aView) {
			int getId = aView.getId();
			switch (getId) {
			}
		}
	};

	/**
	 * Handles the SMS button from the keyboard or D-pad. Only DPAD_CENTER is handled: key-up is
	 * consumed without doing anything, key-down sends the SMS, and every other key returns false
	 * so the view keeps its default handling.
	 */
	private OnKeyListener mAction2KeyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View aView, int aKeyCode, KeyEvent aEvent) {
			boolean getIsHandled = false;
			switch (aKeyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
				if (aEvent.getAction() != KeyEvent.ACTION_DOWN) {
					getIsHandled = true;
					break;
				}
				mIsAction = true;

				WCXF_CardModel ptrCardModel = null;
				ptrCardModel = CommonUtility.getCardModel();
				if (ptrCardModel != null) {
					// setActionFieldView sets the button id to the field's position in
					// mWCCardField, so the id works as an index back into the list.
					int getFieldIndex = aView.getId();
					WCXF_CardModel.WCCardField ptrCardField = ptrCardModel.mWCCardField.get(getFieldIndex);
					if (ptrCardField != null) {
						int getFieldType = ptrCardField.mFieldType;
						switch (getFieldType) {
						case 6:
							// Builds an smsto: URI from the number, with each '#' turned into ','.
							// Only type 6 fields get an intent here.
							String getUrl = "smsto:" + ptrCardField.mFieldValue.replace('#', ',');
							Intent smsIntent = null;
							smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(getUrl));
							if (smsIntent != null) {
								// Unlike the touch path, this launch has no
								// ActivityNotFoundException handler.
								startActivity(smsIntent);
							}
							break;
						}
					}
				}
				getIsHandled = true;
				break;
			}
			return getIsHandled;
		}
	};

	/**
	 * SMS button by touch. ACTION_DOWN only prepares mActionIntent and ACTION_UP launches it, so
	 * the intent is built before the finger lifts.
	 */
	private OnTouchListener mAction2TouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View aView, MotionEvent aEvent) {
			mIsAction = true;
			switch (aEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				WCXF_CardModel ptrCardModel = null;
				ptrCardModel = CommonUtility.getCardModel();
				if (ptrCardModel != null) {
					int getFieldIndex = aView.getId();
					WCXF_CardModel.WCCardField ptrCardField = ptrCardModel.mWCCardField.get(getFieldIndex);
					if (ptrCardField != null) {
						int getFieldType = ptrCardField.mFieldType;
						switch (getFieldType) {
						case 6:
							String getUrl = "smsto:" + ptrCardField.mFieldValue.replace('#', ',');
							// Writes into the same mActionIntent that mAction1TouchListener uses,
							// so whichever button was last pressed decides what ACTION_UP
							// launches.
							mActionIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(getUrl));
							break;
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				aView.clearFocus();

				// A failed launch shows a long toast instead of crashing. The NoSuchMethodError
				// catch covers platforms whose startActivity overloads differ.
				if (mActionIntent != null) {
					try {
						startActivity(mActionIntent);
					} catch (ActivityNotFoundException ae) {
						Toast.makeText(mActivity, R.string.this_is_unsupport_device_exit, Toast.LENGTH_LONG).show();
					} catch (java.lang.NoSuchMethodError ane) {
						Toast.makeText(mActivity, R.string.this_is_unsupport_device_exit, Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			// Returns false so the button still handles the touch itself, for example its pressed
			// state and click.
			return false;
		}
	};

	/**
	 * Handles the first action button (email, dial, web or map) from the keyboard or D-pad. It
	 * consumes DPAD_CENTER key-up, acts on key-down, and leaves other keys to the default
	 * handling.
	 */
	private OnKeyListener mAction1KeyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View aView, int aKeyCode, KeyEvent aEvent) {
			boolean getIsHandled = false;
			switch (aKeyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
				if (aEvent.getAction() != KeyEvent.ACTION_DOWN) {
					getIsHandled = true;
					break;
				}
				aView.clearFocus();
				mIsAction = true;

				WCXF_CardModel ptrCardModel = null;
				ptrCardModel = CommonUtility.getCardModel();
				if (ptrCardModel != null) {
					int getFieldIndex = aView.getId();
					WCXF_CardModel.WCCardField ptrCardField = ptrCardModel.mWCCardField.get(getFieldIndex);
					if (ptrCardField != null) {
						Intent ptrIntent = null;
						String getUrl = "";
						int getFieldType = ptrCardField.mFieldType;
						switch (getFieldType) {
						case 7:
							getUrl = "mailto:" + ptrCardField.mFieldValue;
							ptrIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(getUrl));
							break;
						case 6:
							getUrl = "tel:" + ptrCardField.mFieldValue.replace('#', ',');	//Support Pause (,)
							ptrIntent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse(getUrl));
							break;
						case 8:
							getUrl = ptrCardField.mFieldValue;
							ptrIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getUrl.contains("://") ? getUrl
									: "http://" + getUrl));
							break;
						// Type 3 fields: the trimmed address parts go to the native JNISDK_ADDR
						// formatter, and the result is used as the query of a geo URI.
						case 3:
							getUrl = ptrCardField.mFieldValue;
							String ptrStreet = ptrCardField.mData1 != null ? ptrCardField.mData1.trim() : "";
							String ptrCity = ptrCardField.mData2 != null ? ptrCardField.mData2.trim() : "";
							String ptrState = ptrCardField.mData3 != null ? ptrCardField.mData3.trim() : "";
							String ptrZipCode = ptrCardField.mData4 != null ? ptrCardField.mData4.trim() : "";
							String ptrCountryCode = ptrCardField.mData6 != null ? ptrCardField.mData6.trim() : "";
							// Sizes the output buffer: the sum of the trimmed part lengths, or the
							// full field value length if that is larger, doubled. Example: parts
							// of 9 and 11 characters with an empty rest give 20; a 25-character
							// mFieldValue raises that to 25, so the buffer holds 50 chars.
							int getAddrLength = ptrStreet.length() + ptrCity.length() + ptrState.length()
									+ ptrZipCode.length() + ptrCountryCode.length();
							if (getAddrLength < ptrCardField.mFieldValue.length()) {
								getAddrLength = ptrCardField.mFieldValue.length();
							}
							char[] aAddress = new char[getAddrLength * 2];
							int rtn = JNISDK_ADDR.GoogleMapAddress(ptrStreet.toCharArray(), ptrCity.toCharArray(),
									ptrState.toCharArray(), ptrZipCode.toCharArray(), ptrCountryCode.toCharArray(),
									aAddress);
							// A negative return keeps the raw mFieldValue as the query. On
							// success, trim() also strips the unused trailing '\0' chars of the
							// buffer, because they are at or below the space character.
							if (rtn >= 0) {
								getUrl = String.valueOf(aAddress).trim();
							}
							ptrIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri
									.parse("geo:0,0?q=" + getUrl));
							break;
						}
						if (ptrIntent != null) {
							// Type 6 intents (ACTION_CALL) are started directly through the
							// two-argument Activity.startActivity, inside the same catch pair as
							// the touch path. All other types go through a chooser, so the user
							// picks the app.
							if (getFieldType == 6) {
								try {
									mActivity.startActivity(ptrIntent, null);
								} catch (ActivityNotFoundException ae) {
									Toast.makeText(mActivity, R.string.this_is_unsupport_device_exit,
											Toast.LENGTH_LONG).show();
								} catch (java.lang.NoSuchMethodError ane) {
									Toast.makeText(mActivity, R.string.this_is_unsupport_device_exit,
											Toast.LENGTH_LONG).show();
								}
							} else {
								startActivity(Intent.createChooser(ptrIntent, null));
							}
						}
					}
				}
				getIsHandled = true;
				break;
			}
			return getIsHandled;
		}
	};

	/**
	 * Holds the intent built on ACTION_DOWN by either touch listener until the matching ACTION_UP
	 * launches it. It is never cleared after launch, so it keeps the last intent built.
	 */
	private Intent mActionIntent = null;
	/**
	 * Touch version of mAction1KeyListener: ACTION_DOWN requests focus and builds the intent with
	 * the same rules per field type, and ACTION_UP clears focus and launches it.
	 */
	private OnTouchListener mAction1TouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View aView, MotionEvent aEvent) {
			mIsAction = true;
			switch (aEvent.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				aView.requestFocus();

				String getUrl = "";
				WCXF_CardModel ptrCardModel = null;
				ptrCardModel = CommonUtility.getCardModel();
				if (ptrCardModel != null) {
					int getFieldIndex = aView.getId();
					WCXF_CardModel.WCCardField ptrCardField = ptrCardModel.mWCCardField.get(getFieldIndex);
					if (ptrCardField != null) {
						int getFieldType = ptrCardField.mFieldType;
						switch (getFieldType) {
						case 7:
							getUrl = "mailto:" + ptrCardField.mFieldValue;
							mActionIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(getUrl));
							break;
						case 6:
							getUrl = "tel:" + ptrCardField.mFieldValue.replace('#', ',');	//Support Pause (,)
							mActionIntent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse(getUrl));
							break;
						case 8:
							getUrl = ptrCardField.mFieldValue;
							mActionIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getUrl.contains("://") ? getUrl
									: "http://" + getUrl));
							break;
						case 3:
							getUrl = ptrCardField.mFieldValue;
							String ptrStreet = ptrCardField.mData1 != null ? ptrCardField.mData1.trim() : "";
							String ptrCity = ptrCardField.mData2 != null ? ptrCardField.mData2.trim() : "";
							String ptrState = ptrCardField.mData3 != null ? ptrCardField.mData3.trim() : "";
							String ptrZipCode = ptrCardField.mData4 != null ? ptrCardField.mData4.trim() : "";
							String ptrCountryCode = ptrCardField.mData6 != null ? ptrCardField.mData6.trim() : "";
							int getAddrLength = ptrStreet.length() + ptrCity.length() + ptrState.length()
									+ ptrZipCode.length() + ptrCountryCode.length();
							if (getAddrLength < ptrCardField.mFieldValue.length()) {
								getAddrLength = ptrCardField.mFieldValue.length();
							}
							char[] aAddress = new char[getAddrLength * 2];
							int rtn = JNISDK_ADDR.GoogleMapAddress(ptrStreet.toCharArray(), ptrCity.toCharArray(),
									ptrState.toCharArray(), ptrZipCode.toCharArray(), ptrCountryCode.toCharArray(),
									aAddress);
							if (rtn >= 0) {
								getUrl = String.valueOf(aAddress).trim();
							}
							mActionIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="
									+ getUrl));
							break;
						}
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP:
				aView.clearFocus();

				if (mActionIntent != null) {
					WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
					// Looks the field up again by the button id only to choose the launch style.
					// This lookup has no null checks, unlike the one done on ACTION_DOWN.
					WCXF_CardModel.WCCardField ptrCardField = ptrCardModel.mWCCardField.get(aView.getId());
					if (ptrCardField.mFieldType == 6) {
						try {
							mActivity.startActivity(mActionIntent, null);
						} catch (ActivityNotFoundException ae) {
							Toast.makeText(mActivity, R.string.this_is_unsupport_device_exit, Toast.LENGTH_LONG)
									.show();
						} catch (java.lang.NoSuchMethodError ane) {
							Toast.makeText(mActivity, R.string.this_is_unsupport_device_exit, Toast.LENGTH_LONG)
									.show();
						}
					} else {
						startActivity(Intent.createChooser(mActionIntent, null));
					}
				}
				break;
			}
			// Returns false, so the touch event still reaches the button's own handling.
			return false;
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stores the host activity in the static field that the listeners, the static camera and
		// album helpers, and DeleteTask all use for context, toasts and launches.
		mActivity = activity;
	}


	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void init(View layoutView) {
	}

	private void initClick() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle aIcicle) {
		super.onCreate(aIcicle);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private String getFieldValueByType(int aFieldType, int aFieldSubType) {
		return null;
	}

	private void onSearchLinkedIn() {
	}

	private void onSearchFacebook() {
	}

	private void onSearchTwitter() {
	}

	private String getFullName() {
		return null;
	}

	private void switchLayout(LayoutInflater inflater) {
	}

	private void updateButton() {
	}

	private int showReturnCode(int returnCode, boolean aShowToast) {
		return returnCode;
	}

	/**
	 * Decides how the card image and edit control look in read mode, and returns 0 or 1 through
	 * showReturnCode. Layout changes happen only when aUpdateLayout is true, so it can also be
	 * called just to get the status.
	 */
	private int getButtonReadPermissionStatus(boolean aUpdateLayout, boolean aShowErrorToast) {
		boolean isNewCard = false;
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
		// A card counts as new when there is no model or info, the category id is null or empty,
		// or mIsSync is 0. Only cards that are not new go through the front-image check.
		if (ptrCardModel == null ||
				ptrCardModel.mWCCardInfo == null ||
				ptrCardModel.mWCCardInfo.mCategoryID == null ||
				ptrCardModel.mWCCardInfo.mCategoryID.length() == 0 ||
				ptrCardModel.mWCCardInfo.mIsSync == 0)
		{
			isNewCard = true;
		}
		if (isNewCard == false) {
			if (ptrCardModel.mWCCardRecogInfo.mCardImageFront == null) {
				if (aUpdateLayout) {
					mCardImageIV.setVisibility(View.GONE);
				}
				if (aUpdateLayout) {
					mEditTV.setVisibility(View.GONE);
				}
				// A synced card with no front image hides both views and returns 0. Every other
				// path ends with 1.
				return showReturnCode(0, aShowErrorToast);
			} else {
				if (aUpdateLayout) {
					mCardImageIV.setImageBitmap(getCardPhoto(ptrCardModel, true));
					mCardImageIV.setVisibility(View.VISIBLE);
				}
			}

			if (aUpdateLayout) {
				mEditTV.setVisibility(View.GONE);
			}
		} else {
			if (aUpdateLayout) {
				// getCardPhoto accepts a null model and falls back to the default drawable, so
				// this branch does not need a model.
				mCardImageIV.setImageBitmap(getCardPhoto(ptrCardModel, false));
				mCardImageIV.setVisibility(View.VISIBLE);
			}
			if (aUpdateLayout) {
				mEditTV.setVisibility(View.GONE);
			}
		}
		int returnCode = 1;
		return showReturnCode(returnCode, aShowErrorToast);
	}

	/**
	 * Write-mode version: for a synced card it also checks the CardWrite permission on the card's
	 * category, and then network availability. It returns -205 or -5004 for those failures,
	 * otherwise 1, and only the success path makes mEditTV visible.
	 */
	private int getButtonWritePermissionStatus(boolean aUpdateLayout, boolean aShowErrorToast) {
		boolean isNewCard = false;
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
		if (ptrCardModel == null ||
				ptrCardModel.mWCCardInfo == null ||
				ptrCardModel.mWCCardInfo.mCategoryID == null ||
				ptrCardModel.mWCCardInfo.mCategoryID.length() == 0 ||
				ptrCardModel.mWCCardInfo.mIsSync == 0)
		{
			isNewCard = true;
		}
		if (isNewCard == false) {
			// With no front image, a failed check hides both the image and the edit view. With a
			// front image (the else branch), the image stays shown and only the edit view is
			// hidden.
			if (ptrCardModel.mWCCardRecogInfo.mCardImageFront == null) {
				// Do not have Front image
				if (!WccUtilV110.checkPermission(mActivity, ptrCardModel.mWCCardInfo.mCategoryID,
						WSPermissionType.CardWrite)) {
					if (aUpdateLayout) {
						mCardImageIV.setVisibility(View.GONE);
					}
					if (aUpdateLayout) {
						mEditTV.setVisibility(View.GONE);
					}
					// The permission check runs before the network check, so a card that fails
					// both returns -205.
					return showReturnCode(-205, aShowErrorToast);
				} else if (!CommonUtility.canUseNetwork(mActivity)) {
					if (aUpdateLayout) {
						mCardImageIV.setVisibility(View.GONE);
					}
					if (aUpdateLayout) {
						mEditTV.setVisibility(View.GONE);
					}
					return showReturnCode(-5004, aShowErrorToast);
				} else {
					if (aUpdateLayout) {
						mCardImageIV.setImageBitmap(getCardPhoto(ptrCardModel, false));
						mCardImageIV.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if (aUpdateLayout) {
					mCardImageIV.setImageBitmap(getCardPhoto(ptrCardModel, true));
					mCardImageIV.setVisibility(View.VISIBLE);
				}
				if (!WccUtilV110.checkPermission(mActivity, ptrCardModel.mWCCardInfo.mCategoryID,
						WSPermissionType.CardWrite)) {
					if (aUpdateLayout) {
						mEditTV.setVisibility(View.GONE);
					}
					return showReturnCode(-205, aShowErrorToast);
				} else if (!CommonUtility.canUseNetwork(mActivity)) {
					if (aUpdateLayout) {
						mEditTV.setVisibility(View.GONE);
					}
					return showReturnCode(-5004, aShowErrorToast);
				}
			}
		} else {
			// New cards skip both checks. They show the front image if there is one, otherwise the
			// default drawable, and then fall through to the visible edit view and code 1.
			if (ptrCardModel != null && ptrCardModel.mWCCardRecogInfo.mCardImageFront != null) {
				if (aUpdateLayout) {
					mCardImageIV.setImageBitmap(getCardPhoto(ptrCardModel, true));
					mCardImageIV.setVisibility(View.VISIBLE);
				}
			} else {
				if (aUpdateLayout) {
					mCardImageIV.setImageBitmap(getCardPhoto(ptrCardModel, false));
					mCardImageIV.setVisibility(View.VISIBLE);
				}
			}
		}
		if (aUpdateLayout) {
			mEditTV.setVisibility(View.VISIBLE);
		}

		int returnCode = 1;
		return showReturnCode(returnCode, aShowErrorToast);
	}

	/**
	 * Shows the add-image chooser under the tag "dialog" and returns it, so the caller can keep
	 * the instance.
	 */
	private DialogFragment showAddCardImage() {
		DialogFragment aNewFragment = MyDialogFragment.newInstance();
		aNewFragment.show(getFragmentManager(), "dialog");
		return aNewFragment;
	}

	/**
	 * A public static nested class with a no-argument factory, so the fragment manager can
	 * recreate it. It works only through static members and does not need a CardInfoFragment
	 * instance.
	 */
	public static class MyDialogFragment extends DialogFragment {
		static MyDialogFragment newInstance() {
			return new MyDialogFragment();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String[] ptrLabels = getResources().getStringArray(R.array.ADD_CARD_IMAGE_ARRAY);
			return new AlertDialog.Builder(getActivity()).setItems(ptrLabels,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface aDialog, int aWhich) {
							// Item positions follow R.array.ADD_CARD_IMAGE_ARRAY: 0 starts the
							// camera and 1 the album. Both set Global.mAddImageMode first, so the
							// target screen knows an image is being added.
							switch (aWhich) {
							case 0:
								Global.mAddImageMode = true;
								onCameraButton();
								break;
							case 1:
								Global.mAddImageMode = true;
								onAlbumButton();
								break;
							}
						}
					}).create();
		}
	}

	/**
	 * Does nothing when Global.mHasRearCam is false. Otherwise it sets the global photo and
	 * operation modes before starting the camera activity, which reads them.
	 */
	private static void onCameraButton() {
		if (Global.mHasRearCam) {
			Global.mPhotoMode = 2000;
			Global.mCardImageOperateMode = 1001;
			CommonUtility.startCameraActivity(mActivity, Camera.class, false, true, 1);
		}
	}

	private void toast(int strId) {
		Toast.makeText(mActivity, strId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Sets the same photo mode as the camera path but a different operation mode, then opens the
	 * album through the static activity.
	 */
	private static void onAlbumButton() {
		Global.mPhotoMode = 2000;
		Global.mCardImageOperateMode = 1000;
		CommonUtility.startAlbum(mActivity, false);
	}

	/**
	 * Handles only request code 100, the album result. Any other code, a result other than
	 * RESULT_OK, or missing data is ignored.
	 */
	@Override
	public void onActivityResult(int aRequestCode, int aResultCode, Intent aIntentData) {
		super.onActivityResult(aRequestCode, aResultCode, aIntentData);
		switch (aRequestCode) {
		case 100:
			if (aResultCode == Activity.RESULT_OK && null != aIntentData) {
				Uri uri = aIntentData.getData();
				// A missing URI or last path segment returns without a toast. Later failures fall
				// through to the load-failed toast.
				if (uri == null || uri.getLastPathSegment() == null) {
					return;
				}
				String szName = BitmapUtility.getFilePathFromUri(mActivity.getContentResolver(), uri);

				if (szName != null) {
					// The extension check ignores case by upper-casing the path first, so
					// "photo.jpg", "photo.JPEG" and "x.Jpg" all pass.
					String szName1 = szName.toUpperCase();
					if (szName1.endsWith("JPG") || szName1.endsWith("JPEG")) {
						if (BitmapUtility.loadJpgFile(mActivity, aIntentData, 1000)) {
							WCXF_CardModel cardModel = CommonUtility.getCardModel();
                            if (cardModel == null) {
                                return;
                            }
                            ContactImageRepoV110 contactImageRepoV110 = ContactImageRepoV110.getInstance(
                                    mActivity);
                            // Stores the loaded image as "Front.jpg" for the current card. The
                            // preview screen opens only if that leaves mCardImageFront set, and
                            // the method returns either way so the failure toast is skipped.
                            contactImageRepoV110.createImage(cardModel, "Front.jpg");
							if (cardModel.mWCCardRecogInfo.mCardImageFront != null) {
								Intent intent = new Intent(mActivity, ImagePreviewActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("BATCH_ENABLE", false);
								intent.putExtra("IMAGE_PROCESS_ENABLE", true);
								intent.putExtra("LOAD_CARD_ENABLE", false);
								intent.putExtra("CARDHOLDER_ENTER", true);
								startActivity(intent);
							}
							return;
						}
					}
				}
				// Reached when the path is null, the extension is not JPG or JPEG, or loadJpgFile
				// returns false.
				Toast.makeText(mActivity, getResources().getString(R.string.image_preview_load_jpg_failed),
						Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	private void setPhotoView() {
	}

	private void setMainNameView() {
	}

	private void setGroupView() {
	}

	private void setOwnerView() {
	}

	/**
	 * True only when the default locale's language code is "zh" or "ja".
	 */
	private boolean getLanguageEnv() {
		boolean bGet = false;
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		if ("zh".equals(language) || "ja".equals(language)) {
			bGet = true;
		}
		return bGet;
	}

	/**
	 * Appends one row to mLayoutListView for each field of the given type and returns how many
	 * rows were added. It needs a non-null card model and a created mLayoutListView. Each action
	 * button gets the field's list index as its id for the listeners.
	 */
	private int setActionFieldView(LayoutInflater inflater, int aFieldType) {
		int count = 0;
		int nFieldSize;
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
		nFieldSize = ptrCardModel.mWCCardField.size();
		for (int i = 0; i < nFieldSize; i++) {
			WCXF_CardModel.WCCardField ptrCardField = ptrCardModel.mWCCardField.get(i);
			// Null entries and fields of other types are skipped, but i still counts every entry,
			// so button ids match positions in the full list.
			if (ptrCardField == null || ptrCardField.mFieldType != aFieldType) {
				continue;
			}

			LinearLayout getLayout = null;
			// Type 6 rows have two buttons, handled by mAction1 and mAction2 listeners. A subtype
			// outside the listed ones leaves the layout's own title text.
			if (aFieldType == 6) {
				getLayout = (LinearLayout) inflater.inflate(R.layout.viewer_item_2action, null);
				TextView getTitle = (TextView) getLayout.findViewById(R.id.viewer_field_title);
				if (ptrCardField.mFieldSubtype == 601) {
					getTitle.setText(getResources().getString(R.string.common_work_label));
				} else if (ptrCardField.mFieldSubtype == 602) {
					getTitle.setText(getResources().getString(R.string.common_home_label));
				} else if (ptrCardField.mFieldSubtype == 603) {
					getTitle.setText(getResources().getString(R.string.common_mobile_label));
				} else if (ptrCardField.mFieldSubtype == 604) {
					getTitle.setText(getResources().getString(R.string.common_main_label));
				} else if (ptrCardField.mFieldSubtype == 605) {
					getTitle.setText(getResources().getString(R.string.common_iphone_label));
				} else if (ptrCardField.mFieldSubtype == 611) {
					getTitle.setText(getResources().getString(R.string.common_google_voice_label));
				} else if (ptrCardField.mFieldSubtype == 606) {
					getTitle.setText(getResources().getString(R.string.common_pager_label));
				} else if (ptrCardField.mFieldSubtype == 607) {
					getTitle.setText(getResources().getString(R.string.common_workfax_label));
				} else if (ptrCardField.mFieldSubtype == 608) {
					getTitle.setText(getResources().getString(R.string.common_homefax_label));
				} else if (ptrCardField.mFieldSubtype == 609) {
					getTitle.setText(getResources().getString(R.string.common_other_label));
				} else if (ptrCardField.mFieldSubtype == 610) {
					getTitle.setText(getResources().getString(R.string.common_other_fax_label));
				}

				TextView getContext = (TextView) getLayout.findViewById(R.id.viewer_field_context);
				getContext.setText(ptrCardField.mFieldValue);

				// Without telephony the dial button is set to INVISIBLE, not GONE, so the row
				// layout keeps its space.
				if (CommonUtility.isTelephonyEnabled(mActivity)) {
					ImageButton getAction1Button = (ImageButton) getLayout.findViewById(R.id.viewer_action1);
					getAction1Button.setBackgroundResource(R.drawable.viewer_action_dial);
					getAction1Button.setOnTouchListener(mAction1TouchListener);
					getAction1Button.setOnKeyListener(mAction1KeyListener);
					// setId must match the index read back by the listeners. Both buttons in the
					// row get the same id i.
					getAction1Button.setId(i);
				} else {
					ImageButton getAction1Button = (ImageButton) getLayout.findViewById(R.id.viewer_action1);
					getAction1Button.setVisibility(View.INVISIBLE);
				}

				if (CommonUtility.IsSendtoSMS(mActivity)) {
					ImageButton getAction2Button = (ImageButton) getLayout.findViewById(R.id.viewer_action2);
					getAction2Button.setBackgroundResource(R.drawable.viewer_action_sms);
					getAction2Button.setOnTouchListener(mAction2TouchListener);
					getAction2Button.setOnKeyListener(mAction2KeyListener);
					getAction2Button.setId(i);
				} else {
					ImageButton getAction2Button = (ImageButton) getLayout.findViewById(R.id.viewer_action2);
					getAction2Button.setVisibility(View.INVISIBLE);
				}
			} else if (aFieldType == 7) {
				getLayout = (LinearLayout) inflater.inflate(R.layout.viewer_item_1action, null);
				TextView getTitle = (TextView) getLayout.findViewById(R.id.viewer_field_title);
				if (ptrCardField.mFieldSubtype == 701) {
					getTitle.setText(getResources().getString(R.string.viewer_email_field_work_label));
				} else if (ptrCardField.mFieldSubtype == 702) {
					getTitle.setText(getResources().getString(R.string.viewer_email_field_home_label));
				} else if (ptrCardField.mFieldSubtype == 703) {
					getTitle.setText(getResources().getString(R.string.viewer_email_field_other_label));
				}
				TextView getContext = (TextView) getLayout.findViewById(R.id.viewer_field_context);
				getContext.setText(ptrCardField.mFieldValue);

				ImageButton getAction1Button = (ImageButton) getLayout.findViewById(R.id.viewer_action1);
				getAction1Button.setBackgroundResource(R.drawable.viewer_action_email);
				getAction1Button.setOnTouchListener(mAction1TouchListener);
				getAction1Button.setOnKeyListener(mAction1KeyListener);
				getAction1Button.setId(i);
			} else if (aFieldType == 3) {
				getLayout = (LinearLayout) inflater.inflate(R.layout.viewer_item_1action, null);

				TextView getTitle = (TextView) getLayout.findViewById(R.id.viewer_field_title);
				if (ptrCardField.mFieldSubtype == 301) {
					getTitle.setText(getResources().getString(R.string.viewer_address_field_work_label));
				} else if (ptrCardField.mFieldSubtype == 302) {
					getTitle.setText(getResources().getString(R.string.viewer_address_field_home_label));
				} else if (ptrCardField.mFieldSubtype == 303) {
					getTitle.setText(getResources().getString(R.string.viewer_address_field_other_label));
				}
				String ptrStreet = null;
				String ptrCity = null;
				String ptrState = null;
				String ptrZipCode = null;
				String ptrCountryCode = null;
				if (ptrCardField.mData1 != null) {
					ptrStreet = ptrCardField.mData1.trim();
				} else {
					ptrStreet = "";
				}
				if (ptrCardField.mData2 != null) {
					ptrCity = ptrCardField.mData2.trim();
				} else {
					ptrCity = "";
				}
				if (ptrCardField.mData3 != null) {
					ptrState = ptrCardField.mData3.trim();
				} else {
					ptrState = "";
				}
				if (ptrCardField.mData4 != null) {
					ptrZipCode = ptrCardField.mData4.trim();
				} else {
					ptrZipCode = "";
				}
				if (ptrCardField.mData6 != null) {
					ptrCountryCode = ptrCardField.mData6.trim();
				} else {
					ptrCountryCode = "";
				}

				short getSystemLang = WCXF_Utility.getSystemLanguage();
				int addrFormat = 0;
				// mData8 holds the address format as a decimal number. When it is empty or null
				// the format stays 0, and a non-numeric value makes Integer.valueOf throw
				// NumberFormatException.
				if (ptrCardField.mData8 != null && ptrCardField.mData8.length() > 0) {
					addrFormat = Integer.valueOf(ptrCardField.mData8.trim());
				}

				// The display text is rebuilt from the parts in the system language. The map
				// button still uses the raw parts through the native formatter.
				String getFieldValue = WCXF_Utility.getFullAddress(ptrStreet, ptrCity, ptrState,
						ptrZipCode, "", ptrCountryCode, addrFormat, -1, getSystemLang);
				TextView getContext = (TextView) getLayout.findViewById(R.id.viewer_field_context);
				getContext.setText(getFieldValue);

				ImageButton getAction1Button = (ImageButton) getLayout.findViewById(R.id.viewer_action1);
				getAction1Button.setBackgroundResource(R.drawable.viewer_action_map);
				getAction1Button.setOnTouchListener(mAction1TouchListener);
				getAction1Button.setOnKeyListener(mAction1KeyListener);
				getAction1Button.setId(i);
			} else if (aFieldType == 8) {
				getLayout = (LinearLayout) inflater.inflate(R.layout.viewer_item_1action, null);

				TextView getTitle = (TextView) getLayout.findViewById(R.id.viewer_field_title);
				if (ptrCardField.mFieldSubtype == 802) {
					getTitle.setText(getResources().getString(R.string.common_work_label));
				} else if (ptrCardField.mFieldSubtype == 803) {
					getTitle.setText(getResources().getString(R.string.common_home_label));
				} else if (ptrCardField.mFieldSubtype == 801) {
					getTitle.setText(getResources().getString(R.string.viewer_web_field_homepage_label));
				} else if (ptrCardField.mFieldSubtype == 809) {
					getTitle.setText(getResources().getString(R.string.common_blog_label));
				} else if (ptrCardField.mFieldSubtype == 810) {
					getTitle.setText(getResources().getString(R.string.common_profile_label));
				} else if (ptrCardField.mFieldSubtype == 804) {
					getTitle.setText(getResources().getString(R.string.common_other_label));
				}
				TextView getContext = (TextView) getLayout.findViewById(R.id.viewer_field_context);
				getContext.setText(ptrCardField.mFieldValue);

				ImageButton getAction1Button = (ImageButton) getLayout.findViewById(R.id.viewer_action1);
				getAction1Button.setBackgroundResource(R.drawable.viewer_action_url);
				getAction1Button.setOnTouchListener(mAction1TouchListener);
				getAction1Button.setOnKeyListener(mAction1KeyListener);
				getAction1Button.setId(i);
			}

			// Every branch inflates a layout, so count equals the number of fields that matched
			// the type.
			if (getLayout != null) {
				mLayoutListView.addView(getLayout);
				count++;
			}
		}
		return count;
	}

	/**
	 * Appends rows for fields that are not action fields and returns how many were added. Type 100
	 * is a grouped view: one row for each organization, combining company (2), department (4) and
	 * job title (5) fields that share the same mData11 id.
	 */
	private int setOtherFieldView(LayoutInflater inflater, int aFieldType) {
		int count = 0;
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
		int nFieldSize = ptrCardModel.mWCCardField.size();
		if (aFieldType == 100) {
			// Collect the distinct organization ids of company, department and job title fields
			ArrayList<String> getOrganizationTable = new ArrayList<String>();
			// Collects distinct mData11 ids in first-seen order. A null id never matches, so it is
			// added again for each such field, but those entries produce empty rows and are not
			// shown.
			for (WCXF_CardModel.WCCardField ptrField : ptrCardModel.mWCCardField) {
				if (ptrField.mFieldType == 2 ||
						ptrField.mFieldType == 4 ||
						ptrField.mFieldType == 5) {
					boolean isFound = false;
					for (String ptrID : getOrganizationTable) {
						if (ptrField.mData11 != null && ptrID.equals(ptrField.mData11)) {
							isFound = true;
							break;
						}
					}
					if (isFound == false) {
						getOrganizationTable.add(ptrField.mData11);
					}
				}
			}

			String getJobTitle = getResources().getString(R.string.common_title_label);

			String getDepartmentTitle = getResources().getString(R.string.common_department_label);

			String getCompanyTitle = getResources().getString(R.string.common_company_label);

			for (String getOrganizationID : getOrganizationTable) {
				LinearLayout getLayout = (LinearLayout) inflater.inflate(R.layout.viewer_item, null);

				if (getLayout != null) {
					TextView getViewTitle = (TextView) getLayout.findViewById(R.id.viewer_field_title);
					TextView getViewContext = (TextView) getLayout.findViewById(R.id.viewer_field_context);

					getViewTitle.setText(getResources().getString(R.string.common_organization_label));

					String getCompanyValue = "";
					String getJobTitleValue = "";
					String getDepartmentValue = "";
					// Within a group, a later field of the same type overwrites an earlier one, so
					// the last company, department or title wins.
					for (WCXF_CardModel.WCCardField ptrFindCardField2 : ptrCardModel.mWCCardField) {
						if (ptrFindCardField2.mData11 != null
								&& ptrFindCardField2.mData11.equals(getOrganizationID)) {
							if (ptrFindCardField2.mFieldType == 2) {
								getCompanyValue = ptrFindCardField2.mFieldValue;
								continue;
							} else if (ptrFindCardField2.mFieldType == 4) {
								getDepartmentValue = ptrFindCardField2.mFieldValue;
								continue;
							} else if (ptrFindCardField2.mFieldType == 5) {
								getJobTitleValue = ptrFindCardField2.mFieldValue;
								continue;
							}
						}
					}
					// Joins the present parts as "label : value" lines, with a newline only
					// between parts that exist. Example: a company and a title with no department
					// give two lines, company then title.
					String getValue = "";
					if (getCompanyValue != null && 	getCompanyValue.length() > 0) {
						getValue += (getCompanyTitle + " : " + getCompanyValue);
						if  ((getDepartmentValue != null && 	getDepartmentValue.length() > 0) ||
								(getJobTitleValue != null && getJobTitleValue.length() > 0)) {
							getValue += ("\n");
						}
					}
					if (getDepartmentValue != null && 	getDepartmentValue.length() > 0) {
						getValue += (getDepartmentTitle + " : " + getDepartmentValue);
						if  (getJobTitleValue != null && 	getJobTitleValue.length() > 0) {
							getValue += ("\n");
						}
					}
					if (getJobTitleValue != null && 	getJobTitleValue.length() > 0) {
						getValue += (getJobTitle + " : " + getJobTitleValue);
					}

					getViewContext.setText(getValue);

					// Rows are added only when at least one part has text.
					if (getValue.length() > 0) {
						mLayoutListView.addView(getLayout);
						count++;
					}
				}
			}
		} else {
			// Non-grouped types: one row per field of the type, added only if the context text
			// ends up non-empty.
			for (int i = 0; i < nFieldSize; i++) {
				WCXF_CardModel.WCCardField ptrCardField = ptrCardModel.mWCCardField.get(i);
				if (ptrCardField == null || ptrCardField.mFieldType != aFieldType) {
					continue;
				}

				LinearLayout getLayout = (LinearLayout) inflater.inflate(R.layout.viewer_item, null);

				TextView getViewTitle = (TextView) getLayout.findViewById(R.id.viewer_field_title);
				TextView getViewContext = (TextView) getLayout.findViewById(R.id.viewer_field_context);
				if (aFieldType == 16) {
					getViewTitle.setText(getResources().getString(R.string.common_birthday_label));

					String[] getDate = null;
					int begin = 0;
					// Birthday text keeps the first space-separated token and drops everything up
					// to and including its first '-'. Example: "YYYY-MM-DD hh:mm:ss" becomes
					// "MM-DD". With no '-', indexOf gives -1, so begin is 0 and the whole token
					// stays.
					getDate = ptrCardField.mFieldValue.split(" ");
					if (getDate != null) {
						begin = getDate[0].indexOf("-") + 1;
						getViewContext.setText(getDate[0].trim().substring(begin));
					}
				} else if (aFieldType == 14) {
					getViewTitle.setText(getResources().getString(R.string.editor_hint_corporate_number_label));
					getViewContext.setText(ptrCardField.mFieldValue);
				} else if (aFieldType == 10) {
					if (ptrCardField.mFieldSubtype == 1002) {
						getViewTitle.setText(getResources().getString(R.string.common_anniversary_label));
					} else if (ptrCardField.mFieldSubtype == 1003) {
						getViewTitle.setText(getResources().getString(R.string.common_other_label));
					}
					// Type 10 dates keep the whole first token, year included. A subtype outside
					// 1002 and 1003 leaves the default title.
					String[] getDate = null;
					getDate = ptrCardField.mFieldValue.split(" ");
					if (getDate != null) {
						getViewContext.setText(getDate[0].trim());
					}
				} else if (aFieldType == 9) {
					if (ptrCardField.mFieldSubtype == 901) {
						getViewTitle.setText(getResources().getString(R.string.common_skype_label));
					} else if (ptrCardField.mFieldSubtype == 902) {
						getViewTitle.setText(getResources().getString(R.string.common_msn_label));
					} else if (ptrCardField.mFieldSubtype == 903) {
						getViewTitle.setText(getResources().getString(R.string.common_yahoo_label));
					} else if (ptrCardField.mFieldSubtype == 904) {
						getViewTitle.setText(getResources().getString(R.string.common_icq_label));
					} else if (ptrCardField.mFieldSubtype == 905) {
						getViewTitle.setText(getResources().getString(R.string.common_qq_label));
					} else if (ptrCardField.mFieldSubtype == 906) {
						getViewTitle.setText(getResources().getString(R.string.common_jabber_label));
					} else if (ptrCardField.mFieldSubtype == 907) {
						getViewTitle.setText(getResources().getString(R.string.common_gtalk_label));
					} else if (ptrCardField.mFieldSubtype == 908) {
						getViewTitle.setText(getResources().getString(R.string.common_aim_label));
					} else if (ptrCardField.mFieldSubtype == 909) {
						getViewTitle.setText(getResources().getString(R.string.common_other_label));
					}
					getViewContext.setText(ptrCardField.mFieldValue);
				} else if (aFieldType == 1 && ptrCardField.mIsMain  == false) {
					getViewTitle.setText(getResources().getString(R.string.common_name_label));
					String getDisplayName;
					// Checks the two name parts in mData2 and mData4 for CJK text to choose
					// between the eastern and the western name-order preference for the combined
					// display name.
					boolean getIsCJKName = WCXF_Utility.isCJKString(ptrCardField.mData2+ptrCardField.mData4);
					if (getIsCJKName) {
						getDisplayName = WCXF_Utility.getViewerCombinedName(mActivity, 
								ptrCardField, PreferenceInfo.getInstance().getIndexByEastName(mActivity));
					} else {
						getDisplayName = WCXF_Utility.getViewerCombinedName(mActivity,
								ptrCardField, PreferenceInfo.getInstance().getIndexByName(mActivity));
					}
					getViewContext.setText(getDisplayName);
				} else if (aFieldType == 11) {
					getViewTitle.setText(getResources().getString(R.string.common_notes_label));
					getViewContext.setText(ptrCardField.mFieldValue);
				} else if (aFieldType == 15) {
					getViewTitle.setText(getResources().getString(R.string.common_nickname_label));
					getViewContext.setText(ptrCardField.mFieldValue);
				} else if (aFieldType == 12) {
					getViewTitle.setText(getResources().getString(R.string.common_sex_label));
					if (ptrCardField.mFieldValue.length() > 0) {
						// The value must be numeric or Integer.valueOf throws. 0 maps to the male
						// label and any other number to the female label.
						int getSex = Integer.valueOf(ptrCardField.mFieldValue);
						if (getSex == 0) {
							getViewContext.setText(R.string.editor_sex_field_male);
						} else {
							getViewContext.setText(R.string.editor_sex_field_female);
						}
					}

					// Both views are then hidden, but the row is still appended when the text is
					// set, because the later check looks at the text length, not at visibility.
					getViewTitle.setVisibility(View.GONE);
					getViewContext.setVisibility(View.GONE);
				} else if (aFieldType == 1000) {
                    CustomFieldRepoV110 cfRepo = CustomFieldRepoV110.getInstance(mActivity);
                    SparseArray<WSCustomFieldSetting> map = cfRepo.getHashmap();
                    // Custom fields look up their setting by subtype in the repository's
                    // SparseArray. Without a setting, title and text stay empty and the row is
                    // dropped.
                    WSCustomFieldSetting info = map.get(ptrCardField.mFieldSubtype);
                    if (info != null) {
                        getViewTitle.setText(info.FieldName);
                        if (ptrCardField.mFieldValue.length() > 0) {
                            getViewContext.setText(ptrCardField.mFieldValue);
                        }
                    }
                }

				if (getLayout != null) {
					// Main-name fields (type 1 with mIsMain) never get a row here. For them, only
					// the layout title may have been touched.
					if (aFieldType != 1 || ptrCardField.mIsMain  == false) {
						if (getViewContext.length() > 0) {
							mLayoutListView.addView(getLayout);
							count++;
						}
					}
				}
			}
		}
		return count;
	}

	/**
	 * Returns a bitmap for the card image view and updates mHasCardPhoto. When aHasCard is true it
	 * decodes the front image, or the rear one if there is no front, scaled to the image view's
	 * current size. Otherwise, or if decoding gives nothing, it uses a default drawable.
	 */
	private Bitmap getCardPhoto(WCXF_CardModel aPtrCardModel, boolean aHasCard) {
		Bitmap aCardBitmap = null;
		if (aPtrCardModel != null) {
			if (aHasCard) {
				try {
					if (aPtrCardModel.mWCCardRecogInfo.mCardImageFront != null) {
						aCardBitmap = BitmapUtility.loadBitmapFromData(aPtrCardModel.mWCCardRecogInfo.mCardImageFront,
								mCardImageIV.getHeight(), mCardImageIV.getWidth()); 
						mHasCardPhoto = true;
					} else if (aPtrCardModel.mWCCardRecogInfo.mCardImageRear != null) {
						aCardBitmap = BitmapUtility.loadBitmapFromData(aPtrCardModel.mWCCardRecogInfo.mCardImageRear,
                                mCardImageIV.getHeight(), mCardImageIV.getWidth());
						mHasCardPhoto = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// The default drawable depends on whether an SD card is mounted.
				if (CommonUtility.hasMountedSDCard()) {
					aCardBitmap = BitmapFactory.decodeResource(mActivity.getResources(),
							R.drawable.cardholder_card_default);
					mHasCardPhoto = false;
				} else {
					aCardBitmap = BitmapFactory.decodeResource(mActivity.getResources(),
							R.drawable.cardholder_card_default_nosdcard);
					mHasCardPhoto = false;
				}
			}
		}
		// Catches a null model and a card that has neither image. mHasCardPhoto is false whenever
		// the default drawable is returned.
		if (aCardBitmap == null) {
			if (CommonUtility.hasMountedSDCard()) {
				aCardBitmap = BitmapFactory.decodeResource(mActivity.getResources(),
						R.drawable.cardholder_card_default);
			} else {
				aCardBitmap = BitmapFactory.decodeResource(mActivity.getResources(),
						R.drawable.cardholder_card_default_nosdcard);
			}
			mHasCardPhoto = false;
		}
		return aCardBitmap;
	}


	/**
	 * Deletes one card on the server off the UI thread and then, on the UI thread, removes the
	 * local record and finishes the activity. The model must have non-null mWCCardInfo. A null
	 * mCardID skips the request and returns 0, so onPostExecute shows the message for 0.
	 */
	class DeleteTask extends AsyncTask<Void, Integer, Integer> {
		WCXF_CardModel mCardModel = null;

		public DeleteTask(WCXF_CardModel aCardModel) {
			mCardModel = aCardModel;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int returnCode = 0;
			if (mCardModel.mWCCardInfo.mCardID != null) {
                WSDeleteContactInfo contactInfo = new WSDeleteContactInfo();

				// An empty or missing row version is sent as "anyway". With IgnoreRowVersion set
				// to true, the server is asked to delete whatever version it holds.
				if (mCardModel.mWCCardInfo.mRowVersion == null ||
                        mCardModel.mWCCardInfo.mRowVersion.length() == 0) {
					contactInfo.RowVersion = "anyway";
				}
				else {
					contactInfo.RowVersion = mCardModel.mWCCardInfo.mRowVersion;
				}
				contactInfo.IgnoreRowVersion = true;
				WSContactRequest request = new WSContactRequest();
				request.DoDelete = contactInfo;
				request.Guid = new WSGuid(mCardModel.mWCCardInfo.mCardID);
				// Wraps the single delete in a one-element multi-contact request and sends it with
				// operation code 2.
				WSMultiContactRequest multiRequest = new WSMultiContactRequest();
				multiRequest.RequestSet = new WSContactRequest[1];
				multiRequest.RequestSet[0] = request;

				RestHelperV110 helper = RestHelperV110.getInstance(mActivity);
				WSMultiContactResult multiResult = helper.doMultiContactOperation(2, multiRequest);
				// When the batch call succeeds, the code of its only item is used. Otherwise the
				// batch's own RetCode is used.
				if (multiResult.Success) {
					WSContactResult result = multiResult.ResultSet.get(0);
					returnCode = result.RetCode;
				} else {
					returnCode = multiResult.RetCode;
				}
			}
			return returnCode;
		}

		@Override
		protected void onPostExecute(Integer aReturnCode) {
			// Only code 1 deletes the local record and closes the activity. Any other code is
			// shown as text from WccUtilV110.translateRetCode, and the card stays.
			if (aReturnCode == 1) {
				WCXF_Utility.deleteCardRecordData(mActivity, mCardModel.mWCCardInfo.mCardID);
				mActivity.finish();
			} else {
				Toast.makeText(mActivity, WccUtilV110.translateRetCode(mActivity, aReturnCode), Toast.LENGTH_LONG)
						.show();
			}
			super.onPostExecute(aReturnCode);
		}
	}

}
