package com.dorvevel.dwuliu.searchcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.activity.ChooseAreaActivity;
import com.dorvevel.dwuliu.view.ViewSearchSimple;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 选择城市: search by name or pinyin over assets/dywl.db, or pick province / city / district in the grid. */
@RunWith(RobolectricTestRunner.class)
public class SearchCityTest {

	@Test
	public void searchByPinyinOrNameAndPickTheCity() throws Exception {
		SearchCityActivity a = open(SearchCityActivity.class, 0);
		ViewSearchSimple bar = (ViewSearchSimple) a.findViewById(R.id.rl_titlesearch);
		ListView results = (ListView) a.findViewById(R.id.lv_search);

		// without provinces (select_flag 0): only cities and districts
		bar.getEditView().setText("nanjing");
		bar.getButtonView().performClick();
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ll_choosearea).getVisibility());
		assertEquals("江苏.南京", rowText(results, 0));
		assertEquals(1, results.getAdapter().getCount());

		bar.getEditView().setText("郑州");
		bar.getButtonView().performClick();
		assertEquals(3, results.getAdapter().getCount());
		assertEquals("河南.郑州.金水区", rowText(results, 1));

		// the search is remembered under 最近输入
		bar.getEditView().setText("");
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_choosearea).getVisibility());
		ViewGroupTexts recent = new ViewGroupTexts((XCFlowLayout) a.findViewById(R.id.xcf_flowlayout));
		assertEquals("最近输入 郑州 nanjing", recent.joined());

		bar.getEditView().setText("erqi");
		bar.getButtonView().performClick();
		results.getAdapter().getView(0, null, results).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("河南.郑州.二七区", shadowOf(a).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void anEmptySearchDoesNothing() throws Exception {
		SearchCityActivity a = open(SearchCityActivity.class, 3);
		ViewSearchSimple bar = (ViewSearchSimple) a.findViewById(R.id.rl_titlesearch);
		bar.getEditView().setText("");
		bar.getButtonView().performClick();
		assertEquals(View.GONE, a.findViewById(R.id.lv_search).getVisibility());
		assertEquals("最近输入", new ViewGroupTexts((XCFlowLayout) a.findViewById(R.id.xcf_flowlayout)).joined());
		assertFalse(a.isFinishing());
	}

	@Test
	public void pickProvinceCityAndDistrictInTheGrid() throws Exception {
		SearchCityActivity a = open(SearchCityActivity.class, 0);
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		TextView choice = (TextView) a.findViewById(R.id.choose_area_tv);
		TestBackend.idleUntil(() -> grid.getAdapter().getCount() == 34);

		// select_flag 0 needs a city
		a.findViewById(R.id.choose_ok_btn).performClick();
		assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());

		click(grid, "江苏");
		TestBackend.idleUntil(() -> grid.getAdapter().getCount() == 2);
		assertEquals("江苏", choice.getText().toString());
		click(grid, "南京");
		TestBackend.idleUntil(() -> grid.getAdapter().getCount() == 3);
		assertEquals("全市", name(grid, 0));
		click(grid, "鼓楼区");
		assertEquals("鼓楼区", choice.getText().toString());

		// one level up and back down keeps the city
		a.findViewById(R.id.cancel_img).performClick();
		TestBackend.idleUntil(() -> grid.getAdapter().getCount() == 2);
		assertEquals("江苏", choice.getText().toString());

		a.findViewById(R.id.choose_ok_btn).performClick();
		assertEquals("江苏.南京", shadowOf(a).getResultIntent().getStringExtra("result"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void theAreaScreenGivesAProvinceAlone() throws Exception {
		ChooseAreaActivity a = open(ChooseAreaActivity.class, 1);
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		TestBackend.idleUntil(() -> grid.getAdapter().getCount() == 34);
		a.findViewById(R.id.choose_ok_btn).performClick();
		assertEquals("请选择省份", ShadowToast.getTextOfLatestToast());
		click(grid, "河南");
		a.findViewById(R.id.choose_ok_btn).performClick();
		assertEquals("河南", shadowOf(a).getResultIntent().getStringExtra("result"));
	}

	private static <T extends Activity> T open(Class<T> screen, int selectFlag) {
		Intent i = new Intent().putExtra("select_flag", selectFlag);
		i.setClassName("com.dorvevel.dwuliu", screen.getName());
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	private static String rowText(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.search_city_tv)).getText().toString();
	}

	private static String name(GridView grid, int position) {
		return ((com.dorvevel.dwuliu.bean.MyRegion) grid.getAdapter().getItem(position)).getName();
	}

	private static void click(GridView grid, String name) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (name.equals(name(grid, i))) {
				grid.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no " + name + " in the grid");
	}

	/** The texts of a view group's children, joined by spaces. */
	private static final class ViewGroupTexts {
		private final android.view.ViewGroup group;

		ViewGroupTexts(android.view.ViewGroup group) {
			this.group = group;
		}

		String joined() {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < group.getChildCount(); i++) {
				sb.append(i == 0 ? "" : " ").append(((TextView) group.getChildAt(i)).getText());
			}
			return sb.toString();
		}
	}
}
