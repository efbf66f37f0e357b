// Stand-in for JPush: the callback of an alias/tags call (code 0 is success).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
