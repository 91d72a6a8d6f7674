/*
 * Static helpers that list, read, extract and build zip archives of the app's images, bitmap and
 * thumbnails folders. GetFileList and UpZip only read an archive, while UnZipFolder writes entries
 * under an output folder. On extraction, "images/" is removed from entry names, the bitmap and
 * thumbnails subfolders are created on demand, and entries that isInsideFolder finds outside the
 * output folder are skipped. ZipFolder writes the images folder, and unless only the database is
 * wanted also the bitmap and thumbnails folders, through two recursive ZipFiles overloads. Entries
 * are named relative to each folder's parent, which gives the "images/..." names that UnZipFolder
 * strips.
 */
package com.zenvetia.bcr.worldcard.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class XZipUtility {

	// *********************************************************************//
	// Destructor;
	// *********************************************************************//
	@Override
	public void finalize() throws Throwable {
      
	}

	
	// *********************************************************************//
	// Public Function;Get file list index package (file/folder)
	// *********************************************************************//
	public static List<File> GetFileList(String aZipFileString, boolean aIsContainFolder, boolean aIsContainFile) 
			throws Exception {
		
        // Entries are added in archive order; each File holds only an entry name and nothing is
        // created on disk.
        List<File> fileList = new ArrayList<File>();
        
        File ptrFolder;
        File ptrFile;
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(aZipFileString));
        ZipEntry zipEntry;
        String szName = "";

        while ((zipEntry = inZip.getNextEntry()) != null) {
        	
            szName = zipEntry.getName();
            
            if (zipEntry.isDirectory()) {
                // strip the trailing separator from the folder name
                szName = szName.substring(0, szName.length() - 1);
                ptrFolder = new File(szName);
                // The two flags choose independently whether folders and files are returned, so
                // passing false for both gives an empty list.
                if (aIsContainFolder) {
                	fileList.add(ptrFolder);
                }
            } else {
                ptrFile = new File(szName);
                if (aIsContainFile) {
                	fileList.add(ptrFile);
                }
            }
        }
        
        inZip.close();
 
        return fileList;
    }

	
	// *********************************************************************//
	// Public Function;UpZip file InputStream.
	// *********************************************************************//
	public static InputStream UpZip(String aZipFileString,String aFileString) 
			throws Exception {
        
		// The entry name must match the archive path exactly, e.g. "images/" plus the file name,
		// for this to find the entry.
		ZipFile zipFile = new ZipFile(aZipFileString);
        
		ZipEntry zipEntry = zipFile.getEntry(aFileString);
        
		// The returned stream reads from the ZipFile opened here.
		return (zipFile.getInputStream(zipEntry));
        
    }
	
	
	// *********************************************************************//
	// Public Function;UpZip all file to folder;
	// 1.Original all files;
	// 2.Original bitmap folder;
	// 3.Original thumbnails folder;
	// *********************************************************************//
	public static void UnZipFolder(String aZipFileString, String aOutPathString)
			throws Exception {
		
		File ptrFolder;
		File ptrFile;
		FileOutputStream ptrOut;
		byte[] buffer;
		String ptrSzName;
		String szNewName;
		
		ZipInputStream ptrInZip = new ZipInputStream(new FileInputStream(aZipFileString));
        ZipEntry ptrZipEntry;
        
        if(ptrInZip != null) {
        	while ((ptrZipEntry = ptrInZip.getNextEntry()) != null) {
                ptrSzName = ptrZipEntry.getName();
                if(ptrZipEntry.isDirectory()) {
                	// strip the trailing separator from the folder name
                    ptrSzName = ptrSzName.substring(0, ptrSzName.length() - 1);
                    // The folder is created only when its canonical path lies within the output
                    // folder; mkdirs also creates missing parents.
                    ptrFolder = new File(aOutPathString + File.separator + ptrSzName);
                    if(ptrFolder != null && isInsideFolder(aOutPathString, ptrFolder)) {
                    	ptrFolder.mkdirs();
                    }
                } else {
                	// Any file entry whose name contains "bitmap" or "thumbnails" first ensures
                	// that subfolder exists directly under the output folder.
                	if(ptrSzName.contains("bitmap")) {
                		ptrFile = new File(aOutPathString + File.separator + "bitmap");
                		if(ptrFile != null && !ptrFile.exists()) {
                			ptrFile.mkdir();
                		}
                	}
                	if(ptrSzName.contains("thumbnails")) {
                		ptrFile = new File(aOutPathString + File.separator + "thumbnails");
                		if(ptrFile != null && !ptrFile.exists()) {
                			ptrFile.mkdir();
                		}
                	}
                	
                	ptrFile = new File(aOutPathString);
                	if(ptrFile != null && !ptrFile.exists()) {
                		ptrFile.mkdir();
                	}
                	
                	// replaceAll removes every occurrence of "images/", so "images/bitmap/a.jpg"
                	// is written as "bitmap/a.jpg" and top-level images land directly in the
                	// output folder.
                	szNewName = ptrSzName.replaceAll("images/", "");
                	
                    ptrFile = new File(aOutPathString + File.separator + szNewName);
                    
                    // createNewFile returns false for a file that already exists, so existing
                    // files are left untouched and that entry's data is skipped.
                    if(ptrFile != null && isInsideFolder(aOutPathString, ptrFile) && ptrFile.createNewFile()) {
                    	ptrOut = new FileOutputStream(ptrFile);
                            
                    	if(ptrOut != null) {
                    		buffer = new byte[1024];
                    		int len;
                    		// read returns -1 at the end of the current entry, so this copies
                    		// exactly one entry's bytes.
                    		while((len = ptrInZip.read(buffer)) != -1){
                    			ptrOut.write(buffer, 0, len);
                    			ptrOut.flush();
                    		}
                    		ptrOut.close();
	                	}
                    }
                }
            }
        	ptrInZip.closeEntry();
        	ptrInZip.close();
        }
    }
	
	// *********************************************************************//
	// Private Function;Check that a file lies inside the output folder.
	// *********************************************************************//
	private static boolean isInsideFolder(String aOutPathString, File aFile)
			throws java.io.IOException {
		// Canonical paths resolve "." and ".." segments and symbolic links. With output "/data/x",
		// an entry "../y" resolves to "/data/y" and is rejected.
		String basePath = new File(aOutPathString + File.separator).getCanonicalPath();
		String filePath = aFile.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/data/xy" from matching the prefix
		// "/data/x".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		// The equality case accepts the output folder itself.
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}
	
	
	// *********************************************************************//
	// Public Function;Zip all file/folder;
	// 1.Original all files;
	// 2.Original bitmap folder;
	// 3.Original thumbnails folder;
	//aIsOnlyDB : is only export/import db
	// *********************************************************************//
	public static void ZipFolder(String aImagesDir,String aBitmapDir,String aThumbnailsDir,String aZipFileString, boolean aIsOnlyDB)
			throws Exception {
		
		//create ZIP
		ZipOutputStream ptrOutZip = new ZipOutputStream(new FileOutputStream(aZipFileString));
		
		// 1.Original all files
		File ptrFile = new File(aImagesDir);
		if(ptrFile != null) {
			// Passing the parent and the folder name makes every entry name start with the folder
			// name, e.g. "images/..." for an images folder.
			ZipFiles(ptrFile.getParent() + File.separator, ptrFile.getName(), ptrOutZip,aIsOnlyDB);
	 	}
		
		// 2.Original bitmap and thumbnails folders
		if(!aIsOnlyDB) {
			
			File ptrFile1 = new File(aBitmapDir);
			if(ptrFile1 != null) {
				ZipFiles(ptrFile1.getParent() + File.separator, ptrFile1.getName(), ptrOutZip);
			}
			
			 File ptrFile2 = new File(aThumbnailsDir);
			 if(ptrFile2 != null) {
				 ZipFiles(ptrFile2.getParent() + File.separator, ptrFile2.getName(), ptrOutZip);
			 }
			 
		}
		
		// finish writes the archive's central directory, and close then releases the file.
		ptrOutZip.finish();
		ptrOutZip.close();
    }

	
	// *********************************************************************//
	// Private Function;Zip all file/folder.
	//aIsOnlyDB : is only export/import db
	// *********************************************************************//
	private static void ZipFiles(String aFolderString, String aFileString, ZipOutputStream aZipOutputSteam,boolean aIsOnlyDB)
			throws Exception {
		
		File ptrFile;
		String[] ptrLileList;
		FileInputStream ptrInputStream;
		boolean isZip;
		ZipEntry ptrZipEntry;
        
		if(aZipOutputSteam != null) {
			 ptrFile = new File(aFolderString + aFileString);
	        if(ptrFile != null) {
	        	if(ptrFile.isFile()) {
	        		
	        		// For a database-only export, only files ending in ".sqlite" are stored,
	        		// compared case-insensitively, so "images/Cards.SQLITE" is kept.
	        		isZip = false;
	        		if(aIsOnlyDB) {
	        			if(aFileString.toLowerCase().endsWith(".sqlite")) {
	        				isZip = true;
	        			}
	        		}else {
	        			isZip = true;
	        		}
	        		
	        		if(isZip) {
		                ptrZipEntry = new ZipEntry(aFileString);
		               
		                 if(ptrZipEntry != null) {
		                	  aZipOutputSteam.putNextEntry(ptrZipEntry);
		                  
		                	  ptrInputStream = new FileInputStream(ptrFile);
		                  
		                	  if(ptrInputStream != null) {
			                	  byte buffer[] = new byte[4096]; 
					       		  int len;
					       		  while((len = ptrInputStream.read(buffer)) != -1) {
					       			  aZipOutputSteam.write(buffer, 0, len);
					       		  }
					       		  ptrInputStream.close();
					       	  }
		                 }
	        		}
	                 aZipOutputSteam.closeEntry();
	        	}else{
	        		// Directories are recursed into; list returns null for an unreadable path,
	        		// which ends this branch.
	        		ptrLileList = ptrFile.list();
	        		// list() returns null for a missing or unreadable path, which is skipped.
	        		if(ptrLileList == null) {
	        			return;
	        		}
	        		if(ptrLileList.length <= 0) {
	        			// keep empty folders as their own entry
	                    ptrZipEntry = new ZipEntry(aFileString + File.separator);
	                    aZipOutputSteam.putNextEntry(ptrZipEntry);
	                    aZipOutputSteam.closeEntry();
	        		}
	        		
	        		for (int i = 0; i < ptrLileList.length; i++) {
	        			// Child names are built by joining with the separator, keeping each entry
	        			// path relative to the starting parent.
	        			ZipFiles(aFolderString, aFileString + File.separator + ptrLileList[i], aZipOutputSteam,aIsOnlyDB);
	        		}
	        	}
	        }
		}
    }
	
	// *********************************************************************//
	// Private Function;Zip all file/folder.
	// *********************************************************************//
	private static void ZipFiles(String aFolderString, String aFileString, ZipOutputStream aZipOutputSteam)
			throws Exception {
		
		File ptrFile;
		String[] ptrLileList;
		FileInputStream ptrInputStream;
		
		ZipEntry ptrZipEntry;
        
		if(aZipOutputSteam != null) {
			 // Like the filtered overload, this joins folder and name to find the file, but it
			 // stores every file it meets.
			 ptrFile = new File(aFolderString + aFileString);
	        if(ptrFile != null) {
	        	if(ptrFile.isFile()) {
	        		
	                // The entry name is the relative path built by the recursion, e.g.
	                // "bitmap/a.jpg".
	                ptrZipEntry = new ZipEntry(aFileString);
	               
	                 if(ptrZipEntry != null) {
	                	  aZipOutputSteam.putNextEntry(ptrZipEntry);
	                  
	                	  ptrInputStream = new FileInputStream(ptrFile);
	                  
	                	  if(ptrInputStream != null) {
		                	  byte buffer[] = new byte[4096]; 
				       		  int len;
				       		  while((len = ptrInputStream.read(buffer)) != -1) {
				       			  aZipOutputSteam.write(buffer, 0, len);
				       		  }
				       		  ptrInputStream.close();
				       	  }
	                 }
	                 
	                 aZipOutputSteam.closeEntry();
	        	}else{
	        		// A null listing ends this branch; otherwise each child is visited in the
	        		// order list returns.
	        		ptrLileList = ptrFile.list();
	        		if(ptrLileList == null) {
	        			return;
	        		}
	        		if(ptrLileList.length <= 0) {
	        			// keep empty folders as their own entry
	                    ptrZipEntry = new ZipEntry(aFileString + File.separator);
	                    aZipOutputSteam.putNextEntry(ptrZipEntry);
	                    aZipOutputSteam.closeEntry();
	        		}
	        		
	        		for (int i = 0; i < ptrLileList.length; i++) {
	        			// Recurses with the same parent prefix, so nested files keep their full
	        			// relative path in the archive.
	        			ZipFiles(aFolderString, aFileString + File.separator + ptrLileList[i], aZipOutputSteam);
	        		}
	        	}
	        }
		}
    }
	
}
