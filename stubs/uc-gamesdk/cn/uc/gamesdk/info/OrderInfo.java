package cn.uc.gamesdk.info;

/**
 * Stand-in for cn.uc.gamesdk.info.OrderInfo of the UC game SDK: a paid order. The stand-in SDK
 * pays none of its own; a test makes one for UCGameSDK.payNextOrder.
 */
public class OrderInfo {
	private String orderId;
	private float orderAmount;
	private int payType;
	private String payTypeName;

	public OrderInfo() {
	}

	/** An order as a test makes it (the SDK's own orders come from its pay page). */
	public OrderInfo(String orderId, float orderAmount, int payType, String payTypeName) {
		this.orderId = orderId;
		this.orderAmount = orderAmount;
		this.payType = payType;
		this.payTypeName = payTypeName;
	}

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
