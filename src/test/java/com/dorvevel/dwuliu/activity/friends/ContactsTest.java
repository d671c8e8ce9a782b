package com.dorvevel.dwuliu.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.activity.ImportTelContactsActivity;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.easemob.chat.EMContactManager;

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

/** Phone contacts: which are registered (add / added / invite), and importing them as drivers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ContactsTest {

	@Rule
	public final Screens screens = new Screens();

	private final Context ctx = RuntimeEnvironment.getApplication();
	private String lisi;
	private String wangwu;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		lisi = TestBackend.login(ctx, "13900000002", "car", "李四");
		wangwu = TestBackend.login(ctx, "13900000003", "car", "王五");
		String me = TestBackend.login(ctx, "13800000001", "bill", "张三");
		Screens.signIn(me);
		EMContactManager.getInstance().addContact(wangwu, "");
		// the phone's address book
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		addContact("王五", "139 0000 0003");
		addContact("李四", "+86 139-0000-0002");
		addContact("阿强", "137 0000 0009");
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
		final ListView tab = FriendsTest.contactsTab(screens);
		TestBackend.idleUntil(() -> tab.getAdapter().getCount() == 1);

		final AddTelContactsActivity screen = screens.open(AddTelContactsActivity.class);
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
		final ImportTelContactsActivity screen = screens.open(ImportTelContactsActivity.class);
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
		ImportTelContactsActivity again = screens.open(ImportTelContactsActivity.class);
		final ListView list2 = (ListView) again.findViewById(R.id.list);
		TestBackend.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return ((CheckBox) list2.getChildAt(2).findViewById(R.id.checkbox)).isChecked();
		});
		assertTrue(((CheckBox) list2.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
		assertTrue(!((CheckBox) list2.getChildAt(1).findViewById(R.id.checkbox)).isChecked());
		JSONArray drivers = TestBackend.post("/openapi2/cararmy_driver_list/", "userid", SharedPreferencesUtil.readUserid(ctx),
				"sessionid", SharedPreferencesUtil.readSessionid(ctx)).getJSONArray("data");
		assertEquals(2, drivers.size());
		assertEquals("阿强", drivers.getJSONObject(0).getString("driver_name"));
		assertEquals("13900000003", drivers.getJSONObject(1).getString("driver_mobileno"));
	}
}
