// Stand-in for the Facebook SDK 3 FacebookOperationCanceledException (a sign-in/social service, not rebuilt here).
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	private static final long serialVersionUID = 1L;
}
