/*
 * Update request for one stored image, with a factory that builds the request from a WCXF card
 * model. The factory takes the target Guid and RowVersion from the model's image infos and builds
 * a WSContactImage stamped with the current time. It Base64-encodes the card bytes chosen by
 * subImageType. Validation then needs the Guid, a valid image and, unless IgnoreRowVersion is
 * true, a non-empty RowVersion.
 */
package com.zenvetia.wcc.wsmodel_v110.ContactImage;

import android.util.Base64;
import android.util.Log;

import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.wcc.wsmodel_v110.Base.IWSRowVersion;
import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

import java.util.Calendar;
import java.util.Date;

public class WSUpdateImageRequest implements IWSRowVersion {
	public WSGuid Guid;
	public String RowVersion;
	public boolean IgnoreRowVersion;
	public WSContactImage Image;

    public boolean IsValidInputParameter() {
        boolean valid = true;
        valid = !WSGuid.IsNullOrEmpty(Guid) && (Image != null) && Image.IsValidInputParameter();


        // These logs name each failing reason one by one, so several can fire for the same
        // request.
        if (WSGuid.IsNullOrEmpty(Guid)){
        	Log.d("WSUpdateImageRequest", "GUID is null or empty");
        }
        if (Image == null){
        	Log.d("WSUpdateImageRequest", "image is null");
        }
        if (Image != null && !Image.IsValidInputParameter()){
        	Log.d("WSUpdateImageRequest", "image parameter is invalid");
        }
        
        if (!valid){
        	Log.d("WSUpdateImageRequest","is not valid");
        }
        
        // The row version is checked after the logging above, so a request that fails both here
        // and earlier logs "is not valid" twice.
        if (!IgnoreRowVersion){
        	valid = valid && RowVersion != null && RowVersion.length() != 0;
        }
        
        if (!valid){
        	Log.d("WSUpdateImageRequest","is not valid");
		}

        return valid;
    }
    
    public static WSUpdateImageRequest getUpdateRequestFromWcxfCardModel(
    		WCXF_CardModel wcxfCardModel, int subImageType) {
    	WSUpdateImageRequest request = new WSUpdateImageRequest();
    	Date date = Calendar.getInstance().getTime();
    	
    	// There is no break, so when several infos share the ImageType, the last one wins. If none
    	// match, Guid stays null and validation fails.
    	for (WSContactImageInfo info : wcxfCardModel.mWSImageInfos) {
			if (info.ImageType == subImageType) {
				// This writes "" back into the model's info, so the caller's data changes.
				if (info.RowVersion == null) 
					info.RowVersion = "";
				boolean ignoreRowversion = info.RowVersion.length() == 0;
				request.Guid = info.Guid;
				request.IgnoreRowVersion = ignoreRowversion;
				// An empty row version sets IgnoreRowVersion, and RowVersion gets the literal
				// "ignore" so it is still non-empty.
				if (ignoreRowversion) 
					request.RowVersion = "ignore";
				else
					request.RowVersion = info.RowVersion;
			}
		}
    	
    	WSContactImage wsContactImage = new WSContactImage();
    	
    	wsContactImage.ContactGuid = new WSGuid(wcxfCardModel.mWCCardInfo.mCardID);
    	// All three timestamps share the one captured Date, so they are equal.
    	wsContactImage.CreatedTimeUTC = new WSDateTime(date);
    	wsContactImage.ModifiedTimeUTC = new WSDateTime(date);
    	wsContactImage.UploadTimeUTC = new WSDateTime(date);
    	wsContactImage.ImageType = subImageType;
    	
    	// 1: front card, 2: rear card, 0: photo
    	if (subImageType == 1) {
    		// NO_WRAP yields one line of Base64 with no line breaks. For any subImageType other
    		// than 0, 1 or 2, RawData stays null and the image fails validation.
    		wsContactImage.RawData = Base64.encodeToString(wcxfCardModel.mWCCardRecogInfo.mCardImageFront, Base64.NO_WRAP);
    	} else if (subImageType == 2) {
    		wsContactImage.RawData = Base64.encodeToString(wcxfCardModel.mWCCardRecogInfo.mCardImageRear, Base64.NO_WRAP);
    	} else if (subImageType == 0) {
    		wsContactImage.RawData = Base64.encodeToString(wcxfCardModel.mWCCardInfo.mPhotoImage, Base64.NO_WRAP);
    	}
    	
    	request.Image = wsContactImage;
    	
    	return request;
    	
    }
}
