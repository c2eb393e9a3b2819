// Stand-in for the JPush SDK (push service, not served by any registry): hears the outcome of setting an
// alias or tags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** code 0 means success. */
    void gotResult(int code, String alias, Set<String> tags);
}
