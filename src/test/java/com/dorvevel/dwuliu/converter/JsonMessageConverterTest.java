package com.dorvevel.dwuliu.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** HttpUtilNew and the screens read the server's replies through this converter. */
public class JsonMessageConverterTest {

	@SuppressWarnings("unchecked")
	@Test
	public void serverReplyBecomesNestedMapsAndLists() {
		String reply = "{\"resid\":\"0\",\"resmsg\":\"\",\"data\":{\"total\":2,\"list\":["
				+ "{\"billno\":\"B1\",\"totaltone\":12.50,\"carriage\":-1,\"auditing\":[{\"name\":\"车头照\"}]},"
				+ "{\"billno\":\"B2\",\"totaltone\":0,\"remark\":null}]}}";
		MessageConverter converter = new JsonMessageConverter();

		Map<String, Object> response = converter.convertStringToMap(reply);

		assertEquals("0", response.get("resid").toString());
		assertEquals("", response.get("resmsg").toString());
		Map<String, Object> data = (Map<String, Object>) response.get("data");
		assertEquals("2", String.valueOf(data.get("total")));
		ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) data.get("list");
		assertEquals(2, list.size());
		assertEquals("B1", String.valueOf(list.get(0).get("billno")));
		// numbers keep the server's text, so StringUtil.num and parseDouble read them as sent
		assertEquals("12.50", String.valueOf(list.get(0).get("totaltone")));
		assertEquals("-1", String.valueOf(list.get(0).get("carriage")));
		// the certification screens cast nested rows to HashMap
		ArrayList<HashMap<String, Object>> auditing = (ArrayList<HashMap<String, Object>>) list.get(0).get("auditing");
		HashMap<String, Object> row = auditing.get(0);
		assertEquals("车头照", row.get("name"));
		// a JSON null is missing for String.valueOf, as the screens expect
		assertEquals("null", String.valueOf(list.get(1).get("remark")));
	}

	@Test
	public void bodyThatIsNotAJsonObjectGivesNull() {
		MessageConverter converter = new JsonMessageConverter();
		assertNull(converter.convertStringToMap("<html>502 Bad Gateway</html>"));
		assertNull(converter.convertStringToMap(""));
		assertNull(converter.convertStringToMap("[1,2]"));
	}
}
