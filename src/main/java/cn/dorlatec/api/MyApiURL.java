/*
 * Holds one public constant, the fixed HTTP endpoint string for the mobile API.
 */
package cn.dorlatec.api;

public class MyApiURL {
	
	public static final String MY_HTTP_HOME = "http://mapi.campusnews.example/mobile/index.php";
	
}
