// Stand-in for the Gamedreamer sign-in and billing SDK, which no registry serves. Each call logs
// its name and arguments under the tag "GDSDK". Sign-in takes the account whose user id is the
// system property gd.user (default 10001) at once, on server "1"; payments always answer unpaid;
// the member centre stands for a player who taps log out there.
package com.gd.sdk;

import android.app.Activity;
import android.util.Log;

import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;
import com.gd.sdk.listener.GamedreamerCheckServerListener;
import com.gd.sdk.listener.GamedreamerLoginListener;
import com.gd.sdk.listener.GamedreamerMemberListener;
import com.gd.sdk.listener.GamedreamerPayListener;
import com.gd.sdk.listener.GamedreamerStartListener;

import java.util.HashMap;
import java.util.UUID;

public class GDSDK {

	private static void log(String name, Object... args) {
		StringBuilder line = new StringBuilder(name);
		for (Object arg : args) {
			line.append(' ').append(arg);
		}
		Log.i("GDSDK", line.toString());
	}

	public static void gamedreamerStart(Activity activity, GamedreamerStartListener listener) {
		log("gamedreamerStart");
		listener.onSuccess();
	}

	public static void gamedreamerLogin(Activity activity, GamedreamerLoginListener listener) {
		log("gamedreamerLogin");
		listener.onLogin(new User(System.getProperty("gd.user", "10001"), UUID.randomUUID().toString(),
				UUID.randomUUID().toString()), new Server("1"));
	}

	public static void gamedreamerLogout(Activity activity) {
		log("gamedreamerLogout");
	}

	public static void gamedreamerSinglePay(Activity activity, HashMap<String, String> params, GamedreamerPayListener listener) {
		log("gamedreamerSinglePay", params);
		listener.onPayResult(false, 0);
	}

	public static void gamedreamerPay(Activity activity, HashMap<String, String> params, GamedreamerPayListener listener) {
		log("gamedreamerPay", params);
		listener.onPayResult(false, 0);
	}

	public static void gamedreamerCheckServer(Activity activity, HashMap<String, String> params, GamedreamerCheckServerListener listener) {
		log("gamedreamerCheckServer", params);
		listener.onCheckServer(new Server(params.get("serverCode")));
	}

	public static void gamedreamerMemberCenter(Activity activity, GamedreamerMemberListener listener) {
		log("gamedreamerMemberCenter");
		listener.onLogout();
	}

	public static void gamedreamerSaveRoleName(Activity activity, String roleId, String roleName, String roleLevel) {
		log("gamedreamerSaveRoleName", roleId, roleName, roleLevel);
	}

	public static void gamedreamerNewRoleName(Activity activity, String roleId, String roleName) {
		log("gamedreamerNewRoleName", roleId, roleName);
	}

	public static void gamedreamerStartGameForEventRecorded(Activity activity) {
		log("gamedreamerStartGameForEventRecorded");
	}

	public static void gamedreamerEvent(Activity activity, String event, HashMap<String, String> params) {
		log("gamedreamerEvent", event, params);
	}

	public static boolean onBackPressed() {
		log("onBackPressed");
		return false;
	}

	public static void onStart(Activity activity) {
		log("onStart");
	}

	public static void onResume(Activity activity) {
		log("onResume");
	}

	public static void onPause(Activity activity) {
		log("onPause");
	}

	public static void onStop(Activity activity) {
		log("onStop");
	}

	public static void onDestroy(Activity activity) {
		log("onDestroy");
	}
}
