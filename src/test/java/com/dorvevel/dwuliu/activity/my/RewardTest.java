package com.dorvevel.dwuliu.activity.my;

import static com.dorvevel.dwuliu.Screens.list;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.row;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.waitForRows;
import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static com.dorvevel.dwuliu.TestBackend.postAsUser;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;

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
		MyRewardActivity empty = open(MyRewardActivity.class);
		idleUntil(() -> empty.findViewById(R.id.notify_ll).getVisibility() == View.VISIBLE);

		TestBackend.login(app, "13800000802", "car", "周师傅");
		postAsUser("/openapi2/fpassword/", "fmobileno", "13800000801");
		TestBackend.login(app, "13800000801");
		MyRewardActivity rewards = open(MyRewardActivity.class);
		ListView list = list(rewards, R.id.listview_reward);
		waitForRows(list, 1);
		View first = row(list, 0);
		assertEquals("邀请奖励", text(first, R.id.tv_reward_name));
		assertEquals("邀请 13800000802 注册", text(first, R.id.tv_reward_remark));
		assertEquals(View.GONE, rewards.findViewById(R.id.notify_ll).getVisibility());
	}
}
