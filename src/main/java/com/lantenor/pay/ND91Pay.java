/*
 * Starts a 91 platform purchase. startPay reads the product id, price and description from the
 * table and calls buy91Product, which checks the login state on the UI thread. An account login
 * buys at once. A guest login is shown a registration prompt and the payment always ends with
 * result 3, with no purchase. Any other state logs in first and buys only when login returns 0.
 * runBuyProduct fills an NdBuyInfo, calls ndUniPayAsyn and maps the callback codes onto
 * PayForm.finishPay.
 */
package com.lantenor.pay;

import android.app.Activity;
import android.util.Log;

import com.lantenor.tool.LKUtils;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdLoginStatus;

import java.util.Hashtable;

public class ND91Pay extends PayController {

	@Override
	public void startPay(PayForm activity, String productId,
			Hashtable<String, String> payInfoTable) {
		// A missing or non-numeric "91price" makes Double.valueOf throw; the catch reports that as
		// result 3.
		try {
			String sProduct_product01 = getPayInfoValue("productid", payInfoTable);// 商品编号
			double price = Double.valueOf(getPayInfoValue("91price", payInfoTable)) ;
			String productName = getPayInfoValue("91desc", payInfoTable);
			// The caller's productId argument becomes the order serial, the table's "productid"
			// becomes the product id, and the count is fixed at 1.
			buy91Product(activity, productId, sProduct_product01, productName, price, 1);// 购买商品（计费点）
		} catch (Exception e) {
			e.printStackTrace();
			finishPay((byte) 3, "获取信息出错");
		}
	}

	@Override
	public void finishPay(byte resultData, String resultMessage) {
		PayForm.finishPay(resultData, resultMessage);
	}
	
	
	private void buy91Product(final Activity instance, final String orderId,
			final String productId, final String productName,
			final double price, final int count) {
		final NdCommplatform instance91 = NdCommplatform.getInstance();
		// The login checks and SDK calls are posted to the activity's UI thread.
		instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (NdCommplatform.getInstance().ndGetLoginStatus() == NdLoginStatus.AccountLogin) {
					runBuyProduct(instance, orderId, productId,
							productName, price, count);
				} else if (NdCommplatform.getInstance().ndGetLoginStatus() == NdLoginStatus.GuestLogin) {
					// Guest path: every result of the registration prompt, including success, ends
					// the payment with result 3 and a message for its code, without buying.
					NdCommplatform
							.getInstance()
							.ndGuestRegist(
									instance,
									"您现在处于游客模式，为了更好地保护您的数据，请注册91通行证",
									new NdMiscCallbackListener.OnLoginProcessListener() {

										@Override
										public void finishLoginProcess(int code) {
											String resultMsg;
											switch (code) {
											case 0:
												resultMsg = "游客使用已有账号登陆成功";
												break;
											case -12:
												resultMsg = "取消转正或者登录操作";
												break;
											case -31:
												resultMsg = "游客转正注册成功";
												break;
											default:
												resultMsg = "转正或者登录失败，错误代码："
														+ code;
												break;
											}
											finishPay((byte) 3,
													resultMsg);
										}

									});
				} else {
					// Not logged in: the purchase runs only when login returns 0; -12 reports a
					// cancel message and any other code reports a failure message, both with
					// result 3.
					instance91.ndLogin(instance,
							new NdMiscCallbackListener.OnLoginProcessListener() {

								@Override
								public void finishLoginProcess(int code) {
									if (code == 0) {
										runBuyProduct(instance, orderId,
												productId, productName,
												price, count);
									} else {
										String resultMsg;
										if (code == -12) {
											resultMsg = " 取消登录";
										} else {
											resultMsg = " 登录失败";
										}
										finishPay((byte) 3,
												resultMsg);
									}
								}
							});
				}
			}
		});
	}
	
	
	protected void runBuyProduct(Activity instance, String serial, String productId,
			String productName, double price, int count) {
		NdBuyInfo buyInfo = new NdBuyInfo();
		buyInfo.setSerial(serial);
		buyInfo.setProductId(productId);
		buyInfo.setProductName(productName);
		buyInfo.setProductPrice(price);
		buyInfo.setCount(count);
		if (LKUtils.ifdebug) {
			Log.v("runBuyProduct", "productId=====>" + productId);
			Log.v("runBuyProduct", "nonce=====>" + serial);
			Log.v("appversion", "2.2.1");
		}
		int aError = NdCommplatform.getInstance().ndUniPayAsyn(buyInfo,
				instance, new NdMiscCallbackListener.OnPayProcessListener() {

					@Override
					public void finishPayProcess(int code) {
						LKUtils.out("nd91finishPayProcess"+code);
						String resultMsg;
						// 0 maps to 2. -18003 and unknown codes map to 3. -18004 (cancelled),
						// -6004 (order sent with an SMS) and -4004 (order submitted) map to 0.
						switch (code) {
						case 0:
							resultMsg = "购买成功";
							finishPay((byte) 2, resultMsg);
							break;
						case -18003:
							resultMsg = "购买失败";
							finishPay((byte) 3, resultMsg);
							break;
						case -18004:
							resultMsg = "取消购买";
							finishPay((byte) 0, resultMsg);
							break;
						case -6004:
							resultMsg = "订单已提交，充值短信已发送 ";
							finishPay((byte) 0, resultMsg);
							break;
						case -4004:
							resultMsg = "订单已提交 ";
							finishPay((byte) 0, resultMsg);
							break;
						default:
							resultMsg = "购买失败";
							finishPay((byte) 3, resultMsg);
							break;
						}
					}
				});
		// A non-zero immediate return from ndUniPayAsyn reports result 3 with a message about a
		// badly formed product.
		if (aError != 0) {
			finishPay((byte) 3, "您输入的商品信息格式不正确!");
		}
	}


	
}
