/*
 * Keeps one lazily created instance, built on the first call to the synchronized getter and
 * returned on every later call.
 */
package com.zenronor.qyjp.Utils;

public class XNXChatHelper {
	private static XNXChatHelper instance = null;

	public static synchronized XNXChatHelper getInstance() {
		if (instance == null) {
			instance = new XNXChatHelper();
		}
		return instance;
	}
}
