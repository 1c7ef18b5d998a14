// Stand-in for the device's per-process memory figures, which Robolectric's ActivityManager lacks:
// each pid gets this JVM's own figures from /proc/self/smaps_rollup (kB).
package com.obtazo.dd;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@Implements(ActivityManager.class)
public class ShadowProcessMemoryActivityManager extends ShadowActivityManager {

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) throws IOException {
		List<String> rollup = Files.readAllLines(Paths.get("/proc/self/smaps_rollup"));
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
			for (String line : rollup) {
				String[] field = line.split("\\s+");
				int kb = field.length > 1 && field[1].matches("\\d+") ? Integer.parseInt(field[1]) : 0;
				switch (field[0]) {
					// Only the other fields are filled, so dalvik and native figures stay 0,
					// unlike a device, where ActivityManager splits memory by heap.
					case "Pss:": infos[i].otherPss = kb; break;
					case "Private_Dirty:": infos[i].otherPrivateDirty = kb; break;
					case "Shared_Dirty:": infos[i].otherSharedDirty = kb; break;
				}
			}
		}
		return infos;
	}
}
