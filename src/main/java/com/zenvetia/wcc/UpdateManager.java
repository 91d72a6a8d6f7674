/*
 * Runs a one-way sync that pulls public-category contacts and their images from a server into the
 * local database, and reports start, progress and outcome as local broadcasts. update checks the
 * network and then calls processDoUpdate, which logs in, wipes local data when the server guid
 * changes and refreshes custom field settings. For each category marked for update,
 * processDoUpdate then runs handlePageV2 three times: contacts, images and move-outs. handlePageV2
 * pages through modified entries and hands each one to handleModifiedResult, which downloads or
 * removes data and sets mIsDataChanged. Per-contact outcomes collect in mContactResultMap and
 * totals in mUpdateResult, which reportSuccess recounts and writes out, while stop sets a flag
 * that ends the run with -5001 at its next check.
 */
package com.zenvetia.wcc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.wcc.model.PublicCategory;
import com.zenvetia.wcc.model.UpdateResult;
import com.zenvetia.wcc.repo.ContactImageRepoV110;
import com.zenvetia.wcc.repo.ContactRepo;
import com.zenvetia.wcc.repo.DbAction;
import com.zenvetia.wcc.repo.PublicCategoryRepo;
import com.zenvetia.wcc.wsmodel_v110.Account.WSAccount_v101;
import com.zenvetia.wcc.wsmodel_v110.Account.WSServerResultV11;
import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContact;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContactDateRange;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContactResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSModifiedInfo;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSMultiContactResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSPageModifiedDataRequest;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSPageModifiedResult;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImageInfo;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImageResult;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSGetImageRequest;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSMultiGetImageRequest;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSMultiImageResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class UpdateManager {
	/**
	 * Prefix shared by the broadcast action and every extra key below, so receivers must use these
	 * constants rather than literal strings.
	 */
	private static final String PKG_NAME = "com.zenvetia.wcc.SyncManager";
	/**
	 * Page size sent as NumPerPage; it also caps the per-page total used for progress percentages
	 * and decides whether handlePageV2 asks for more entries.
	 */
	private static final int NUMBER_OF_PAGE = 100;

	public static final String EXTRA_SYNC_RESULT = PKG_NAME + ".EXTRA_SYNC_RESULT";
	public static final String BROADCAST_ACTION = PKG_NAME + ".BROADCAST";
	public static final String EXTRA_DATA_STATUS = PKG_NAME + ".STATUS";
	public static final String EXTRA_DATA_UUID = PKG_NAME + ".UUID";
	public static final String EXTRA_DATA_CHANGED = PKG_NAME + ".DATACHANGED";
	public static final String EXTRA_PROGRESS = PKG_NAME + ".PROGRESS";
	public static final String EXTRA_ERROR_CODE = PKG_NAME + ".ERROR";
	public static final String EXTRA_IS_MANUAL = PKG_NAME + ".EXTRA_IS_MANUAL";
	/**
	 * Values carried under EXTRA_DATA_STATUS; the report methods below send Start, Progress, Done
	 * and Error.
	 */
	public static final String UPDATE_STATUS_START = "Start";
	public static final String UPDATE_STATUS_PROGRESS = "Progress";
	public static final String UPDATE_STATUS_DONE = "Done";
	public static final String UPDATE_STATUS_ERROR = "Error";
	public static final String UPDATE_STATUS_CATEGORY = "Category";

	
	/**
	 * Entries expected on the current page, capped at NUMBER_OF_PAGE; together with
	 * mCurrentProcessCount it gives the percentage in reportProgress.
	 */
	private long mCurrentTotalCount;
	/**
	 * Entries handled on the current page; reset to zero at the start of each page.
	 */
	private long mCurrentProcessCount;
	/**
	 * Reset before each modified entry and set by handleModifiedResult when local data was written
	 * or removed, so each progress broadcast describes only its own entry.
	 */
	private boolean mIsDataChanged = false;
	/**
	 * Recreated at the start of each processDoUpdate; collects per-page totals and processed
	 * counts, which countSuccessContact later recounts.
	 */
	private UpdateResult mUpdateResult = null;
	/**
	 * Maps each contact guid to a result code; once a code other than 1 is stored it stays, so the
	 * map records whether any event for that contact failed.
	 */
	private Map<UUID, Integer> mContactResultMap;
	
	private final Context mContext;
	private boolean mIsCanceled = false;

	/**
	 * Shared REST client used for login, the paged change lists, and contact and image downloads.
	 */
	private RestHelperV110 mRestHelper;
	
	public UpdateManager(Context aContext){
		mContext = aContext;
		mRestHelper = RestHelperV110.getInstance(mContext);				
	}
		
	/**
	 * Only sets the flag; the running sync sees it at its next check and returns -5001, and
	 * anything already written stays in place.
	 */
	public void stop() {
		mIsCanceled = true;
	}
	
	/**
	 * Runs the whole sync and returns 1 on success, 0 when login gets no response, -5001 on
	 * cancel, or the error code that stopped it. It is called through update, which sends the
	 * start and final broadcasts around it.
	 */
	public Integer processDoUpdate() {
		mIsCanceled = false;
		mUpdateResult = new UpdateResult();
		mContactResultMap = new HashMap<UUID, Integer>();

		PublicCategoryRepo publicCategoryRepo = PublicCategoryRepo
				.getInstance(mContext);
		// Get category information from server and update into local database
		publicCategoryRepo.updatePublicGroupToDatabase(false);		
		
		// Login
		AccountManagerV110 am = AccountManagerV110.getInstance(mContext);
		WSAccount_v101 wsAccount = am.getAccountInfo();
		// A null result means no response and returns 0; an unsuccessful result returns the
		// server's RetCode.
		WSServerResultV11 serverResult = mRestHelper.login(wsAccount, mContext);		

		if (serverResult == null) {
			// Every early return repeats this notify, so a thread waiting on Global.mSingal is
			// released whatever the outcome.
			synchronized (Global.mSingal) {
				Global.mSingal.notifyAll();
			}
			return 0;
		}

		if (serverResult.Success == false) {
			synchronized (Global.mSingal) {
				Global.mSingal.notifyAll();
			}
            return serverResult.RetCode;
		}
		
		// Cancel checks sit between the long-running steps, so a stop request ends the run before
		// the next network call.
		if (mIsCanceled) {
			synchronized (Global.mSingal) {
				Global.mSingal.notifyAll();
			}
			return -5001;
        }
		
		// In order to know the data needs to be reset or not
		String myServerGuid = WccUtilV110.getServerGuid(mContext);

		// When the stored guid differs from the one the server reports and is non-empty, all
		// tables and image files are wiped; in either case the new guid is stored so the next run
		// matches.
		if (!(myServerGuid.equals(serverResult.ServerGuid.Guid))) {
			if (myServerGuid.length() > 0) {
				// 清除資料庫
				DbAction dbAction = DbAction.getInstance(mContext);
				dbAction.resetAllTable(true);

				// 清除圖片
				WccUtilV110.removeAllImage(mContext);
			}
			// 記錄目前資料所屬的ServerGuid
			WccUtilV110.saveServerGuid(mContext, serverResult.ServerGuid.Guid);
		}
		
		if (mIsCanceled) {
			synchronized (Global.mSingal) {
				Global.mSingal.notifyAll();
			}
			return -5001;
        }
		
		//update custom field setting
		int apiStatus = WccUtilV110.UpdateCustomFieldSetting(mContext);
		// Any status other than 1 from the custom field update aborts the sync and is returned
		// unchanged.
		if (apiStatus == 1) {
			//success
		}else{
			synchronized (Global.mSingal) {
				Global.mSingal.notifyAll();
			}
			return apiStatus;
		}
		
		if (mIsCanceled) {
			synchronized (Global.mSingal) {
				Global.mSingal.notifyAll();
			}
			return -5001;
        }
		
		// Prepare needed card and group update 
		List<PublicCategory> targetPublicCategoryIds = new ArrayList<PublicCategory>();
		List<PublicCategory> categoryList = publicCategoryRepo
				.getAllPublicCategoryList();
		// Only categories with a favoriteId and isUpdate set are synced; saveLastModifiedTime
		// clears isUpdate once all three passes of a category succeed.
		for (PublicCategory category : categoryList) {
			Log.i("Zenvetia", "category.isUpdate="+category.isUpdate);
			Log.i("Zenvetia", "category.hasContact="+category.hasContact);
			if(null != category.favoriteId && category.isUpdate){
				targetPublicCategoryIds.add(category);
			}
		}
		Log.i("Zenvetia", "targetPublicCategoryIds.size()1="+targetPublicCategoryIds.size());
		// With nothing to sync the run returns success early, so the last sync time below is not
		// saved.
		if (targetPublicCategoryIds.size() == 0) {
			synchronized (Global.mSingal) {
				Global.mSingal.notifyAll();
			}
			return 1;
		}
		// 取得最新modified contact
		// 取出所有的public category, 每個public category呼叫API, set currentProcess & total
		boolean isGeneralError = false;
		// The method returns the code of the last pass run, so a failed category followed by a
		// successful one returns 1, while isGeneralError still keeps the sync time from being
		// saved.
		int resultCode = 1;
		mUpdateResult.mTotal = 0;
		mUpdateResult.mProcessCount = 0;
		
		// Each category runs the contact, image and move-out passes in that order; -5002, -5008 or
		// -5009 stops all remaining categories, and any other failure clears the local pass times
		// and moves on to the next category.
		for (PublicCategory targetPublicCategory : targetPublicCategoryIds) {
			boolean isRunningAPI = false;
			if (mIsCanceled) {
				synchronized (Global.mSingal) {
					Global.mSingal.notifyAll();
				}
				return -5001;
			}
			Log.i("Zenvetia", "processDoUpdate WSPageModifiedDataType.Contact");
			resultCode = handlePageV2(targetPublicCategory, 0);
			if (resultCode != 1) {
				isGeneralError = true;
				if (resultCode == -5002||
					resultCode == -5008||
					resultCode == -5009) {
					break;
				}
				else{
					clearLocalContactModifiedTime();
					continue;
				}					
			}
			Log.i("Zenvetia", "processDoUpdate WSPageModifiedDataType.ContactImage");
			resultCode = handlePageV2(targetPublicCategory, 1);
			if (resultCode != 1) {
				isGeneralError = true;
				if (resultCode == -5002||
					resultCode == -5008||
					resultCode == -5009) {
					break;
				}
				else{
					clearLocalContactModifiedTime();
					continue;
				}
			}
			Log.i("Zenvetia", "processDoUpdate WSPageModifiedDataType.ContactMoveOut");
			resultCode = handlePageV2(targetPublicCategory, 2);
			if (resultCode != 1) {
				isGeneralError = true;
				if (resultCode == -5002||
					resultCode == -5008||
					resultCode == -5009) {
					break;
				}
				else{
					clearLocalContactModifiedTime();
					continue;
				}
			}

			// 儲存最後更新成功的時間
			if (!isRunningAPI) {
				// After all three passes succeed, the category's contactModifyTime is saved with
				// isUpdate false, and the per-pass local times are dropped because the token times
				// saved per entry already mark the progress.
				saveLastModifiedTime(targetPublicCategory.id.toString(),
						targetPublicCategory.contactModifyTime, false);
				clearLocalContactModifiedTime();
			}
		}

		// The last sync time is saved only when no pass failed in any category.
		if (!isGeneralError) {
			PreferenceInfo pi = PreferenceInfo.getInstance();
			pi.saveLastSyncTime(mContext);
		}

		synchronized (Global.mSingal) {
			Global.mSingal.notifyAll();
		}

		return resultCode;
	}
	
	/**
	 * Removes the three per-pass keys written by saveLocalContactModifiedTime; it is called after
	 * every category, whether the category failed or finished.
	 */
	private void clearLocalContactModifiedTime() {

		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("LOCAL_CONTACT_MODIFIED_TIME_KEY");
		editor.remove("LOCAL_CONTACT_IMAGE_MODIFIED_TIME_KEY");
		editor.remove("LOCAL_MOVE_OUT_MODIFIED_TIME_KEY");		
		editor.commit();
	}

	/**
	 * Reloads the category from the repository before writing, so only these two fields change on
	 * the stored copy; a null time keeps the stored contactModifyTime, while isUpdate is always
	 * overwritten.
	 */
	private void saveLastModifiedTime(String targetPublicCategoryId,
			String lastModifiedTime, boolean isUpdate) {
		PublicCategoryRepo publicCategoryRepo = PublicCategoryRepo
				.getInstance(mContext);
		PublicCategory targetPublicCategory = publicCategoryRepo
				.getPublicCategory(targetPublicCategoryId);

		if (lastModifiedTime != null) {
			targetPublicCategory.contactModifyTime = lastModifiedTime;
		}

		targetPublicCategory.isUpdate = isUpdate;
		publicCategoryRepo.savePublicCategory(targetPublicCategory);
	}

	/**
	 * Maps apiType 0, 1 and 2 to separate preference keys; any other type writes nothing.
	 */
	private void saveLocalContactModifiedTime(int apiType,
			String lastModifiedTime) {
		String key = null;

		switch (apiType) {
		case 0: // contact
			key = "LOCAL_CONTACT_MODIFIED_TIME_KEY";
			break;
		case 1: // contact image
			key = "LOCAL_CONTACT_IMAGE_MODIFIED_TIME_KEY";
			break;
		case 2: // contact move out
			key = "LOCAL_MOVE_OUT_MODIFIED_TIME_KEY";
			break;
		}

		if (key != null) {
			final SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, lastModifiedTime);
			editor.commit();
		}
	}

	/**
	 * Removes the contact row and its image file; handlePageV2 calls it when an entry ends in -706
	 * or in a failure.
	 */
	private void deletedContact(WSModifiedInfo modifiedInfo){
		// remove this out-of-date contact
		ContactRepo cntRepo = ContactRepo.getInstance(mContext);
		cntRepo.removeContact(modifiedInfo.Guid.Guid);
		try {
			CommonUtility.deleteImageFile(mContext,
					modifiedInfo.Guid.Guid);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Pulls the change list of one category for one apiType (0 contacts, 1 images, 2 move-outs),
	 * handles every entry, and returns 1 when done, 0 on no response, -5001 on cancel, or an error
	 * code. Each request starts from the token time stored on the category for that type. The
	 * token moves forward and is saved after each handled entry, so an interrupted pass resumes
	 * after the last entry it finished.
	 */
	private int handlePageV2(PublicCategory targetPublicCategory, int apiType) {
		// 建構Request
		WSPageModifiedDataRequest request;
		WSContactDateRange dateRange = new WSContactDateRange();
		String paramString;
		WSPageModifiedResult modifiedResult;

		request = new WSPageModifiedDataRequest();
		request.Guid = new WSGuid(targetPublicCategory.id.toString());
		request.Type = 0;
		request.NumPerPage = NUMBER_OF_PAGE;
		// PageNum stays 1; later requests move forward because the date range is rebuilt from the
		// token time on each loop, and handled entries have advanced that token.
		request.PageNum = 1;
		request.QueryType = apiType;

		PublicCategoryRepo publicCategoryRepo = PublicCategoryRepo
				.getInstance(mContext);
		do {
			switch (apiType) {
			case 0: // contact
				paramString = targetPublicCategory.contactTokenTime;
				dateRange.FromModifiedTimeUTC = WSDateTime.DateFromString(paramString);
				break;
			case 1: // contact image
				paramString = targetPublicCategory.imageTokenTime;
				dateRange.FromModifiedTimeUTC = WSDateTime.DateFromString(paramString);
				break;
			case 2: // contact move out
				paramString = targetPublicCategory.moveoutTokenTime;
				dateRange.FromModifiedTimeUTC = WSDateTime.DateFromString(paramString);
				break;
			}

			request.DateRange = dateRange;
			Log.i("Zenvetia", "handlePageV2 dateRange.FromModifiedTimeUTC="+dateRange.FromModifiedTimeUTC);
			modifiedResult = mRestHelper.getPageModifiedListV2(request);

			if (modifiedResult == null) {
				return 0;
			} else {
				if (modifiedResult.Success == false) {
					// Retry the request while the server keeps returning -5008
					if (modifiedResult.RetCode == -5008) {
						// retries counts 2, 1, 0 before the loop exits at -1, so up to three more
						// requests follow the first -5008; a success or any other code ends the
						// retrying.
						int retries = 2;
						while (retries != -1) {
							modifiedResult = mRestHelper
									.getPageModifiedListV2(request);
							if (modifiedResult == null)
								return 0;

							if (modifiedResult.Success
									|| modifiedResult.RetCode != -5008) {
								break;
							}
							retries--;
						}
					}

					// After retrying, a result that still failed returns its code, which may now
					// differ from -5008.
					if (modifiedResult.Success == false){
						return modifiedResult.RetCode;
					}
				}
			}
			
			// Example: a TotalCount of 250 gives 100 for this page, and 40 gives 40; the capped
			// value is added to mUpdateResult.mTotal and is the denominator of the progress
			// percentage.
			if(modifiedResult.TotalCount > NUMBER_OF_PAGE){
				mCurrentTotalCount = NUMBER_OF_PAGE;
			}
			else{
				mCurrentTotalCount = modifiedResult.TotalCount;
			}
			
			// 待處理資料筆數		
			mUpdateResult.mTotal += mCurrentTotalCount;
			mCurrentProcessCount = 0;

			Log.i("Zenvetia", "handlePageV2 modifiedResult.ResultSet.size()="+modifiedResult.ResultSet.size());
			for (WSModifiedInfo modifiedInfo : modifiedResult.ResultSet) {
				mIsDataChanged = false;
				
				if (mIsCanceled) {
					return -5001;
				}

				// skip entries modified after the end of this page's range
				if (modifiedInfo.ModifiedTimeUTC.compareTo(modifiedResult.ToDateTimeUTC) > 0) {
					// Skipped entries are neither counted nor reported, and the token time does
					// not move past them.
					continue;
				}
				
				// 處理每個Result
				final int TRY_COUNT = 2;

				// An entry gets a first attempt plus up to two retries on -5002, -5008 or -5009;
				// after the last failed retry, or on cancel during retries, the contact is removed
				// and the pass returns. -706 removes the contact but goes on to the next entry,
				// while any other code besides 1 removes it and ends the pass.
				int retries = TRY_COUNT;
				int retCode = handleModifiedResult(modifiedInfo);
				Log.i("Zenvetia", "handlePageV2 retCode="+retCode);
				while (retries != -1) {
					switch (retCode) {
					case -5002:
					case -5008:
					case -5009:
						if (retries > 0) {
							if (mIsCanceled) {
								deletedContact(modifiedInfo);
								return -5001;
							}
							retCode = handleModifiedResult(modifiedInfo);
							retries--;
						} else {
							deletedContact(modifiedInfo);
							return retCode;
						}
						break;
					case -706:
						deletedContact(modifiedInfo);
						retries = -1;
						break;
					case 1:
						retries = -1;
						break;
					default:
						deletedContact(modifiedInfo);
						return retCode;
					}
				}
				
				// Contact entries are keyed by their own guid and image entries by the owning
				// contact's guid; for other types id stays null, and neither the result nor the
				// token time is recorded.
				WSGuid id = null;
				if (modifiedInfo.Type == 0) {
					id = modifiedInfo.Guid;
				} else if (modifiedInfo.Type == 1) {
					id = modifiedInfo.ContactImageInfo.ContactGuid;
				}

				if (id != null) {
					// The first stored code is replaced only while it is 1, so a later failure
					// replaces an earlier success but never the reverse.
					Integer count = mContactResultMap.get(id.toGuid());
					if (count == null) {
						mContactResultMap.put(id.toGuid(), retCode);
					} else if (count == 1) {
						if (retCode != 1) {
							mContactResultMap.put(id.toGuid(), retCode);
						}
					}
					// The token time is saved after every entry, so the next request or a later
					// pass starts from this entry's modified time.
					switch (apiType) {
					case 0: // contact
						targetPublicCategory.contactTokenTime = modifiedInfo.ModifiedTimeUTC.toString();
						break;
					case 1: // contact image
						targetPublicCategory.imageTokenTime = modifiedInfo.ModifiedTimeUTC.toString();
						break;
					case 2: // contact move out
						targetPublicCategory.moveoutTokenTime = modifiedInfo.ModifiedTimeUTC.toString();
						break;
					}

					publicCategoryRepo.savePublicCategory(targetPublicCategory);
					Log.i("Zenvetia", "handleModifiedResult type="+apiType+", ModifiedTimeUTC="+ modifiedInfo.ModifiedTimeUTC.toString());
				}
				
				// Keeps the first failing code of the run, writing only while mFailedCode still
				// holds -5000.
				if(this.mUpdateResult.mFailedCode == -5000 && retCode != 1){					
					this.mUpdateResult.mFailedCode = retCode;					
				}
				mUpdateResult.mProcessCount++;
				mCurrentProcessCount++;
				
				// Progress is per page: for example, the 25th entry of a page capped at 100
				// reports 25.
				reportProgress(mIsDataChanged,
						id.toGuid().toString());
			}
			
			// A total above NUMBER_OF_PAGE means more entries remain, so the loop requests again
			// from the advanced token time.
			if(modifiedResult.TotalCount <= NUMBER_OF_PAGE){
				break;
			}			
		} while (true);

		Log.i("Zenvetia", "handleModifiedResult type="+apiType+", ToDateTimeUTC="+ modifiedResult.ToDateTimeUTC.toString());
		// The range end of the final page is stored under the pass's local key; processDoUpdate
		// clears these keys after the category.
		saveLocalContactModifiedTime(apiType,
				modifiedResult.ToDateTimeUTC.toString());
		return 1;
	}

	/**
	 * Applies one modified entry to local storage. It returns 1 when the work is done or none is
	 * needed, 0 when a download gets no response or no results, and the server's code on failure.
	 * Entries whose type is neither 0 nor 1 fall through and return 1.
	 */
	private int handleModifiedResult(WSModifiedInfo modifiedInfo) {
		WSGetImageRequest request;
		WSContact wsContact;
		WSMultiGetImageRequest multiRequest;
		WSContactResult contactResult;
		WSMultiContactResult multiContactResult;
		WSContactImageResult contactImageResult;
		WSMultiImageResult multiImageResult;
		ArrayList<WSGuid> wsguids;
		DbAction dbAct = DbAction.getInstance(mContext);

		Log.i("Zenvetia", "handleModifiedResult modifiedInfo.Type="+modifiedInfo.Type);
		switch (modifiedInfo.Type) {
		case 0: // contact
			Log.i("Zenvetia", "handleModifiedResult WSModifiedType.Contact");
			ContactRepo contactRepo = ContactRepo
					.getInstance(mContext);
			// Status 0 updates, 1 deletes and 2 handles a move between categories; any other
			// status changes nothing.
			switch (modifiedInfo.ContactInfo.Status) {
			case 0: // updated
				Log.i("Zenvetia", "handleModifiedResult WSModifiedContactStatus.Updated");
				String localModifiedTime = contactRepo
						.getModifiedTimeFromId(modifiedInfo.Guid.Guid);
				// Equal modified times mean the local copy is current, so nothing is downloaded
				// and mIsDataChanged stays false.
				if (modifiedInfo.ModifiedTimeUTC != null
						&& localModifiedTime != null
						&& localModifiedTime
								.equals(modifiedInfo.ModifiedTimeUTC.toString())) {
					return 1;
				}
				
				ContactRepo cntRepo = ContactRepo
						.getInstance(mContext);
				String getSHA1 = cntRepo.getSHA1(modifiedInfo.Guid.Guid);
				// An equal SHA1 means only the category changed, so the card is moved to the new
				// category without downloading its content.
				if (modifiedInfo.ContactInfo != null && modifiedInfo.ContactInfo.SHA1 != null
					 && getSHA1 != null && modifiedInfo.ContactInfo.SHA1.equals(getSHA1)) {
					cntRepo.updateCardCategory( modifiedInfo.Guid.Guid, modifiedInfo.ContactInfo.CategoryGuid.Guid ,modifiedInfo.ContactInfo.SHA1);							
					mIsDataChanged = true;
					return 1;
				}

				// 下載Contact
				wsguids = new ArrayList<WSGuid>();
				wsguids.add(modifiedInfo.Guid);
				// Only this one guid is requested and only the first result is used; an
				// unsuccessful wrapper returns its code, and a null or empty one returns 0.
				multiContactResult = mRestHelper.getContacts(2, wsguids);

				if (multiContactResult != null && multiContactResult.Success == false) {
					return multiContactResult.RetCode;
				} else {
					if (multiContactResult == null
							|| multiContactResult.ResultSet.size() == 0) {
						return 0;
					} else {
						// 儲存Contact

						contactResult = multiContactResult.ResultSet.get(0);
						if (contactResult.Success == false) {
							return contactResult.RetCode;
						} else {
							wsContact = contactResult.Detail;
							// The card is saved before its images, so an image failure below
							// returns an error while the card data is already stored.
							dbAct.syncSaveCardModel(WSModelConvertV110.toCardModel(
											mContext, wsContact,modifiedInfo.ContactInfo.SHA1));														
							mIsDataChanged = true;

							ContactImageRepoV110 imageRepo = ContactImageRepoV110
									.getInstance(mContext);
							if (contactResult.Detail.ContactImageInfos != null
									&& contactResult.Detail.ContactImageInfos.length != 0) {
								for (WSContactImageInfo imageInfo : contactResult.Detail.ContactImageInfos) {
									WSContactImageInfo localImageInfo = imageRepo
											.getContactImageInfo(imageInfo.Guid
													.toGuid());
									// An image is downloaded only when no local info exists or its
									// SHA1 differs; the first failure returns at once, so later
									// images of the same contact are not fetched.
									if (localImageInfo == null
											|| !(localImageInfo.SHA1
													.equals(imageInfo.SHA1))) {
										// 下載圖片
										request = new WSGetImageRequest();
										request.Guid = imageInfo.Guid;
										request.ImageSubType = 2;
										multiRequest = new WSMultiGetImageRequest();
										multiRequest.RequestSet = new WSGetImageRequest[] { request };
										multiImageResult = mRestHelper
												.getImages(multiRequest);

										if (multiImageResult != null && multiImageResult.Success == false) {
											return multiImageResult.RetCode;
										} else {
											if (multiImageResult == null
													|| multiImageResult.ResultSet
															.size() == 0) {
												return 0;
											} else {
												// 圖片儲存
												contactImageResult = multiImageResult.ResultSet
														.get(0);
												if (contactImageResult.Success == false) {
													return contactImageResult.RetCode;
												} else {
													imageRepo.saveContactImage(contactImageResult.Image);
													// A thumbnail is made from the Base64-decoded raw
													// data unless ImageType is 2.
													if (contactImageResult.Image != null
															&& contactImageResult.Image.ImageType != 2) {
														byte[] rawImage;
														rawImage = android.util.Base64
																.decode(
																		contactImageResult.Image.RawData,
																		Base64.NO_WRAP);
														BitmapUtility
																.doThumbForData(
																		mContext,
																		rawImage,
																		contactImageResult.Image.ContactGuid
																				.toString());
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				break;
			case 1: // deleted
				Log.i("Zenvetia", "handleModifiedResult WSModifiedContactStatus.Deleted");
				cntRepo = ContactRepo.getInstance(mContext);
				cntRepo.removeContact(modifiedInfo.Guid.Guid);
				try {
					CommonUtility.deleteImageFile(mContext,
							modifiedInfo.Guid.Guid);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				mIsDataChanged = true;
				break;
			case 2: // moved out
				Log.i("Zenvetia", "handleModifiedResult WSModifiedContactStatus.MoveOut");
				PublicCategoryRepo publicCategoryRepo = PublicCategoryRepo.getInstance(mContext);
				PublicCategory targetPublicCategory = publicCategoryRepo.getPublicCategory(modifiedInfo.ContactInfo.CategoryGuid.Guid);
				// A move into a stored category with a favoriteId keeps the contact: if it is not
				// stored locally only the change flag is set, and otherwise its category is
				// updated when the SHA1 matches. A move anywhere else removes the contact.
				if (targetPublicCategory != null && targetPublicCategory.favoriteId != null) {					
					if(!(contactRepo.isContactExist(modifiedInfo.Guid.Guid))){
						mIsDataChanged = true;
					}
					else{
						ContactRepo cntRepo2 = ContactRepo.getInstance(mContext);
						String cntGetSHA1 = cntRepo2.getSHA1(modifiedInfo.Guid.Guid);
						if (modifiedInfo.ContactInfo != null && modifiedInfo.ContactInfo.SHA1 != null
								 && cntGetSHA1 != null && modifiedInfo.ContactInfo.SHA1.equals(cntGetSHA1)) {
								cntRepo2.updateCardCategory( modifiedInfo.Guid.Guid, modifiedInfo.ContactInfo.CategoryGuid.Guid ,modifiedInfo.ContactInfo.SHA1);							
								mIsDataChanged = true;
						}
					}
				} else {
					// delete contact
					cntRepo = ContactRepo.getInstance(mContext);
					cntRepo.removeContact(modifiedInfo.Guid.Guid);
					try {
						CommonUtility.deleteImageFile(mContext,
								modifiedInfo.Guid.Guid);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					mIsDataChanged = true;
				}
				break;
			}
			break;
		case 1: // contact image
			Log.i("Zenvetia", "handleModifiedResult WSModifiedType.ContactImage="+modifiedInfo.ContactImageInfo.IsDeleted);
			// Deletion removes the stored image, its info record and the photo file keyed by the
			// entry's guid.
			if (modifiedInfo.ContactImageInfo.IsDeleted) {
				ContactImageRepoV110 cntImgRepo = ContactImageRepoV110
						.getInstance(mContext);
				cntImgRepo.removeContactImage(modifiedInfo.Guid);
				cntImgRepo.removeContactImageInfo(modifiedInfo.Guid.toGuid());
				try {
					CommonUtility.deletePhotoImageFile(mContext,
							modifiedInfo.Guid.Guid);
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				ContactImageRepoV110 imageRepo = ContactImageRepoV110
						.getInstance(mContext);
				WSContactImageInfo localImageInfo = imageRepo
						.getContactImageInfo(modifiedInfo.Guid.toGuid());
				// An equal SHA1 to the stored info skips the download and leaves mIsDataChanged
				// false.
				if (localImageInfo != null
						&& localImageInfo.SHA1
								.equals(modifiedInfo.ContactImageInfo.SHA1)) {
					return 1;
				}
				// 下載圖片
				request = new WSGetImageRequest();
				request.Guid = modifiedInfo.Guid;
				request.ImageSubType = 2;
				multiRequest = new WSMultiGetImageRequest();
				multiRequest.RequestSet = new WSGetImageRequest[] { request };
				multiImageResult = mRestHelper.getImages(multiRequest);

				if (multiImageResult != null && multiImageResult.Success == false) {
					return multiImageResult.RetCode;
				} else {
					if (multiImageResult == null
							|| multiImageResult.ResultSet.size() == 0) {
						return 0;
					} else {
						// 圖片儲存
						contactImageResult = multiImageResult.ResultSet
								.get(0);
						if (contactImageResult.Success == false) {
							return contactImageResult.RetCode;
						} else {
							imageRepo.saveContactImage(contactImageResult.Image);
							if (contactImageResult.Image != null
									&& contactImageResult.Image.ImageType != 2) {
								byte[] rawImage;
								rawImage = android.util.Base64.decode(
										contactImageResult.Image.RawData,
										Base64.NO_WRAP);
								BitmapUtility
										.doThumbForData(
												mContext,
												rawImage,
												contactImageResult.Image.ContactGuid
														.toString());
							}

						}
					}

				}
			}

			// Reached after a deletion or a saved download, and both count as a change.
			mIsDataChanged = true;
			break;
		}

		return 1;
	}

	/**
	 * Sent once by update just before processDoUpdate starts.
	 */
	private void reportStart() {
		// Create a new Intent object
		Intent localIntent = new Intent(BROADCAST_ACTION);
		localIntent.putExtra(EXTRA_DATA_STATUS, UPDATE_STATUS_START);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(localIntent);
	}

	/**
	 * The percentage is truncated to an int and stays 0 while the page total or processed count is
	 * 0; for example, 1 of 3 gives 33.
	 */
	private void reportProgress(boolean aIsDataChanged, String aUUID) {
		// Create a new Intent object
		Intent localIntent = new Intent(BROADCAST_ACTION);
		localIntent.putExtra(EXTRA_DATA_STATUS, UPDATE_STATUS_PROGRESS);
		
		float value = 0;
		if (mCurrentTotalCount != 0 && mCurrentProcessCount != 0) {
			value = (((float) mCurrentProcessCount / mCurrentTotalCount) * 100);
		}
		localIntent.putExtra(EXTRA_DATA_UUID, aUUID);
		localIntent.putExtra(EXTRA_PROGRESS, (int)value);
		localIntent.putExtra(EXTRA_DATA_CHANGED, aIsDataChanged);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(localIntent);
	}

	/**
	 * countSuccessContact runs before mUpdateResult is attached, so the broadcast carries the
	 * recounted totals; recordFailedContact then writes the failure list.
	 */
	private void reportSuccess(boolean isManual, boolean aIsDataChanged) {
		// Create a new Intent object
		Intent localIntent = new Intent(BROADCAST_ACTION);
		localIntent.putExtra(EXTRA_DATA_STATUS, UPDATE_STATUS_DONE);
		countSuccessContact();
		localIntent.putExtra(EXTRA_SYNC_RESULT, mUpdateResult);
		recordFailedContact();
		localIntent.putExtra(EXTRA_IS_MANUAL, isManual);
		localIntent.putExtra(EXTRA_DATA_CHANGED, aIsDataChanged);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(localIntent);
	}

	/**
	 * Carries only the code and the manual flag, without counts.
	 */
	private void reportError(int retCode, boolean isManual) {
		// Create a new Intent object
		Intent localIntent = new Intent(BROADCAST_ACTION);
		localIntent.putExtra(EXTRA_DATA_STATUS, UPDATE_STATUS_ERROR);
		localIntent.putExtra(EXTRA_ERROR_CODE, retCode);
		localIntent.putExtra(EXTRA_IS_MANUAL, isManual);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(localIntent);
	}
	
	/**
	 * Entry point of a sync. On both paths it clears Global.mIsServiceRuning and notifies
	 * Global.mSingal before the final broadcast, and isManual only passes through to the
	 * broadcasts.
	 */
	public void update(boolean isManual) {
		Integer serviceResult = 1;

		if (!CommonUtility.canUseNetwork(mContext)) {
			// no usable network: report which kind of connection is missing
			Global.mIsServiceRuning = false;
			synchronized (Global.mSingal) {
				Global.mSingal.notifyAll();
			}
			// -5005 is sent when is3GConnected is true, otherwise -5004.
			if (CommonUtility.is3GConnected(mContext)) {
				reportError(-5005, isManual);
			} else {
				reportError(-5004, isManual);
			}
		}else {
			reportStart();
			serviceResult = processDoUpdate();
			Global.mIsServiceRuning = false;
			synchronized (Global.mSingal) {
				Global.mSingal.notifyAll();
			}
			
			// serviceResult is an Integer, so equals(1) compares values; every other code,
			// including 0 and -5001, is broadcast as an error.
			if (serviceResult.equals(1)) {
				reportSuccess(isManual, mIsDataChanged);
			} else {
				reportError(serviceResult, isManual);
			}
		}

	}
	
	/**
	 * Builds a tab-separated table with a header row, then adds one row for each contact whose
	 * stored code is not 1 and that still has a non-empty local display name, with the code
	 * translated to text. The table is then written to UpdateRecord.txt.
	 */
	private void recordFailedContact(){
		String newLine = "\n";
		String tab = "\t";
		String string = "Id"+tab+"Name"+tab+"Action"+tab+"Description"+newLine;
		Set<UUID> uuids = mContactResultMap.keySet();
		String uuid;
		String name, description;		
		ContactRepo cntRepo = ContactRepo.getInstance(mContext);
		for(UUID key : uuids){
			Integer value = mContactResultMap.get(key);
			if(value != null && value != 1){
				name = cntRepo.getDisplayNameFromId(key.toString());
				if(name != null && name.length() != 0){
					uuid = key.toString();
					string += uuid+tab;
					string += name+tab;
					string += "Update"+tab;
					description = WccUtilV110.translateRetCode(mContext, value);
					string += description+newLine;
				}
			}
		}
		if(string.length() != 0){
			CommonUtility.writeStringAsFile(string, "UpdateRecord.txt", false);
		}
	}
	
	/**
	 * Counts distinct contacts, not entries, and replaces mTotal with successes plus failures.
	 * Example: {A:1, B:-706, C:1} gives 2 successes, 1 failure and a total of 3, added to whatever
	 * counts mUpdateResult already held.
	 */
	private void countSuccessContact(){
		Collection<Integer> result = mContactResultMap.values();		
		for(Integer value : result){
			if(value == 1){
				mUpdateResult.mSuccessCount++;
			}
			else{
				mUpdateResult.mFailedCount++;
			}
		}
		mUpdateResult.mTotal = mUpdateResult.mSuccessCount + mUpdateResult.mFailedCount;
	}
}
