/*
 * Drives UCGameSDK through its default instance to initialize, log in and open the user center,
 * and reports login outcomes to a MarketLogin. initUC only initializes, and shows a non-cancelable
 * progress dialog until the init callback fires. initUCAndLogin chains a successful init (code 0)
 * into loginUCNewRole, which forwards login codes 0, -200, -10 and -201 to sendToServer. The
 * MarketLogin overload of enterUCCenter recovers from code -10 by running init and login again,
 * and from -11 by logging in again. isMarketShow separately reads a string array resource, named
 * after a cpid property, to decide whether a market entry is shown.
 */
package com.lantenor.passport;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.GameParamInfo;

import com.lantenor.tool.LKUtils;
import com.lantenor.tool.LantenorConnectManager;

public class LoginSdkUC {
	/**
	 * These three are set only by initUC; initUCAndLogin does not update them.
	 */
	public static int UC_CP_ID;
	public static int UC_GAME_ID;
	public static int UC_SERVER_ID;
	
	/**
	 * Set by isMarketShow from the "logo." and "community." entries; they stay null until a
	 * matching entry is seen.
	 */
	public static String market_logo = null;
	public static String market_icon = null;
	/**
	 * Set to true only by init callback code 0 and to false by -100; other codes leave it as it
	 * was.
	 */
	public static boolean isUCInit = false;
	
	/*
	 * 是否显示渠道商入口
	 * 
	 * 默认是以cpid_<cpid>中数组内容的个数来判断。多余等于5时显示
	 */
	public static boolean isMarketShow(Activity activity) {
		boolean show = false;

		ApplicationInfo applicationInfo = activity.getApplicationInfo();
		String cpid = LantenorConnectManager.getProperty(applicationInfo);
			int str_id;
			// For example, a cpid of "12" looks up the array resource "cpid_12".
			String cpid_res = "cpid_" + cpid;
			String[] str = null;
			// A missing resource or a failed lookup is logged and leaves str null, so the method
			// returns false.
			try {
				str_id = LoginSdk.getResId(activity, cpid_res, "array");
				str = activity.getResources().getStringArray(str_id);
			} catch (Exception e) {
				LKUtils.out(e.getMessage());
			}
			// At least 5 entries turn the entry on. Example: the entry "logo.a.png" sets
			// market_logo to "a.png".
			if (str != null && str.length >= 5) {
				show = true;
				for (String s : str) {
					if (s.startsWith("logo.")) {
						market_logo = s.replace("logo.", "");
					} else if (s.startsWith("community.")) {
						market_icon = s.replace("community.", "");
					}
				}
			}
		return show;
	}
	
	/*
	 * 初始化UC SDK，初始化期间显示等待对话框
	 */
	public static void initUC(final Activity activity, final int cpid,
			final int gameID, final int serverID, final int channelID) {
		// The dialog is dismissed in the init callback, whatever code it reports.
		final ProgressDialog dialog = ProgressDialog.show(activity, "",
				"正在读取资源中，请耐心稍等...", true);
		dialog.setCancelable(false);

		UC_CP_ID = cpid;
		UC_GAME_ID = gameID;
		UC_SERVER_ID = serverID;

		GameParamInfo gpi = new GameParamInfo();
		gpi.setCpId(cpid);
		gpi.setGameId(gameID);
		gpi.setServerId(serverID);

		try {
			UCGameSDK.defaultSDK().setFullScreen(true);
			UCGameSDK.defaultSDK().setOrientation(UCOrientation.LANDSCAPE);
			// initUC passes ERROR logging and false as the third argument; initUCAndLogin passes
			// DEBUG and LKUtils.ifdebug instead.
			UCGameSDK
					.defaultSDK()
					.initSDK(activity.getApplicationContext(),
							UCLogLevel.ERROR,
							false, gpi,
							new UCCallbackListener<String>() {
								@Override
								public void callback(int code, String msg) {
									dialog.dismiss();

									LKUtils.out("msg:" + msg);
									// Only -100 and 0 change isUCInit; any other code leaves it
									// unchanged.
									switch (code) {
									case -100: // 初始化失败
										isUCInit = false;
										break;
									case 0: // 初始化成功
										isUCInit = true;
										break;
									default:
										break;
									}
								}
							});
		} catch (UCCallbackListenerNullException e) {
		}
	}
	
	/*
	 * 初始化并登录
	 */
	public static void initUCAndLogin(final Activity activity, final int cpid,
			final int gameID, final int serverID, final int channelID, final MarketLogin marketLogin) {
		GameParamInfo gpi = new GameParamInfo();
		gpi.setCpId(cpid);
		gpi.setGameId(gameID);
		gpi.setServerId(serverID);

		try {
			UCGameSDK.defaultSDK().setOrientation(UCOrientation.LANDSCAPE);
			UCGameSDK
					.defaultSDK()
					.initSDK(activity.getApplicationContext(),
							UCLogLevel.DEBUG, LKUtils.ifdebug, gpi,
							new UCCallbackListener<String>() {
								@Override
								public void callback(int code, String msg) {
									LKUtils.out("msg:" + msg);
									// -100 reports onLoginFail, and 0 logs in right away with the
									// same ids; other codes reach no MarketLogin method.
									switch (code) {
									case -100: // 初始化失败
										isUCInit = false;
										marketLogin.onLoginFail();
										break;
									case 0: // 初始化成功
										isUCInit = true;
										loginUCNewRole(activity, cpid,
												gameID, serverID,
												channelID, marketLogin);
										break;
									default:
										break;
									}
								}
							});
		} catch (UCCallbackListenerNullException e) {
			// A listener exception thrown by initSDK goes to onError instead of the callback.
			marketLogin.onError(e);
		}
	}
	/*
	 * 登录Uc游戏，并新建游戏角色
	 */
	public static void loginUCNewRole(final Activity activity, final int cpid,
			final int gameID, final int serverID, final int channelID, final MarketLogin marketLogin) {
		try {
			UCGameSDK.defaultSDK().login(activity.getApplicationContext(),
					new UCCallbackListener<String>() {
						@Override
						public void callback(int code, String msg) {
							
							if (code == 0) {
								LKUtils.out("SUCCESS");

								LKUtils.out("sid:"
										+ UCGameSDK.defaultSDK().getSid());												
								String sid = UCGameSDK.defaultSDK().getSid();
								String uid = "ucweb";
								// uid is always "ucweb", and the account name puts the channel
								// before the server. Example: sid "abc", cpid 1, game 2, channel
								// 3, server 4 gives "abc_1_2_3_4".
								String accountName = sid + "_" + cpid + "_" + gameID + "_" + channelID + "_" + serverID;
								marketLogin.sendToServer(activity, uid, accountName, code, "");
							}
							// Each failure code is forwarded with a null account name and its own
							// code; codes not listed here are not forwarded.
							if (code == -200) {
								LKUtils.out("LOGIN_FAIL");
								marketLogin.sendToServer(activity, "ucweb", null, code, "");
							}
							if (code == -10) {
								LKUtils.out("NO_INIT");
								marketLogin.sendToServer(activity, "ucweb", null, code, "");
							}
							if (code == -201) {
								LKUtils.out("LOGIN_ALPHA_CODE_MISSING");
								marketLogin.sendToServer(activity, "ucweb", null, code, "");
							}
						}
					});
		} catch (UCCallbackListenerNullException e) {
			marketLogin.onError(e);
		}
	}

	/*
	 * 打开uc用户中心
	 */
	public static void enterUCCenter(Activity activity, int cpid, int gameID,
			int serverID, int channelID) {
		try {
			UCGameSDK.defaultSDK().enterUserCenter(
					activity.getApplicationContext(),
					new UCCallbackListener<String>() {
						@Override
						public void callback(int statucode, String dumpdata) {
							// This overload only logs code -10 in debug builds and does not try to
							// recover.
							if (statucode == -10
									&& LKUtils.ifdebug) {
								LKUtils.out("enterUCCenter()'s 没有初始化，需要进行初始化操作");
							}
						}
					});
		} catch (UCCallbackListenerNullException e) {
		}
	}

	/*
	 * 打开uc用户中心，未初始化时重新初始化并登录
	 */
	public static void enterUCCenter(final Activity activity,final int cpid, final int gameID,
			final int serverID, final int channelID, final MarketLogin marketLogin) {
		try {
			UCGameSDK.defaultSDK().enterUserCenter(
					activity.getApplicationContext(),
					new UCCallbackListener<String>() {
						@Override
						public void callback(int statucode, String dumpdata) {
							 // -10 runs the full init-and-login chain, -11 runs login only, and
							 // other codes are ignored.
							 if (statucode == -10) {
								if (LKUtils.ifdebug) {
									LKUtils.out("enterUCCenter()'s 没有初始化，需要进行初始化操作");
								}
								initUCAndLogin(activity, cpid, gameID, serverID, channelID, marketLogin);
							} else if (statucode == -11) {
								loginUCNewRole(activity, cpid, gameID, serverID, channelID, marketLogin);
							}
						}
					});
		} catch (UCCallbackListenerNullException e) {
		}
	}
}
