package com.dorvevel.dwuliu.activity.my.insure;

import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.row;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.TestBackend.postAsUser;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.activity.MyGoodsList;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 我的保险: the dealt goods still to insure and the insured ones, each with its button. */
@RunWith(RobolectricTestRunner.class)
public class InsureGoodListTest {

	@Test
	public void goodsToInsureAndGoodsInsured() throws Exception {
		InsureFixture f = new InsureFixture();
		String toInsure = f.dealtGoods();
		String insured = f.dealtGoods();
		f.publishedGoods(); // not dealt yet: on neither list
		f.putForm(insured, "100000", "0");
		f.beans("300");
		postAsUser("/openapi2/insure_yes/", "billno", insured, "paypassword", StringUtil.Md5(InsureFixture.PAY_PASSWORD));

		Intent intent = new Intent().putExtra("type", "MyGoodsInsuranceList");
		Activity a = open(MyGoodsList.class, intent);
		assertEquals("待投保运单", text(a, R.id.textview_mygoodslist_01));
		List<ListView> lists = lists(a.getWindow().getDecorView(), new ArrayList<ListView>());
		assertEquals(2, lists.size());
		TestBackend.idleUntil(() -> lists.get(0).getAdapter().getCount() == 1 && lists.get(1).getAdapter().getCount() == 1);

		View row = row(lists.get(0), 0);
		assertEquals("单号:" + toInsure, text(row, R.id.tv_mygoods_order));
		TextView button = (TextView) row.findViewById(R.id.btn_mygoods_detail);
		assertEquals("投保", button.getText().toString());
		button.performClick();
		Intent clause = shadowOf(a).getNextStartedActivity();
		assertEquals(InsuranceClauseActivity.class.getName(), clause.getComponent().getClassName());
		assertEquals(toInsure, clause.getStringExtra("billNo"));

		View done = row(lists.get(1), 0);
		assertEquals("单号:" + insured, text(done, R.id.tv_mygoods_order));
		TextView details = (TextView) done.findViewById(R.id.btn_mygoods_detail);
		assertEquals("详情", details.getText().toString());
		details.performClick();
		Intent result = shadowOf(a).getNextStartedActivity();
		assertEquals(InsuranceResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(insured, result.getStringExtra("billno"));
	}

	/** The lists of the two tabs, in order. */
	private static List<ListView> lists(View v, List<ListView> found) {
		if (v instanceof PullToRefreshListView) {
			found.add(((PullToRefreshListView) v).getRefreshableView());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				lists(((ViewGroup) v).getChildAt(i), found);
			}
		}
		return found;
	}
}
