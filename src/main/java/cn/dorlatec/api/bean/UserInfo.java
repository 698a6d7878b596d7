/*
 * Plain, mutable record of the signed-in user's profile, school placement, location and
 * certification fields, shared through DorlatecApplication.user.
 */
package cn.dorlatec.api.bean;

/**
 * 用户Bean
 * 
 */
public class UserInfo {
	public int userid; // 用户id
	public String loginname;// 用户帐号
	public String nickname;// 用户昵称
	public int usertype; // 学生老师
	public int univid;
	public String univname;
	public int deptid;
	public String dept;
	public int classid;
	public String classname;
	public String userlogo; // 用户头像
	public int sex; // 0 默认, 1 男, 2 女
	public String userauth; // 当前用户ID
	public String userauth_top; // 最初用户ID
	public String username; // 昵称
	public String utvlaue; // 手机IMEI或UUID
	public String email;
	public String mobile;
	public int cityid;
	public String city;
	public int provinceid;
	public String province;
	public String gradeyear;//入学年份
	/**
	 * Compared with MetaBean ids in UserCenterActivity to find the certification label.
	 */
	public int certflag;
	/**
	 * Caches the raw JSON reply of the certification lookup, so that lookup is skipped once this
	 * is set.
	 */
	public String certflagstring; // 返回的字符串
	public String toUrl;
}
