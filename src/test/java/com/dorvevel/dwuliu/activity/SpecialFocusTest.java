package com.dorvevel.dwuliu.activity;

import static com.dorvevel.dwuliu.Screens.list;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.row;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.waitForRows;
import static com.dorvevel.dwuliu.TestBackend.postAsUser;
import static com.dorvevel.dwuliu.activity.add.FindingFixture.longPressAndConfirm;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.Screens;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.activity.add.FindingFixture;
import com.dorvevel.dwuliu.activity.add.NearGoodsListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 特别关注 (SpecialFocusActivity): the people I follow, their goods, unfollowing. */
@RunWith(RobolectricTestRunner.class)
public class SpecialFocusTest {

	@Rule
	public final Screens screens = new Screens();

	@Test
	public void listsThePeopleFollowedAndTheirGoods() throws Exception {
		FindingFixture f = new FindingFixture();
		f.goods("钢材", "河南.郑州.金水区", "江苏.南京.鼓楼区", 0);
		String other = TestBackend.login(f.context, "13700137001", "bill", "赵货主");
		TestBackend.login(f.context, "13900139001");
		postAsUser("/openapi2/focusset/", "focus_userid", f.shipper, "action_type", "1");
		postAsUser("/openapi2/focusset/", "focus_userid", other, "action_type", "1");
		postAsUser("/openapi2/friendsremarkupdate/", "friends_userid", f.shipper, "remark", "老李");

		SpecialFocusActivity a = open(SpecialFocusActivity.class, new Intent().putExtra("type", 6));
		ListView list = list(a, R.id.listview_specialfocus);
		waitForRows(list, 2);
		assertEquals("赵货主", text(row(list, 0), R.id.tv_name));
		assertEquals("13700137001", text(row(list, 0), R.id.tv_content));
		assertEquals("老李", text(row(list, 1), R.id.tv_name));

		// a person's goods
		row(list, 1).findViewById(R.id.re_parent).performClick();
		Intent goods = shadowOf(a).getNextStartedActivity();
		assertEquals(6, goods.getIntExtra("type", 0));
		assertEquals(f.shipper, goods.getStringExtra("focus_userid"));
		NearGoodsListActivity near = open(NearGoodsListActivity.class, goods);
		ListView found = list(near, R.id.listview_neargoods);
		waitForRows(found, 1);
		assertEquals("李货主", text(row(found, 0), R.id.g_name_tv));

		// unfollowing
		longPressAndConfirm(list, 0);
		waitForRows(list, 1);
		assertEquals("老李", text(row(list, 0), R.id.tv_name));
	}
}
