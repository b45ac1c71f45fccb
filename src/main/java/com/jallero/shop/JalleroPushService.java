/*
 * Service that listens for pushed messages. Each start launches a thread that gets the shared
 * PushSocket and listens with this service as the handler, and onDestroy marks the service
 * destroyed and stops the socket. handlerMessage parses each message's JSON, stores it as an
 * unread row in t_message, and then posts a notification that opens HomeActivity.
 */
package com.jallero.shop;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jallero.core.DBHelper;
import com.jallero.core.Entity;
import com.jallero.core.PushSocket;
import com.jallero.shop.activitys.HomeActivity;

import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JalleroPushService extends Service implements
		PushSocket.HandlerPushMessage {
	/**
	 * These fields hold the latest message's values and are overwritten by each new message before
	 * the notification reads them.
	 */
	private String userId;
	private String title;
	private String content;
	private String target;
	private String mid;
	private String timestamp;
	private boolean isAlarm;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The thread keeps socket setup and listening off the main thread, where onStart runs.
		new Thread() {
			public void run() {
				ps = PushSocket.getPS(getApplicationContext());
				// The service may have been destroyed while the socket was connecting.
				if (destroyed) {
					ps.stop();
					return;
				}
				ps.listen(JalleroPushService.this);
			}
		}.start();

	}

	/**
	 * Both fields are volatile because the worker thread and onDestroy on the main thread each
	 * read what the other writes.
	 */
	private volatile PushSocket ps;
	private volatile boolean destroyed;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Push turned off: the listening thread and its socket stop too.
		destroyed = true;
		// ps is still null when onDestroy runs before the worker got the socket; the destroyed
		// flag then makes the worker stop it.
		if (ps != null) {
			ps.stop();
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; the service is only started and stopped.
		return null;
	}

	@Override
	public void handlerMessage(String Message) {
		try {
			JSONTokener jsonParser = new JSONTokener(Message);
			JSONObject messageBean = (JSONObject) jsonParser.nextValue();
			title = messageBean.getString("title");
			content = messageBean.getString("content");
			target = messageBean.getString("target");
			mid = messageBean.getString("mid");
			timestamp = messageBean.getString("timeStamp");
			userId = messageBean.getString("userId");
			isAlarm = messageBean.getBoolean("isAlarm");
			// The timestamp text is parsed as a double and truncated, so "1.5E12" becomes
			// 1500000000000.
			Long d = new Double(timestamp).longValue();
			// Turning grouping off stores plain digits, for example 1500000000000 rather than a
			// locale form with separators.
			NumberFormat nf = NumberFormat.getInstance();
			nf.setGroupingUsed(false);

			DBHelper db = new DBHelper(this);
			Entity messagecenter = new Entity("t_message");
			messagecenter.setFieldValue("mid", mid);
			messagecenter.setFieldValue("userid", userId);
			messagecenter.setFieldValue("mtitle", title);
			messagecenter.setFieldValue("mcontent", content);
			messagecenter
					.setFieldValue("mtime", nf.format(d));
			messagecenter.setFieldValue("mtarget", target);
			// "0" marks the new row as unread.
			messagecenter.setFieldValue("isRead", "0");
			db.insert(messagecenter);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification n = new Notification(R.drawable.lining_icon, title,
				System.currentTimeMillis());
		// Sound plays only when the message sets isAlarm.
		if (isAlarm) {
			n.defaults = Notification.DEFAULT_SOUND;
		}
		// 设置为自动清除模式
		n.flags = Notification.FLAG_AUTO_CANCEL;
		
		// tapping the notification opens the home screen
		Intent intent=new Intent(this, com.jallero.shop.activitys.HomeActivity.class);
	
		// FLAG_ONE_SHOT lets the pending intent be sent only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				0, intent, PendingIntent.FLAG_ONE_SHOT);
		n.setLatestEventInfo(this, title, content, pendingIntent);
		// The fixed id R.string.app_name makes each new message replace the previous notification
		// instead of adding another.
		nm.notify(R.string.app_name, n);

	}
}
