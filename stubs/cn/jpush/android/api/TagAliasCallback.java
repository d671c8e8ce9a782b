// Stand-in for JPush's TagAliasCallback (cn.jpush.android.api), part of the JPush push SDK, which is
// not served by any package registry. It is the type of setAlias's result callback (the app passes
// null); JPushInterface reports 0 (success) with the alias and tags it stored.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
