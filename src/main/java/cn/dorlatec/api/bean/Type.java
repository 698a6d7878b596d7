/*
 * Maps a numeric share-type index to its Chinese display label through toString.
 */
package cn.dorlatec.api.bean;

/**
 * 分享里的类型
 * 
 */
public class Type {

	private int index;

	public Type(int index) {
		this.index = index;
	}

	@Override
	public String toString() {
		String name = null;
		switch (index) {
		case 1:
			name = "新闻";
			break;
		case 2:
			name = "组图";
			break;
		case 3:
			name = "链接";
			break;
		case 4:
			name = "视频";
			break;
		case 7:
			name = "活动";
			break;
		case 8:
			name = "投票";
			break;
		case 9:
			name = "调查";
			break;
		case 10:
			name = "专题";
			break;
		// Indexes 5 and 6 and any value outside 1 to 10 land here, so toString returns null.
		default:
			break;
		}
		return name;
	}
}
