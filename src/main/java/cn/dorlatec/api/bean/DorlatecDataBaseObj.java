/*
 * The common reply envelope that Gson fills: a state flag, a message for display, and a payload of
 * type T.
 */
package cn.dorlatec.api.bean;

/**
 * 接口返回 Bean，data 为单个对象
 * 
 */
public class DorlatecDataBaseObj<T> {
	private boolean state; // 是否成功
	private String message; // 提示信息
	private T data;

	public boolean isState() {
		return state;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}
}
