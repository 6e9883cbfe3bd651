package com.draletro.mobile.daisy;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletro.mobile.daisy.free.LibraryActivityFree;

import java.io.FileOutputStream;

import standin.StoreBillingService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.UpdateServer;

/**
 * The program's start: boots the launcher activity that the manifest names, with the Master
 * application, prints the texts on screen and writes a screenshot to target/start.png.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** Stand-ins up before the application starts (it asks the update server then). */
	@BeforeClass
	public static void standIns() throws Exception {
		UpdateServer.start();
		standin.ArchiveServer.start();
		standin.BookshareServer.start();
	}

	@Test
	public void start() throws Exception {
		// The device's storage is there, as on a phone with its card in.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(StoreBillingService.bindIntent(), StoreBillingService.COMPONENT, StoreBillingService.start(RuntimeEnvironment.getApplication()));
		Activity activity = Robolectric.buildActivity(LibraryActivityFree.class).setup().get();
		// The system runs the download service the library asks for (it imports the help book on
		// the first run) and hands its messages back.
		LibraryFlow.runService();
		// The update check runs on a thread of its own; what it answers shows over the screen.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("Upgrade check")) thread.join(10000);
		}
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(root, "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			print(dialog.getWindow().getDecorView(), "  ");
		} else dialog = null;
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (dialog != null) {
			View window = dialog.getWindow().getDecorView();
			window.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
			window.layout(0, 0, 440, window.getMeasuredHeight());
			canvas.drawColor(0x99000000);
			canvas.translate(20, (800 - window.getMeasuredHeight()) / 2);
			window.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
		}
	}
}
