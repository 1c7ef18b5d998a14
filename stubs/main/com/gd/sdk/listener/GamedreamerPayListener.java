// Stand-in for a Gamedreamer SDK callback (see GDSDK).
package com.gd.sdk.listener;

public interface GamedreamerPayListener {
	void onPayResult(boolean success, int code);
}
