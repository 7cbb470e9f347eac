package com.renmelor.RuleTheSky;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** What the tests share: the game started as the launcher starts it, the logs, the engine's reach. */
public final class GameRun {
	/** A GL context that draws nothing (the host has no GL). */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> null);

	/** Main started with the expansion file present, so the game runs. */
	static ActivityController<Main> Start() throws Exception {
		ExpansionFile.Write(RuntimeEnvironment.getApplication(), true);
		return Robolectric.buildActivity(Main.class).setup();
	}

	public static void Idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown views of exactly that class under root, in layout order. */
	public static <T extends View> List<T> Find(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (root.getClass() == type && root.isShown()) found.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(Find(((ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}

	/** The gallery: one picture, its file path in the DATA column. */
	public static class Gallery extends ContentProvider {
		static String _path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { _path });
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		/** The media scanner, asked for a file's URI: the file's own. */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(arg)));
			return out;
		}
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
