/*
 * Stand-in for the app's own backend, which can't be had: the welcome (splash) picture. The
 * backend's picture is its operator's content; the stand-in draws a plain placeholder at start,
 * serves it under /files/ and lists it in the table "welcome_pic".
 */
package server;

import static server.BackendServer.ok;
import static server.BackendServer.param;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class WelcomePaths {

	/** Welcome pictures: {file} naming a file the server serves. */
	static final String WELCOME_PIC = "welcome_pic";

	static void register(BackendServer server) {
		server.store().insert(WELCOME_PIC, fileRecord(server, "welcome.png", BackendServer.placeholder(480, 800, 0x1E88E5)));

		// 启动页图片 (Welcome.getImageInfo): the list under data, each with the picture's url
		server.on("/openapi2/app_welcome_pic/", (p, s) -> {
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> pic : s.store().find(WELCOME_PIC, r -> true)) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("id", pic.get("id"));
				item.put("url", s.fileUrl(param(pic, "file")));
				data.add(item);
			}
			return ok(data);
		});
	}

	private static Map<String, Object> fileRecord(BackendServer server, String name, byte[] png) {
		server.putFile(name, "image/png", png);
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("file", name);
		return r;
	}
}
