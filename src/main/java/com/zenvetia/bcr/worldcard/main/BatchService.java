/*
 * Runs batch business-card recognition in the background. Each start intent launches a
 * low-priority RecognizeThread that repeatedly reads a pending card from the SQLite database,
 * recognizes its front and rear images through the native JNISDK calls, saves rotated images and
 * contact images, writes the parsed fields back, and broadcasts the card id locally. The static
 * Global.mBatchIsRuning flag, guarded by the BatchService class lock, lets only one thread process
 * at a time, so later starts return at once. A flag file in the app data directory holds the id of
 * the card in progress and is deleted only after that card is saved. The package signature read in
 * onHandleIntent is passed to every recognition call, so it must be in place before the thread
 * starts.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import com.zenvetia.wcc.AccountManagerV110;
import com.zenvetia.wcc.repo.ContactImageRepoV110;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImageInfo;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class BatchService extends IntentService {
    private static final String TAG = "BatchService";

    private Handler mHandler = new Handler();
    /**
     * Signatures of this package from PackageManager; the first entry's char string goes into each
     * recognition call. This stays null if the package lookup throws.
     */
    private Signature[] mSignature = null;

    private RecognizeThread mBatchRecognize = null;

    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();

    /** A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public BatchService() {
        super("BatchService");
    }

    public BatchService(String name) {
        super(name);
    }

    @Override
    public void onCreate(){
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    
    @Override
    protected void onHandleIntent(Intent intent) {
        // A new thread is built for every intent. If another thread is already processing, the new
        // one's run returns at once on the shared running flag.
        mBatchRecognize = new RecognizeThread("Batch");

        try {
            // GET_SIGNATURES fills pi.signatures. This must happen before start because run reads
            // mSignature[0] for each side.
            PackageInfo pi= getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            mSignature = pi.signatures;
          } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (mBatchRecognize != null) {
            mBatchRecognize.setPriority(Thread.MIN_PRIORITY);
            // onHandleIntent returns right after start, so recognition carries on in this separate
            // thread rather than on IntentService's worker thread.
            mBatchRecognize.start();
        }
    }

    @Override   
    public IBinder onBind(Intent aIntent) {
        return mBinder;
    }

    /**
     * Overrides run without calling HandlerThread's own run, so no Looper is prepared. The thread
     * is a plain loop that ends when no card is left, storage is missing or the flag file can't be
     * written.
     */
    public class RecognizeThread extends HandlerThread {
        public RecognizeThread(String aName) {
            super(aName);
        }

        /**
         * Loads the side's JPEG through readCardImage. When the stored direction is nonzero, it
         * rotates the image by direction times 90 degrees into <cardID>Back.jpg or
         * <cardID>Front.jpg and rebuilds thumbnails; a direction of 3, for example, rotates by
         * 270. It then stores the buffer as a contact image of type 2 for the rear or 1 for the
         * front, and finally clears the buffer field so the model stops holding the bytes.
         */
        private void saveImageToSDCard(WCXF_CardModel aCardModel, boolean aIsRear) {
            String cardID = aCardModel.mWCCardInfo.mCardID;
            String cardDirectory = null;
            
            cardDirectory = CommonUtility.getStorageCardDirectory(BatchService.this);

            final ContactImageRepoV110 imageRepo = ContactImageRepoV110.getInstance(BatchService.this);

            if (aIsRear) {
                WCXF_Utility.readCardImage(BatchService.this, aCardModel, true);

                if (aCardModel.mWCCardRecogInfo.mCardImageRearDirection != 0) {
                    if (aCardModel.mWCCardRecogInfo.mCardImageRear != null) {
                        String destFilePath = CommonUtility.getStorageCardDirectory(BatchService.this) + File.separator + cardID + "Back.jpg";
                        int deg = aCardModel.mWCCardRecogInfo.mCardImageRearDirection * 90;
                        JNISDK.JpegBufferRotation(aCardModel.mWCCardRecogInfo.mCardImageRear, deg, destFilePath.getBytes());
                    }

                    BitmapUtility.doThumbForDataForBatch(BatchService.this, cardDirectory, aCardModel.mWCCardInfo.mCardID);
                }

                // Set image
                imageRepo.makeAndSaveContactImage(aCardModel.mWCCardInfo.mCardID,
                        getImageID(aCardModel, 2), 2,
                        aCardModel.mWCCardRecogInfo.mCardImageRear);

                aCardModel.mWCCardRecogInfo.mCardImageRear = null;
            } else {
                WCXF_Utility.readCardImage(BatchService.this, aCardModel, false);

                if (aCardModel.mWCCardRecogInfo.mCardImageFrontDirection != 0) {
                    if (aCardModel.mWCCardRecogInfo.mCardImageFront != null) {
                        String destFilePath = CommonUtility.getStorageCardDirectory(BatchService.this) + File.separator + cardID + "Front.jpg";
                        int deg = aCardModel.mWCCardRecogInfo.mCardImageFrontDirection * 90;
                        JNISDK.JpegBufferRotation(aCardModel.mWCCardRecogInfo.mCardImageFront, deg, destFilePath.getBytes());
                    }

                    BitmapUtility.doThumbForDataForBatch(BatchService.this, cardDirectory, aCardModel.mWCCardInfo.mCardID);
                }

                imageRepo.makeAndSaveContactImage(aCardModel.mWCCardInfo.mCardID,
                        getImageID(aCardModel, 1), 1,
                        aCardModel.mWCCardRecogInfo.mCardImageFront);

                aCardModel.mWCCardRecogInfo.mCardImageFront = null;
            }
        }

        /**
         * Reuses the Guid of the card's first image info whose ImageType matches imgType, so an
         * existing image keeps its id. With no match, a fresh random UUID string is returned.
         */
        private String getImageID(final WCXF_CardModel card, final int imgType) {
            for (final WSContactImageInfo info : card.mWSImageInfos) {
                if (info.ImageType == imgType) {
                    return info.Guid.Guid;
                }
            }
            return UUID.randomUUID().toString();
        }
        
        @Override
        public void run() {

            int result;
            // Data directory path with a trailing separator, passed as bytes to each recognition
            // call.
            String retPath = getApplicationInfo().dataDir + File.separator;

            // Guard against re-entry; the flag is checked and set together here and cleared only
            // after the loop exits.
            synchronized (BatchService.class) {
                if(Global.mBatchIsRuning) { 
                    return;
                }
                Global.mBatchIsRuning = true;
            }

            // Processes one pending card per pass. The loop leaves on missing storage, on
            // readBatchWCCard returning zero or less, or on a failed flag write, then falls
            // through to clear the running flag.
            while(true) {
                Global.mBatchIsRuning = true;

                if(!CommonUtility.hasStorageOnSDCard(BatchService.this, true)) {
                    break;
                }

                SQLiteDatabase db = WCXF_Utility.getSQLiteDatabase(BatchService.this, true);
                // A flag file left from an earlier interrupted pass names the card whose
                // processing never finished. That card gets batch value 2 before the file is
                // removed.
                if (checkFlag() == true) {
                    String id = readFlag();
                    WCXF_Utility.updateWCCardBatchToDatabase(BatchService.this, db, id, 2);
                    deleteFlag();
                }

                WCXF_CardModel cardModel = new WCXF_CardModel();
                if (cardModel == null) {
                    break;
                }

                AccountManagerV110 accountMgr = AccountManagerV110.getInstance(BatchService.this);
                // The owner name is set before readBatchWCCard fills the rest of the model.
                cardModel.mWCCardInfo.mOwnerName = accountMgr.getOldAccountName();

                result = WCXF_Utility.readBatchWCCard(BatchService.this, db, cardModel);
                if(result <= 0) {
                     break;
                }

                // aIsJpegFormat 0 goes into every recognition call. aZoomSize starts at 1 per
                // card, is replaced by AutoImageProcess's result on link-mode sides, and carries
                // over from one side to the next.
                int aIsJpegFormat = 0;
                int aZoomSize = 1;
                
                
 
                // The flag file records the card in progress until deleteFlag() after saving. If
                // it cannot be written the batch stops and the card stays pending for the next
                // run.
                if (generateFlag(cardModel.mWCCardInfo.mCardID) == false) {
                	cardModel.clear();
                    break;
                }

                // Index 1 takes the rear path and every other index takes the front path. The
                // bound is inclusive, so an mCardSideCount of 1 runs front then rear, and 0 runs
                // the front only.
                for (int i=0; i<=cardModel.mWCCardRecogInfo.mCardSideCount; i++) {           	
                    // Storage is rechecked per side, and the image save at the end of the side
                    // happens only when storage is present.
                    boolean isSDCardMounted = CommonUtility.hasStorageOnSDCard(BatchService.this, true);
                    byte aTransLang = (byte) cardModel.mWCCardRecogInfo.mCardTranslateLang; 
                    if(i == 1) {
                        // In link mode the raw rear JPEG is enhanced into a bitmap file
                        // <cardID>Rear and a JPEG <cardID>Back.jpg, with all eight adjust values
                        // at -1. The direction is then set to -1 before recognition.
                        if (cardModel.mWCCardRecogInfo.mIsLinkMode == true) {
                        	//Auto image processing
                        	WCXF_Utility.readCardImage(BatchService.this, cardModel, true);

            				int[] aAdjustVaules = {-1, -1, -1, -1, -1, -1, -1, -1}; 
                                        String jpegFilePath = CommonUtility.getStorageCardDirectory(BatchService.this) + File.separator + cardModel.mWCCardInfo.mCardID + "Back.jpg";
                                        String bitmapFilePath = CommonUtility.getStorageBitmapDirectory(BatchService.this) + File.separator + cardModel.mWCCardInfo.mCardID + "Rear";
                                        int aImageProcessMode = cardModel.mWCCardRecogInfo.mImageProcessMode;
                                        
        				cardModel.mWCCardRecogInfo.mBinaryZoomSizeRear = JNISDK_ENHANCE.AutoImageProcess(cardModel.mWCCardRecogInfo.mCardImageRear, cardModel.mWCCardRecogInfo.mJpegZoomSize, aImageProcessMode, aAdjustVaules, bitmapFilePath.getBytes(), jpegFilePath.getBytes(), 1);

                                        aZoomSize = cardModel.mWCCardRecogInfo.mBinaryZoomSizeRear;                                        
                                        cardModel.mWCCardRecogInfo.mCardImageRearDirection = -1;
                        } //END (cardModel.mWCCardRecogInfo.mIsLinkMode == true)
                        
                        BitmapUtility.loadBitmap(BatchService.this, cardModel, true); 




                        // A fresh 2048-char buffer receives this side's recognition text.
                        cardModel.mWCCardRecogInfo.mCardRecogRearResult = new char[1024*2];
                        byte aRecogLang = (byte) cardModel.mWCCardRecogInfo.mCardRearRecogLang;
                        result = JNISDK.Understanding_BizCard_Batch(retPath.getBytes(), cardModel.mWCCardRecogInfo.mBinaryBitmapRear, aIsJpegFormat, aZoomSize, cardModel.mWCCardRecogInfo.mCardRecogRearResult, 
                        		cardModel.mWCCardRecogInfo.mCardImageRearDirection, aRecogLang, aTransLang, mSignature[0].toCharsString().getBytes());
                        
                        // On a negative result the first char is set to NUL, so the buffer reads
                        // as empty text.
                        if (result < 0 && cardModel.mWCCardRecogInfo.mCardRecogRearResult != null) {
                            cardModel.mWCCardRecogInfo.mCardRecogRearResult[0] = '\0';
                        }

                        // Save the image rotate direction
                        cardModel.mWCCardRecogInfo.mCardImageRearDirection = (byte) (result / 90);
                        // The result is read as degrees: 270 gives direction 3, and the binary
                        // bitmap file is rotated by that. A result of 0, or a negative one above
                        // -90, gives 0 and no rotation.
                        if (cardModel.mWCCardRecogInfo.mCardImageRearDirection > 0) {
                            String bitmapFilePath = CommonUtility.getStorageBitmapDirectory(BatchService.this) + File.separator + cardModel.mWCCardInfo.mCardID + "Rear";
			    JNISDK.RotateBinaryData(cardModel.mWCCardRecogInfo.mBinaryBitmapRear, cardModel.mWCCardRecogInfo.mCardImageRearDirection, bitmapFilePath.getBytes());
                        }

                        // saveImageToSDCard rotates by the direction just stored, so it must come
                        // after the division above.
                        if(isSDCardMounted == true) {
                            saveImageToSDCard(cardModel, true);
                        }
                    }
                    else {
                        // Same steps as the rear path, but the output files are <cardID> in the
                        // bitmap directory and <cardID>Front.jpg.
                        if (cardModel.mWCCardRecogInfo.mIsLinkMode == true) {
                        	//Auto image processing
                        	WCXF_Utility.readCardImage(BatchService.this, cardModel, false);

            				int[] aAdjustVaules = {-1, -1, -1, -1, -1, -1, -1, -1}; 
                                        String jpegFilePath = CommonUtility.getStorageCardDirectory(BatchService.this) + File.separator + cardModel.mWCCardInfo.mCardID + "Front.jpg";
                                        String bitmapFilePath = CommonUtility.getStorageBitmapDirectory(BatchService.this) + File.separator + cardModel.mWCCardInfo.mCardID;
                                        int aImageProcessMode = cardModel.mWCCardRecogInfo.mImageProcessMode;
                                        
        				cardModel.mWCCardRecogInfo.mBinaryZoomSizeFront = JNISDK_ENHANCE.AutoImageProcess(cardModel.mWCCardRecogInfo.mCardImageFront, cardModel.mWCCardRecogInfo.mJpegZoomSize, aImageProcessMode, aAdjustVaules, bitmapFilePath.getBytes(), jpegFilePath.getBytes(), 1);

                                        // As on the rear path, the binary zoom size feeds
                                        // recognition.
                                        aZoomSize = cardModel.mWCCardRecogInfo.mBinaryZoomSizeFront;
                                        cardModel.mWCCardRecogInfo.mCardImageFrontDirection = -1;
                        } //END (cardModel.mWCCardRecogInfo.mIsLinkMode == true)
                        
                        BitmapUtility.loadBitmap(BatchService.this, cardModel, false);

                        cardModel.mWCCardRecogInfo.mCardRecogFrontResult = new char[1024*2];
                        byte aRecogLang = (byte) cardModel.mWCCardRecogInfo.mCardFrontRecogLang;
                        result = JNISDK.Understanding_BizCard_Batch(retPath.getBytes(), cardModel.mWCCardRecogInfo.mBinaryBitmapFront, aIsJpegFormat, aZoomSize, cardModel.mWCCardRecogInfo.mCardRecogFrontResult, 
                        		cardModel.mWCCardRecogInfo.mCardImageFrontDirection, aRecogLang, aTransLang, mSignature[0].toCharsString().getBytes());
                        
                        if (result < 0 && cardModel.mWCCardRecogInfo.mCardRecogFrontResult != null) {
                            cardModel.mWCCardRecogInfo.mCardRecogFrontResult[0] = '\0';
                        }

                        // Save the image rotate direction
                        cardModel.mWCCardRecogInfo.mCardImageFrontDirection = (byte) (result / 90);
                        if (cardModel.mWCCardRecogInfo.mCardImageFrontDirection > 0) {
                            String bitmapFilePath = CommonUtility.getStorageBitmapDirectory(BatchService.this) + File.separator + cardModel.mWCCardInfo.mCardID;

			    JNISDK.RotateBinaryData(cardModel.mWCCardRecogInfo.mBinaryBitmapFront, cardModel.mWCCardRecogInfo.mCardImageFrontDirection, bitmapFilePath.getBytes());
                        }

                        if(isSDCardMounted == true) {
                            saveImageToSDCard(cardModel, false);
                        }
                    }

                    // Native binary bitmap memory is released after each side, before the next
                    // side is loaded.
                    JNISDK.FreeBinaryBitmap();

                    cardModel.mWCCardInfo.mCreateTime = CommonUtility.getBuildDateInfo();

                    // The last argument is true only on the rear pass.
                    if(i == 1) {
                        WCXF_Utility.parseRecognizeFields(BatchService.this, cardModel, false, true, true, -1, true);
                    }
                    else {
                        WCXF_Utility.parseRecognizeFields(BatchService.this, cardModel, false, true, true, -1, false);
                    }

                } // END for(int i=0; i<=cardModel.mWCCardRecogInfo.mCardSideCount; i++)

                // A null or empty category falls back to Global.mDefaultGroupID. Ids "1" and "4",
                // including a default equal to either, are then mapped to
                // Global.mPublicRootGroupID.
                if(cardModel.mWCCardInfo.mCategoryID == null ||
                        cardModel.mWCCardInfo.mCategoryID.length() == 0) {
                    cardModel.mWCCardInfo.mCategoryID = Global.mDefaultGroupID;
                }
                if(cardModel.mWCCardInfo.mCategoryID.equals("1") ||
                        cardModel.mWCCardInfo.mCategoryID.equals("4")) {
                    cardModel.mWCCardInfo.mCategoryID = Global.mPublicRootGroupID;
                }
                cardModel.mWCCardInfo.mIsSync = 0;

                // The first field of type 2 supplies mDisplayCompany; with none, the value read
                // from the database stays.
                for(WCXF_CardModel.WCCardField g : cardModel.mWCCardField) {
                    if(g.mFieldType == 2) {
                        cardModel.mWCCardInfo.mDisplayCompany = g.mData1;
                        break;
                    }
                }
 
                // Order matters here: fields are written, the card's batch value is set to -1, and
                // only then is the flag file deleted. A crash before deleteFlag leaves the card to
                // be marked 2 on the next run.
                WCXF_Utility.saveFieldBatchToDatabase(db, cardModel); 
                
                String groupID = String.valueOf(cardModel.mWCCardInfo.mDefaultGroupID);

                WCXF_Utility.saveFieldToDatabase(BatchService.this, db, cardModel, false, groupID, false, true);
                WCXF_Utility.updateWCCardBatchToDatabase(BatchService.this, db, cardModel.mWCCardInfo.mCardID, -1);
          
                deleteFlag();

                // Notify listeners that the card was recognized
                Intent intent = new Intent("com.zenvetia.update");
                // The card id reaches listeners only after all database writes for the card are
                // done.
                intent.putExtra("card_id", cardModel.mWCCardInfo.mCardID);

                LocalBroadcastManager.getInstance(BatchService.this).sendBroadcast(intent);

                // clear() drops this model's data before the next pass builds a new model.
                cardModel.clear();
            }  

            // The flag is cleared under the same class lock, so a later thread can pass the check
            // at the top of run.
            synchronized (BatchService.class) {
                Global.mBatchIsRuning = false;
            }
        } // END public void run()
    }

    /**
     * Writes the card id as raw bytes, with no newline, to wcm_flag.txt in the app data directory,
     * replacing any earlier content. Returns false if writing throws an IOException.
     */
    private boolean generateFlag(String aCardID) {
        boolean written = false;

        try {
            String destFilePath = getApplicationInfo().dataDir + File.separator + "wcm_flag.txt";
            File flagFile = new File(destFilePath);
            if (flagFile != null) {
                FileOutputStream FOS = new FileOutputStream(flagFile);
                DataOutputStream DOS = new DataOutputStream(FOS);
                DOS.write(aCardID.getBytes());
                DOS.close();
                written = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
 
        return written;
    }

    /**
     * Returns true whenever the file existed, whatever delete returned.
     */
    private boolean deleteFlag() {
        boolean deleted = false;
        String destFilePath = getApplicationInfo().dataDir + File.separator + "wcm_flag.txt";
        File flagFile = new File(destFilePath);
        if (flagFile != null && flagFile.exists() == true) {
            flagFile.delete();
            deleted = true;
        }
 
        return deleted;
    }

    private boolean checkFlag() {
        String destFilePath = getApplicationInfo().dataDir + File.separator + "wcm_flag.txt";
        File flagFile = new File(destFilePath);
        return flagFile.exists();
    }

    /**
     * Reads lines until no bytes remain and keeps the last one. Since generateFlag writes a single
     * line without a newline, that line is the card id. Returns null when the file is missing or
     * empty.
     */
    private String readFlag() {
        String str = null;
 
        try {
            String destFilePath = getApplicationInfo().dataDir + File.separator + "wcm_flag.txt";
            File flagFile = new File(destFilePath);
            if (flagFile != null && flagFile.exists() == true) {
                FileInputStream fis = new FileInputStream(flagFile);
                BufferedInputStream bis = new BufferedInputStream(fis);
                DataInputStream dis = new DataInputStream(bis);

                while(dis.available() != 0) {
                    str = dis.readLine();
                }
                fis.close();
                bis.close();
                dis.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
 
        return str;
    }

    /**
     * Class for clients to access.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with
     * IPC.
     */
    public class LocalBinder extends Binder {
        public BatchService getService() {
            return BatchService.this;
        }
    }
}
