/*
 * Shows the default resource first, then asks ImageLoader for the image. A cached bitmap is set at
 * once. Otherwise the listener sets the image later, but only if mKey still names the same image.
 */
package com.zenvetia.wcc;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows a server image by its id, with a default image until it arrives. A view
 * reused for another image ignores replies for the one it showed before.
 */
public class NetworkImageView extends ImageView {
    private int mDefaultImageId;
    private String mKey;

    public NetworkImageView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    public void setDefaultImageResId(int aDefaultImageId) {
        mDefaultImageId = aDefaultImageId;
    }

    /**
     * Shows the image aImageId in sub type aThumbnailType (0 = thumbnail) through aImageLoader; a
     * null or empty id keeps the default image.
     */
    public void setImageUrl(String aImageId, int aThumbnailType, ImageLoader aImageLoader) {
        // Resetting to the default first clears the previous image when the view is reused for
        // another row.
        setImageResource(mDefaultImageId);
        if (aImageId == null || aImageId.length() == 0) {
            mKey = null;
            return;
        }
        // mKey is set before the load, so a late reply for an earlier id carries a different key
        // and fails the check in onImage.
        mKey = ImageLoader.getKey(aImageId, aThumbnailType);
        Bitmap bitmap = aImageLoader.get(getContext(), aImageId, aThumbnailType, new ImageLoader.ImageListener() {
            @Override
            public void onImage(String aKey, Bitmap aBitmap) {
                // Example: the view asked for "a_0", was then reused for "b_0", and the "a_0"
                // reply arrives; the keys differ, so it is ignored.
                if (aKey.equals(mKey)) {
                    setImageBitmap(aBitmap);
                }
            }
        });
        // The bitmap is non-null only on a cache hit, and no request or listener call follows in
        // that case.
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
    }
}
