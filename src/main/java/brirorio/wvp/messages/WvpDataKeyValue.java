/*
 * XML key/value message of type 207 that can also sync itself into SharedPreferences.
 * ResetKeyValue compares Value with the stored value and then saves it, and needUpdate reports
 * whether they differed.
 */
package brirorio.wvp.messages;

import android.content.SharedPreferences;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * KV对消息。
 */

@Description(method = "WvpDataKeyValue")
public class WvpDataKeyValue extends WvpXmlMessage {
	public WvpDataKeyValue() {
		super(207);
	}

	@Fields(name = "Key", type = "String")
	public String Key;
	@Fields(name = "Value", type = "String")
	public String Value;

	/**
	 * 是否需要对上一次的值进行更新
	 */
	private boolean mUpdate = false;

	/**
	 * Reflects only the most recent ResetKeyValue call, and is false before any call.
	 */
	public boolean needUpdate() {
		return mUpdate;
	}

	/**
	 * 检测Key对应的上一次的值跟新的值是否一致，如果不一致需要进行更新，更新后把新值赋值给Key对应的值
	 * @param preference SharePreference存储环境变量
	 */
	public void ResetKeyValue(SharedPreferences preference) {
		// A key not yet stored reads as the "" default. For example, a stored "a" and a Value of
		// "b" set mUpdate to true and store "b"; calling again with "b" sets it to false.
		final String oldValue = preference.getString(Key, "");
		if (oldValue.equals(Value)) {
			mUpdate = false;
		} else {
			mUpdate = true;
		}
		final SharedPreferences.Editor edit = preference.edit();
		edit.putString(Key, Value);
		// commit writes synchronously, and its success flag is ignored.
		edit.commit();
	}
}
