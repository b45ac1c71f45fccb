/*
 * Turns uncaught exceptions into report files and uploads them later, using the context that init
 * stores. init must run first: it makes the single instance the default handler and keeps the
 * previous one, which uncaughtException calls after writing version, device, time, thread name and
 * stack trace. sendPreviousReportsToServer posts each saved report and deletes a file only after
 * the server confirms it.
 */
package com.jallero.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.shop.service.HttpRequestIntentService;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 未捕获异常处理：把崩溃报告写到应用 files 目录，再交给原来的处理器；下次启动时上传旧报告
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Marks report files; the upload pass picks files by this ending, so writer and reader must
	 * agree on it.
	 */
	private static final String SUFFIX = ".cr";
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	/**
	 * Lazily creates the one instance; synchronized so two racing threads cannot create two.
	 */
	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Installs itself once; later calls only replace the context.
	 */
	public synchronized void init(Context ctx) {
		// Without this guard a second call would read this instance back as the previous handler,
		// and uncaughtException would then hand the exception to itself without end.
		if (context == null) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
		context = ctx;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String report = "versionName=" + pi.versionName + "\nversionCode=" + pi.versionCode
					+ "\nmodel=" + Build.MODEL + "\nsdk=" + Build.VERSION.SDK_INT
					+ "\ntime=" + System.currentTimeMillis() + "\nthread=" + thread.getName() + "\n" + sw;
			// The current time in milliseconds is in the file name, so each crash gets its own
			// file; the report is key=value lines followed by the stack trace.
			FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "crash-" + System.currentTimeMillis() + SUFFIX));
			out.write(report.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			Log.i("crash report not written: " + e);
		}
		// Passed on only after the file is written, since the platform's default handler ends the
		// process.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 上传之前保存的崩溃报告，服务器返回 200 后删除该报告
	 */
	public void sendPreviousReportsToServer() {
		File[] files = context.getFilesDir().listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(SUFFIX);
			}
		});
		if (files == null) {
			return;
		}
		for (File f : files) {
			try {
				byte[] data = new byte[(int) f.length()];
				DataInputStream in = new DataInputStream(new FileInputStream(f));
				in.readFully(data);
				in.close();
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("fileName", f.getName());
				param.put("report", new String(data, "UTF-8"));
				ServiceRequest request = new ServiceRequest();
				request.setScope("crash.crash.report");
				request.putParams("param", JsonUtil.MapToJSON(param));
				String resp = HttpRequestIntentService.post(request);
				// A null response, a code other than 200, or a reply that is not JSON (its
				// exception lands in the catch) keeps the file for a later pass.
				if (resp != null && new JSONObject(resp).getInt("code") == 200) {
					f.delete();
				}
			} catch (Throwable e) {
				Log.i("crash report not sent: " + e);
			}
		}
	}
}
