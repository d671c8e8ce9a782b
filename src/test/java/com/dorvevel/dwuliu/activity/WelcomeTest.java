package com.dorvevel.dwuliu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.dorvevel.dwuliu.MainActivity;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
	}

	/** Shows the splash for 3 s and returns the screen it opened. */
	private Intent splash() throws Exception {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		TestBackend.idleUntil(() -> SharedPreferencesUtil.getWelComeUrl(ctx).length() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(welcome.isFinishing());
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void loggedOut_startsLogin() throws Exception {
		assertEquals(LoginActivity.class.getName(), splash().getComponent().getClassName());
	}

	@Test
	public void loggedIn_startsMainOnHomeTabWithServerAdverts() throws Exception {
		TestBackend.login(ctx, "13800138000", "bill", "张三");
		Intent next = splash();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(main.findViewById(R.id.btn_main).isSelected());
		assertTrue(main.findViewById(R.id.fragment_my_deliver).isShown());
		// the server's two adverts, plus the pager's wrap-around page at each end
		final ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		TestBackend.idleUntil(() -> pager.getAdapter().getCount() == 4);
	}
}
