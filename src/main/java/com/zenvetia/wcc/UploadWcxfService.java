/*
 * Polls the server for the status of a WCXF file import whose token is kept in preferences, then
 * tells the user the outcome. Each start command cancels any earlier timer and schedules a first
 * query after mFirstDelaySec seconds. A QueryStatusTask calls RestHelperV110.QueryStatus in the
 * background and posts the status to mMessageHandler. Statuses 2 and 3 schedule another query with
 * a growing delay, status 4 shows success along with the counts the task saved, and any other
 * value shows failure; both final branches stop the service.
 */
package com.zenvetia.wcc;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.wcc.wsmodel_v110.File.WCCUploadingInfo;
import com.zenvetia.wcc.wsmodel_v110.File.WSFileResult;

import java.util.Timer;
import java.util.TimerTask;

public class UploadWcxfService extends IntentService {
	private static final String	PKG_NAME					= "com.zenvetia.wcc.UploadWcxfService";
	/**
	 * Upper bound on the polling interval, in seconds.
	 */
	private static final int	MAX_ROUTINE_DELAY_SEC		= 600;
	private int					mFirstDelaySec				= 3;
	/**
	 * The offset grows by 1 with each in-progress reply and is added to the delay, so the waits
	 * run 11, 13, 16, 20 seconds and so on, up to MAX_ROUTINE_DELAY_SEC.
	 */
	private int					mRoutineDelaySec			= 10;
	private int					mRoutineDelaySecOffset		= 0;

	/**
	 * Filled by QueryStatusTask only when the import reports status 4, and read by the handler for
	 * the result text.
	 */
	private long				mCountTotal					= 0;
	private long				mCountDone					= 0;
	private long				mCountFailed				= 0;

	private Timer				mAutoQueryStatusTimer		= new Timer();

	public UploadWcxfService() {
		super(PKG_NAME);
	}

	public UploadWcxfService(String aName) {
		super(aName);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Display a notification about us starting.
		this.startForeground(1, CommonUtility.getForegroundNotification(this));
	}

	private class QueryStatusTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(String... aPath) {
			RestHelperV110 restHelper = RestHelperV110.getInstance(UploadWcxfService.this);

			// Restore upload info from preference
			WCCUploadingInfo wcxfUploadInfo = PreferenceInfo.getInstance().getWcxfUploadInfo(UploadWcxfService.this);
			// A missing token, a null response or an unsuccessful one all return 5, which reaches
			// the handler's default branch as a failure.
			if (wcxfUploadInfo.Token != null) {
				WSFileResult ret = restHelper.QueryStatus(2, wcxfUploadInfo.Token);

				if (ret == null || ret.Success == false) {
					return 5;
				} else {
					// status 4: import completed
					if (ret.Info != null && ret.Status == 4) {
						mCountTotal = ret.Info.Total;
						mCountDone = ret.Info.Done;
						mCountFailed = ret.Info.Failed;
					}

					return ret.Status;
				}
			}

			return 5;
		}

		@Override
		protected void onPostExecute(Integer aReturnCode) {
			// Passes the status to mMessageHandler as message 1, with the status in arg1.
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = aReturnCode;
			mMessageHandler.sendMessage(msg);
		}

	}

	/**
	 * Created without a Looper argument, so it handles messages on the thread that constructs the
	 * service.
	 */
	private Handler	mMessageHandler	= new Handler() {
										@Override
										public void handleMessage(Message aMessage) {
											if (aMessage.what != 1) {
												return;
											}

											switch (aMessage.arg1) {
												// still in progress: query again later with a growing delay
												case 2:
												case 3: {
													if (mRoutineDelaySec < MAX_ROUTINE_DELAY_SEC) {
														mRoutineDelaySecOffset++;
														mRoutineDelaySec = Math.min(mRoutineDelaySec + mRoutineDelaySecOffset, MAX_ROUTINE_DELAY_SEC);
													}

													mAutoQueryStatusTimer.schedule(new TimerTask() {
														@Override
														public void run() {
															new QueryStatusTask().execute();
														}
													}, mRoutineDelaySec * 1000);
													break;
												}

												case 4: {

													// From API 14 the success toast is shown, and from
													// API 16 a notification with the counts is added;
													// below API 14 the counts go into the toast itself.
													if (Build.VERSION.SDK_INT >= 14) {
														Toast.makeText(UploadWcxfService.this,
															getResources().getString(R.string.setting_import_successful), Toast.LENGTH_LONG).show();

														if (Build.VERSION.SDK_INT >= 16) {
															Notification.Builder builder = new Notification.Builder(UploadWcxfService.this)
																.setContentTitle(getResources().getString(com.zenvetia.tipsmanager.R.string.app_name))
																.setContentText(String.format(
																	getResources().getString(R.string.import_complete_result), mCountTotal, mCountDone,
																	mCountFailed))
																.setSmallIcon(R.drawable.bcr_logo).setAutoCancel(true);
															// From Android 8 a notification shows only on a channel: the one onCreate made.
															if (Build.VERSION.SDK_INT >= 26) {
																builder.setChannelId(CommonUtility.SYNC_CHANNEL_ID);
															}
															Notification notification = builder.build();

															NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
															if (notificationManager != null && notification != null) {
																// Posted under id 0, separate from the foreground
																// notification's id 1.
																notificationManager.notify(0, notification);
															}
														}
													} else {
														Toast.makeText(UploadWcxfService.this,
															String.format(getResources().getString(R.string.import_complete_result), mCountTotal, mCountDone, mCountFailed),
															Toast.LENGTH_LONG).show();
													}

													UploadWcxfService.this.stopSelf();
													break;
												}

												default: {

													Toast.makeText(UploadWcxfService.this,
														getResources().getString(R.string.setting_import_failed), Toast.LENGTH_LONG).show();
													UploadWcxfService.this.stopSelf();
													break;
												}
											}
										}
									};

	@Override
	public int onStartCommand(Intent aIntent, int aFlags, int aStartId) {
		// Polling runs after this call returns, so the service stays started until a final status
		// calls stopSelf.
		onHandleIntent(aIntent);
		// If the process is killed, the system does not restart the service to resume polling.
		return START_NOT_STICKY;
	}

	@Override
	protected void onHandleIntent(Intent aIntent) {
		// Cancelling first means a repeated start command replaces the pending query instead of
		// leaving an earlier timer running alongside it.
		if (mAutoQueryStatusTimer != null) {
			mAutoQueryStatusTimer.cancel();
		}

		mAutoQueryStatusTimer = new Timer();
		mAutoQueryStatusTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				new QueryStatusTask().execute();
			}
		}, mFirstDelaySec * 1000);
	}
}
