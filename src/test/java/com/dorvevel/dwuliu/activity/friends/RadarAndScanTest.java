package com.dorvevel.dwuliu.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.FixSetting;
import com.dorvevel.dwuliu.MainActivity;
import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.zxing.camera.CameraManager;
import com.dorvevel.message.utils.ImageUtils;
import com.easemob.chat.EMContactManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

/** The main screen reports the user's fix and the radar lists the users near it; scanning a user's QR card opens his profile. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class RadarAndScanTest {

	@Rule
	public final Screens screens = new Screens();

	private final Context ctx = RuntimeEnvironment.getApplication();
	private BackendServer server;
	private String lisi;
	private String lisiSession;
	private String wangwu;
	private String me;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		lisi = TestBackend.login(ctx, "13900000002", "car", "李四");
		lisiSession = SharedPreferencesUtil.readSessionid(ctx);
		// 李四 used the radar about 500 m north of the fix, 王五 in Beijing
		radarAt(FixSetting.latitude() + 0.0045, FixSetting.longitude());
		wangwu = TestBackend.login(ctx, "13900000003", "car", "王五");
		radarAt(39.9, 116.4);
		me = TestBackend.login(ctx, "13800000001", "bill", "张三");
		Screens.signIn(me);
	}

	private void radarAt(double lat, double lng) throws Exception {
		TestBackend.post("/openapi2/getradaruserlist/", "userid", SharedPreferencesUtil.readUserid(ctx), "sessionid",
				SharedPreferencesUtil.readSessionid(ctx), "lat", String.valueOf(lat), "lng", String.valueOf(lng));
	}

	@Test
	public void radarListsUsersNearTheFix() throws Exception {
		// 张三's main screen sends his fix to the server: 李四's radar finds him
		screens.open(MainActivity.class);
		TestBackend.idleUntil(() -> BackendServer.param(server.store().get(BackendServer.USERS, me), "lat").length() > 0);
		assertEquals(me, TestBackend.post("/openapi2/getradaruserlist/", "userid", lisi, "sessionid", lisiSession, "lat",
				String.valueOf(FixSetting.latitude() + 0.0045), "lng", String.valueOf(FixSetting.longitude()))
				.getJSONArray("data").getJSONObject(0).getString("userid"));

		RadarMainActivity radar = screens.open(RadarMainActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		TestBackend.idleUntil(radar::isFinishing);
		Intent result = shadowOf(radar).getNextStartedActivity();
		RadarResultActivity found = screens.open(RadarResultActivity.class, result);
		ListView list = (ListView) found.findViewById(R.id.contnetList);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("李四", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		String distance = ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString();
		assertTrue(distance, distance.matches("距离4\\d\\d\\.0米|距离50\\d\\.0米"));
		assertEquals("添加好友", ((TextView) list.getChildAt(0).findViewById(R.id.indicator)).getText().toString());
	}

	private static Bitmap qrCode(String text, Context ctx) {
		return ((BitmapDrawable) ImageUtils.generateQRCode(text, ctx)).getBitmap();
	}

	private Intent scan(String text) throws Exception {
		Intent camera = new Intent(ctx, CaptureActivity.class).putExtra(CameraManager.EXTRA_PICTURE, qrCode(text, ctx));
		CaptureActivity scanner = screens.open(CaptureActivity.class, camera);
		TestBackend.idleUntil(scanner::isFinishing);
		return shadowOf(scanner).getNextStartedActivity();
	}

	@Test
	public void scanningAUsersQRCodeOpensHisProfile() throws Exception {
		Intent next = scan("qrcode_makefrends" + lisi);
		assertEquals(NoFriendsDetailProfileActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(lisi, next.getStringExtra(CommKey.key_userid));
		final NoFriendsDetailProfileActivity profile = screens.open(NoFriendsDetailProfileActivity.class, next);
		TestBackend.idleUntil(() -> ((TextView) profile.findViewById(R.id.name)).getText().toString().startsWith("姓名：李四"));

		// a friend's code opens the friend's profile
		EMContactManager.getInstance().addContact(wangwu, "");
		final android.widget.ListView contacts = FriendsTest.contactsTab(screens);
		TestBackend.idleUntil(() -> contacts.getAdapter().getCount() == 1);
		assertEquals(FriendsDetailProfileActivity.class.getName(),
				scan("qrcode_makefrends" + wangwu).getComponent().getClassName());
	}

	@Test
	public void theAddScreenShowsMyCardAndOpensTheScanner() throws Exception {
		// the add friends screen's 扫一扫 opens the scanner
		AddFriendsOneActivity add = screens.open(AddFriendsOneActivity.class);
		// my own card shows my QR code
		add.findViewById(R.id.mySelfData).performClick();
		android.app.Dialog card = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(card.isShowing());
		assertEquals("张三", ((TextView) card.findViewById(R.id.m_name_tv)).getText().toString());
		assertTrue(card.findViewById(R.id.bigPic).getBackground() instanceof BitmapDrawable);
		card.dismiss();
		add.findViewById(R.id.relativelayout_addfriend_capture).performClick();
		Intent open = shadowOf(add).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void aPictureWithoutACodeIsNotTakenForOne() throws Exception {
		Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		blank.eraseColor(android.graphics.Color.WHITE);
		Intent camera = new Intent(ctx, CaptureActivity.class).putExtra(CameraManager.EXTRA_PICTURE, blank);
		final CaptureActivity scanner = screens.open(CaptureActivity.class, camera);
		final TextView state = (TextView) scanner.findViewById(R.id.tv_scan_state);
		TestBackend.idleUntil(() -> state.getText().toString().startsWith("未发现二维码"));
		assertTrue(!scanner.isFinishing());
	}
}
