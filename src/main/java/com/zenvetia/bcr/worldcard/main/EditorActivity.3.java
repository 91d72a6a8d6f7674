package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.wcc.repo.PublicCategoryRepo;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * The editor view for both new card creation and update card.
 */
public class EditorActivity extends Activity {

    private String mIDPhotoImageFileName = null;                    //Personal photo image
    private String mIDPhotoImageFileNameBackUp = null;
    private String mFrontImageFileName = null;                        //Front card image file name
    private String mFrontImageFileNameBackUp = null;
    private String mRearImageFileName = null;                        //Rears card image file name
    private String mRearImageFileNameBackUp = null;
    private String mThumbImage = null;                            //Thumb nails file name
    private String mThumbImageBackUp = null;
    private String mImageDir = null;                            //The card image and thumb nails image folder
    private String mThumbDir = null;

    private String mSelectedGroupId;

    private Bitmap mPhoto = null;

    private EditText mNamePrefixView = null;
    private EditText mNameGivenView = null;
    private EditText mNameMiddleView = null;
    private EditText mNameFamilyView = null;
    private EditText mNameSuffixView = null;
    private EditText mNamePhoneticGivenView = null;
    private EditText mNamePhoneticMiddleView = null;
    private EditText mNamePhoneticFamilyView = null;
    private int mMinHeightExpand = 40;

    private LinearLayout mImageLayout = null;
    private ImageView mFieldImage = null;        //View of card image
    private ImageButton mNameMoreView = null;
    private ImageView mPhotoImageView = null;

    private LinearLayout mFieldLayout = null;
    private LayoutInflater mInflater = null;

    private Button mGroupSpinner = null;
    private Button mAccountSpinner = null;
    private CheckBox mAccountCheckBox = null;
    private boolean mIsNameMore = false;        //Whether the expanded name layout is shown

    private EditText mFieldEsignature = null;
    private ScrollView mScrollView = null;

    private boolean mIsImageButtonEnable = true;

    private boolean mIsAlreadyHaveIDPhoto = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The next new field ID is one above the highest ID already in the card, so added fields
        // never collide with existing ones.
        Global.mRecordFieldID = getMaxFieldID();
        Global.mIsPhotoChange = false;
        final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
        if (ptrCardModel != null) {
            if (ptrCardModel.mWCCardInfo != null) {
                if (ptrCardModel.mWCCardInfo.mPhotoImage != null) {
                    mIsAlreadyHaveIDPhoto = true;
                }
            }
        }

        // In mode 4 both card sides are loaded and the binarize flags are cleared, so the images
        // are shown as loaded rather than binarized.
        if (Global.mEditorMode == 4 && ptrCardModel != null) {
            BitmapUtility.loadBitmap(this, ptrCardModel, false);
            BitmapUtility.loadBitmap(this, ptrCardModel, true);
            ptrCardModel.mWCCardRecogInfo.mIsRearBinarize = false;
            ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize = false;
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * When the activity is being opened, update the edit mode status.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Marks the editor as active while visible; onStop clears it.
        Global.mAddNewContact = false;
        CommonUtility.setEditing(getApplicationContext(), true);
    }

    /**
     * The activity is no longer visible, update the edit mode status.
     */
    @Override
    protected void onStop() {
        super.onStop();
        CommonUtility.setEditing(getApplicationContext(), false);
    }

    @Override
    protected void onResume() {
        // The whole view tree is rebuilt on every resume, so field views are cleared first;
        // building onto the old entries would duplicate them.
        removeAllEntries();
        switchLayout(this);
        loadLayoutData();
        setupSections();
        buildViews();

        super.onResume();

        final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
        // File names depend on the card ID, so they are rebuilt after switchLayout, which may
        // assign a new random ID in mode 0.
        mImageDir = CommonUtility.getStorageCardDirectory(this) + File.separator;
        mThumbDir = CommonUtility.getThumbCardDirectory(this) + File.separator;
        // Each card image has a main file and a backup file in the same folder, all keyed by the
        // card ID.
        mIDPhotoImageFileName = mImageDir + ptrCardModel.mWCCardInfo.mCardID + "Photo.jpg";
        mIDPhotoImageFileNameBackUp = mImageDir + ptrCardModel.mWCCardInfo.mCardID + "Photo_Back_Up.jpg";
        mFrontImageFileName = mImageDir + ptrCardModel.mWCCardInfo.mCardID + "Front.jpg";
        mFrontImageFileNameBackUp = mImageDir + ptrCardModel.mWCCardInfo.mCardID + "Front_Back_Up.jpg";
        mRearImageFileName = mImageDir + ptrCardModel.mWCCardInfo.mCardID + "Back.jpg";
        mRearImageFileNameBackUp = mImageDir + ptrCardModel.mWCCardInfo.mCardID + "Back_Back_Up.jpg";
        mThumbImage = mThumbDir + ptrCardModel.mWCCardInfo.mCardID + "_thumb.jpg";
        mThumbImageBackUp = mThumbDir + ptrCardModel.mWCCardInfo.mCardID + "_thumb_Back_Up.jpg";

        removeDialog(33);
        removeDialog(52);
        removeDialog(51);

        CommonUtility.initKernelSupportLanguage(this);
    }

    /**
     * Left empty so the base class does not restore view state into views that onResume rebuilds
     * from the card model anyway.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        /**
         * Avoid to call the protected void Activity.onRestoreInstanceState(Bundle savedInstanceState)
         */
    }

    /**
     * Only layout data is saved here; the base class is not called, so views and dialogs are not
     * captured into the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        removeDialog(29);
        saveLayoutData();
    }

    /**
     * Returns the first free field ID for this card, scanning every field of the current card
     * model.
     */
    private int getMaxFieldID() {
        int iFieldID = 1;
        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();

        if (ptrCardModel != null) {
            for (WCXF_CardModel.WCCardField mWCCardField : ptrCardModel.mWCCardField) {
                if (iFieldID < mWCCardField.mFieldID)
                    iFieldID = mWCCardField.mFieldID;
            }
        }
        // The result is one past the highest field ID, with a floor of 2: an empty or null card
        // model gives 2, and fields with IDs 3 and 7 give 8.
        iFieldID++;

        return iFieldID;
    }


    private void switchLayout(Context ptrContext) {
        int version = Define.getAppVersion(ptrContext);
        if (mIsNameMore) {
            setContentView(R.layout.editor_main_expand);

            // Prefix name
            mNamePrefixView = (EditText) findViewById(R.id.editor_prefix_name);
            mNamePrefixView.setHint(this.getResources().getString(R.string.editor_hint_name_prefix_label));
            mNamePrefixView.setOnFocusChangeListener(mNameFieldFocusListener);

            // Middle name
            mNameMiddleView = (EditText) findViewById(R.id.editor_middle_name);
            mNameMiddleView.setHint(this.getResources().getString(R.string.editor_hint_name_middle_label));
            mNameMiddleView.setOnFocusChangeListener(mNameFieldFocusListener);

            // Suffix name
            mNameSuffixView = (EditText) findViewById(R.id.editor_suffix_name);
            mNameSuffixView.setHint(this.getResources().getString(R.string.editor_hint_name_suffix_label));
            mNameSuffixView.setOnFocusChangeListener(mNameFieldFocusListener);

            mNamePhoneticMiddleView = (EditText) findViewById(R.id.editor_phonetic_middle_name);
            mNamePhoneticMiddleView.setHint(this.getResources().getString(R.string.editor_hint_name_phonetic_middle_label));
            mNamePhoneticMiddleView.setOnFocusChangeListener(mNameFieldFocusListener);

            // Versions 2 and 3 show phonetic name fields and attach touch handlers to them.
            if (version == 2 || version == 3) {
                mNamePhoneticMiddleView.setOnTouchListener(mNamePhoneticMiddleTouchListener);
            }

        } else {
            setContentView(R.layout.editor_main);
        }

        mScrollView = (ScrollView) findViewById(R.id.editor_scrollview);
        if (mScrollView != null) {
            mScrollView.setVerticalScrollBarEnabled(false);
            mScrollView.setHorizontalScrollBarEnabled(false);
        }

        mNameGivenView = (EditText) findViewById(R.id.editor_given_name);
        mNameGivenView.setHint(this.getResources().getString(R.string.editor_hint_name_given_label));
        mNameGivenView.setOnFocusChangeListener(mNameFieldFocusListener);

        mNameFamilyView = (EditText) findViewById(R.id.editor_family_name);
        mNameFamilyView.setHint(this.getResources().getString(R.string.editor_hint_name_family_label));
        mNameFamilyView.setOnFocusChangeListener(mNameFieldFocusListener);

        LinearLayout phoneticGivenNameLayout = (LinearLayout) findViewById(R.id.editor_phonetic_given_name_layout);
        if (phoneticGivenNameLayout != null) {
            phoneticGivenNameLayout.setVisibility(View.GONE);
            if (version == 2 || version == 3) {
                phoneticGivenNameLayout.setVisibility(View.VISIBLE);
            }
        }

        mNamePhoneticGivenView = (EditText) findViewById(R.id.editor_phonetic_given_name);
        mNamePhoneticGivenView.setHint(this.getResources().getString(R.string.editor_hint_name_phonetic_given_label));
        mNamePhoneticGivenView.setOnFocusChangeListener(mNameFieldFocusListener);
        if (version == 2 || version == 3) {
            mNamePhoneticGivenView.setOnTouchListener(mNamePhoneticGivenTouchListener);
        }

        LinearLayout mNamePhoneticFamilyLayout = (LinearLayout) findViewById(R.id.editor_phonetic_family_name_layout);
        if (mNamePhoneticFamilyLayout != null) {
            mNamePhoneticFamilyLayout.setVisibility(View.GONE);
            if (version == 2 || version == 3) {
                mNamePhoneticFamilyLayout.setVisibility(View.VISIBLE);
            }
        }

        mNamePhoneticFamilyView = (EditText) findViewById(R.id.editor_phonetic_family_name);
        mNamePhoneticFamilyView.setHint(this.getResources().getString(R.string.editor_hint_name_phonetic_family_label));
        mNamePhoneticFamilyView.setOnFocusChangeListener(mNameFieldFocusListener);
        if (version == 2 || version == 3) {
            mNamePhoneticFamilyView.setOnTouchListener(mNamePhoneticFamilyTouchListener);
        }
        mNameMoreView = (ImageButton) findViewById(R.id.editor_name_more);
        mNameMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current text is saved before the layout is swapped, because switchLayout
                // replaces the content view and the new EditTexts start empty.
                saveLayoutData();
                mIsNameMore = !mIsNameMore;
                // Clears the remembered focus field, since field views are rebuilt and the old
                // focus target no longer exists.
                Global.mFocusFieldID = -1;
                removeAllEntries();
                switchLayout(EditorActivity.this);
                setupSections();
                buildViews();
                mNameGivenView.requestFocus();
            }
        });

        mFieldLayout = (LinearLayout) findViewById(R.id.editor_field_items);

        mPhotoImageView = (ImageView) findViewById(R.id.editor_photo);
        mPhotoImageView.setOnClickListener(mCommonClickListener);
        mPhotoImageView.setImageResource(R.drawable.editor_photo);

        WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (null != w) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                // The card image area is a fraction of the display height: 1/7 outside landscape
                // and 1/10 in landscape, so an 800 px tall display gives 114 px or 80 px.
                mMinHeightExpand = w.getDefaultDisplay().getHeight() / 7;
            } else {
                mMinHeightExpand = w.getDefaultDisplay().getHeight() / 10;
            }

            // The height never drops below 40 px, so small displays still show a usable image
            // area.
            if (mMinHeightExpand < 40) {
                mMinHeightExpand = 40;
            }
        }

        // Show the card image area only in the editor modes that display it
        if (Global.mEditorMode == 1 || Global.mEditorMode == 4 || (!Global.mCardHolderMode && Global.mEditorMode == 5)) {

            mImageLayout = (LinearLayout) findViewById(R.id.editor_fieldimage_layout);
            if (mImageLayout != null) {
                mImageLayout.setOnClickListener(mCommonClickListener);
                mImageLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, mMinHeightExpand));
            }
            mFieldImage = (ImageView) findViewById(R.id.editor_fieldimage);
            mFieldImage.setOnClickListener(mCommonClickListener);
            mFieldImage.setVisibility(View.VISIBLE);
            mFieldEsignature = (EditText) findViewById(R.id.editor_esignature);
            mFieldEsignature.setVisibility(View.GONE);
        } else {
            mImageLayout = (LinearLayout) findViewById(R.id.editor_fieldimage_layout);

            mFieldImage = (ImageView) findViewById(R.id.editor_fieldimage);
            mFieldImage.setVisibility(View.GONE);
            if (Global.mEditorMode == 3) {
                mFieldEsignature = (EditText) findViewById(R.id.editor_esignature);
                mFieldEsignature.setVisibility(View.VISIBLE);
            } else {
                mFieldEsignature = (EditText) findViewById(R.id.editor_esignature);
                mFieldEsignature.setVisibility(View.GONE);
            }
        }

        String groupTextViewStr = this.getResources().getString(R.string.editor_group_label) + ":";
        final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();

        // A card without a category takes its group from the current fragment's default; a card
        // with one keeps its own category, unless a group was already chosen in this activity.
        if (ptrCardModel.mWCCardInfo.mCategoryID == null || ptrCardModel.mWCCardInfo.mCategoryID.length() == 0) {
            final PublicCategoryRepo mCategoryRepo = PublicCategoryRepo.getInstance(this);
            // mSelectedGroupId survives layout switches and resumes, so a group the user picked is
            // not overwritten by the defaults.
            if (mSelectedGroupId == null || mSelectedGroupId.length() == 0) {
                if (Global.CURRENT_FRAGMENT == 0) {
                    // In fragment 0 the default group IDs "4" and "1" are replaced by the public
                    // root group.
                    if (Global.mDefaultGroupID.equals("4") || Global.mDefaultGroupID.equals("1")) {
                        mSelectedGroupId = Global.mPublicRootGroupID;
                    } else {
                        mSelectedGroupId = Global.mDefaultGroupID;
                    }
                } else if (Global.CURRENT_FRAGMENT == 1) {
                    // In fragment 1 the default public group is used only when its favoriteId is
                    // set; otherwise the public root group is used.
                    if (mCategoryRepo.getPublicCategory(Global.mDefaultPublicGroupID).favoriteId == null) {
                        mSelectedGroupId = Global.mPublicRootGroupID;
                    } else {
                        mSelectedGroupId = Global.mDefaultPublicGroupID;
                    }
                }
            }
            groupTextViewStr += mCategoryRepo.getPublicCategory(mSelectedGroupId).name;
        } else {
            groupTextViewStr += ptrCardModel.mWCCardInfo.mCategoryName;
            if (mSelectedGroupId == null || mSelectedGroupId.length() == 0) {
                mSelectedGroupId = ptrCardModel.mWCCardInfo.mCategoryID;
            }
        }

        if (Global.CURRENT_FRAGMENT != 1) {
            if (ptrCardModel != null) {
                if (ptrCardModel.mWCCardInfo != null) {
                    if (Global.mEditorMode == 4) {
                        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(this, false);
                        WCXF_Utility.readUnverfiledWCCardDirection(this, mySQL, ptrCardModel);
                    }

                    // Mode 0 gives the card a fresh random ID every time this runs.
                    if (Global.mEditorMode == 0) {
                        ptrCardModel.mWCCardInfo.mCardID = UUID.randomUUID().toString();
                    } else if (Global.mEditorMode == 3) {
                        if (ptrCardModel.mWCCardRecogInfo.mEsignature != null) {
                            mFieldEsignature.setText(String.valueOf(ptrCardModel.mWCCardRecogInfo.mEsignature));
                        }
                    }

                    // In card holder mode, a card with no groups takes its group list from the
                    // stored records for its ID.
                    if (Global.mCardHolderMode) {
                        if (ptrCardModel.mWCCardInfo.mGroupID.size() == 0) {
                            List<String> groupList = WCXF_Utility.queryGroupList(this, ptrCardModel.mWCCardInfo.mCardID);
                            if (groupList != null) {
                                if (groupList.size() > 0) {
                                    WCXF_Utility.updateCardInfoGroupRecord(groupList);
                                }
                            }
                        }
                    }

                    if (Global.mEditorMode == 0) {
                        if (ptrCardModel.mWCCardInfo.mGroupID.size() == 0) {
                            ptrCardModel.mWCCardInfo.mGroupID.add(Global.mDefaultGroupID);
                        }
                    }

                    // After all earlier steps a card always has at least one group, falling back
                    // to the default group ID.
                    if (ptrCardModel.mWCCardInfo.mGroupID.size() == 0) {
                        ptrCardModel.mWCCardInfo.mGroupID.add(Global.mDefaultGroupID);
                    }
                }
            }
        }

        // Any earlier photo bitmap is recycled before decoding a new one, so repeated layout
        // switches do not keep stale bitmaps in memory.
        if (ptrCardModel.mWCCardInfo.mPhotoImage != null) {
            if (mPhoto != null && !mPhoto.isRecycled()) {
                mPhoto.recycle();
            }

            try {
                final int viewWidth = (int) getResources().getDimension(R.dimen.cardholder_default_image_width);
                final int viewHeight = (int) getResources().getDimension(R.dimen.cardholder_default_image_height);
                // The photo is decoded to the card holder default image size; on decode failure
                // the placeholder set earlier stays.
                mPhoto = BitmapUtility.loadBitmapFromData(ptrCardModel.mWCCardInfo.mPhotoImage, viewWidth, viewHeight);

                if (mPhoto != null) {
                    mPhotoImageView.setImageBitmap(mPhoto);
                }
            } catch (Exception ignored) {
            }
        }

        mGroupSpinner = (Button) findViewById(R.id.group_spinner);
        if (mGroupSpinner != null) {
            mGroupSpinner.setOnClickListener(mCommonClickListener);

            mGroupSpinner.setText(groupTextViewStr);
        }

        LinearLayout account_layout = (LinearLayout) findViewById(R.id.editor_export_contact_layout);
        // The export-to-contacts section is shown only in modes 1 and 3.
        if (Global.mEditorMode == 1 || Global.mEditorMode == 3) {
            if (account_layout != null) {
                account_layout.setVisibility(View.VISIBLE);
            }

            mAccountCheckBox = (CheckBox) findViewById(R.id.editor_export_contact_checkbox);
            mAccountCheckBox.setText(R.string.editor_expor2contact_label);
            if (mAccountCheckBox != null) {
                mAccountCheckBox.setVisibility(View.GONE);
                // When inserting a contact, the export flag is forced on from that state.
                if (Global.mIsInsertContact) {
                    Global.mExportToSystemFromContact = Global.mIsInsertContact;
                }
                // The checkbox is checked if export was requested for this contact or if the saved
                // preference is on.
                if (Global.mExportToSystemFromContact) {
                    mAccountCheckBox.setChecked(true);
                } else {
                    if (PreferenceInfo.getInstance().getExportToSystemValue()) {
                        mAccountCheckBox.setChecked(true);
                    }
                }
                mAccountCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The preference is updated only outside insert-contact flow, so a forced
                        // export does not change the user's stored setting.
                        if (!Global.mIsInsertContact) {
                            PreferenceInfo.getInstance().setExportToSystemValue(EditorActivity.this, isChecked);
                        }

                        mAccountCheckBox.setChecked(isChecked);
                        if (isChecked) {
                            mAccountSpinner.setEnabled(true);
                            mAccountSpinner.setVisibility(View.VISIBLE);
                        } else {
                            mAccountSpinner.setEnabled(false);
                            mAccountSpinner.setVisibility(View.GONE);
                        }

                        Global.mExportToSystemFromContact = isChecked;
                    }
                });
            }

            mAccountSpinner = (Button) findViewById(R.id.account_spinner);
            if (mAccountSpinner != null) {
                String account_spinner_name = PreferenceInfo.getInstance().getTargetAccountName(this);
                // With no saved account name, the local contact label is used; either way the
                // category is added on a second line, with the "none" label for the local category
                // index.
                if (account_spinner_name.length() == 0) {
                    Long categoryID = PreferenceInfo.getInstance().getTargetAccountCategoryID(this);
                    if (categoryID.equals(Define.LOCAL_CATEGORY_INDEX)) {
                        String category = getResources().getString(R.string.localcontact_none);
                        account_spinner_name = getResources().getString(R.string.localcontact_name) + "\n" + category;
                    } else {
                        String category = PreferenceInfo.getInstance().getTargetAccountCategory(this);
                        account_spinner_name = getResources().getString(R.string.localcontact_name) + "\n" + category;
                    }
                } else {
                    Long categoryID = PreferenceInfo.getInstance().getTargetAccountCategoryID(this);
                    if (categoryID.equals(Define.LOCAL_CATEGORY_INDEX)) {
                        String category = getResources().getString(R.string.localcontact_none);
                        account_spinner_name += "\n" + category;
                    } else {
                        String category = PreferenceInfo.getInstance().getTargetAccountCategory(this);
                        account_spinner_name += "\n" + category;
                    }
                }

                mAccountSpinner.setText(account_spinner_name);
                mAccountSpinner.setOnClickListener(mCommonClickListener);
                // The account spinner is shown and enabled only while export is checked.
                if (mAccountCheckBox.isChecked()) {
                    mAccountSpinner.setVisibility(View.VISIBLE);
                    mAccountSpinner.setEnabled(true);
                } else {
                    mAccountSpinner.setVisibility(View.GONE);
                    mAccountSpinner.setEnabled(false);
                }
            }
        } else {
            if (account_layout != null) {
                account_layout.setVisibility(View.GONE);
            }
        }

        TextView saveButton = (TextView) findViewById(R.id.editor_save_button);
        if (saveButton != null) {
            saveButton.setText(this.getResources().getString(R.string.common_done_label));
            saveButton.setOnClickListener(mCommonClickListener);
        }

        TextView imageButton = (TextView) findViewById(R.id.editor_image_button);
        if (imageButton != null) {
            // The image button is hidden when disabled or when there is no front card image.
            if (mIsImageButtonEnable == false) {
                imageButton.setVisibility(View.INVISIBLE);
            } else {
                if (ptrCardModel != null) {
                    if (ptrCardModel.mWCCardRecogInfo != null) {
                        if (ptrCardModel.mWCCardRecogInfo.mCardImageFront != null) {
                            imageButton.setText(this.getResources().getString(R.string.editor_button_image_label));
                            imageButton.setOnClickListener(mCommonClickListener);
                        } else {
                            imageButton.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            // Cards with a non-zero sync state never show the image button.
            if (ptrCardModel.mWCCardInfo.mIsSync != 0) {
                imageButton.setVisibility(View.INVISIBLE);
            }
        }

        TextView cancelButton = (TextView) findViewById(R.id.editor_cancel_button);
        if (cancelButton != null) {
            cancelButton.setText(getResources().getString(R.string.common_exit_label));
            cancelButton.setOnClickListener(mCommonClickListener);
        }

        mInflater = this.getLayoutInflater();
    }
}
