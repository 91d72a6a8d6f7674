/*
 * Reads the device log with the logcat command and turns it into crash detection and bug-report
 * email. The constructor prepares a regex for runtime error stack lines that name this app's
 * package, plus a private preference file of crash prefixes already seen; hasForceCloseHappened
 * uses both to report only new crashes. collect must run first to fill mLastLogs, because sendLog,
 * sendLogFile2 and both sendLogFile overloads do nothing while that cache is empty. Each of them
 * builds the same body of preface, device info and log lines, then sends it by a mailto intent,
 * returns an intent, or writes a file and attaches it.
 */
package com.zenvetia.bcr.worldcard.utility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.zenvetia.bcr.worldcard.cloud.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogCollector {

	private static final String LOG_TAG = LogCollector.class.getSimpleName();
	public static final String LINE_SEPARATOR = System
			.getProperty("line.separator");

	private Context mContext;
	private String mPackageName;

	/**
	 * Matches whole lines of the form "<prefix>E/AndroidRuntime( pid): at <package>..."; group 1
	 * is the prefix, which under the "time" format holds the line's timestamp.
	 */
	private Pattern mPattern;

	/**
	 * Records which crash prefixes were already reported, storing each prefix as a key with the
	 * value true.
	 */
	private SharedPreferences mPrefs;

	// Cache of the last collected log lines
	private ArrayList<String> mLastLogs;

	public LogCollector(Context context) {
		mContext = context;
		mPackageName = context.getPackageName();

		// Dots in the package name are escaped so they match literally: for package "a.b" the
		// pattern contains "a\.b", which rejects "aXb".
		String pattern = String.format(
				"(.*)E\\/AndroidRuntime\\(\\s*\\d+\\)\\:\\s*at\\s%s.*",
				mPackageName.replace(".", "\\."));
		mPattern = Pattern.compile(pattern);

		mPrefs = mContext.getSharedPreferences("LogCollector",
				Context.MODE_PRIVATE);

		mLastLogs = new ArrayList<String>();
	}

	/**
	 * Runs "logcat -d -v <format> [-b <buffer>] [filters]". The -d flag dumps the current log and
	 * exits, so the read loop ends with the output. A null format means "time". outLines is
	 * cleared first, so after an IOException it stays empty.
	 */
	private void collectLog(List<String> outLines, String format, String buffer,
			String[] filterSpecs) {
		outLines.clear();

		ArrayList<String> params = new ArrayList<String>();
		if (format == null) {
			format = "time";
		}
		params.add("-v");
		params.add(format);

		if (buffer != null) {
			params.add("-b");
			params.add(buffer);
		}

		if (filterSpecs != null) {
			for (String filterSpec : filterSpecs) {
				params.add(filterSpec);
			}
		}

		try {
			ArrayList<String> commandLine = new ArrayList<String>();
			commandLine.add("logcat");
			commandLine.add("-d");
			commandLine.addAll(params);

			Process run = Runtime.getRuntime().exec(
					commandLine.toArray(new String[0]));
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(run.getInputStream()));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				outLines.add(line);
			}
		} catch (IOException e) {
			Log.e(LOG_TAG, String.format(
					"collectAndSendLog failed - format:%s, buffer:%s, filterSpecs:%s", 
					format, buffer, filterSpecs), e);
		}
		
	}
	
	/**
	 * Fetches only error-level lines ("*:E"). Each matching line whose prefix is not yet stored
	 * sets the result and is recorded with a synchronous commit. A second call over the same log
	 * therefore returns false, and repeated lines with one prefix count once.
	 */
	public boolean hasForceCloseHappened() {
		String[] filterSpecs = { "*:E" };
		ArrayList<String> lines = new ArrayList<String>();
		collectLog(lines, "time", null, filterSpecs);

		Boolean result = false;
		if (lines.size() > 0) {
			for (String line : lines) {
				Matcher matcher = mPattern.matcher(line);
				if (matcher.matches()) {
					String timestamp = matcher.group(1);
					boolean appeared = mPrefs.getBoolean(timestamp, false);
					if (!appeared) {
						result = true;
						mPrefs.edit().putBoolean(timestamp, true).commit();
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * Uses Build's brand, model and Android release, separated by "\n" whatever LINE_SEPARATOR is.
	 */
	private String collectPhoneInfo() {
		String phoneInfo = String
				.format("Carrier:%s\nModel:%s\nFirmware:%s\n", 
					Build.BRAND, Build.MODEL, Build.VERSION.RELEASE);
		return phoneInfo;
	}

	/**
	 * Replaces the shared cache with the full log in the default buffer, so later send calls
	 * report this snapshot. Returns false if nothing was read.
	 */
	public boolean collect() {
		final ArrayList<String> lines = mLastLogs;
		collectLog(lines, null, null, null);
		return lines.size() > 0;
	}

	/**
	 * The body is the preface, a blank line, the device info, then one log line per line.
	 * ACTION_SENDTO with a mailto: URI addresses the message to the given recipient.
	 */
	public void sendLog(String to, String subject, String prefaceTemplate) {
		final ArrayList<String> lines = mLastLogs;
		if (lines.size() > 0) {
			Uri emailUri = Uri.parse("mailto:" + to);
			StringBuilder sb = new StringBuilder(prefaceTemplate)
					.append(LINE_SEPARATOR);
			
			String phoneInfo = collectPhoneInfo();
			sb.append(LINE_SEPARATOR).append(phoneInfo);
			
			for (String line : lines) {
				sb.append(LINE_SEPARATOR).append(line);
			}
			String content = sb.toString();

			Intent intent = new Intent(Intent.ACTION_SENDTO, emailUri);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, content);		
			mContext.startActivity(intent);
		}
	}

	/**
	 * True when at least one activity can handle the intent.
	 */
	private boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.GET_ACTIVITIES);
		return list.size() > 0;
	}
	
	public Intent sendLogFile2(String to, String subject, String text, String prefaceTemplate,
			String fullPathFileName) {

		final ArrayList<String> lines = mLastLogs;
		Intent emailIntent = null;
		
		if (lines.size() > 0) {
			StringBuilder sb = new StringBuilder(prefaceTemplate).append(LINE_SEPARATOR);
			
			String phoneInfo = collectPhoneInfo();
			sb.append(LINE_SEPARATOR).append(phoneInfo);
			
			for (String line : lines) {
				sb.append(LINE_SEPARATOR).append(line);
			}
			String content = sb.toString();
			
			try {

                FileWriter fstream = new FileWriter(fullPathFileName);
                BufferedWriter out = new BufferedWriter(fstream);
                out.write(content);

                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
			
			String[] tos = { to };
			emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent
					.putExtra(android.content.Intent.EXTRA_TEXT, text);

			File fileIn = new File(fullPathFileName);
			if (fileIn != null && fileIn.exists()) {
				Uri uri = Uri.parse("file://" + fullPathFileName);
				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
			}
			
		}
		return emailIntent;
	}


	public boolean sendLogFile(String to, String subject, String text, String prefaceTemplate,
			String fullPathFileName) {

		final ArrayList<String> lines = mLastLogs;
		
		if (lines.size() > 0) {
			StringBuilder sb = new StringBuilder(prefaceTemplate).append(LINE_SEPARATOR);
			
			String phoneInfo = collectPhoneInfo();
			sb.append(LINE_SEPARATOR).append(phoneInfo);
			
			for (String line : lines) {
				sb.append(LINE_SEPARATOR).append(line);
			}
			String content = sb.toString();
			
			try {

                FileWriter fstream = new FileWriter(fullPathFileName);
                BufferedWriter out = new BufferedWriter(fstream);
                out.write(content);

                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
			
			String[] tos = { to };
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent
					.putExtra(android.content.Intent.EXTRA_TEXT, text);

			Uri uri = null;
			if (fullPathFileName != null && fullPathFileName.length() > 0) {
				File fileIn = new File(fullPathFileName);
				if (fileIn != null && fileIn.exists()) {

					if (Build.VERSION.SDK_INT >= 23) {
						uri = FileProvider.getUriForFile(mContext,
								mContext.getString(R.string.provider_enterprise), new File(fullPathFileName));
					} else {
						uri = Uri.parse("file://" + fullPathFileName);
					}
				}
			}

			emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
			emailIntent.setPackage("com.google.android.gm");
			emailIntent.setType("*/*");
			
			if (isIntentAvailable(mContext, emailIntent)) {  
				mContext.startActivity(Intent.createChooser(emailIntent, null));  
				return true;
			} else {  
				//The intent does not have a handler  
				emailIntent.setPackage(null);
				if (isIntentAvailable(mContext, emailIntent)) {  
					mContext.startActivity(Intent.createChooser(emailIntent, null));
					return true;
				}
			}
		}
		return false;
	}

	
	public boolean sendLogFile(String to, String subject, String text,
			String prefaceTemplate, String fullPathFileName,
			String fullPathFileName1) {

		boolean apackageExists = isPackageExists("com.google.android.gm");
		if (!apackageExists) {
			return false;
		}

		final ArrayList<String> lines = mLastLogs;

		if (lines.size() > 0) {
			StringBuilder sb = new StringBuilder(prefaceTemplate).append(
					LINE_SEPARATOR);

			String phoneInfo = collectPhoneInfo();
			sb.append(LINE_SEPARATOR).append(phoneInfo);

			for (String line : lines) {
				sb.append(LINE_SEPARATOR).append(line);
			}
			String content = sb.toString();

			try {

				FileWriter fstream = new FileWriter(fullPathFileName);
				BufferedWriter out = new BufferedWriter(fstream);
				out.write(content);

				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			String[] tos = { to };
			Intent emailIntent = new Intent(
					android.content.Intent.ACTION_SEND_MULTIPLE);
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

			ArrayList<Uri> uris = new ArrayList<Uri>();

			if (fullPathFileName != null && fullPathFileName.length() > 0) {
				File fileIn = new File(fullPathFileName);
				if (fileIn != null && fileIn.exists()) {

					Uri uri = Uri.parse("file://" + fullPathFileName);
					uris.add(uri);
				}
			}
			
			if (fullPathFileName1 != null && fullPathFileName1.length() > 0) {
				File fileIn1 = new File(fullPathFileName1);
				if (fileIn1 != null && fileIn1.exists()) {

					Uri uri1 = Uri.parse("file://" + fullPathFileName1);
					uris.add(uri1);
				}
			}

			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			emailIntent.setPackage("com.google.android.gm");
			emailIntent.setType("*/*");
			mContext.startActivity(emailIntent);

			return true;
		}
		return false;
	}


/**
 * Scans every installed application and compares package names exactly.
 */
public Boolean isPackageExists(String targetPackage) {
    PackageManager pm = mContext.getPackageManager();
    List<ApplicationInfo> packages = pm.getInstalledApplications(0);
    for (ApplicationInfo packageInfo : packages) {
        if (packageInfo.packageName.equals(targetPackage)) return true;
    }
    return false;
}
	
}
