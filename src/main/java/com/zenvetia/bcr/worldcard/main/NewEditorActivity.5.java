package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.ClearableEditText;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import java.util.Calendar;

public class NewEditorActivity extends Activity {

	private ClearableEditText mFocusEditText;
	/**
	 * Static, so its contents are shared by every instance of this activity. Each built entry
	 * appends its data fields to it in build order, so the resulting string depends on both the
	 * order in which entries are built and the order of fields inside each entry.
	 */
	private static String mCheckModify;
	
	// Touch Listener
	private View.OnTouchListener mCompanyPhoneticTouchListener;
	private View.OnTouchListener mCommonNamePhoneticGivenTouchListener;
	private View.OnTouchListener mCommonNamePhoneticFamilyTouchListener;

	// OnFocusChangeListener/Listener
	private View.OnFocusChangeListener mDepartmentFieldFocusListener;
	private View.OnFocusChangeListener mJobTitleFieldFocusListener;
	private View.OnFocusChangeListener mCompanyFieldFocusListener;
	private View.OnFocusChangeListener mCommonFieldFocusListener;
	private View.OnClickListener mCommonClickListener;

	/**
	 * Every callback is empty, so attaching this watcher does not change the field's behaviour.
	 */
	private class NormalTextWatcher implements TextWatcher {
		public ClearableEditText mView;

		NormalTextWatcher(ClearableEditText aView) {
			mView = aView;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Inflates the row layout that matches aEntry.mFieldType, fills its fields from the entry's
	 * hints and data, wires the focus, click and touch listeners, and appends the entry's data to
	 * mCheckModify. The entry and the view are linked both ways, through the view tag and
	 * aEntry.mView.
	 */
	private View buildViewForEntry(EditEntry aEntry,
			LayoutInflater aLayoutInflater) {
		View resultView = null;

		if (aEntry.mFieldType == 11) {
			resultView = (LinearLayout) aLayoutInflater.inflate(
					R.layout.item_cardeditor_entry_singletext,
					new LinearLayout(this), false);
			final FrameLayout fl = (FrameLayout) resultView
					.findViewById(R.id.frameLayout_RemoveButton);
			fl.setVisibility(View.VISIBLE);
			fl.setOnClickListener(mCommonClickListener);
		} else if (aEntry.mFieldType == 15) {
			resultView = (LinearLayout) aLayoutInflater.inflate(
					R.layout.item_cardeditor_entry_labeltext,
					new LinearLayout(this), false);
			final FrameLayout fl = (FrameLayout) resultView
					.findViewById(R.id.frameLayout_RemoveButton);
			fl.setVisibility(View.GONE);
			final TextView text = (TextView) resultView
					.findViewById(R.id.textView_Label);
			text.setText(this.getResources().getString(
					R.string.common_nickname_label));
		} else if (aEntry.mFieldType == 14) {
			resultView = (LinearLayout) aLayoutInflater.inflate(
					R.layout.item_cardeditor_entry_labeltext,
					new LinearLayout(this), false);
			final FrameLayout fl = (FrameLayout) resultView
					.findViewById(R.id.frameLayout_RemoveButton);
			fl.setVisibility(View.GONE);
			final TextView text = (TextView) resultView
					.findViewById(R.id.textView_Label);
			text.setText(this
					.getResources()
					.getString(R.string.editor_hint_corporate_number_label));

		} else if (aEntry.mFieldType == 1000) {
			resultView = (LinearLayout) aLayoutInflater.inflate(
					R.layout.item_cardeditor_entry_labeltext,
					new LinearLayout(this), false);
			final FrameLayout fl = (FrameLayout) resultView
					.findViewById(R.id.frameLayout_RemoveButton);
			fl.setVisibility(View.GONE);
		} else if (aEntry.mFieldType == 1) {
			resultView = (LinearLayout) aLayoutInflater.inflate(
					R.layout.item_cardeditor_entry_name,
					new LinearLayout(this), false);
			final FrameLayout fl = (FrameLayout) resultView
					.findViewById(R.id.frameLayout_RemoveButton);
			fl.setVisibility(View.VISIBLE);
			fl.setOnClickListener(mCommonClickListener);
		} else if (aEntry.mFieldType == 10) {
			resultView = (LinearLayout) aLayoutInflater.inflate(
					R.layout.item_cardeditor_entry,
					new LinearLayout(this), false);

			final ClearableEditText et = (ClearableEditText) resultView
					.findViewById(R.id.data1);
			et.setClearButtonEnable(false);
			final FrameLayout fl = (FrameLayout) resultView
					.findViewById(R.id.frameLayout_RemoveButton);
			fl.setVisibility(View.VISIBLE);
			fl.setOnClickListener(mCommonClickListener);
			
		} else if (aEntry.mFieldType == 100) {
			resultView = (LinearLayout) aLayoutInflater.inflate(
					R.layout.item_cardeditor_entry_organization,
					new LinearLayout(this), false);
			final FrameLayout fl = (FrameLayout) resultView
					.findViewById(R.id.frameLayout_RemoveButton);
			fl.setVisibility(View.VISIBLE);
			fl.setOnClickListener(mCommonClickListener);
		} else if (aEntry.mFieldType == 3) {
			resultView = (LinearLayout) aLayoutInflater.inflate(
					R.layout.item_cardeditor_entry_address,
					new LinearLayout(this), false);
			final FrameLayout fl = (FrameLayout) resultView
					.findViewById(R.id.frameLayout_RemoveButton);
			fl.setVisibility(View.VISIBLE);
			fl.setOnClickListener(mCommonClickListener);
        } else if (aEntry.mFieldType == 16) {
			resultView = (LinearLayout) aLayoutInflater.inflate(
					R.layout.item_cardeditor_entry_singletext,
					new LinearLayout(this), false);
			final ClearableEditText et = (ClearableEditText) resultView
					.findViewById(R.id.data1);
			et.setClearButtonEnable(false);
			final FrameLayout fl = (FrameLayout) resultView
					.findViewById(R.id.frameLayout_RemoveButton);
			fl.setVisibility(View.VISIBLE);
			fl.setOnClickListener(mCommonClickListener);
		} else if (aEntry.mFieldType != 12) {
			resultView = (LinearLayout) aLayoutInflater.inflate(
					R.layout.item_cardeditor_entry,
					new LinearLayout(this), false);
			final FrameLayout fl = (FrameLayout) resultView
					.findViewById(R.id.frameLayout_RemoveButton);
			fl.setVisibility(View.VISIBLE);
			fl.setOnClickListener(mCommonClickListener);
		}

		// The tag lets findEntryForView map a clicked or focused view back to its entry.
		resultView.setTag(aEntry);
		aEntry.mView = resultView;

		// Types 11, 12 and 1000 get no bound label. Types 14 and 15 set their own label text
		// above, yet still call bindLabel.
		if (aEntry.mFieldType != 11
				&& aEntry.mFieldType != 12
				&& aEntry.mFieldType != 1000) {
			aEntry.bindLabel(this);
		}

		int appVersion = Define.getAppVersion(this);
		if (aEntry.mFieldType == 3) {
			ClearableEditText v1 = (ClearableEditText) resultView
					.findViewById(R.id.data1);
			v1.setHint(aEntry.mHint1);
			v1.setText(aEntry.mData1);
			v1.setOnFocusChangeListener(mCommonFieldFocusListener);

			ClearableEditText v2 = (ClearableEditText) resultView
					.findViewById(R.id.data2);
			v2.setHint(aEntry.mHint2);
			v2.setText(aEntry.mData2);
			v2.setOnFocusChangeListener(mCommonFieldFocusListener);

			ClearableEditText v3 = (ClearableEditText) resultView
					.findViewById(R.id.data3);
			v3.setHint(aEntry.mHint3);
			v3.setText(aEntry.mData3);
			v3.setOnFocusChangeListener(mCommonFieldFocusListener);

			EditText v4 = (EditText) resultView.findViewById(R.id.data4);
			v4.setHint(aEntry.mHint4);
			v4.setText(aEntry.mData4);
			v4.setOnFocusChangeListener(mCommonFieldFocusListener);
			
			EditText v5 = (EditText) resultView.findViewById(R.id.data5);
			v5.setHint(aEntry.mHint5);
			v5.setText(aEntry.mData5);
			v5.setClickable(true);
			// Not focusable, so the keyboard never opens for this field. A tap only opens dialog
			// 33.
			v5.setFocusable(false);
			v5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Removing dialog 33 before showing it means it is created again for the field
					// just tapped, instead of reusing the instance from an earlier field.
					removeDialog(33);
					// The cast requires data5 in the address layout to be a ClearableEditText,
					// even though it is looked up here as a plain EditText.
					mFocusEditText = (ClearableEditText) arg0;
					EditEntry editEntry = findEntryForView(arg0);
					if (editEntry != null) {
						// The view's id is replaced with the entry's field id, and the same id is
						// stored in Global.mFocusFieldID. This lets dialog 33 tell which field it
						// is editing. A view found by R.id.data5 before this point can no longer
						// be found by that id afterwards.
						mFocusEditText.setId(editEntry.mFieldID);
						Global.mFocusFieldID = editEntry.mFieldID;
					}
					showDialog(33);
				}
			});
			
			// Field order here is data1 through data5. Reordering these changes the snapshot
			// string.
			mCheckModify += aEntry.mData1 + aEntry.mData2 + aEntry.mData3 + aEntry.mData4 + aEntry.mData5;

		} else if (aEntry.mFieldType == 1) {
			ClearableEditText v1 = (ClearableEditText) resultView
					.findViewById(R.id.data2);
			v1.setHint(aEntry.mHint2);
			v1.setText(aEntry.mData2);
			v1.setOnFocusChangeListener(mCommonFieldFocusListener);
			v1.setSingleLine();

			ClearableEditText v2 = (ClearableEditText) resultView
					.findViewById(R.id.data4);
			v2.setHint(aEntry.mHint4);
			v2.setText(aEntry.mData4);
			v2.setOnFocusChangeListener(mCommonFieldFocusListener);
			v2.setSingleLine();

			// Phonetic fields are shown only for app versions 3 and 2
			ClearableEditText v3 = (ClearableEditText) resultView
					.findViewById(R.id.data6);
			// The name layout may lack data6 or data8, so the phonetic fields are null-checked,
			// while the other name fields are not.
			if (v3 != null) {
                // Phonetic fields start hidden and become visible, and get their touch listeners,
                // only when the app version is 2 or 3.
                v3.setVisibility(View.GONE);
                if(appVersion == 3 || appVersion == 2) {
                    v3.setVisibility(View.VISIBLE);
                }
				v3.setHint(aEntry.mHint6);
				v3.setText(aEntry.mData6);
                if(appVersion == 3 || appVersion == 2) {
                    v3.setOnTouchListener(mCommonNamePhoneticGivenTouchListener);
                }
				v3.setSingleLine();
			}

			ClearableEditText v4 = (ClearableEditText) resultView
					.findViewById(R.id.data8);
			if (v4 != null) {
                v4.setVisibility(View.GONE);
                if(appVersion == 3 || appVersion == 2) {
                    v4.setVisibility(View.VISIBLE);
                }
				v4.setHint(aEntry.mHint8);
				v4.setText(aEntry.mData8);
                if(appVersion == 3 || appVersion == 2) {
                    v4.setOnTouchListener(mCommonNamePhoneticFamilyTouchListener);
                }
				v4.setSingleLine();
			}

			ClearableEditText v5 = (ClearableEditText) resultView
					.findViewById(R.id.data1);
			v5.setHint(aEntry.mHint1);
			v5.setText(aEntry.mData1);
			v5.setOnFocusChangeListener(mCommonFieldFocusListener);
			v5.setSingleLine();

			ClearableEditText v6 = (ClearableEditText) resultView
					.findViewById(R.id.data3);
			v6.setHint(aEntry.mHint3);
			v6.setText(aEntry.mData3);
			v6.setOnFocusChangeListener(mCommonFieldFocusListener);
			v6.setSingleLine();

			ClearableEditText v7 = (ClearableEditText) resultView
					.findViewById(R.id.data5);
			v7.setHint(aEntry.mHint5);
			v7.setText(aEntry.mData5);
			v7.setOnFocusChangeListener(mCommonFieldFocusListener);
			v7.setSingleLine();

			// data7 is not part of the snapshot. Only data1 through data6 and data8 are appended.
			mCheckModify += aEntry.mData1 + aEntry.mData2 + aEntry.mData3 + aEntry.mData4 + aEntry.mData5 + aEntry.mData6 + aEntry.mData8;

		} else if (aEntry.mFieldType == 11) {
			ClearableEditText editText = (ClearableEditText) resultView
					.findViewById(R.id.data1);
			if (editText != null) {
				int inputType = InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_FLAG_MULTI_LINE;
				editText.setInputType(inputType);
				editText.setOnFocusChangeListener(mCommonFieldFocusListener);
				editText.setVerticalScrollBarEnabled(true);
				editText.setHint(aEntry.mHint1);
				// Text is copied from the entry only when the field is empty, so text already in
				// the view is not overwritten.
				if (editText.length() == 0) {
					editText.setText(aEntry.mData1);
				}
			}

			mCheckModify += aEntry.mData1;
			
		} else if (aEntry.mFieldType == 100) {
			ClearableEditText v1 = (ClearableEditText) resultView
					.findViewById(R.id.data1);
			if (v1 != null) {
				v1.setOnFocusChangeListener(mCompanyFieldFocusListener);
				v1.setHint(aEntry.mHint1);
				v1.setText(aEntry.mData1);
				v1.setInputType(InputType.TYPE_CLASS_TEXT);
			}

			ClearableEditText v2 = (ClearableEditText) resultView
					.findViewById(R.id.data2);
			if (v2 != null) {
				v2.setHint(aEntry.mHint2);
				v2.setText(aEntry.mData2);
				v2.setOnFocusChangeListener(mCompanyFieldFocusListener);
				// The version is read again through the view's context. This gives the same check
				// as appVersion above, so the company phonetic touch listener is attached only for
				// versions 2 and 3.
				int version = Define.getAppVersion(resultView.getContext());
				if(version == 2 || version == 3) {
					v2.setOnTouchListener(mCompanyPhoneticTouchListener);
				}
				v2.setSingleLine();			
			}
			
			ClearableEditText v3 = (ClearableEditText) resultView
					.findViewById(R.id.data3);
			if (v3 != null) {
				v3.setOnFocusChangeListener(mDepartmentFieldFocusListener);
				v3.setHint(aEntry.mHint3);
				v3.setText(aEntry.mData3);
				v3.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			
			ClearableEditText v4 = (ClearableEditText) resultView
					.findViewById(R.id.data4);
			if (v4 != null) {
				v4.setOnFocusChangeListener(mJobTitleFieldFocusListener);
				v4.setHint(aEntry.mHint4);
				v4.setText(aEntry.mData4);
				v4.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			
			mCheckModify += aEntry.mData1 + aEntry.mData2 + aEntry.mData3 + aEntry.mData4;
			
		} else if (aEntry.mFieldType == 10) {
			ClearableEditText v1 = (ClearableEditText) resultView
					.findViewById(R.id.data1);
			if (v1 != null) {
				v1.setHint(aEntry.mHint1);
				// For subtypes 1002 and 1003, only the text before the first space is shown. For
				// example, "value extra" shows "value". An empty mData1 yields one empty token, so
				// strings[0] always exists.
				if (aEntry.mFieldSubtype == 1002
						|| aEntry.mFieldSubtype == 1003) {
					String[] strings = aEntry.mData1.split(" ");
					if (strings != null) {
						v1.setText(strings[0].trim());
					}
				} else {
					v1.setText(aEntry.mData1);
				}

				
				v1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus){
							// Removing dialog 32 first makes showDialog build it again for the
							// field now in focus.
							removeDialog(32);
							mFocusEditText = (ClearableEditText)v;
							EditEntry editEntry = findEntryForView(v);
							if(editEntry != null){
								mFocusEditText.setId(editEntry.mFieldID);
								Global.mFocusFieldID = editEntry.mFieldID;
								
							}
							
							// An empty field is pre-filled with today's date before the dialog
							// opens, so the dialog starts from the current day. A field that
							// already has text is left alone.
							if(mFocusEditText != null && mFocusEditText.getText().length() ==0)
							{
								String defaulttime = "";
								Calendar Cal = Calendar.getInstance();
								if(Cal != null){
									
									int mYear = Cal.get(Calendar.YEAR);
									int mMonth = Cal.get(Calendar.MONTH);
									int mDay = Cal.get(Calendar.DAY_OF_MONTH);
									// Calendar.MONTH is zero-based, hence the +1. The parts are
									// not zero-padded, so March 5 gives "<year>-3-5".
									defaulttime = mYear + "-" + (mMonth+1) + "-" + mDay;
								}
								mFocusEditText.setText(defaulttime);
							}
							showDialog(32);
							
						}
					}
				});
				
				// Clicking repeats the focus handling. Tapping a field that already has focus
				// fires no focus change, so without this the dialog would not reopen.
				v1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeDialog(32);
						mFocusEditText = (ClearableEditText)v;
						EditEntry editEntry = findEntryForView(v);
						if(editEntry != null){
							mFocusEditText.setId(editEntry.mFieldID);
							Global.mFocusFieldID = editEntry.mFieldID;
							
						}
						if(mFocusEditText != null && mFocusEditText.getText().length() ==0)
						{
							String defaulttime = "";
							Calendar Cal = Calendar.getInstance();
							if(Cal != null){
								
								int mYear = Cal.get(Calendar.YEAR);
								int mMonth = Cal.get(Calendar.MONTH);
								int mDay = Cal.get(Calendar.DAY_OF_MONTH);
								defaulttime = mYear + "-" + (mMonth+1) + "-" + mDay;
							}
							mFocusEditText.setText(defaulttime);
						}
						showDialog(32);
					}
				});

			}
			mCheckModify += aEntry.mData1;
		} else if (aEntry.mFieldType == 16) {
			ClearableEditText v1 = (ClearableEditText) resultView.findViewById(R.id.data1);
			if (v1 != null) {
				v1.setHint(aEntry.mHint1);
				// Unlike type 10, the text is always cut at the first space, whatever the subtype.
				String strings[] = aEntry.mData1.split(" "); // modify date format					
				if (strings != null) {
					v1.setText(strings[0].trim());
				}

				v1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus){
							removeDialog(32);
							mFocusEditText = (ClearableEditText)v;
							EditEntry editEntry = findEntryForView(v);
							if(editEntry != null){
								mFocusEditText.setId(editEntry.mFieldID);
								Global.mFocusFieldID = editEntry.mFieldID;
							}
							
							if(mFocusEditText != null && mFocusEditText.getText().length() ==0)	{
								String defaulttime = "";
								Calendar Cal = Calendar.getInstance();
								if(Cal != null){
									
									int mYear = Cal.get(Calendar.YEAR);
									int mMonth = Cal.get(Calendar.MONTH);
									int mDay = Cal.get(Calendar.DAY_OF_MONTH);
									defaulttime = mYear + "-" + (mMonth+1) + "-" + mDay;
								}
								mFocusEditText.setText(defaulttime);
							}
							showDialog(32);
						}
					}
				});
				// The watcher is added from a runnable queued on the view, so it is attached only
				// after the current work on the UI thread finishes. Text set before that,
				// including the setText above, is never seen by it.
				v1.post(new Runnable() {
					
					@Override
					public void run() {
						v1.addTextChangedListener(new NormalTextWatcher(v1));
					}
				});
				
				v1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeDialog(32);
						mFocusEditText = (ClearableEditText)v;
						EditEntry editEntry = findEntryForView(v);
						if(editEntry != null){
							mFocusEditText.setId(editEntry.mFieldID);
							Global.mFocusFieldID = editEntry.mFieldID;	
						}
						
						if(mFocusEditText != null && mFocusEditText.getText().length() ==0) {
							String defaulttime = "";
							Calendar Cal = Calendar.getInstance();
							if(Cal != null){
								
								int mYear = Cal.get(Calendar.YEAR);
								int mMonth = Cal.get(Calendar.MONTH);
								int mDay = Cal.get(Calendar.DAY_OF_MONTH);
								defaulttime = mYear + "-" + (mMonth+1) + "-" + mDay;
							}
							mFocusEditText.setText(defaulttime);
						}
						showDialog(32);				
					}
				});
				// Appended only when data1 exists in the layout. Type 10 appends even when data1
				// is missing.
				mCheckModify += aEntry.mData1;
			}			
		} else if (aEntry.mFieldType == 15) {
			ClearableEditText v1 = (ClearableEditText) resultView
					.findViewById(R.id.data1);
			TextView t1 = (TextView) resultView
					.findViewById(R.id.textView_Label);
			if (v1 != null) {
				v1.setOnFocusChangeListener(mCommonFieldFocusListener);
				
				// mLines above 1 gives a fixed multi-line field capped at mMaxLines. Anything
				// else, including 0 or a negative value, makes the field single-line.
				if (aEntry.mLines > 1) {
					v1.setLines(aEntry.mLines);
					v1.setMaxLines(aEntry.mMaxLines);
				} else {
					v1.setSingleLine();
				}
				// In this layout the hint is shown in the separate label view, not as the field's
				// own hint.
				t1.setText(aEntry.mHint1);

				if (v1.length() == 0) {
					v1.setText(aEntry.mData1);
				}

				// The branch was entered only for type 15, so neither the type 7 nor the type 6
				// input type is applied here.
				if (aEntry.mFieldType == 7) {
					v1.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				} else if (aEntry.mFieldType == 6) {
					v1.setInputType(InputType.TYPE_CLASS_PHONE);
				}
				
				mCheckModify += aEntry.mData1;

			}
		} else if (aEntry.mFieldType == 14) {
			ClearableEditText v1 = (ClearableEditText) resultView
					.findViewById(R.id.data1);
			TextView t1 = (TextView) resultView
					.findViewById(R.id.textView_Label);
			if (v1 != null) {
				v1.setOnFocusChangeListener(mCommonFieldFocusListener);
				if (aEntry.mLines > 1) {
					v1.setLines(aEntry.mLines);
					v1.setMaxLines(aEntry.mMaxLines);
				} else {
					v1.setSingleLine();
				}
				t1.setText(aEntry.mHint1);

				if (v1.length() == 0) {
					v1.setText(aEntry.mData1);
				}

				if (aEntry.mFieldType == 7) {
					v1.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				} else if (aEntry.mFieldType == 6) {
					v1.setInputType(InputType.TYPE_CLASS_PHONE);
				}
				
				mCheckModify += aEntry.mData1;
			}
		} else if (aEntry.mFieldType == 1000) {
			ClearableEditText v1 = (ClearableEditText) resultView
					.findViewById(R.id.data1);
			TextView t1 = (TextView) resultView
					.findViewById(R.id.textView_Label);

			if (v1 != null) {

				v1.setOnFocusChangeListener(mCommonFieldFocusListener);

				if (aEntry.mLines > 1) {
					v1.setLines(aEntry.mLines);
					v1.setMaxLines(aEntry.mMaxLines);
				} else {
					v1.setSingleLine();
				}
				t1.setText(aEntry.mHint1);
				if (v1.length() == 0) {
					v1.setText(aEntry.mData1);
				}

				if (aEntry.mFieldType == 7) {
					v1.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				} else if (aEntry.mFieldType == 6) {
					v1.setInputType(InputType.TYPE_CLASS_PHONE);
				}
			}
			
			mCheckModify += aEntry.mData1;
		} else {
			ClearableEditText v1 = (ClearableEditText) resultView
					.findViewById(R.id.data1);
			if (v1 != null) {
				v1.setOnFocusChangeListener(mCommonFieldFocusListener);
				if (aEntry.mLines > 1) {
					v1.setLines(aEntry.mLines);
					v1.setMaxLines(aEntry.mMaxLines);
				} else {
					v1.setSingleLine();
				}
				v1.setHint(aEntry.mHint1);
				if (v1.length() == 0) {
					v1.setText(aEntry.mData1);
				}

				// Type 7 gets an email keyboard and type 6 a phone keyboard. All other types keep
				// the layout's input type.
				if (aEntry.mFieldType == 7) {
					v1.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				} else if (aEntry.mFieldType == 6) {
					v1.setInputType(InputType.TYPE_CLASS_PHONE);
				}
			}		
				
				// Appended even when data1 is missing from the inflated layout.
				mCheckModify += aEntry.mData1;
			
		}

		return resultView;
	}
}
