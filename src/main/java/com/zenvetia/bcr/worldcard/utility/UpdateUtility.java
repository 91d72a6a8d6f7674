/*
 * Manages the recognition data files kept in the app's data directory. copyDatabasebyLang copies
 * bundled raw resources there, checkIsDatabaseExist reports whether a fixed set of them is
 * present, and deleteDatabase removes that same set. copyRawToDevice writes a file only when it
 * does not already exist, joining up to three raw resources in order through copyFile, and it
 * deletes a partly written file after a read or write failure so that a later copy tries again.
 * Running deleteDatabase and then copyDatabasebyLang rewrites the deleted files, while
 * copyDatabasebyLang alone fills in only missing ones.
 */
package com.zenvetia.bcr.worldcard.utility;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.zenvetia.bcr.worldcard.cloud.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UpdateUtility {

	/**
	 * Widens available blocks and block size to long before multiplying so large partitions do not
	 * overflow; for example, 1,000,000 blocks of 4096 bytes gives 4,096,000,000 bytes, which is
	 * above the int maximum.
	 */
	public static  long getRomAvailableSpace(){  
         File data = Environment.getDataDirectory();  
         StatFs sf = new StatFs(data.getPath());  
         long getAvailableBlock = sf.getAvailableBlocks();
         long getBlockSize = sf.getBlockSize();  
         return getAvailableBlock * getBlockSize;  
	}
	
	private static boolean IsExist(String aFilename) {
		File getFile = new File(aFilename);
		return getFile.exists();
	}
	
	
	/**
	 * Checks the names one at a time under dataDir and returns false at the first missing one, so
	 * true means every listed name exists; it does not examine contents or sizes, and the list
	 * matches the one deleteDatabase removes.
	 */
	public static boolean checkIsDatabaseExist(Context aContext) {
		
		String packagePath = aContext.getApplicationInfo().dataDir + File.separator;
		
		String getFileName = "";
		getFileName = packagePath + "dict_eng.dat";
		if(IsExist(getFileName) == false)
			return false;
		getFileName = packagePath + "engdict.dat";
		if(IsExist(getFileName) == false)
			return false;
		getFileName = packagePath + "ppkkc.dat";
		if(IsExist(getFileName) == false)
			return false; 
		getFileName = packagePath + "bphrase1.gbk";
		if(IsExist(getFileName) == false)
			return false; 
		getFileName = packagePath + "cocr_sim";
		if(IsExist(getFileName) == false)
			return false; 
		getFileName = packagePath + "phgb.dat";
		if(IsExist(getFileName) == false)
			return false; 
		getFileName = packagePath + "bphrase1.big";
		if(IsExist(getFileName) == false)
			return false; 
		getFileName = packagePath + "phb5.dat";
		if(IsExist(getFileName) == false)
			return false;  
		getFileName = packagePath + "phceng.dat";
		if(IsExist(getFileName) == false)
			return false; 
		
		getFileName = packagePath + "cocr_trad";
		if(IsExist(getFileName) == false)
			return false; 
		getFileName = packagePath + "dict_weu.dat";
		if(IsExist(getFileName) == false)
			return false; 
		getFileName = packagePath + "eupdict.dat";
		if(IsExist(getFileName) == false)
			return false; 
		
		getFileName = packagePath + "bphrase1.ksc";
		if(IsExist(getFileName) == false)
			return false;  
		getFileName = packagePath + "kocr";
		if(IsExist(getFileName) == false)
			return false; 
		getFileName = packagePath + "phceng.dat";
		if(IsExist(getFileName) == false)
			return false; 
		getFileName = packagePath + "phks.dat";
		if(IsExist(getFileName) == false)
			return false; 
		
		getFileName = packagePath + "bphrase1.jap";
		if(IsExist(getFileName) == false)
			return false; 
		getFileName = packagePath + "jocr";
		if(IsExist(getFileName) == false)
			return false; 
		getFileName = packagePath + "jocra";
		if(IsExist(getFileName) == false)
			return false; 
		getFileName = packagePath + "phjeng.dat";
		if(IsExist(getFileName) == false)
			return false; 
		getFileName = packagePath + "phjp.dat";
		if(IsExist(getFileName) == false)
			return false;  
		
		getFileName = packagePath + "surname.dat";
		if(IsExist(getFileName) == false)
			return false;  
		return true;
	}
	
	/**
	 * Removes three fixed files from dataDir and ignores each delete result, so a file that cannot
	 * be deleted stays without any signal to the caller.
	 */
	public static void deletePaymentFile(Context aContext)
	{
		
		String getFileName = "";
		getFileName = aContext.getApplicationInfo().dataDir + "/lite.dat";
		IsDelete(getFileName);
		getFileName = aContext.getApplicationInfo().dataDir + "/lite2.dat";
		IsDelete(getFileName);
		getFileName = aContext.getApplicationInfo().dataDir + "/code.dat";
		IsDelete(getFileName);
	}
	
	/**
	 * Deletes exactly the names that checkIsDatabaseExist checks, ignoring each result; once these
	 * deletions succeed, that check returns false and copyDatabasebyLang writes the files again
	 * because they no longer exist.
	 */
	public static void deleteDatabase(Context aContext)
	{
		String getFileName = "";
		getFileName = aContext.getApplicationInfo().dataDir + "/dict_eng.dat";
		IsDelete(getFileName);
		getFileName = aContext.getApplicationInfo().dataDir + "/engdict.dat";
		IsDelete(getFileName);
		getFileName = aContext.getApplicationInfo().dataDir + "/ppkkc.dat";
		IsDelete(getFileName);
		getFileName = aContext.getApplicationInfo().dataDir + "/bphrase1.gbk";
		IsDelete(getFileName);
		getFileName = aContext.getApplicationInfo().dataDir + "/cocr_sim";
		IsDelete(getFileName);
		getFileName = aContext.getApplicationInfo().dataDir + "/phgb.dat";
		IsDelete(getFileName);
		getFileName = aContext.getApplicationInfo().dataDir + "/bphrase1.big";
		IsDelete(getFileName);
		getFileName = aContext.getApplicationInfo().dataDir + "/phb5.dat";
		IsDelete(getFileName);
		getFileName = aContext.getApplicationInfo().dataDir + "/phceng.dat";
		IsDelete(getFileName);
		
		getFileName = aContext.getApplicationInfo().dataDir + "/cocr_trad";
		IsDelete(getFileName);
		getFileName = aContext.getApplicationInfo().dataDir + "/dict_weu.dat";
		IsDelete(getFileName);
		getFileName = aContext.getApplicationInfo().dataDir + "/eupdict.dat";
		IsDelete(getFileName);
		getFileName = aContext.getApplicationInfo().dataDir + "/bphrase1.ksc";
		IsDelete(getFileName);
		getFileName = aContext.getApplicationInfo().dataDir + "/kocr";
		IsDelete(getFileName);
		getFileName = aContext.getApplicationInfo().dataDir + "/phceng.dat";
		IsDelete(getFileName);
		getFileName = aContext.getApplicationInfo().dataDir + "/phks.dat";
		IsDelete(getFileName);
		
		getFileName = aContext.getApplicationInfo().dataDir + "/bphrase1.jap";
		IsDelete(getFileName);
		getFileName = aContext.getApplicationInfo().dataDir + "/jocr";
		IsDelete(getFileName);
		getFileName = aContext.getApplicationInfo().dataDir + "/jocra";
		IsDelete(getFileName);
		getFileName = aContext.getApplicationInfo().dataDir + "/phjeng.dat";
		IsDelete(getFileName);
		getFileName = aContext.getApplicationInfo().dataDir + "/phjp.dat";
		IsDelete(getFileName);
		getFileName = aContext.getApplicationInfo().dataDir + "/surname.dat";
		IsDelete(getFileName);
	}
	
	/**
	 * Treats an absent file as already deleted and returns true; otherwise it returns
	 * File.delete's result, so false means the file is still there.
	 */
	public static boolean IsDelete(String aFileName) {
		File getFile = new File(aFileName);
		if (getFile.exists()) {
			return getFile.delete();
		} else {
			return true;
		}
	}
	/**
	 * Appends one raw resource to the caller's stream in 2048-byte chunks and closes only the
	 * input, leaving the output open so that copyRawToDevice can append further parts. Any
	 * exception is rethrown as a RuntimeException, which copyRawToDevice catches in order to
	 * delete the partial file.
	 */
	private static void copyFile(Context aContext, BufferedOutputStream aOut, int aRawResId) {
		try {
			InputStream in = aContext.getResources().openRawResource(aRawResId);
			BufferedInputStream inBuffer = new BufferedInputStream(in, 2048);
			byte[] buf = new byte[2048];
			int len;
			while ((len = inBuffer.read(buf)) != -1) {
				aOut.write(buf, 0, len);
			}
			inBuffer.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}
	
	/**
	 * A null context does nothing. Each call skips a target that already exists, so a name listed
	 * twice, such as phceng.dat, is written only by its first call, and files already on the
	 * device are never refreshed here.
	 */
	public static void copyDatabasebyLang(Context aContext)
	{
		if (aContext != null) {
			// Arabic
			copyRawToDevice(aContext, R.raw.arabicdict, -1, -1, "arabicdict.dat");
			copyRawToDevice(aContext, R.raw.dict_ar, -1, -1, "dict_ar.dat");
			// Thailand
			copyRawToDevice(aContext, R.raw.dict_proto_th, -1, -1, "dict_proto_th.dat");
			copyRawToDevice(aContext, R.raw.dict_th, -1, -1, "dict_th.dat");
			copyRawToDevice(aContext, R.raw.thaidict, -1, -1, "thaidict.dat");
			
	        // English
			copyRawToDevice(aContext, R.raw.dict_eng, -1, -1, "dict_eng.dat");
			copyRawToDevice(aContext, R.raw.engdict, -1, -1, "engdict.dat");
			
			copyRawToDevice(aContext, R.raw.ppkkc, -1, -1, "ppkkc.dat");

			// Korean
			copyRawToDevice(aContext, R.raw.bphrase1_ksc, -1, -1, "bphrase1.ksc");
			// The kocr file is the three raw parts joined in argument order; changing that order
			// changes the resulting file.
			copyRawToDevice(aContext, R.raw.kocr1, R.raw.kocr2, R.raw.kocr3,
			"kocr");
			copyRawToDevice(aContext, R.raw.phceng, -1, -1, "phceng.dat");
			copyRawToDevice(aContext, R.raw.phks, -1, -1,"phks.dat");

			// Japanese
			copyRawToDevice(aContext, R.raw.bphrase1_jap, -1, -1, "bphrase1.jap");
			copyRawToDevice(aContext, R.raw.jocr, -1, -1, "jocr");
			copyRawToDevice(aContext, R.raw.jocra, -1, -1, "jocra");
			copyRawToDevice(aContext, R.raw.phjeng, -1, -1,"phjeng.dat");
			copyRawToDevice(aContext, R.raw.phjp, -1, -1,"phjp.dat");

			// Chinese
			copyRawToDevice(aContext, R.raw.bphrase1_gbk, -1, -1, "bphrase1.gbk");
			copyRawToDevice(aContext, R.raw.cocr_sim1, R.raw.cocr_sim2, R.raw.cocr_sim3,
					"cocr_sim");
			copyRawToDevice(aContext, R.raw.phgb, -1, -1, "phgb.dat");
			copyRawToDevice(aContext, R.raw.bphrase1_big, -1, -1, "bphrase1.big");
			copyRawToDevice(aContext, R.raw.phb5, -1, -1, "phb5.dat");
			copyRawToDevice(aContext, R.raw.phceng, -1, -1, "phceng.dat");

			copyRawToDevice(aContext, R.raw.cocr_dts, -1, -1, "cocr_dts");
			// Only two parts here, with -1 marking the unused third slot.
			copyRawToDevice(aContext, R.raw.cocr_trad1, R.raw.cocr_trad2, -1,
					"cocr_trad");

			// Western Europe
			copyRawToDevice(aContext, R.raw.dict_weu, -1, -1, "dict_weu.dat");
			copyRawToDevice(aContext, R.raw.eupdict1, R.raw.eupdict2, -1, "eupdict.dat");

			copyRawToDevice(aContext, R.raw.amedict, -1, -1, "amedict.dat");
			
			// Brazil
			copyRawToDevice(aContext, R.raw.dict_br, -1, -1, "dict_br.dat");
			
			// Eastern Europe
			copyRawToDevice(aContext, R.raw.dict_eeu, -1, -1, "dict_eeu.dat");
			
			// Greece
			copyRawToDevice(aContext, R.raw.dict_gr, -1, -1, "dict_gr.dat");
			
			// Nordic
			copyRawToDevice(aContext, R.raw.dict_neu, -1, -1, "dict_neu.dat");

			// Russian
			copyRawToDevice(aContext, R.raw.dict_rus, -1, -1, "dict_rus.dat");

			// Turkish
			copyRawToDevice(aContext, R.raw.dict_tky, -1, -1, "dict_tky.dat");

			// For second database
			copyRawToDevice(aContext, R.raw.esteupdict, -1, -1, "esteupdict.dat");

			// Greece
			copyRawToDevice(aContext, R.raw.grdict, -1, -1, "grdict.dat");

			// Nordic
			copyRawToDevice(aContext, R.raw.neudict, -1, -1, "neudict.dat");

			// Russian
			copyRawToDevice(aContext, R.raw.russiadict, -1, -1, "russiadict.dat");

			// Turkish
			copyRawToDevice(aContext, R.raw.turkeydict, -1, -1, "turkeydict.dat");

			// Surname
			copyRawToDevice(aContext, R.raw.surname, -1, -1, "surname.dat");
	 
		}
	}
	
	/**
	 * Builds the path dataDir/aRawName and does nothing if that file exists. A resource id of -1
	 * is skipped, so arguments (a, b, -1) write a's bytes followed by b's. outBuffer.close must
	 * run to flush the last buffered bytes into the file.
	 */
	private static void copyRawToDevice(Context aContext, int aRawResId1, int aRawResId2,
			int aRawResId3, String aRawName) {
		String filename = aContext.getApplicationInfo().dataDir + File.separator
				+ aRawName;
		File file_new = new File(filename);
		if (!file_new.exists()) {
			try {
				OutputStream out = new FileOutputStream(file_new);
				BufferedOutputStream outBuffer = new BufferedOutputStream(out, 2048);
				if (aRawResId1 != -1)
					copyFile(aContext, outBuffer, aRawResId1);
				if (aRawResId2 != -1)
					copyFile(aContext, outBuffer, aRawResId2);
				if (aRawResId3 != -1)
					copyFile(aContext, outBuffer, aRawResId3);
				outBuffer.close();
				out.close();
			} catch (FileNotFoundException e) {
				// Reached when the output file could not be opened; it is not deleted here.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Removing the partial file matters because the exists check above would otherwise
				// skip it on every later call and leave a truncated file in place.
				file_new.delete();
			} catch (RuntimeException e) {
				e.printStackTrace();
				// Covers failures that copyFile rethrows while reading a resource or writing its
				// bytes.
				file_new.delete();
			}
		}
	}
}
