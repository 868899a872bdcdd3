// Stand-in for JPush's TagAliasCallback: told the result of setTags / setAlias (0 = success).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
