/*
 * Robolectric tests that drive MainActivity through the methods Unity calls and check what each
 * one caused by reading log lines: the stubbed SDK logs each call under "GDSDK", the stubbed
 * player logs each message to the game under "Unity", and payment answers appear under
 * MainActivity.TAG. Each test gets a new activity from start(), so the sign-in done at start-up is
 * already logged when the test body runs. Work that MainActivity posts to the main looper only
 * runs once idle() drains it, so assertions on such calls come after idle() or fromUnity().
 */
package com.obtazo.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;

	@Before
	public void start() {
		// setup() takes the activity through create, start and resume, which is where the start-up
		// sign-in and the storage permission request that later tests read take place.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Returns only the message text of each entry for one tag, in the order logged.
	 */
	private static List<String> logs(String tag) {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	/**
	 * Counts by prefix so lines with varying arguments still match, e.g. every
	 * "sdkconnector.LoginResultSuccess(" line whatever session string follows it.
	 */
	private static long count(String tag, String prefix) {
		return logs(tag).stream().filter(line -> line.startsWith(prefix)).count();
	}

	/**
	 * Runnables and broadcasts posted to the main looper wait until this runs them, which lets the
	 * tests see a call both before and after its posted work.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls from a thread of Unity's own: the SDK must see the call only once the main looper runs. */
	private static void fromUnity(Runnable call) throws InterruptedException {
		// Counts the GDSDK lines first so the check below can prove the call logged nothing on its
		// own thread.
		int before = logs("GDSDK").size();
		Thread unity = new Thread(call);
		unity.start();
		// Joining guarantees the method has returned before the count is compared.
		unity.join();
		// An unchanged count means the method only posted its SDK work to the main thread; calling
		// the SDK straight from this thread would fail here.
		assertEquals(before, logs("GDSDK").size());
		// Runs the posted work so the caller can assert on its SDK lines.
		idle();
	}

	/**
	 * Reports role 1001 named Hero at the given level as entering the game; roleDataReachesTheSdk
	 * shows the first, fourth and last arguments arrive as id, level and name.
	 */
	private void enterGame(String level) {
		activity.SdkUpExternData("1001", "", "", level, "", "", "", "Hero");
		idle();
	}

	@Test
	public void startSignsInAndKeepsTheSession() {
		// The extra info puts a "TW-" prefix on the stub's default user id 10001 and ends with a
		// jqsid whose value is not fixed, so only its start is compared.
		String extra = activity.SdkExtraInfo();
		assertTrue(extra.startsWith("TW-10001&channel=TW&channelUid=TW-10001&productId=9388&jqsid="));
		// Exactly one message reached Unity, the success carrying that same string, so sign-in ran
		// once during setup.
		assertEquals(List.of("sdkconnector.LoginResultSuccess(" + extra + ")"), logs("Unity"));
		assertEquals("TW-10001", activity.SdkUid());
		assertEquals("TW-10001", activity.SdkNickName());
		assertEquals("TW", activity.SdkbiChannnel());
		// The stub's token and session id are random UUIDs, so only a non-empty value is checked.
		assertTrue(activity.SdkTokenId().length() > 0);
	}

	@Test
	public void loginRestartsBeforeARoleEntersAndInvalidatesAfter() {
		// Before a role enters, SdkLogin logs out once and signs in again, giving a second success
		// after the start-up one.
		activity.SdkLogin("sdkconnector");
		assertEquals(1, count("GDSDK", "gamedreamerLogout"));
		assertEquals(2, count("Unity", "sdkconnector.LoginResultSuccess("));

		// After a role enters, SdkLogin neither logs out nor signs in; it tells Unity the session
		// is invalid instead.
		enterGame("5");
		activity.SdkLogin("sdkconnector");
		assertEquals(1, count("GDSDK", "gamedreamerLogout"));
		assertEquals(1, count("Unity", "sdkconnector.SessionInvalid()"));

		// That invalidation clears the entered state, so the next SdkLogin again logs out and
		// signs in: two logouts, three successes, still one SessionInvalid.
		activity.SdkLogin("sdkconnector");
		assertEquals(2, count("GDSDK", "gamedreamerLogout"));
		assertEquals(3, count("Unity", "sdkconnector.LoginResultSuccess("));
		assertEquals(1, count("Unity", "sdkconnector.SessionInvalid()"));
	}

	@Test
	public void roleDataReachesTheSdk() {
		// The four expected lines are the save at level 5 and the start-game event from entering,
		// the new role Mage, then the save at level 6.
		enterGame("5");
		activity.SdkUpExternDataCreateRole("1002", "", "", "1", "", "", "", "Mage");
		activity.SdkUpExternDataLevelup("1001", "", "", "6", "", "", "", "Hero");
		idle();
		List<String> sdk = logs("GDSDK");
		assertTrue(sdk.contains("gamedreamerSaveRoleName 1001 Hero 5"));
		assertTrue(sdk.contains("gamedreamerStartGameForEventRecorded"));
		assertTrue(sdk.contains("gamedreamerNewRoleName 1002 Mage"));
		assertTrue(sdk.contains("gamedreamerSaveRoleName 1001 Hero 6"));
	}

	@Test
	public void paymentsReachTheSdkAndLogItsAnswer() throws Exception {
		// The stub answers every payment unpaid, so each adds one "Pay Failed" line; the
		// single-pay parameters carry only the item id, not the 60.
		activity.SdkPay("sdkconnector", 60, "gem_60");
		idle();
		assertTrue(logs("GDSDK").contains("gamedreamerSinglePay {proItemid=gem_60}"));
		assertEquals(1, count(MainActivity.TAG, "Pay Failed"));
		// The third-party payment is made off the main thread and reaches the SDK only once the
		// looper runs; its string goes in as the "level" parameter.
		fromUnity(() -> activity.doSdkPayThirdParty("7"));
		assertTrue(logs("GDSDK").contains("gamedreamerPay {level=7}"));
		assertEquals(2, count(MainActivity.TAG, "Pay Failed"));
	}

	@Test
	public void checkServerAnswersUnity() {
		// No idle is needed: the check reaches the SDK and answers Unity during the call, and its
		// userId is the bare 10001, without the "TW-" prefix.
		activity.CheckServerState("3");
		assertTrue(logs("GDSDK").contains("gamedreamerCheckServer {serverCode=3, userId=10001}"));
		assertTrue(logs("Unity").contains("sdkconnector.CheckServerSucceed()"));
	}

	@Test
	public void logoutInUserCenterEndsTheSession() throws Exception {
		// The stub's member centre reports a logout, which must clear the uid and invalidate the
		// session even though a role had entered.
		enterGame("5");
		fromUnity(activity::SdkShowUserCenter);
		assertTrue(logs("Unity").contains("sdkconnector.SessionInvalid()"));
		assertEquals("", activity.SdkUid());
		// The single logout is this SdkLogin's own, since the member-centre path logs none; it
		// then signs in, making two successes with the start-up one.
		activity.SdkLogin("sdkconnector");
		assertEquals(1, count("GDSDK", "gamedreamerLogout"));
		assertEquals(2, count("Unity", "sdkconnector.LoginResultSuccess("));
	}

	@Test
	public void downloadsAreReported() throws Exception {
		// Both events are sent without parameters, which the stub prints as null.
		fromUnity(activity::StartDownload);
		fromUnity(activity::EndDownload);
		assertTrue(logs("GDSDK").contains("gamedreamerEvent start_download_src null"));
		assertTrue(logs("GDSDK").contains("gamedreamerEvent finish_download_src null"));
	}

	@Test
	public void deviceFigures() throws Exception {
		// With no battery broadcast yet every figure is 0; after one the answer is level, scale
		// and temperature joined by commas, here 80,100,325.
		assertEquals("0,0,0", activity.GetBatteryInfo());
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 80).putExtra("scale", 100).putExtra("temperature", 325));
		idle();
		assertEquals("80,100,325", activity.GetBatteryInfo());

		// Without a connected access point the quality is -200; with a BSSID set and half signal
		// strength it becomes 2.
		assertEquals(-200, activity.GetWifiQualiy());
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf(wifi).setSignalLevelInPercent(0.5f);
		assertEquals(2, activity.GetWifiQualiy());

		// reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower,
		// so 0x30002 is OpenGL ES 3.2, and GetOpenGLinfo must return it as hex text without a
		// prefix.
		ConfigurationInfo gl = new ConfigurationInfo();
		gl.reqGlEsVersion = 0x30002;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		assertEquals("30002", activity.GetOpenGLinfo());

		// A first line such as "processor : 0" splits into processor, : and 0; dropping two tokens
		// leaves "0", so GetCpuInfo must contain ":0 ".
		try (BufferedReader cpuinfo = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
			String[] first = cpuinfo.readLine().split("\\s+");
			assertTrue(activity.GetCpuInfo().contains(":" + String.join(" ", List.of(first).subList(2, first.length)) + " "));
		}
		assertEquals("tw", activity.GetChannelResName());
		assertTrue(activity.GetDownloadPath().endsWith("Download"));
	}

	@Test
	public void processFigures() throws Exception {
		// GetMemInfo must hold USS, RSS and PSS lines in this order, each after a comma and ending
		// in a newline, with USS and PSS positive.
		Matcher mem = Pattern.compile(",USS:(\\d+)\n,RSS:\\d+\n,PSS:(\\d+)").matcher(activity.GetMemInfo());
		assertTrue(mem.find());
		assertTrue(Integer.parseInt(mem.group(1)) > 0 && Integer.parseInt(mem.group(2)) > 0);

		// GetPss starts at 0 and must turn positive within about five seconds (50 polls 100 ms
		// apart), so its value is filled in after the call returns.
		assertEquals(0, activity.GetPss());
		for (int i = 0; i < 50 && activity.GetPss() == 0; i++) {
			Thread.sleep(100);
		}
		assertTrue(activity.GetPss() > 0);

		// Keeps one thread busy for three seconds so the process shows CPU use while
		// getProcessCpuRate samples it; join waits out the rest.
		Thread busy = new Thread(() -> {
			long end = System.currentTimeMillis() + 3000;
			while (System.currentTimeMillis() < end) {
				Math.sqrt(Math.random());
			}
		});
		busy.start();
		assertTrue(activity.getProcessCpuRate() > 0);
		busy.join();

		// A device whose top has no "User N%, System M%" line (target/bin is first on the tests' PATH).
		File deviceTop = new File("target/bin/top");
		// The script must be executable to be found on PATH, and the finally removes it so other
		// runs reach the real top.
		deviceTop.getParentFile().mkdirs();
		Files.writeString(deviceTop.toPath(), "#!/bin/sh\necho 'Tasks: 1 total, 1 running'\necho '400%cpu 5%user 0%nice 3%sys 392%idle'\n");
		deviceTop.setExecutable(true);
		try {
			assertEquals(0, activity.getProcessCpuRate());
		} finally {
			deviceTop.delete();
		}
	}

	@Test
	public void copyLabelTextFillsTheClipboard() {
		// The text must land as the first item of the primary clip.
		activity.CopyLabelText("hello", activity);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void openAlbumCropsThePickedImage() {
		ShadowActivity shadow = shadowOf(activity);
		shadow.getNextStartedActivityForResult(); // the start's permission request
		activity.OpenAlbum();
		// OpenAlbum starts a picker for result; returning an image uri from it must start a crop
		// activity sized 200 by 200.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(200, crop.getIntExtra("outputX", 0));
		assertEquals(200, crop.getIntExtra("outputY", 0));
		shadow.receiveResult(crop, Activity.RESULT_OK, null);
		// The crop returns no data, yet Unity must get OpenAlbumSucceed with an absolute path;
		// index 1 skips the start-up login message.
		String sent = logs("Unity").get(1);
		assertTrue(sent, sent.startsWith("sdkconnector.OpenAlbumSucceed(/") && sent.endsWith("__cutcamera__sbpng)"));

		// A cancelled pick must start no crop.
		activity.OpenAlbum();
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivityForResult());
	}

	@Test
	public void storagePermissionsAreAskedAgainWhenRefused() {
		// The start-up request asks for all of PERMISSIONS_STORAGE under request code 1.
		ShadowActivity.PermissionsRequest start = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1, start.requestCode);
		assertEquals(List.of(activity.PERMISSIONS_STORAGE), List.of(start.requestedPermissions));

		int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
		// Refusing only the third entry asks for nothing more, so the last request is still the
		// start-up one.
		activity.onRequestPermissionsResult(1, activity.PERMISSIONS_STORAGE, new int[] {granted, granted, denied, granted});
		assertSame(start, shadowOf(activity).getLastRequestedPermission());

		// Refusing the second entry makes a new request, code 1, for just the read and write
		// external storage permissions.
		activity.onRequestPermissionsResult(1, activity.PERMISSIONS_STORAGE, new int[] {granted, denied, granted, granted});
		ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1, again.requestCode);
		assertEquals(List.of("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"),
				List.of(again.requestedPermissions));
	}
}
