// Stand-in for a Gamedreamer SDK callback (see GDSDK).
package com.gd.sdk.listener;

public interface GamedreamerMemberListener {
	void onLogout();
}
