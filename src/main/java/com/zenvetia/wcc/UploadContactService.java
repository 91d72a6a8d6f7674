/*
 * Uploads locally queued contacts to the cloud service one at a time, running in the foreground on
 * the IntentService worker thread. For each queued pair it turns the category id into a UUID,
 * loads the card and converts it to a web-service contact, then runs begin, contact upload, image
 * uploads and commit on RestHelperV110, each step only if every earlier one succeeded. A
 * successful commit copies server timestamps, row versions and SHA1 values back into the local
 * card and image records and marks the card uploaded. Each card's outcome is kept in its pair's
 * retCode and announced through local broadcasts, and each return from onHandleIntent first wakes
 * threads waiting on Global.mSingal.
 */
package com.zenvetia.wcc;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.toolbox.Util;
import com.zenvetia.wcc.model.ContactUploadResult;
import com.zenvetia.wcc.model.ContactUploadResultList;
import com.zenvetia.wcc.model.PrepareUploadPair;
import com.zenvetia.wcc.repo.ContactImageRepoV110;
import com.zenvetia.wcc.repo.ContactRepo;
import com.zenvetia.wcc.repo.DbAction;
import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuidRequest;
import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContact;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSTokenRequest;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSTokenResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSUploadCommitResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSUploadRequest;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImage;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImageInfo;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class UploadContactService extends IntentService {
	public static final String	PKG_NAME				= "com.zenvetia.wcc.UploadContactService";

	/**
	 * Action of every local broadcast this service sends; receivers read the status from
	 * EXTENDED_DATA_STATUS and, depending on it, the other extras below.
	 */
	public static final String	BROADCAST_ACTION		= PKG_NAME + ".BROADCAST";
	public static final String	EXTENDED_DATA_STATUS	= PKG_NAME + ".STATUS";
	public static final String	EXTENDED_DATA_DESC		= PKG_NAME + ".DESC";
	public static final String	EXTRA_PROGRESS			= PKG_NAME + ".PROGRESS";

	public static final String	EXTRA_ERROR_CODE		= PKG_NAME + ".ERROR_CODE";
	public static final String	EXTRA_ERROR_INFO		= PKG_NAME + ".ERROR";

	public static final String	UPDATE_STATUS_START		= "Start";
	public static final String	UPDATE_STATUS_PROGRESS	= "Progress";
	public static final String	UPDATE_STATUS_DONE		= "Done";
	public static final String	UPDATE_STATUS_ERROR		= "Error";
	public static final String	UPDATE_STATUS_CATEGORY	= "Category";

	/**
	 * Sent in EXTRA_ERROR_CODE: with ERROR_PARTIAL_ERROR, EXTRA_ERROR_INFO holds a JSON list of
	 * per-card failures; with ERROR_SINGLE, it holds one message string.
	 */
	public static final int		ERROR_PARTIAL_ERROR		= -2;
	public static final int		ERROR_SINGLE			= -3;

	/**
	 * Set by onDestroy and checked at the top of each loop pass, so the run stops before the next
	 * card while the card in progress finishes.
	 */
	private boolean				mIsCanceled				= false;

	/**
	 * Drive the percentage in reportProgress and are reset for each intent; mUploadedCount counts
	 * failed cards as well as successful ones.
	 */
	private int					mUploadTotalCount		= 0;
	private int					mUploadedCount			= 0;

	public UploadContactService() {
		super(PKG_NAME);
	}

	/**
	 * @param name IntentService name
	 */
	public UploadContactService(String name) {
		super(name);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Promotes the service to the foreground, with id 1 and the shared notification, before
		// any intent is handled.
		this.startForeground(1, CommonUtility.getForegroundNotification(this));
	}

	@Override
	public void onDestroy() {
		// Asks the loop in onHandleIntent to stop at its next card.
		mIsCanceled = true;
		super.onDestroy();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("20180321joshLog", "UploadContactService onHandleIntent()");
		// When the network can't be used but a mobile-data connection is up, the Wi-Fi-only
		// message is reported; otherwise the no-network warning is reported.
		if (CommonUtility.canUseNetwork(this) == false) {
			if (CommonUtility.checkInternetConnection(this) && CommonUtility.is3GConnected(this)) {
				reportError(getString(R.string.msg_network_only_wifi_network));
			} else {
				reportError(getString(R.string.msg_network_no_network_warning));
			}
			synchronized (Global.mSingal) {
				Global.mSingal.notifyAll();
			}
			return;
		}

		reportStart();

		// Cleared for each intent, so only a destroy during this run can stop it.
		mIsCanceled = false;

		RestHelperV110 restHelper = RestHelperV110.getInstance(this);
		DbAction dbAct = DbAction.getInstance(this);
		ContactRepo cntRepo = ContactRepo.getInstance(this);
		ContactImageRepoV110 imageRepo = ContactImageRepoV110.getInstance(this);

		// Each pair gives a local card id and a public category id, and also serves as the result
		// record: retCode is filled in per card and read later by recordFailedContact and
		// translateErrorInfo.
		List<PrepareUploadPair> plist = cntRepo.getPrepareUploadPairs();
		// An empty list is reported as done, not as an error, and waiters on Global.mSingal are
		// woken.
		if (plist.size() == 0) {
			reportSuccess(getString(R.string.no_data));
			synchronized (Global.mSingal) {
				Global.mSingal.notifyAll();
			}
			return;
		}

		boolean isAnyFailed = false;
		mUploadTotalCount = plist.size();
		mUploadedCount = 0;

		// Broadcasts 0% with no card id before the first card.
		reportProgress(null);

		for (PrepareUploadPair uploadPair : plist) {
			boolean isFailed = false;
			if (mIsCanceled) {
				synchronized (Global.mSingal) {
					Global.mSingal.notifyAll();
				}

				reportError(getString(R.string.upload_stop));
				return;
			}

			String cardId = uploadPair.cardId;
			String pubId = uploadPair.pubCateId;
			// The literal id "1" is not a UUID, so it is mapped to Global.mPublicRootGroupID
			// before parsing.
			if (pubId.equals("1")) {
				pubId = Global.mPublicRootGroupID;
			}
			UUID pubUUID;
			try {
				pubUUID = UUID.fromString(pubId);
			} catch (IllegalArgumentException ex) {
				// Any other id that can't be parsed marks the card failed with retCode 0 and skips
				// every server call, but it still counts toward progress.
				uploadPair.retCode = 0;
				mUploadedCount++;
				isAnyFailed = true;
				reportProgress(null);
				continue;
			}

			WCXF_CardModel cardModel = dbAct.getCardModel(cardId);
			WSContact contact = WSModelConvertV110.toWSContact(this, cardModel);

			WSTokenResult tr = null;
			// The contact's own category GUID gets the same "1" mapping as pubId.
			if (contact.CategoryGuid.Guid.equals("1")) {
				contact.CategoryGuid.Guid = Global.mPublicRootGroupID;
			}

			if (isFailed == false) {
				WSTokenRequest tq = new WSTokenRequest();
				tq.ContactGuid = new WSGuid(cardId);
				tq.CategoryGuid = new WSGuid(pubUUID);
				// begin opens a server-side upload session; its RequestToken ties together the
				// contact upload, each image upload and the commit.
				tr = restHelper.begin(tq);
			}

			// Same rule for every step: a null response stores retCode 0, an unsuccessful one
			// stores the server's RetCode, and either one skips all later steps for this card.
			if (tr == null) {
				isFailed = true;
				uploadPair.retCode = 0;
			} else if (tr.Success == false) {
				isFailed = true;
				uploadPair.retCode = tr.RetCode;
			}

			WSResult ret;
			if (isFailed == false) {
				WSUploadRequest ur = new WSUploadRequest();
				ur.RequestToken = tr.RequestToken;
				ur.Type = 0; // contact
				ur.Contact = contact;
				ret = restHelper.upload(ur);

				if (ret == null) {
					isFailed = true;
					uploadPair.retCode = 0;
				} else if (ret.Success == false) {
					isFailed = true;
					uploadPair.retCode = ret.RetCode;
				}
			}

			if (isFailed == false) {
				// Images go one per request after the contact; the first failed image stops the
				// remaining images and the commit, so a card with a failed image is never
				// committed.
				for (WSContactImageInfo ii : contact.ContactImageInfos) {
					WSUploadRequest ur = new WSUploadRequest();
					ur.RequestToken = tr.RequestToken;
					ur.Type = 1; // contact image
					ur.ContactImage = imageRepo.getContactImage(ii.Guid.toGuid());
					ret = restHelper.upload(ur);

					if (ret == null) {
						isFailed = true;
						uploadPair.retCode = 0;
						break;
					} else if (ret.Success == false) {
						isFailed = true;
						uploadPair.retCode = ret.RetCode;
						break;
					}
				}
			}

			if (isFailed == false) {
				WSGuidRequest gr = new WSGuidRequest();
				gr.Guid = tr.RequestToken;

				// Commit ends the session named by the token; on success the returned contact and
				// image metadata are merged into local storage.
				WSUploadCommitResult ucr = restHelper.commit(gr);
				if (ucr == null) {
					isFailed = true;
					uploadPair.retCode = 0;
				} else if (ucr.Success == false) {
					isFailed = true;
					uploadPair.retCode = ucr.RetCode;
				} else {
					if (ucr.Contact != null) {
						// Only the server's modification time and row version are copied onto the
						// sent contact, which is then converted back to a card model together with
						// the server SHA1.
						contact.ModifiedTimeUTC = ucr.Contact.ModifiedTimeUTC;
						contact.RowVersion = ucr.Contact.RowVersion;
						cardModel = WSModelConvertV110.toCardModel(this, contact, ucr.Contact.SHA1);
						dbAct.syncSaveCardModel(cardModel);
					}

					// The three image slots are handled alike and differ only in ImageType (0
					// IDPhoto, 1 FrontCard, 2 RearCard); when no local record exists for the
					// returned GUID, one is created with the contact's GUID and the current time
					// as its creation time.
					if (ucr.IDPhoto != null) {
						WSContactImage localImage = imageRepo.getContactImage(ucr.IDPhoto.Guid.toGuid());
						if (localImage == null) {
							localImage = new WSContactImage();
							localImage.Guid = ucr.IDPhoto.Guid;
							localImage.ContactGuid = contact.Guid;
							localImage.ImageType = 0;
							localImage.CreatedTimeUTC = new WSDateTime(new Date());
						}

						localImage.ModifiedTimeUTC = ucr.IDPhoto.ModifiedTimeUTC;
						localImage.RowVersion = ucr.IDPhoto.RowVersion;
						localImage.SHA1 = ucr.IDPhoto.SHA1;
						imageRepo.saveImageInfo(localImage);
					}

					if (ucr.FrontCard != null) {
						WSContactImage localImage = imageRepo.getContactImage(ucr.FrontCard.Guid.toGuid());
						if (localImage == null) {
							localImage = new WSContactImage();
							localImage.Guid = ucr.FrontCard.Guid;
							localImage.ContactGuid = contact.Guid;
							localImage.ImageType = 1;
							localImage.CreatedTimeUTC = new WSDateTime(new Date());
						}

						localImage.ModifiedTimeUTC = ucr.FrontCard.ModifiedTimeUTC;
						localImage.RowVersion = ucr.FrontCard.RowVersion;
						localImage.SHA1 = ucr.FrontCard.SHA1;
						imageRepo.saveImageInfo(localImage);
					}

					if (ucr.RearCard != null) {
						WSContactImage localImage = imageRepo.getContactImage(ucr.RearCard.Guid.toGuid());
						if (localImage == null) {
							localImage = new WSContactImage();
							localImage.Guid = ucr.RearCard.Guid;
							localImage.ContactGuid = contact.Guid;
							localImage.ImageType = 2;
							localImage.CreatedTimeUTC = new WSDateTime(new Date());
						}

						localImage.ModifiedTimeUTC = ucr.RearCard.ModifiedTimeUTC;
						localImage.RowVersion = ucr.RearCard.RowVersion;
						localImage.SHA1 = ucr.RearCard.SHA1;
						imageRepo.saveImageInfo(localImage);
					}
				}
			}

			if (isFailed == false) {
				// retCode 1 is the success marker that recordFailedContact and translateErrorInfo
				// skip; any other value counts as a failure.
				uploadPair.retCode = 1; // Success
				cntRepo.setHasUploadedCard(cardId);
			}

			// Counted whether or not the card failed, so progress reaches 100% at the end of the
			// list; the broadcast carries the contact's GUID string.
			mUploadedCount++;
			isAnyFailed |= isFailed;
			reportProgress(contact.Guid.Guid);
		}

		// One failed card turns the whole batch into a partial error: the broadcast lists only the
		// failed cards, and they are also written out to a file.
		if (isAnyFailed) {
			reportError(plist);
			recordFailedContact(plist);
		} else {
			reportSuccess();
		}

		synchronized (Global.mSingal) {
			Global.mSingal.notifyAll();
		}
	}

	/**
	 * Builds one tab-separated line per failed card (Id, Name, Action, Description) for
	 * UpdateRecord.txt; cards whose display name is null or empty are left out, and nothing is
	 * written when no line results.
	 */
	private void recordFailedContact(List<PrepareUploadPair> prlist) {
		ContactRepo cntRepo = ContactRepo.getInstance(this);
		String failedItem = "";
		for (PrepareUploadPair uploadPair : prlist) {
			if (uploadPair.retCode != 1) {
				String name = cntRepo.getDisplayNameFromId(uploadPair.cardId);
				if (name == null || name.length() == 0) {
					continue;
				}

				String info = "";
				info += "Id\t" + uploadPair.cardId + "\t";
				info += "Name\t" + name + "\t";
				info += "Action\t" + "Upload" + "\t";
				info += "Description\t" + WccUtilV110.translateRetCode(this, uploadPair.retCode) + "\n";
				failedItem += info;
			}
		}

		if (failedItem.length() != 0) {
			CommonUtility.writeStringAsFile(failedItem, "UpdateRecord.txt", true);
		}
	}

	/**
	 * Integer percentage rounded down, e.g. 2 of 3 cards gives 2*100/3 = 66; it stays 0 while
	 * either count is 0, which also avoids dividing by zero.
	 */
	private void reportProgress(String aUUID) {
		Intent localIntent = new Intent(BROADCAST_ACTION);
		localIntent.putExtra(EXTENDED_DATA_STATUS, UPDATE_STATUS_PROGRESS);

		int progress = 0;
		if (mUploadTotalCount != 0 && mUploadedCount != 0) {
			progress = mUploadedCount * 100 / mUploadTotalCount;
		}

		// The card GUID goes under a key with the SyncManager prefix rather than this service's,
		// so receivers must use that exact string; it is null in the first 0% report.
		localIntent.putExtra("com.zenvetia.wcc.SyncManager.UUID", aUUID);
		localIntent.putExtra(EXTRA_PROGRESS, progress);
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
	}

	private void reportStart() {
		Intent localIntent = new Intent(BROADCAST_ACTION);
		localIntent.putExtra(EXTENDED_DATA_STATUS, UPDATE_STATUS_START);
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
	}

	private void reportSuccess() {
		Intent localIntent = new Intent(BROADCAST_ACTION);
		localIntent.putExtra(EXTENDED_DATA_STATUS, UPDATE_STATUS_DONE);
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
	}

	private void reportSuccess(String desc) {
		Intent localIntent = new Intent(BROADCAST_ACTION);
		localIntent.putExtra(EXTENDED_DATA_STATUS, UPDATE_STATUS_DONE);
		localIntent.putExtra(EXTENDED_DATA_DESC, desc);
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
	}

	private void reportError(String desc) {
		Intent localIntent = new Intent(BROADCAST_ACTION);
		localIntent.putExtra(EXTENDED_DATA_STATUS, UPDATE_STATUS_ERROR);
		localIntent.putExtra(EXTRA_ERROR_CODE, ERROR_SINGLE);
		localIntent.putExtra(EXTRA_ERROR_INFO, desc);
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
	}

	private void reportError(List<PrepareUploadPair> errorInfo) {
		Intent localIntent = new Intent(BROADCAST_ACTION);
		localIntent.putExtra(EXTENDED_DATA_STATUS, UPDATE_STATUS_ERROR);
		localIntent.putExtra(EXTRA_ERROR_CODE, ERROR_PARTIAL_ERROR);
		// The failures are serialized with the shared Gson instance so the whole list travels as
		// one string extra.
		localIntent.putExtra(EXTRA_ERROR_INFO, Util.getGson().toJson(translateErrorInfo(errorInfo)));
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
	}

	/**
	 * Unlike recordFailedContact, this keeps failed cards even when their display name is null or
	 * empty.
	 */
	private ContactUploadResultList translateErrorInfo(List<PrepareUploadPair> errorInfo) {
		ContactUploadResultList retInfo = new ContactUploadResultList();
		ContactRepo cntRepo = ContactRepo.getInstance(this);
		for (PrepareUploadPair uploadPair : errorInfo) {
			if (uploadPair.retCode != 1) {
				ContactUploadResult res = new ContactUploadResult();
				res.cardId = uploadPair.cardId;
				res.name = cntRepo.getDisplayNameFromId(uploadPair.cardId);
				res.retCode = uploadPair.retCode;
				res.desc = WccUtilV110.translateRetCode(this, res.retCode);

				retInfo.uploadResult.add(res);
			}
		}
		return retInfo;
	}
}
