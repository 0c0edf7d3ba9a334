package com.tapjoy.advertiser;

/**
 * Response data from a HTTP connection.
 */
public class TapjoyHttpURLResponse {
	public int statusCode;
	public String response;
	public int contentLength;
}
