/*
 * Finds files and folders on local storage and saves lists of strings. FindSdcards lists writable
 * folders that sit beside the external storage root. Both FindFiles variants build one suffix
 * filter per extension from the wcxf string-array resource, collect matches through the recursive
 * listFiles walk, and sort the result. saveArray and loadArray are a pair: one writes a List of
 * String as a gzip-compressed Java serialized object and the other reads it back. copy duplicates
 * one file byte for byte.
 */
package com.zenvetia.bcr.worldcard.utility;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;

import com.zenvetia.bcr.worldcard.cloud.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class FileUtils {

	/**
	 * Returns null, not an empty array, when CommonUtility reports no mounted card, so callers
	 * must check before iterating. Otherwise it scans the parent of the external storage directory
	 * one level deep.
	 */
	public static File[] FindSdcards(Context aContext) {
		File[] getAllMatchingFiles = null;

		if (CommonUtility.hasMountedSDCard()) {

			FileUtils getFileUtils = new FileUtils();
			String getRootDirectory = Environment.getExternalStorageDirectory()
					.getParent();
			getAllMatchingFiles = getFileUtils
					.listDirectorysAsArray(new File(getRootDirectory));

		}
		return getAllMatchingFiles;
	}

	private File[] listDirectorysAsArray(File aDirectory) {
		Collection<File> getFiles = listDirectorys(aDirectory);
		File[] getFileArray = new File[getFiles.size()];
		return getFiles.toArray(getFileArray);
	}

	/**
	 * Keeps only direct subfolders the process can write to. If the directory cannot be listed,
	 * listFiles returns null and the result is an empty collection.
	 */
	private Collection<File> listDirectorys(final File aDirectory) {
		Vector<File> getFiles = new Vector<File>();
		File[] getEntries = aDirectory.listFiles();
		if (getEntries != null) {
			for (File ptrEntry : getEntries) {
				if (ptrEntry.isDirectory()
						&& ptrEntry.canWrite()) {
					getFiles.add(ptrEntry);
				}
			}
		}
		return getFiles;
	}

	/**
	 * aSortType 1 sorts by name and any other value sorts newest first. Depth -1 makes the walk
	 * cover the whole tree under aRootDirectory.
	 */
	public static File[] FindFiles(Context aContext, String aRootDirectory,
			int aSortType) {

		Resources res = aContext.getResources();
		String[] getTargetTypes = res.getStringArray(R.array.wcxf);
		int index = 0;
		FilenameFilter[] getFilter = new FilenameFilter[getTargetTypes.length];
		// Each extension gets its own filter through a final copy the anonymous class can capture;
		// for "abc" it accepts "card.abc" but not "cardabc".
		for (String extonlyname : getTargetTypes) {
			final String ptrType = extonlyname;
			getFilter[index] = new FilenameFilter() {
				@Override
				public boolean accept(File aDir, String aFileName) {
					return aFileName.endsWith("." + ptrType);
				}
			};
			index++;
		}
		FileUtils getFileUtils = new FileUtils();

		File[] getAllMatchingFiles = getFileUtils.listFilesAsArray(new File(
				aRootDirectory), getFilter, -1);
		if (aSortType == 1)
		Arrays.sort(getAllMatchingFiles, FileComparatorByName);
		else 
		Arrays.sort(getAllMatchingFiles, FileComparatorByLMT);
		return getAllMatchingFiles;
	}

	/**
	 * Case-sensitive String.compareTo, so "B.abc" sorts before "a.abc" because upper-case letters
	 * have lower char values.
	 */
	static Comparator<? super File> FileComparatorByName = new Comparator<File>() {
		public int compare(File aFile1, File aFile2) {
			String getFileName1 = aFile1.getName();
			String getFileName2 = aFile2.getName();
			return String.valueOf(getFileName1).compareTo(getFileName2);
		}
	};

	/**
	 * Newest first: a file modified at 200 ms compares as -1 against one at 100 ms, so it is
	 * placed earlier, and equal times give 0.
	 */
	static Comparator<? super File> FileComparatorByLMT = new Comparator<File>() {
		public int compare(File aFile1, File aFile2) {
			long getFileTime1 = aFile1.lastModified();
			long getFileTime2 = aFile2.lastModified();
			return getFileTime1 > getFileTime2 ? -1 : (getFileTime1 == getFileTime2 ? 0 : 1);
		}
	};

	/**
	 * Runs the same search and sort as the array variant, then maps each file to its absolute path
	 * or its bare name. aFullPath is unboxed once per file, so a null value throws as soon as any
	 * file matches.
	 */
	public static List<String> FindFiles(Context aContext,
			String aRootDirectory, Boolean aFullPath, int aSortType) {
		List<String> getFileList = new ArrayList<String>();
		
		
		Resources res = aContext.getResources();
		String[] getTargetTypes = res.getStringArray(R.array.wcxf);
		int index = 0;
		FilenameFilter[] getFilter = new FilenameFilter[getTargetTypes.length];
		for (String extonlyname : getTargetTypes) {
			final String ptrType = extonlyname;
			getFilter[index] = new FilenameFilter() {
				@Override
				public boolean accept(File aDir, String aFileName) {
					return aFileName.endsWith("." + ptrType);
				}
			};
			index++;
		}
		FileUtils getFileUtils = new FileUtils();
		File[] getAllMatchingFiles = getFileUtils.listFilesAsArray(new File(
				aRootDirectory), getFilter, -1);

		if (aSortType == 1)
			Arrays.sort(getAllMatchingFiles, FileComparatorByName);
		else 
			Arrays.sort(getAllMatchingFiles, FileComparatorByLMT);
		
		for (File ptrFile : getAllMatchingFiles) {
			if (aFullPath)
				getFileList.add(ptrFile.getAbsolutePath());
			else
				getFileList.add(ptrFile.getName());
		}
		return getFileList;
	}

	/**
	 * The list must hold serializable elements, and loadArray reads it back through the same gzip
	 * and object layers. Any IOException is caught here, so the caller gets no sign that the write
	 * failed.
	 */
	public void saveArray(String aFileName, List<String> output_field) {
		try {

			FileOutputStream fos = new FileOutputStream(aFileName);
			GZIPOutputStream gzos = new GZIPOutputStream(fos);
			ObjectOutputStream out = new ObjectOutputStream(gzos);

			out.writeObject(output_field);

			out.flush();
			out.close();
		} catch (IOException ioe) {
			ioe.getStackTrace();
		}
	}
		
	/**
	 * Returns null when the file is missing, is not gzip data or holds an incompatible class,
	 * since every exception is caught. The cast is unchecked.
	 */
	public List<String> loadArray(String aFileName) {

		List<String> input_field = null;
		try {
			FileInputStream fis = new FileInputStream(aFileName);
			GZIPInputStream gzis = new GZIPInputStream(fis);
			ObjectInputStream in = new ObjectInputStream(gzis);

			input_field = (List<String>)in.readObject();

			in.close();
		} catch (Exception e) {
			e.getStackTrace();
		}
		return input_field;
	}

	private File[] listFilesAsArray(File aDirectory,
			FilenameFilter[] aFilter, int aRecurse) {
		Collection<File> getFiles = listFiles(aDirectory, aFilter, aRecurse);
		File[] getFileArray = new File[getFiles.size()];
		return getFiles.toArray(getFileArray);
	}

	private Collection<File> listFiles(final File aDirectory,
			FilenameFilter[] aFilter, int aRecurse) {
		Vector<File> getFiles = new Vector<File>();
		File[] getEntries = aDirectory.listFiles();
		if (getEntries != null) {
			for (File ptrEntry : getEntries) {
				// An entry, folders included, is added once for each filter its name passes.
				for (FilenameFilter filefilter : aFilter) {
					if (aFilter == null || filefilter.accept(aDirectory, ptrEntry.getName())) {
						getFiles.add(ptrEntry);
					}
				}
				// A negative depth recurses without limit
				if (aRecurse > -1
						&& (aRecurse == 0 || !ptrEntry.isDirectory())) {
					// This branch is taken at depth 0, or for a plain file when the depth is
					// limited. With depth -1 plain files also reach the recursive call, where the
					// null listing adds nothing.
					continue;
				}
				// The depth is lowered for the child call and restored afterwards, so sibling
				// entries keep the same limit; -1 becomes -2, which is still unlimited.
				aRecurse--;
				getFiles.addAll(listFiles(ptrEntry, aFilter,
						aRecurse));
				aRecurse++;
			}

		}
		return getFiles;
	}
	
	
    /**
     * Copies in 1024-byte chunks until read returns -1 at the end of the stream. dst is created or
     * overwritten, and IOExceptions propagate to the caller.
     */
    public static void copy(File src, File dst) throws IOException {

		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		
		byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0){
	            out.write(buf, 0, len);
	    }
	    in.close();
	    out.close();
    }
	
	
}
