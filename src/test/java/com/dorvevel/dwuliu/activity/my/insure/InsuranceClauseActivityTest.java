package com.dorvevel.dwuliu.activity.my.insure;

import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.activity.MyWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Reading the clauses and the list of goods not covered before the form. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceClauseActivityTest {

	@Test
	public void readTheClausesAndTheNotCoveredList() throws Exception {
		InsureFixture f = new InsureFixture();
		String billno = f.dealtGoods();
		Activity clause = open(InsuranceClauseActivity.class, new Intent().putExtra("billNo", billno));

		clause.findViewById(R.id.linearlayout_clause_02).performClick();
		Intent page = shadowOf(clause).getNextStartedActivity();
		assertEquals(MyWebView.class.getName(), page.getComponent().getClassName());
		assertEquals("不保货物列表", page.getStringExtra("TITLE"));
		String url = page.getStringExtra("URL");
		String asset = url.substring("file:///android_asset/".length());
		try (InputStream in = clause.getAssets().open(asset)) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("散装化工类货物"));
		}

		clause.findViewById(R.id.button_clause_submit).performClick();
		assertEquals("请先阅读条款", ShadowToast.getTextOfLatestToast());
		clause.findViewById(R.id.checkbox_clause).performClick();
		clause.findViewById(R.id.button_clause_submit).performClick();
		TestBackend.idleUntil(() -> clause.isFinishing());
		Intent list = shadowOf(clause).getNextStartedActivity();
		assertEquals(InsuranceNotProtectListActivity.class.getName(), list.getComponent().getClassName());

		Activity notCovered = open(InsuranceNotProtectListActivity.class, list);
		assertTrue(text(notCovered, R.id.textView_notprotect).startsWith("1.\t纸类"));
		notCovered.findViewById(R.id.button_notprotect_submit).performClick();
		Intent form = shadowOf(notCovered).getNextStartedActivity();
		assertEquals(InsuranceInfosActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(billno, form.getStringExtra("billNo"));
	}

	@Test
	public void goodsNotYetDealtCannotBeInsured() throws Exception {
		InsureFixture f = new InsureFixture();
		String billno = f.publishedGoods();
		Activity clause = open(InsuranceClauseActivity.class, new Intent().putExtra("billNo", billno));
		clause.findViewById(R.id.checkbox_clause).performClick();
		clause.findViewById(R.id.button_clause_submit).performClick();
		TestBackend.idleUntil(() -> "运单成交后才能投保".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(clause).getNextStartedActivity());
	}
}
