package z.ext.base;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局对象管理：按名字保存进程内共享的对象（MyApplication 以 "app" 放入自己）。
 * 一个进程一个实例，由 setInstance 指定。
 */
public class ZGlobalMgr {

	private static ZGlobalMgr sInstance = null;

	private final Map<String, Object> mObjs = new HashMap<String, Object>();

	public static synchronized void setInstance(ZGlobalMgr mgr) {
		sInstance = mgr;
	}

	/**
	 * Stores obj under name; a later call with the same name replaces it, a null obj removes it.
	 */
	public synchronized void addObj(String name, Object obj) {
		if (obj == null) {
			mObjs.remove(name);
		} else {
			mObjs.put(name, obj);
		}
	}
}
