/*
 * Supplies the rows of a card-holder list in which CardInfoItem entries are either cards or letter
 * separators, and tracks check-box selection while edit mode is on. getView binds each row through
 * a cached ViewHolder and, on each call, decodes and caches card bitmaps for the cards in a window
 * around the requested position, trying several image files in turn. Selection state lives in a
 * per-position boolean array plus a running count, both shared by toggle, toggleAll and getView.
 * switchEditMode(true) must run before toggle or an edit-mode getView, since both index that array
 * without a null check. Row clicks are passed on to the Context, which must implement
 * CardAdapterListener.
 */
package com.zenvetia.bcr.worldcard.cardholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.wcc.AccountManagerV110;

import java.util.ArrayList;
import java.util.Arrays;

public class CardAdapter extends BaseAdapter implements SectionIndexer
{
	/**
	 * The callbacks receive a row position, except onToggle, which receives the selected count
	 * that toggle returns.
	 */
	public interface CardAdapterListener {
        public void onClickItem(int aPosition);
        public void onClickImage(int aPosition);
        public void onToggle(int aPosition);
        public void onLongClickItem(int aPosition);
	}
	
	/**
	 * Holds the child views of one inflated row and is stored as that row's tag, so that recycled
	 * rows skip findViewById.
	 */
	static final class ViewHolder
	{
		public ImageView       mCardImage;
		public FrameLayout     mCardImageLayout;
		public TextView        mName;
		public TextView        mCompany;
		public TextView        mCatalog;       // 目錄
		public ImageButton     mCheckBox;      // show check box image
		public LinearLayout    mCheckBoxLL;
		public ImageButton     mVerified;
		public ImageButton     mSynchronized;
	}
	
	/**
	 * Read from preferences in the constructor and in setPreference; when false, the card image
	 * area gets no click listener in normal mode.
	 */
	private boolean                 mIsShowCardImage = true;
	
	/**
	 * Set by casting the Context in the constructor, so a Context that does not implement the
	 * interface fails there with a ClassCastException.
	 */
	private CardAdapterListener     mCardAdapterListener = null;
	private ArrayList<CardInfoItem> mContentList         = null;
	private Context                 mContext             = null;

	/**
	 * One flag per position in mContentList, with separator positions left false; it is allocated
	 * only by switchEditMode(true) and keeps that length, so positions added later are skipped by
	 * the length checks in toggle and getView.
	 */
	private boolean[]               mItemSelectedStatus = null;  // check Item is selected or not
	/**
	 * Kept in step with the flags by toggle and toggleAll rather than recounted; resetSelectedItem
	 * zeroes it without touching the flags.
	 */
	private int                     mSelectedItemCount  = 0;
	private boolean                 mIsSelectedAll      = false; // All Items is selected or not
	/**
	 * Set for the duration of the item click handler so that a click arriving while onClickItem is
	 * still running returns early.
	 */
	private boolean                 mIsClicked          = false;
	
    /**
     * Sets the bitmap loading window in getView: the window extends 1.5 times this value on each
     * side of the requested position.
     */
    private int mMaxNumber = 10;
    
	public CardAdapter() {}
	
	public CardAdapter( Context aContext, ArrayList<CardInfoItem> aContentList, int aMaxNumber )
    {
    	super();
    	mCardAdapterListener = (CardAdapterListener) aContext;
        mContext             = aContext;
        mContentList         = aContentList;
        mMaxNumber           = aMaxNumber;
        PreferenceInfo lPreferenceInfo = PreferenceInfo.getInstance();
        mIsShowCardImage               = lPreferenceInfo.isShowCardImage( aContext );
    }
	
	public void setPreference( int aMaxNumber ) {
	    mMaxNumber = aMaxNumber;
	    PreferenceInfo lPreferenceInfo = PreferenceInfo.getInstance();
        mIsShowCardImage               = lPreferenceInfo.isShowCardImage( mContext );
	}

    /**
     * Entering edit mode discards any earlier selection and sizes the flags to the current list.
     * Leaving it keeps the array, and that array is replaced on the next entry.
     */
    public void switchEditMode ( boolean aIsCheckBox )
    {
        if ( aIsCheckBox )
        {
            mItemSelectedStatus= new boolean[mContentList.size()];
            Arrays.fill(mItemSelectedStatus, Boolean.FALSE);
            mSelectedItemCount = 0;
            mIsSelectedAll = false;
        }
        mIsCheckBox = aIsCheckBox;
    }

    public int getSelectedItemCount()
    {
        return mSelectedItemCount;
    }

    public void resetSelectedItem()
    {
        mSelectedItemCount = 0;
    }

    public int getCount()
    {
        return mContentList.size();
    }

    public Object getItem(int aPosition)
    {
        return mContentList.get(aPosition);
    }

    /**
     * The position doubles as the id, so ids shift when the list changes.
     */
    public long getItemId(int aPosition)
    {
        return aPosition;
    }

    /**
     * Flips the flag of a card row and returns the new selected count; separator rows and
     * positions beyond the flag array are left alone, but the list is still redrawn. When a row is
     * selected, a scan over all card rows decides whether everything is now selected: with three
     * cards of which two are already chosen, selecting the third gives count 3 and
     * mSelectedItemCount 3, so mIsSelectedAll becomes true.
     */
    private int toggle( ImageButton aCheckBox, int aPosition )
    {
        CardInfoItem getContent = mContentList.get(aPosition);
        if ( !getContent.getIsSeparation() )
        {
            if ( mItemSelectedStatus.length > aPosition ) {
                if ( !mItemSelectedStatus[aPosition] )
                {
                    mItemSelectedStatus[aPosition] = true;
                    aCheckBox.setBackgroundResource(R.drawable.cardholder_check_on);
                    mSelectedItemCount++;
                    boolean lIsAllSelected = true;
                    int count = 0;
                    for (int i = 0; i < mContentList.size(); i++) {
                        CardInfoItem ptrContent = mContentList.get(i);
                        if (!ptrContent.getIsSeparation()) {
                            if (!mItemSelectedStatus[i]) {
                                lIsAllSelected = false;
                                // Stopping at the first unselected card leaves count short, so the
                                // test below can only pass after a full scan.
                                break;
                            } else {
                                count++;
                            }
                        }
                    }
                    if (lIsAllSelected && mSelectedItemCount == count) {
                        mIsSelectedAll = true;
                    }
                }
                else
                {
                    mItemSelectedStatus[aPosition] = false;
                    aCheckBox.setBackgroundResource(R.drawable.cardholder_check_off);
                    mSelectedItemCount--;
                    mIsSelectedAll = false;
                }
            }
        }
        notifyDataSetChanged();
        return mSelectedItemCount;
    }

	/**
	 * Selects every card row when not everything is selected, and clears every flag otherwise. The
	 * result is true only when at least one card ended up selected, so a list made up only of
	 * separators returns false. With no flag array, nothing changes and the result reflects the
	 * existing count.
	 */
	public boolean toggleAll() 
	{
		if ( mItemSelectedStatus != null ) {
			if ( !mIsSelectedAll ) {
				mSelectedItemCount = 0;
				// Loops over the array's length but reads mContentList, so the list must not have
				// shrunk below that length since switchEditMode.
				for ( int i = 0; i < mItemSelectedStatus.length; i++ ) {
					CardInfoItem lContent = mContentList.get( i );
					if ( !lContent.getIsSeparation() ) {
						mItemSelectedStatus[ i ] = true;
						mSelectedItemCount++;
					}
				}
			} else {
				mSelectedItemCount = 0;
				Arrays.fill( mItemSelectedStatus, false );
			}
			notifyDataSetChanged();
		}
		
		mIsSelectedAll = mSelectedItemCount > 0 ? true : false;
		return mIsSelectedAll;
	}
	
	public boolean getSelectedAll()
	{
		return mIsSelectedAll;
	}

    /**
     * Returns the adapter's own array, so callers see, and can alter, the live selection.
     */
    public boolean[] getCheckItem()
    {
        return mItemSelectedStatus;
    }

    public int getSelectedCount()
    {
        return mSelectedItemCount;
    }

	/**
	 * Chooses between edit-mode rendering, where a row click toggles its check box, and normal
	 * rendering, where clicks open the card.
	 */
	private boolean mIsCheckBox = false;
	
	/**
	 * Binds one row. A card row gets its name, company, status icons, bitmap and click handlers,
	 * and a separator row shows only its index letter. Reused views are rebound completely because
	 * their ids, backgrounds and listeners come from an earlier position.
	 */
	public View getView( final int aPosition, View aView, ViewGroup aViewGroup )
    {
        ViewHolder getViewHolder;
        if ( aView == null )
        {
            getViewHolder = new ViewHolder();
            aView = LayoutInflater.from( mContext ).inflate(R.layout.cardholder_list_item, null);

            getViewHolder.mCardImage       = (ImageView)      aView.findViewById( R.id.cardholder_item_image );
            getViewHolder.mCardImageLayout = (FrameLayout)    aView.findViewById( R.id.cardholder_item_image_layout );
            getViewHolder.mName            = (TextView)       aView.findViewById( R.id.cardholder_item_name );
            getViewHolder.mCompany         = (TextView)       aView.findViewById( R.id.cardholder_item_company );
            getViewHolder.mCatalog         = (TextView)       aView.findViewById( R.id.cardholder_item_catalog );
            getViewHolder.mCheckBox        = (ImageButton)    aView.findViewById( R.id.cardholder_item_checkbox );
            getViewHolder.mCheckBoxLL      = (LinearLayout)   aView.findViewById( R.id.cardholder_item_checkbox_linerlayout );
            getViewHolder.mVerified        = (ImageButton)    aView.findViewById( R.id.cardholder_item_verified );
            getViewHolder.mSynchronized    = (ImageButton)    aView.findViewById( R.id.cardholder_item_synchronized );

            aView.setTag( getViewHolder );
        }
        else
        {
            getViewHolder = (ViewHolder) aView.getTag();
        }
        // The click handlers below read the position back from the view id, because one view is
        // reused for different positions.
        aView.setId( aPosition );
        // Range of items around the current position whose bitmaps are loaded
        int getNumber = mMaxNumber + (mMaxNumber / 2);
        // The window is 2 × getNumber items, where getNumber is mMaxNumber × 1.5 with integer
        // division. With mMaxNumber 10, getNumber is 15. For a list of 100, position 50 loads
        // 35..65, position 10 loads 0..30, and position 90 (over 85) loads 70..100. A list shorter
        // than 30 loads entirely.
        int start_pos = 0;
        int end_pos   = 0;
        int nSize     = mContentList.size();
        if ( nSize < (getNumber * 2 ) ) {
            start_pos = 0;
            end_pos   = nSize;
        } else {
            if ( aPosition <= getNumber ) {
                start_pos = 0;
                end_pos   = getNumber * 2;
            } else if (aPosition > (nSize - getNumber)) {
                start_pos = nSize - getNumber * 2;
                end_pos   = nSize;
            } else {
                start_pos = aPosition - getNumber;
                end_pos   = aPosition + getNumber;
            }
        }
        // An empty list returns the inflated row unbound.
        if ( mContentList.size() != 0 )
        {
            LinearLayout getInfoLayout = (LinearLayout) aView.findViewById( R.id.cardholder_item_info );

            CardInfoItem getContent = mContentList.get(aPosition);
            // Rows still uploading are drawn gray and disabled, and they get no normal-mode
            // listeners below.
            boolean isWaitUploadItem = getContent.isUploading();
            if ( !getContent.getIsSeparation() )
            {
                getInfoLayout.setClickable( false );
                getViewHolder.mCardImageLayout.setClickable( false );
                getViewHolder.mCheckBox.setClickable( false );
                getInfoLayout.setVisibility( View.VISIBLE );
                getViewHolder.mCatalog.setVisibility( View.GONE );
                int getWestNameType = PreferenceInfo.getInstance().getIndexByName(mContext);
                int getEastNameType = PreferenceInfo.getInstance().getIndexByEastName(mContext);
                getViewHolder.mName.setVisibility(View.VISIBLE);
                getViewHolder.mCompany.setVisibility(View.VISIBLE);
                getViewHolder.mName.setText(getContent.getDisplayName(getWestNameType, getEastNameType));
                getViewHolder.mCompany.setText( getContent.getCompany() );
                if ( isWaitUploadItem ) {
                    aView.setBackgroundColor( Color.GRAY );
                    aView.setEnabled( false );
                } else {
                    aView.setBackgroundResource( R.color.background_cardholder_section );
                    aView.setEnabled( true );
                }
                // The unsynchronized icon is shown only for cards that are not synchronized, and a
                // synchronized card is re-enabled even if it was disabled as uploading above.
                if ( getContent.isSynchronized() ) {
                    getViewHolder.mSynchronized.setVisibility( View.GONE );
                    aView.setEnabled( true );
                } else {
                    getViewHolder.mSynchronized.setVisibility( View.VISIBLE );
                }
                boolean isRefresh = false;
                // The image dimensions, converted to pixels, serve both as the decode target size
                // and as the minimum row height.
                final int getViewWidth = (int) mContext.getResources().getDimension(R.dimen.cardholder_default_image_width);
                final int getViewHeight = (int)mContext.getResources().getDimension(R.dimen.cardholder_default_image_height);
                getInfoLayout.setMinimumHeight(getViewHeight);
                // The selected card's own bitmap is forced to reload once. isRefresh applies only
                // to the item at aPosition.
                if ( Global.mSelectedIndex == aPosition )
                    isRefresh = true;
                // Bitmaps are cached on each CardInfoItem, so only cards in the window that have
                // no bitmap yet, plus the selected row, are decoded. Bitmaps already cached
                // outside the window are not released here.
                for (int i = 0; i < nSize; i++ ) {
                    // If the list has become shorter than nSize, the row is returned without the
                    // remaining binding.
                    if ( mContentList.size() == 0 || i >= mContentList.size() ) {
                        return aView;
                    }
                    CardInfoItem ptrContent = mContentList.get(i);
                    if ( i < start_pos || i > end_pos ) {
                        continue ;
                    }
                    if ( ptrContent.getIsSeparation() )
                    {
                        continue;
                    }
                    // The sources are tried in this order: the Photo.jpg file in storage, the
                    // _thumb.jpg thumbnail, the Front.jpg file, and then a built-in default. A
                    // decode that throws only prints its stack trace and falls through to the next
                    // source.
                    if ( ptrContent.getCardBitmap() == null || ( isRefresh && i == aPosition ) )
                    {
                        Bitmap      ptrCardImage = null;
                        String      getFilePath  = CommonUtility.getStorageCardDirectory( mContext ) + "/"+ ptrContent.getCardID() + "Photo.jpg";
                        try {
                            ptrCardImage = BitmapUtility.loadBitmapFromFile( getFilePath, getViewWidth, getViewHeight);
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }
                        if ( ptrCardImage == null || ptrCardImage.isRecycled() ) {
                            // Load thumbnail image
                            getFilePath = CommonUtility.getThumbCardDirectory( mContext ) + "/"+ ptrContent.getCardID() + "_thumb.jpg";
                            try {
                                ptrCardImage = BitmapUtility.loadBitmapFromFile( getFilePath, getViewWidth, getViewHeight);
                            } catch ( Exception e ) {
                                e.printStackTrace();
                            }
                            if ( ptrCardImage == null || ptrCardImage.isRecycled() ) {
                                // 1. read front image path
                                getFilePath = CommonUtility.getStorageCardDirectory( mContext ) + "/"+ ptrContent.getCardID() + "Front.jpg";
                                // 2. load bitmap from file
                                try {
                                	ptrCardImage = BitmapUtility.loadBitmapFromFile( getFilePath, getViewWidth, getViewHeight);
                                } catch ( Exception e ) {
                                	e.printStackTrace();
                                }
                                // 3. set bitmap to item
                                if ( ptrCardImage == null || ptrCardImage.isRecycled() ) {
                                	// The default picture differs depending on whether an SD card
                                	// is mounted.
                                	if (CommonUtility.hasMountedSDCard()) {
                                		ptrContent.setCardBitmap( BitmapFactory.decodeResource( mContext.getResources(), R.drawable.cardholder_card_default ));
                                	} else {
                                		ptrContent.setCardBitmap( BitmapFactory.decodeResource( mContext.getResources(), R.drawable.cardholder_card_default_nosdcard ));
                                	}
                                } else {
                                    ptrContent.setCardBitmap( ptrCardImage );
                                    // create thumbnail file
                                    try {
                                    	// Writing a thumbnail from the front image lets the
                                    	// thumbnail step succeed on later loads of this card.
                                    	BitmapUtility.doThumbForBitmap( mContext, ptrCardImage, ptrContent.getCardID() );
                                    } catch ( Exception e ) {
                                    	e.printStackTrace();
                                    }
                                }
                            } else {
                                ptrContent.setCardBitmap( ptrCardImage );
                            }
                        } else {
                            ptrContent.setCardBitmap( ptrCardImage );
                        }
                    }
                }

                Bitmap  getCardBitmap = getContent.getCardBitmap();  
                // A missing or recycled bitmap leaves the ImageView showing whatever the reused
                // row last displayed.
                if ( ( getCardBitmap != null ) && (!getCardBitmap.isRecycled()) ) {
                	getViewHolder.mCardImage.setImageBitmap( getCardBitmap );
                }
                if ( mIsCheckBox )
                {
                    if ( mItemSelectedStatus.length > aPosition && mItemSelectedStatus[aPosition] )
                    {
                        getViewHolder.mCheckBox.setBackgroundResource( R.drawable.ic_checkbox_checked_n );
                    }
                    else
                    {
                        // Drawing any unchecked row clears the all-selected flag, even when that
                        // row is a position beyond the flag array.
                        mIsSelectedAll = false;
                        getViewHolder.mCheckBox.setBackgroundResource( R.drawable.ic_checkbox_unchecked_n );
                    }
                    // Both the holder and the position are read from the clicked view, so the
                    // listener acts on the position the view is currently bound to.
                    aView.setOnClickListener( new View.OnClickListener()
                    {
                        public void onClick ( View aView )
                        {
                            ViewHolder ptrViewHolder = (ViewHolder) aView.getTag();
                            int getCount = toggle( ptrViewHolder.mCheckBox, aView.getId() );
                            mCardAdapterListener.onToggle( getCount );
                        }
                    });
                    getViewHolder.mCheckBox.setVisibility( View.VISIBLE );
                    getViewHolder.mCheckBoxLL.setVisibility( View.VISIBLE );
                } else {
                	
                	if ( isWaitUploadItem == false ) {
                		if ( mIsShowCardImage ) {
		                	getViewHolder.mCardImageLayout.setClickable( true );
		                    getViewHolder.mCardImageLayout.setId( aPosition );
		                    getViewHolder.mCardImageLayout.setOnClickListener( new View.OnClickListener() {
		                    	 public void onClick ( View aView ) {
		                    		// Before the listener is notified, the shared card model is
		                    		// prepared. An empty list gets initialised with the old
		                    		// account name as owner, and a non-empty one has its current
		                    		// model cleared.
		                    		if ( Global.mCardModel != null ) {
		                		        if ( Global.mCardModel.size() == 0 ) {
		                		           CommonUtility.initCardModel();
		                		           CommonUtility.getCardModel().mWCCardInfo.mOwnerName = AccountManagerV110.getInstance(mContext).getOldAccountName();
		                		        } else {
		                		            WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
		                		            if ( ptrCardModel != null )
		                		               ptrCardModel.clear();
		                		        }
		                			}
		                		    Global.mCardHolderMode=true;
		                            Global.mSelectedIndex  = aView.getId();
		                            mCardAdapterListener.onClickImage( Global.mSelectedIndex );   
		                            // On devices that support landscape, when not in portrait, the
		                            // clicked row is highlighted at once rather than waiting for
		                            // the next bind.
		                            if(CommonUtility.isSupportLanspace(mContext) && !CommonUtility.isPortrait(mContext)){
		                            	aView.setBackgroundResource(R.drawable.list_item_selected_bg);
		                            }
		                        }
		                    });
		                }
                	}
                	
                	if ( isWaitUploadItem == false ) {	
	                    aView.setOnLongClickListener( new View.OnLongClickListener()
	                    {
	                        public boolean onLongClick( View aView )
	                        {
	                            // Returning true consumes the long press even when the view is not
	                            // long-clickable, so a long press never falls through to the click
	                            // handler.
	                            if ( aView.isLongClickable() ) {
	                            	if ( Global.mCardModel != null ) {
			                    		if ( Global.mCardModel.size() == 0 ) {
			                    		   CommonUtility.initCardModel();
			                    		   CommonUtility.getCardModel().mWCCardInfo.mOwnerName = AccountManagerV110.getInstance(mContext).getOldAccountName();
			                    		} else {
			                    		    WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
			                    		    if ( ptrCardModel != null )
			                    		       ptrCardModel.clear();
			                    		}
			                    	}
			                    	Global.mCardHolderMode = true;
			                        Global.mSelectedIndex       = aView.getId();
			                        mCardAdapterListener.onLongClickItem( Global.mSelectedIndex );
			                        if(CommonUtility.isSupportLanspace(mContext) && !CommonUtility.isPortrait(mContext)){
			                        	aView.setBackgroundResource(R.drawable.list_item_selected_bg);
			                        }
			                    }
	                            return true;
	                        }
	                    });
                	}
                	
                	if ( isWaitUploadItem == false ) {
	                    aView.setOnClickListener( new View.OnClickListener() {
	                        
	                    	public void onClick ( View aView ) {
	                            // Already click
	                            if ( mIsClicked || !aView.isClickable() ) {
	                                return ;
	                            }
	                            if ( mContentList.size() == 0 ) {
	                                return ;
	                            }
		                    	if ( Global.mCardModel != null ) {
		                    		if ( Global.mCardModel.size() == 0 ) {
		                    		   CommonUtility.initCardModel();
		                    		   CommonUtility.getCardModel().mWCCardInfo.mOwnerName = AccountManagerV110.getInstance(mContext).getOldAccountName();
		                    		} else {
		                    			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
		                    		    if ( ptrCardModel != null ) {
		                    		    	// Unlike the image and long-click handlers, this path
		                    		    	// also clears the model's card fields before clearing
		                    		    	// the model.
		                    		    	if ( ptrCardModel.mWCCardField != null ) {
		                    		    		ptrCardModel.mWCCardField.clear();
		                    		    	}
		                    		       ptrCardModel.clear();
		                    		    }
		                    		}
		                    	}
	                            // The flag is set before onClickItem and cleared after it returns,
	                            // so it only blocks clicks that arrive during that call.
	                            mIsClicked = true;
	                            Global.mCardHolderMode=true;
	                            Global.mSelectedIndex       = aView.getId();
	                            mCardAdapterListener.onClickItem( Global.mSelectedIndex );
	                            if(CommonUtility.isSupportLanspace(mContext) && !CommonUtility.isPortrait(mContext)){
	                            	aView.setBackgroundResource(R.drawable.list_item_selected_bg);
	                            }
	                            mIsClicked = false;
	                        }
	                    });
                	}
                    
                    // In normal mode the check box stays invisible but keeps its space, while its
                    // container is removed from the layout.
                    getViewHolder.mCheckBox.setVisibility( View.INVISIBLE );
                    getViewHolder.mCheckBoxLL.setVisibility( View.GONE );
                }
                if ( getContent.getIsUnverified() ) {
                    getViewHolder.mVerified.setVisibility( View.VISIBLE );
                } else {
                    getViewHolder.mVerified.setVisibility( View.GONE );
                }
                // In landscape mode the background is reset on every bind from
                // Global.mSelectedIndex. This overrides the gray uploading background set above,
                // and it highlights only the selected row when not in edit mode.
                if(CommonUtility.isSupportLanspace(mContext) && !CommonUtility.isPortrait(mContext)){
			        if( Global.mSelectedIndex == aPosition && mIsCheckBox==false ) { 
			        	aView.setBackgroundResource(R.drawable.list_item_selected_bg);
			        	aView.setPressed(true);
			        }
			        else{
			            	aView.setBackgroundResource(R.color.background_cardholder_section);
			            	aView.setPressed(false);
			        }
                }
            }
            else
            {
                // Separator rows take no clicks, so they never reach the listener.
                aView.setClickable( false );
                aView.setLongClickable( false );
                LinearLayout getItemLayout = (LinearLayout) aView.findViewById( R.id.cardholder_item_layout );
                getItemLayout.setClickable( false );
                getItemLayout.setFocusable( false );
                getInfoLayout.setVisibility( View.GONE );
                getViewHolder.mCatalog.setVisibility( View.VISIBLE );
                // When Global.mSortLanguage is 6, an index character whose code is below 'A' (65),
                // other than '#' or the full-width '＃', is shown as its numeric code; for example,
                // '5' is shown as "53". An empty letter string would throw at charAt(0).
                if (Global.mSortLanguage == 6) {
                    char getLetter = getContent.getLetter().charAt(0);
                    String getIndexStr = getContent.getLetter();
                    // Index letters below 'A' are shown as their numeric value
                    if (getLetter < 'A' && getLetter != '#' && getLetter != '＃') {
                        getIndexStr = String.valueOf((int) getLetter);
                    }
                    getViewHolder.mCatalog.setText(getIndexStr);
                } else {
                    getViewHolder.mCatalog.setText(getContent.getLetter());
                }
                getViewHolder.mName.setVisibility(View.GONE);
                getViewHolder.mCompany.setVisibility(View.GONE);
            }
        }
        return aView;
    }

    public Object[] getSections()
    {
        return null;
    }

	public int getSectionForPosition(int section)
    {
        return 0;
    }

    /**
     * Scans linearly for the first item whose letter, upper-cased, starts with the section
     * character, compared by char code. For example, section 'B' (66) matches the first item whose
     * letter starts with 'b' or 'B'. It returns -1 when nothing matches.
     */
    public int getPositionForSection(int section)
    {
        final int nCount = getCount();
        for ( int i = 0; i < nCount; i++ )
        {
            CardInfoItem getContent = mContentList.get( i );
            if ( null != getContent )
            {
                char firstChar = getContent.getLetter().toUpperCase().charAt(0);
                if ( firstChar == section )
                {
                    return i;
                }
            }
        }
        return - 1;
    }
}
