/*
 * Shows a fixed list of goods the insurance does not cover. On confirm, it passes the waybill
 * number on to InsuranceInfosActivity and closes itself. The waybill number arrives in the
 * "billNo" extra and is handed on under the same key without being read or checked here. onResume
 * and onPause report the page's start and end to the Umeng analytics agent.
 */
package com.dorvevel.dwuliu.activity.my.insure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class InsuranceNotProtectListActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton imagebutton_back;
	private Button button_submit;
	private TextView textView;
	/**
	 * Each entry is a number, a tab and the text, with entries separated by newlines, so the
	 * TextView shows one item per line.
	 */
	private String notProtectList = "1.\t纸类（板状纸、卷筒纸）；\n"
			+ "2.\t现金、支票等有价证券；\n" + "3.\t艺术品，古玩；\n" + "4.\t散装货物；\n"
			+ "5.\t露天堆放的货物；\n" + "6.\t枪支弹药、爆炸物品；\n" + "7.\t核材料；\n"
			+ "8.\t法律列明之违禁品；\n"
			+ "9.\t计算机及其他媒介中储存的各类数据、应用软件和系统软件；\n"
			+ "10.\t金银、金银制品、纪念币、珠宝、钻石、玉器、贵重金属、首饰、古币、古玩、古书、"
			+ "古画、邮票、艺术品、稀有金属、古董、文物、现金、有价证券、票据、文件、档案、账册、"
			+ "图纸、技术材料、玉雕工艺品、玉石制品、名画、古代化石、瓷器、旧地毯、各类工艺品等其他价"
			+ "值无法确定或者保险期间内价值变化较大的货物；\n"
			+ "11.\t原木、鱼货、鱼粉、豆粕、易腐易蛀品（各类果仁、花生、大豆等谷物、粮食作物、"
			+ "菜籽饼、木薯干等）；\n"
			+ "12.\t易变质品（包括海货、鲜活货物等），包括水果类、蔬菜类、盆景类、植物类、活的牲畜、"
			+ "肉禽类、鱼类、蛋类、冷冻品等，\n" + "13.\t动植物及畜产品、血制品、疫苗；\n"
			+ "14.\t医疗设备、药品；\n" + "15.\t有防震防倾斜要求的精密仪器（如液晶、半导体、光伏生产设备等）；\n"
			+ "16.\t二手设备、废旧货；\n"
			+ "17.\t爆炸品、放射性同位素、易燃、易爆的危险品、军用武器或装备、酒精、汽油、煤油、柴油、火柴；\n"
			+ "18.\t易碎品；\n" + "19.\t项目货物（包括需吊装、体积超大、超宽或超高的货物）\n" + "20.\t机动车辆；\n"
			+ "21.\t散装化工类货物。";
	/**
	 * Null when the intent carries no "billNo" extra, and forwarded as-is in that case too.
	 */
	private String billNo;

	/**
	 * Using one name for both the start and end calls keeps the analytics page session matched.
	 */
	private String mPackageName = "InsuranceNotProtectListActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_notprotect);
		Intent intent = getIntent();
		billNo = intent.getStringExtra("billNo");
		initViews();
		addListener();
	}

	private void initViews() {
		imagebutton_back = (ImageButton) findViewById(R.id.imagebutton_notprotect_back);
		button_submit = (Button) findViewById(R.id.button_notprotect_submit);
		textView = (TextView) findViewById(R.id.textView_notprotect);
		// The list is set in code rather than read from a resource, so editing the exclusions
		// means editing the field above.
		textView.setText(notProtectList);
	}

	private void addListener() {
		imagebutton_back.setOnClickListener(this);
		button_submit.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_notprotect_back:
			finish();
			break;
		case R.id.button_notprotect_submit:
			Submit(billNo);
			break;
		}
	}

	/**
	 * Finishing after startActivity keeps this screen out of the back stack, so Back from the next
	 * screen skips it.
	 */
	public void Submit(String billNo) {
		Intent intent = new Intent(InsuranceNotProtectListActivity.this,
				InsuranceInfosActivity.class);
		intent.putExtra("billNo", billNo);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPackageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPackageName);
		MobclickAgent.onPause(this);
	}
}
