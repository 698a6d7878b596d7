package cn.dorlatec.api.bean;

import java.util.ArrayList;

/**
 * 接口返回 Bean，data 为列表
 * 
 */
public class DorlatecDataBase<T> extends DorlatecDataBaseObj<ArrayList<T>> {
}
