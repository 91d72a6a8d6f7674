/*
 * Loads images from a file path, a byte array or an app resource into Bitmaps, shrinking them
 * while decoding and optionally rescaling them afterwards, and writes Bitmaps out as JPEG files.
 * The size-limited loaders first read only the image bounds through getSizeOptions, turn those
 * bounds and the caller's limits into a sample factor with one of the compute helpers, and then
 * decode at that factor in RGB_565. The resizing loaders then scale the sampled bitmap through a
 * Matrix and recycle the sampled bitmap once the scaled one replaces it. Further helpers draw a
 * View into a Bitmap and turn an image into a rounded, square-padded drawable. All members are
 * static and share no state.
 */
package com.zenvetia.bcr.worldcard.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtil {

    /**************/
    /* Load Image */
    /**************/
    public static Bitmap loadBitmap(String filePath) {
        // Full-size decode in the decoder's default config, returning null when the file cannot be
        // decoded.
        return BitmapFactory.decodeFile(filePath);
    }

    public static Bitmap loadBitmap(byte[] bytes) {
        // The whole array is decoded, so bytes must not be null; the result is null when the data
        // is not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap loadBitmap(Resources res, int resID) {
        return BitmapFactory.decodeResource(res, resID);
    }

    /** Load image by sampling  **/
    public static Bitmap loadBitmapAndSizeLimitBySampling(String filePath, int inSampleSize) {
        // Load image by sampling
        BitmapFactory.Options option = new BitmapFactory.Options();
        // The decoder shrinks each side by this factor, so 4 turns a 4000x3000 image into about
        // 1000x750, and values of 1 or less decode at full size.
        option.inSampleSize = inSampleSize;
        option.inJustDecodeBounds = false;
        // RGB_565 uses two bytes per pixel instead of four and keeps no alpha channel, which
        // halves the memory of an opaque photo.
        option.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(filePath, option);
    }

    public static Bitmap loadBitmapAndSizeLimitBySampling(byte[] bytes, int inSampleSize) {
        // Load image by sampling
        BitmapFactory.Options option = new BitmapFactory.Options();
        // Same decode settings as the file overload, reading the whole array, so bytes must not be
        // null.
        option.inSampleSize = inSampleSize;
        option.inJustDecodeBounds = false;
        option.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, option);
    }

    public static Bitmap loadBitmapAndSizeLimitBySampling(Resources res, int resID,
                                                          int inSampleSize) {
        // Load image by sampling
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = inSampleSize;
        option.inJustDecodeBounds = false;
        option.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(res, resID, option);
    }

    /** Load image by sampling to limited size **/
    public static Bitmap loadBitmapAndSizeLimitBySampling(String filePath, int limitWidth,
                                                          int limitHeight) {
        // Get sampling size first
        BitmapFactory.Options option = getSizeOptions(filePath);

        // Sampling
        int sampleSize = computeSampleSizeTwoSide(option.outWidth, option.outHeight,
                limitWidth, limitHeight);

        // The factor comes from computeSampleSizeTwoSide, which leaves images under 1000 pixels on
        // a side at full size, so the result can still exceed the limits.
        return loadBitmapAndSizeLimitBySampling(filePath, sampleSize);
    }

    /** Load image by sampling to limited size **/
    public static Bitmap loadClearBitmapAndSizeLimitBySampling(String filePath, int limitWidth,
                                                               int limitHeight) {
        // Get sampling size first
        BitmapFactory.Options option = getSizeOptions(filePath);
        // The long side is matched to the long limit and the short side to the short limit, and
        // the ratio is then rounded to a power of two that is doubled when a side still overflows
        // its limit.
        int sampleSize = getThumbnailScale(option.outWidth, option.outHeight, limitWidth,
                limitHeight);
        // Sampling
        return loadBitmapAndSizeLimitBySampling(filePath, sampleSize);
    }

    /**
     * Worked example: a 4000x3000 image for a 1080x1920 screen gives f1 = 4000/1920 = 2.08 and f2
     * = 3000/1080 = 2.78, so the scale 2.78 rounds up to 3 and getThumbnail2Square turns 3 into 4.
     */
    private static int getThumbnailScale(int originalWidth, int originalHeight, int aScreenWidth,
                                         int aScreenHeight) {
        int jpgWidth = originalWidth;
        int jpgHeight = originalHeight;
        // Long side over long limit and short side over short limit, so the ratio does not depend
        // on whether the image and the screen share an orientation.
        float f1 = (float) Math.max(jpgWidth, jpgHeight) / (float) Math.max(aScreenWidth,
                aScreenHeight);
        float f2 = (float) Math.min(jpgWidth, jpgHeight) / (float) Math.min(aScreenWidth,
                aScreenHeight);
        // The larger ratio belongs to the side that needs the most shrinking.
        float scale = Math.max(f1, f2);
        // use 2's number
        return getThumbnail2Square((int) Math.ceil(scale), originalWidth, originalHeight,
                aScreenWidth, aScreenHeight);
    }

    // get nearer 2^n
    private static int getThumbnail2Square(int aNumber, int originalWidth, int originalHeight,
                                           int aScreenWidth, int aScreenHeight) {
        // The loop finds the smallest i of at least 1 with 2^i >= aNumber, and ret is the power
        // just below it: aNumber 3 gives i = 2 and ret = 2, while aNumber 1 gives i = 1 and ret =
        // 1.
        if (aNumber >= 0) {
            int i = 1;
            while (Math.pow(2.0, i) < aNumber) {
                i++;
            }
            int ret = (int) Math.pow(2.0, i - 1);
            boolean isAddOne = false;
            // Width is checked against the screen width and height against the screen height with
            // integer division; if either still overflows at ret, the next power 2^i is used, so
            // 4000/2 = 2000 > 1080 moves 2 up to 4.
            if ((originalWidth / ret) > aScreenWidth) {
                isAddOne = true;
            }
            if ((originalHeight / ret) > aScreenHeight) {
                isAddOne = true;
            }
            return (isAddOne) ? (int) Math.pow(2.0, i) : ret;
        } else {
            return 1;
        }
    }

    /** Load image to show in a layout **/
    public static Bitmap loadClearBitmapForLayout(String filePath, int layoutWidth, int layoutHeight) {
        // Delegates directly to loadClearBitmapAndSizeLimitBySampling; loadCroppedDrawable loads
        // through this method.
        return loadClearBitmapAndSizeLimitBySampling(filePath, layoutWidth, layoutHeight);
    }

    /** Load image to show in CoverFlow **/
    public static Bitmap loadClearBitmapForCoverFlow(String filePath, int layoutWidth, int layoutHeight) {
        BitmapFactory.Options option = getSizeOptions(filePath);
        // The pixel count is compared, not either side, so a 1000x500 image (500000 pixels) loads
        // at full size while a 1000x600 image (600000 pixels) is halved on each side.
        if (option.outWidth * option.outHeight > 518400) {
            // if image > 720 * 720
            return loadBitmapAndSizeLimitBySampling(filePath, 2);
        } else {
            return loadBitmapAndSizeLimitBySampling(filePath, 1);
        }
    }

    /** Resizing Bitmap **/
    // Scale&Fill
    public static Bitmap loadBitmapAndSizeLimitByResizing(String filePath, float limitWidth,
                                                          float limitHeight) {
        // Get options
        BitmapFactory.Options option = getSizeOptions(filePath);

        // Sampling
        // Sampling a bitmap with larger size for the value 'limitSize'
        int sampleSize = computeSampleSizeOneSide(option.outWidth, option.outHeight,
                (int) (limitWidth * 2), (int) (limitHeight * 2));
        // The factor is found against twice the limits, so the sampled bitmap stays about as large
        // as the limits and the Matrix step does the final shrink: 4000x3000 with limits 400x300
        // halves against 800x600 to a factor of 8, about 500x375.
        Bitmap bitmap = loadBitmapAndSizeLimitBySampling(filePath, sampleSize);

        // Resize
        if (bitmap != null) {
            // The smaller ratio keeps the aspect and fits both limits: min(400/500, 300/375) = 0.8
            // gives 400x300; if the sampled bitmap is already smaller than the limits, the scale
            // exceeds 1 and the bitmap is enlarged.
            float scale = Math.min(limitWidth / (float) bitmap.getWidth(),
                    limitHeight / (float) bitmap.getHeight());
            Bitmap resizedBitmap;

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
            // Bitmap.createBitmap can hand back the source itself when nothing changes, so the
            // source is recycled only when a separate bitmap came back.
            if (resizedBitmap != bitmap) {
                bitmap.recycle();
            }
            bitmap = resizedBitmap;
        }

        return bitmap;
    }

    /**
     * Same sample-then-scale steps as the file overload, reading both the bounds and the pixels
     * from the array.
     */
    public static Bitmap loadBitmapAndSizeLimitByResizing(byte[] bytes, float limitWidth,
                                                          float limitHeight) {
        // Get options
        BitmapFactory.Options option = getSizeOptions(bytes);

        // Sampling
        // Sampling a bitmap with larger size for the value 'limitSize'
        int sampleSize = computeSampleSizeOneSide(option.outWidth, option.outHeight,
                (int) (limitWidth * 2), (int) (limitHeight * 2));
        Bitmap bitmap = loadBitmapAndSizeLimitBySampling(bytes, sampleSize);

        // Resize
        if (bitmap != null) {
            float scale = Math.min(limitWidth / (float) bitmap.getWidth(),
                    limitHeight / (float) bitmap.getHeight());
            Bitmap resizedBitmap;

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
            if (resizedBitmap != bitmap) {
                bitmap.recycle();
            }
            bitmap = resizedBitmap;
        }

        return bitmap;
    }

    /**
     * Same sample-then-scale steps as the file overload, for a bundled resource.
     */
    public static Bitmap loadBitmapAndSizeLimitByResizing(Resources res, int resID, float limitWidth,
                                                          float limitHeight) {
        // Get options
        BitmapFactory.Options option = getSizeOptions(res, resID);

        // Sampling
        // Sampling a bitmap with larger size for the value 'limitSize'
        int sampleSize = computeSampleSizeOneSide(option.outWidth, option.outHeight,
                (int) (limitWidth * 2), (int) (limitHeight * 2));
        Bitmap bitmap = loadBitmapAndSizeLimitBySampling(res, resID, sampleSize);

        // Resize
        if (bitmap != null) {
            float scale = Math.min(limitWidth / (float) bitmap.getWidth(),
                    limitHeight / (float) bitmap.getHeight());
            Bitmap resizedBitmap;

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
            bitmap.recycle();
            bitmap = resizedBitmap;
        }

        return bitmap;
    }

    // Just fill scaled into show view.
    public static Bitmap loadBitmapAndResizing(String filePath, float targetWidth,
                                               float targetHeight) {
        // Get options
        BitmapFactory.Options option = getSizeOptions(filePath);

        // Sampling
        // Sampling a bitmap with larger size for the value 'limitSize'
        int sampleSize = computeSampleSizeOneSide(option.outWidth, option.outHeight,
                (int) (targetWidth * 2), (int) (targetHeight * 2));
        Bitmap bitmap = loadBitmapAndSizeLimitBySampling(filePath, sampleSize);

        // Resize
        if (bitmap != null) {
            Bitmap resizedBitmap;
            Matrix matrix = new Matrix();
            // Each side gets its own ratio, so the result is exactly targetWidth by targetHeight
            // and the aspect can change: a 1000x750 bitmap sized to 500x500 scales by 0.5 and
            // 0.667.
            float scaleWidth = targetWidth / bitmap.getWidth();
            float scaleHeight = targetHeight / bitmap.getHeight();
            // Exact float comparison, so only a bitmap already at the target size skips the copy.
            if (scaleWidth != 1 || scaleHeight != 1) {
                matrix.postScale(scaleWidth, scaleHeight);
                resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                bitmap = resizedBitmap;
            }
        }
        return bitmap;
    }

    // Just fill scaled into show view.
    public static Bitmap loadBitmapAndResizing(byte[] bytes, float targetWidth, float targetHeight) {
        // Get options
        BitmapFactory.Options option = getSizeOptions(bytes);

        // Sampling
        // Sampling a bitmap with larger size for the value 'limitSize'
        int sampleSize = computeSampleSizeOneSide(option.outWidth, option.outHeight,
                (int) (targetWidth * 2), (int) (targetHeight * 2));
        // Same steps as the file overload, with the sample factor again found against twice the
        // target size.
        Bitmap bitmap = loadBitmapAndSizeLimitBySampling(bytes, sampleSize);

        // Resize
        if (bitmap != null) {
            Bitmap resizedBitmap;
            Matrix matrix = new Matrix();
            float scaleWidth = targetWidth / bitmap.getWidth();
            float scaleHeight = targetHeight / bitmap.getHeight();
            if (scaleWidth != 1 || scaleHeight != 1) {
                matrix.postScale(scaleWidth, scaleHeight);
                resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                bitmap = resizedBitmap;
            }
        }
        return bitmap;
    }

    // Just fill scaled into show view.
    public static Bitmap loadBitmapAndResizing(Resources res, int resID, float targetWidth,
                                               float targetHeight) {
        // Get options
        BitmapFactory.Options option = getSizeOptions(res, resID);

        // Sampling
        // Sampling a bitmap with larger size for the value 'limitSize'
        int sampleSize = computeSampleSizeOneSide(option.outWidth, option.outHeight,
                (int) (targetWidth * 2), (int) (targetHeight * 2));
        Bitmap bitmap = loadBitmapAndSizeLimitBySampling(res, resID, sampleSize);

        // Resize
        if (bitmap != null) {
            Bitmap resizedBitmap;
            Matrix matrix = new Matrix();
            float scaleWidth = targetWidth / bitmap.getWidth();
            float scaleHeight = targetHeight / bitmap.getHeight();
            if (scaleWidth != 1 || scaleHeight != 1) {
                matrix.postScale(scaleWidth, scaleHeight);
                resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                bitmap = resizedBitmap;
            }
        }
        return bitmap;
    }

    /**********************/
    /* Save Bitmap to JPG */
    /**********************/
    /** Compress bitmap to jpg file. **/
    public static boolean saveBitmapToJPG(Bitmap aBitmap, String aFilePath, int quality) {
        // Returns true once the bitmap has been compressed into the file, and false when the file
        // cannot be created or an I/O error is thrown; a missing parent directory makes
        // createNewFile throw, which also yields false.
        FileOutputStream out;
        OutputStream outputStream;
        boolean saveSucc = false;
        try {
            File file = new File(aFilePath);
            if (file != null) {
                // The old file is removed first because createNewFile returns false for a path
                // that already exists.
                if (file.exists()) {
                    file.delete();
                }
                if (file.createNewFile() == false) {
                    return false;
                }
                out = new FileOutputStream(file);
                outputStream = (OutputStream) out;
                // quality is the JPEG quality from 0 to 100 that Bitmap.compress takes.
                aBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
                outputStream.close();
            }
            saveSucc = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return saveSucc;
    }

    /**
     * Creates the directory chain when it is absent, then writes aFileName inside it at a fixed
     * JPEG quality of 70, returning false if the directory cannot be made or the write fails.
     */
    public static boolean saveBitmapToJPG(Bitmap aBitmap, String aDirectory, String aFileName) {
        boolean saveSucc = false;
        File parent = new File(aDirectory);
        // isDirectory is checked first because mkdirs returns false for a directory that already
        // exists.
        if (parent.isDirectory() == false && parent.mkdirs() == false) {
            return saveSucc;
        }
        FileOutputStream out;
        OutputStream outputStream;
        try {
            File file = new File(aDirectory, aFileName);
            if (file != null) {
                if (file.exists()) {
                    file.delete();
                }
                if (file.createNewFile() == false) {
                    return false;
                }
                out = new FileOutputStream(file);
                outputStream = (OutputStream) out;
                aBitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
                outputStream.flush();
                outputStream.close();
            }
            saveSucc = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return saveSucc;
    }

    /** Compute sample size **/
    public static BitmapFactory.Options getSizeOptions(String filePath) {
        // Get options
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true; // Set true to get information but not
        // load Image.
        BitmapFactory.decodeFile(filePath, option);
        // Only the out fields such as outWidth and outHeight are filled and no pixels are
        // allocated; the one- and two-side compute helpers treat non-positive sizes, as left by a
        // failed decode, as factor 1.
        return option;
    }

    /**
     * bytes must not be null, since its length is read.
     */
    public static BitmapFactory.Options getSizeOptions(byte[] bytes) {
        // Get options
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true; // Set true to get information but not
        // load Image.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, option);
        return option;
    }

    public static BitmapFactory.Options getSizeOptions(Resources res, int resID) {
        // Get options
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true; // Set true to get information but not
        // load Image.
        BitmapFactory.decodeResource(res, resID, option);
        return option;
    }

    // Sampling a bitmap with smaller size at the lest limit of limitSize
    public static int computeSampleSizeOneSide(int originalWidth, int originalHeight, int limitWidth,
                                               int limitHeight) {
        int sampleSize = 1;
        if (originalWidth > 0 && originalHeight > 0 && limitWidth > 0 && limitHeight > 0) {
            // Halving continues only while both sides exceed their limits and stops once either
            // fits: 4000x3000 against 800x600 goes to 2000x1500, then 1000x750, then 500x375, and
            // returns 8.
            while (originalWidth > limitWidth && originalHeight > limitHeight) {
                originalWidth /= 2;
                originalHeight /= 2;
                sampleSize *= 2;
                // The break comes after the factor passes 256, so the largest result is 512.
                if (sampleSize > 256) {
                    break;
                }
            }
        }
        return sampleSize;
    }

    // Halve until both sides fit the limit, but never below 1000 pixels on either side
    public static int computeSampleSizeTwoSide(int originalWidth, int originalHeight,
                                               int limitWidth, int limitHeight) {
        int sampleSize = 1;
        if (originalWidth > 0 && originalHeight > 0 && limitWidth > 0 && limitHeight > 0) {
            // An image under 1000 pixels on either side is not sampled at all.
            if (originalWidth < 1000 || originalHeight < 1000) {
                return sampleSize;
            }
            // Halving continues while either side exceeds its limit but stops right after a side
            // drops below 1000, so a side can end below 1000: 4000x3000 against 1080x1920 goes to
            // 2000x1500, then 1000x750, and returns 4.
            while (originalWidth > limitWidth || originalHeight > limitHeight) {
                originalWidth /= 2;
                originalHeight /= 2;
                sampleSize *= 2;
                if ((originalWidth < 1000) || (originalHeight < 1000) || (sampleSize > 256)) {
                    break;
                }
            }
        }
        return sampleSize;
    }

    /**
     * Unlike getThumbnailScale, this rounds down with no overflow check: 4000x3000 for 1080x1920
     * gives a scale of 3, and get2Square(3) = 2 leaves about 2000x1500.
     */
    public static int computeSampleSize(int originalWidth, int originalHeight, int limitWidth,
                                        int limitHeight) {
        int scale = getScale(originalWidth, originalHeight, limitWidth, limitHeight);
        return get2Square(scale);
    }

    private static int getScale(int originalWidth, int originalHeight, int aScreenWidth,
                                int aScreenHeight) {
        int jpgWidth = originalWidth;
        int jpgHeight = originalHeight;
        float f1 = (float) Math.max(jpgWidth, jpgHeight) / (float) Math.max(aScreenWidth,
                aScreenHeight);
        float f2 = (float) Math.min(jpgWidth, jpgHeight) / (float) Math.min(aScreenWidth,
                aScreenHeight);
        float scale = Math.max(f1, f2);
        // Rounded up, so any fractional overshoot counts as the next whole factor.
        return (int) Math.ceil(scale);
    }

    // get nearer 2^n
    private static int get2Square(int aNumber) {
        // Returns the largest power of two strictly below aNumber, but at least 1: 3 gives 2, 4
        // gives 2, 5 gives 4, and 0, 1 or 2 give 1.
        if (aNumber >= 0) {
            int i = 1;
            while (Math.pow(2.0, i) < aNumber) {
                i++;
            }
            return (int) Math.pow(2.0, i - 1);
        } else {
            return 1;
        }
    }

    // Draw a layout or view into a new Bitmap.
    public static Bitmap createBitmapFromView(View aView, int aBitmapWidth, int aBitmapHeight) {
        // EXACTLY specs force the view to the bitmap size whatever its own layout params ask for.
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(aBitmapWidth,
                View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(aBitmapHeight,
                View.MeasureSpec.EXACTLY);

        // Measure and layout the view so that it can be drawn into the Bitmap.
        aView.measure(measuredWidth, measuredHeight);
        aView.layout(0, 0, aBitmapWidth, aBitmapHeight);

        // RGB_565 has no alpha channel, so any transparent parts of the view show the bitmap's
        // initial black.
        Bitmap bitmap = Bitmap.createBitmap(aBitmapWidth, aBitmapHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        aView.draw(canvas);
        return bitmap;
    }

    /** Load cropped drawable **/
    public static Drawable loadCroppedDrawable(String filePath, int layoutWidth, int layoutHeight,
                                               Resources res) {
        RoundedBitmapDrawable draw = null;
        // A file that cannot be decoded leaves draw as null, which is returned.
        Bitmap bitmap = loadClearBitmapForLayout(filePath, layoutWidth, layoutHeight);
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The square takes the longer side, so the whole image fits and the shorter side is
            // padded on both ends.
            int bitmapMax = Math.max(width, height);
            Rect to = new Rect();

            // Center the bitmap inside a square of the longer side
            if (width != height) {
                if (bitmapMax == width) {
                    // Example: a 400x300 bitmap gives y = 50 and a destination of (0, 50, 399,
                    // 349), centred vertically in a 400x400 square.
                    int y = (bitmapMax - height) / 2;
                    to.set(0, y, width - 1, height - 1 + y);
                } else {
                    int x = (bitmapMax - width) / 2;
                    to.set(x, 0, width - 1 + x, height - 1);
                }
            } else {
                to.set(0, 0, width - 1, height - 1);
            }
            // Source and destination both end at size minus one, so both rectangles have the same
            // size and drawing does not stretch the image.
            Rect from = new Rect(0, 0, width - 1, height - 1);
            // ARGB_8888 keeps the padding strips transparent.
            Bitmap bitmapNew = Bitmap.createBitmap(bitmapMax, bitmapMax, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmapNew);
            canvas.drawBitmap(bitmap, from, to, null);
            draw = RoundedBitmapDrawableFactory.create(res, bitmapNew);
            // The radius equals the square's side, which is more than half of it.
            draw.setCornerRadius(Math.max(width, height));
            // The drawable is built on bitmapNew, so only the source bitmap is recycled.
            bitmap.recycle();
        }
        return draw;
    }

}
