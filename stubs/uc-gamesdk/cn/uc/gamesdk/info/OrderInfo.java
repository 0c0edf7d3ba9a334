package cn.uc.gamesdk.info;

/**
 * Stand-in for cn.uc.gamesdk.info.OrderInfo of the UC game SDK: a paid order. The stand-in SDK
 * never pays, so it never makes one.
 */
public class OrderInfo {
	private String orderId;
	private float orderAmount;
	private int payType;
	private String payTypeName;

	public String getOrderId() {
		return orderId;
	}

	public float getOrderAmount() {
		return orderAmount;
	}

	public int getPayType() {
		return payType;
	}

	public String getPayTypeName() {
		return payTypeName;
	}
}
