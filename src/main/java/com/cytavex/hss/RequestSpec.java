/*
 * Holds one request outcome (type, code, message) and maps it onto the ErrorInfo numbering, which
 * differs from the type numbering.
 */
package com.cytavex.hss;

import com.cytavex.hss.error.ErrorInfo;

final class RequestSpec {
	public int type;
	public int code;
	public String message;
	
	public RequestSpec(int type, int code, String message) {
		this.type = type;
		this.code = code;
		this.message = message;
	}
	
	/**
	 * Types 3, 2 and 1 keep their number. Type 4, unknown types and null map to 8, and type 0 maps
	 * to 6. Type 5 drops code and message and maps code 2 to 4, code 1 to 5, and any other code to
	 * 6.
	 */
	public static ErrorInfo toRequestInfo(RequestSpec requestSpec) {
		if (requestSpec == null)
			return new ErrorInfo(8, 0, null);
		
		switch(requestSpec.type) {
		case 3:
			return new ErrorInfo(3, requestSpec.code, requestSpec.message);
		
		case 2:
			return new ErrorInfo(2, requestSpec.code, requestSpec.message);
			
		case 4:
			return new ErrorInfo(8, requestSpec.code, requestSpec.message);
		
		case 0:
			return new ErrorInfo(6, requestSpec.code, requestSpec.message);
			
		case 1:
			return new ErrorInfo(1, requestSpec.code, requestSpec.message);
			
		case 5:
			switch(requestSpec.code) {
			case 2:
				return new ErrorInfo(4, 0, null);
			case 1:
				return new ErrorInfo(5, 0, null);
			default:
				return new ErrorInfo(6, 0, null);
			}
		
		default:
			return new ErrorInfo(8, requestSpec.code, requestSpec.message);
		}
	}
}
