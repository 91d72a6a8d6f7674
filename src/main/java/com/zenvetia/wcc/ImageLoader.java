/*
 * Keys images by id and sub type and serves hits from an LruCache. On a miss it posts a one-item
 * WSMultiGetImageRequest to URL_IMAGE_GET on RestHelperV110's queue. The reply is checked,
 * Base64-decoded and turned into a Bitmap, then cached and handed to the caller's listener.
 * NetworkImageView compares that key with its current one so it can ignore stale replies.
 */
package com.zenvetia.wcc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.LruCache;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.zenvetia.toolbox.GsonRequest;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImageResult;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSGetImageRequest;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSMultiGetImageRequest;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSMultiImageResult;

/**
 * Fetches contact images from the server's api/image/get on the shared request queue and keeps the
 * decoded bitmaps in a memory cache.
 */
public class ImageLoader {
    /**
     * Receives a fetched image on the main thread.
     */
    public interface ImageListener {
        void onImage(String aKey, Bitmap aBitmap);
    }

    /**
     * The limit of 100 counts entries, not bytes, because sizeOf is not overridden; 100 bitmaps
     * stay whatever their pixel size.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(100);

    /**
     * The cache key of an image in one sub type (0 = thumbnail).
     */
    public static String getKey(String aImageId, int aImageSubType) {
        // Example: id "abc" with sub type 0 gives "abc_0"; the same id with sub type 1 gives
        // "abc_1", a separate entry.
        return aImageId + "_" + aImageSubType;
    }

    /**
     * Returns the cached image, or null after queueing its download; a downloaded image that
     * decodes is cached and handed to aListener on the main thread. Failures leave the caller's
     * default image in place.
     */
    public Bitmap get(Context aContext, String aImageId, int aImageSubType, final ImageListener aListener) {
        final String key = getKey(aImageId, aImageSubType);
        Bitmap bitmap = mCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        WSGetImageRequest request = new WSGetImageRequest();
        request.Guid = new WSGuid(aImageId);
        request.ImageSubType = aImageSubType;
        WSMultiGetImageRequest requestSet = new WSMultiGetImageRequest();
        requestSet.RequestSet = new WSGetImageRequest[] { request };

        // Two calls for the same uncached key before the first reply each queue a request. The
        // later reply replaces the cached bitmap and calls its own listener.
        RestHelperV110.getInstance(aContext).add(new GsonRequest<WSMultiImageResult>(Method.POST,
                WebApiV110.URL_IMAGE_GET, requestSet, WSMultiImageResult.class,
                new Response.Listener<WSMultiImageResult>() {
                    @Override
                    public void onResponse(WSMultiImageResult aResult) {
                        // A null result, a failed batch or an empty result set returns without
                        // touching the cache or the listener.
                        if (aResult == null || !aResult.Success || aResult.ResultSet.isEmpty()) {
                            return;
                        }
                        // Only the first result is read, since the request asked for exactly one
                        // image.
                        WSContactImageResult imageResult = aResult.ResultSet.get(0);
                        if (!imageResult.Success || imageResult.Image == null || imageResult.Image.RawData == null) {
                            return;
                        }
                        // RawData is Base64 text without line wraps, the same form AesClipher
                        // produces.
                        byte[] data = Base64.decode(imageResult.Image.RawData, Base64.NO_WRAP);
                        Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
                        // BitmapFactory returns null for bytes that are not an image, so nothing
                        // is cached or delivered in that case.
                        if (image != null) {
                            mCache.put(key, image);
                            aListener.onImage(key, image);
                        }
                    }
                }, null));
        return null;
    }
}
