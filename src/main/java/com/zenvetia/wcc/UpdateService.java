/*
 * Runs the data update on IntentService's worker thread while showing a foreground notification.
 * One UpdateManager is shared through a static field, created in onCreate and stopped and cleared
 * in onDestroy. Global.mIsServiceRuning gates the work: an intent starts an update only when the
 * flag is false, and this method sets it but never clears it.
 */
package com.zenvetia.wcc;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;

public class UpdateService extends IntentService {

    public static final String PKG_NAME = "com.zenvetia.wcc.UpdateService";

    public static final String EXTRA_IS_MANUAL_UPDATE = PKG_NAME + ".EXTRA_IS_MANUAL_UPDATE";

    private static final String TAG = UpdateService.class.getSimpleName();

    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();

    // Lock that locks mUpdateManager.
    private static final Object mUpdateManagerLock = new Object();

    /**
     * Shared by all instances of the service. It is guarded by mUpdateManagerLock when created,
     * and set back to null in onDestroy so the next onCreate builds a new one.
     */
    private static UpdateManager mUpdateManager = null;

    public UpdateService() {
        super(TAG);
    }

    public UpdateService(String aName) {
        super(aName);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
	super.onCreate();
        // The service is promoted to the foreground before the manager is created.
        startForeground(1, CommonUtility.getForegroundNotification(this));	

        synchronized ( mUpdateManagerLock ) {
            if ( mUpdateManager == null ) {    
                mUpdateManager = new UpdateManager( this );
            }
        }
    }

    @Override
    public IBinder onBind(Intent aIntent) {
        return mBinder;
    }

     /**
     *
     * The following functions are run in the worker thread provided by
     * IntentService.
     * Do real update data here.
     
     */

    @Override
    protected void onHandleIntent(Intent aIntent) {

        if (!Global.mIsServiceRuning) {
            Global.mIsServiceRuning = true;

            boolean isManual = aIntent.getBooleanExtra(EXTRA_IS_MANUAL_UPDATE, false);
            // EXTRA_IS_MANUAL_UPDATE defaults to false, so an intent without it runs as an
            // automatic update.
            mUpdateManager.update( isManual );

        }
    }

    @Override
    public int onStartCommand(Intent aIntent, int aFlags, int aStartId) {
        return super.onStartCommand(aIntent, aFlags, aStartId);
    }

    @Override
    public void onDestroy() {
        // The manager is stopped before the reference is dropped.
        if ( mUpdateManager != null ) {
            mUpdateManager.stop();
        }

        mUpdateManager = null;
        super.onDestroy();
	
    }

    /**
     * Lets in-process clients bound through onBind reach this service instance directly.
     */
    public class LocalBinder extends Binder {
        public UpdateService getService() {
            return UpdateService.this;
        }
    }

}
