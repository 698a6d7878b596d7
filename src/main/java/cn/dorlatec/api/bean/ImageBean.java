/*
 * Plain holder for two user logo strings, a full image and a thumbnail.
 */
package cn.dorlatec.api.bean;

/**
 * 头像 Bean
 * 
 */
public class ImageBean {
	public String userlogo_1; // 实际的
	public String userlogo_2; // 缩略图
}
