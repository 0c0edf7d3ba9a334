/*
 * Holds shared static configuration: a key string, an API version label, payment notification
 * endpoints for live and test use, code redemption, game log and promotional message endpoints,
 * and identifier strings for user, app and login data. The last three endpoints appear twice, once
 * addressed by numeric host and once by domain name.
 */
package com.lantenor.tool;

import java.text.SimpleDateFormat;

public class LKConstant {
	public static final String secretkey = "YOUR_SECRET_KEY";
	public static final String server_url = "";
	public static final String API_VERSION = "2.3.0";
	/**
	 * Live notification endpoint; checkout_url_test below has the same path on a separate test
	 * host.
	 */
	public static final String checkout_url = "http://203.0.113.10:8081/pay/googlenotify.do";
	public static final String checkout_url_test = "http://203.0.113.20:8081/pay/googlenotify.do";
	public static SimpleDateFormat sdf = new SimpleDateFormat("");

	public  static final String lantenor_user_data = "com.lantenor.userinfo";
	public  static final String lantenor_apps_data = "com.lantenor.userapps";
	public static final String codeURL = "http://203.0.113.10:8081/gamelog/usecdkey.do";
	public static final String logUrl = "http://203.0.113.10:8081/gamelog/gamelog.do";
	public static final String pushURL = "http://203.0.113.10:8081/gamelog/getpromomsg.do";
	
	public static final String codeURL2 = "http://gamelog.example:8081/gamelog/usecdkey.do";	//带域名的协议
	public static final String logUrl2 = "http://gamelog.example:8081/gamelog/gamelog.do";		//带域名的协议
	public static final String pushURL2 = "http://gamelog.example:8081/gamelog/getpromomsg.do";//带域名的协议
	public static final String lantenor_login_data = "com.lantenor.passport";

}
