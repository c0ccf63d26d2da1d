package com.mimeno.sdk.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.mimeno.sdk.module.download.MimenoDownloader;
import com.mimeno.sdk.module.download.meta.AppMetaData;
import com.mimeno.sdk.module.download.request.RequestCallback;
import com.mimeno.sdk.module.download.request.RequestSender;
import com.mimeno.server.DownloadServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadModuleTest {
	private static final String APKL_SUCCESS = "com.mimeno.apk.promotesdk.ACTION_APKL_LOADED_SUCCESS";
	private static final String APKL_FAILED = "com.mimeno.apk.promotesdk.ACTION_APKL_LOADED_FAILED";
	private static final String CENTER_SUCCESS = "com.mimeno.apk.promotesdk.ACTION_GAME_CENTER_LOADED_SUCCESS";
	private static final String CENTER_FAILED = "com.mimeno.apk.promotesdk.ACTION_GAME_CENTER_LOADED_FAILED";

	@Rule
	public TemporaryFolder served = new TemporaryFolder();
	private HttpServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = DownloadServer.start(served.getRoot(), 0);
		serve("loadsdk-sdk.apk", "runtime 1");
		serve("com.mimeno.app.market_110.apk", "center 110");
		serve("com.mimeno.app.market_120.apk", "center 120");
		serve("app_2018.json", "{\"appId\":\"2018\",\"name\":\"water\"}");
		Bundle meta = new Bundle();
		meta.putInt("com.mimeno.game.api.APP_ID", 2018);
		meta.putString("com.mimeno.game.api.CHANNEL_SID", "101");
		meta.putString("com.mimeno.game.api.SERVER_URL", "http://localhost:" + server.getAddress().getPort() + "/");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void serve(String name, String content) throws Exception {
		Files.write(new File(served.getRoot(), name).toPath(), content.getBytes());
	}

	private static void offMainThread(Runnable task) throws InterruptedException {
		Thread thread = new Thread(task);
		thread.start();
		thread.join(20000);
	}

	private List<String> sentActions() {
		List<String> actions = new ArrayList<>();
		for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
			actions.add(intent.getAction());
		}
		return actions;
	}

	private String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void executeFetchesRuntimeAndNewestGameCenterThenOnlyWhatChanged() throws Exception {
		offMainThread(() -> MimenoDownloader.execute(app));

		File runtime = new File(app.getFilesDir(), "loadsdk-sdk.apk");
		assertEquals("runtime 1", read(runtime));
		File apkDir = new File(ApkCache.getApkRootDir(app));
		assertEquals(Arrays.asList("com.mimeno.app.market_120.apk"), Arrays.asList(apkDir.list()));
		assertEquals("center 120", read(ApkCache.findCachedApk(app)));
		assertTrue(new File(app.getObbDir(), "app_apklroot/.dyGameCenter/com.mimeno.app.market_120.apk.dyCache").exists());
		assertEquals(Arrays.asList(APKL_SUCCESS, CENTER_SUCCESS), sentActions());
		assertEquals(app.getPackageName(), shadowOf(app).getBroadcastIntents().get(0).getPackage());

		// nothing newer: nothing is fetched, both still loaded
		offMainThread(() -> MimenoDownloader.execute(app));
		assertEquals(1, apkDir.list().length);
		assertFalse(new File(app.getFilesDir(), "loadsdk-sdk.apk.new").exists());
		assertEquals(Arrays.asList(APKL_SUCCESS, CENTER_SUCCESS, APKL_SUCCESS, CENTER_SUCCESS), sentActions());

		// a changed runtime goes beside the one in use
		serve("loadsdk-sdk.apk", "runtime 2");
		offMainThread(() -> MimenoDownloader.execute(app));
		assertEquals("runtime 2", read(new File(app.getFilesDir(), "loadsdk-sdk.apk.new")));
		assertEquals("runtime 1", read(runtime));
	}

	@Test
	public void serverDownEndsInBothFailures() throws Exception {
		server.stop(0);
		offMainThread(() -> MimenoDownloader.execute(app));
		assertEquals(Arrays.asList(APKL_FAILED, CENTER_FAILED), sentActions());
		assertFalse(new File(app.getFilesDir(), "loadsdk-sdk.apk").exists());
	}

	@Test
	public void sdkRequestBroadcastStartsACheck() throws Exception {
		offMainThread(() -> MimenoDownloader.execute(app));
		serve("com.mimeno.app.market_130.apk", "center 130");

		Intent request = new Intent("com.mimeno.app.market.ACTION_COMMON_REQUEST_LOAD_GAME_CENTER");
		request.setPackage(app.getPackageName());
		app.sendBroadcast(request);
		for (int i = 0; i < 200 && sentActions().size() < 4; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(CENTER_SUCCESS, sentActions().get(3));
		assertEquals("center 130", read(ApkCache.findCachedApk(app)));
	}

	@Test
	public void requestSenderHandsEachAnswerToTheCallback() throws Exception {
		final List<String> answers = new ArrayList<>();
		final RequestCallback callback = new RequestCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				answers.add(data.toString());
			}

			@Override
			public void onFailure(int code, String msg) {
				answers.add("failure " + code);
			}
		};
		offMainThread(() -> {
			AppMetaData meta = AppMetaData.load(app);
			RequestSender.requestWithVersion(app, 110, meta, callback);
			RequestSender.requestWithVersion(app, 120, meta, callback);
			RequestSender.requestConfig(app, meta, callback);
			RequestSender.requestAppInfo(app, meta, callback);
		});
		String base = "http://localhost:" + server.getAddress().getPort() + "/files/";
		assertEquals(new JSONObject().put("versionCode", 120).put("url", base + "com.mimeno.app.market_120.apk").toString(),
				answers.get(0));
		assertEquals("failure 9001", answers.get(1));
		assertEquals(base + "loadsdk-sdk.apk", new JSONObject(answers.get(2)).getString("url"));
		assertEquals("water", new JSONObject(answers.get(3)).getString("name"));
	}

	@Test
	public void apkCacheKeepsTheNewestAndRestoresFromItsBackup() throws Exception {
		File apkDir = new File(ApkCache.getApkRootDir(app));
		for (String version : new String[]{"9", "120", "31"}) {
			File apk = new File(apkDir, "com.mimeno.app.market_" + version + ".apk");
			Files.write(apk.toPath(), version.getBytes());
			ApkCache.storeApkToObb(app, apk);
		}
		assertEquals("com.mimeno.app.market_120.apk", ApkCache.findCachedApk(app).getName());
		// the backup of the last one stored is the only one kept
		File backups = new File(app.getObbDir(), "app_apklroot/.dyGameCenter");
		assertEquals(Arrays.asList("com.mimeno.app.market_31.apk.dyCache"), Arrays.asList(backups.list()));

		for (File apk : apkDir.listFiles()) {
			apk.delete();
		}
		File restored = ApkCache.findCachedApk(app);
		assertEquals(new File(apkDir, "com.mimeno.app.market_31.apk"), restored);
		assertEquals("31", read(restored));
	}

	@Test
	public void silentShortcutIsMadeOnceTheForcedOneEachTime() throws Exception {
		offMainThread(() -> MimenoDownloader.execute(app));
		for (String action : new String[]{"ACTION_CREATE_SHORT_CUT_SILENT", "ACTION_CREATE_SHORT_CUT_SILENT",
				"ACTION_FORCE_CREATE_SHORT_CUT", "ACTION_FORCE_CREATE_SHORT_CUT"}) {
			Intent intent = new Intent("com.mimeno.sdk.module." + action);
			intent.setPackage(app.getPackageName());
			app.sendBroadcast(intent);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<Intent> shortcuts = new ArrayList<>();
		for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
				shortcuts.add(intent);
			}
		}
		assertEquals(3, shortcuts.size());
		assertEquals(Shortcut_Creator.GAME_CENTER_NAME, shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent launch = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertNotNull(launch);
		assertEquals("com.bradevan.sdk.ApklProxyLauncher", launch.getComponent().getClassName());
		assertEquals(ApkCache.findCachedApk(app).getAbsolutePath(), launch.getStringExtra("apkpath"));
	}
}
