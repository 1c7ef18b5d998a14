// Stand-in for the Gamedreamer SDK's game server (see GDSDK).
package com.gd.sdk.dto;

public class Server {

	private final String servercode;

	public Server(String servercode) {
		this.servercode = servercode;
	}

	public String getServercode() {
		return servercode;
	}
}
