/*
 * Drives one app start in Robolectric and captures the first screen. start() launches a
 * ContactServer on a free port, hands it to firstScreen, then draws the returned activity's decor
 * view into a bitmap and writes it as a PNG. firstScreen sets the app's static singletons to null
 * and fakes a connected Wi-Fi network. It then writes the server's address into the app's
 * preferences and replays every activity start, permission request and result until an activity
 * stays open. CloudTest calls firstScreen before each sign-in, so this reset runs for every one of
 * those starts.
 */
package com.zenvetia.bcr.worldcard.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.zenvetia.server.ContactServer;
import com.zenvetia.toolbox.SslHttpClient;
import com.zenvetia.wcc.AccountManagerV110;
import com.zenvetia.wcc.RestHelperV110;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app the way its host does: the contact server stand-in on 127.0.0.1 with the app's
 * saved server location (CloudURL) pointed at it, then the launcher activity Eula, following the
 * app's own hand-offs to the first screen. Saves a PNG of that screen and prints its activity's
 * name. Run by README's "Start the app" command; left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Port 0 lets the server pick a free port, read back later with getPort. The accounts file
		// can be set with -Daccounts; otherwise the path is taken relative to the working
		// directory.
		ContactServer server = ContactServer.start(0, new File(System.getProperty("accounts", "stubs/server/accounts.txt")));
		Activity screen = firstScreen(server);
		View decor = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and draw needs real rendering, which
		// the class's NATIVE graphics mode provides.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The output path can be set with -Dscreen; FileOutputStream throws if the parent
		// directory does not exist.
		File png = new File(System.getProperty("screen", "target/start-screen.png"));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 has no effect but the signature requires
			// one.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("First screen: " + screen.getClass().getName() + ", saved to " + png.getAbsolutePath());
		server.stop();
	}

	/**
	 * The host's part up to the first screen: the device has Wi-Fi, its user allows the
	 * permissions the app asks for, and the saved server location is aServer. Then Eula and each
	 * activity it hands on to run, results going back to the asking one, until one stays.
	 */
	@SuppressWarnings("unchecked")
	public static Activity firstScreen(ContactServer aServer) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A new process: the app's singletons, its database helper and its HTTP client's cookies start empty.
		String[][] singletons = { { "com.zenvetia.wcc.AccountManagerV110", "sInstance" }, { "com.zenvetia.wcc.RestHelperV110", "mInstance" },
				{ "com.zenvetia.wcc.RestHelperV110", "mQueue" }, { "com.zenvetia.wcc.repo.ContactRepo", "sInstance" },
				{ "com.zenvetia.wcc.repo.CustomFieldRepoV110", "sInstance" }, { "com.zenvetia.wcc.repo.PublicCategoryRepo", "mInstance" },
				{ "com.zenvetia.wcc.repo.ContactImageRepoV110", "sInstance" }, { "com.zenvetia.wcc.repo.DbAction", "mInstance" },
				{ "com.zenvetia.bcr.worldcard.utility.PreferenceInfo", "mInstance" }, { "com.zenvetia.bcr.worldcard.model.Global", "mMyOpenHelper" } };
		// Each listed static field is set to null, so whatever the app kept there from an earlier
		// call in the same JVM is dropped. Class.forName throws ClassNotFoundException if a listed
		// class is renamed.
		for (String[] field : singletons) {
			ReflectionHelpers.setStaticField(Class.forName(field[0]), field[1], null);
		}
		// The HTTP client is replaced with a new SslHttpClient rather than set to null; its
		// arguments are passed as they stand.
		ReflectionHelpers.setStaticField(RestHelperV110.class, "mHttpClient", new SslHttpClient(null, "test123"));
		// The device declares Wi-Fi, and the same connected TYPE_WIFI info is registered both for
		// its type and as the active network, so both lookups see it.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(manager).setActiveNetworkInfo(wifi);
		// Every network info the manager knows gets a type name that matches its type: "WIFI" for
		// TYPE_WIFI, "MOBILE" for any other.
		for (NetworkInfo info : manager.getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		app.getSharedPreferences(AccountManagerV110.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("CloudURL", "127.0.0.1:" + aServer.getPort() + "/").commit();
		// setup() takes Eula through create, start, resume and visible, so anything it starts at
		// launch is already queued for the loop.
		Activity top = Robolectric.buildActivity(Eula.class).setup().get();
		// Each pass takes the next intent the current top started, for a result or plainly
		// (requestCode -1), and replays it. The loop ends when top has started nothing more.
		for (ShadowActivity.IntentForResult next; (next = shadowOf(top).getNextStartedActivityForResult()) != null; ) {
			if (next.intent.getComponent() == null) {
				continue; // the system's permission dialog, answered below
			}
			// Only explicit intents naming a class on the test classpath can be followed this way.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName());
			// The activity is built with the very intent it was sent, so its extras arrive as in
			// the real hand-off.
			Activity started = Robolectric.buildActivity(cls, next.intent).setup().get();
			// Idling runs posted work, such as a permission request or a finish, before the
			// request and isFinishing are read.
			shadowOf(Looper.getMainLooper()).idle();
			// The user allows each permission the activity asks for (a zero result is PERMISSION_GRANTED).
			for (ShadowActivity.PermissionsRequest ask, last = null; !started.isFinishing()
					&& (ask = shadowOf(started).getLastRequestedPermission()) != null && ask != last; last = ask) {
				// Granting in the shadow application makes later permission checks agree with the
				// all-zero grant results passed next.
				shadowOf(app).grantPermissions(ask.requestedPermissions);
				started.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// An activity still open becomes top, and the loop then follows its own starts. One
			// that finished returns a result only if it was started for one (requestCode >= 0).
			if (!started.isFinishing()) {
				top = started;
			} else if (next.requestCode >= 0) {
				// receiveResult delivers the finished activity's result code and data to top's
				// onActivityResult; next.intent lets the shadow match the request code.
				shadowOf(top).receiveResult(next.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
			}
		}
		// top is the last activity left open; if Eula hands on to nothing, Eula itself is
		// returned.
		return top;
	}
}
