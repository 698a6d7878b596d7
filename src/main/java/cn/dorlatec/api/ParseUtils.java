/*
 * Turns JSON reply text into typed objects with Gson; any parse error is caught, so a bad reply
 * yields null.
 */
package cn.dorlatec.api;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class ParseUtils {

	/**
	 * Parses the text into the given type. Text that does not parse gives null, which callers
	 * test for.
	 */
	public static <T> T Gson2Object(String json, Type type) {
		try {
			return new Gson().fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
