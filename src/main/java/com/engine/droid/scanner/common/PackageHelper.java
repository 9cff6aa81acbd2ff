/*
 * Builds lists of MalwareInfoRequest entries from installed packages or from files found on
 * storage, each entry carrying a file's path, size, package name and MD5, SHA-1 and SHA-256
 * hashes. A storage scan first walks the directories recursively and splits .apk files from all
 * others. It then hashes the APKs, using package info parsed from each archive, before the other
 * files, posting progress to EngineScanner per item. The stopped flag, set through setStopped, is
 * checked between items, and the list-building loops return null once they see it. Files whose
 * hashes cannot be computed are left out.
 */
package com.engine.droid.scanner.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.utils.Logger;
import com.belvator.security.suite.utils.StaticUtils;
import com.engine.droid.scanner.engine.EngineScanner;
import com.engine.droid.scanner.entities.MalwareInfoRequest;
import com.engine.droid.scanner.entities.MessageDigestHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PackageHelper {
	
	private final Logger logger = Logger.withTag("(MSS)" + PackageHelper.class.getSimpleName());
	
	private Context context;
	/**
	 * Sentinel folder value meaning every storage root; an empty path has the same effect.
	 */
	private final String ALL_STORAGE = "ALL_STORAGE";
	/**
	 * Read between items by the scan loops; set from outside to cut a running scan short.
	 */
	private boolean stopped = false;

	public PackageHelper(Context ctx) {
		context = ctx;
	}

	public boolean isStopped() {
		return stopped;
	}

	public void setStopped(boolean mStopped) {
		this.stopped = mStopped;
	}

	public List<MalwareInfoRequest> getInstalledApplicationList() {
		return getInstalledAppsList();
	}

	public List<MalwareInfoRequest> getInstalledApplication(String packageName) {
		return getInstalledApp(packageName);
	}

	public List<MalwareInfoRequest> getFileList(String folderPath) {
		return getStorageFileList(folderPath);
	}

	/**
	 * Same result as getFileList with ALL_STORAGE or with an empty string.
	 */
	public List<MalwareInfoRequest> getStorageFileList() {
		return getStorageFileList(ALL_STORAGE);// get all
	}

	/**
	 * Returns null if stopped midway. Otherwise it returns every hashable APK and other file under
	 * the chosen roots, all marked as not installed.
	 */
	private List<MalwareInfoRequest> getStorageFileList(String folderPath) {
		ArrayList<File> apkFiles = new ArrayList<File>();

		String[] paths = null;

		// A named folder such as "/sdcard/Download" becomes the only root; an empty path or the
		// sentinel selects all storage directories.
		if (!folderPath.isEmpty() && !folderPath.equals(ALL_STORAGE))
			paths = new String[] { folderPath };
		else {
			paths = StaticUtils.getStorageDirectories(BelvatorApp.getAppContext());
			// If no storage directories are reported, the scan falls back to the primary external
			// storage directory alone.
			if (paths == null) {
				paths = new String[1];
				File internal = Environment.getExternalStorageDirectory();
				paths[0] = internal.getPath();
			}
		}

		ArrayList<String> apkExtensions = apkExtensions();

		ArrayList<File> otherFiles = new ArrayList<File>();

		for (String path : paths)
			collectFiles(apkFiles, otherFiles, new File(path), apkExtensions);

		List<MalwareInfoRequest> list = new ArrayList<MalwareInfoRequest>();
		// Carried across iterations, so progress shows the last package name seen.
		String packageName = "";
		for (int i = 0; i < apkFiles.size(); i++) {
			try {
				
					if (stopped) return null;
					
					String filePath = apkFiles.get(i).getAbsolutePath();
					// A file that does not parse as an APK gives null and is skipped entirely: it
					// is neither hashed nor moved to the other files.
					PackageInfo pak = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
					
					if (pak != null) {
						// Points the parsed info's source paths at the scanned file.
						pak.applicationInfo.sourceDir = filePath;
						pak.applicationInfo.publicSourceDir = filePath;
						
						MalwareInfoRequest mir = createMalwareInfoRequest(pak, filePath, apkFiles.get(i).length());
						if (mir != null) {
							mir.set_isSourceInstalled(false);
							list.add(mir);
						}
						if (pak.packageName != null)
							packageName = pak.packageName;
						
						if (stopped) return null;
							// Progress counts over both lists together, APKs first: with 3 APKs
							// and 7 other files, the APKs report 1 to 3 of 10 and the rest report
							// 4 to 10.
							EngineScanner.getInstance().postScannerProgressEvent(1, packageName, i + 1, apkFiles.size() + otherFiles.size());
					}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Other files get no package info, so their file name serves as the package name.
		for (int i = 0; i < otherFiles.size(); i++) {
			try {
				
				if (stopped) return null;
				
				String filePath = otherFiles.get(i).getAbsolutePath();
				
				EngineScanner.getInstance().postScannerProgressEvent(1, filePath, i + 1 + apkFiles.size(), apkFiles.size() + otherFiles.size());
				
				MalwareInfoRequest mir = createMalwareInfoRequest(null, filePath, otherFiles.get(i).length());
				
				if (mir != null) {
					mir.set_isSourceInstalled(false);
					list.add(mir);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Exceptions are caught per item, so one failing file only drops that entry.
		return list;
	}

	/**
	 * Returns null when the file cannot be read for its hashes. Without package info, the bare file
	 * name stands in as the package name.
	 */
	private MalwareInfoRequest createMalwareInfoRequest(PackageInfo pak, String filePath, long fileSize) {
		
		String packageName;
		if (pak != null) {
			packageName = pak.packageName;
		} else {
			File file = new File(filePath);
			packageName = file.getName();
		}

		MalwareInfoRequest request = new MalwareInfoRequest();
		// Stored as a decimal string, e.g. 2048 becomes "2048".
		request.set_packageLength(String.valueOf(fileSize));
		request.set_packageName(packageName);
		request.set_apkFilePath(filePath);

		MessageDigestHelper digester = Utils.getApkDigestInfo(filePath);
		// Utils sets the three hashes together or not at all, so checking SHA-256 covers all of
		// them.
		if (digester.get_sha256Result() == null)
			return null;
		request.set_packageHashmd5(digester.get_md5Result());
		request.set_packageHashsha1(digester.get_sha1Result());
		request.set_packageHashsha256(digester.get_sha256Result());

		return request;
	}

	/**
	 * Depth-first walk that adds each file to one of the two lists. Directory names are lowercased
	 * before checking, so "DCIM" is skipped just like "dcim", and so are names starting with a
	 * dot. An unreadable directory lists as null and adds nothing.
	 */
	private void collectFiles(ArrayList<File> apkFiles, ArrayList<File> otherFiles,
			File dir, ArrayList<String> apkExtensions) {
		if (dir == null)
			return;
		
		ArrayList<String> excludedDirectories = excludedDirectories();
		try {
			final File[] files = dir.listFiles();
			if (files != null && files.length > 0) {

				for (File file : files) {
					if (file.isDirectory()) {

						String fileName = file.getName();
						fileName = fileName.toLowerCase();

						if (!fileName.startsWith(".")
								&& !excludedDirectories.contains(fileName)) {
							collectFiles(apkFiles, otherFiles, file, apkExtensions);
						}
					}

					else {
						
						// After a stop this returns at the next file, but the enclosing calls keep
						// looping. Remaining directories are still listed, while no further files
						// are added.
						if (stopped) return;
						
						if (hasApkExtension(apkExtensions, file))
							apkFiles.add(file);
						else
							otherFiles.add(file);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Case-insensitive suffix match: "Game.APK" lowercases to "game.apk" and matches ".apk".
	 */
	private boolean hasApkExtension(ArrayList<String> extList, File f) {
		String name = f.getName().toLowerCase();
		for (String s : extList) {
			if (name.endsWith(s)) {
				return true;
			}
		}
		return false;
	}

	/*
	 * if you want to add another file type ext then add it here using lower
	 * case
	 */
	private ArrayList<String> apkExtensions() {
		ArrayList<String> extensions = new ArrayList<String>();
		extensions.add(".apk");
		return extensions;
	}

	/**
	 * Matched against lowercased names at any depth, so "Download/Images" is skipped as well as a
	 * top-level "Music".
	 */
	private ArrayList<String> excludedDirectories() {
		ArrayList<String> excFiles = new ArrayList<String>();
		excFiles.add("whatsapp");
		excFiles.add("android");
		excFiles.add("dcim");
		excFiles.add("backups");
		excFiles.add("pictures");
		excFiles.add("image");
		excFiles.add("images");
		excFiles.add("estrongs");
		excFiles.add("music");
		return excFiles;
	}
	
	
	/**
	 * Returns null when the package lookup fails. Otherwise it returns a list of at most one
	 * entry, which is empty if the source file is missing or cannot be hashed. The stopped flag is
	 * not consulted here.
	 */
	private List<MalwareInfoRequest> getInstalledApp(String packageName) {
		PackageInfo pI = null;
		PackageManager pm = context.getPackageManager();
		try {
			pI = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES);
			
				// Reached only after a successful lookup, reporting the single item as complete.
				EngineScanner.getInstance().postScannerProgressEvent(1, packageName, 100, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (pI == null)
			return null;
		
		List<MalwareInfoRequest> installedAppsList = new ArrayList<MalwareInfoRequest>();
		
		try {
			String filePath = pI.applicationInfo.sourceDir;
			File file = new File(filePath);
			if (file.exists()) {
				MalwareInfoRequest mir = createMalwareInfoRequest(pI, filePath, file.length());
				if (mir != null) {
					mir.set_isSourceInstalled(true);
					installedAppsList.add(mir);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return installedAppsList;
	}
	
	/**
	 * Returns null if stopped; an exception anywhere ends the loop and returns the entries built
	 * so far.
	 */
	private List<MalwareInfoRequest> getInstalledAppsList() {
		logger.log("get installed application list excluding system ones");
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> allDataPackages = pm.getInstalledPackages(PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES);

		List<MalwareInfoRequest> installedAppsList = new ArrayList<MalwareInfoRequest>();
		String packageName = "";
		try {
			for (int i = 0; i < allDataPackages.size(); i++) {
				
				PackageInfo pI = allDataPackages.get(i);
				
				if (pI.packageName != null)
					packageName = pI.packageName;
				
				// Progress counts every package, system ones included, e.g. 1 to 250 for 250
				// packages.
				if (stopped) return null;
				else
					EngineScanner.getInstance().postScannerProgressEvent(1, packageName, i + 1, allDataPackages.size());
				
				// FLAG_SYSTEM is the lowest bit, so the masked value is 1 for system packages and
				// 0 otherwise; only non-system packages are hashed.
				if ((pI.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
					String filePath = pI.applicationInfo.sourceDir;
					File file = new File(filePath);
					// Entries whose source file no longer exists are skipped.
					if (file.exists()) {
						MalwareInfoRequest mir = createMalwareInfoRequest(pI,filePath, file.length());
						if (mir != null) {
							mir.set_isSourceInstalled(true);
							installedAppsList.add(mir);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return installedAppsList;
	}
	

}
