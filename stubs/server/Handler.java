// Part of the stand-in for the app's own backend (stubs/server), which can't be had.
package server;

import java.util.Map;

/**
 * One path of the stand-in backend: takes the posted parameters (scalars as strings, nested
 * JSON objects/arrays as Map/List, multipart files as Map) and the server, returns the reply map
 * (built with BackendServer.ok / fail / loggedOut).
 */
public interface Handler {
	Map<String, Object> handle(Map<String, Object> params, BackendServer server) throws Exception;
}
