// Stand-in for the Facebook SDK 3 SessionState (a sign-in/social service, not rebuilt here).
package com.facebook;

public enum SessionState {
	CREATED, OPENING, OPENED, CLOSED
}
