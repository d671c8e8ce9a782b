package com.dorvevel.dwuliu.activity.my;

import static com.dorvevel.dwuliu.Screens.click;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.type;
import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The nickname screen: a blank name is refused, symbols are filtered out, a new name is saved. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNickTest {

	@Test
	public void anEmptyNicknameIsRefusedAndANewOneSaved() throws Exception {
		TestBackend.start();
		Context app = RuntimeEnvironment.getApplication();
		String me = TestBackend.login(app, "13800000901", "car", "张师傅");
		UpdateNickActivity nick = open(UpdateNickActivity.class);
		assertEquals("张师傅", text(nick, R.id.et_nick));
		type(nick, R.id.et_nick, "");
		click(nick, R.id.btn_save_nick);
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(nick.isFinishing());

		type(nick, R.id.et_nick, "张 大 师傅!");
		assertEquals("张大师傅", text(nick, R.id.et_nick));
		click(nick, R.id.btn_save_nick);
		idleUntil(nick::isFinishing);
		assertEquals("张大师傅", SharedPreferencesUtil.getMyUserName(app));
		assertEquals("张大师傅", TestBackend.post("/openapi2/getuserinfo/", "userid", me, "sessionid",
				SharedPreferencesUtil.readSessionid(app)).getString("username"));
	}
}
