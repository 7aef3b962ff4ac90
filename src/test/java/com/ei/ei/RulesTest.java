/*
 * Checks under Robolectric the helpers that the welcome flow relies on: response parsing, device
 * and network queries, storage paths, the loading dialog and saved flags. Each test calls a helper
 * directly and sets Robolectric's shadows for storage state, connectivity, toasts and dialogs,
 * with no server involved.
 */
package com.ei.ei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.veldanix.base.BaseSharedPreferences;
import com.veldanix.base.CustomProgressDialog;
import com.veldanix.pojo.ResponseInfo;
import com.veldanix.pojo.UpdateVersion;
import com.veldanix.utils.BaseUtil;
import com.veldanix.utils.CommonUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Robolectric's application, shared by every test here; BaseUtil and the preferences read it.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void responseInfoParsing() {
		// Null and empty input both give a response whose status, result and message are all null.
		for (String empty : new String[] { null, "" }) {
			ResponseInfo none = new ResponseInfo(empty);
			assertNull(none.getStatus());
			assertNull(none.getResult());
			assertNull(none.getMessage());
		}
		// Text wrapped in parentheses is still read, and getObject maps Result onto UpdateVersion.
		ResponseInfo wrapped = new ResponseInfo(
				"({\"Status\":\"Success\",\"Result\":{\"HaveNewVersion\":\"1\",\"VersionName\":\"2.0\"},\"Message\":\"ok\"})");
		assertEquals("Success", wrapped.getStatus());
		assertEquals("ok", wrapped.getMessage());
		UpdateVersion info = wrapped.getObject(UpdateVersion.class);
		assertEquals("1", info.getHaveNewVersion());
		assertEquals("2.0", info.getVersionName());

		// With no Result, getObject gives null rather than an empty object.
		assertNull(new ResponseInfo("{\"Status\":\"Fail\",\"Message\":\"m\"}").getObject(UpdateVersion.class));

		// A Result array maps element by element, in order.
		List<UpdateVersion> list = new ResponseInfo(
				"{\"Status\":\"Success\",\"Result\":[{\"VersionName\":\"1.0\"},{\"VersionName\":\"2.0\"}]}")
				.getListObject(UpdateVersion.class);
		assertEquals(2, list.size());
		assertEquals("2.0", list.get(1).getVersionName());
	}

	@Test
	public void baseUtil() {
		// 1.0 is the test app's version name; WelComeActivityTest counts on it when versions are
		// compared.
		assertEquals("1.0", BaseUtil.getVersionName(app));

		// hasSDCard and getSdcardDir follow the external storage state: removed gives false and
		// null, mounted gives true and the storage root.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(BaseUtil.hasSDCard());
		assertNull(BaseUtil.getSdcardDir());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(BaseUtil.hasSDCard());
		assertEquals(Environment.getExternalStorageDirectory().toString(), BaseUtil.getSdcardDir());

		// Robolectric starts with an active network; clearing it makes hasInternet false.
		assertTrue(BaseUtil.hasInternet(app));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(BaseUtil.hasInternet(app));

		BaseUtil.showToast(app, "t");
		assertEquals("t", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commonUtilsPaths() {
		String root = Environment.getExternalStorageDirectory().getPath();
		// All three paths sit under runo on the external storage root; only the photo path ends
		// with a slash.
		assertEquals(root + "/runo/video/7", CommonUtils.getVideoPath("7"));
		assertEquals(root + "/runo/photo/7/", CommonUtils.getPhotoPath("7"));
		assertEquals(root + "/runo/netVideo/7", CommonUtils.getDownVideoPath("7"));
	}

	@Test
	public void progressDialogShowsOnceAndCloses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomProgressDialog loading = new CustomProgressDialog();
		// A second show while one dialog is open adds no dialog, and the first call's false makes
		// that dialog not cancelable.
		loading.show(activity, false);
		loading.show(activity);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		// Closing twice is harmless, and the dialog ends hidden.
		loading.close();
		loading.close();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void sharedPreferencesKeepBooleans() {
		// Each instance opens the same package-named file, so a value saved by one is read by
		// another; before any save, the default comes back.
		assertTrue(new BaseSharedPreferences(app).getBoolean("isFirst", true));
		new BaseSharedPreferences(app).saveBoolean("isFirst", false);
		assertFalse(new BaseSharedPreferences(app).getBoolean("isFirst", true));
	}
}
