/*
 * Redeems a code against a server and checks the reply's signature. GetCode gathers the code, the
 * package name, a timestamp formatted once, a Base64 device id and a stored mac value, and posts
 * them through HttpPostConnect. On status 200 it lets CheckStr compare the reply's third field
 * with an MD5 over the package name, code, timestamp and a key. A non-200 reply triggers one more
 * post with another default URL.
 */
package com.lantenor.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.lantenor.passport.LoginSdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class LantenorConnectManager {
	private static String debugCpid;
	
	/**
	 * Sends params as a URL-encoded form, using one timeout in milliseconds for both connecting
	 * and reading. Status 200 gets the body decoded as UTF-8, and any other status returns with
	 * null data. A caught protocol or I/O failure returns a blank mode with code -1. Each call
	 * builds its own client and shuts it down in finally.
	 */
	public static HttpResponseMode HttpPostConnect(String geturl,Map<String, String> params,int timeout)
	{
		List<NameValuePair> postString = new ArrayList<NameValuePair>();
		// A null map posts an empty form.
		if (params!=null) {
			Set<String> keys = params.keySet();
			for (String k:keys) {
				postString.add(new BasicNameValuePair(k,params.get(k)));
			}
		}

		HttpPost post = new HttpPost(geturl);
		HttpParams httpParameters = new BasicHttpParams();   
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);   
		HttpConnectionParams.setSoTimeout(httpParameters, timeout);
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpResponse heRes;
		String respone = null;
		try {
			UrlEncodedFormEntity encodedFormEntity = new UrlEncodedFormEntity(
					postString);
			
			post.setEntity(encodedFormEntity);
			heRes = client.execute(post);
			HttpResponseMode m = new HttpResponseMode();
			m.setResponeCode(heRes.getStatusLine().getStatusCode());
			if(m.getResponeCode()!=200){
				return m;
			}
			
			respone = EntityUtils.toString(heRes.getEntity(), "UTF-8");
			m.setResponeData(respone);
			
			return m;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return new HttpResponseMode();
	}
	
	/**
	 * Returns CheckStr's two-element {code, message} array, or null when neither post gets status
	 * 200. The signature is checked against the raw date string, while the map carries it
	 * URL-encoded.
	 */
	public static String[] GetCode(final Context context, String cdkey){
		SharedPreferences prefs = null;
		Map<String, String> map=new HashMap<String, String>();
		String[] str=null;
		String date=LKConstant.sdf.format(new Date());
		map.put("cdkey",cdkey);
		map.put("appid",context.getPackageName());		
		map.put("time", URLEncoder.encode(date));
		map.put("imei", new String(LKBase64.encode( LKUtils.getIMEI(context).getBytes())));
		prefs = context.getSharedPreferences("com.lantenor.passport", Context.MODE_PRIVATE);
		// Empty when no mac was ever stored under the com.lantenor.passport preferences.
		String mac = prefs.getString("mac", "");
		map.put("mac", mac);
		HttpResponseMode hm=LantenorConnectManager.HttpPostConnect(System.getProperty("lantenor.cdkey.url", "http://203.0.113.10:8081/gamelog/usecdkey.do"),map,10000);
		int code=hm.getResponeCode();
		if(code==200){
			str= LantenorConnectManager.CheckStr(hm.getResponeData(), context.getPackageName(), cdkey, date, "YOUR_CDKEY_SECRET");
				
			// Defaults to true when the firstload preferences lack the key, and this method only
			// reads it, so each successful redemption starts the upload thread until something
			// stores false.
			Boolean firstGetPack = context.getSharedPreferences("firstload", Context.MODE_PRIVATE).getBoolean("firstGetPack",true);
				if(firstGetPack){
					// The upload waits 10 seconds on a new thread, off the caller's thread;
					// Looper.prepare gives that thread a Looper, which Android requires before a
					// Handler is created on it.
					new Thread(){  
						@Override  
						public void run(){  
							SystemClock.sleep(10000);
		        			Looper.prepare();
					        SharedPreferences mSharedPreferences = context.getSharedPreferences("remind", Context.MODE_PRIVATE);
					        String appver = mSharedPreferences.getString("appver", "");
		        			LoginSdk.upLoadPackageData(appver,context);
		        			
						}  
					}.start(); 
				}
		}else{

			// Reached for any non-200 first result, including -1 from a network failure; when the
			// lantenor.cdkey.url property is set, both posts go to that same URL.
			hm=LantenorConnectManager.HttpPostConnect(System.getProperty("lantenor.cdkey.url", "http://gamelog-cn.example:8081/gamelog/usecdkey.do"),map,10000);
			code = hm.getResponeCode();
			if(code==200){
				str= LantenorConnectManager.CheckStr(hm.getResponeData(), context.getPackageName(), cdkey, date, "YOUR_CDKEY_SECRET");
				
			Boolean firstGetPack = context.getSharedPreferences("firstload", Context.MODE_PRIVATE).getBoolean("firstGetPack",true);
				if(firstGetPack){
					new Thread(){  
						@Override  
						public void run(){  
							SystemClock.sleep(10000);
		        			Looper.prepare();
					        SharedPreferences mSharedPreferences = context.getSharedPreferences("remind", Context.MODE_PRIVATE);
					        String appver = mSharedPreferences.getString("appver", "");
		        			LoginSdk.upLoadPackageData(appver,context);
		        			
						}  
					}.start(); 
				}
			}
		}
		return str; 
	
	}
	
	/**
	 * Holds one reply: the status, which is -1 until a response arrives, and the body text, which
	 * stays null unless the status was 200.
	 */
	public static class HttpResponseMode{
		int responeCode = -1;
		String responeData = null;
		
		public int getResponeCode() {
			return responeCode;
		}
		public void setResponeCode(int responeCode) {
			this.responeCode = responeCode;
		}
		public String getResponeData() {
			return responeData;
		}
		public void setResponeData(String responeData) {
			this.responeData = responeData;
		}
	}
	//校验兑换码返回结果，md5签名校验
	public static String[] CheckStr (String CodeStr, String AppId, String cdkey, String date, String key){
		// Expects a reply shaped code,message,signature. A code of zero or more counts only when
		// the signature field matches the MD5 of the string built below, ignoring case, and a
		// mismatch gives {"-1","fail"}. A negative code comes back with its message and no check.
		// A non-numeric first field or too few fields throws, and nothing here catches it.
		String codes[]=CodeStr.split(","); //用逗号分隔开
		Integer Code = Integer.valueOf(codes[0]);
		String[] str=new String[2];
		if(Code>=0){ //成功取码
			// E.g. AppId "a.b", cdkey "K1" and date "D" give "appida.b_cdkeyK1_timeD_" followed by
			// the key.
			String path="appid"+AppId+"_cdkey"+cdkey+"_time"+date+"_"+key;
			LKMD5 md5=new LKMD5();
			String str1=md5.getMD5ofStr(path);
			if(!str1.equalsIgnoreCase(codes[2])){
				str[0] = String.valueOf(Integer.valueOf(-1));
				str[1] = "fail";
			}else {
				str[0] = String.valueOf(Code);
				str[1] = codes[1];
			}
			
		}else{
			str[0]=String.valueOf(Code);
			str[1]=codes[1];
		}
		return str;
	}
	
	//gzip压缩
	public static byte[] gzip(byte[] data) throws IOException{  
		  
	        // Builds a complete GZIP stream in memory; finish writes the trailer before the bytes
	        // are taken, and both streams ignore the repeated close in finally.
	        GZIPOutputStream gZIPOutputStream = null;  
	        ByteArrayOutputStream baos = null;  
	          
	        try {  
	              
	            baos = new ByteArrayOutputStream();  
	              
	            gZIPOutputStream = new GZIPOutputStream(baos);  
	            gZIPOutputStream.write(data);  
	            gZIPOutputStream.flush();  
	            gZIPOutputStream.finish();  
	            gZIPOutputStream.close();  
	              
	            baos.flush();  
	              
	            return baos.toByteArray();  
	        } finally {  
	            if(gZIPOutputStream != null) {  
	                gZIPOutputStream.close();  
	            }  
	            if(baos != null) {  
	                baos.close();  
	            }  
	        }  
	          
	    }  
	
	/**
	 * Looks up the package named by appInfo through LKUtils.context, so that context must already
	 * be set. Any failure is printed and treated as absent. Absent or empty gives "0", and
	 * anything else becomes its toString, trimmed, so integer meta-data 12 gives "12" while a
	 * whitespace-only value trims to an empty string.
	 */
	public static String getProperty(ApplicationInfo appInfo) {
		String cpid = null;
		try {
			// This build keeps the channel id as the application's meta-data "cpid" in
			// AndroidManifest.xml (the package carries no jar manifest).
			Bundle meta = LKUtils.context.getPackageManager().getApplicationInfo(appInfo.packageName,
					PackageManager.GET_META_DATA).metaData;
			Object value = meta == null ? null : meta.get("cpid");
			cpid = value == null ? null : value.toString();
		} catch(Exception e) {
			System.out.println(e.toString());
		}
		if (cpid == null || cpid.length() == 0) {
			cpid = "0";
		} else {
			cpid = cpid.trim();
		}

		return cpid;
	}

	public static void setDebugCpid(String debugCpid) {
		LantenorConnectManager.debugCpid = debugCpid;
	}

	public static String getDebugCpid() {
		return debugCpid;
	}
}
