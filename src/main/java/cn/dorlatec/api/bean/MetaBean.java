/*
 * Serializable id and name pair used for lookup lists such as regions, departments and status
 * types.
 */
package cn.dorlatec.api.bean;

import java.io.Serializable;

/**
 * 地区，部门等  实体  Bean
 * 
 */
public class MetaBean implements Serializable{
	private static final long serialVersionUID = 8366434945243571656L;
	public int id;   //地区ID
	public String name;//地区名称
}
