/*
 * Loads, sizes, decodes and saves business-card images. Bounds-only decodes feed getScale and
 * get2Square to pick a power-of-two inSampleSize, which loadBitmapFromFile and loadBitmapFromData
 * use for the full decode; the doThumb methods then pass the result to saveBitmapToJpeg.
 * loadJpgFile takes an image chosen through an Intent, may re-encode it into a temporary JPEG at a
 * reduced sample size, and copies its bytes into the shared card model or into Global.mJpegData,
 * depending on the mode. loadBitmap and loadBinaryBitmap read a card's stored file into the
 * model's byte arrays and hand those bytes to JNISDK, setting the front or rear binarize flag from
 * the native return code. The remaining methods cover reading files into bytes, Base64 encoding,
 * resolving and searching paths, EXIF access and converting drawables.
 */
package com.zenvetia.bcr.worldcard.utility;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.wcc.AccountManagerV110;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtility {
	/**
	 * Matches the -1 that InputStream.read returns at end of stream.
	 */
	private static final int EOF = -1;
	/**
	 * Byte cap applied in loadJpgFile: 8 * 1024 * 1024 = 8,388,608. A stream that reports more
	 * than this leaves the target field null instead of filled.
	 */
	private static final int MAX_REGCOGNITION_BYTE_SIZE = 8 * 1024 * 1024;

	/**
	 * Needs outWidth and outHeight already filled by a bounds-only decode. Using the larger ratio
	 * makes both sides fit the target box. Example: 4000x3000 into 1080x1920 gives max(3.70, 1.56)
	 * = 3.70, which rounds up to 4.
	 */
	private static int getScale(BitmapFactory.Options aOptions,
			int aScreenWidth, int aScreenHeight) {
		int getJpgWidth = aOptions.outWidth;//取原始圖片實際大小
		int getJpgHeight = aOptions.outHeight;
		float ratioWidth = (float) getJpgWidth / aScreenWidth;//原始與螢幕比例
		float ratioHeight = (float) getJpgHeight / aScreenHeight;
		float getScale = Math.max(ratioWidth, ratioHeight);//取大邊的縮放倍數
		return (int) Math.ceil(getScale);//無條件進位
	}
	/**
	 * Finds the smallest i >= 1 with 2^i >= aNumber and returns 2^(i-1). Worked values: 3 gives 2,
	 * 4 gives 2, 5 gives 4, 8 gives 4, 0 gives 1, and any negative input gives 0. An exact power
	 * of two is therefore halved rather than kept.
	 */
	private static int get2Square(int aNumber) {
		int getSquare = 0;
		if (aNumber >= 0) {//取小於aNumber的最大2的次方，最小為1
			int i = 1;
			int getValue = (int) Math.pow(2, i);
			while (getValue < aNumber) {
				getValue = (int) Math.pow(2, ++i);
			}

			getSquare = (int) Math.pow(2, i - 1);
		}
		return getSquare;
	}

	//載入相片儲存路徑
	public static byte[] getPhotoFileFromPath(Context aContext, String aFilePath) throws IOException {
		// Returns null when the path does not exist. Otherwise the array length is taken from the
		// stream's available() count before reading, and the read bytes are returned.
		byte[] ptrPhoto = null;
		File ptrInputFile = new File(aFilePath);
		if (ptrInputFile != null && ptrInputFile.exists()) {
			InputStream ptrInputStream = new FileInputStream(aFilePath);
			if (ptrInputStream != null) {//將圖片讀取byte存入空間
				ptrPhoto = new byte[ptrInputStream.available()];
				if (ptrPhoto != null) {
					while (ptrInputStream.available() > 0) {
						if (ptrInputStream.read(ptrPhoto) != EOF) {
							continue;
						} else
							break;
					}
				}
				ptrInputStream.close();//關閉
			}
		}
		return ptrPhoto;//返回image位元
	}
	
	/**
	 * Multiplies the EXIF width and length tags and raises the result to at least 1280 * 990 =
	 * 1,267,200. For example, 800x600 returns 1,267,200 and 4000x3000 returns 12,000,000. A
	 * missing file returns 0, and so does a missing or non-numeric tag, because Integer.valueOf
	 * then throws NumberFormatException.
	 */
	public static int getWHFormJpg(String aFilePath) {
		File ptrImageFile = new File(aFilePath);
		if (ptrImageFile != null && ptrImageFile.exists()) {
			try {
				ExifInterface ptrExif = new ExifInterface(aFilePath);
				if (ptrExif != null) {
					int getMin = 1280 * 990;
					int getWidth = Integer.valueOf(ptrExif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
					int getHeight = Integer.valueOf(ptrExif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
					int getMax = getWidth * getHeight;
					getMax = getMax < getMin ? getMin : getMax;
					return getMax;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * Returns the same sample size that loadBitmapFromFile would use. For a missing file getScale
	 * stays 1, and get2Square(1) yields 1.
	 */
	public static int getBitmapScaleFromFile(String aFilePath,
			int aScreenWidth, int aScreenHeight) throws Exception {
		int getScale = 1;
		File ptrImageFile = new File(aFilePath);
		if (ptrImageFile != null && ptrImageFile.exists()) {
			BitmapFactory.Options getOptions = new BitmapFactory.Options();
			getOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(aFilePath, getOptions);
			getScale = BitmapUtility.getScale(getOptions, aScreenWidth,
					aScreenHeight);//求縮放倍數
		}
		return BitmapUtility.get2Square(getScale);
	}

	/**
	 * The data counterpart of getBitmapScaleFromFile. Null data keeps getScale at 1, so the result
	 * is 1.
	 */
	public static int getBitmapScaleFromData(byte[] aData, int aScreenWidth,
			int aScreenHeight) throws Exception {
		int getScale = 1;
		if (aData != null) {
			BitmapFactory.Options getOptions = new BitmapFactory.Options();
			getOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(aData, 0, aData.length, getOptions);
			getScale = BitmapUtility.getScale(getOptions, aScreenWidth,
					aScreenHeight);
		}
		return BitmapUtility.get2Square(getScale);

	}
 	//由path(SdCard)內抓bitmap
	public static Bitmap loadBitmapFromFile(String aFilePath, int aScreenWidth,
			int aScreenHeight) throws Exception {
		Bitmap ptrBitmap = null;
		File ptrImageFile = new File(aFilePath);//取圖片路徑
		if (ptrImageFile != null && ptrImageFile.exists()) {
			BitmapFactory.Options getOptions = new BitmapFactory.Options();//图片解析相关配置的
			getOptions.inJustDecodeBounds = true;//返回图片的信息，而并不实际加载任何图片内存
			// The first pass only fills the bounds. The same Options object is then reused with
			// inJustDecodeBounds cleared, so inSampleSize carries into the real decode. Example:
			// 4000x3000 into 1080x1920 gives a scale of 4 and an inSampleSize of 2, which decodes
			// to about 2000x1500. A missing file returns null.
			BitmapFactory.decodeFile(aFilePath, getOptions);
			int getScale = getScale(getOptions, aScreenWidth, aScreenHeight);//求縮小比例
			getOptions.inSampleSize = get2Square(getScale);//縮小倍數
			getOptions.inJustDecodeBounds = false;//加載圖片到內存
			ptrBitmap = BitmapFactory.decodeFile(aFilePath, getOptions);
		}
		return ptrBitmap;
	}
 	//由data內抓bitmap
	public static Bitmap loadBitmapFromData(byte[] aData, int aScreenWidth,
			int aScreenHeight) throws Exception {
		Bitmap ptrBitmap = null;

		BitmapFactory.Options getOptions = new BitmapFactory.Options();
		getOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(aData, 0, aData.length, getOptions);
		// A non-positive target width or height skips scaling, so the bitmap decodes at full size.
		// aData must be non-null, because its length is read before any check.
		getOptions.inSampleSize = 1;
		if (aScreenWidth > 0 && aScreenHeight > 0) {
			int getScale = getScale(getOptions, aScreenWidth, aScreenHeight);
			getOptions.inSampleSize = get2Square(getScale);
		}

		getOptions.inJustDecodeBounds = false;
		ptrBitmap = BitmapFactory.decodeByteArray(aData, 0, aData.length,
				getOptions);

		return ptrBitmap;
	}
	//載入儲存路徑
	public static boolean loadBitmap(Context aContext, WCXF_CardModel aCardModel, boolean aIsRear) {
		// Builds the path from the card ID in the bitmap storage directory, adding "Rear" for the
		// back side. Returns true once the file is read into mBinaryBitmapFront or
		// mBinaryBitmapRear. Returns false for a null model, a missing file or an IOException.
		if (aCardModel != null) {
			String getBitmapFilePath = CommonUtility.getStorageBitmapDirectory(aContext) + File.separator + aCardModel.mWCCardInfo.mCardID;
			if (aIsRear) {
				getBitmapFilePath = CommonUtility.getStorageBitmapDirectory(aContext) + File.separator + aCardModel.mWCCardInfo.mCardID + "Rear";
			}
			File getFile = new File(getBitmapFilePath);
			if (getFile != null && getFile.exists()) {//建立bitmap空間
				// The target array is sized from File.length() cast to int and assigned to the
				// model before the stream opens.
				int getSize = (int) getFile.length();
				if (aIsRear) {
					aCardModel.mWCCardRecogInfo.mBinaryBitmapRear = new byte[getSize];
				} else {
					aCardModel.mWCCardRecogInfo.mBinaryBitmapFront = new byte[getSize];
				}
				try {
					FileInputStream getFileStream = new FileInputStream(getFile);//讀取儲存路徑Bitmap
					if (aIsRear) {
						getFileStream.read(aCardModel.mWCCardRecogInfo.mBinaryBitmapRear);
					} else {
						getFileStream.read(aCardModel.mWCCardRecogInfo.mBinaryBitmapFront);
					}
					getFileStream.close();
					return true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	 //複製bitmap
	public static void copyFile(File src, File dst) throws IOException {
		// Copies in 1 KB chunks and creates or truncates dst. The loop ends at the first read that
		// returns 0 or -1.
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}
	//載入bitmap
	public static int loadBinaryBitmap(Context aContext, WCXF_CardModel aCardModel, boolean aIsRear) {
		int getRtnCode;

		// A stored file takes priority over the raw card image. The side's binarize flag is
		// cleared before each native call, so a failed call leaves it false.
		if (loadBitmap(aContext, aCardModel, aIsRear)) {
			if (aIsRear) {
				aCardModel.mWCCardRecogInfo.mIsRearBinarize = false;
				getRtnCode = JNISDK.LoadBinaryBitmap(aCardModel.mWCCardRecogInfo.mBinaryBitmapRear);
			} else {
				aCardModel.mWCCardRecogInfo.mIsFrontBinarize = false;
				getRtnCode = JNISDK.LoadBinaryBitmap(aCardModel.mWCCardRecogInfo.mBinaryBitmapFront);
			}

			// Here only a return code of exactly 0 marks the side as binarized and rotates it by
			// that side's image direction.
			if (getRtnCode == 0) {
				if (aIsRear) {
					aCardModel.mWCCardRecogInfo.mIsRearBinarize = true;
					JNISDK.RotateBinarize(aCardModel.mWCCardRecogInfo.mCardImageRearDirection);
				} else {
					aCardModel.mWCCardRecogInfo.mIsFrontBinarize = true;
					JNISDK.RotateBinarize(aCardModel.mWCCardRecogInfo.mCardImageFrontDirection);
				}
			}
		} else {
			/**
			 * colorspace = 3 ==>2值化彩色
			 * colorspace = 7 ==>2值化灰階
			 */
			if (aIsRear) {
				// Without a stored file, CreateBinarize works from the raw card image, colour
				// space 3 and the side's kernel ratio.
				aCardModel.mWCCardRecogInfo.mIsRearBinarize = false;
				getRtnCode = JNISDK.CreateBinarize(aCardModel.mWCCardRecogInfo.mCardImageRear, (byte) 3, aCardModel.mWCCardRecogInfo.mKerenlRearRatio);
			} else {
				aCardModel.mWCCardRecogInfo.mIsFrontBinarize = false;
				getRtnCode = JNISDK.CreateBinarize(aCardModel.mWCCardRecogInfo.mCardImageFront, (byte) 3, aCardModel.mWCCardRecogInfo.mKerenlFrontRatio);
			}

			// On this path any non-negative code counts as success, unlike the == 0 test above.
			// The native code is returned to the caller either way.
			if (getRtnCode >= 0) {
				if (aIsRear) {
					aCardModel.mWCCardRecogInfo.mIsRearBinarize = true;
				} else {
					aCardModel.mWCCardRecogInfo.mIsFrontBinarize = true;
				}
			}
		}
		return getRtnCode;
	}
	//選擇名片成功後裁切名片並將資訊放入model內
	public static boolean loadJpgFile(Activity aActivity, Intent aIntentData, int aMode) {
		// The three scale constants are inSampleSize values, and the two RES constants are
		// pixel-count thresholds. The SEP codes choose which field receives the image bytes.
		final int MAX_FOR_JPG = 1;
		final int NORMAL_FOR_JPG = 2;
		final int MIN_FOR_JPG = 4;
		
		final int MAX_FOR_JPG_RES = 4500000;
		final int NORMAL_FOR_JPG_RES = 14500000;
		final int NORMAL_JPG_WIDTH_MAX = 2048;

		final int RECOG_IMPORT_FRONT_SEP = 1000;
		final int RECOG_IMPORT_BACK_SEP = 1001;
		final int RECOG_IMPORT_FRONT_BACK_SEP = 1003;
		Log.d("20180309traceLog", "d onActivityResult" );
		// A null data Uri skips the whole import and still returns true.
		Uri getUri = aIntentData.getData();
		if (getUri != null) {
			// getFilePathFromUri returns "" when a content query yields no row. The bounds decode
			// then fails, and the size check below rejects the image.
			String getFileName = getFilePathFromUri(aActivity.getContentResolver(), getUri);//得到getFileName = mnt/sdcard/DICM/Camera/*.jpg
			BitmapFactory.Options getOptions = new BitmapFactory.Options();
			getOptions.inSampleSize = 1;
			getOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(getFileName, getOptions);//為了讀取圖片大小少量解析
			int getJpgWidth = 0, getJpgHeight = 0, getJpgResolution = 0, getScale = 0, limit = 0;
			if (getOptions != null) {
				getJpgWidth = getOptions.outWidth;//存入Bitmap大小
				getJpgHeight = getOptions.outHeight;
			}
			Log.d("20180309traceLog", "e onActivityResult" );
			// A width or height of 0 or -1 means the bounds decode failed, so the import stops here
			// before any model is touched.
			if (getJpgWidth <= 0 || getJpgHeight <= 0) {
				Toast.makeText(aActivity, aActivity.getResources().getString(R.string.image_preview_load_businesscard_failed) + "\n" + aActivity.getResources().getString(R.string.image_preview_load_jpg_failed), Toast.LENGTH_LONG).show();
				return false;
			}
			// Examples of the thresholds below: 2000x2000 = 4,000,000 gives scale 1, 3000x4000 =
			// 12,000,000 gives 2, and 4000x6000 = 24,000,000 gives 4. Front-only import also
			// rejects images whose longer side is 500 pixels or less.
			getJpgResolution = getJpgWidth * getJpgHeight;	//依圖片解析度決定縮小倍數
			limit = getJpgWidth>getJpgHeight?getJpgWidth:getJpgHeight;
			if(aMode == RECOG_IMPORT_FRONT_SEP){
				int limitnub = 500;
				if(limit <= limitnub) {//如果圖片長邊小於limitnub
					Log.d("20180309traceLog", "f onActivityResult" );
					Toast.makeText(aActivity, aActivity.getResources().getString(R.string.image_preview_businesscard_too_small) + "\n" + aActivity.getResources().getString(R.string.image_preview_load_jpg_failed), Toast.LENGTH_LONG).show();
					return false;
				}
			}

			if (getJpgResolution <= MAX_FOR_JPG_RES) {
				getScale = MAX_FOR_JPG;
			} else if (getJpgResolution <= NORMAL_FOR_JPG_RES) {
				getScale = NORMAL_FOR_JPG;
			} else {
				getScale = MIN_FOR_JPG;
			}

			getOptions = new BitmapFactory.Options();
			getOptions.inSampleSize = getScale;//(Optional)意思是按該變數的倍數進行縮小，大於1才縮小。
			getOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(getFileName, getOptions);
			// The product uses the original width, the height sampled at getScale, and a factor of
			// 3. It is compared with 2048 * 1024 = 2,097,152. Example: 1000x700 at scale 1 gives
			// 1000 * 700 * 3 = 2,100,000, which exceeds the limit, so the scale becomes 4.
			getJpgResolution = getJpgWidth * getOptions.outHeight * 3;//超過2MB(2 * 1024 * 1024 = 2097152)則使用最小比例
			if (getJpgResolution > (NORMAL_JPG_WIDTH_MAX * 1024)) {
				getScale = MIN_FOR_JPG;
			}
			
			// At any scale above 1, the image is decoded at that sample size and re-encoded at
			// quality 100 into a fixed-name temporary JPEG, after deleting any earlier copy. The
			// read below uses that file; at scale 1 the original Uri stream is read unchanged.
			if (getScale > 1) {//轉換圖片
				getOptions = new BitmapFactory.Options();
				getOptions.inSampleSize = getScale;
				getOptions.inJustDecodeBounds = false;
				getOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap getBitmap = BitmapFactory.decodeFile(getFileName, getOptions);

				String getFloderPath = CommonUtility.getStorageTmpDirectory(aActivity) + File.separator;
				String getOrgFilePath = getFloderPath + "0000000000000000.jpg";
				File getOrgFile = new File(getOrgFilePath);
				if (getOrgFile != null && getOrgFile.exists()) {
					getOrgFile.delete();
				}

				FileOutputStream getFOS = null;
				try {
					getFOS = new FileOutputStream(getOrgFilePath);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				if (getFOS != null) {
					getBitmap.compress(Bitmap.CompressFormat.JPEG, 100, getFOS);
					try {
						getFOS.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}

				getBitmap.recycle();//回收bitmap
			}

			// The shared card model is created only when the global list is empty, with its owner
			// taken from the account manager. Otherwise the current model is reused, so repeated
			// imports write into the same object.
			if (Global.mCardModel.size() == 0) {
				CommonUtility.initCardModel();
				CommonUtility.getCardModel().mWCCardInfo.mOwnerName = AccountManagerV110.getInstance(aActivity).getOldAccountName();
			}
			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();//搬到ptrCardModel
			
			// The front and back modes record the original, unsampled dimensions and reset that
			// side's kernel ratio to 1. The other modes leave dimensions untouched.
			if (aMode == RECOG_IMPORT_FRONT_SEP) {
				ptrCardModel.mWCCardRecogInfo.mCardImageFrontWidth = getJpgWidth;
				ptrCardModel.mWCCardRecogInfo.mCardImageFrontHeight = getJpgHeight;
				ptrCardModel.mWCCardRecogInfo.mKerenlFrontRatio = 1;
			} else if (aMode == RECOG_IMPORT_BACK_SEP) {
				ptrCardModel.mWCCardRecogInfo.mCardImageBackWidth = getJpgWidth;
				ptrCardModel.mWCCardRecogInfo.mCardImageBackHeight = getJpgHeight;
				ptrCardModel.mWCCardRecogInfo.mKerenlRearRatio = 1;
			}


			try {
				InputStream ptrInputStream = null;
				if (getScale > 1) {//圖片轉換後複製貼上
					String getOrgFilePath = CommonUtility.getStorageTmpDirectory(aActivity) + File.separator + "0000000000000000.jpg";
					ptrInputStream = new FileInputStream(getOrgFilePath);
				} else {
					ptrInputStream = aActivity.getContentResolver().openInputStream(getUri);
				}
				// Each branch sizes its array from available() and fills it with readInto only if
				// that count is within MAX_REGCOGNITION_BYTE_SIZE. Otherwise the field is set to
				// null, so readers must handle null. Front mode also stamps the creation time,
				// mode 1003 writes Global.mJpegData, and any other mode fills mPhotoImage.
				if (ptrInputStream != null) {//將bitmap byte出來
					if (aMode == RECOG_IMPORT_FRONT_SEP) {
						ptrCardModel.mWCCardRecogInfo.mCardImageFront = new byte[ptrInputStream.available()];
						ptrCardModel.mWCCardInfo.mCreateTime = CommonUtility.getBuildDateInfo();
						if (ptrInputStream.available() <= MAX_REGCOGNITION_BYTE_SIZE) {
							readInto(ptrInputStream, ptrCardModel.mWCCardRecogInfo.mCardImageFront);
						} else {
							ptrCardModel.mWCCardRecogInfo.mCardImageFront = null;
						}
					} else if (aMode == RECOG_IMPORT_BACK_SEP) {
						ptrCardModel.mWCCardRecogInfo.mCardImageRear = new byte[ptrInputStream.available()];
						if (ptrInputStream.available() <= MAX_REGCOGNITION_BYTE_SIZE) {
							readInto(ptrInputStream, ptrCardModel.mWCCardRecogInfo.mCardImageRear);
						} else {
							ptrCardModel.mWCCardRecogInfo.mCardImageRear = null;
						}
					} else if (aMode == RECOG_IMPORT_FRONT_BACK_SEP) {
						Global.mJpegData = new byte[ptrInputStream.available()];
						if (ptrInputStream.available() <= MAX_REGCOGNITION_BYTE_SIZE) {
							readInto(ptrInputStream, Global.mJpegData);
						} else {
							Global.mJpegData = null;
						}
					} else {
						ptrCardModel.mWCCardInfo.mPhotoImage = new byte[ptrInputStream.available()];
						if (ptrInputStream.available() <= MAX_REGCOGNITION_BYTE_SIZE) {
							readInto(ptrInputStream, ptrCardModel.mWCCardInfo.mPhotoImage);
						} else {
							ptrCardModel.mWCCardInfo.mPhotoImage = null;
						}
					}
					ptrInputStream.close();
				}
				
				// The temporary JPEG is removed here after a successful read, and again in the
				// catch block, so neither path leaves it behind.
				if (getScale > 1) {
					String getOrgFilePath = CommonUtility.getStorageTmpDirectory(aActivity) + File.separator + "0000000000000000.jpg";
					File getOrgFile = new File(getOrgFilePath);
					if (getOrgFile != null && getOrgFile.exists()) {
						getOrgFile.delete();
					}
				}
			} catch (IOException e) {
				// An IOException removes the temporary file, shows a load-failure toast and
				// returns false. Model fields assigned before the failure keep their new values.
				if (getScale > 1) {
					String getOrgFilePath = CommonUtility.getStorageTmpDirectory(aActivity) + File.separator + "0000000000000000.jpg";
					File getOrgFile = new File(getOrgFilePath);
					if (getOrgFile != null && getOrgFile.exists()) {
						getOrgFile.delete();
					}
				}
				Log.d("20180309traceLog", "g onActivityResult" );
				e.printStackTrace();
				Toast.makeText(aActivity, aActivity.getResources().getString(R.string.image_preview_load_businesscard_failed), Toast.LENGTH_LONG).show();
				return false;
			}
		}
		Log.d("20180309traceLog", "h onActivityResult" );
		return true;
	}

    /**
     * Returns null when the file cannot be read. Base64.DEFAULT wraps the output with line breaks.
     */
    public static String readFileToBase64(String path) {
        File file = new File(path);
        byte[] bytes = null;
        try {
            bytes = BitmapUtility.readFileToByteArray(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bytes == null) return null;
        return Base64.encodeToString(bytes,Base64.DEFAULT);
    }

    /**
     * The checks run in this order: existence, directory, readability. The exception message
     * therefore names the first condition that failed.
     */
    public static FileInputStream openInputStream(File file) throws IOException {
        if (!file.exists()) {
            throw new FileNotFoundException("File '" + file + "' does not exist");
        } else if (file.isDirectory()) {
            throw new IOException("File '" + file + "' exists but is a directory");
        } else if (!file.canRead()) {
            throw new IOException("File '" + file + "' cannot be read");
        } else {
            return new FileInputStream(file);
        }
    }

    /**
     * The expected size comes from file.length() cast to int, and toByteArray requires exactly
     * that many bytes.
     */
    public static byte[] readFileToByteArray(File file) throws IOException {
        InputStream in = openInputStream(file);
        return toByteArray(in, (int) file.length());
    }

    /**
     * Loops because a single read may return fewer bytes than requested. For example, size 10 with
     * reads of 6 and then 4 ends at offset 10. A negative size throws IllegalArgumentException and
     * zero returns an empty array; both close the input first. A stream that ends early throws
     * IOException reporting both counts.
     */
    public static byte[] toByteArray(InputStream input, int size) throws IOException {
        byte[] data;
        if (size < 0) {
            input.close();
            throw new IllegalArgumentException("Size must be equal or greater than zero: " + size);
        } else if (size == 0) {
            input.close();
            return new byte[0];
        } else {
            data = new byte[size];
            int offset = 0;

            int readed;
            while (offset < size && (readed = input.read(data, offset, size - offset)) != -1) {
                offset += readed;
            }

            if (offset != size) {
                throw new IOException("Unexpected readed size. current: " + offset + ", excepted: " + size);
            } else {
                input.close();
                return data;
            }
        }
    }
	
	/**
	 * Searches depth-first in listFiles order and descends into each subdirectory as it is met.
	 * Returns the path of the first regular file whose name contains aFileName as a substring.
	 * Returns null when nothing matches or the directory cannot be listed.
	 */
	public static String walkDirectoryRecursivelySearchingForFile(String aFileName, File aFileDir) {

	    String getPattern = aFileName;
	    File[] getListFile = aFileDir.listFiles();
	    if (getListFile != null)
	    {
	    	for (int i = 0; i < getListFile.length; i++) {
				if (getListFile[i].isDirectory()) {

					String str = walkDirectoryRecursivelySearchingForFile(aFileName, getListFile[i]);
					if (str != null) {
						return str;
					}
				} else {

					if (getListFile[i].getName().contains(getPattern)) {
						return getListFile[i].getPath();
					}
				}
			}
	    }
	    return null;
	}

	/**
	 * Fills aBuffer from its start until it is full, the stream reports nothing more available, or
	 * the stream ends.
	 */
	private static void readInto(InputStream aStream, byte[] aBuffer) throws IOException {
		// The offset advances by each read count, so successive reads append. Any bytes past the
		// last read keep their zero value.
		int getOffset = 0;
		while (aStream.available() > 0 && getOffset < aBuffer.length) {
			int getRead = aStream.read(aBuffer, getOffset, aBuffer.length - getOffset);
			if (getRead == EOF)
				break;
			getOffset += getRead;
		}
	}

	public static String getFilePathFromUri(ContentResolver aContentResolver,
			Uri aUri) {
		// For content Uris this is the DATA column of the first row, and it stays "" when the
		// cursor is null, the column is absent or there are no rows. Other schemes return
		// Uri.getPath(). The cursor is closed in finally.
		String getFileName = "";
		if ("content".equals(aUri.getScheme())) {
			String[] projection = { Images.ImageColumns.DATA };
			Cursor getCursor = aContentResolver.query(aUri, projection, null,
					null, null);
			if (getCursor != null) {
				try {
					int column_index = getCursor
							.getColumnIndex(Images.ImageColumns.DATA);
					if (column_index >= 0 && getCursor.moveToFirst()) {
						getFileName = getCursor.getString(column_index);
					}
				} finally {
					getCursor.close();
				}
			}
		} else {
			getFileName = aUri.getPath();
		}
		return getFileName;
	}
	
	public static ExifInterface showExifInfo(ContentResolver aContentResolver, Uri aUri)
	{
		ExifInterface ptrExif = null;
        String ptrFileName = getFilePathFromUri(aContentResolver, aUri);
        // A null path is treated as "", so the suffix test runs without a null check. The suffix
        // match ignores case, so .jpg, .JPG, .jpeg and .JPEG are all accepted.
        String getFileName = ptrFileName == null ? "" : ptrFileName.toUpperCase();
        if (getFileName.endsWith(".JPG") || getFileName.endsWith(".JPEG")) {
        	try {
				// Any other extension, or an IOException here, makes the method return null.
				ptrExif = new ExifInterface(ptrFileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        return ptrExif;
	}

	public static void doThumbForFile(Context aContext, String aFilePath,
			String aCardID) throws Exception {
		// Nothing is written unless the storage check passes. The target size comes from dimension
		// resources truncated to int. Exceptions from decoding propagate to the caller here,
		// whereas the data variants catch and print them.
		if (CommonUtility.hasStorageOnSDCard(aContext, true)) {
			int getDefaultWidth = (int) aContext.getResources().getDimension(
					R.dimen.cardholder_default_image_width);
			int getDefaultHeight = (int) aContext.getResources().getDimension(
					R.dimen.cardholder_default_image_height);
			Bitmap getBitmap = loadBitmapFromFile(aFilePath, getDefaultWidth,
					getDefaultHeight);
			if (getBitmap != null) {
				String getDirectory = CommonUtility
						.getThumbCardDirectory(aContext)
						+ File.separator;
				String getFileName = aCardID + "_thumb.jpg";
				// Writes <cardID>_thumb.jpg into the thumbnail directory, replacing any existing
				// file. The decoded bitmap is then recycled because this method owns it.
				saveBitmapToJpeg(aContext, getBitmap, getDirectory, getFileName);
				getBitmap.recycle();
			}
		}
	}
	public static void doThumbForDataForBatch(Context aContext, String aDirectory, String aCardID) {
		if (CommonUtility.hasStorageOnSDCard(aContext, true)) {
			int getDefaultWidth = (int) aContext.getResources().getDimension(
					R.dimen.cardholder_default_image_width);
			int getDefaultHeight = (int) aContext.getResources().getDimension(
					R.dimen.cardholder_default_image_height);
			try {
				// The source image is <aDirectory>/<cardID>Front.jpg; a missing file makes
				// loadBitmapFromFile return null, so nothing is saved.
				String getOrgFileName = aDirectory + File.separator + aCardID + "Front.jpg";
				Bitmap getBitmap = loadBitmapFromFile(getOrgFileName, getDefaultWidth, getDefaultHeight);
				if (getBitmap != null) {
					String getDirectory = CommonUtility.getThumbCardDirectory(aContext) + File.separator;
					String getFileName = aCardID + "_thumb.jpg";
					saveBitmapToJpeg(aContext, getBitmap, getDirectory, getFileName);
					getBitmap.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}
	public static void doThumbForData(Context aContext, byte[] aData,
			String aCardID) {
		if (CommonUtility.hasStorageOnSDCard(aContext, true)) {
			int getDefaultWidth = (int) aContext.getResources().getDimension(
					R.dimen.cardholder_default_image_width);
			int getDefaultHeight = (int) aContext.getResources().getDimension(
					R.dimen.cardholder_default_image_height);
			try {
				// A null aData throws inside loadBitmapFromData, and the catch below prints it, so
				// no thumbnail is written.
				Bitmap getBitmap = loadBitmapFromData(aData, getDefaultWidth, getDefaultHeight);
				if (getBitmap != null) {
					String getDirectory = CommonUtility.getThumbCardDirectory(aContext) + File.separator;
					String getFileName = aCardID + "_thumb.jpg";
					saveBitmapToJpeg(aContext, getBitmap, getDirectory, getFileName);
					getBitmap.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void doThumbForBitmap(Context aContext, Bitmap aBitmap,
			String aCardID) {
		// Saves the given bitmap without scaling and does not recycle it, so the caller keeps
		// ownership.
		if (CommonUtility.hasStorageOnSDCard(aContext, true) && aBitmap != null) {
			String getDirectory = CommonUtility.getThumbCardDirectory(aContext)
					+ File.separator;
			String getFileName = aCardID + "_thumb.jpg";
			saveBitmapToJpeg(aContext, aBitmap, getDirectory, getFileName);
		}
	}

	public static boolean saveBitmapToJpeg(Context aContext, Bitmap aBitmap,
			String aDirectory, String aFileName) {
		boolean mordifySuccess = false;
		File getDirectory = new File(aDirectory);
		// Creates the directory when it is missing. Returns false if it can neither be found nor
		// created.
		if (getDirectory.isDirectory() || getDirectory.mkdirs()) {
			try {
				File getFile = new File(aDirectory, aFileName);
				if (getFile != null) {
					// An existing file is deleted first so createNewFile can succeed. If
					// createNewFile still returns false, the method returns false straight away.
					if (getFile.exists()) {
						getFile.delete();
					}
					if (getFile.createNewFile()) {
						OutputStream getOutputStream = new FileOutputStream(
								getFile);
						aBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								getOutputStream);
						getOutputStream.flush();
						getOutputStream.close();
					}
					else
					{
						return false;
					}
				}
				mordifySuccess = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mordifySuccess;
	}

	public static Bitmap drawableToBitmap(Drawable aDrawable)
	{
		Bitmap ptrBitmap = null;
		// Uses ARGB_8888 unless the drawable reports itself opaque, in which case RGB_565 is used.
		Bitmap.Config config = (aDrawable != null && aDrawable.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
		// Returns null for a null drawable or a non-positive intrinsic size, such as a drawable
		// with no intrinsic dimensions. Drawing changes the drawable's own bounds to its intrinsic
		// size.
		if (aDrawable != null && aDrawable.getIntrinsicWidth() > 0 && aDrawable.getIntrinsicHeight() > 0)
		{
			ptrBitmap = Bitmap.createBitmap(aDrawable.getIntrinsicWidth(), aDrawable.getIntrinsicHeight(), config);
			if (ptrBitmap != null)
			{
				Canvas ptrCanvas = new Canvas(ptrBitmap);
				if (ptrCanvas != null)
				{
					aDrawable.setBounds(0, 0, aDrawable.getIntrinsicWidth(), aDrawable.getIntrinsicHeight());
					aDrawable.draw(ptrCanvas);
				}
			}
		}
		return ptrBitmap;
	}

}
