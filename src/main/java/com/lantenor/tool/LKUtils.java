/*
 * Static Android helpers that share one Context, stored by initTools, for local storage, HTTP
 * calls, text encoding and device queries. Byte data is kept either Base64-encoded in
 * SharedPreferences through LKBase64 or in private files, and assets can be read back as
 * DataOutputStream-style UTF strings. doHttp opens a POST connection and hands back its raw
 * stream, which the byte, string and bitmap wrappers drain and close; net_senddata sends a body
 * and expects a readUTF-formatted reply. The remaining helpers do XOR-to-hex, URL
 * percent-encoding, charge response unpacking and literal substring replacement. Most failures are
 * logged through out, which writes only when ifdebug is true, and turn into a null or default
 * return instead of an exception.
 */
package com.lantenor.tool;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LKUtils{
	/**
	 * Resources cached from context by initTools, or filled lazily by getString.
	 */
	public static Resources RES;
	/**
	 * Context used by every helper that takes no Context argument; initTools must set it before
	 * any of them run.
	 */
	public static Context context = null;
	/**
	 * Gates all logging in the out overloads and the stack traces in the charge parsers.
	 */
	public static boolean ifdebug = false;

	public static String getAppProperty(String test) {
		return "";
	}


	/**
	 * Must run before the storage, asset, IMEI and dialog helpers, which read the static context
	 * without checking it.
	 */
	public static void initTools(Context _context) {
		context = _context;
		RES = context.getResources();
	}
	public static String getString(int resid) {
		// Lazy fallback for when RES was never set; still needs context to be non-null.
		if (RES == null) RES = context.getResources();
		return RES.getString(resid);
	}

	/**
	 * 按名称查找字符串资源
	 * @param name
	 * @param context
	 * @return
	 */
	public static String findString(String name,Context context)
	{
		// getIdentifier returns 0 when no string resource has that name, so a missing name gives
		// null instead of a Resources.NotFoundException.
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
	 	return id==0?null:context.getResources().getString(id);
	}
	/**
	 * @param src
	 * @return
	 */
	public static String trimAll(String src){

		return src.replaceAll("", "");
	}



	//文件操作，保存及读取数据
	//参数一，文件名称
	//参数二，保存数据的key
	//参数三，保存的数据,String需转为byte[]或stream
	/**
	 * 利用Preferences 把byte[]保存到文件中
	 * 使用唯一的标识用来区分应用数据 key 来保存
	 * @param file 文件名字
	 * @param key 保存数据的索引
	 * @param data 保存的数据
	 */
	public static void saveDataPf(String file,String key,byte[] data)
	{
		// The file argument names the SharedPreferences file and key names the entry inside it, so
		// several byte arrays can share one file.
		SharedPreferences mySharedPreferences = context.getSharedPreferences(file,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=mySharedPreferences.edit();

		String Product_base64 = "";
		ByteArrayOutputStream baos=new ByteArrayOutputStream();

		try {
			// Copies data through a ByteArrayOutputStream before encoding; data must be non-null,
			// because a NullPointerException is not an IOException and escapes this catch.
			baos.write(data);
		} catch (IOException e) {
			out(e);
		}
		byte[] product = baos.toByteArray();
		// SharedPreferences holds only strings, so the bytes are stored as Base64 text and
		// loadDataPf decodes them back.
		Product_base64 = new String(LKBase64.encode(product));
		editor.putString(key,Product_base64);
		// commit writes synchronously; its success flag is ignored.
		editor.commit();
	}

	/**
	 * Preferences 读取byte[]
	 * @param file 文件名
	 * @param key  数据索引
	 * @return byte[]
	 */
	public static byte[] loadDataPf(String file,String key){
		String Product_base64 = "";
		SharedPreferences sharedPreferences = context.getSharedPreferences(file,Context.MODE_PRIVATE);
		// A missing key gives the empty default, which is passed to LKBase64.decode as is.
		Product_base64 = sharedPreferences.getString(key, Product_base64);
		return LKBase64.decode(Product_base64);
	}

	/**
	 * Preferences 删除Pref
	 * @param file 文件名
	 */
	public static void delDataPf(String file){
		SharedPreferences mySharedPreferences = context.getSharedPreferences(file,Context.MODE_PRIVATE);
		// Clears every key in the named preferences file, not a single entry.
		mySharedPreferences.edit().clear().commit();
	}

	/**
	 * 从文件中读取BYTE
	 * @param file 文件名
	 * @return 读取出来的byte
	 */
	public static byte[] loadDataFile(String file)
	{
		byte[] bytes = null;
		FileInputStream fis = null; 
		try
		{
			fis = context.openFileInput(file);
			if(fis == null) return null;
			// Sizes the buffer from available() and fills it with one read call; any exception,
			// including a missing file, makes the result null.
			bytes = new byte[fis.available()];
			fis.read(bytes);
		}catch (Exception e)
		{
			out(e);
			bytes = null;
		}finally{
			if(fis != null)
			{
				try {
					fis.close();
				} catch (IOException e) {

					out(e);
				}
			}
		}
		return bytes;
	}

	/**
	 * 保存数据到文件
	 * @param file 文件名
	 * @param data 数据
	 * @param clear_add true替换 false追加
	 */
	public static void saveDataFile(String file,byte[] data,boolean clear_add)
	{
		FileOutputStream fos = null;
		DataOutputStream os = null;
		
		try {
			// true opens with MODE_PRIVATE and replaces the file's contents; false uses
			// MODE_APPEND to add data after what is already there.
			if(clear_add)
			{
				fos = context.openFileOutput(file, Context.MODE_PRIVATE);
			}else
			{
				fos = context.openFileOutput(file, Context.MODE_APPEND);
			}
			os = new DataOutputStream(fos);
			os.write(data);
		} catch (Exception e) {
			// Failures are only logged, so callers cannot tell whether the write happened.
			out(e);
		} finally
		{
			try {

				if (os != null) os.close();
				if (fos != null) fos.close();
			} catch (Exception e) {
				out(e);
			}
		}
	}

	/**
	 *
	 * @param file 读取Assets文件
	 * @returnInputStream
	 */
	public static InputStream loadAss_In(String file)
	{
		AssetManager am = context.getAssets();
		InputStream in = null;

		// An IOException, such as a missing asset, is dropped without logging and the method
		// returns null.
		try
		{
			in = am.open(file);

		} catch (IOException e)
		{
		}
		return in;
	}

	/**
	 * 读取Assets文件
	 * @param file
	 * @return String
	 */
	public static String loadAss(String file)
	{
		String s = null;
		InputStream in = loadAss_In(file);
		DataInputStream is = null;
		if(in != null)
		{
			try{
				is = new DataInputStream(in);
				// readUTF expects a two-byte big-endian length followed by modified UTF-8, so the
				// asset must be in DataOutputStream.writeUTF format, not plain text.
				s = is.readUTF();
			}catch (Exception e)
			{
				out(e);
			}finally
			{
				try {

					in.close();
					is.close();
				}catch (IOException e)
				{
					out(e);
				}
			}
		}
		return s;
	}

	/**
	 * 打印字符串
	 * @param e 打印内容
	 */
	public static void out(Object e)
	{
		// Overload resolution routes exceptions to out(Exception) and ints to out(int); strings
		// and other objects land here.
		if(ifdebug)Log.i("" , e.toString());
	}

	/**
	 * 打印Int
	 * @param i 打印内容
	 */
	public static void out(int i)
	{
		if(ifdebug)Log.i("", String.valueOf(i));
	}

	/**
	 * 打印错误
	 * @param e 打印内容
	 */
	public static void out(Exception e)
	{
		if(ifdebug)Log.w("",e);

	}

	/**
	 * 调用ProgressDialog
	 */
	public static void callDialog()
	{
		try {
			// The dialog is shown on the static context; any exception it raises, for example when
			// that context cannot host a window, is logged and ignored.
			ProgressDialog.show(context, "", "");
		} catch (Exception e) {
			out(e);
		}
	}

	/**
	 * 获取Bitmap
	 * @param snsLogo 图片资源id
	 * @return Bitmap
	 */
	public static Bitmap getBitmapFromDrawable(int snsLogo) {
		// The drawable must be a BitmapDrawable; any other drawable type makes the cast throw
		// ClassCastException.
		return ((BitmapDrawable) RES.getDrawable(snsLogo)).getBitmap();
	}

	/**
	 * http获取图片
	 * @param url url
	 * @return Bitmap
	 */
	public static Bitmap doHttp_Bitmap(String url)
	{
		InputStream is  = doHttp(url);
		// b is null when the fetch or the decode fails; the stream is closed afterwards either
		// way.
		Bitmap b = BitmapFactory.decodeStream(is);
		if (is != null)
		{
			try
			{
				is.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return b;
	}

	/**
	 * http读取byte[]
	 * @param url
	 * @return
	 */
	public static byte[] doHttp_byteArr(String url)
	{
		byte[] retDate = null;
		InputStream is = doHttp(url);
		if (is != null)
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[128];
			int count;
			try
			{
				// Copies the response in 128-byte chunks until read reports no more data; an
				// IOException mid-read leaves the result null.
				while ((count = is.read(buf))> 0)
				{
					bos.write(buf, 0, count);
				}
				retDate = bos.toByteArray();
			}catch (IOException e)
			{
				e.printStackTrace();
			} finally
			{
				try
				{
					if (is != null) is.close();
					if (bos != null) bos.close();
				}catch (IOException e)
				{
					e.printStackTrace();
				}

			}
		}
		return retDate;
	}

	/**
	 * http 返回String
	 * @param url
	 * @return String
	 */
	public static String doHttp_String(String url)
	{
		byte[]  data = doHttp_byteArr(url);
		// Decodes with the platform default charset, which is UTF-8 on Android.
		return data != null?new String(data):null;
	}

	/**
	 * 返回IMEI码，无IMEI码，返回默认IMEI
	 * @return IMEI
	 */
	public static String getIMEI()
	{
		// Falls back to DEFAULT_IMEI when there is no TelephonyManager or the id is null, blank or
		// "0"; getDeviceId needs the phone-state permission, and a SecurityException is not caught
		// here.
		String IMEI = DEFAULT_IMEI;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm != null ) IMEI = tm.getDeviceId();
		if(tm == null || IMEI == null || "".equals(IMEI.trim()) || "0".equals(IMEI.trim()))
		{
			IMEI = DEFAULT_IMEI;
		}
		return IMEI;
	}
	/**
	 * 返回IMEI码，无IMEI码，返回默认IMEI
	 * @param context 
	 * @return IMEI
	 */
	public static String getIMEI(Context context)
	{
		String IMEI = DEFAULT_IMEI;
		// Unlike the no-argument variant, this one takes an explicit context and returns the
		// default for null instead of touching the static field.
		if(context==null)return IMEI;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm != null ) IMEI = tm.getDeviceId();
		if(tm == null || IMEI == null || "".equals(IMEI.trim()) || "0".equals(IMEI.trim()))
		{
			IMEI = DEFAULT_IMEI;
		}
		return IMEI;
	}
	/**
	 * Fifteen digits, the length of an IMEI.
	 */
	private static final String DEFAULT_IMEI="000000000000000";
	/**
	 * Returns the open response stream or null; the caller owns the stream and must close it.
	 */
	public static InputStream doHttp(String url)
	{
		InputStream is = null;
		URL myURL;

		out(url);
		try {
			// isNetworkUrl accepts only http and https URLs.
			if(!URLUtil.isNetworkUrl(url))
			{
				out("urlFormat wrong");
				return null;
			}
			myURL = new URL(url);
			URLConnection rulConnection = myURL.openConnection();
			HttpURLConnection httpUrlConnection = (HttpURLConnection) rulConnection;
			// Sends a POST with no request body, with 15-second connect and read timeouts.
			httpUrlConnection.setRequestMethod("POST");
			httpUrlConnection.setReadTimeout(15000);
			httpUrlConnection.setConnectTimeout(15000);
			httpUrlConnection.connect();
			// The response code is not checked here; for an error status getInputStream throws an
			// IOException, which is logged, and null is returned.
			int rsp = httpUrlConnection.getResponseCode(); //返回200就是连接成功了
			is = httpUrlConnection.getInputStream();
		} catch (Exception e) {

			out(e);
		}
		return is;
	}

	/**
	 * net_senddata(url,data) 发送URL给服务器
	 * @param url 服务器地址
	 * @param data 要传送的数据
	 * @return 返回服务器的回传数据
	 */
	public static String net_senddata(String url,byte[] data)
	{
		URL myURL;
		InputStream in = null;
		out(url);
		DataInputStream i_stream = null;
		OutputStream output = null;
		HttpURLConnection con = null;

		try {
			if(!URLUtil.isNetworkUrl(url)){
				out("urlFormat wrong");
				return null;
			}


			myURL = new URL(url);
			URLConnection rulConnection = myURL.openConnection();
			con = (HttpURLConnection) rulConnection;
			// Enabling output lets the body be written; HttpURLConnection then uses POST because
			// no method is set.
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			// Uses 5-second timeouts, shorter than the 15 seconds in doHttp.
			con.setReadTimeout(5000);
			con.setConnectTimeout(5000);
			con.connect();

			output = con.getOutputStream();
			output.write(data);
			output.flush();
			int rsp = con.getResponseCode();
			// Any status other than 200 closes the output stream and returns null without reading
			// the body.
			if(rsp != 200) { out(" code: "+rsp);
				if(output != null)
				{
					try {
						output.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				return null;
			}else
			{
				in  = con.getInputStream();
				i_stream = new DataInputStream(in);
			}
		} catch (Exception e) {
			out("IO.java 464");
			if(output != null)
			{
				try {
					output.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return null;

		}
		String msg = null;
		try {
			// The reply must be in writeUTF format: a two-byte length followed by modified UTF-8.
			msg =i_stream.readUTF();
			out("msg=====" +msg);
			return msg;
		} catch (IOException e) {

			out(e);
		}
		finally{

			try {
				if(in != null){
					try
					{
						in.close();
					}catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				if(output != null){
					try
					{
						output.close();
					}catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			} catch (Exception e) {

				out(e);
			}
		}
		// Reached only when readUTF fails.
		return null;
	}
	public static String encryptStr(String str)
	{
		return encryptStr(str,"");
	}
	/**
	 * XORs each character with the key character at the same position, cycling through the key,
	 * and emits two hex digits per byte. Example: str "AB", key "B": 0x41^0x42=0x03 and
	 * 0x42^0x42=0x00, giving "0300". The cast keeps the low 8 bits, and a byte with its high bit
	 * set is sign-extended, so toHexString gives eight digits for it. Null or empty input or key
	 * returns null.
	 */
	private static String encryptStr(String str, String secretKey) {
		int bite_sk, bite_str;
		String msg = "";
		if((str != null && !str.equals("") && secretKey != null && !secretKey.equals("")))
		{
			byte[] buffer_eb = new byte[str.length()];
			int counter = 0;
			for(int i=0;i<str.length();i++){
				bite_str = str.charAt(i);
				if(counter == secretKey.length())counter = 0;
				bite_sk = secretKey.charAt(counter);
				buffer_eb[i] = (byte) (bite_str ^ bite_sk);//异或
				String hex = Integer.toHexString(buffer_eb[i]);//转成16进制字符串
				for(int j = hex.length();j<2;j++){
					hex = "0" + hex;
				}
				msg += hex;
				counter ++;
			}}else
				return null;

		return msg;
	}


	public static String getApplist(Context context) {
		// Flag 0 asks for basic package info only; each package becomes one JSON object in the
		// returned array text.
		List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
		JSONArray appinfoList = new JSONArray();
		for (int i = 0, num = packs.size(); i < num; i++) {
			PackageInfo p = packs.get(i);
			try {
				JSONObject json = new JSONObject();
				json.put("",p.packageName);
				json.put("", p.versionName);
				appinfoList.put(json);
			} catch (JSONException e) {
				// A JSONException skips only that package; the loop continues.
				out("data.java 102"+e);
			}
		}
		out("appinfoList: "+appinfoList.toString());

		return appinfoList.toString();
	}
	/**
	 * 系统中固定变量的替换
	 * @param str 被替换的串
	 * @return String
	 */
	public static String replaceLanguageAndRegion(String str)
	{
		// The %region% token becomes the default locale's lowercase country, for example "us"
		// under en_US.
		if(str.contains("") || str.contains("%region%"))
		{
			Locale locale = Locale.getDefault();
			str = str.replace("", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}
		return str;
	}
	/**
	 * 取得数字的16进制字符(等同于Character.java)
	 * @param digit
	 * @param radix
	 * @return
	 */
	 private static char forDigit(int digit, int radix) {
	        // Returns NUL for a digit outside 0..radix-1 or a radix outside MIN_RADIX..MAX_RADIX;
	        // otherwise 0-9 map to '0'-'9' and higher digits to lowercase letters, so 11 gives
	        // 'b'.
	        if ((digit >= radix) || (digit < 0)) {
	            return '\0';
	        }
	        if ((radix < MIN_RADIX) || (radix > MAX_RADIX)) {
	            return '\0';
	        }
	        if (digit < 10) {
	            return (char)('0' + digit);
	        }
	        return (char)('a' + digit - 10);
	 }
	
	 /**
	    * Constant that indicates the minimum radix value for
	    * <code>forDigit</code> or <code>digit</code>.
	 */
	 public static final int MIN_RADIX = 2;

	    /**
	    * Constant that indicates the maximum radix value for
	    * <code>forDigit</code> or <code>digit</code>.
	 */
	 public static final int MAX_RADIX = 36; 

	 /** cached word encoding. The default value */
	 private static String defaultEncName = "";
	 
	 	/**
	 	*<p>英文小写字母与大写字母之间的差值
	 	*/
	 	static final int caseDiff = ('a' - 'A');
	 
	 /**
	  * 不需要进行标准Encode的字符集
	  */
	 private static boolean[] dontNeedEncoding;
	 /**
	  * Builds a 256-entry table of characters left as they are: ASCII letters, digits and " -_.*".
	  * Space is in the table so encode can turn it into '+'.
	  */
	 static
	 {
		 dontNeedEncoding = new boolean[256];
		 for (int c = 0; c < 256; c++)
		 {
			 dontNeedEncoding[c] = isLetter((char) c) || (c >= '0' && c <= '9') || " -_.*".indexOf(c) >= 0;
		 }
	 }
	 
	   /**
	     *
	     * 各语言转换国际标准函数Encode
	     *
	     * URLEncode对要传输的特殊字符或UNICODE字符串进行编码
	     *<p> return java.lang.String
	     *@param s 等待进行国际编码的字符串
	     *@param enc 转换编码名
	    */
	public static String encode(String s, String enc)
		   {

		       // needToChange records whether any character was rewritten; if none was, the
		       // original s is returned instead of a copy.
		       boolean needToChange = false;
		       boolean wroteUnencodedChar = false;
		       // Only the initial capacity of buf; it grows as needed.
		       int maxBytesPerChar = 10;
		       StringBuffer out = new StringBuffer(s.length());
		       ByteArrayOutputStream buf = new ByteArrayOutputStream(maxBytesPerChar);

		       OutputStreamWriter writer = null;
		       try
		       {
		            writer = new OutputStreamWriter(buf, enc);// 读取编码
		       }
		       catch (UnsupportedEncodingException ex)
		       {// 异常编码时使用默认编码
		           try
		           {
		               writer = new OutputStreamWriter(buf, defaultEncName);
		           }
		           catch (UnsupportedEncodingException ex2)
		           {
		               // Should never happen
		           }
		       }

		       for (int i = 0; i < s.length(); i++)
		       {
		            int c = (int) s.charAt(i);
		            // Characters in the table are copied straight to the output, except space,
		            // which becomes '+', so "a b" gives "a+b".
		            if (c < 256 && dontNeedEncoding[c])// 不需要转码时正常添加
		            {

		                if (c == ' ')
		                {
		                    c = '+';
		                    needToChange = true;
		                }

		                out.append((char) c);
		                wroteUnencodedChar = true;// 是否添加过不是标准编码字符的标示
		            }
		            else
		            // 需要转码时添加转码字符
		            {
		                // convert to external encoding before hex conversion
		                try
		                {
		                    // After a run of plain characters, a new writer is created over the
		                    // same buf before the next escaped character is encoded.
		                    if (wroteUnencodedChar)// 检测如果添加过字符则重新读取编码
		                    { // output any buffered chars
		                        writer = new OutputStreamWriter(buf, enc);
		                        wroteUnencodedChar = false;
		                    }
		                    // 转码
		                     if (writer != null)writer.write((char) c);
		                    /*
		                      *一旦检测到被转的字符是高保留部分,则立即将其对应的低保留部分添加,
		                      * 以此构成一组保留区字符的转码
		                      */

		                    if (c >= 0xD800 && c <= 0xDBFF)//0xD800-0xDBFF为高位保留区,0xDC00-0xDFFF为低位保留区
		                        if ((i + 1) < s.length())//判断是否有下一字符
		                        {
		                            int d = (int) s.charAt(i + 1);
		                            if (d >= 0xDC00 && d <= 0xDFFF)//判断是否为低位保留区范围
		                            {// 有效范围内就写入并查询下一个字符
		                                writer.write((char) d);// 添加进转码写入器
		                                i++;
		                            }
		                        }
		                    writer.flush();// 转码进入队列
		                }
		                catch (IOException ex)
		                {
		                    // On a write failure the partial bytes are discarded and nothing is
		                    // added for that character.
		                    buf.reset();
		                    continue;
		                }
		                // Each encoded byte becomes %HH in uppercase. The & 0xF undoes sign
		                // extension, and forDigit's lowercase letters are shifted up by caseDiff.
		                // Example: é in UTF-8 is 0xC3 0xA9; 0xC3 gives 12 -> 'c' -> 'C' and 3 ->
		                // '3', so the result is "%C3%A9".
		                byte[] ba = buf.toByteArray();
		                for (int j = 0; j < ba.length; j++)
		                {
		                    out.append('%');
		                    char ch = forDigit((ba[j] >> 4) & 0xF, 16);//获得h
		                    if (isLetter(ch))ch -= caseDiff;
		                    out.append(ch);
		                    ch = forDigit(ba[j] & 0xF, 16);// 获得l
		                    if (isLetter(ch))ch -= caseDiff;
		                    out.append(ch);
		                }
		                // Empties buf so the next escaped character's bytes start from zero.
		                buf.reset();
		                needToChange = true;

		            }
		            
		        }
		       return ( needToChange? out.toString() : s);
		 }

	
	/**
	 * 判断char是否为26个英文字母
	 * @param ch
	 * @return 
	 */
	private static boolean isLetter(char ch) 
	{	 
		   // Accepts ASCII letters only, unlike Character.isLetter.
		   return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');  
	}
	
	/**
     * 用于解析计费服务回传的数据(byte数组),负责解包
     * @param responseData
     * @return
     */
    public static String[] parseCharegeResponse(byte responseData[]) {
        // Expected layout is a four-byte big-endian int followed by six writeUTF strings. If the
        // data runs out early, the slots not yet read stay null and result[0] stays "-1" only when
        // the int itself could not be read. A null array throws before the try block.
        String result[] = new String[7];
        result[0] = "-1";
        ByteArrayInputStream bais = new ByteArrayInputStream(responseData);
        DataInputStream dis = new DataInputStream(bais);

        try {
            result[0] = Integer.toString(dis.readInt());
            result[1] = dis.readUTF();
            result[2] = dis.readUTF();

            result[3] = dis.readUTF();
            result[4] = dis.readUTF();
            result[5] = dis.readUTF();

            result[6] = dis.readUTF();

        } catch (Exception e) {
        	if(ifdebug)e.printStackTrace();
        } finally {
            try {
                bais.close();
                dis.close();
            } catch (IOException e) {
            	
            	if(ifdebug)e.printStackTrace();
            }
        }
        return result;
    }
    /**
     * 将计费回传数据按utf-8转为字符串,失败时返回"-1"
     * 
     * @param src
     * @return 
     */
    public static String parseUCCharegeResponse(byte[] src) {
		// A null src throws inside the try and is caught, so it also yields "-1".
		String responseData = "-1"; 
		try {
			responseData = new String(src, "utf-8");
			if(ifdebug)Log.e("LKUtils", "result: "+responseData);
		} catch (Exception e) {
			if(ifdebug)Log.e("LKUtils","parseUCCharegeResponse()'s Exception: "+e);
		}
		
		return responseData;
	}
    
    /**
     * 字符串替换,(替换所有找到的子串)
     * @param src 原字符串
     * @param flag 位置标记字符
     * @param value 新的替换字符
     * @return
     */
    public static String replaceAllStr(String src,String flag,String value)
    {
    	String strReplace = "";
    	int oindex = 0,bindex = 0;
    	
    	// A null or empty src or flag returns src unchanged, so null stays null.
    	if(src==null || "".equals(src) || flag==null || "".equals(flag)){
    		strReplace = src;
    	}else{
	    	while(true)
	    	{
	    		// Appends the text between matches, then value, and moves past the whole flag so
	    		// matches never overlap. Example: "a#b#", flag "#", value "-": matches at 1 and 3
	    		// give "a-" and "b-", and oindex ends at 4, the length, so nothing is appended and
	    		// the result is "a-b-". A null value is concatenated as the text "null".
	    		bindex = src.indexOf(flag, oindex);
	    		if(bindex == -1) {
	    			if(oindex != src.length()) strReplace += src.substring(oindex);
	    			break;
	    		}
	    		else
	    		{
	    			strReplace += src.substring(oindex,bindex);
	    			strReplace += value;
	    			oindex = bindex;
	    			oindex = oindex + flag.length();
	    			continue;
	    		}
	    	}
    	}
    	return strReplace;
    }
}
