package com.belvator.googlesafebrowsing.sdk;

/*	Description: customized exception output
 */

public class GoogleSafeBrowsingException extends Exception{
	private int exceptionErrCode;// error code, see GSBExceptionCodes

	/*	Description: default constructor
		@return: nothing
	 */
	public GoogleSafeBrowsingException() { super(); }

	/*	Description: non-default constructor
		@return: nothing
	 */
	public GoogleSafeBrowsingException(String message) { super(message); }

	/*	Description: non-default constructor
	 @return: nothing
	 */
	public GoogleSafeBrowsingException(int errorId) {
		this.exceptionErrCode = errorId;
	}

	/*	Description: non-default constructor
	 @return: nothing
	 */
	public GoogleSafeBrowsingException(int errorId, String message) {
		super(message);
		this.exceptionErrCode = errorId;
	}

	/*	Description: return error code
		@return: exception error code
	 */
	public int getExceptionErrCode() {
		return exceptionErrCode;
	}
}
