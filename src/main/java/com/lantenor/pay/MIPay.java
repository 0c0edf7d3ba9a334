/*
 * Starts a Xiaomi online payment. The table's price becomes a whole MiBi amount and the payid
 * becomes a padded order id. Both go into a MiBuyInfoOnline for miUniPayOnline, and the SDK's
 * result code is mapped onto PayForm.finishPay.
 */
package com.lantenor.pay;

import com.lantenor.tool.LKUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

import java.util.Hashtable;

public class MIPay extends PayController {

	@Override
	public void startPay(PayForm activity, String productId,
			Hashtable<String, String> payInfoTable) {
		String moneyStr = getPayInfoValue("price", payInfoTable);
		float money = Float.parseFloat(moneyStr);
		// The cast truncates, so a price of "6.99" charges 6.
		int moneyInt=(int)money;
		// Twenty-eight zeros are prepended to payid, so "42" becomes the zeros followed by 42.
		String cpOrderId = "0000000000000000000000000000"+getPayInfoValue("payid", payInfoTable);
		LKUtils.out("moneyStr:"+moneyStr);
		LKUtils.out("cpOrderId:"+cpOrderId);
		MiBuyInfoOnline buyInfo = new MiBuyInfoOnline();
		buyInfo.setCpOrderId(cpOrderId);
		buyInfo.setCpUserInfo("MI");
		buyInfo.setMiBi(moneyInt); // 设置游戏币数额

		MiCommplatform.getInstance().miUniPayOnline(activity, buyInfo,new OnPayProcessListener() {
					@Override
					public void finishPayProcess(int arg0) {
						// Code 0 reports success (2); -12 and -18004 report cancel (3); -18003
						// reports failure (3). Any other code calls nothing.
						if (arg0 == 0) {
							finishPay((byte) 2, "支付成功");
						} else if (arg0 == -12||arg0 == -18004) {
							finishPay((byte) 3, "取消支付");
						} else if (arg0 == -18003) {
							finishPay((byte) 3, "支付失败");
						}
					}
				});
	}

	@Override
	public void finishPay(byte resultData, String resultMessage) {
		PayForm.finishPay(resultData, resultMessage);
	}

}
