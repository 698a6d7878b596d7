/*
 * Serializable bundle of province and city lists, with the selected position in each list.
 */
package cn.dorlatec.api.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 地点Bean
 * 
 */
public class UserLocBean implements Serializable {
	private static final long serialVersionUID = -6616946590681988641L;
	public int proPos; //当前省所在的位置
	public int cityPos;//当前城市所在的位置
	public ArrayList<MetaBean> prolist = new ArrayList<MetaBean>();//省列表
	public ArrayList<MetaBean> citylist = new ArrayList<MetaBean>();//城市列表
	
	/**
	 * Stores the passed list references in place of the default empty lists, so passing null
	 * leaves that field null.
	 */
	public UserLocBean(int proPos, int cityPos, ArrayList<MetaBean> prolist,
			ArrayList<MetaBean> citylist) { 
		super();
		this.proPos = proPos;
		this.prolist = prolist;
		this.cityPos = cityPos;
		this.citylist = citylist;
	}
	
}
