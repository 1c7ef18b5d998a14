/*
 * Lets a command line drive MainActivity as Unity would: each call's name and argument count are
 * matched against MainActivity's public methods by reflection, and the text arguments are
 * converted to the parameter types before the call.
 */
package com.obtazo.dd;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

/**
 * Plays Unity's part: starts MainActivity, then makes each call of the system property "calls",
 * such as "SdkPay sdkconnector,60,gem_60;GetBatteryInfo", and prints what it returned.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	@Test
	public void run() throws Exception {
		// Sends log lines to standard output so the GDSDK and Unity lines print between the
		// results.
		ShadowLog.stream = System.out;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (String call : System.getProperty("calls", "").split(";")) {
			String[] parts = call.trim().split(" ", 2);
			// A limit of -1 keeps trailing empty arguments, so "X a," gives a and an empty one; a
			// call with no space has none.
			String[] args = parts.length > 1 ? parts[1].split(",", -1) : new String[0];
			for (Method method : MainActivity.class.getMethods()) {
				if (!method.getName().equals(parts[0]) || method.getParameterCount() != args.length) {
					continue;
				}
				Object[] values = new Object[args.length];
				Class<?>[] types = method.getParameterTypes();
				for (int i = 0; i < args.length; i++) {
					values[i] = types[i] == int.class ? Integer.valueOf(args[i].trim())
							: types[i] == Context.class ? activity : args[i];
				}
				Object result = method.invoke(activity, values);
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println(call.trim() + " -> " + result);
			}
		}
	}
}
