/* Stand-in for xUtils 2 (not served by any registry): a failed request (HTTP status or I/O error). */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	private int exceptionCode;

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause);
	}

	/** The HTTP status code, or 0 for an I/O error. */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
