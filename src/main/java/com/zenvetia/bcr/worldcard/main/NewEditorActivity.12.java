package com.zenvetia.bcr.worldcard.main;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.ClearableEditText;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import java.util.ArrayList;
import java.util.Arrays;

public class NewEditorActivity extends Activity {
	private static String mCheckModify;
	private static String mModifyData;
	private int mFieldSource;
	
	private static final class EditEntry extends EditorAdapter.Entry {
        public NewEditorActivity mActivity = null;
        public View mView = null;
        public int mFieldSubtype = -1;
        public int mFieldID = 0;
        public int mFieldSource = 0;
        public boolean mIsExport = true;
        public int mLeft = -1;
        public int mTop = -1;
        public int mRight = -1;
        public int mBottom = -1;
        
        /**
         * Stores the subtype and button label. The view is refreshed only when one is already
         * attached; otherwise the label is applied whenever bindLabel runs later.
         */
        public void setLabel(Context aContext, int aSubtype, String aButtonLabel) {
            this.mFieldSubtype = aSubtype;
            mButtonLabel = aButtonLabel;
            if (mView != null)
                bindLabel(aContext);
        }
        
        /**
         * Fills in the label text and, for most field types, the subtype spinner. Unlike setLabel,
         * this method does not check mView, and the spinner block below dereferences mView for
         * every type that has a spinner.
         */
        public void bindLabel(Context aContext) {
            // Apply label
            String labelString = "";
            switch (mFieldType) {
            case 3:
            case 7:
                switch (mFieldSubtype) {
                case 301:
                case 701: // Work
                    labelString = mActivity.getResources().getString(
                            R.string.common_work_label);
                    break;
                case 302:
                case 702: // Home
                    labelString = mActivity.getResources().getString(
                            R.string.common_home_label);
                    break;
                case 303:
                case 703: // Other
                    labelString = mActivity.getResources().getString(
                            R.string.common_other_label);
                    break;
                default:
                    break;
                }
                // mCheckModify is static and collects the subtype of every bound entry, in binding
                // order. It is later compared with mModifyData, which getSpinnerFieldType builds
                // the same way.
                mCheckModify += mFieldSubtype;
                break;
            case 6:
                switch (mFieldSubtype) {
                case 601: // Work phone
                    labelString = mActivity.getResources().getString(
                            R.string.common_work_label);
                    break;
                case 602: // Home phone
                    labelString = mActivity.getResources().getString(
                            R.string.common_home_label);
                    break;
                case 603: // Mobile phone
                    labelString = mActivity.getResources().getString(
                            R.string.common_mobile_label);
                    break;
                case 604: // Main
                    labelString = mActivity.getResources().getString(
                            R.string.common_main_label);
                    break;
                case 605: // iPhone
                    labelString = mActivity.getResources().getString(
                            R.string.common_iphone_label);
                    break;
                case 606: // Pager phone
                    labelString = mActivity.getResources().getString(
                            R.string.common_pager_label);
                    break;
                case 607: // Work fax
                    labelString = mActivity.getResources().getString(
                            R.string.common_workfax_label);
                    break;
                case 608: // Home fax
                    labelString = mActivity.getResources().getString(
                            R.string.common_homefax_label);
                    break;
                case 609: // Other phone
                    labelString = mActivity.getResources().getString(
                            R.string.common_other_label);
                    break;
                case 610: // Other fax
                    labelString = mActivity.getResources().getString(
                            R.string.common_other_fax_label);
                    break;
                case 611: // Google Voice
                    labelString = mActivity.getResources().getString(
                            R.string.common_google_voice_label);
                    break;
                default:
                    break;
                }
                mCheckModify += mFieldSubtype;
                break;
            case 8:
                switch (mFieldSubtype) {
                case 801: // Homepage
                    labelString = mActivity.getResources().getString(
                            R.string.viewer_web_field_homepage_label);
                    break;
                case 802: // Work
                    labelString = mActivity.getResources().getString(
                            R.string.common_work_label);
                    break;
                case 803: // Home
                    labelString = mActivity.getResources().getString(
                            R.string.common_home_label);
                    break;
                case 804: // Other
                    labelString = mActivity.getResources().getString(
                            R.string.common_other_label);
                    break;
                case 809: // Blog
                    labelString = mActivity.getString(R.string.common_blog_label);
                    break;
                case 810: // Profile
                    labelString = mActivity.getString(R.string.common_profile_label);
                    break;
                default:
                    break;
                }
                mCheckModify += mFieldSubtype;
                break;
            case 9:
                switch (mFieldSubtype) {
                case 901: // Skype
                    labelString = mActivity.getResources().getString(
                            R.string.common_skype_label);
                    break;
                case 902: // MSN
                    labelString = mActivity.getResources().getString(
                            R.string.common_msn_label);
                    break;
                case 903: // Yahoo!
                    labelString = mActivity.getResources().getString(
                            R.string.common_yahoo_label);
                    break;
                case 904: // ICQ
                    labelString = mActivity.getResources().getString(
                            R.string.common_icq_label);
                    break;
                case 905: // QQ
                    labelString = mActivity.getResources().getString(
                            R.string.common_qq_label);
                    break;
                case 906: // Jabber
                    labelString = mActivity.getResources().getString(
                            R.string.common_jabber_label);
                    break;
                case 907: // Google Talk
                    labelString = mActivity.getResources().getString(
                            R.string.common_gtalk_label);
                    break;
                case 908: // AIM
                    labelString = mActivity.getResources().getString(
                            R.string.common_aim_label);
                    break;
                case 909: // Other
                    labelString = mActivity.getResources().getString(
                            R.string.common_other_label);
                    break;
                default:
                    break;
                }
                mCheckModify += mFieldSubtype;
                break;
            case 10:
                switch (mFieldSubtype) {
                // Date subtypes also set the hint on data1. That needs mView to be set, so
                // bindLabel must not be called before a view is attached.
                case 1001: // Birth day
                    labelString = mActivity.getResources().getString(R.string.common_birthday_label);
                    String hintText = mActivity.getResources().
					   getString(R.string.common_birthday_label);
					   ClearableEditText TBE = (ClearableEditText) mView.
					   findViewById(R.id.data1);
					if (TBE !=null) TBE.setHint(hintText);
                    break;
                case 1002: // Anniversary
                    labelString = mActivity.getResources().getString(R.string.common_anniversary_label);
                    String hintText2 = mActivity.getResources().
					   getString(R.string.common_anniversary_label);
					   ClearableEditText TBE2 = (ClearableEditText) mView.
					   findViewById(R.id.data1);
					if (TBE2 !=null) TBE2.setHint(hintText2);
                    break;
                case 1003: // Other date
                    labelString = mActivity.getResources().getString(R.string.common_other_label);
                    String hintText3 = mActivity.getResources().
					   getString(R.string.common_other_label);
					   ClearableEditText TBE3 = (ClearableEditText) mView.
					   findViewById(R.id.data1);
					if (TBE3 !=null) TBE3.setHint(hintText3);
                    break;
                default:
                    break;
                }
                mCheckModify += mFieldSubtype;
                break;
            // Type 16 has no subtype label, and it only sets the data1 hint to the birthday label.
            // It also skips the mCheckModify append that the labelled types make.
            case 16:
                String hintText4 = mActivity.getResources().
				   getString(R.string.common_birthday_label);
				   ClearableEditText TBE4 = (ClearableEditText) mView.
				   findViewById(R.id.data1);
				if (TBE4 !=null) TBE4.setHint(hintText4);
                break;
            default:
                break;
            }
            // for spinner
           if (mFieldType != 2
                    && mFieldType != 4
                    && mFieldType != 5
                    && mFieldType != 100
                    && (mFieldType != 10 || mFieldSubtype != 1001)) {
            	
                Spinner spinner = (Spinner) mView.findViewById(R.id.spinner_SubType);
                ArrayList<String> spinnerContent = new ArrayList<String>();
                
                // Item order here is the position order that getSpinnerFieldType decodes. It does
                // not follow the numeric order of the subtypes, so change both places together.
                if(mFieldType == 6) {
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_home_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_work_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_homefax_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_workfax_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_pager_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_mobile_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_main_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_other_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_iphone_label));
					spinnerContent.add(mActivity.getResources().getString(
							R.string.common_google_voice_label));
					spinnerContent.add(mActivity.getResources().getString(
							R.string.common_other_fax_label));
                }
                else if(mFieldType == 9) {
                	spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_aim_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_msn_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_yahoo_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_skype_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_qq_label));
                    spinnerContent.add(mActivity.getResources().getString(
                    		R.string.common_gtalk_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_icq_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_jabber_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_other_label));
                }
                else if(mFieldType == 8) {
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_home_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_work_label));
                    spinnerContent.add(mActivity.getResources().getString(
                    		R.string.viewer_web_field_homepage_label));  
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_profile_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_blog_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_other_label));
                }
                else if (mFieldType == 3 || mFieldType == 7) {
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_home_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_work_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_other_label));
                }
                else if (mFieldType == 10) {
                    // The item count and order come from the resource array and must match the two
                    // positions handled for type 10 in getSpinnerFieldType.
                    String[] date = mActivity.getResources().getStringArray(
                            R.array.EDITOR_DATE_LABEL_ARRAY);
                    spinnerContent.addAll(Arrays.asList(date));
                }
                if (spinner != null) {
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                            mActivity, android.R.layout.simple_spinner_item,
                            spinnerContent);
                    // If labelString is empty or not among the spinner items, indexOf returns -1
                    // and that value is passed straight to setSelection. This happens for subtype
                    // 1001 or for any subtype that has no case above.
                    int currentSelection = spinnerContent.indexOf(labelString);
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(spinnerArrayAdapter);
                    spinner.setSelection(currentSelection);
                }
            }
        }
        
        /**
         * Turns the spinner's selected position back into a subtype code and stores it in
         * mFieldSubtype, so calling this method changes the entry.
         */
        public int getSpinnerFieldType() {
            if (mView != null) {
                Spinner mSpinnerSubType = (Spinner) mView
                        .findViewById(R.id.spinner_SubType);
               
                if (mSpinnerSubType != null) {
                	int key = mSpinnerSubType.getSelectedItemPosition() ;
                	// Each key is an item position, so these tables must match the order bindLabel
                	// adds items to the spinner. For type 6, position 0 is Home and maps to 602,
                	// and position 9 is Google Voice and maps to 611. Reordering either list
                	// without the other saves the wrong subtype.
                	switch (mFieldType) {
                    case 3:
                        switch (key) {
                        case 0:
                            mFieldSubtype = 302; // Home
                            break;
                        case 1:
                            mFieldSubtype = 301; // Work
                            break;
                        case 2:
                            mFieldSubtype = 303; // Other
                            break;
                        default:
                            break;
                        }
                        // mModifyData is static, so every entry in every instance adds to the same
                        // string. Comparing it with mCheckModify only works if entries are read in
                        // the same order in which they were bound.
                        mModifyData += mFieldSubtype;
                        break;
                    case 6:
                        switch (key) {
                        case 0:
                            mFieldSubtype = 602; // Home phone
                            break;
                        case 1:
                            mFieldSubtype = 601; // Work phone
                            break;
                        case 2:
                            mFieldSubtype = 608; // Home fax
                            break;
                        case 3:
                            mFieldSubtype = 607; // Work fax
                            break;
                        case 4:
                            mFieldSubtype = 606; // Pager phone
                            break;
                        case 5:
                            mFieldSubtype = 603; // Mobile phone
                            break;
                        case 6:
                            mFieldSubtype = 604; // Main
                            break;
                        case 7:
                            mFieldSubtype = 609; // Other phone
                            break;
                        case 8:
                            mFieldSubtype = 605; // iPhone
                            break;
                        case 9:
                            mFieldSubtype = 611; // Google Voice
                            break;
                        case 10:
                            mFieldSubtype = 610; // Other fax
                            break;
                        default:
                            break;
                        }
                        mModifyData += mFieldSubtype;
                        break;
                    // Types 3 and 7 share one three-item list, Home, Work, Other, which is why
                    // both map positions 0, 1 and 2 to x02, x01 and x03.
                    case 7:
                        switch (key) {
                        case 0:
                            mFieldSubtype = 702; // Home
                            break;
                        case 1:
                            mFieldSubtype = 701; // Work
                            break;
                        case 2:
                            mFieldSubtype = 703; // Other
                            break;
                        default:
                            break;
                        }
                        mModifyData += mFieldSubtype;
                        break;
                    case 8:
                        switch (key) {
                        case 0:
                            mFieldSubtype = 803; // Home
                            break;
                        case 1:
                            mFieldSubtype = 802; // Work
                            break;
                        case 2:
                            mFieldSubtype = 801; // Homepage
                            break;
                        case 3:
                            mFieldSubtype = 810; // Profile
                            break;
                        case 4:
                            mFieldSubtype = 809; // Blog
                            break;
                        case 5:
                            mFieldSubtype = 804; // Other
                            break;
                        default:
                            break;
                        }
                        mModifyData += mFieldSubtype;
                        break;
                    case 9:
                        switch (key) {
                        case 0:
                            mFieldSubtype = 908; // AIM
                            break;
                        case 1:
                            mFieldSubtype = 902; // MSN
                            break;
                        case 2:
                            mFieldSubtype = 903; // Yahoo!
                            break;
                        case 3:
                            mFieldSubtype = 901; // Skype
                            break;
                        case 4:
                            mFieldSubtype = 905; // QQ
                            break;
                        case 5:
                            mFieldSubtype = 907; // Google Talk
                            break;
                        case 6:
                            mFieldSubtype = 904; // ICQ
                            break;
                        case 7:
                            mFieldSubtype = 906; // Jabber
                            break;
                        case 8:
                            mFieldSubtype = 909; // Other
                            break;
                        default:
                            break;
                        }
                        mModifyData += mFieldSubtype;
                        break;
                    // For type 10, position 0 maps to 1002 and position 1 to 1003. This assumes
                    // EDITOR_DATE_LABEL_ARRAY holds those two labels in that order. Subtype 1001
                    // never reaches this code, because bindLabel builds no spinner for it.
                    case 10:
                        switch (key) {
                        case 0:
                            mFieldSubtype = 1002; // Anniversary
                            break;
                        case 1:
                            mFieldSubtype = 1003; // Other date
                            break;
                        default:
                            break;
                        }
                        mModifyData += mFieldSubtype;
                        break;
					default:
						break;
                	}
                }
            }
            // If there is no view, no spinner, or an unknown key, the subtype is returned
            // unchanged. For type 3, 6, 7, 8, 9 or 10 the value is still appended to mModifyData,
            // even when the key is unknown.
            return mFieldSubtype;
        }
        
        /**
         * For types 12, 10 and 16 the view is never read, and the cached mData1 is returned
         * instead. For all other types, text from the view replaces the cache.
         */
        public String getData1() {
            // Update view value first
            if( (mFieldType != 12) &&
            	(mFieldType != 10) &&
            	(mFieldType != 16) ) {
	            if (mView != null) {
	                TextView text = (TextView) mView.findViewById(R.id.data1);
	                if (text != null) {
	                    CharSequence t1 = text.getText();
	                    if (t1 != null) {
	                        mData1 = t1.toString();
	                        return t1.toString();
	                    }
	                }
	            }
            }
            // The fallback is an empty string, never null, for callers that concatenate or compare
            // the result.
            return (mData1 != null ? mData1 : "");
        }
        
        /**
         * getData2 through getData9 follow the same pattern for every field type. View text wins
         * and is cached in mDataN; without a view, the cached value or an empty string is
         * returned.
         */
        public String getData2() {
            // Update view value first
            if (mView != null) {
                TextView text = (TextView) mView.findViewById(R.id.data2);
                if (text != null) {
                    CharSequence t2 = text.getText();
                    if (t2 != null) {
                        mData2 = t2.toString();
                        return t2.toString();
                    }
                }
            }
            return (mData2 != null ? mData2 : "");
        }
        
        public String getData3() {
            // Update view value first
            if (mView != null) {
                TextView text = (TextView) mView.findViewById(R.id.data3);
                if (text != null) {
                    CharSequence t3 = text.getText();
                    if (t3 != null) {
                        mData3 = t3.toString();
                        return t3.toString();
                    }
                }
            }
            return (mData3 != null ? mData3 : "");
        }
        
        public String getData4() {
            // Update view value first
            if (mView != null) {
                TextView text = (TextView) mView.findViewById(R.id.data4);
                if (text != null) {
                    CharSequence t4 = text.getText();
                    if (t4 != null) {
                        mData4 = t4.toString();
                        return t4.toString();
                    }
                }
            }
            return (mData4 != null ? mData4 : "");
        }
        
        public String getData5() {
            // Update view value first
            if (mView != null) {
                TextView text = (TextView) mView.findViewById(R.id.data5);
                if (text != null) {
                    CharSequence t5 = text.getText();
                    if (t5 != null) {
                        mData5 = t5.toString();
                        return t5.toString();
                    }
                }
            }
            return (mData5 != null ? mData5 : "");
        }
        
        public String getData6() {
            // Update view value first
            if (mView != null) {
                TextView text = (TextView) mView.findViewById(R.id.data6);
                if (text != null) {
                    CharSequence t6 = text.getText();
                    if (t6 != null) {
                        mData6 = t6.toString();
                        return t6.toString();
                    }
                }
            }
            return (mData6 != null ? mData6 : "");
        }
        
        public String getData7() {
            // Update view value first
            if (mView != null) {
                TextView text = (TextView) mView.findViewById(R.id.data7);
                if (text != null) {
                    CharSequence t7 = text.getText();
                    if (t7 != null) {
                        mData7 = t7.toString();
                        return t7.toString();
                    }
                }
            }
            return (mData7 != null ? mData7 : "");
        }
        
        public String getData8() {
            // Update view value first
            if (mView != null) {
                TextView text = (TextView) mView.findViewById(R.id.data8);
                if (text != null) {
                    CharSequence t8 = text.getText();
                    if (t8 != null) {
                        mData8 = t8.toString();
                        return t8.toString();
                    }
                }
            }
            return (mData8 != null ? mData8 : "");
        }
        
        public String getData9() {
            // Update view value first
            if (mView != null) {
                TextView text = (TextView) mView.findViewById(R.id.data9);
                if (text != null) {
                    CharSequence t9 = text.getText();
                    if (t9 != null) {
                        mData9 = t9.toString();
                        return t9.toString();
                    }
                }
            }
            return (mData9 != null ? mData9 : "");
        }
        
        /**
         * Builds an entry from a card field and copies the subtype, order and export flag that the
         * constructor does not take.
         */
        public static final EditEntry newSexEntry(NewEditorActivity aActivity, WCXF_CardModel.WCCardField aCardFieldInfo) {
        	EditEntry entry = new EditEntry(aActivity, "", aCardFieldInfo.mFieldType, 
        					aCardFieldInfo.mFieldValue, aCardFieldInfo.mFieldID, aCardFieldInfo.mFieldSource,
        					aCardFieldInfo.mLeft, aCardFieldInfo.mTop, aCardFieldInfo.mRight, aCardFieldInfo.mBottom);
        	// A constructor result is never null, so this branch always runs.
        	if(entry != null) {
        		entry.mFieldType = aCardFieldInfo.mFieldType;
        		entry.mFieldSubtype = aCardFieldInfo.mFieldSubtype;
        		entry.mFieldOrder = aCardFieldInfo.mFieldOrder;
        		entry.mIsExport = aCardFieldInfo.mIsExport;
        		// Assign a new record field ID when the field has none yet
        		if(aCardFieldInfo.mFieldID == -1) {
        			entry.mFieldID = Global.mRecordFieldID++;
        			aCardFieldInfo.mFieldID = entry.mFieldID;
        		}
        	}
        	
        	return entry;
        }
    }

}
