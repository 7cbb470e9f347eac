package com.renmelor.RuleTheSky;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.security.Permission;

import javax.microedition.khronos.opengles.GL10;

/** What the tests share: the game started as the launcher starts it, the logs, the engine's reach. */
final class GameRun {
	/** A GL context that draws nothing (the host has no GL). */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> null);

	/** Main started with the expansion file present, so the game runs. */
	static ActivityController<Main> Start() throws Exception {
		ExpansionFile.Write(RuntimeEnvironment.getApplication(), true);
		return Robolectric.buildActivity(Main.class).setup();
	}

	static void Idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String Log(String tag) {
		StringBuilder b = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			b.append(item.msg).append('\n');
		}
		return b.toString();
	}

	/** Counts the lines of the tag's log that start with the text. */
	static int Count(String tag, String start) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			n += item.msg.startsWith(start) ? 1 : 0;
		}
		return n;
	}

	/** Installs an app with a launcher activity. */
	static void Install(Context c, String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		ShadowPackageManager pm = shadowOf(c.getPackageManager());
		pm.installPackage(info);
		ComponentName home = new ComponentName(packageName, packageName + ".Home");
		pm.addActivityIfNotPresent(home);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(home, launcher);
	}

	/** A private field, as the engine reaches it through JNI. */
	@SuppressWarnings("unchecked")
	static <T> T Field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/** Runs r with System.exit turned into an exception; the status it exited with, or -1. */
	@SuppressWarnings("removal")
	static int ExitStatus(Runnable r) {
		final int[] status = { -1 };
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int s) {
				status[0] = s;
				throw new SecurityException("System.exit(" + s + ")");
			}
		});
		try {
			r.run();
		} catch (RuntimeException e) {
			if (status[0] < 0) {
				throw e;
			}
		} finally {
			System.setSecurityManager(old);
		}
		return status[0];
	}
}
