/*
 * Unchecked exception that carries an HTTP status code. is4xxClientError tests the hundreds digit:
 * 404 gives true, while 0 and 500 give false.
 */
package com.dordavel.channel.plugin.android.network;

public class RetrofitException extends RuntimeException {
	private final int code;

	public RetrofitException(int code) { this.code = code; }

	public boolean is4xxClientError() { return code / 100 == 4; }
}
