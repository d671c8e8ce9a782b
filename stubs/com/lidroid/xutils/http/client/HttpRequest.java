// Stand-in for xUtils' HttpRequest (com.lidroid.xutils.http.client); xUtils is not served by any
// package registry. Only its HttpMethod enum is used, with the one method the app sends.
package com.lidroid.xutils.http.client;

public final class HttpRequest {
	private HttpRequest() {
	}

	public enum HttpMethod {
		POST
	}
}
