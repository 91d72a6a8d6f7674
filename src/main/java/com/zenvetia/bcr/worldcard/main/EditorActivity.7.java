package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GroupInfo;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.camera.Camera;
import com.zenvetia.wcc.model.PublicCategory;
import com.zenvetia.wcc.repo.PublicCategoryRepo;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class EditorActivity extends Activity 
{
    private Bitmap mPhoto = null;

    private ImageView mPhotoImageView = null;
    private TextView mSelectedEntry = null;
    private String   mSelectedString = "";
    private Button mGroupSpinner = null;
    private Button mAccountSpinner = null;
    private String mSelectedGroupId;

    private boolean mIsChange = false;

    private LinkedList<GroupInfo> ptrGroupInfo = null;        
    private ArrayList<String> mAccountNameList = null;
    private ArrayList<String> mAccountTypeList = null;
    private ArrayList<List<String>> mGroupList = null;
    private ArrayList<List<Long>> mGroupIDList = null;        
    private ArrayList<String> mMoveGroupList = new ArrayList<String>();

    private ExpandableListAdapter mAdapter = null;
    private ExpandableListView  mExpandList = null;
    private int  mExpandID = 0; 
    private int mSelectAccoundIndex = -1;


    public Dialog CreateAddGroupDLG() {
        
        // Drops any cached instance of dialog 6 so it is rebuilt with the current group list when
        // shown again.
        removeDialog(6);       
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText editView = new EditText(this);
        if(editView != null){
            editView.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.WORDS));
            editView.setSingleLine();
            editView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});        
            builder.setView(editView);
        }
        builder.setTitle(R.string.dialog_title_new_group);
        builder.setCancelable(true);
        
        builder.setNegativeButton(getResources().getString(R.string.common_done_label), 
                new Dialog.OnClickListener(){
                    public void onClick(DialogInterface aDialogInterface, int aWhich) {
                        removeDialog(10);
                        // An empty name adds nothing and just returns to dialog 10.
                        if(editView.getText().toString().length() > 0){
                            GroupInfo object = new GroupInfo();      
                            object.mGroupName = editView.getText().toString();
                            object.mGroupID = java.util.UUID.randomUUID().toString();   
                                                        
                            // The new group is added to the in-memory list and the move list
                            // before the duplicate-name check, so a rejected name still stays in
                            // both lists.
                            ptrGroupInfo.add(object);
                            mMoveGroupList.add(String.valueOf(object.mGroupID));
                            // Only a name not already in use is written to the database, followed
                            // by a reload of the group records.
                            if(!CommonUtility.checkSameName(EditorActivity.this, object)){
                                WCXF_Utility.insertGroupRecord(EditorActivity.this, object);
                                WCXF_Utility.queryGroupRecord(EditorActivity.this, false);
                                showDialog(6);
                            }
                            else{
                                showDialog(10);
                                Toast.makeText(EditorActivity.this, R.string.group_warning_same_name_string, 
                                        Toast.LENGTH_LONG).show();
                            }                            
                        }
                        else{
                            showDialog(10);
                        }
                    }
                });
        
        // The positive button carries the cancel label; it discards input and returns to dialog 6
        // only when groups exist.
        builder.setPositiveButton(getResources().getString(R.string.common_cancel_label), 
                new Dialog.OnClickListener(){                    
                    public void onClick(DialogInterface aDialogInterface, int aWhich) {
                        removeDialog(10);
                        if(ptrGroupInfo.size() > 0){
                            showDialog(6);
                        }
                    }
            
                });
        
        builder.setOnKeyListener(new Dialog.OnKeyListener(){

            @SuppressWarnings("deprecation")
            @Override
            public boolean onKey(DialogInterface aDialog,
                        int aKeyCode, KeyEvent event) {
                    if(aKeyCode == KeyEvent.KEYCODE_BACK){
                        removeDialog(10);
                        if(ptrGroupInfo.size() > 0){
                            showDialog(6);
                        }
                        // Consumes the back key so the dialog is not also dismissed by the default
                        // handler.
                        return true;
                    }
                    return false;
                }    
            });
        return builder.create();            
    }

    @SuppressWarnings("deprecation")
    private Dialog CreateCustomPhoneticDLG()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText getEditView = new EditText(this);
        if(getEditView != null){
            getEditView.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.WORDS));
            getEditView.setSingleLine();     
            if(mSelectedEntry != null)
                getEditView.setText(mSelectedEntry.getText().toString());
            getEditView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});                      
            builder.setView(getEditView);
        }
        builder.setCancelable(true);
        
        builder.setNegativeButton(getResources().getString(R.string.common_no_label), 
                new Dialog.OnClickListener(){

                    public void onClick(DialogInterface aDialogInterface, int aWhich) {
                        removeDialog(47);                        
                    }
                    
                });
        
        builder.setPositiveButton(getResources().getString(R.string.common_yes_label), 
                new Dialog.OnClickListener(){
            
                    public void onClick(DialogInterface aDialogInterface, int aWhich) {
                        // getText().toString() does not return null, so this branch always runs
                        // and copies the text, even when it is empty.
                        if(getEditView.getText().toString() != null){
                            if(mSelectedEntry != null)
                                mSelectedEntry.setText(getEditView.getText().toString()); 
                            removeDialog(47);
                        }                        
                    }
            
                });
        
        builder.setOnKeyListener(new Dialog.OnKeyListener(){

            @SuppressWarnings("deprecation")
            @Override
            public boolean onKey(DialogInterface aDialog,
                        int aKeyCode, KeyEvent event) {
                    if(aKeyCode == KeyEvent.KEYCODE_BACK){
                        removeDialog(47);                        
                        // Consumes the back key so only removeDialog closes this dialog.
                        return true;
                    }
                    return false;
                }    
            });
        return builder.create();            
    }
    
    @SuppressWarnings("unchecked")
    private Dialog CreateJapanPhoneticDLG()
    {
        LinearLayout getLayoutView = null;        
        
        LayoutInflater layoutInflater = this.getLayoutInflater();
        if(layoutInflater != null)
        {
            getLayoutView = (LinearLayout) layoutInflater.inflate(R.layout.phoneticlist, null);
            if(getLayoutView != null)
            {  
                int index = 0;

                String getPhonetic = null;
                
                if(mSelectedString != null)
                {
                    getPhonetic = CommonUtility.getPhoneticList(this, mSelectedString);
                }
                
                // String.trim returns a new string and the result is not stored, so getPhonetic
                // keeps any surrounding whitespace and it becomes part of the first and last
                // entries.
                if(getPhonetic != null)
                    getPhonetic.trim(); 

                // Count the '|' separated entries in the phonetic list
                int nameindex = 0, nameamount = 0;          
                if(getPhonetic != null && getPhonetic.length() > 0)
                {
                    for(int i = 0; i < getPhonetic.length(); i++) 
                    {
                        if(getPhonetic.charAt(i) == '|')
                        {
                            nameindex++;
                        }
                    }
                }
                
                nameamount = nameindex;
                // Capacity is one more than the separator count to leave room for the leading
                // custom entry.
                final ArrayList<String> getPhoneticName = new ArrayList<String> (nameamount + 1);
                String getObject = getResources().getString(R.string.editor_phonetic_custom); 
                
                getPhoneticName.add(getObject);
                
                getObject = "";
                // Splits the list on '|' into entries after the "custom" item at index 0. Text
                // after the last '|' is never added, so "a|b|c" gives custom, "a", "b" and drops
                // "c"; a list with no '|' yields only the custom entry.
                if(getPhonetic != null && getPhonetic.length() > 0)
                {
                    index = 0;
                    for(int i = 0; i < getPhonetic.length(); i++) 
                    {
                        // Stops once as many entries as there are separators have been collected,
                        // so trailing text after the final '|' is left out.
                        if(index >= nameamount){
                            break;
                        }
                        
                        if(getPhonetic.charAt(i) == '|')
                        {
                            getPhoneticName.add(getObject);
                            
                            index++;
                            getObject = "";
                        }
                        else
                        {    
                            getObject += getPhonetic.charAt(i);
                        }
                    }
                }

                ListView phoneticlistview = (ListView) getLayoutView.findViewById(R.id.phoneticlistview);
                phoneticlistview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getPhoneticName));

                phoneticlistview.setOnKeyListener(new View.OnKeyListener() {
                    
                    public boolean onKey(View aView, int aKeyCode, KeyEvent aEvent) {
                        if(aKeyCode == KeyEvent.KEYCODE_BACK)
                        {
                            removeDialog(46);
                        }

                        // Returns false so the back key still reaches the dialog's default
                        // handling after removal.
                        return false;
                    }

                });
                phoneticlistview.setOnItemClickListener(new ListView.OnItemClickListener()
                {
                    public void onItemClick(AdapterView<?> aAdapterView, View aView, int aPosition, long aID)
                    {
                        removeDialog(46);                        
                        // Marks the card as edited before the dialog choice is applied, even when
                        // the custom dialog is later dismissed without a change.
                        mIsChange = true;
                        // Position 0 is always the custom entry added before the split results, so
                        // it opens the free-text dialog instead of copying a value.
                        if(aPosition == 0)
                        {
                            showDialog(47);
                        }
                        else if(mSelectedEntry != null)
                        {
                            mSelectedEntry.setText(getPhoneticName.get(aPosition));
                        }
                    }
                });
            }
        }
        
        AlertDialog.Builder getBuilder = new AlertDialog.Builder(this);
        getBuilder.setCancelable(true);
        if(getLayoutView != null)
            getBuilder.setView(getLayoutView);      
        // The title string comes from a different package's resource class than the rest of this
        // activity.
        getBuilder.setTitle(getResources().getString(com.zenvetia.tipsmanager.R.string.app_name));
        return getBuilder.create();
    }
    
    /**
     * Returns the entry whose field id matches the focused edit. When nothing matches, the loop
     * runs to the end and the last entry of the list is returned, not null; null comes back only
     * for a null focus view or an empty list.
     */
    private EditEntry findFocusEntry(ArrayList<EditEntry> aEntryList, EditText aFocusEdit)
    {
        EditEntry ptrEditEntry = null;
        
        if(aFocusEdit != null)
        {
            int nSize = aEntryList.size();
            for(int i = 0; i < nSize; i ++)
            {
                ptrEditEntry = aEntryList.get(i);
                if(ptrEditEntry != null)
                {
                    // Matches the focused field by view id against the entry's field id.
                    if(aFocusEdit.getId() == ptrEditEntry.mFieldID)
                    {
                        break;
                    }
                }
            }
        }
        
        return ptrEditEntry;
    }
    
    @SuppressWarnings("unchecked")
    private Dialog CreateAccountDLG()
    {
        mAccountNameList = new ArrayList<String>();
        mAccountTypeList = new ArrayList<String>();
        mGroupList = new ArrayList<List<String>>();
        mGroupIDList = new ArrayList<List<Long>>(); 
        mSelectAccoundIndex = -1;
        
        // Fills the four parallel lists in place; index i of the name, type, group and group-id
        // lists all describe the same account, and the returned value is the account group shown
        // expanded first.
        mExpandID = CommonUtility.getAccountExpandList(EditorActivity.this, mAccountNameList, mAccountTypeList,
                mGroupList, mGroupIDList); 
        
        LinearLayout ptrLayoutView = null;        
        LayoutInflater ptrLayoutInflater = this.getLayoutInflater();
        if(ptrLayoutInflater != null)
        {
            ptrLayoutView = (LinearLayout) ptrLayoutInflater.inflate(R.layout.expandlist, null);
            if(ptrLayoutView != null)
            {
                float getDensity = getResources().getDisplayMetrics().density;
                    
                mExpandList = (ExpandableListView) ptrLayoutView.findViewById(R.id.accountexpand);            
                mAdapter = new InfoDetailsAdapter(EditorActivity.this, mAccountNameList, mAccountTypeList,
                        mGroupList, getDensity);        
                if(mExpandList != null && mAdapter != null){
                    mExpandList.setAdapter(mAdapter);
                    mExpandList.expandGroup(mExpandID);
                    mExpandList
                    .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                        @Override
                        public void onGroupExpand(int groupPosition) {
                            // Keep only one account group expanded at a time
                            if (mExpandID != groupPosition) {
                                mExpandList.collapseGroup(mExpandID);
                                // Tracks the single expanded group so the next expansion can
                                // collapse it.
                                mExpandID = groupPosition;
                            }
                        }
                    });
                    
                    mExpandList
                    .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
        
                        @Override
                        public boolean onGroupClick(ExpandableListView aView,
                                View aTextView, int aAccountIndex, long aRowID) {
                            // Returning false lets the default expand and collapse behaviour
                            // handle group clicks.
                            return false;
                        }
        
                    });
                    
                    mExpandList
                    .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
        
                        @Override
                        public boolean onChildClick(ExpandableListView aView,
                                View aTextView, int aAccountIndex, int aGroupIndex, long aRowID) {
        
                            removeDialog(29);
                            
                            mSelectAccoundIndex =  aAccountIndex;
        
                            // Account index 0 stores an empty account name and type, so only the
                            // category is kept for it; every other index stores the account's name
                            // and type as well.
                            if(aAccountIndex == 0){
                                PreferenceInfo.getInstance().setTargetAccountName(EditorActivity.this, "");
                                PreferenceInfo.getInstance().setTargetAccountType(EditorActivity.this, "");                        
                                PreferenceInfo.getInstance().setTargetAccountCategory(EditorActivity.this,
                                        mGroupList.get(aAccountIndex).get(aGroupIndex));        
                                PreferenceInfo.getInstance().setTargetAccountCategoryID(EditorActivity.this,
                                        mGroupIDList.get(aAccountIndex).get(aGroupIndex));
                            }                        
                            else{
                                PreferenceInfo.getInstance().setTargetAccountName(EditorActivity.this,
                                        mAccountNameList.get(aAccountIndex));
                                PreferenceInfo.getInstance().setTargetAccountType(EditorActivity.this,
                                        mAccountTypeList.get(aAccountIndex));                        
                                PreferenceInfo.getInstance().setTargetAccountCategory(EditorActivity.this,
                                        mGroupList.get(aAccountIndex).get(aGroupIndex));        
                                PreferenceInfo.getInstance().setTargetAccountCategoryID(EditorActivity.this,
                                        mGroupIDList.get(aAccountIndex).get(aGroupIndex));
                            }
                            
                            // The button text is the account name, a line break, then the chosen
                            // group name, for example "Phone" and "Family" shown on two lines.
                            String showmsg = mAccountNameList.get(aAccountIndex); 
                            showmsg += ("\n"+mGroupList.get(aAccountIndex).get(aGroupIndex));        
        
                            mAccountSpinner.setText(showmsg);
        
                            // Returning false leaves the click unconsumed so the list's default
                            // handling still runs after the dialog is removed.
                            return false;
                        }
                    });
                }
            }        
        }
        AlertDialog.Builder getBuilder = new AlertDialog.Builder(this);
        if(getBuilder != null)
        {
            getBuilder.setCancelable(true);
            if(ptrLayoutView != null)
            {
                getBuilder.setView(ptrLayoutView);
            }
            
            getBuilder.setOnKeyListener(new AlertDialog.OnKeyListener()
            {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    if(keyCode == KeyEvent.KEYCODE_BACK)
                    {
                    	// Returns false after removing the dialog so the default back handling
                    	// still runs.
                    	removeDialog(29);
                    }                    
                    
                    return false;
                }       
            });    
            
            getBuilder.setOnCancelListener(new AlertDialog.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Removing on cancel as well means the dialog and its lists are rebuilt from
					// current account data the next time it is shown.
					removeDialog(29);
				}
			});
            
            getBuilder.setTitle(getResources().getString(R.string.common_export_contact_category_title));            
        }
        
        return getBuilder.create();
    }
    
    private void doOpenCameraAction()
    {
        removeDialog(4);
        // The photo mode set here tells the later capture flow which source started it; 2300 is
        // camera, 2100 card image and 2200 album, matching the request codes used below.
        Global.mPhotoMode = 2300;
        // Resets the batch counter so the camera starts a fresh single capture.
        Global.mBatchCount = 0;
        CommonUtility.startCameraActivity(this, Camera.class, false, false, 0);
    }
    
    private void doOpenCardAction()
    {
        removeDialog(4);
        
        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
        if(ptrCardModel != null)
        {
            // Hands the card's front image to the selection screen through a shared global rather
            // than the intent.
            Global.mJpegData = ptrCardModel.mWCCardRecogInfo.mCardImageFront;
        }
        Global.mPhotoMode = 2100;

        Intent getIntent = new Intent(this, SelectImageActivity.class);
        if(getIntent != null)
        {
            // CLEAR_TOP reuses an existing SelectImageActivity in the task instead of stacking
            // another one.
            getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(getIntent, 2100);   
        }    
        
    }
    
    private void doOpenAlbumAction()
    {
        removeDialog(4);
        Global.mPhotoMode = 2200;
        
        Intent getIntent = new Intent(Intent.ACTION_PICK);
        if(getIntent != null)
        {
            getIntent.setType("image/*"); 
            startActivityForResult(getIntent, 2200);
        }

    }
    
    private void doRemovePhotoAction()
    {
        removeDialog(4);
        // Recycles the current photo before it is replaced; isRecycled guards against recycling it
        // twice.
        if(mPhoto != null && 
                        !mPhoto.isRecycled())
        {
            mPhoto.recycle();
        }

        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
        if(ptrCardModel != null)
        {
            // Clearing the stored photo and setting the change flag marks the card photo as
            // removed for later saving.
            ptrCardModel.mWCCardInfo.mPhotoImage = null;
            Global.mIsPhotoChange = true;
        }

        // Shows the default placeholder drawable in place of the removed photo.
        mPhoto = drawableToBitmap(getResources().getDrawable(R.drawable.editor_photo));
        mPhotoImageView.setImageBitmap(mPhoto);
    }
    
    /** Returns a bitmap of a drawable */
    Bitmap drawableToBitmap(Drawable aDrawable)
    {
        // Drawables that may be transparent need an alpha channel; fully opaque ones use the
        // smaller 16-bit RGB_565 format.
        Bitmap.Config config = aDrawable.getOpacity() != PixelFormat.OPAQUE ? 
                Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
         
        // Uses the drawable's intrinsic size; Bitmap.createBitmap throws for a width or height of
        // zero or less, which a drawable with no intrinsic size reports as -1.
        Bitmap getBitmap = Bitmap.createBitmap(aDrawable.getIntrinsicWidth(), aDrawable.getIntrinsicHeight(), config);

        Canvas getCanvas = new Canvas(getBitmap);
        if(getCanvas != null)
        {
                aDrawable.setBounds(0, 0, aDrawable.getIntrinsicWidth(), aDrawable.getIntrinsicHeight());
                aDrawable.draw(getCanvas);
        }

        return getBitmap;
    }  
    
    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aIntentData) 
    {
        super.onActivityResult(aRequestCode, aResultCode, aIntentData);
        
        // Any cancelled or failed result is ignored for every request code.
        if (aResultCode != RESULT_OK) 
            return;
        
        switch(aRequestCode) 
        {
            case 201:
                if(aIntentData != null)
                {
                    String selectedGroupId = aIntentData.getStringExtra("SelectedGroupId");
    
                    PublicCategoryRepo repo = PublicCategoryRepo.getInstance(this);
                    // The category looked up from the returned id is used without a null check, so
                    // an id with no stored category throws here.
                    PublicCategory category = repo.getPublicCategory(selectedGroupId);    
    
                    String getShowGroupName = (getResources().getString(R.string.editor_group_label) + ":" + category.name);
                    mGroupSpinner.setText(getShowGroupName);
    
                    WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
    
                    ptrCardModel.mWCCardInfo.mCategoryName = category.name;
                    mSelectedGroupId = selectedGroupId;
                    // The card counts as changed only when the chosen category differs from the
                    // one already stored.
                    if(!ptrCardModel.mWCCardInfo.mCategoryID.equals(mSelectedGroupId)) {
                        mIsChange = true;
                    } 
    
                    // Tells the sync manager through a local broadcast that this card's data
                    // changed, keyed by the card id.
                    Intent localIntent = new Intent("com.zenvetia.wcc.SyncManager.BROADCAST");
                    localIntent.putExtra("com.zenvetia.wcc.SyncManager.STATUS", "Progress");
                    localIntent.putExtra("com.zenvetia.wcc.SyncManager.UUID", 
                            ptrCardModel.mWCCardInfo.mCardID);
                    localIntent.putExtra("com.zenvetia.wcc.SyncManager.DATACHANGED", true);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
                }
                break;
                
            case 2200:
                if(aIntentData != null)
                {
                    Uri getUri = aIntentData.getData();
                    // A URI with no last path segment is dropped silently, without the failure
                    // toast.
                    if((getUri != null) && ((getUri.getLastPathSegment()) != null))
                    {                    
                        String getFileName = BitmapUtility.getFilePathFromUri(getContentResolver(), getUri);
                        if(getFileName != null)
                        {
                            // Upper-casing makes the extension check match "jpg", "Jpeg" and
                            // similar in any case.
                            getFileName = getFileName.toUpperCase();
                            
                            if(getFileName.endsWith("JPG") 
                                            || getFileName.endsWith("JPEG"))
                            {
                                if(BitmapUtility.loadJpgFile(this, aIntentData, 
                                        1003))
                                {
                                    Intent getIntent = new Intent(this, SelectImageActivity.class);
                                    if(getIntent != null)
                                    {
                                        getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivityForResult(getIntent, 2400);  
                                        // Leaves the switch right after starting the selection
                                        // screen so the failure toast below is skipped.
                                        break;
                                    }
                                }                        
                            }
                        }
        
                        // Reached whenever the path cannot be resolved, is not a JPEG, or fails to
                        // load.
                        Toast.makeText(this, getResources().getString(R.string.image_preview_load_jpg_failed), 
                                        Toast.LENGTH_LONG).show();                        
                    }
                }
                break;
                
            case 2400:
                try
                {
                    // The shared JPEG buffer is released once selection returns; the chosen photo
                    // is read from the card model instead.
                    Global.mJpegData = null;
                    WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
                    if(ptrCardModel != null &&
                            ptrCardModel.mWCCardInfo.mPhotoImage != null)
                    {
                        if(mPhoto != null && 
                                        !mPhoto.isRecycled())
                        {
                            mPhoto.recycle();
                        }

                        // Decodes the photo sized to the card holder image dimensions so a large
                        // source is not loaded at full size.
                        int getViewWidth = (int) getResources().getDimension(R.dimen.cardholder_default_image_width);
                        int getViewHeight = (int) getResources().getDimension(R.dimen.cardholder_default_image_height);

                        mPhoto = BitmapUtility.loadBitmapFromData(ptrCardModel.mWCCardInfo.mPhotoImage, 
                                getViewWidth, getViewHeight);
                        if(mPhoto != null)
                            mPhotoImageView.setImageBitmap(mPhoto);
                    }

                }
                catch(Exception e)
                {

                }                
                break;
        }
    }    
}
