package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import java.util.ArrayList;

public class EditorActivity extends Activity {

	private int mFieldSource = 0;

	private String mFrontImageFileName;
	private String mRearImageFileName;
	private String mRearImageFileNameBackUp;
	private String mIDPhotoImageFileName;
	private String mIDPhotoImageFileNameBackUp;
	private ImagePreviewActivity.UploadImageResult mUploadImageResult;

	private void toast(int strId) {
		Toast.makeText(this, strId, Toast.LENGTH_LONG).show();
	}

	private void toast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
	}

	private class NoSaveTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Entries and the native binary bitmap are released first, before the model is rolled
			// back or deleted.
			removeAllEntries();
			JNISDK.FreeBinaryBitmap();

			WCXF_CardModel model = CommonUtility.getCardModel();
			// When the card is not being inserted, the edit is rolled back only if the current
			// model still has the same card ID as the backup. A different ID means the model no
			// longer belongs to this backup, so its files are deleted instead.
			if (false == Global.mIsInsertContact) {
				if (model != null && Global.mBackupCardModel != null) {
					if (false == Global.mBackupCardModel.mWCCardInfo.mCardID
							.equals(model.mWCCardInfo.mCardID)) {
						CommonUtility.deleteFiles(mFrontImageFileName,
								mRearImageFileName, mRearImageFileNameBackUp,
								mRearImageFileNameBackUp, mIDPhotoImageFileName,
								mIDPhotoImageFileNameBackUp);
						CommonUtility.clearCardModel(Global.mCardModelIndex);
					} else {
						// Restore Image Social Service Information.
						if (null != model.mWSImageInfos
								&& model.mWSImageInfos.size() != 0)
							Global.mBackupCardModel.mWSImageInfos = new ArrayList<>(
									model.mWSImageInfos);

						// Rollback changed image to original status.
						Global.mBackupCardModel.mFrontImageModifiedStatus = 0;
						Global.mBackupCardModel.mRearImageModifiedStatus = 0;

						// The slot is cleared before the backup is appended, so the model list
						// holds the backup and not the edited model.
						CommonUtility.clearCardModel(Global.mCardModelIndex);
						Global.mCardModel.add(Global.mBackupCardModel);

						// The restored model is backed up again and the images are restored from
						// it, so the on-disk images match the restored model.
						WCXF_Utility
								.backupCardModel(Global.mBackupCardModel);
						CommonUtility.restoreAllImages(EditorActivity.this);
					}

				}
			} else {
				// A card that was being inserted has nothing to roll back to, so its image files
				// and model slot are simply discarded.
				CommonUtility.deleteFiles(mFrontImageFileName,
						mRearImageFileName, mRearImageFileNameBackUp,
						mRearImageFileNameBackUp, mIDPhotoImageFileName,
						mIDPhotoImageFileNameBackUp);
				CommonUtility.clearCardModel(Global.mCardModelIndex);
			}
			return null;
		}

		/**
		 * The dialog shown here is removed in onPostExecute, and the activity finishes only after
		 * the background rollback has completed.
		 */
		@Override
		protected void onPreExecute() {
			showDialog(118);
		}

		@Override
		protected void onPostExecute(Void result) {
			removeDialog(118);
			finish();
		}

	}

	class SaveDatabaseThread extends Thread {

		private boolean ignoreRowVersion = false;

		public void setIgnoreRowVersion(boolean ignoreRowVersion) {
			this.ignoreRowVersion = ignoreRowVersion;
		}

		public void run() {
			// Nothing is saved without a handler, because the result can only be reported through
			// it.
			if (null != mHandler) {
				long nNewRowVersion = 0;
				WCXF_CardModel model = CommonUtility.getCardModel(); 
				// A card whose sync flag is 0 forces option 0, the database-only path, whatever
				// option was chosen before.
				if (null != model && null != model.mWCCardInfo
						&& model.mWCCardInfo.mIsSync == 0) {
					Global.mUpdateOption = 0;
				}

				// The layout is saved and the entries are removed before the duplicate filter
				// runs, so the filter sees the final field data.
				saveLayoutData();
				removeAllEntries();

				// Filter duplicate fields again before saving.
				if (null != model) {
					WCXF_Utility.doDuplicateFieldsFilter(model);
				}
				
				// A fresh upload result is created for every save, so nothing from an earlier save
				// is carried into this one.
				mUploadImageResult = new ImagePreviewActivity.UploadImageResult();
				// An option outside 0-2 sends no message, so the handler never receives the
				// save-finished message.
				switch (Global.mUpdateOption) {
				case 0:
					nNewRowVersion = saveToDatabaseAction();
					mHandler.obtainMessage(R.id.udm_save_finish,
							nNewRowVersion).sendToTarget();
					break;
				case 1:
					// The ignoreRowVersion flag only reaches the cloud paths; the database-only
					// path does not use it.
					nNewRowVersion = saveToCloudAction(this.ignoreRowVersion);
					mHandler.obtainMessage(R.id.udm_save_finish,
							nNewRowVersion).sendToTarget();
					break;
				case 2:
					nNewRowVersion = saveToCloudAndDatabaseAction(this.ignoreRowVersion);
					mHandler.obtainMessage(R.id.udm_save_finish,
							nNewRowVersion).sendToTarget();
					break;
				}
			}
		}

	}

	/**
	 * One editable row of the editor. It keeps the field's data, type, subtype, ID, source and
	 * bounding box, and reads the current text back from its view when asked.
	 */
	private static final class EditEntry extends EditorAdapter.Entry {

		public EditorActivity mActivity = null;
		public View mView = null;
		public int mKeyListener;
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
		public WCXF_CardModel.WCCardField mCompanyField, mDepartmentField, mJobTitleField;

		public EditEntry(EditorActivity aActivity, String aLabel,
				int aFieldType, String aData, int aFieldID, int aFieldSource,
				int aLeft, int aTop, int aRight, int aBottom) {
			mActivity = aActivity;
			mButtonLabel = aLabel;
			mFieldType = aFieldType;
			mData1 = aData;
			mFieldID = aFieldID;
			mFieldSource = aFieldSource;

			// Location and size...
			mLeft = aLeft;
			mTop = aTop;
			mRight = aRight;
			mBottom = aBottom;

		}

		/**
		 * Builds the organization row. The organization ID comes from the first non-null field
		 * among company, department and job title, in that order.
		 */
		public EditEntry(EditorActivity aActivity, String aLabel,
				int aFieldType, WCXF_CardModel.WCCardField aCompany,
				WCXF_CardModel.WCCardField aDepartment,
				WCXF_CardModel.WCCardField aJobTitle) {
			mActivity = aActivity;
			mButtonLabel = aLabel;
			mFieldType = aFieldType;
			if (null == mOrganizationID && aCompany != null) {
				mOrganizationID = aCompany.mData11;
			} else if (null == mOrganizationID && aDepartment != null) {
				mOrganizationID = aDepartment.mData11;
			} else if (null == mOrganizationID && aJobTitle != null) {
				mOrganizationID = aJobTitle.mData11;
			}
			mCompanyField = aCompany;
			mDepartmentField = aDepartment;
			mJobTitleField = aJobTitle;
		}

		/**
		 * The label is stored even when no view is bound yet. It is applied right away only when a
		 * view exists; otherwise it waits for bindLabel.
		 */
		public void setLabel(Context aContext, int aSubtype, String aButtonLabel) {
			mFieldSubtype = aSubtype;
			mButtonLabel = aButtonLabel;
			if (null != mView) {
				bindLabel(aContext);
			}
		}

		/**
		 * Sets the label button text from the field type and subtype, and the hint for date
		 * fields. mView must be non-null, because the button lookup below dereferences it.
		 */
		public void bindLabel(Context aContext) {
			String labelString = "";
			switch (mFieldType) {
			case 1:
				labelString = mButtonLabel;
				break;
			case 2:
				labelString = mActivity.getResources()
						.getString(R.string.common_company_label);
				break;
			case 6:
				switch (mFieldSubtype) {
				case 601:
					labelString = mActivity.getResources()
							.getString(R.string.common_work_label);
					break;
				case 602:
					labelString = mActivity.getResources()
							.getString(R.string.common_home_label);
					break;
				case 603:
					labelString = mActivity.getResources()
							.getString(R.string.common_mobile_label);
					break;
				case 604:
					labelString = mActivity.getResources()
							.getString(R.string.common_main_label);
					break;
				case 605:
					labelString = mActivity.getResources()
							.getString(R.string.common_iphone_label);
					break;
				case 606:
					labelString = mActivity.getResources()
							.getString(R.string.common_pager_label);
					break;
				case 607:
					labelString = mActivity.getResources()
							.getString(R.string.common_workfax_label);
					break;
				case 608:
					labelString = mActivity.getResources()
							.getString(R.string.common_homefax_label);
					break;
				case 609:
					labelString = mActivity.getResources()
							.getString(R.string.common_other_label);
					break;
				case 610:
					labelString = mActivity.getResources()
							.getString(R.string.common_other_fax_label);
					break;
				case 611:
					labelString = mActivity.getResources()
							.getString(R.string.common_google_voice_label);
					break;
				}
				break;
			case 8:
				switch (mFieldSubtype) {
				case 801:
					labelString = mActivity.getResources()
							.getString(R.string.viewer_web_field_homepage_label);
					break;
				case 802:
					labelString = mActivity.getResources()
							.getString(R.string.common_work_label);
					break;
				case 803:
					labelString = mActivity.getResources()
							.getString(R.string.common_home_label);
					break;
				case 804:
					labelString = mActivity.getResources()
							.getString(R.string.common_other_label);
					break;
				case 809:
					labelString = mActivity.getString(R.string.common_blog_label);
					break;
				case 810:
					labelString = mActivity.getString(R.string.common_profile_label);
					break;
				}
				break;
			case 14:
				labelString = mActivity.getResources()
						.getString(R.string.editor_hint_corporate_number_label);
				break;
			case 9:
				switch (mFieldSubtype) {
				case 901:
					labelString = mActivity.getResources()
							.getString(R.string.common_skype_label);
					break;
				case 902:
					labelString = mActivity.getResources()
							.getString(R.string.common_msn_label);
					break;
				case 903:
					labelString = mActivity.getResources()
							.getString(R.string.common_yahoo_label);
					break;
				case 904:
					labelString = mActivity.getResources()
							.getString(R.string.common_icq_label);
					break;
				case 905:
					labelString = mActivity.getResources()
							.getString(R.string.common_qq_label);
					break;
				case 906:
					labelString = mActivity.getResources()
							.getString(R.string.common_jabber_label);
					break;
				case 907:
					labelString = mActivity.getResources()
							.getString(R.string.common_gtalk_label);
					break;
				case 908:
					labelString = mActivity.getResources()
							.getString(R.string.common_aim_label);
					break;
				case 909:
					labelString = mActivity.getResources()
							.getString(R.string.common_other_label);
					break;
				}
				break;
			case 3:
			case 7:
				switch (mFieldSubtype) {
				case 301:
				case 701:
					labelString = mActivity.getResources().getString(
							R.string.common_work_label);
					break;
				case 302:
				case 702:
					labelString = mActivity.getResources().getString(
							R.string.common_home_label);
					break;
				case 303:
				case 703:
					labelString = mActivity.getResources().getString(
							R.string.common_other_label);
					break;
				}
				// falls through to the date subtypes below
			case 10:
				switch (mFieldSubtype) {
				case 1001:
					labelString = mActivity.getResources()
							.getString(R.string.common_birthday_label);

					String hint1 = mActivity.getResources()
							.getString(R.string.common_birthday_label);
					EditText ed = (EditText) mView
							.findViewById(R.id.data1);
					if (null != ed)
						ed.setHint(hint1);
					break;
				case 1002:
					labelString = mActivity.getResources()
							.getString(R.string.common_anniversary_label);
					String sec = mActivity.getResources()
							.getString(R.string.common_anniversary_label);
					EditText editText = (EditText) mView
							.findViewById(R.id.data1);
					if (null != editText)
						editText.setHint(sec);
					break;
				case 1003:
					labelString = mActivity.getResources()
							.getString(R.string.common_other_label);
					String other = mActivity.getResources()
							.getString(R.string.common_other_label);
					EditText editText2 = (EditText) mView
							.findViewById(R.id.data1);
					if (null != editText2)
						editText2.setHint(other);
					break;

				}
				break;
			case 16:
				String birthdayHint = mActivity.getResources()
						.getString(R.string.common_birthday_label);
				EditText birthdayEdit = (EditText) mView
						.findViewById(R.id.data1);
				if (null != birthdayEdit)
					birthdayEdit.setHint(birthdayHint);
				break;
			case 100:
				labelString = mActivity.getResources()
						.getString(R.string.common_organization_label);
				break;
			}

			Button btn = (Button) mView.findViewById(R.id.editor_button_label);
			if (null != btn) {
				// Types 2, 4, 5 and 100 keep their space in the layout but hide the label button.
				// The 1001 birthday row removes the button entirely.
				if (mFieldType == 2
						|| mFieldType == 4
						|| mFieldType == 5
						|| mFieldType == 100) {
					btn.setVisibility(View.INVISIBLE);
				} else if (mFieldType == 10
						&& mFieldSubtype == 1001) {
					btn.setVisibility(View.GONE);
				} else {
					btn.setText(labelString);
					btn.setOnClickListener(mActivity.mCommonClickListener);
				}
			}
		}

		/**
		 * Types 12, 10 and 16 never read data1 back from the view, so their stored mData1 is
		 * returned. The other types copy the view text into mData1 first, so the entry stays
		 * current after the view goes away.
		 */
		public String getData1() {
			if (mFieldType != 12
					&& mFieldType != 10
					&& mFieldType != 16
					&& null != mView) {
				TextView textView1 = (TextView) mView
						.findViewById(R.id.data1);
				if (null != textView1) {
					CharSequence editableData = textView1.getText();
					if (null != editableData) {
						mData1 = editableData.toString();
						return editableData.toString();
					}
				}
			}
			// A missing value comes back as an empty string, never null. The same holds for
			// getData2 to getData9.
			if (null != mData1)
				return mData1;
			else
				return "";
		}

		/**
		 * getData2 to getData9 read data2 to data9 from the view for every field type, cache the
		 * text and fall back to the stored value.
		 */
		public String getData2() {
			if (null != mView) {
				TextView textView2 = (TextView) mView
						.findViewById(R.id.data2);
				if (null != textView2) {
					CharSequence editableData = textView2.getText();
					if (null != editableData) {
						mData2 = editableData.toString();
						return editableData.toString();
					}
				}
			}
			if (null != mData2)
				return mData2;
			else
				return "";

		}

		public String getData3() {
			if (null != mView) {
				TextView textView3 = (TextView) mView
						.findViewById(R.id.data3);
				if (null != textView3) {
					CharSequence editableData = textView3.getText();
					if (null != editableData) {
						mData3 = editableData.toString();
						return editableData.toString();
					}
				}
			}
			if (null != mData3)
				return mData3;
			else
				return "";

		}

		public String getData4() {
			if (null != mView) {
				TextView textView4 = (TextView) mView
						.findViewById(R.id.data4);
				if (null != textView4) {
					CharSequence editableData = textView4.getText();
					if (null != editableData) {
						mData4 = editableData.toString();
						return editableData.toString();
					}
				}
			}
			if (null != mData4)
				return mData4;
			else
				return "";

		}

		public String getData5() {
			if (null != mView) {
				TextView textView5 = (TextView) mView
						.findViewById(R.id.data5);
				if (null != textView5) {
					CharSequence editableData = textView5.getText();
					if (null != editableData) {
						mData5 = editableData.toString();
						return editableData.toString();
					}
				}
			}
			if (null != mData5)
				return mData5;
			else
				return "";

		}

		public String getData6() {
			if (null != mView) {
				TextView textView6 = (TextView) mView
						.findViewById(R.id.data6);
				if (null != textView6) {
					CharSequence editableData = textView6.getText();
					if (null != editableData) {
						mData6 = editableData.toString();
						return editableData.toString();
					}
				}
			}
			if (null != mData6)
				return mData6;
			else
				return "";
		}

		public String getData7() {
			if (null != mView) {
				TextView textView7 = (TextView) mView
						.findViewById(R.id.data7);
				if (null != textView7) {
					CharSequence editableData = textView7.getText();
					if (null != editableData) {
						mData7 = editableData.toString();
						return editableData.toString();
					}
				}
			}
			if (null != mData7)
				return mData7;
			else
				return "";
		}

		public String getData8() {
			if (null != mView) {
				TextView textView8 = (TextView) mView
						.findViewById(R.id.data8);
				if (null != textView8) {
					CharSequence editableData = textView8.getText();
					if (null != editableData) {
						mData8 = editableData.toString();
						return editableData.toString();
					}
				}
			}
			if (null != mData8)
				return mData8;
			else
				return "";
		}

		public String getData9() {
			if (null != mView) {
				TextView textView9 = (TextView) mView
						.findViewById(R.id.data9);
				if (null != textView9) {
					CharSequence editableData = textView9.getText();
					if (null != editableData) {
						mData9 = editableData.toString();
						return editableData.toString();
					}
				}
			}
			if (null != mData9)
				return mData9;
			else
				return "";
		}

		/**
		 * Builds an entry from a card field, copying type, subtype, order and export flag as well.
		 */
		public static final EditEntry newSexEntry(EditorActivity aActivity,
				WCXF_CardModel.WCCardField aCardFieldInfo) {
			EditEntry entry = new EditEntry(aActivity, "",
					aCardFieldInfo.mFieldType, aCardFieldInfo.mFieldValue,
					aCardFieldInfo.mFieldID, aCardFieldInfo.mFieldSource,
					aCardFieldInfo.mLeft, aCardFieldInfo.mTop,
					aCardFieldInfo.mRight, aCardFieldInfo.mBottom);
			if (null != entry) {
				entry.mFieldType = aCardFieldInfo.mFieldType;
				entry.mFieldSubtype = aCardFieldInfo.mFieldSubtype;
				entry.mFieldOrder = aCardFieldInfo.mFieldOrder;
				entry.mIsExport = aCardFieldInfo.mIsExport;

				// An ID of -1 marks a field that has none yet. It takes the next global record ID
				// and writes it back into the card field, so the entry and the model keep the same
				// ID. Example: with Global.mRecordFieldID at 40, the field gets 40 and the counter
				// moves to 41.
				if (-1 == aCardFieldInfo.mFieldID) {
					entry.mFieldID = Global.mRecordFieldID++;
					aCardFieldInfo.mFieldID = entry.mFieldID;
				}
			}

			return entry;
		}
	}

}
