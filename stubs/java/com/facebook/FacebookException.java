// Stand-in for the Facebook SDK 3 FacebookException (a sign-in/social service, not rebuilt here).
package com.facebook;

public class FacebookException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
