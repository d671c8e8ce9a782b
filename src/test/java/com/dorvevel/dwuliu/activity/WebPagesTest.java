package com.dorvevel.dwuliu.activity;

import static com.dorvevel.dwuliu.Screens.click;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dorvevel.dwuliu.MainActivity;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** The web screens load pages the local server serves (never the app's fixed outside addresses); the toolbox page is told the user. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		for (String page : new String[] { "about", "help", "apply" }) {
			server.putFile(page + ".html", "text/html; charset=utf-8",
					("<html><body><h3>" + page + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
		}
	}

	@Test
	public void webAndHelpPagesLoadALocalPage() throws Exception {
		String about = server.fileUrl("about.html");
		MyWebView web = open(MyWebView.class, new Intent().putExtra("URL", about).putExtra("TITLE", "公司简介"));
		assertEquals("公司简介", text(web, R.id.textview_webview_title));
		assertEquals(about, shadowOf((WebView) web.findViewById(R.id.webView_all)).getLastLoadedUrl());

		String help = server.fileUrl("help.html");
		MyHelpWebActivity helpScreen = open(MyHelpWebActivity.class, new Intent().putExtra("URL", help));
		WebView page = (WebView) helpScreen.findViewById(R.id.webView_all);
		assertEquals(help, shadowOf(page).getLastLoadedUrl());
		// the page's own back button calls jsObj.HtmlcallJava(): with no page behind it the screen closes
		Object js = shadowOf(page).getJavascriptInterface("jsObj");
		// a page can only call methods marked for JavaScript
		assertNotNull(js.getClass().getMethod("HtmlcallJava").getAnnotation(JavascriptInterface.class));
		js.getClass().getMethod("HtmlcallJava").invoke(js);
		assertTrue(helpScreen.isFinishing());
	}

	@Test
	public void theToolboxFromTheFindTabIsToldTheUser() throws Exception {
		String me = TestBackend.login(RuntimeEnvironment.getApplication(), "13800000001");
		MainActivity main = open(MainActivity.class);
		click(main, R.id.btn_find);
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.toolbox_ll);
		MyWebView web = open(MyWebView.class, shadowOf(main).getNextStartedActivity());
		WebView page = (WebView) web.findViewById(R.id.webView_all);
		// once the page has loaded it is given the position and then the user
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		assertEquals("javascript:user(\"" + me + "\")", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void anAddressTypedInTheWebAppIsLoadedAndKept() throws Exception {
		ApplyActivity apply = open(ApplyActivity.class);
		click(apply, R.id.rl_apply_set);
		assertEquals(View.VISIBLE, apply.findViewById(R.id.rl_apply).getVisibility());
		String address = server.fileUrl("apply.html");
		type(apply, R.id.edit_apply_addre, address.substring("http://".length()));
		click(apply, R.id.btn_apply_set);
		assertEquals(address, shadowOf((WebView) apply.findViewById(R.id.wv_apply)).getLastLoadedUrl());

		ApplyActivity again = open(ApplyActivity.class);
		assertEquals(address, shadowOf((WebView) again.findViewById(R.id.wv_apply)).getLastLoadedUrl());
	}
}
