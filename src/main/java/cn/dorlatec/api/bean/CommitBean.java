/*
 * Serializable comment record. Each comment can carry one parent reply in follow and a list of
 * nested replies in followdata, so a thread forms a tree of this same type.
 */
package cn.dorlatec.api.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CommitBean implements Serializable {
	
	private static final long serialVersionUID = 5516003390885932845L;
	public String content; // 评论内容
	public int topicid; // 所属评论
	public int commentid; // 评论ID
	public int createdby; // 用户ID
	public String nickname; // 昵称
	public String date; // 时间 time("Y-m-d")
	public int istop; // 置顶
	public int sensitive; // 敏感
	public int supports; // 支持数
	public int reports; // 举报数
	public int anonymous; // 匿名
	public int status; // 状态
	public String created; // 生成时间
	public String location;// 省
	public String ip;

	public int followid;// 评论回复ID
	public CommitBean follow;

	/**
	 * Starts as an empty list, so it can be iterated without a null check unless null is assigned
	 * later.
	 */
	public ArrayList<CommitBean> followdata = new ArrayList<CommitBean>();
}
