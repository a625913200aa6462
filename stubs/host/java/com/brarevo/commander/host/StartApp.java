/*
 * Starts the app under Robolectric (the host here) the way Android would: the backend stand-in
 * first, then the launcher activity, followed to the screen it opens; saves that screen, with any
 * dialog on top, as target/screen.png. Options, as system properties, do what a user would do
 * before: -Dshortname=demo (server short name), -Ddevices=1001:alpha,1002:beta (devices added),
 * -Dtab=2 (tab opened once the events are in). Run through the README's start command.
 */
package com.brarevo.commander.host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.brarevo.commander.CommanderAndroidActivity;
import com.brarevo.commander.CommanderApplication;
import com.brarevo.commander.DatabaseServices;
import com.brarevo.commander.Device;
import com.brarevo.commander.Settings;
import com.brarevo.commander.StartActivity;
import com.brarevo.commander.backend.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendStub.start();
		CommanderApplication commander = (CommanderApplication) RuntimeEnvironment.getApplication();
		String shortName = System.getProperty("shortname", "");
		if (!shortName.isEmpty()) {
			Settings.setServerShortName(commander, shortName);
			commander.setTaxiMode(shortName.trim().endsWith(";taxi"));
			commander.restart();
		}
		for (String device : System.getProperty("devices", "").split(",")) {
			if (!device.isEmpty()) {
				String[] idAndPassword = device.split(":");
				commander.addNewDevice(new Device(DatabaseServices.getNameFromDB(idAndPassword[0], idAndPassword[1], commander),
						idAndPassword[0], idAndPassword[1]));
			}
		}

		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = Shadows.shadowOf(start).getNextStartedActivity();
		Class<?> screen = Class.forName(next.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), next).setup().get();
		// the services the app asks for start as Android would start them
		Intent service = Shadows.shadowOf(commander).getNextStartedService();
		// Only the first service the app asked to start is built, with start id 1 and no flags,
		// whereas Android starts every service it is asked for.
		if (service != null)
			Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class),
					service).create().startCommand(0, 1);
		run(3000);
		String tab = System.getProperty("tab", "");
		if (!tab.isEmpty()) {
			((CommanderAndroidActivity) activity).switchTab(Integer.parseInt(tab));
			run(500);
		}
		// the first drawing asks for the map tiles, the second shows them
		save(activity, new File("target/screen.png"));
		run(2000);
		save(activity, new File("target/screen.png"));
		System.out.println("Screen of " + screen.getSimpleName() + " saved as target/screen.png");
	}

	/** Lets the app's threads work for a while, running what they post to the main thread. */
	private static void run(long millis) throws InterruptedException {
		// Time moves in 50 ms steps, each a real sleep followed by a main-looper idle, so
		// run(3000) makes 60 steps, whereas on Android the main thread runs without pauses.
		for (long waited = 0; waited < millis; waited += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	private static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView().getRootView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View dialogView = dialog.getWindow().getDecorView();
			canvas.drawColor(Color.argb(100, 0, 0, 0));
			canvas.save();
			canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f,
					(root.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
			canvas.restore();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
