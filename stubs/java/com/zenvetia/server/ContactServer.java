/*
 * Answers the app's HTTPS JSON calls from in-memory maps. handle splits each request into its
 * path, query, body and session cookie, and answer then dispatches, under one lock, to helpers
 * that read and change the shared accounts, categories, contacts, pictures, move-outs, creations
 * and uploads. Every change stamps a whole-second time and draws a row version from one rising
 * counter, so clients can compare by time and version. Contacts arrive through create/begin,
 * upload and commit, or through a chunked file upload whose WCXF JSON is imported on commit. The
 * public put and get methods let a test seed and inspect the same state.
 */
package com.zenvetia.server;

// Stand-in for the contact server the app signs in to, syncs with and uploads to, which can't be
// had here: a small HTTPS server on 127.0.0.1 (self-signed certificate made at start) speaking the
// JSON protocol of wcc/WebApiV110 + wcc/RestHelperV110. It keeps its accounts, categories,
// contacts, images, links and uploads in memory and computes every answer from them. Accounts and
// categories come from a small text file (format in README.md and stubs/server/accounts.txt).
// Run: ContactServer <port, 0 = any free> [accounts file]

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Key;
import com.zenvetia.toolbox.AesClipher;
import com.zenvetia.toolbox.Util;
import com.zenvetia.wcc.wsmodel_v110.Account.WSAccountInfoResult;
import com.zenvetia.wcc.wsmodel_v110.Account.WSAccount_v101;
import com.zenvetia.wcc.wsmodel_v110.Account.WSResetPassword;
import com.zenvetia.wcc.wsmodel_v110.Account.WSServerResult;
import com.zenvetia.wcc.wsmodel_v110.Account.WSServerResultV11;
import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuidRequest;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuidResult;
import com.zenvetia.wcc.wsmodel_v110.Base.WSMultiGuidRequest;
import com.zenvetia.wcc.wsmodel_v110.Base.WSMultiGuidResult;
import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;
import com.zenvetia.wcc.wsmodel_v110.Base.WSStringResult;
import com.zenvetia.wcc.wsmodel_v110.Category.WSCategoryInfoResult;
import com.zenvetia.wcc.wsmodel_v110.Category.WSCategoryOpRequest;
import com.zenvetia.wcc.wsmodel_v110.Category.WSCategoryOpResult;
import com.zenvetia.wcc.wsmodel_v110.Category.WSCategoryTreeNode;
import com.zenvetia.wcc.wsmodel_v110.Category.WSCategoryTreeResult;
import com.zenvetia.wcc.wsmodel_v110.Category.WSMultiCategoryInfoResult;
import com.zenvetia.wcc.wsmodel_v110.Common.WCCLabelType;
import com.zenvetia.wcc.wsmodel_v110.Common.WSVerifyFormat;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSAddressField;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSCompanyField;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContact;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContactInfo;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContactListRequest;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContactListResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContactRequest;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContactResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContactSearchRequest;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContactSearchResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSEntryInfo;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSEntryInfoResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSModifiedContactImageInfo;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSModifiedContactInfo;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSModifiedInfo;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSMultiContactRequest;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSMultiContactResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSMultiEntryInfoResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSNameField;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSPageInfo;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSPageModifiedDataRequest;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSPageModifiedResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSQueryField;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSStringField;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSTokenRequest;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSTokenResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSUploadCommitResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSUploadRequest;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImage;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImageInfo;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImageResult;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSDelImageRequest;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSGetImageRequest;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSMultiAddImageRequest;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSMultiDeleteImageRequest;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSMultiGetImageRequest;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSMultiImageResult;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSMultiUpdateImageRequest;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSUpdateImageRequest;
import com.zenvetia.wcc.wsmodel_v110.File.WSChunk;
import com.zenvetia.wcc.wsmodel_v110.File.WSFileInfo;
import com.zenvetia.wcc.wsmodel_v110.File.WSFileReportInfo;
import com.zenvetia.wcc.wsmodel_v110.File.WSFileResult;
import com.zenvetia.wcc.wsmodel_v110.File.WSFileToken;
import com.zenvetia.wcc.wsmodel_v110.File.WSFileTokenResult;
import com.zenvetia.wcc.wsmodel_v110.Server.WSCustomFieldSetting;
import com.zenvetia.wcc.wsmodel_v110.Server.WSCustomFieldSettingResult;
import com.zenvetia.wcc.wsmodel_v110.Server.WSGlobalSettingResult;
import com.zenvetia.wcc.wsmodel_v110.Server.WSModifiedTimeResult;
import com.zenvetia.wcc.wsmodel_v110.Server.WSVersionResult;
import com.zenvetia.wcc.wsmodel_v150.ADAccount.WSADServerResult;
import com.zenvetia.wcc.wsmodel_v150.ADAccount.WSMultiADServerResult;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ContactServer implements HttpHandler {

	/** The session cookie set at login; every call but version, AD list and login needs it. */
	private static final String COOKIE = "WCCSESSION";
	/** Card read, card write and category manage: what every account may do in every category. */
	private static final long PERMISSION = 0x206;
	/** A client clock further off than this is refused with -300. */
	private static final long MAX_CLOCK_SKEW = 10 * 60 * 1000L;
	/** The deepest category level op_category creates (-810 beyond). */
	private static final int MAX_DEPTH = 10;
	/** Longest side of the thumbnails (ImageSubType 0) made from the stored images. */
	private static final int THUMB_SIZE = 160;

	private static class Account {
		String mName, mPassword, mGuid, mAdServer;
		boolean mDisabled, mMustChange;
		int mDeviceLimit;
		Category mRoot;
		/** Public category guid → favourite / usual link guid. */
		Map<String, String> mFavorites = new LinkedHashMap<>(), mUsuals = new LinkedHashMap<>();
		Set<String> mClients = new HashSet<>();
	}

	private static class Category {
		String mGuid, mName, mRowVersion;
		Category mParent;
		List<Category> mChildren = new ArrayList<>();
		Date mCreated, mModified, mContactModified;
	}

	private static class Contact {
		String mGuid, mCategory, mRowVersion, mSha1;
		WSContact mDetail;
		Date mCreated, mModified;
		boolean mDeleted;
	}

	private static class Picture {
		String mGuid, mContact, mRowVersion, mSha1;
		int mType, mLanguage;
		byte[] mData;
		Date mCreated, mModified;
		boolean mDeleted;
	}

	/** A contact that left a category for another one, reported in the left one's move-out list. */
	private static class MoveOut {
		String mContact, mFrom, mTo;
		Date mTime;
	}

	/** A create/begin transaction: its contact and images, kept until commit. */
	private static class Creation {
		String mContact, mCategory;
		WSContact mDetail;
		List<WSContactImage> mImages = new ArrayList<>();
	}

	/** An api/file upload: its chunks, its state (WSFileStatus) and the import's counts. */
	private static class Upload {
		WSFileInfo mInfo;
		WSFileToken mToken;
		byte[][] mChunks;
		String mCategory;
		int mStatus = 1;
		WSFileReportInfo mReport;
	}

	private final Gson mGson = Util.getGson();
	private HttpsServer mServer;
	private String mServerGuid = UUID.nameUUIDFromBytes("contact-server".getBytes()).toString();
	private String mMinVersion = "1.2.0", mCurrentVersion = "1.5.0", mAdminEmail = "", mLicence = "";
	private int mOfflineHours = 168, mUploadInterval = 600;
	/** The sign-in calls drop their connection unanswered: a network error after the version check. */
	private boolean mLoginDown;
	private final Map<String, Account> mAccounts = new LinkedHashMap<>();
	private final Map<String, String> mAdServers = new LinkedHashMap<>();
	private final Map<String, Category> mCategories = new LinkedHashMap<>();
	private final Map<String, Contact> mContacts = new LinkedHashMap<>();
	private final Map<String, Picture> mPictures = new LinkedHashMap<>();
	private final List<MoveOut> mMoveOuts = new ArrayList<>();
	private final Map<String, Account> mSessions = new HashMap<>();
	private final Map<String, Creation> mCreations = new HashMap<>();
	private final Map<String, Upload> mUploads = new HashMap<>();
	private final List<WSCustomFieldSetting> mCustomFields = new ArrayList<>();
	private Date mCategoryTime, mPermissionTime, mCustomFieldTime;
	private long mRowVersion;

	public static void main(String[] args) throws Exception {
		ContactServer server = start(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
		System.out.println("Contact server stand-in at https://127.0.0.1:" + server.getPort() + "/");
	}

	/**
	 * Reads the accounts file (none: no accounts) and serves on 127.0.0.1:aPort (0 = any free one).
	 */
	public static ContactServer start(int aPort, File aAccounts) throws Exception {
		ContactServer server = new ContactServer();
		server.mCategoryTime = server.mPermissionTime = server.mCustomFieldTime = server.stamp();
		if (aAccounts != null) {
			server.read(Files.readAllLines(aAccounts.toPath(), StandardCharsets.UTF_8));
		}
		server.mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), aPort), 0);
		server.mServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server.mServer.createContext("/", server);
		server.mServer.start();
		return server;
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	/**
	 * A key pair and self-signed certificate for 127.0.0.1, made by the JDK's keytool into a
	 * temporary key store.
	 */
	private static SSLContext sslContext() throws Exception {
		File store = File.createTempFile("contact-server", ".p12");
		// The temporary file is removed first, so keytool creates the key store itself instead of
		// finding an empty file at that path.
		store.delete();
		char[] pass = UUID.randomUUID().toString().toCharArray();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
				"-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
				"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(pass),
				"-keypass", new String(pass)).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0) {
			throw new IOException("keytool: " + out);
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (java.io.InputStream in = Files.newInputStream(store.toPath())) {
			ks.load(in, pass);
		}
		store.delete();
		// The host's first TLS provider: under Robolectric that is Conscrypt, beside which the JDK's
		// own TLS can't start (its curve list fails in Conscrypt's EC parameters).
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/**
	 * The accounts file: one entry a line, '#' starts a comment. See stubs/server/accounts.txt.
	 */
	private void read(List<String> aLines) {
		for (String line : aLines) {
			line = line.replaceAll("#.*", "").trim();
			if (line.isEmpty()) {
				continue;
			}
			String[] w = line.split("\\s+");
			String rest = line.substring(w[0].length()).trim();
			switch (w[0]) {
			case "server-guid": mServerGuid = rest; break;
			case "min-version": mMinVersion = rest; break;
			case "version": mCurrentVersion = rest; break;
			case "admin-email": mAdminEmail = rest; break;
			case "licence": mLicence = rest; break;
			case "login-down": mLoginDown = true; break;
			case "offline-hours": mOfflineHours = Integer.parseInt(rest); break;
			case "upload-interval": mUploadInterval = Integer.parseInt(rest); break;
			case "custom-field":
				WSCustomFieldSetting cf = new WSCustomFieldSetting();
				cf.Guid = new WSGuid(UUID.nameUUIDFromBytes(("field:" + rest).getBytes()));
				cf.FieldName = rest;
				mCustomFields.add(cf);
				break;
			case "ad-server": mAdServers.put(UUID.nameUUIDFromBytes(("ad:" + rest).getBytes()).toString(), rest); break;
			case "category": categoryOf(rest, true); break;
			case "account":
				Account a = new Account();
				a.mName = w[1];
				a.mPassword = w[2];
				a.mGuid = UUID.nameUUIDFromBytes(("account:" + a.mName).getBytes()).toString();
				for (int i = 3; i < w.length; i++) {
					String[] kv = w[i].split("=", 2);
					if (kv[0].equals("root")) {
						a.mRoot = categoryOf(kv[1], true);
					} else if (kv[0].equals("favorites")) {
						for (String path : kv[1].split(",")) {
							String cat = categoryOf(path, true).mGuid;
							a.mFavorites.put(cat, UUID.nameUUIDFromBytes(("favorite:" + a.mName + cat).getBytes()).toString());
						}
					} else if (kv[0].equals("ad")) {
						a.mAdServer = kv[1];
					} else if (kv[0].equals("devices")) {
						a.mDeviceLimit = Integer.parseInt(kv[1]);
					} else if (kv[0].equals("disabled")) {
						a.mDisabled = true;
					} else if (kv[0].equals("change-password")) {
						a.mMustChange = true;
					}
				}
				mAccounts.put(a.mName, a);
				break;
			default:
				throw new IllegalArgumentException("accounts file: " + line);
			}
		}
	}

	/**
	 * The category at a '/'-separated path of names, made (with its parents) if aCreate, else null
	 * where there is none.
	 */
	private Category categoryOf(String aPath, boolean aCreate) {
		Category parent = null;
		for (String name : aPath.split("/")) {
			Category found = null;
			for (Category c : mCategories.values()) {
				if (c.mParent == parent && c.mName.equals(name)) {
					found = c;
				}
			}
			if (found == null && !aCreate) {
				return null;
			} else if (found == null) {
				found = newCategory(parent, name,
						UUID.nameUUIDFromBytes(("category:" + (parent == null ? "" : parent.mGuid) + "/" + name).getBytes()).toString());
			}
			parent = found;
		}
		return parent;
	}

	private Category newCategory(Category aParent, String aName, String aGuid) {
		Category c = new Category();
		c.mGuid = aGuid;
		c.mName = aName;
		c.mParent = aParent;
		c.mCreated = c.mModified = c.mContactModified = stamp();
		c.mRowVersion = rowVersion();
		if (aParent != null) {
			aParent.mChildren.add(c);
		}
		mCategories.put(c.mGuid, c);
		mCategoryTime = c.mModified;
		return c;
	}

	/** The server's time in whole seconds, as the app compares times. */
	private static Date stamp() {
		// Milliseconds are dropped, so 1700000000123 becomes 1700000000000. Two changes within the
		// same second therefore carry equal times, which modifiedList's paging allows for.
		return new Date(System.currentTimeMillis() / 1000 * 1000);
	}

	private String rowVersion() {
		// The counter is shared by categories, contacts and pictures. The first call gives
		// "0000000000000001", and no two stored rows ever get the same version.
		return String.format("%016x", ++mRowVersion);
	}

	private static WSDateTime utc(Date aDate) {
		return aDate == null ? null : WSDateTime.toWSDateUTC(aDate);
	}

	/** A WSDateTime read as UTC. */
	private static Date date(WSDateTime aTime) {
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		cal.clear();
		cal.set(aTime.Year, aTime.Month - 1, aTime.Day, aTime.Hour, aTime.Minute, aTime.Second);
		return cal.getTime();
	}

	private static String digest(String aAlgorithm, byte[] aData) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance(aAlgorithm).digest(aData)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Decrypts Base64 text sent by the app (AesClipher's key, the sent IV); null if it can't. */
	private static String decrypt(String aBase64, String aIv) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AesClipher.KEY, "AES"),
					new IvParameterSpec(Base64.getDecoder().decode(aIv)));
			return new String(cipher.doFinal(Base64.getDecoder().decode(aBase64)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static <T extends WSResult> T fail(T aResult, int aRetCode, String aDesc) {
		aResult.Failed(aRetCode, aDesc);
		return aResult;
	}

	private static <T extends WSResult> T done(T aResult) {
		aResult.Done(null);
		return aResult;
	}

	@Override
	public void handle(HttpExchange aExchange) throws IOException {
		String path = aExchange.getRequestURI().getPath();
		String api = path.contains("api/") ? path.substring(path.indexOf("api/") + 4).toLowerCase() : path;
		Map<String, String> query = new HashMap<>();
		String raw = aExchange.getRequestURI().getRawQuery();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			String[] p = kv.split("=", 2);
			query.put(p[0], p.length > 1 ? p[1] : "");
		}
		String body = new String(aExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String session = null;
		for (String cookies : aExchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
			for (String cookie : cookies.split(";")) {
				String[] p = cookie.trim().split("=", 2);
				if (p[0].equals(COOKIE) && p.length > 1) {
					session = p[1];
				}
			}
		}
		// The connection is closed before any lock is taken or any answer is built, so the client
		// sees a network failure rather than a JSON error.
		if (mLoginDown && api.endsWith("/login")) {
			aExchange.close();
			return;
		}
		Object result;
		int status = 200;
		// Every request is answered under this one lock, and the public put and get methods
		// synchronize on the same object, so the maps are never changed by two threads at once.
		synchronized (this) {
			try {
				result = answer(api, query, body, session, aExchange);
			} catch (RuntimeException e) {
				e.printStackTrace();
				result = fail(new WSResult(), -202, String.valueOf(e));
			}
			if (result == null) {
				status = 404;
				result = fail(new WSResult(), -204, "No such call: " + path);
			}
		}
		byte[] out = mGson.toJson(result).getBytes(StandardCharsets.UTF_8);
		aExchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		// One call a connection: a kept-alive TLS connection stalls under Robolectric's Conscrypt
		// until the client's read times out (30 s).
		aExchange.getResponseHeaders().set("Connection", "close");
		aExchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = aExchange.getResponseBody()) {
			os.write(out);
		}
	}

	/** The answer to one call, or null for an unknown one (HTTP 404). */
	private Object answer(String aApi, Map<String, String> aQuery, String aBody, String aSession, HttpExchange aExchange) {
		switch (aApi) {
		case "server/version":
			WSVersionResult version = new WSVersionResult();
			version.AllowedMinVersion = mMinVersion;
			version.CurrentVersion = mCurrentVersion;
			return done(version);
		case "ad/list":
			WSMultiADServerResult list = new WSMultiADServerResult();
			for (Map.Entry<String, String> e : mAdServers.entrySet()) {
				WSADServerResult ad = new WSADServerResult();
				ad.Guid = new WSGuid(e.getKey());
				ad.AliasName = e.getValue();
				list.ResultSet.add(ad);
			}
			return done(list);
		case "account/v1.2/login":
		case "ad/v1.5/login":
			// For "account/v1.2/login", split gives "v1.2" and substring gives "1.2". login then
			// appends ".0" and compares the result with mMinVersion as text.
			return login(aApi.split("/")[1].substring(1), aApi.startsWith("ad/"),
					mGson.fromJson(aBody, WSAccount_v101.class), aExchange);
		}
		Account account = aSession == null ? null : mSessions.get(aSession);
		if (account == null) {
			return fail(new WSResult(), -203, "Not signed in");
		}
		switch (aApi) {
		case "server/global_settings":
			WSGlobalSettingResult settings = new WSGlobalSettingResult();
			settings.UploadTimeInterval = mUploadInterval;
			settings.AllowedOfflineModeHours = mOfflineHours;
			return done(settings);
		case "server/global_last_modified_time":
			WSModifiedTimeResult times = new WSModifiedTimeResult();
			times.CustomField = utc(mCustomFieldTime);
			times.Permission = utc(mPermissionTime);
			times.PublicCategory = utc(mCategoryTime);
			return done(times);
		case "server/custom_fields_setting":
			WSCustomFieldSettingResult fields = new WSCustomFieldSettingResult();
			fields.CustomFields = mCustomFields.toArray(new WSCustomFieldSetting[0]);
			return done(fields);
		case "server/sys_email":
			WSStringResult email = new WSStringResult();
			email.Value = mAdminEmail;
			return done(email);
		case "account/logout":
			mSessions.remove(aSession);
			return done(new WSServerResult());
		case "account/info":
			return accountInfo(account);
		case "account/reset_pw":
			return resetPassword(account, mGson.fromJson(aBody, WSResetPassword.class));
		case "category/tree":
			WSCategoryTreeResult tree = new WSCategoryTreeResult();
			List<WSCategoryTreeNode> roots = new ArrayList<>();
			for (Category c : mCategories.values()) {
				if (c.mParent == null) {
					roots.add(node(account, c));
				}
			}
			tree.Categories = roots.toArray(new WSCategoryTreeNode[0]);
			return done(tree);
		case "category/op_category":
			return categoryOp(account, Integer.parseInt(aQuery.get("op")), mGson.fromJson(aBody, WSCategoryOpRequest.class));
		case "category/create_link":
		case "category/remove_link":
			return link(account, aApi.endsWith("create_link"), Integer.parseInt(aQuery.get("type")),
					mGson.fromJson(aBody, WSMultiGuidRequest.class));
		case "contact/data":
			WSMultiContactResult data = new WSMultiContactResult();
			for (WSGuid g : mGson.fromJson(aBody, WSMultiGuidRequest.class).GuidList) {
				data.ResultSet.add(contactResult(g.Guid, 2));
			}
			return done(data);
		case "contact/multi_op":
			return contactOp(Integer.parseInt(aQuery.get("op")), mGson.fromJson(aBody, WSMultiContactRequest.class));
		case "contact/list":
			WSContactListRequest listReq = mGson.fromJson(aBody, WSContactListRequest.class);
			WSContactListResult contacts = new WSContactListResult();
			if (!mCategories.containsKey(listReq.Guid.Guid)) {
				return fail(contacts, -801, "No such category");
			}
			Set<String> one = new HashSet<>();
			one.add(listReq.Guid.Guid);
			contacts.Guid = listReq.Guid;
			contacts.Type = listReq.ContactType;
			contacts.ContactModifiedTimeUTC = utc(mCategories.get(listReq.Guid.Guid).mContactModified);
			contacts.Total = page(one, null, listReq.ContactType, listReq.PageInfo, contacts.ResultSet);
			return done(contacts);
		case "contact/search":
			WSContactSearchRequest searchReq = mGson.fromJson(aBody, WSContactSearchRequest.class);
			Set<String> scope = new HashSet<>();
			if (searchReq.Scope.InGuids != null && searchReq.Scope.InGuids.length > 0) {
				for (WSGuid g : searchReq.Scope.InGuids) {
					scope.add(g.Guid);
				}
			} else {
				scope.addAll(searchReq.Scope.ScopeType == 1 ? account.mFavorites.keySet()
						: searchReq.Scope.ScopeType == 2 ? account.mUsuals.keySet() : mCategories.keySet());
			}
			WSContactSearchResult found = new WSContactSearchResult();
			found.PageInfo = searchReq.PageInfo;
			found.Total = page(scope, searchReq.Condition.QuerySet, searchReq.ContactType, searchReq.PageInfo, found.ResultSet);
			return done(found);
		case "contact/page_modified_list_obtain_v2":
			return modifiedList(mGson.fromJson(aBody, WSPageModifiedDataRequest.class));
		case "create/begin":
			WSTokenRequest begin = mGson.fromJson(aBody, WSTokenRequest.class);
			WSTokenResult token = new WSTokenResult();
			if (!begin.IsValidInputParameter()) {
				return fail(token, -204, "Invalid request");
			}
			if (!mCategories.containsKey(begin.CategoryGuid.Guid)) {
				return fail(token, -801, "No such category");
			}
			Creation creation = new Creation();
			creation.mContact = begin.ContactGuid.Guid;
			creation.mCategory = begin.CategoryGuid.Guid;
			token.RequestToken = new WSGuid();
			mCreations.put(token.RequestToken.Guid, creation);
			return done(token);
		case "create/upload":
			WSUploadRequest upload = mGson.fromJson(aBody, WSUploadRequest.class);
			Creation pending = upload.RequestToken == null ? null : mCreations.get(upload.RequestToken.Guid);
			if (pending == null) {
				return fail(new WSResult(), -1003, "Invalid request token");
			}
			if (upload.Type == 0 && upload.Contact != null && upload.Contact.Names != null) {
				pending.mDetail = upload.Contact;
			} else if (upload.Type == 1 && upload.ContactImage != null && upload.ContactImage.RawData != null) {
				pending.mImages.add(upload.ContactImage);
			} else {
				return fail(new WSResult(), -204, "Invalid upload");
			}
			return done(new WSResult());
		case "create/commit":
			return commit(mCreations.remove(mGson.fromJson(aBody, WSGuidRequest.class).Guid.Guid));
		case "image/get":
			WSMultiImageResult images = new WSMultiImageResult();
			for (WSGetImageRequest r : mGson.fromJson(aBody, WSMultiGetImageRequest.class).RequestSet) {
				images.ResultSet.add(imageResult(r));
			}
			return done(images);
		case "image/add":
			WSMultiEntryInfoResult added = new WSMultiEntryInfoResult();
			for (WSContactImage image : mGson.fromJson(aBody, WSMultiAddImageRequest.class).Images) {
				added.ResultSet.add(putImage(null, image));
			}
			return done(added);
		case "image/update":
			WSMultiEntryInfoResult updated = new WSMultiEntryInfoResult();
			for (WSUpdateImageRequest r : mGson.fromJson(aBody, WSMultiUpdateImageRequest.class).RequestSet) {
				Picture old = mPictures.get(r.Guid.Guid);
				if (old == null || old.mDeleted) {
					updated.ResultSet.add(fail(new WSEntryInfoResult(), old == null ? -703 : -707, "No such image"));
				} else if (!r.IgnoreRowVersion && !old.mRowVersion.equals(r.RowVersion)) {
					updated.ResultSet.add(fail(new WSEntryInfoResult(), -1002, "Row version differs"));
				} else {
					updated.ResultSet.add(putImage(old, r.Image));
				}
			}
			return done(updated);
		case "image/delete":
			WSMultiGuidResult deleted = new WSMultiGuidResult();
			for (WSDelImageRequest r : mGson.fromJson(aBody, WSMultiDeleteImageRequest.class).RequestSet) {
				Picture old = mPictures.get(r.Guid.Guid);
				WSGuidResult one2 = new WSGuidResult();
				one2.Guid = r.Guid;
				if (old == null || old.mDeleted) {
					fail(one2, old == null ? -703 : -707, "No such image");
				} else if (!r.IgnoreRowVersion && !old.mRowVersion.equals(r.RowVersion)) {
					fail(one2, -1002, "Row version differs");
				} else {
					old.mDeleted = true;
					old.mData = null;
					old.mModified = stamp();
					old.mRowVersion = rowVersion();
					touchContact(mContacts.get(old.mContact));
					done(one2);
				}
				deleted.ResultSet.add(one2);
			}
			return done(deleted);
		case "file/begin":
			return beginFile(account, mGson.fromJson(aBody, WSFileInfo.class));
		case "file/upload":
			WSChunk chunk = mGson.fromJson(aBody, WSChunk.class);
			Upload up = chunk.Token == null ? null : mUploads.get(chunk.Token.Token);
			if (up == null || up.mStatus != 1) {
				return fail(new WSResult(), -1213, "Invalid token");
			}
			if (chunk.Index < 0 || chunk.Index >= up.mChunks.length || chunk.Bytes == null) {
				return fail(new WSResult(), -1212, "Invalid chunk");
			}
			up.mChunks[(int) chunk.Index] = Base64.getDecoder().decode(chunk.Bytes);
			return done(new WSResult());
		case "file/commit":
			return commitFile(mUploads.get(mGson.fromJson(aBody, WSFileToken.class).Token));
		case "file/abort":
			Upload aborted = mUploads.remove(mGson.fromJson(aBody, WSFileToken.class).Token);
			return aborted == null ? fail(new WSResult(), -1213, "Invalid token") : done(new WSResult());
		case "file/status":
			Upload queried = mUploads.get(mGson.fromJson(aBody, WSFileToken.class).Token);
			WSFileResult status = new WSFileResult();
			status.Status = queried == null ? 0 : queried.mStatus;
			if (queried != null && queried.mStatus == 4 && "2".equals(aQuery.get("type"))) {
				status.Info = queried.mReport;
			}
			return done(status);
		}
		return null;
	}

	private WSServerResultV11 login(String aApiVersion, boolean aAd, WSAccount_v101 aReq, HttpExchange aExchange) {
		WSServerResultV11 result = new WSServerResultV11();
		result.ServerGuid = new WSGuid(mServerGuid);
		Date now = new Date();
		result.CurrentServerTimeUTC = utc(now);
		if ((aApiVersion + ".0").compareTo(mMinVersion) < 0) {
			result.Failed_InvalidVersion();
			return result;
		}
		if (mLicence.equals("unregistered")) {
			return fail(result, -208, "The server is not registered");
		}
		if (mLicence.equals("expired")) {
			return fail(result, -209, "The server licence has expired");
		}
		String timestamp = decrypt(aReq.EncryptTimestamp, aReq.IV);
		Date sent;
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			sent = timestamp == null ? null : f.parse(timestamp);
		} catch (ParseException e) {
			sent = null;
		}
		if (sent == null) {
			return fail(result, -1005, "Invalid encrypted timestamp");
		}
		if (Math.abs(now.getTime() - sent.getTime()) > MAX_CLOCK_SKEW) {
			return fail(result, -300, "The client's clock needs adjusting");
		}
		String name = decrypt(aReq.EncryptAccount, aReq.IV);
		Account a = name == null ? null : mAccounts.get(name);
		if (a == null || (aAd ? aReq.ADServerGuid == null || a.mAdServer == null
				|| !a.mAdServer.equals(mAdServers.get(aReq.ADServerGuid.Guid)) : a.mAdServer != null)) {
			return fail(result, -180, "No such account");
		}
		if (!a.mPassword.equals(decrypt(aReq.EncryptPassword, aReq.IV))) {
			return fail(result, -181, "Wrong password");
		}
		if (a.mDisabled) {
			return fail(result, -183, "The account is disabled");
		}
		String client = aReq.ClientGuid == null ? "" : aReq.ClientGuid.Guid;
		// A client guid counts only once. With devices=2, a third distinct guid is refused, while
		// either of the first two may sign in again. A missing ClientGuid counts as the guid "".
		if (a.mDeviceLimit > 0 && !a.mClients.contains(client) && a.mClients.size() >= a.mDeviceLimit) {
			return fail(result, -207, "Too many devices");
		}
		a.mClients.add(client);
		String session = UUID.randomUUID().toString();
		mSessions.put(session, a);
		aExchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
		result.AccountGuid = new WSGuid(a.mGuid);
		result.MyRootCategory = a.mRoot == null ? null : new WSGuid(a.mRoot.mGuid);
		// Sessions stay in mSessions until account/logout. This server never enforces the reported
		// timeout.
		result.SessionTimeout = 24 * 60;
		result.Done(null);
		if (a.mMustChange) {
			result.RetCode = 11;
		}
		return result;
	}

	private WSAccountInfoResult accountInfo(Account aAccount) {
		WSAccountInfoResult info = new WSAccountInfoResult();
		info.ExportEnabled = true;
		info.FavoriteEnabled = true;
		info.FavoriteHashCode = digest("MD5", aAccount.mFavorites.toString().getBytes());
		info.UsualCategoryHashCode = digest("MD5", aAccount.mUsuals.toString().getBytes());
		info.PermissionHashCode = digest("MD5", (PERMISSION + ":" + mCategories.keySet()).getBytes());
		return done(info);
	}

	private WSResult resetPassword(Account aAccount, WSResetPassword aReq) {
		WSServerResult result = new WSServerResult();
		if (!aReq.IsValidInputParameter()) {
			return fail(result, -204, "Invalid request");
		}
		if (decrypt(aReq.EncryptTimestamp, aReq.IV) == null) {
			return fail(result, -1005, "Invalid encrypted timestamp");
		}
		if (!aAccount.mPassword.equals(decrypt(aReq.OrigEncryptedPassword, aReq.IV))) {
			return fail(result, -181, "Wrong password");
		}
		String password = decrypt(aReq.NewEncryptedPassword, aReq.IV);
		if (password == null || !password.matches(WSVerifyFormat.Password)) {
			return fail(result, -1004, "Invalid password format");
		}
		aAccount.mPassword = password;
		aAccount.mMustChange = false;
		return done(result);
	}

	/** A category's MD5: over its name, its children's and its contacts' guids and row versions. */
	private String md5(Category aCategory) {
		StringBuilder sb = new StringBuilder(aCategory.mName);
		for (Category c : aCategory.mChildren) {
			sb.append(c.mGuid).append(c.mRowVersion);
		}
		for (Contact c : mContacts.values()) {
			if (!c.mDeleted && c.mCategory.equals(aCategory.mGuid)) {
				sb.append(c.mGuid).append(c.mRowVersion);
			}
		}
		return digest("MD5", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private boolean hasContacts(Category aCategory) {
		for (Contact c : mContacts.values()) {
			if (!c.mDeleted && c.mCategory.equals(aCategory.mGuid)) {
				return true;
			}
		}
		return false;
	}

	private WSCategoryTreeNode node(Account aAccount, Category aCategory) {
		WSCategoryTreeNode n = new WSCategoryTreeNode();
		n.Guid = new WSGuid(aCategory.mGuid);
		n.Name = aCategory.mName;
		n.Permission = PERMISSION;
		n.ParentGuid = aCategory.mParent == null ? null : new WSGuid(aCategory.mParent.mGuid);
		String fav = aAccount.mFavorites.get(aCategory.mGuid), usual = aAccount.mUsuals.get(aCategory.mGuid);
		n.FavoriteCategoryGuid = fav == null ? null : new WSGuid(fav);
		n.UsualCategoryGuid = usual == null ? null : new WSGuid(usual);
		n.RowVersion = aCategory.mRowVersion;
		n.MD5 = md5(aCategory);
		n.CreatedTimeUTC = utc(aCategory.mCreated);
		n.ModifiedTimeUTC = utc(aCategory.mModified);
		n.ContactModifiedTimeUTC = utc(aCategory.mContactModified);
		n.IsContactExisted = hasContacts(aCategory);
		for (Category c : aCategory.mChildren) {
			n.Children.add(node(aAccount, c));
		}
		return n;
	}

	private boolean nameTaken(Category aParent, String aName, Category aSelf) {
		for (Category c : mCategories.values()) {
			if (c != aSelf && c.mParent == aParent && c.mName.equalsIgnoreCase(aName)) {
				return true;
			}
		}
		return false;
	}

	/** op_category: 1 create, 2 rename, 3 delete. */
	private WSCategoryOpResult categoryOp(Account aAccount, int aOp, WSCategoryOpRequest aReq) {
		WSCategoryOpResult result = new WSCategoryOpResult();
		result.OpType = aOp;
		if (!aReq.IsValidInputParameter(aOp)) {
			return fail(result, -204, "Invalid request");
		}
		Category c;
		if (aOp == 1) {
			Category parent = mCategories.get(aReq.DoCreate.ParentGuid.Guid);
			if (parent == null) {
				return fail(result, -800, "No such parent category");
			}
			if (!aReq.DoCreate.Name.matches(WSVerifyFormat.CategoryName)) {
				return fail(result, -1004, "Invalid category name");
			}
			if (nameTaken(parent, aReq.DoCreate.Name, null)) {
				return fail(result, -808, "The name is taken");
			}
			// The count starts at 1 for the new category and adds 1 for each ancestor. Under a
			// top-level parent it gives 2, so a parent nine levels deep is the deepest that still
			// passes.
			int depth = 1;
			for (Category p = parent; p != null; p = p.mParent) {
				depth++;
			}
			if (depth > MAX_DEPTH) {
				return fail(result, -810, "Too deep");
			}
			c = newCategory(parent, aReq.DoCreate.Name, UUID.randomUUID().toString());
			parent.mRowVersion = rowVersion();
			if ((aReq.DoCreate.Option & 1) != 0) {
				aAccount.mFavorites.put(c.mGuid, UUID.randomUUID().toString());
			}
		} else {
			String guid = aOp == 2 ? aReq.DoUpdate.Guid != null ? aReq.DoUpdate.Guid.Guid : aReq.Guid.Guid
					: aReq.DoDelete.Guid != null ? aReq.DoDelete.Guid.Guid : aReq.Guid.Guid;
			c = mCategories.get(guid);
			if (c == null) {
				return fail(result, -801, "No such category");
			}
			boolean ignoreRow = aOp == 2 ? aReq.DoUpdate.IgnoreRowVersion : aReq.DoDelete.IgnoreRowVersion;
			boolean ignoreMd5 = aOp == 2 ? aReq.DoUpdate.IgnoreMD5 : aReq.DoDelete.IgnoreMD5;
			if (!ignoreRow && !c.mRowVersion.equals(aOp == 2 ? aReq.DoUpdate.RowVersion : aReq.DoDelete.RowVersion)) {
				return fail(result, -1002, "Row version differs");
			}
			if (!ignoreMd5 && !md5(c).equals(aOp == 2 ? aReq.DoUpdate.MD5 : aReq.DoDelete.MD5)) {
				return fail(result, -809, "The category has changed");
			}
			if (aOp == 2) {
				if (!aReq.DoUpdate.Name.matches(WSVerifyFormat.CategoryName)) {
					return fail(result, -1004, "Invalid category name");
				}
				if (nameTaken(c.mParent, aReq.DoUpdate.Name, c)) {
					return fail(result, -808, "The name is taken");
				}
				c.mName = aReq.DoUpdate.Name;
				c.mRowVersion = rowVersion();
				c.mModified = mCategoryTime = stamp();
			} else if (aOp == 3) {
				if (!c.mChildren.isEmpty()) {
					return fail(result, -807, "The category has children");
				}
				if (hasContacts(c)) {
					return fail(result, -806, "The category has contacts");
				}
				mCategories.remove(c.mGuid);
				if (c.mParent != null) {
					c.mParent.mChildren.remove(c);
					c.mParent.mRowVersion = rowVersion();
				}
				for (Account a : mAccounts.values()) {
					a.mFavorites.remove(c.mGuid);
					a.mUsuals.remove(c.mGuid);
				}
				mCategoryTime = stamp();
			} else {
				return fail(result, -204, "Unknown operation");
			}
		}
		result.Guid = new WSGuid(c.mGuid);
		result.Name = c.mName;
		result.Permission = PERMISSION;
		String fav = aAccount.mFavorites.get(c.mGuid), usual = aAccount.mUsuals.get(c.mGuid);
		result.FavoriteGuid = fav == null ? null : new WSGuid(fav);
		result.UsualCategoryGuid = usual == null ? null : new WSGuid(usual);
		result.RowVersion = c.mRowVersion;
		result.MD5 = md5(c);
		result.CreateTimeUTC = utc(c.mCreated);
		result.ModifiedTimeUTC = utc(c.mModified);
		result.ContactModifiedTimeUTC = utc(c.mContactModified);
		return done(result);
	}

	/**
	 * create_link takes public category guids; remove_link takes the link guids. Type 1 is the
	 * favourite link, type 2 the usual one.
	 */
	private WSMultiCategoryInfoResult link(Account aAccount, boolean aCreate, int aType, WSMultiGuidRequest aReq) {
		WSMultiCategoryInfoResult result = new WSMultiCategoryInfoResult();
		Map<String, String> links = aType == 1 ? aAccount.mFavorites : aAccount.mUsuals;
		for (WSGuid g : aReq.GuidList) {
			WSCategoryInfoResult one = new WSCategoryInfoResult();
			one.Type = aType;
			one.RequestGuid = g;
			if (aCreate) {
				if (!mCategories.containsKey(g.Guid)) {
					fail(one, -801, "No such category");
				} else {
					if (!links.containsKey(g.Guid)) {
						links.put(g.Guid, UUID.randomUUID().toString());
					}
					one.Guid = new WSGuid(links.get(g.Guid));
					done(one);
				}
			} else {
				String category = null;
				for (Map.Entry<String, String> e : links.entrySet()) {
					if (e.getValue().equals(g.Guid)) {
						category = e.getKey();
					}
				}
				if (category == null) {
					fail(one, aType == 1 ? -802 : -803, "No such link");
				} else {
					links.remove(category);
					one.Guid = g;
					done(one);
				}
			}
			result.ResultSet.add(one);
		}
		return done(result);
	}

	/** The contact's content hash: its fields without ids, row version, times and images. */
	private String sha1(WSContact aContact) {
		JsonObject json = mGson.toJsonTree(aContact).getAsJsonObject();
		for (String key : new String[] { "Guid", "CategoryGuid", "RowVersion", "CreatedTimeUTC", "ModifiedTimeUTC",
				"UploadTimeUTC", "ContactImageInfos" }) {
			json.remove(key);
		}
		return digest("SHA-1", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The stored contact as the app reads it: server fields set, no null arrays. */
	private WSContact detail(Contact aContact) {
		// The stored WSContact is changed in place and returned, not copied. Callers that
		// serialize it see the server fields just set.
		WSContact d = aContact.mDetail;
		d.Guid = new WSGuid(aContact.mGuid);
		d.CategoryGuid = new WSGuid(aContact.mCategory);
		d.RowVersion = aContact.mRowVersion;
		d.CreatedTimeUTC = utc(aContact.mCreated);
		d.ModifiedTimeUTC = utc(aContact.mModified);
		d.UploadTimeUTC = utc(aContact.mModified);
		List<WSContactImageInfo> infos = new ArrayList<>();
		for (Picture p : mPictures.values()) {
			if (!p.mDeleted && p.mContact.equals(aContact.mGuid)) {
				infos.add(imageInfo(p));
			}
		}
		d.ContactImageInfos = infos.toArray(new WSContactImageInfo[0]);
		try {
			for (java.lang.reflect.Field f : WSContact.class.getFields()) {
				// Null arrays are replaced with empty ones, because info() reads Names.length,
				// Phones and the other arrays without null checks.
				if (f.getType().isArray() && f.get(d) == null) {
					f.set(d, Array.newInstance(f.getType().getComponentType(), 0));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return d;
	}

	private WSContactImageInfo imageInfo(Picture aPicture) {
		WSContactImageInfo i = new WSContactImageInfo();
		i.Guid = new WSGuid(aPicture.mGuid);
		i.ContactGuid = new WSGuid(aPicture.mContact);
		i.ImageType = aPicture.mType;
		i.RecognizeLanguage = aPicture.mLanguage;
		i.RowVersion = aPicture.mRowVersion;
		i.SHA1 = aPicture.mSha1;
		i.CreatedTimeUTC = utc(aPicture.mCreated);
		i.ModifiedTimeUTC = utc(aPicture.mModified);
		i.UploadTimeUTC = utc(aPicture.mModified);
		return i;
	}

	/** One contact for contact/data, list and search; aType 2 includes the whole contact. */
	private WSContactResult contactResult(String aGuid, int aType) {
		WSContactResult r = new WSContactResult();
		r.Guid = new WSGuid(aGuid);
		Contact c = mContacts.get(aGuid);
		if (c == null) {
			return fail(r, -700, "No such contact");
		}
		r.IsDeleted = c.mDeleted;
		if (c.mDeleted) {
			return fail(r, -706, "The contact is deleted");
		}
		WSContact d = detail(c);
		r.RowVersion = c.mRowVersion;
		r.SHA1 = c.mSha1;
		r.CategoryGuid = d.CategoryGuid;
		r.CreatedTimeUTC = d.CreatedTimeUTC;
		r.ModifiedTimeUTC = d.ModifiedTimeUTC;
		r.UploadTimeUTC = d.UploadTimeUTC;
		r.Type = aType;
		if (aType == 2) {
			r.Detail = d;
		}
		r.Info = info(d);
		return done(r);
	}

	/** The short form of a contact the company list shows. */
	private static WSContactInfo info(WSContact aDetail) {
		WSContactInfo i = new WSContactInfo();
		i.Guid = aDetail.Guid;
		i.CategoryGuid = aDetail.CategoryGuid;
		i.CreatedTimeUTC = aDetail.CreatedTimeUTC;
		i.ModifiedTimeUTC = aDetail.ModifiedTimeUTC;
		i.UploadTimeUTC = aDetail.UploadTimeUTC;
		i.RowVersion = aDetail.RowVersion;
		if (aDetail.Names.length > 0) {
			i.FirstName = aDetail.Names[0].FirstName;
			i.MiddleName = aDetail.Names[0].MiddleName;
			i.LastName = aDetail.Names[0].LastName;
		}
		if (aDetail.Companies.length > 0) {
			i.Company = aDetail.Companies[0].Name;
			i.Department = aDetail.Companies[0].Department;
			i.Job = aDetail.Companies[0].JobTitle;
		}
		for (WSStringField p : aDetail.Phones) {
			String label = p.Label == null ? "" : p.Label;
			if (label.contains("fax")) {
				i.Fax = i.Fax == null ? p.StrValue : i.Fax;
			} else if (label.contains("mobile") || label.contains("iphone")) {
				i.CellPhone = i.CellPhone == null ? p.StrValue : i.CellPhone;
			} else {
				i.Phone = i.Phone == null ? p.StrValue : i.Phone;
			}
		}
		i.Email = aDetail.Emails.length > 0 ? aDetail.Emails[0].StrValue : null;
		i.Url = aDetail.Urls.length > 0 ? aDetail.Urls[0].StrValue : null;
		if (aDetail.Addresses.length > 0) {
			StringBuilder sb = new StringBuilder();
			for (String part : new String[] { aDetail.Addresses[0].Street, aDetail.Addresses[0].City,
					aDetail.Addresses[0].State, aDetail.Addresses[0].Zip, aDetail.Addresses[0].Country }) {
				if (part != null && !part.isEmpty()) {
					sb.append(sb.length() > 0 ? ", " : "").append(part);
				}
			}
			i.Address = sb.toString();
		}
		i.FirstNameIndex = index(i.FirstName);
		i.LastNameIndex = index(i.LastName);
		i.CompanyIndex = index(i.Company);
		if (aDetail.ContactImageInfos != null) {
			for (WSContactImageInfo ii : aDetail.ContactImageInfos) {
				i.ImageInfoSet.add(ii);
			}
		}
		return i;
	}

	private static String index(String aText) {
		return aText == null || aText.isEmpty() ? "" : aText.substring(0, 1).toUpperCase();
	}

	/** Whether any string under aJson holds aKeyword (case aside). */
	private static boolean holds(JsonElement aJson, String aKeyword) {
		if (aJson == null || aJson.isJsonNull()) {
			return false;
		}
		if (aJson.isJsonPrimitive()) {
			return aJson.getAsString().toLowerCase().contains(aKeyword);
		}
		if (aJson.isJsonArray()) {
			for (JsonElement e : aJson.getAsJsonArray()) {
				if (holds(e, aKeyword)) {
					return true;
				}
			}
			return false;
		}
		for (Map.Entry<String, JsonElement> e : aJson.getAsJsonObject().entrySet()) {
			if (!e.getKey().endsWith("Guid") && !e.getKey().endsWith("UTC") && !e.getKey().equals("RowVersion")
					&& !e.getKey().equals("ContactImageInfos") && holds(e.getValue(), aKeyword)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fills aOut with one page of the live contacts in aCategories that match every query field
	 * (none: all), ordered by name, and returns how many match in all.
	 */
	private int page(Set<String> aCategories, WSQueryField[] aQuery, int aType, WSPageInfo aPage, List<WSContactResult> aOut) {
		List<WSContactResult> all = new ArrayList<>();
		for (Contact c : mContacts.values()) {
			if (c.mDeleted || !aCategories.contains(c.mCategory)) {
				continue;
			}
			JsonObject json = mGson.toJsonTree(detail(c)).getAsJsonObject();
			boolean match = true;
			for (WSQueryField q : aQuery == null ? new WSQueryField[0] : aQuery) {
				// The array index follows ConditionField's ordinal: ordinal 0 searches the whole
				// contact, ordinal 1 only Names, and so on. A new enum constant needs a matching
				// entry here.
				String member = q.ConditionField == null ? null : new String[] { null, "Names", "Companies", "Phones",
						"Emails", "Addresses", "Urls", "InstantMessages", "CustomFields", "Note" }[q.ConditionField.ordinal()];
				match &= holds(member == null ? json : json.get(member), q.Keyword.toLowerCase());
			}
			if (match) {
				all.add(contactResult(c.mGuid, aType));
			}
		}
		Comparator<WSContactResult> byName = Comparator.comparing(r -> (nz(r.Info.FirstName) + " " + nz(r.Info.LastName)).toLowerCase());
		all.sort(aPage.Descending ? byName.reversed() : byName);
		// PageNum 2 with NumPerPage 20 gives entries 20 to 39. PageNum 0 or 1 starts at 0, and a
		// start past the end gives an empty page.
		int from = Math.max(0, (aPage.PageNum - 1) * aPage.NumPerPage);
		aOut.addAll(all.subList(Math.min(from, all.size()), Math.min(from + aPage.NumPerPage, all.size())));
		return all.size();
	}

	private static String nz(String aText) {
		return aText == null ? "" : aText;
	}

	/** Marks a contact changed (an image of it changed, say), and with it its category and the category tree. */
	private void touchContact(Contact aContact) {
		if (aContact != null) {
			aContact.mModified = stamp();
			aContact.mRowVersion = rowVersion();
			Category cat = mCategories.get(aContact.mCategory);
			if (cat != null) {
				cat.mContactModified = mCategoryTime = aContact.mModified;
			}
		}
	}

	/** multi_op: 1 update, 2 delete, 3 move to another category. */
	private WSMultiContactResult contactOp(int aOp, WSMultiContactRequest aReq) {
		WSMultiContactResult result = new WSMultiContactResult();
		if (!aReq.IsValidInputParameter()) {
			return fail(result, -204, "Invalid request");
		}
		boolean all = true;
		for (WSContactRequest r : aReq.RequestSet) {
			WSContactResult one = new WSContactResult();
			one.Guid = r.Guid;
			Contact c = r.Guid == null ? null : mContacts.get(r.Guid.Guid);
			String rowVersion = aOp == 1 && r.DoUpdate != null ? r.DoUpdate.RowVersion : aOp == 2 && r.DoDelete != null ? r.DoDelete.RowVersion : null;
			// A move (op 3) never checks the row version. A delete without DoDelete also skips the
			// check and then fails below as an invalid request.
			boolean ignoreRow = aOp == 1 && r.DoUpdate != null ? r.DoUpdate.IgnoreRowVersion : aOp != 2 || r.DoDelete == null || r.DoDelete.IgnoreRowVersion;
			if (c == null) {
				fail(one, -700, "No such contact");
			} else if (c.mDeleted) {
				fail(one, -706, "The contact is deleted");
			} else if (!ignoreRow && !c.mRowVersion.equals(rowVersion)) {
				fail(one, -1002, "Row version differs");
			} else if (aOp == 1 && r.DoUpdate != null && r.DoUpdate.Contact != null) {
				c.mDetail = r.DoUpdate.Contact;
				c.mSha1 = sha1(detail(c));
				touchContact(c);
				done(one);
			} else if (aOp == 2 && r.DoDelete != null) {
				c.mDeleted = true;
				touchContact(c);
				done(one);
			} else if (aOp == 3 && r.DoMove != null && r.DoMove.IsValidInputParameter()) {
				if (!c.mCategory.equals(r.DoMove.FromCategoryGuid.Guid)) {
					fail(one, -704, "The contact is not in that category");
				} else if (!mCategories.containsKey(r.DoMove.ToCategoryGuid.Guid)) {
					fail(one, -705, "No such category");
				} else {
					MoveOut m = new MoveOut();
					m.mContact = c.mGuid;
					m.mFrom = c.mCategory;
					m.mTo = r.DoMove.ToCategoryGuid.Guid;
					c.mCategory = m.mTo;
					touchContact(c);
					m.mTime = c.mModified;
					Category from = mCategories.get(m.mFrom);
					if (from != null) {
						from.mContactModified = m.mTime;
					}
					mMoveOuts.add(m);
					done(one);
				}
			} else {
				fail(one, -204, "Invalid request");
			}
			if (one.Success) {
				one.RowVersion = c.mRowVersion;
				one.SHA1 = c.mSha1;
				one.ModifiedTimeUTC = utc(c.mModified);
				one.CategoryGuid = new WSGuid(c.mCategory);
			}
			all &= one.Success;
			result.ResultSet.add(one);
		}
		return all ? done(result) : fail(result, result.ResultSet.get(0).RetCode, "Not all operations were done");
	}

	/**
	 * One page of what changed in a category strictly after the given time, oldest first:
	 * QueryType 0 its contacts (updated or deleted), 1 their images, 2 contacts moved out of it.
	 * A page ends with a whole second, as the app asks for the next page from its last entry's second.
	 */
	private WSPageModifiedResult modifiedList(WSPageModifiedDataRequest aReq) {
		WSPageModifiedResult result = new WSPageModifiedResult();
		if (!aReq.IsValidInputParameter()) {
			return fail(result, -204, "Invalid request");
		}
		if (!mCategories.containsKey(aReq.Guid.Guid)) {
			return fail(result, -801, "No such category");
		}
		Date from = date(aReq.DateRange.FromModifiedTimeUTC);
		TreeMap<Long, List<WSModifiedInfo>> byTime = new TreeMap<>();
		if (aReq.QueryType == 0 || aReq.QueryType == 1) {
			for (Contact c : mContacts.values()) {
				if (!c.mCategory.equals(aReq.Guid.Guid)) {
					continue;
				}
				if (aReq.QueryType == 0 && c.mModified.after(from)) {
					WSModifiedInfo m = new WSModifiedInfo();
					m.Type = 0;
					m.Guid = new WSGuid(c.mGuid);
					m.ModifiedTimeUTC = utc(c.mModified);
					m.RowVersion = c.mRowVersion;
					m.ContactInfo = new WSModifiedContactInfo();
					m.ContactInfo.CategoryGuid = new WSGuid(c.mCategory);
					m.ContactInfo.Status = c.mDeleted ? 1 : 0;
					m.ContactInfo.SHA1 = c.mSha1;
					byTime.computeIfAbsent(c.mModified.getTime(), k -> new ArrayList<>()).add(m);
				}
				// For QueryType 0 this loop runs over an empty list. For 1, it walks every picture
				// once per contact in the category and keeps only that contact's pictures, deleted
				// ones included.
				for (Picture p : aReq.QueryType == 1 ? mPictures.values() : new ArrayList<Picture>()) {
					if (p.mContact.equals(c.mGuid) && p.mModified.after(from)) {
						WSModifiedInfo m = new WSModifiedInfo();
						m.Type = 1;
						m.Guid = new WSGuid(p.mGuid);
						m.ModifiedTimeUTC = utc(p.mModified);
						m.RowVersion = p.mRowVersion;
						m.ContactImageInfo = new WSModifiedContactImageInfo();
						m.ContactImageInfo.ContactGuid = new WSGuid(c.mGuid);
						m.ContactImageInfo.ImageType = p.mType;
						m.ContactImageInfo.IsDeleted = p.mDeleted;
						m.ContactImageInfo.SHA1 = p.mSha1;
						byTime.computeIfAbsent(p.mModified.getTime(), k -> new ArrayList<>()).add(m);
					}
				}
			}
		} else if (aReq.QueryType == 2) {
			for (MoveOut mo : mMoveOuts) {
				if (mo.mFrom.equals(aReq.Guid.Guid) && mo.mTime.after(from)) {
					Contact c = mContacts.get(mo.mContact);
					WSModifiedInfo m = new WSModifiedInfo();
					m.Type = 0;
					m.Guid = new WSGuid(mo.mContact);
					m.ModifiedTimeUTC = utc(mo.mTime);
					m.ContactInfo = new WSModifiedContactInfo();
					m.ContactInfo.CategoryGuid = new WSGuid(mo.mTo);
					m.ContactInfo.Status = 2;
					m.ContactInfo.SHA1 = c.mSha1;
					byTime.computeIfAbsent(mo.mTime.getTime(), k -> new ArrayList<>()).add(m);
				}
			}
		}
		List<WSModifiedInfo> all = new ArrayList<>();
		byTime.values().forEach(all::addAll);
		int per = aReq.NumPerPage > 0 ? aReq.NumPerPage : 100;
		int start = Math.min(Math.max(0, aReq.PageNum - 1) * per, all.size());
		int end = Math.min(start + per, all.size());
		// Entries sharing the last entry's second are pulled into this page. With 2 a page and
		// times 5,5,5,6, the first page ends after the third entry.
		while (end > start && end < all.size() && all.get(end).ModifiedTimeUTC.toString().equals(all.get(end - 1).ModifiedTimeUTC.toString())) {
			end++;
		}
		result.ResultSet.addAll(all.subList(start, end));
		result.Guid = aReq.Guid;
		result.QueryType = aReq.QueryType;
		result.PageNum = aReq.PageNum;
		result.NumPerPage = per;
		// The count runs from this page's start to the end, not over the whole list.
		result.TotalCount = all.size() - start;
		result.FromDateTimeUTC = aReq.DateRange.FromModifiedTimeUTC;
		result.ToDateTimeUTC = utc(stamp());
		result.ContactModifiedTimeUTC = utc(mCategories.get(aReq.Guid.Guid).mContactModified);
		return done(result);
	}

	/** Stores a contact's image: a new one (aOld null) or new data for aOld. */
	private WSEntryInfoResult putImage(Picture aOld, WSContactImage aImage) {
		WSEntryInfoResult r = new WSEntryInfoResult();
		Contact c = mContacts.get(aOld != null ? aOld.mContact : aImage.ContactGuid == null ? "" : aImage.ContactGuid.Guid);
		if (c == null || c.mDeleted) {
			return fail(r, c == null ? -700 : -706, "No such contact");
		}
		if (aImage.RawData == null || aImage.RawData.isEmpty()) {
			return fail(r, -204, "No image data");
		}
		Picture p = aOld;
		if (p == null) {
			p = new Picture();
			// A client-chosen guid is kept unless it is already taken, in which case a random one
			// is used.
			p.mGuid = aImage.Guid != null && !mPictures.containsKey(aImage.Guid.Guid) ? aImage.Guid.Guid : UUID.randomUUID().toString();
			p.mContact = c.mGuid;
			p.mType = aImage.ImageType;
			p.mCreated = stamp();
			mPictures.put(p.mGuid, p);
		}
		p.mLanguage = aImage.RecognizeLanguage;
		// The app sends its Base64 with line breaks (Android's DEFAULT flags), which the server takes.
		p.mData = Base64.getMimeDecoder().decode(aImage.RawData);
		p.mSha1 = digest("SHA-1", p.mData);
		p.mRowVersion = rowVersion();
		p.mModified = stamp();
		p.mDeleted = false;
		touchContact(c);
		r.Guid = new WSGuid(p.mGuid);
		r.RowVersion = p.mRowVersion;
		r.SHA1 = p.mSha1;
		r.CreatedTimeUTC = utc(p.mCreated);
		r.ModifiedTimeUTC = utc(p.mModified);
		return done(r);
	}

	/** image/get: ImageSubType 2 the stored image, 0 a thumbnail made from it. */
	private WSContactImageResult imageResult(WSGetImageRequest aReq) {
		WSContactImageResult r = new WSContactImageResult();
		Picture p = aReq.Guid == null ? null : mPictures.get(aReq.Guid.Guid);
		if (p == null || p.mDeleted) {
			return fail(r, p == null ? -703 : -707, "No such image");
		}
		// The image's fields are its info's, under the same names.
		WSContactImage i = mGson.fromJson(mGson.toJsonTree(imageInfo(p)), WSContactImage.class);
		i.ImageSubType = aReq.ImageSubType;
		i.RawData = Base64.getEncoder().encodeToString(aReq.ImageSubType == 0 ? thumbnail(p.mData) : p.mData);
		r.Image = i;
		return done(r);
	}

	/** A JPEG no larger than THUMB_SIZE a side; the data itself if it is no image ImageIO reads. */
	private static byte[] thumbnail(byte[] aData) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(aData));
			if (src == null) {
				return aData;
			}
			// A 640x480 image scales by 160/640 = 0.25 to 160x120. An image already within 160 on
			// both sides keeps its size but is still re-encoded as JPEG.
			double scale = Math.min(1.0, (double) THUMB_SIZE / Math.max(src.getWidth(), src.getHeight()));
			int w = Math.max(1, (int) (src.getWidth() * scale)), h = Math.max(1, (int) (src.getHeight() * scale));
			BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			dst.getGraphics().drawImage(src.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(dst, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			return aData;
		}
	}

	/**
	 * create/commit: stores the uploaded contact (new, or replacing the one with its guid) and its
	 * images, each replacing the contact's image of the same type.
	 */
	private WSUploadCommitResult commit(Creation aCreation) {
		WSUploadCommitResult result = new WSUploadCommitResult();
		if (aCreation == null) {
			return fail(result, -1003, "Invalid request token");
		}
		if (aCreation.mDetail == null) {
			return fail(result, -702, "The contact was not uploaded");
		}
		Contact c = store(aCreation.mContact, aCreation.mCategory, aCreation.mDetail);
		for (WSContactImage image : aCreation.mImages) {
			Picture old = null;
			for (Picture p : mPictures.values()) {
				// If several pictures of the contact share the type, the last one in map order is
				// replaced. Deleted ones can match and come back to life through putImage.
				if (p.mContact.equals(c.mGuid) && p.mType == image.ImageType) {
					old = p;
				}
			}
			image.ContactGuid = new WSGuid(c.mGuid);
			WSEntryInfoResult stored = putImage(old, image);
			WSEntryInfo entry = new WSEntryInfo();
			entry.Guid = stored.Guid;
			entry.RowVersion = stored.RowVersion;
			entry.SHA1 = stored.SHA1;
			entry.CreatedTimeUTC = stored.CreatedTimeUTC;
			entry.ModifiedTimeUTC = entry.UploadTimeUTC = stored.ModifiedTimeUTC;
			if (image.ImageType == 0) {
				result.IDPhoto = entry;
			} else if (image.ImageType == 1) {
				result.FrontCard = entry;
			} else {
				result.RearCard = entry;
			}
		}
		result.Contact = new WSEntryInfo();
		result.Contact.Guid = new WSGuid(c.mGuid);
		result.Contact.RowVersion = c.mRowVersion;
		result.Contact.SHA1 = c.mSha1;
		result.Contact.CreatedTimeUTC = utc(c.mCreated);
		result.Contact.ModifiedTimeUTC = result.Contact.UploadTimeUTC = utc(c.mModified);
		return done(result);
	}

	/**
	 * Stores aDetail as the contact aGuid in aCategory (new, or replacing its fields), as an upload
	 * from the app does; a tester adds contacts the same way.
	 */
	public synchronized void putContact(String aGuid, String aCategory, WSContact aDetail) {
		store(aGuid, aCategory, aDetail);
	}

	private Contact store(String aGuid, String aCategory, WSContact aDetail) {
		Contact c = mContacts.get(aGuid);
		// A deleted contact is replaced by a fresh record, so it gets a new creation time under
		// the same guid.
		if (c == null || c.mDeleted) {
			c = new Contact();
			c.mGuid = aGuid;
			c.mCreated = stamp();
			mContacts.put(aGuid, c);
		}
		c.mDeleted = false;
		c.mCategory = aCategory;
		c.mDetail = aDetail;
		c.mSha1 = sha1(detail(c));
		touchContact(c);
		return c;
	}

	/** Stores aData as the image of type aType (0 photo, 1 front, 2 rear) of contact aContact, as image/add does. */
	public synchronized void putImage(String aContact, int aType, byte[] aData) {
		WSContactImage image = new WSContactImage();
		image.ContactGuid = new WSGuid(aContact);
		image.ImageType = aType;
		image.RawData = Base64.getEncoder().encodeToString(aData);
		putImage(null, image);
	}

	/** The stored contact aGuid as the app would read it, or null. */
	public synchronized WSContact getContact(String aGuid) {
		Contact c = mContacts.get(aGuid);
		return c == null || c.mDeleted ? null : detail(c);
	}

	/** The guid of the category at a '/'-separated path of names, or null. */
	public synchronized String getCategoryGuid(String aPath) {
		Category c = categoryOf(aPath, false);
		return c == null ? null : c.mGuid;
	}

	private WSFileTokenResult beginFile(Account aAccount, WSFileInfo aInfo) {
		WSFileTokenResult result = new WSFileTokenResult();
		if (aInfo.ChunkSize < WSFileInfo._MinChunkSize || aInfo.ChunkSize > WSFileInfo._MaxChungSize) {
			return fail(result, -1216, "Invalid chunk size");
		}
		if (!aInfo.IsValidInputParameter()) {
			return fail(result, -204, "Invalid request");
		}
		if (aAccount.mRoot == null) {
			return fail(result, -182, "The account has no root category");
		}
		Upload up = new Upload();
		up.mInfo = aInfo;
		up.mChunks = new byte[(int) aInfo.ChunkTotal][];
		up.mCategory = aAccount.mRoot.mGuid;
		up.mToken = new WSFileToken();
		up.mToken.Token = UUID.randomUUID().toString();
		up.mToken.ExpireTimeUTC = utc(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
		mUploads.put(up.mToken.Token, up);
		result.Token = up.mToken;
		return done(result);
	}

	/**
	 * file/commit: joins the chunks (each gzipped on its own when FileType is 1) into the WCXF
	 * file.
	 */
	private WSResult commitFile(Upload aUpload) {
		if (aUpload == null || aUpload.mStatus != 1) {
			return fail(new WSResult(), -1213, "Invalid token");
		}
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		try {
			for (byte[] chunk : aUpload.mChunks) {
				if (chunk == null) {
					return fail(new WSResult(), -1212, "A chunk is missing");
				}
				// With FileType 1, each chunk is its own gzip stream and is inflated on its own
				// before joining. FileSize is compared with the joined, inflated size.
				file.write(aUpload.mInfo.FileType == 1 ? new GZIPInputStream(new ByteArrayInputStream(chunk)).readAllBytes() : chunk);
			}
		} catch (IOException e) {
			return fail(new WSResult(), -1210, String.valueOf(e));
		}
		if (file.size() != aUpload.mInfo.FileSize) {
			return fail(new WSResult(), -1212, "The file size differs");
		}
		aUpload.mStatus = importWCXF(aUpload, new String(file.toByteArray(), StandardCharsets.UTF_8)) ? 4 : 5;
		return done(new WSResult());
	}

	/**
	 * Imports the cards of a WCXF file (the JSON that WCXF_Utility.exportWCXF writes and
	 * JNISDK_WCXF reads: root keys kWCXF_R_*, cards keyed by kWCXF_CDL1_*) into the upload's
	 * category, or, with ByWCXFCategory, into a category under it named after the file. A card
	 * without a name counts as failed. False when the file is no WCXF file.
	 */
	private boolean importWCXF(Upload aUpload, String aFile) {
		JsonArray cards;
		try {
			cards = JsonParser.parseString(aFile).getAsJsonObject().getAsJsonArray(WCXF_Key.kWCXF_R_CardArray);
		} catch (RuntimeException e) {
			return false;
		}
		if (cards == null) {
			return false;
		}
		String category = aUpload.mCategory;
		if (aUpload.mInfo.WCXFInfo.ByWCXFCategory) {
			Category root = mCategories.get(category);
			// Only the last extension is removed, so "cards.wcxf" gives "cards". An existing child
			// with that exact name is reused.
			String name = aUpload.mInfo.FileName.replaceAll("\\.[^.]*$", "");
			category = null;
			for (Category c : root.mChildren) {
				category = c.mName.equals(name) ? c.mGuid : category;
			}
			if (category == null) {
				category = newCategory(root, name, UUID.randomUUID().toString()).mGuid;
			}
		}
		aUpload.mReport = new WSFileReportInfo();
		for (JsonElement card : cards) {
			aUpload.mReport.Total++;
			WSContact contact = wcxfContact(card.getAsJsonObject());
			if (contact.Names.length == 0) {
				aUpload.mReport.Failed++;
				continue;
			}
			Contact c = store(UUID.randomUUID().toString(), category, contact);
			JsonObject images = card.getAsJsonObject().getAsJsonObject(WCXF_Key.kWCXF_CDL1_Image);
			JsonObject langs = card.getAsJsonObject().getAsJsonObject(WCXF_Key.kWCXF_CDL1_RecogLang);
			String[] sides = { WCXF_Key.kWCXF_CDL2_Image_IDPhoto, WCXF_Key.kWCXF_CDL2_Image_Front, WCXF_Key.kWCXF_CDL2_Image_Back };
			for (int type = 0; images != null && type < sides.length; type++) {
				if (images.has(sides[type])) {
					WSContactImage image = new WSContactImage();
					image.ContactGuid = new WSGuid(c.mGuid);
					image.ImageType = type;
					image.RawData = images.get(sides[type]).getAsString();
					String lang = type == 1 ? WCXF_Key.kWCXF_CDL2_RecogLang_Front : WCXF_Key.kWCXF_CDL2_RecogLang_Back;
					image.RecognizeLanguage = langs != null && langs.has(lang) ? langs.get(lang).getAsInt() : 0;
					putImage(null, image);
				}
			}
			aUpload.mReport.Done++;
		}
		return true;
	}

	/** A WCXF card's name, company, phone, e-mail, web, address, note and other fields as a contact. */
	private static WSContact wcxfContact(JsonObject aCard) {
		WSContact contact = new WSContact();
		List<WSNameField> names = new ArrayList<>();
		List<WSCompanyField> companies = new ArrayList<>();
		List<WSAddressField> addresses = new ArrayList<>();
		Map<String, List<WSStringField>> strings = new HashMap<>();
		for (Map.Entry<String, JsonElement> field : aCard.entrySet()) {
			if (!field.getValue().isJsonArray()) {
				continue;
			}
			for (JsonElement one : field.getValue().getAsJsonArray()) {
				JsonObject v = one.getAsJsonObject();
				switch (field.getKey()) {
				case WCXF_Key.kWCXF_CDL1_Name:
					WSNameField n = new WSNameField();
					n.Prefix = text(v, WCXF_Key.kWCXF_CDL2_Name_Prefix);
					n.FirstName = text(v, WCXF_Key.kWCXF_CDL2_Name_First);
					n.MiddleName = text(v, WCXF_Key.kWCXF_CDL2_Name_Middle);
					n.LastName = text(v, WCXF_Key.kWCXF_CDL2_Name_Last);
					n.Suffix = text(v, WCXF_Key.kWCXF_CDL2_Name_Suffix);
					n.PhoneticFirstName = text(v, WCXF_Key.kWCXF_CDL2_Name_PhoneticFirst);
					n.PhoneticLastName = text(v, WCXF_Key.kWCXF_CDL2_Name_PhoneticLast);
					if (n.FirstName.isEmpty() && n.LastName.isEmpty()) {
						n.FirstName = text(v, WCXF_Key.kWCXF_CDL2_Name_Full);
					}
					if (n.IsValidInputParameter()) {
						names.add(n);
					}
					break;
				case WCXF_Key.kWCXF_CDL1_Company:
					WSCompanyField c = new WSCompanyField();
					c.Name = text(v, WCXF_Key.kWCXF_CDL2_Company_Name);
					c.PhoneticName = text(v, WCXF_Key.kWCXF_CDL2_Company_Phonetic);
					companies.add(c);
					break;
				case WCXF_Key.kWCXF_CDL1_Department:
				case WCXF_Key.kWCXF_CDL1_Position:
					if (companies.isEmpty()) {
						companies.add(new WSCompanyField());
					}
					String value = v.entrySet().iterator().next().getValue().getAsString();
					if (field.getKey().equals(WCXF_Key.kWCXF_CDL1_Department)) {
						companies.get(0).Department = value;
					} else {
						companies.get(0).JobTitle = value;
					}
					break;
				case WCXF_Key.kWCXF_CDL1_Address:
					for (Map.Entry<String, JsonElement> labelled : v.entrySet()) {
						JsonObject a = labelled.getValue().getAsJsonObject();
						WSAddressField address = new WSAddressField();
						address.Label = label(labelled.getKey());
						address.Street = text(a, WCXF_Key.kWCXF_CDL3_Address_Street);
						address.City = text(a, WCXF_Key.kWCXF_CDL3_Address_City);
						address.State = text(a, WCXF_Key.kWCXF_CDL3_Address_State);
						address.Zip = text(a, WCXF_Key.kWCXF_CDL3_Address_ZIP);
						address.Country = text(a, WCXF_Key.kWCXF_CDL3_Address_Country);
						address.CountryCode = text(a, WCXF_Key.kWCXF_CDL3_Address_CountryCode);
						address.GPS = text(a, WCXF_Key.kWCXF_CDL3_Address_GPS);
						address.Format = text(a, WCXF_Key.kWCXF_CDL3_Address_Format).matches("-?\\d+")
								? Integer.parseInt(text(a, WCXF_Key.kWCXF_CDL3_Address_Format)) : 0;
						addresses.add(address);
					}
					break;
				default:
					for (Map.Entry<String, JsonElement> labelled : v.entrySet()) {
						WSStringField s = new WSStringField();
						s.Label = field.getKey().equals(WCXF_Key.kWCXF_CDL1_NickName) ? WCCLabelType.NickName
								: field.getKey().equals(WCXF_Key.kWCXF_CDL1_UnifiedBusinessNumber) ? WCCLabelType.UnifiedBusinessNumber
								: label(labelled.getKey());
						s.StrValue = labelled.getValue().getAsString();
						strings.computeIfAbsent(field.getKey(), k -> new ArrayList<>()).add(s);
					}
				}
			}
		}
		contact.Names = names.toArray(new WSNameField[0]);
		contact.Companies = companies.toArray(new WSCompanyField[0]);
		contact.Addresses = addresses.toArray(new WSAddressField[0]);
		contact.Phones = strings.getOrDefault(WCXF_Key.kWCXF_CDL1_Phone, new ArrayList<>()).toArray(new WSStringField[0]);
		contact.Emails = strings.getOrDefault(WCXF_Key.kWCXF_CDL1_Email, new ArrayList<>()).toArray(new WSStringField[0]);
		contact.Urls = strings.getOrDefault(WCXF_Key.kWCXF_CDL1_URL, new ArrayList<>()).toArray(new WSStringField[0]);
		List<WSStringField> others = new ArrayList<>();
		for (String key : new String[] { WCXF_Key.kWCXF_CDL1_NickName, WCXF_Key.kWCXF_CDL1_UnifiedBusinessNumber, WCXF_Key.kWCXF_CDL1_Other }) {
			others.addAll(strings.getOrDefault(key, new ArrayList<>()));
		}
		contact.Others = others.toArray(new WSStringField[0]);
		if (strings.containsKey(WCXF_Key.kWCXF_CDL1_Note)) {
			contact.Note = strings.get(WCXF_Key.kWCXF_CDL1_Note).get(0);
		}
		return contact;
	}

	/** A string member of a WCXF object, "" when absent. */
	private static String text(JsonObject aObject, String aKey) {
		return aObject.has(aKey) && !aObject.get(aKey).isJsonNull() ? aObject.get(aKey).getAsString() : "";
	}

	/** The contact label (WCCLabelType) of a WCXF label key such as kWCXF_CDL2_Phone_WorkFax; Other if it has none. */
	private static String label(String aWcxfLabel) {
		// Keeps what follows the key's last underscore, lowercased, with "homepage" turned into
		// "home_page". It is wrapped as _$<...>$_ and returned only when some WCCLabelType field
		// holds that exact value.
		String label = "_$<" + aWcxfLabel.replaceAll(".*_", "").toLowerCase().replace("homepage", "home_page") + ">$_";
		for (java.lang.reflect.Field f : WCCLabelType.class.getFields()) {
			try {
				if (label.equals(f.get(null))) {
					return label;
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return WCCLabelType.Other;
	}
}
