package com.dorvevel.dwuliu.activity.my;

import static com.dorvevel.dwuliu.Screens.click;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.type;
import static com.dorvevel.dwuliu.Screens.waitForToast;
import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static com.dorvevel.dwuliu.TestBackend.postAsUser;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.activity.CertificationActivity;
import com.dorvevel.dwuliu.converter.JsonMessageConverter;
import com.dorvevel.dwuliu.utils.SerializableMap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Real-name certification: an ID photo picked from a picture file goes to review; the form's rules. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		app = RuntimeEnvironment.getApplication();
		TestBackend.login(app, "13800000501", "car", "张师傅");
	}

	@Test
	public void certifyWithAnIdPhotoFromAPictureFile() throws Exception {
		MyAuthenticationActivity auth = open(MyAuthenticationActivity.class, authIntent());
		GridView items = (GridView) auth.findViewById(R.id.tv_account_certification_lis);
		assertEquals("身份证", text(items.getAdapter().getView(0, null, items), R.id.certifiedName));
		items.performItemClick(null, 0, 0);
		Intent open = shadowOf(auth).getNextStartedActivity();
		CertificationActivity cert = open(CertificationActivity.class, open);
		assertEquals("身份证认证", text(cert, R.id.tv_title_verify));
		assertEquals("未认证", text(cert, R.id.tv_text1));

		click(cert, R.id.iv_verify1);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.btn_photo_local).performClick();
		Intent pick = shadowOf(cert).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(cert).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));

		idleUntil(() -> "认证中".equals(text(cert, R.id.tv_text1)));
		assertEquals("资料已提交，请等待审核", text(cert, R.id.tv_text2));
		// the screen behind shows the uploaded picture on its item, and the server keeps it for review
		idleUntil(() -> !"".equals(item(auth, 0).get("url_path")));
		JSONObject idcard = userInfo().getJSONArray("auditing").getJSONObject(0);
		assertEquals("身份证", idcard.getString("auditing_name"));
		assertEquals(item(auth, 0).get("url_path"), idcard.getString("url_path"));
		assertEquals("0", idcard.getString("checkresult"));
	}

	@Test
	public void submitTheRealNameAndRefuseAWrongIdNumber() throws Exception {
		MyAuthenticationActivity auth = open(MyAuthenticationActivity.class, authIntent());
		type(auth, R.id.input_name, "张三");
		click(auth, R.id.btn_save);
		waitForToast("请先输入身份证号");

		type(auth, R.id.input_idCard, "41010219800101");
		type(auth, R.id.carPlatenumberAfter, "A12345");
		click(auth, R.id.btn_save);
		waitForToast("身份证号格式有误");

		type(auth, R.id.input_idCard, "41010219800101123X");
		click(auth, R.id.btn_save);
		waitForToast("提交成功，请等待审核");
		JSONObject me = userInfo();
		assertEquals("张三", me.getString("cardname"));
		assertEquals("京AA12345", me.getString("platenumber"));
	}

	/** What FragmentProfile hands to the certification screen: the user info reply. */
	private Intent authIntent() throws Exception {
		Map<String, Object> reply = new JsonMessageConverter().convertStringToMap(userInfo().toJSONString());
		SerializableMap map = new SerializableMap();
		map.setMap(reply);
		Bundle extras = new Bundle();
		extras.putSerializable("map", map);
		return new Intent().putExtras(extras);
	}

	private JSONObject userInfo() throws Exception {
		return postAsUser("/openapi2/getuserinfo/");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> item(MyAuthenticationActivity auth, int i) {
		GridView items = (GridView) auth.findViewById(R.id.tv_account_certification_lis);
		return (Map<String, Object>) items.getAdapter().getItem(i);
	}

	private File picture() throws Exception {
		BufferedImage img = new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x90CAF9));
		g.fillRect(0, 0, 640, 400);
		g.dispose();
		File f = new File(app.getCacheDir(), "idcard.png");
		ImageIO.write(img, "png", f);
		return f;
	}
}
