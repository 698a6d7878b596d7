/*
 * Serializable pair of a mobile number and a flag saying whether it is already registered.
 */
package cn.dorlatec.api.bean;

import java.io.Serializable;

/**
 * 手机号码注册状态
 * 
 */
public class PhoneState implements Serializable {

	private static final long serialVersionUID = -5329561326635307695L;
	public boolean registed; //是否注册
	public String mobile;//手机号码
}
