package com.dorvevel.dwuliu.activity.my;

import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static com.dorvevel.dwuliu.activity.my.MeScreens.click;
import static com.dorvevel.dwuliu.activity.my.MeScreens.open;
import static com.dorvevel.dwuliu.activity.my.MeScreens.text;
import static com.dorvevel.dwuliu.activity.my.MeScreens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.activity.SelectedPositionActivity;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Change the nickname and the region from the profile (MyUserInfoActivity; the profile tab,
 * FragmentProfile, shows the same saved values once MainActivity hosts it).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void changeTheNicknameAndTheRegionAndSeeThemOnTheProfile() throws Exception {
		TestBackend.start();
		Context app = RuntimeEnvironment.getApplication();
		String me = TestBackend.login(app, "13800001001", "car", "张师傅");
		MyUserInfoActivity info = open(MyUserInfoActivity.class, new Intent());
		assertEquals("张师傅", text(info, R.id.tv_name));

		click(info, R.id.re_name);
		ShadowActivity.IntentForResult toNick = shadowOf(info).getNextStartedActivityForResult();
		UpdateNickActivity nick = open(UpdateNickActivity.class, toNick.intent);
		type(nick, R.id.et_nick, "张大师傅");
		click(nick, R.id.btn_save_nick);
		idleUntil(nick::isFinishing);
		shadowOf(info).receiveResult(toNick.intent, Activity.RESULT_CANCELED, null);
		assertEquals("张大师傅", text(info, R.id.tv_name));

		click(info, R.id.re_region);
		ShadowActivity.IntentForResult toRegion = shadowOf(info).getNextStartedActivityForResult();
		SelectedPositionActivity region = open(SelectedPositionActivity.class, toRegion.intent);
		click(region, R.id.rl_seleposi_allarea);
		// the city list (SearchCityActivity) answers with the city picked
		Intent cities = shadowOf(region).getNextStartedActivityForResult().intent;
		assertEquals(1, cities.getIntExtra("select_flag", 0));
		shadowOf(region).receiveResult(cities, Activity.RESULT_OK, new Intent().putExtra("result", "郑州市"));
		idleUntil(() -> "郑州市".equals(text(region, R.id.tv_seleposi_city)));
		shadowOf(info).receiveResult(toRegion.intent, Activity.RESULT_CANCELED, null);
		assertEquals("郑州市", text(info, R.id.tv_region));

		JSONObject saved = TestBackend.post("/openapi2/getuserinfo/", "userid", me, "sessionid",
				SharedPreferencesUtil.readSessionid(app));
		assertEquals("张大师傅", saved.getString("username"));
		assertEquals("郑州市", saved.getString("position"));
	}
}
