package cn.dorlatec.app;

public final class BuildConfig {
	public final static boolean DEBUG = true;		//调试开关
}
