package com.dorvevel.dwuliu.activity.friends;

import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.waitForRows;
import static com.dorvevel.dwuliu.TestBackend.postAsUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.baidu.location.FixSetting;
import com.dorvevel.dwuliu.MainActivity;
import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.Screens;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.activity.ImportTelContactsActivity;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.zxing.camera.CameraManager;
import com.dorvevel.message.utils.ImageUtils;
import com.easemob.chat.EMContactManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * Finding users: phone contacts (which are registered: add / added / invite; importing them as
 * drivers); the main screen reports the user's fix and the radar lists the users near it; scanning
 * a user's QR card opens his profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ContactsTest {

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
		FriendsTest.signIn(me);
		EMContactManager.getInstance().addContact(wangwu, "");
		// the phone's address book
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		addContact("王五", "139 0000 0003");
		addContact("李四", "+86 139-0000-0002");
		addContact("阿强", "137 0000 0009");
	}

	private void radarAt(double lat, double lng) throws Exception {
		postAsUser("/openapi2/getradaruserlist/", "lat", String.valueOf(lat), "lng", String.valueOf(lng));
	}

	private void addContact(String name, String number) {
		ContentValues v = new ContentValues();
		v.put(Phone.DISPLAY_NAME, name);
		v.put(Phone.NUMBER, number);
		ctx.getContentResolver().insert(Phone.CONTENT_URI, v);
	}

	/** The phone's contacts provider: keeps the inserted phone numbers and lists them. */
	public static class AddressBook extends ContentProvider {
		private final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < rows.size(); i++) {
				Object[] row = new Object[projection.length];
				for (int k = 0; k < projection.length; k++) {
					row[k] = Phone.CONTACT_ID.equals(projection[k]) ? i + 1 : rows.get(i).get(projection[k]);
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static List<String> rows(ListView list, int textId) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	@Test
	public void phoneContactsShowWhoIsRegistered() throws Exception {
		// the contacts tab knows 王五 as a friend
		final ListView tab = FriendsTest.contactsTab();
		waitForRows(tab, 1);

		final AddTelContactsActivity screen = open(AddTelContactsActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.list);
		assertEquals(List.of("阿强", "李四", "王五"), rows(list, R.id.name));
		TestBackend.idleUntil(() -> rows(list, R.id.btn_state).equals(List.of("邀请", "添加", "已添加")));
		list.getChildAt(1).findViewById(R.id.btn_state).performClick();
		Intent add = shadowOf(screen).getNextStartedActivity();
		assertEquals(AddFriendActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(lisi, add.getStringExtra("userid"));
		list.getChildAt(0).findViewById(R.id.btn_state).performClick();
		Intent invite = shadowOf(screen).getNextStartedActivity();
		assertEquals("smsto:13700000009", invite.getDataString());
	}

	@Test
	public void importChosenContactsAsDrivers() throws Exception {
		final ImportTelContactsActivity screen = open(ImportTelContactsActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.list);
		assertEquals(List.of("阿强", "李四", "王五"), rows(list, R.id.name));
		// nothing chosen: refused
		screen.findViewById(R.id.button_importcontact_confirm).performClick();
		assertEquals("请选择要导入的司机", ShadowToast.getTextOfLatestToast());

		((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
		((CheckBox) list.getChildAt(2).findViewById(R.id.checkbox)).setChecked(true);
		screen.findViewById(R.id.button_importcontact_confirm).performClick();
		TestBackend.idleUntil(screen::isFinishing);
		assertEquals("导入成功", ShadowToast.getTextOfLatestToast());

		// opened again, the team's drivers come up chosen
		ImportTelContactsActivity again = open(ImportTelContactsActivity.class);
		final ListView list2 = (ListView) again.findViewById(R.id.list);
		TestBackend.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return ((CheckBox) list2.getChildAt(2).findViewById(R.id.checkbox)).isChecked();
		});
		assertTrue(((CheckBox) list2.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
		assertTrue(!((CheckBox) list2.getChildAt(1).findViewById(R.id.checkbox)).isChecked());
		JSONArray drivers = postAsUser("/openapi2/cararmy_driver_list/").getJSONArray("data");
		assertEquals(2, drivers.size());
		assertEquals("阿强", drivers.getJSONObject(0).getString("driver_name"));
		assertEquals("13900000003", drivers.getJSONObject(1).getString("driver_mobileno"));
	}

	@Test
	public void radarListsUsersNearTheFix() throws Exception {
		// 张三's main screen sends his fix to the server: 李四's radar finds him
		open(MainActivity.class);
		TestBackend.idleUntil(() -> BackendServer.param(server.store().get(BackendServer.USERS, me), "lat").length() > 0);
		assertEquals(me, TestBackend.post("/openapi2/getradaruserlist/", "userid", lisi, "sessionid", lisiSession, "lat",
				String.valueOf(FixSetting.latitude() + 0.0045), "lng", String.valueOf(FixSetting.longitude()))
				.getJSONArray("data").getJSONObject(0).getString("userid"));

		RadarMainActivity radar = open(RadarMainActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		TestBackend.idleUntil(radar::isFinishing);
		Intent result = shadowOf(radar).getNextStartedActivity();
		RadarResultActivity found = open(RadarResultActivity.class, result);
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
		CaptureActivity scanner = open(CaptureActivity.class, camera);
		TestBackend.idleUntil(scanner::isFinishing);
		return shadowOf(scanner).getNextStartedActivity();
	}

	@Test
	public void scanningAUsersQRCodeOpensHisProfile() throws Exception {
		Intent next = scan("qrcode_makefrends" + lisi);
		assertEquals(NoFriendsDetailProfileActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(lisi, next.getStringExtra(CommKey.key_userid));
		final NoFriendsDetailProfileActivity profile = open(NoFriendsDetailProfileActivity.class, next);
		TestBackend.idleUntil(() -> ((TextView) profile.findViewById(R.id.name)).getText().toString().startsWith("姓名：李四"));

		// a friend's code opens the friend's profile
		final ListView contacts = FriendsTest.contactsTab();
		waitForRows(contacts, 1);
		assertEquals(FriendsDetailProfileActivity.class.getName(),
				scan("qrcode_makefrends" + wangwu).getComponent().getClassName());
	}

	@Test
	public void theAddScreenShowsMyCardAndOpensTheScanner() throws Exception {
		// the add friends screen's 扫一扫 opens the scanner
		AddFriendsOneActivity add = open(AddFriendsOneActivity.class);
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
		final CaptureActivity scanner = open(CaptureActivity.class, camera);
		final TextView state = (TextView) scanner.findViewById(R.id.tv_scan_state);
		TestBackend.idleUntil(() -> state.getText().toString().startsWith("未发现二维码"));
		assertTrue(!scanner.isFinishing());

		// the scanner goes on with the camera's next frames, which now see a user's code
		scanner.getIntent().putExtra(CameraManager.EXTRA_PICTURE, qrCode("qrcode_makefrends" + lisi, ctx));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestBackend.idleUntil(scanner::isFinishing);
		assertEquals(lisi, shadowOf(scanner).getNextStartedActivity().getStringExtra(CommKey.key_userid));
	}
}
