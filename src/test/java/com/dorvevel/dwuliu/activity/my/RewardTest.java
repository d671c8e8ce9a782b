package com.dorvevel.dwuliu.activity.my;

import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static com.dorvevel.dwuliu.activity.my.MeScreens.list;
import static com.dorvevel.dwuliu.activity.my.MeScreens.open;
import static com.dorvevel.dwuliu.activity.my.MeScreens.row;
import static com.dorvevel.dwuliu.activity.my.MeScreens.text;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My rewards: one for each user who entered my mobile as invitation code; a notice while there are none. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {

	@Test
	public void myRewardsListTheUsersIInvited() throws Exception {
		TestBackend.start();
		Context app = RuntimeEnvironment.getApplication();
		TestBackend.login(app, "13800000801", "forwarders", "孙经理");
		MyRewardActivity empty = open(MyRewardActivity.class, new Intent());
		idleUntil(() -> empty.findViewById(R.id.notify_ll).getVisibility() == View.VISIBLE);

		TestBackend.login(app, "13800000802", "car", "周师傅");
		TestBackend.post("/openapi2/fpassword/", "userid", SharedPreferencesUtil.readUserid(app), "sessionid",
				SharedPreferencesUtil.readSessionid(app), "fmobileno", "13800000801");
		TestBackend.login(app, "13800000801");
		MyRewardActivity rewards = open(MyRewardActivity.class, new Intent());
		View first = row(list(rewards, R.id.listview_reward), 1, 0);
		assertEquals("邀请奖励", text(first, R.id.tv_reward_name));
		assertEquals("邀请 13800000802 注册", text(first, R.id.tv_reward_remark));
		assertEquals(View.GONE, rewards.findViewById(R.id.notify_ll).getVisibility());
	}
}
