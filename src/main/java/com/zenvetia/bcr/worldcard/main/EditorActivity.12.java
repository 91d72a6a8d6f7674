package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import java.util.ArrayList;
import java.util.Calendar;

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
	private LinearLayout mFieldLayout = null;
	private LayoutInflater mInflater = null;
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
	private ArrayList<ArrayList<EditEntry>> mSections = new ArrayList<ArrayList<EditEntry>>();
	private EditText mFocusEditText = null;

	/**
	 * Only the contents are cleared. mSections keeps references to these same list objects, so
	 * they stay valid after a rebuild.
	 */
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

	private View buildViewForEntry(EditEntry aEntry) {
		View view = null;

		// Types 11 and 15 share the note layout, and types 14 and 1000 share the layout without a
		// label. Any type not listed here uses editor_field.
		if (aEntry.mFieldType == 11
				|| aEntry.mFieldType == 15) {
			view = mInflater.inflate(R.layout.editor_field_note, mFieldLayout,
					false);
		} else if (aEntry.mFieldType == 12) {
			view = mInflater.inflate(R.layout.editor_field_sex, mFieldLayout,
					false);
			// Entries of type 12 get a view but start hidden.
			view.setVisibility(View.GONE);
		} else if (aEntry.mFieldType == 10) {
			view = mInflater.inflate(R.layout.editor_field_date, mFieldLayout,
					false);
		} else if (aEntry.mFieldType == 16) {
			view = mInflater.inflate(R.layout.editor_field_birthday, mFieldLayout,
					false);
		} else if (aEntry.mFieldType == 3) {
			view = mInflater.inflate(R.layout.editor_address, mFieldLayout,
					false);
		} else if (aEntry.mFieldType == 100) {
			view = mInflater.inflate(R.layout.editor_organization, mFieldLayout,
					false);
		} else if (aEntry.mFieldType == 14
				|| aEntry.mFieldType == 1000) {
			view = mInflater.inflate(R.layout.editor_field_nolabel, mFieldLayout,
					false);
		} else if (aEntry.mFieldType == 1) {
			if (aEntry.mIsExpand) {
				view = mInflater.inflate(R.layout.editor_name_expand,
						mFieldLayout, false);
			} else {
				view = mInflater.inflate(R.layout.editor_name, mFieldLayout,
						false);
			}
		} else {
			view = mInflater
					.inflate(R.layout.editor_field, mFieldLayout, false);
		}

		// The tag links the view to its entry and mView links the entry back, so listeners can go
		// from a tapped view to its entry.
		view.setTag(aEntry);
		aEntry.mView = view;

		// Types 11, 12 and 1000 get no label; every other type binds one.
		if (aEntry.mFieldType != 11
				&& aEntry.mFieldType != 12
				&& aEntry.mFieldType != 1000) {
			aEntry.bindLabel(this);
		}

		LinearLayout l;
		int languageVersion = Define.getAppVersion(this);

		if (aEntry.mFieldType == 3) {
			EditText et;
			et = (EditText) view.findViewById(R.id.data1);
			et.setHint(aEntry.mHint1);
			et.setText(aEntry.mData1);
			et.setOnFocusChangeListener(mCommonFieldFocusListener);
			et = (EditText) view.findViewById(R.id.data2);
			et.setHint(aEntry.mHint2);
			et.setText(aEntry.mData2);
			et.setOnFocusChangeListener(mCommonFieldFocusListener);
			et = (EditText) view.findViewById(R.id.data3);
			et.setHint(aEntry.mHint3);
			et.setText(aEntry.mData3);
			et.setOnFocusChangeListener(mCommonFieldFocusListener);
			et = (EditText) view.findViewById(R.id.data4);
			et.setHint(aEntry.mHint4);
			et.setText(aEntry.mData4);
			et.setOnFocusChangeListener(mCommonFieldFocusListener);
			et = (EditText) view.findViewById(R.id.data5);
			et.setHint(aEntry.mHint5);
			et.setText(aEntry.mData5);

			// The country field opens a picker dialog instead of taking input
			et.setClickable(true);
			et.setFocusable(false);
			et.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// removeDialog drops the cached managed dialog, so showDialog creates a fresh
					// one instead of reusing the previous instance.
					removeDialog(33);
					mFocusEditText = (EditText) v;
					EditEntry entry = findEntryForView(v);
					if (entry != null) {
						// This overwrites the view's layout id with the entry's field id, so a
						// later findViewById(R.id.data5) on this view no longer finds this field.
						// Global.mFocusFieldID keeps the same id for the dialog.
						mFocusEditText.setId(entry.mFieldID);
						Global.mFocusFieldID = entry.mFieldID;
					}
					showDialog(33);
				}
			});

		} else if (aEntry.mFieldType == 1) {
			EditText et;
			et = (EditText) view.findViewById(R.id.data2);
			et.setHint(aEntry.mHint2);
			et.setText(aEntry.mData2);
			et.setOnFocusChangeListener(mCommonFieldFocusListener);
			et.setSingleLine();
			et = (EditText) view.findViewById(R.id.data4);
			et.setHint(aEntry.mHint4);
			et.setText(aEntry.mData4);
			et.setOnFocusChangeListener(mCommonFieldFocusListener);
			et.setSingleLine();

			et = (EditText) view.findViewById(R.id.data9);
			// data9 is looked up with a null check because not every name layout provides it.
			if (et != null) {
				et.setHint(aEntry.mHint9);
				et.setText(aEntry.mData9);
				et.setOnFocusChangeListener(mCommonFieldFocusListener);
				et.setSingleLine();
			}

			// In the collapsed name layout, the data6 and data8 rows are hidden unless the app
			// version is 2 or 3. In the expanded layout, their visibility comes from the layout
			// itself.
			if (!aEntry.mIsExpand) {
				l = (LinearLayout) view.findViewById(R.id.data6_layout);
				if (l != null) {
					l.setVisibility(View.GONE);
					if (languageVersion == 3
							|| languageVersion == 2) {
						l.setVisibility(View.VISIBLE);
					}
				}
			}
			et = (EditText) view.findViewById(R.id.data6);
			et.setHint(aEntry.mHint6);
			et.setText(aEntry.mData6);
			// Touch listeners on the phonetic fields are attached only for app versions 2 and 3.
			if (languageVersion == 3
					|| languageVersion == 2) {
				et.setOnTouchListener(mCommonNamePhoneticGivenTouchListener);
			}
			et.setSingleLine();

			if (!aEntry.mIsExpand) {
				l = (LinearLayout) view.findViewById(R.id.data8_layout);
				if (l != null) {
					l.setVisibility(View.GONE);
					if (languageVersion == 3
							|| languageVersion == 2) {
						l.setVisibility(View.VISIBLE);
					}
				}
			}
			et = (EditText) view.findViewById(R.id.data8);
			et.setHint(aEntry.mHint8);
			et.setText(aEntry.mData8);
			if (languageVersion == 3
					|| languageVersion == 2) {
				et.setOnTouchListener(mCommonNamePhoneticFamilyTouchListener);
			}
			et.setSingleLine();

			// The middle, prefix-like and suffix-like fields (data7, data1, data3, data5) exist
			// only in the expanded layout, so they are bound only there.
			if (aEntry.mIsExpand) {
				et = (EditText) view.findViewById(R.id.data7);
				et.setHint(aEntry.mHint7);
				et.setText(aEntry.mData7);
				if (languageVersion == 3
						|| languageVersion == 2) {
					et.setOnTouchListener(mCommonNamePhoneticMiddleTouchListener);
				}
				et.setSingleLine();

				et = (EditText) view.findViewById(R.id.data1);
				et.setHint(aEntry.mHint1);
				et.setText(aEntry.mData1);
				et.setOnFocusChangeListener(mCommonFieldFocusListener);
				et.setSingleLine();

				et = (EditText) view.findViewById(R.id.data3);
				et.setHint(aEntry.mHint3);
				et.setText(aEntry.mData3);
				et.setOnFocusChangeListener(mCommonFieldFocusListener);
				et.setSingleLine();

				et = (EditText) view.findViewById(R.id.data5);
				et.setHint(aEntry.mHint5);
				et.setText(aEntry.mData5);
				et.setOnFocusChangeListener(mCommonFieldFocusListener);
				et.setSingleLine();
			}

			ImageButton nameMoreView = (ImageButton) view
					.findViewById(R.id.editor_name_more);
			if (nameMoreView != null) {
				nameMoreView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						EditEntry entry = findEntryForView(v);

						// Toggling mIsExpand chooses between editor_name_expand and editor_name
						// the next time this entry's view is built.
						entry.mIsExpand = !entry.mIsExpand;

						// Order matters: the current state is saved while the old views still
						// exist, then the lists are cleared, refilled, regrouped and the views
						// rebuilt.
						saveLayoutData();

						removeAllEntries();
						switchLayout(EditorActivity.this);
						setupSections();
						buildViews();
					}
				});
			}
		} else if (aEntry.mFieldType == 11) {
			EditText et;
			et = (EditText) view.findViewById(R.id.data1);
			if (et != null) {
				et.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				et.setOnFocusChangeListener(mCommonFieldFocusListener);
				et.setVerticalScrollBarEnabled(true);
				et.setHint(aEntry.mHint1);
				// Text is only set when the field is still empty, so existing text in the view is
				// not replaced.
				if (et.length() == 0) {
					et.setText(aEntry.mData1);
				}
			}
		} else if (aEntry.mFieldType == 100) {
			EditText et;
			et = (EditText) view.findViewById(R.id.data1);
			if (et != null) {
				et.setOnFocusChangeListener(mCompanyFieldFocusListener);
				et.setHint(aEntry.mHint1);
				et.setText(aEntry.mData1);
				// Plain text input overrides any input type set by the layout.
				et.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			et = (EditText) view.findViewById(R.id.data2);
			if (et != null) {
				et.setHint(aEntry.mHint2);
				et.setText(aEntry.mData2);
				et.setOnFocusChangeListener(mCompanyFieldFocusListener);

				// The version is read again from the view's context, which gives the same check as
				// languageVersion above.
				int language_version = Define.getAppVersion(view.getContext());

				if (language_version == 2
						|| language_version == 3) {
					et.setOnTouchListener(mCompanyPhoneticTouchListener);
				}
				et.setSingleLine();
			}
			et = (EditText) view.findViewById(R.id.data3);
			if (et != null) {
				et.setOnFocusChangeListener(mDepartmentFieldFocusListener);
				et.setHint(aEntry.mHint3);
				et.setText(aEntry.mData3);
				et.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			et = (EditText) view.findViewById(R.id.data4);
			if (et != null) {
				et.setOnFocusChangeListener(mJobTitleFieldFocusListener);
				et.setHint(aEntry.mHint4);
				et.setText(aEntry.mData4);
				et.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		} else if (aEntry.mFieldType == 12) {
			EditText et;
			et = (EditText) view.findViewById(R.id.data1);
			if (et != null) {
				et.setHint(aEntry.mHint1);
				// An empty value defaults to "0" and is written back into the entry. "0"
				// (case-insensitively) shows as male, and any other value shows as female.
				if (aEntry.mData1.length() == 0) {
					aEntry.mData1 = "0";
				}
				if (aEntry.mData1.compareToIgnoreCase("0") == 0) {
					et.setText(getResources().getString(
							R.string.editor_sex_field_male));
				} else {
					et.setText(getResources().getString(
							R.string.editor_sex_field_female));
				}
				// Not focusable, so a tap raises the click listener and opens dialog 31 instead of
				// the keyboard.
				et.setFocusable(false);
				et.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mFocusEditText = (EditText) v;
						EditEntry entry = findEntryForView(v);
						if (entry != null) {
							mFocusEditText.setId(entry.mFieldID);
							Global.mFocusFieldID = entry.mFieldID;
						}
						showDialog(31);
					}
				});
			}
		} else if ((aEntry.mFieldType == 10)) {
			EditText et;
			et = (EditText) view.findViewById(R.id.data1);
			if (et != null) {
				et.setHint(aEntry.mHint1);
				if (aEntry.mFieldSubtype == 1002
						|| aEntry.mFieldSubtype == 1003) {

					// For subtypes 1002 and 1003, only the text before the first space is shown.
					// For example, "a b" shows "a", and an empty value yields [""], which shows
					// "".
					String sp[] = aEntry.mData1.split(" ");
					if (sp != null) {
						et.setText(sp[0].trim());
					}
				} else {
					et.setText(aEntry.mData1);
				}
				et.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The dialog is recreated on each tap so it starts from the current field
						// text.
						removeDialog(32);
						mFocusEditText = (EditText) v;
						EditEntry entry = findEntryForView(v);
						if (entry != null) {
							mFocusEditText.setId(entry.mFieldID);
							Global.mFocusFieldID = entry.mFieldID;
						}
						// An empty field is prefilled with today's date as year-month-day without
						// zero padding. Calendar.MONTH is 0-based, so March 7 gives "<year>-3-7".
						if (mFocusEditText != null
								&& mFocusEditText.getText().length() == 0) {
							String ret = "";
							Calendar c = Calendar.getInstance();
							if (c != null) {
								int y = c.get(Calendar.YEAR);
								int m = c.get(Calendar.MONTH) + 1;
								int d = c.get(Calendar.DAY_OF_MONTH);
								ret = String.valueOf(y) + "-"
										+ String.valueOf(m) + "-"
										+ String.valueOf(d);
							}
							mFocusEditText.setText(ret);
						}
						showDialog(32);
					}
				});
			}
		} else if (aEntry.mFieldType == 16) {
			EditText et;
			et = (EditText) view.findViewById(R.id.data1);
			if (et != null) {
				et.setHint(aEntry.mHint1);
				// Always keeps only the text before the first space, as in "a b" -> "a".
				String sp[] = aEntry.mData1.split(" ");
				if (sp != null) {
					et.setText(sp[0].trim());
				}
				et.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						removeDialog(32);
						mFocusEditText = (EditText) v;
						EditEntry entry = findEntryForView(v);
						if (entry != null) {
							mFocusEditText.setId(entry.mFieldID);
							Global.mFocusFieldID = entry.mFieldID;
						}
						if (mFocusEditText != null
								&& mFocusEditText.getText().length() == 0) {
							String ret = "";
							Calendar c = Calendar.getInstance();
							if (c != null) {
								int y = c.get(Calendar.YEAR);
								int m = c.get(Calendar.MONTH) + 1;
								int d = c.get(Calendar.DAY_OF_MONTH);
								ret = String.valueOf(y) + "-"
										+ String.valueOf(m) + "-"
										+ String.valueOf(d);
							}
							mFocusEditText.setText(ret);
						}
						showDialog(32);
					}
				});
			}
		} else {
			EditText et;
			et = (EditText) view.findViewById(R.id.data1);
			if (et != null) {
				et.setOnFocusChangeListener(mCommonFieldFocusListener);
				// mLines above 1 gives a multi-line field capped at mMaxLines. Otherwise the field
				// is single line.
				if (aEntry.mLines > 1) {
					et.setLines(aEntry.mLines);
					et.setMaxLines(aEntry.mMaxLines);
				} else {
					et.setSingleLine();
				}
				et.setHint(aEntry.mHint1);
				// Same rule as the note field: the entry's data is used only while the view holds
				// no text.
				if (et.length() == 0) {
					et.setText(aEntry.mData1);
				}

				// Type 7 gets an email keyboard and type 6 a phone keyboard. Other types keep the
				// layout's input type.
				if (aEntry.mFieldType == 7) {
					et.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				} else if (aEntry.mFieldType == 6) {
					et.setInputType(InputType.TYPE_CLASS_PHONE);
				}
			}
		}

		// Not every layout has a delete button, so it is wired only when present.
		ImageButton delete = (ImageButton) view.findViewById(R.id.delete);
		if (delete != null) {
			delete.setOnClickListener(mCommonClickListener);
			delete.setBackgroundResource(R.drawable.editor_button_delete);
		}

		return view;
	}

	/**
	 * The order of this list is the order in which sections are walked. mSexEntries is not added,
	 * so sex entries are not checked by checkSaveAvailable.
	 */
	private void setupSections() {
		mSections.clear();
		mSections.add(mNameEntries);
		mSections.add(mPhoneEntries);
		mSections.add(mEmailEntries);
		mSections.add(mImEntries);
		mSections.add(mAddressEntries);
		mSections.add(mWebEntries);
		mSections.add(mOrganizationEntries);
		mSections.add(mBirthdayEntries);
		mSections.add(mDateEntries);
		mSections.add(mUnifiedBusinessNumberEntries);
		mSections.add(mNickNameEntries);
		mSections.add(mCustomEntries);
		mSections.add(mNoteEntries);
	}

	/**
	 * Saving is allowed if any entry in mSections has a non-empty data1 to data9. It is also
	 * allowed if the shared card model holds a non-empty front image, rear image or photo, or if
	 * any of the separate name fields has text.
	 */
	private boolean checkSaveAvailable() {
		boolean ret = false;
		for (ArrayList<EditEntry> entries : mSections) {
			for (EditEntry entry : entries) {
				if ((entry.getData1() != null && entry.getData1().length() > 0)
						|| (entry.getData2() != null && entry.getData2()
								.length() > 0)
						|| (entry.getData3() != null && entry.getData3()
								.length() > 0)
						|| (entry.getData4() != null && entry.getData4()
								.length() > 0)
						|| (entry.getData5() != null && entry.getData5()
								.length() > 0)
						|| (entry.getData6() != null && entry.getData6()
								.length() > 0)
						|| (entry.getData7() != null && entry.getData7()
								.length() > 0)
						|| (entry.getData8() != null && entry.getData8()
								.length() > 0)
						|| (entry.getData9() != null && entry.getData9()
								.length() > 0)) {
					// Any non-empty entry value is enough to allow saving, so the remaining checks
					// are skipped.
					return true;
				}
			}
		}

		WCXF_CardModel card_model = CommonUtility.getCardModel();
		// The image checks apply only when both the card model and its recognition info exist. The
		// photo, in addition, needs mWCCardInfo.
		if ((card_model != null) && (card_model.mWCCardRecogInfo != null)) {
			if ((card_model.mWCCardRecogInfo.mCardImageFront != null)
					&& (card_model.mWCCardRecogInfo.mCardImageFront.length > 0))
				ret = true;
			else if ((card_model.mWCCardRecogInfo.mCardImageRear != null)
					&& (card_model.mWCCardRecogInfo.mCardImageRear.length > 0))
				ret = true;
			else if ((card_model.mWCCardInfo != null)
					&& (card_model.mWCCardInfo.mPhotoImage != null)
					&& (card_model.mWCCardInfo.mPhotoImage.length > 0))
				ret = true;
		}

		// The name fields are null-checked because they may not be assigned. A null field counts
		// as empty.
		if ((mNamePrefixView != null && mNamePrefixView.getText().length() > 0)
				|| (mNameGivenView != null && mNameGivenView.getText().length() > 0)
				|| (mNameMiddleView != null && mNameMiddleView.getText()
						.length() > 0)
				|| (mNameFamilyView != null && mNameFamilyView.getText()
						.length() > 0)
				|| (mNameSuffixView != null && mNameSuffixView.getText()
						.length() > 0)
				|| (mNamePhoneticGivenView != null && mNamePhoneticGivenView
						.getText().length() > 0)
				|| (mNamePhoneticMiddleView != null && mNamePhoneticMiddleView
						.getText().length() > 0)
				|| (mNamePhoneticFamilyView != null && mNamePhoneticFamilyView
						.getText().length() > 0)
				|| (mNameNickView != null && mNameNickView.getText().length() > 0)) {
			ret = true;
		}

		return ret;
	}
}
