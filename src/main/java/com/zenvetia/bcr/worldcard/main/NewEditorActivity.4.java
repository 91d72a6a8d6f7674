package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.CardFieldImage;
import com.zenvetia.bcr.worldcard.model.ClearableEditText;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.wcc.repo.PublicCategoryRepo;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class NewEditorActivity extends Activity {

    private static String mCheckModify;
    // UI
    private LinearLayout mCardFieldListLayout;
    private LinearLayout mProfileFrame;
    private CardFieldImage mFieldImage;

    // Data
    private String mSelectedGroupId;
    private int mFieldSource;
    private Rect mFieldRect;
    private int mNameNumber;
    private int mNickNameNumber;
    private int mPhoneNumber;
    private int mEmailNumber;
    private int mIMNumber;
    private int mAddressNumber;
    private int mWebNumber;
    private int mOrganizationNumber;
    private int mDateNumber;
    private int mNoteNumber;
    private int mSexNumber;
    private int mUnifiedBusinessNumber;
    private int mBirthdayNumber;

    private ArrayList<EditEntry> mNameEntries;
    private ArrayList<EditEntry> mNickNameEntries;
    private ArrayList<EditEntry> mPhoneEntries;
    private ArrayList<EditEntry> mEmailEntries;
    private ArrayList<EditEntry> mImEntries;
    private ArrayList<EditEntry> mAddressEntries;
    private ArrayList<EditEntry> mWebEntries;
    private ArrayList<EditEntry> mOrganizationEntries;
    private ArrayList<EditEntry> mDateEntries;
    private ArrayList<EditEntry> mNoteEntries;
    private ArrayList<EditEntry> mCustomEntries;
    private ArrayList<EditEntry> mBirthdayEntries;
    private ArrayList<EditEntry> mUnifiedBusinessNumberEntries;
    private LinearLayout mLinearLayoutBar;
    View.OnClickListener mAddNameListener = null;
    View.OnClickListener mAddDateListener = null;
    View.OnClickListener mAddNoteListener = null;
    View.OnClickListener mAddBirthdayListener = null;
    View.OnClickListener mGroupsOnClickListener = null;
    View.OnClickListener mAddImListener = null;
    View.OnClickListener mAddWebsiteListener = null;
    View.OnClickListener mAddAddressListener = null;
    View.OnClickListener mAddOrganizationListener = null;
    View.OnClickListener mAddEmailListener = null;
    View.OnClickListener mAddPhoneListener = null;

    /**
     * Rebuilds the whole editor list from the entry lists and counters, so it can be called again
     * after any change. All views are removed first, so a rebuild never stacks a second copy of a
     * section.
     */
    public void loadFieldListLayouts() {
        // The modify-check marker is reset on every rebuild.
        mCheckModify = "";
        mCardFieldListLayout.removeAllViews();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        FrameLayout ptrSection;
        TextView textView;
        ptrSection = (FrameLayout) layoutInflater.inflate(R.layout.item_cardeditor_section_start,
                new FrameLayout(this), false);

        textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);
        textView.setText(getResources().getString(R.string.Com_Picture));
        mCardFieldListLayout.addView(ptrSection);
        // profile section
        {

            mProfileFrame = (LinearLayout) layoutInflater.inflate(R.layout.item_cardeditor_profile,
                    new LinearLayout(this), false);
            refreshProfileFrame();
            mCardFieldListLayout.addView(mProfileFrame);
            // Modes 0, 3 and 6 recolor the toolbar and hide the field image. Every other mode
            // keeps it.
            switch (Global.mEditorMode) {
                case 0:
                case 3:
                case 6:
                    mLinearLayoutBar.setBackgroundColor(getResources().getColor(R.color.background_toolbar));
                    mFieldImage.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        }

        // ----- Build Categories ----- //
        String getShowGroupName = "";
        String categoryID;
        {

            WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
            categoryID = ptrCardModel.mWCCardInfo.mCategoryID;

            // If the card has no category, the group to show is picked from the current main tab,
            // and the name comes from the public category repository. Otherwise the card's own
            // category name is used, and its ID fills the selection when none was chosen.
            if (categoryID == null || categoryID.length() == 0) {

                PublicCategoryRepo publicCategoryRepo = PublicCategoryRepo.getInstance(this);
                // A group already chosen in this screen is kept across rebuilds and never
                // overwritten here.
                if (mSelectedGroupId == null || mSelectedGroupId.length() == 0) {
                    if (Global.CURRENT_FRAGMENT == 0) {
                        //mainbutton 選到myCard
                        if ((Global.mDefaultGroupID.equals("4"))
                                || (Global.mDefaultGroupID.equals("1"))) {
                            mSelectedGroupId = Global.mPublicRootGroupID;
                        } else {
                            mSelectedGroupId = Global.mDefaultGroupID;
                        }
                    } else if (Global.CURRENT_FRAGMENT == 1) {
                        //mainbutton 選到public
                        if (publicCategoryRepo.getPublicCategory(Global.mDefaultPublicGroupID).favoriteId == null) {
                            mSelectedGroupId = Global.mPublicRootGroupID;
                        } else {
                            mSelectedGroupId = Global.mDefaultPublicGroupID;
                        }
                    }
                }
                getShowGroupName += publicCategoryRepo.getPublicCategory(mSelectedGroupId).name;
            } else {
                getShowGroupName += ptrCardModel.mWCCardInfo.mCategoryName;
                if (mSelectedGroupId == null || mSelectedGroupId.length() == 0) {
                    mSelectedGroupId = categoryID;
                }
            }
            if (Global.CURRENT_FRAGMENT != 1) {
                if (ptrCardModel != null && ptrCardModel.mWCCardInfo != null) {

                    // Mode 4 loads the card's direction data from the database before the sections
                    // are built.
                    if (Global.mEditorMode == 4) {
                        // ----- Get Direction Map ----- //
                        SQLiteDatabase ptrSQLite =
                                WCXF_Utility.getSQLiteDatabase(this, false);
                        WCXF_Utility.readUnverfiledWCCardDirection(this, ptrSQLite,
                                ptrCardModel);
                    }

                    // Generate CardID.
                    if (Global.mEditorMode == 0) {
                        // ----- Add Card ----- //
                        ptrCardModel.mWCCardInfo.mCardID =
                                UUID.randomUUID().toString();
                    } else if (Global.mEditorMode == 3) {

                    }

                    if (Global.mCardHolderMode) {

                        // In card holder mode, a card with no group IDs has them filled from the
                        // groups recorded for its card ID, when any exist.
                        if (ptrCardModel.mWCCardInfo.mGroupID.size() == 0) {

                            List<String> ptrGroupList = WCXF_Utility.queryGroupList(this,
                                    ptrCardModel.mWCCardInfo.mCardID);
                            if (ptrGroupList != null &&
                                    ptrGroupList.size() > 0) {
                                WCXF_Utility.updateCardInfoGroupRecord(ptrGroupList);
                            }
                        }
                    }

                    if (Global.mEditorMode == 0 &&
                            ptrCardModel.mWCCardInfo.mGroupID.size() == 0) {
                        ptrCardModel.mWCCardInfo.mGroupID.add(Global.mDefaultGroupID);
                    }

                    // After these steps the card always has at least one group ID, using the
                    // default group when nothing else supplied one.
                    int nGroupSize = ptrCardModel.mWCCardInfo.mGroupID.size();
                    if (nGroupSize == 0) {
                        ptrCardModel.mWCCardInfo.mGroupID.add(Global.mDefaultGroupID);
                    }
                }
            }
        }

        // ----- Name ----- //
        {
            // The order of these calls is the order in which the sections appear on screen.
            buildViewsForSection(mNameEntries, 1,
                    getResources().getString(R.string.common_name_label), layoutInflater);
        }

        // ----- Phone ----- //
        {
            buildViewsForSection(mPhoneEntries, 6,
                    getResources().getString(R.string.common_phone_label), layoutInflater);
        }

        // ----- Email ----- //
        {
            buildViewsForSection(mEmailEntries, 7,
                    getResources().getString(R.string.common_email_label), layoutInflater);
        }

        // ----- Organization ----- //
        {
            buildViewsForSection(mOrganizationEntries, 100
                    , getResources().getString(R.string.common_organization_label), layoutInflater);
        }

        // ----- Address ----- //
        {
            buildViewsForSection(mAddressEntries, 3,
                    getResources().getString(R.string.editor_separator_address), layoutInflater);
        }

        // ----- Website ----- //
        {
            buildViewsForSection(mWebEntries, 8,
                    getResources().getString(R.string.common_website_label), layoutInflater);
        }

        // ----- IM ----- //
        {
            buildViewsForSection(mImEntries, 9,
                    getResources().getString(R.string.common_im_label), layoutInflater);
        }

        // ----- Birthday ----- //
        {
            buildViewsForSection(mBirthdayEntries, 16,
                    getResources().getString(R.string.common_birthday_label), layoutInflater);
        }

        // ----- Date ----- //
        {
            buildViewsForSection(mDateEntries, 10,
                    getResources().getString(R.string.editor_separator_date), layoutInflater);
        }

        // ----- Group ----- //
        {
            ptrSection = (FrameLayout) layoutInflater.inflate(R.layout.item_cardeditor_section_start,
                    new FrameLayout(this), false);
            textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);
            textView.setText(getResources().getString(R.string.editor_group_label));

            if (ptrSection != null) {
                mCardFieldListLayout.addView(ptrSection);
            }

            LinearLayout groupsLayout = (LinearLayout) layoutInflater.inflate(
                    R.layout.item_cardviewer_entry_singletext, new LinearLayout(this), false);

            // Both the whole row and its chevron button open the group picker.
            groupsLayout.setOnClickListener(mGroupsOnClickListener);

            FrameLayout categoryLayoutIcon =
                    (FrameLayout) groupsLayout.findViewById(R.id.frameLayout_Avatar);
            categoryLayoutIcon.setVisibility(View.GONE);

            TextView textViewCategory =
                    (TextView) groupsLayout.findViewById(R.id.textView_Text);
            textViewCategory.setText(getShowGroupName);

            ImageView imageActionCategory = (ImageView) groupsLayout.findViewById(R.id.imageView_ActionIcon);
            // setBackground needs Jelly Bean or later, so older versions use the deprecated call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                imageActionCategory.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.selector_button_chevron));
            } else {
                imageActionCategory.setBackground(ContextCompat.getDrawable(this, R.drawable.selector_button_chevron));
            }
            FrameLayout buttonAction =
                    (FrameLayout) groupsLayout.findViewById(R.id.frameLayout_ActionButton);
            buttonAction.setVisibility(View.VISIBLE);
            buttonAction.setOnClickListener(mGroupsOnClickListener);
            mCardFieldListLayout.addView(groupsLayout);
        }

        {
            // Unified Business Numbers
            buildViewsForSection(mUnifiedBusinessNumberEntries,
                    14,
                    getResources().getString(R.string.viewer_group_other_label),
                    layoutInflater);
        }

        {
            // NickName
            buildViewsForSection(mNickNameEntries, 15,
                    getResources().getString(R.string.common_nickname_label),
                    layoutInflater);
        }

        // ----- Custom ----- //
        {

            buildViewsForSection(mCustomEntries, 1000,
                    getResources().getString(R.string.common_custom_label), layoutInflater);
        }

        // ----- Note ----- //
        {
            buildViewsForSection(mNoteEntries, 11,
                    getResources().getString(R.string.common_notes_label), layoutInflater);
        }

        // Only editor modes 1 and 4, and mode 5 outside card holder mode, restore the highlighted
        // field region.
        if (Global.mEditorMode == 1
                || Global.mEditorMode == 4 ||
                (Global.mCardHolderMode == false
                        && Global.mEditorMode == 5)) {

            // The rectangle is applied only when all four edges are strictly positive. A rectangle
            // starting at 0 on any edge is treated as "no region" and leaves the image as it is.
            if (mFieldRect.left > 0 &&
                    mFieldRect.top > 0 &&
                    mFieldRect.right > 0 &&
                    mFieldRect.bottom > 0) {
                setFieldImage(mFieldRect.left, mFieldRect.top,
                        mFieldRect.right, mFieldRect.bottom, mFieldSource);
            }
        }
    }

    /**
     * Points the field image at the region a field was read from. Any negative coordinate or a
     * source of 0 clears the image and its highlight. Otherwise exactly one of the front and rear
     * binarize flags ends up true: the rear flag for source 2, the front flag for any other
     * source.
     */
    private void setFieldImage(int aLeft, int aTop, int aRight, int aBottom, int aFieldSource) {
        if (aLeft < 0 || aTop < 0 ||
                aRight < 0 || aBottom < 0 ||
                aFieldSource == 0) {
            mFieldImage.resetImageAndCleanHighLine();
        } else {
            WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
            if (ptrCardModel == null) {
                return;
            }

            // source 2 is the rear side of the card
            if (aFieldSource == 2) {
                if (ptrCardModel.mWCCardRecogInfo.mIsRearBinarize == false) {
                    ptrCardModel.mWCCardRecogInfo.mIsRearBinarize = true;
                }
                ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize = false;
            } else {
                if (ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize == false) {
                    ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize = true;
                }
                ptrCardModel.mWCCardRecogInfo.mIsRearBinarize = false;
            }

            // A height of 0 means the image view has not been laid out yet, so the move is
            // skipped. It also passes whether the screen is in portrait.
            if (mFieldImage.getHeight() > 0) {
                Rect filedRect = new Rect(aLeft, aTop, aRight, aBottom);
                mFieldImage.moveToLocation(true, filedRect,
                        getResources().getConfiguration().orientation ==
                                Configuration.ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Adds one section to the list: its header, a view per entry and, below that, an "add" row
     * while the section is under its limit. Limits by kind: name 4, phone 16, email 6, address 6,
     * website 6, organization 6, date 4, IM 10. Sex, note, birthday, unified business number and
     * nickname are limited to 1. Kind 1000 (custom) never gets an add row. A kind not listed gets
     * no header, no limit and no listener.
     */
    private void buildViewsForSection(ArrayList<EditEntry> aSection, int aGroupKind,
                                      String aLabelString, LayoutInflater aLayoutInflater) {
        boolean hasAddIcon = true;
        // hasContent is false only when the count is 0. That drops the sub-separator, so an empty
        // section shows just its header and the add row.
        boolean hasContent = true;
        FrameLayout ptrSection = null;
        TextView textView = null;

        switch (aGroupKind) {
            case 1:
                if (mNameNumber >= 4) {
                    hasAddIcon = false;
                } else if (mNameNumber == 0) {
                    hasContent = false;
                }
                ptrSection = (FrameLayout) aLayoutInflater.inflate(
                        R.layout.item_cardeditor_section_start, new FrameLayout(this), false);
                textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);
                textView.setText(aLabelString);
                break;
            case 6:
                if (mPhoneNumber >= 16) {
                    hasAddIcon = false;
                } else if (mPhoneNumber == 0) {
                    hasContent = false;
                }
                ptrSection = (FrameLayout) aLayoutInflater.inflate(
                        R.layout.item_cardeditor_section_start, new FrameLayout(this), false);
                textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);
                textView.setText(aLabelString);
                break;
            case 7:
                if (mEmailNumber >= 6) {
                    hasAddIcon = false;
                } else if (mEmailNumber == 0) {
                    hasContent = false;
                }
                ptrSection = (FrameLayout) aLayoutInflater.inflate(
                        R.layout.item_cardeditor_section_start, new FrameLayout(this), false);
                textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);
                textView.setText(aLabelString);
                break;
            case 3:
                if (mAddressNumber >= 6) {
                    hasAddIcon = false;
                } else if (mAddressNumber == 0) {
                    hasContent = false;
                }
                ptrSection = (FrameLayout) aLayoutInflater.inflate(
                        R.layout.item_cardeditor_section_start, new FrameLayout(this), false);
                textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);
                textView.setText(aLabelString);
                break;
            case 8:
                if (mWebNumber >= 6) {
                    hasAddIcon = false;
                } else if (mWebNumber == 0) {
                    hasContent = false;
                }
                ptrSection = (FrameLayout) aLayoutInflater.inflate(
                        R.layout.item_cardeditor_section_start, new FrameLayout(this), false);
                textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);
                textView.setText(aLabelString);
                break;
            case 100:
                if (mOrganizationNumber >= 6) {
                    hasAddIcon = false;
                } else if (mOrganizationNumber == 0) {
                    hasContent = false;
                }
                ptrSection = (FrameLayout) aLayoutInflater.inflate(
                        R.layout.item_cardeditor_section_start, new FrameLayout(this), false);
                textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);
                textView.setText(aLabelString);
                break;
            case 10:
                if (mDateNumber >= 4) {
                    hasAddIcon = false;
                } else if (mDateNumber == 0) {
                    hasContent = false;
                }
                ptrSection = (FrameLayout) aLayoutInflater.inflate(
                        R.layout.item_cardeditor_section_start, new FrameLayout(this), false);
                textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);
                textView.setText(aLabelString);
                break;
            case 9:
                if (mIMNumber >= 10) {
                    hasAddIcon = false;
                } else if (mIMNumber == 0) {
                    hasContent = false;
                }
                ptrSection = (FrameLayout) aLayoutInflater.inflate(
                        R.layout.item_cardeditor_section_start, new FrameLayout(this), false);
                textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);

                textView.setText(aLabelString);
                break;
            // Kind 12 sets the flags but inflates no header.
            case 12:
                if (mSexNumber >= 1) {
                    hasAddIcon = false;
                } else if (mSexNumber == 0) {
                    hasContent = false;
                }

                break;
            case 11:
                if (mNoteNumber >= 1) {
                    hasAddIcon = false;
                } else if (mNoteNumber == 0) {
                    hasContent = false;
                }
                ptrSection = (FrameLayout) aLayoutInflater.inflate(
                        R.layout.item_cardeditor_section_start, new FrameLayout(this), false);
                textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);
                textView.setText(aLabelString);
                break;
            case 16:
                if (mBirthdayNumber >= 1) {
                    hasAddIcon = false;
                } else if (mBirthdayNumber == 0) {
                    hasContent = false;
                }
                ptrSection = (FrameLayout) aLayoutInflater.inflate(
                        R.layout.item_cardeditor_section_start, new FrameLayout(this), false);
                textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);
                textView.setText(aLabelString);
                break;
            case 14:
            case 15:
                // Nickname (15) gets no header of its own. It shows under the header of the
                // section added just before it, while unified business number (14) inflates one.
                if (aGroupKind == 15) {
                    if (mNickNameNumber >= 1) {
                        hasAddIcon = false;
                    } else if (mNickNameNumber == 0) {
                        hasContent = false;
                    }
                } else {
                    if (mUnifiedBusinessNumber >= 1) {
                        hasAddIcon = false;
                    } else if (mUnifiedBusinessNumber == 0) {
                        hasContent = false;
                    }
                    ptrSection = (FrameLayout) aLayoutInflater.inflate(
                            R.layout.item_cardeditor_section_start, new FrameLayout(this), false);
                    textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);
                    textView.setText(aLabelString);
                }
                break;
            case 1000:
                hasAddIcon = false;
                ptrSection = (FrameLayout) aLayoutInflater.inflate(
                        R.layout.item_cardeditor_section_start, new FrameLayout(this), false);
                textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);
                textView.setText(aLabelString);
                break;
            default:
                break;
        }

        if (ptrSection != null) {
            mCardFieldListLayout.addView(ptrSection);
        }

        View ptrView;

        if (aGroupKind != 1000) {
            for (EditEntry entry : aSection) {
                entry.mActivity = this;
                ptrView = buildViewForEntry(entry, aLayoutInflater);
                if (ptrView != null) {
                    mCardFieldListLayout.addView(ptrView);
                    // The entry whose field ID matches the global focus ID receives focus. For
                    // field type 1 that is the data2 editor, and the loop then moves on to the
                    // next entry.
                    if (Global.mFocusFieldID == entry.mFieldID) {
                        if (entry.mFieldType == 1) {
                            ClearableEditText data2 =
                                    (ClearableEditText) ptrView.findViewById(R.id.data2);
                            if (data2 != null) {
                                // Focus is cleared from the list first, so that the requestFocus
                                // below can move it to this editor.
                                mCardFieldListLayout.clearFocus();
                                data2.setFocusableInTouchMode(true);
                                data2.setFocusable(true);

                                data2.requestFocus();
                            }
                            continue;
                        }
                        ClearableEditText data1 =
                                (ClearableEditText) ptrView.findViewById(R.id.data1);
                        if (data1 != null) {
                        }
                    }
                }
            }
        } else {
            // The custom section differs from the others in that a focused entry of a type other
            // than 1 gets focus on its data1 editor.
            for (int j = 0; j < aSection.size(); j++) {
                EditEntry entry = aSection.get(j);

                    entry.mActivity = this;
                    ptrView = buildViewForEntry(entry, aLayoutInflater);
                    if (ptrView != null) {
                        mCardFieldListLayout.addView(ptrView);
                        if (Global.mFocusFieldID == entry.mFieldID) {
                            if (entry.mFieldType == 1) {
                                ClearableEditText data2 =
                                        (ClearableEditText) ptrView.findViewById(R.id.data2);
                                if (data2 != null) {
                                    mCardFieldListLayout.clearFocus();
                                    data2.setFocusableInTouchMode(true);
                                    data2.setFocusable(true);

                                    data2.requestFocus();
                                }
                                continue;
                            }
                            ClearableEditText data1 =
                                    (ClearableEditText) ptrView.findViewById(R.id.data1);
                            if (data1 != null) {
                                mCardFieldListLayout.clearFocus();
                                data1.setFocusableInTouchMode(true);
                                data1.setFocusable(true);

                                data1.requestFocus();
                            }
                        }
                    }
            }
        }

        if (hasAddIcon) {
            if (hasContent) {
                FrameLayout ptrSubSection =
                        (FrameLayout) aLayoutInflater.inflate(R.layout.item_cardeditor_section_sub
                                , new FrameLayout(this), false);
                mCardFieldListLayout.addView(ptrSubSection);
            }

            LinearLayout addItemEntry = (LinearLayout) aLayoutInflater.inflate(
                    R.layout.item_cardeditor_entry_additem, new LinearLayout(this), false);
            // Kinds 12, 14 and 15 can still show an add row when their count is 0, but no case
            // below sets a listener for them.
            switch (aGroupKind) {
                case 1:
                    addItemEntry.setOnClickListener(mAddNameListener);
                    break;
                case 6:
                    addItemEntry.setOnClickListener(mAddPhoneListener);
                    break;
                case 7:
                    addItemEntry.setOnClickListener(mAddEmailListener);
                    break;
                case 3:
                    addItemEntry.setOnClickListener(mAddAddressListener);
                    break;
                case 8:
                    addItemEntry.setOnClickListener(mAddWebsiteListener);
                    break;
                case 100:
                    addItemEntry.setOnClickListener(mAddOrganizationListener);
                    break;
                case 10:
                    addItemEntry.setOnClickListener(mAddDateListener);
                    break;
                case 9:
                    addItemEntry.setOnClickListener(mAddImListener);
                    break;
                case 16:
                    addItemEntry.setOnClickListener(mAddBirthdayListener);
                    break;
                case 11:
                    addItemEntry.setOnClickListener(mAddNoteListener);
                    break;
                default:
                    break;
            }

            TextView textViewAdd =
                    (TextView) addItemEntry.findViewById(R.id.textView_AddItem);
            // The add row text is the "add" string followed directly by the section label, with no
            // separator between them.
            String textString = getResources().getString(R.string.Data_Add);
            textString += aLabelString;
            textViewAdd.setText(textString);

            mCardFieldListLayout.addView(addItemEntry);
        }
    }


}
