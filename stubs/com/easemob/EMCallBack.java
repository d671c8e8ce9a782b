// In-process stand-in for the Easemob chat SDK (com.easemob), which is not served by any package
// registry. EMCallBack is the result callback of login, logout and sendMessage in the stand-in's
// EMChatManager: onSuccess or onError(code, message) once the work is done.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
