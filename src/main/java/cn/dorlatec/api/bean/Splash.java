/*
 * Mirrors the nested shape of the version reply for Gson to fill: data, then app, then version,
 * description and url. Any level is null when the reply lacks it.
 */
package cn.dorlatec.api.bean;

/**
 * 版本信息 Bean
 * 
 */
public class Splash {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private App app;

		public App getApp() {
			return app;
		}
	}

	public static class App {
		private String version; // 最新版本号
		private String description; // 更新说明
		private String url; // 下载地址

		public String getVersion() {
			return version;
		}

		public String getDescription() {
			return description;
		}

		public String getUrl() {
			return url;
		}
	}
}
