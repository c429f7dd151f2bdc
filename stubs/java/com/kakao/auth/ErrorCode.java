// Stand-in for the Kakao SDK: error codes of a failed request.
package com.kakao.auth;

public enum ErrorCode {
	CLIENT_ERROR_CODE(-777);

	private final int errorCode;

	ErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public static ErrorCode valueOf(Integer errorCode) {
		for (ErrorCode code : values()) {
			if (code.errorCode == errorCode) {
				return code;
			}
		}
		return null;
	}
}
