package com.dorvevel.dwuliu.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The truck and province pickers read the bundled assets/dywl.db through DataManager. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	@Test
	public void readsTruckTypesAndProvincesFromTheBundledDatabase() {
		Context context = RuntimeEnvironment.getApplication();
		DataManager dataManager = DataManager.getInstance(context);

		assertArrayEquals(new String[] { "4.2米", "6.8米", "9.6米", "13米", "17.5米" }, dataManager.query(3, ""));
		assertEquals("2吨", dataManager.query(2, "吨")[0]);
		String[] provinces = dataManager.getProvince();
		assertEquals("京", provinces[0]);
		assertEquals("澳", provinces[33]);
	}
}
