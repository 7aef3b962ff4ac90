/*
 * Drives the launcher activity end to end. Each test starts the real welcome screen and lets its
 * update request go to the local UpdateServer on a background thread. It then inspects toasts,
 * dialogs, the downloaded file and the started activities. Served files live in a temporary
 * folder, and the server starts with the first served file and stops after each test, so a test
 * that serves nothing finds no server. settle joins the request threads before it idles the main
 * looper; await instead polls for results that arrive later, such as the download and the start of
 * the installer.
 */
package com.ei.ei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.veldanix.base.HttpPostThread;
import com.veldanix.base.HttpPostThreadService;
import com.veldanix.pojo.ResponseInfo;
import com.veldanix.pojo.UpdateVersion;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.Supplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.UpdateServer;

/** The jobs, as the app runs them under Robolectric, against the update server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WelComeActivityTest {

	/**
	 * A fresh folder for each test; serve writes files into it, and the server lists and sends
	 * them from there.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Set only by the first serve call; null means no server runs, which the no-server test relies
	 * on.
	 */
	private HttpServer server;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The file that the download and the install intent are checked against: at the external
	 * storage root, named after the offered version 2.0.
	 */
	private final File apkFile = new File(Environment.getExternalStorageDirectory(), "TrackGPS-2.0.apk");

	@After
	public void stopServer() {
		// Stopping frees the server's port, so the next test's server can bind it again.
		if (server != null) {
			server.stop(0);
		}
	}

	/** Waits for the request threads, then runs on the main thread what they handed to it. */
	private static void settle() throws InterruptedException {
		// Joining first makes sure every request has finished and posted its result before the
		// looper runs; threads with any other name are not waited for.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("HttPost".equals(t.getName())) {
				t.join();
			}
		}
		// Runs the messages queued on the main looper, so callbacks and toasts happen here on the
		// test thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String customToast() {
		// The toasts checked here carry a custom view, so the text is read from its tv_info view;
		// this throws if the latest toast has no such view.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_info)).getText().toString();
	}

	/** Puts a file of random bytes in the server's folder and starts the server once. */
	private byte[] serve(String name, int size) throws Exception {
		byte[] data = new byte[size];
		// Seeding with the size makes the bytes repeatable: the same size always gives the same
		// content.
		new Random(size).nextBytes(data);
		Files.write(folder.getRoot().toPath().resolve(name), data);
		// Later calls only add files, and the running server lists the folder on each request, so
		// it sees them.
		if (server == null) {
			server = UpdateServer.start(folder.getRoot());
		}
		return data;
	}

	/** Starts the manifest's launcher and lets its update check finish. */
	private WelComeActivity launch() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.ei.ei");
		// Checks that the manifest makes the welcome screen the launcher, then builds it with that
		// same intent.
		assertEquals(WelComeActivity.class.getName(), launch.getComponent().getClassName());
		// setup runs create, start and resume, which begins the update check; settle then waits
		// for its answer.
		WelComeActivity wel = Robolectric.buildActivity(WelComeActivity.class, launch).setup().get();
		settle();
		return wel;
	}

	private static void assertMainOpened(WelComeActivity wel) {
		Intent next = shadowOf(wel).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Building MainActivity checks that the started intent really creates it and that its
		// layout inflates.
		Robolectric.buildActivity(MainActivity.class, next).setup();
		// The welcome screen must finish itself once it has opened the main screen.
		assertTrue(wel.isFinishing());
	}

	private Dialog clickYes() throws Exception {
		launch();
		// After launch the latest dialog is the update offer, so a newer version must be served;
		// after the click the latest dialog is the download progress.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** Runs the main thread's messages until found gives something, for ten seconds at most. */
	private static <T> T await(Supplier<T> found) throws InterruptedException {
		// 400 rounds with a 25 ms sleep give ten seconds, plus the time spent idling; the method
		// returns null when nothing turns up.
		for (int i = 0; i < 400; i++) {
			// Idling each round lets the main thread run whatever a background download has posted
			// since the last round.
			shadowOf(Looper.getMainLooper()).idle();
			T value = found.get();
			if (value != null) {
				return value;
			}
			Thread.sleep(25);
		}
		return null;
	}

	private static Intent awaitStarted() throws InterruptedException {
		// getNextStartedActivity removes the intent it returns, so each start is seen only once.
		return await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static String awaitToast() throws InterruptedException {
		return await(ShadowToast::getTextOfLatestToast);
	}

	@Test
	public void startWithNoServerToastsAndOpensMain() throws Exception {
		WelComeActivity wel = launch();
		// The manifest's application class must be CApplication.
		assertTrue(RuntimeEnvironment.getApplication() instanceof CApplication);
		// The first dialog shown is the loading dialog, themed loading_dialog and already closed
		// by the time the check fails.
		Dialog loading = ShadowDialog.getShownDialogs().get(0);
		assertEquals(R.style.loading_dialog, ((ContextThemeWrapper) loading.getContext()).getThemeResId());
		assertFalse(loading.isShowing());
		// No server is listening, so the request fails and the network-error toast appears, yet
		// the main screen still opens.
		assertEquals("网络异常", customToast());
		assertMainOpened(wel);
	}

	@Test
	public void noNewerVersionShowsTheMessageAndOpensMain() throws Exception {
		// A 0-byte 1.0 package is not newer than the app's 1.0, so the check finds no update and
		// the up-to-date message is toasted.
		serve("TrackGPS-1.0.apk", 0);
		WelComeActivity wel = launch();
		assertEquals("当前已是最新版本", customToast());
		assertMainOpened(wel);
	}

	@Test
	public void newerVersionOffersTheUpdateAndNoOpensMain() throws Exception {
		// Version 2.0 beats 1.0, so the offer dialog names it, and refusing the offer must still
		// open the main screen.
		serve("TrackGPS-2.0.apk", 10);
		WelComeActivity wel = launch();
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本 :V2.0，是否立即更新？",
				((TextView) update.findViewById(R.id.tv_version)).getText().toString());
		update.findViewById(R.id.btn_no).performClick();
		assertMainOpened(wel);
	}

	/** Over 21 MB, in a locale that writes decimals with a comma. */
	@Test
	@Config(qualifiers = "de")
	public void yesDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
		// The download needs mounted storage. 22 << 20 is 23068672 bytes, or 22 MiB, which the
		// German locale labels 22,0MB with a decimal comma.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] apk = serve("TrackGPS-2.0.apk", 22 << 20);
		Dialog progress = clickYes();
		// The installer starts only when the download finishes, so the test polls for it instead
		// of settling.
		Intent install = awaitStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apkFile), install.getData());
		assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
		assertFalse(progress.isShowing());
		// After completion the dialog is hidden, but its labels keep the final progress, the speed
		// prefix and the package size.
		assertEquals("已下载：100%", ((TextView) progress.findViewById(R.id.tv_tipInfo)).getText().toString());
		assertTrue(((TextView) progress.findViewById(R.id.tv_down_speed)).getText().toString().startsWith("当前速度："));
		assertEquals("安装包：22,0MB", ((TextView) progress.findViewById(R.id.tv_package)).getText().toString());
	}

	@Test
	public void aPartialFileIsResumedAndAWholeOneInstalledAtOnce() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] apk = serve("TrackGPS-2.0.apk", 300000);
		// The first 100000 of 300000 bytes are already on disk, and the file must end up whole and
		// equal to the served bytes.
		Files.write(apkFile.toPath(), Arrays.copyOf(apk, 100000));
		clickYes();
		assertEquals(Uri.fromFile(apkFile), awaitStarted().getData());
		assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));

		// The file is now complete, so yes goes straight to the installer and the progress label
		// stays empty, so no download progress was shown.
		Dialog again = clickYes();
		assertEquals(Uri.fromFile(apkFile), awaitStarted().getData());
		assertEquals("", ((TextView) again.findViewById(R.id.tv_tipInfo)).getText().toString());
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 16 << 20 is 16 MiB, large enough for the cancel to land mid-download.
		serve("TrackGPS-2.0.apk", 16 << 20);
		Dialog progress = clickYes();
		long end = System.currentTimeMillis() + 10000;
		// Spins for up to ten seconds until the first bytes reach the file, so that cancel hits a
		// running download.
		while (apkFile.length() == 0 && System.currentTimeMillis() < end) {
			Thread.onSpinWait();
		}
		progress.findViewById(R.id.btn_cancel).performClick();
		assertEquals("取消下载", awaitToast());
		assertFalse(progress.isShowing());
		// Cancel leaves only part of the file, shorter than the whole 16 MiB.
		assertTrue(apkFile.length() < 16 << 20);
		// Cancelling opens the main screen, and the null that follows shows that the installer
		// never started.
		assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void noStorageNoFileOrNoNetworkStopsTheDownload() throws Exception {
		serve("TrackGPS-2.0.apk", 1000);
		// With storage removed, yes fails at once with the storage message and writes no file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		clickYes();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("下载失败，请检查手机内存或者SD卡空间是否不足！", customToast());
		assertFalse(apkFile.exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		launch();
		// Deleting the package after the offer makes the server answer 404, so the download fails
		// with the retry message.
		Files.delete(folder.getRoot().toPath().resolve("TrackGPS-2.0.apk"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		assertEquals("下载失败，请重试！", awaitToast());

		serve("TrackGPS-2.0.apk", 1000);
		// Clearing the toasts keeps awaitToast from returning the earlier failure text.
		ShadowToast.reset();
		// With no active network the download stops before writing anything: the network message
		// shows, the dialog hides and the file stays empty.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Dialog progress = clickYes();
		assertEquals("请检查网络是否可用！", awaitToast());
		assertFalse(progress.isShowing());
		assertEquals(0, apkFile.length());
	}

	@Test
	public void otherServiceIsASystemError() throws Exception {
		serve("TrackGPS-2.0.apk", 10);
		List<ResponseInfo> got = new ArrayList<ResponseInfo>();
		// An unknown service name makes the server answer Error; the callback still gets the
		// response, and the system-error toast is shown.
		new HttpPostThread(app, false).start_Thread("Other", new ArrayList<NameValuePair>(), got::add, "t");
		settle();
		assertEquals("Error", got.get(0).getStatus());
		assertEquals("系统异常", customToast());
	}

	@Test
	public void serviceCallsBackOnSuccessOnly() throws Exception {
		serve("TrackGPS-2.0.apk", 10);
		List<UpdateVersion> got = new ArrayList<UpdateVersion>();
		// Local 1.0 gets Success with version 2.0 and a URL built from the request's Host header;
		// local 2.0 gets Fail, which neither reaches the callback nor raises a toast.
		for (String local : new String[] { "1.0", "2.0" }) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("localVersion", local));
			new HttpPostThreadService(app, false).start_Thread("CheckUpdateVersion", params,
					r -> got.add(r.<UpdateVersion>getObject(UpdateVersion.class)), "t");
			settle();
		}
		assertEquals(1, got.size());
		assertEquals("2.0", got.get(0).getVersionName());
		assertEquals("http://www.phone-platform.example:8000/TrackGPS-2.0.apk", got.get(0).getAPKUrl());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void gpsCallPostsToTheGpsAddressAndGetsTheAnswer() throws Exception {
		List<String> paths = new ArrayList<String>();
		// Listens on local port 80 and records each request path, to see where the four-argument
		// HttpPostThread posts.
		HttpServer gps = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		gps.createContext("/", exchange -> {
			paths.add(exchange.getRequestURI().getPath());
			byte[] body = "{\"Status\":\"Success\"}".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		gps.start();
		List<ResponseInfo> got = new ArrayList<ResponseInfo>();
		new HttpPostThread(app, false, true, true).start_Thread("X", new ArrayList<NameValuePair>(), got::add, "t");
		settle();
		gps.stop(0);
		// Exactly one request reached the server, and it went to /App/AppMobile.ashx.
		assertEquals("[/App/AppMobile.ashx]", paths.toString());
		assertEquals("Success", got.get(0).getStatus());
		assertNull(ShadowToast.getLatestToast());
	}
}
