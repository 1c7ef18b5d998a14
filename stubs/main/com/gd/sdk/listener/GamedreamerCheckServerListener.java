// Stand-in for a Gamedreamer SDK callback (see GDSDK).
package com.gd.sdk.listener;

import com.gd.sdk.dto.Server;

public interface GamedreamerCheckServerListener {
	void onCheckServer(Server server);
}
