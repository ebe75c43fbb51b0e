// Stand-in for Umeng social's SocializeException (no registry serves it), written from its caller UserLoginAct.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {

	public SocializeException(String message) {
		super(message);
	}
}
