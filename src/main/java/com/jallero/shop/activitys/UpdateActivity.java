/*
 * Asks the user whether to install a newer build, then downloads the APK on a background task and
 * either installs it or posts a notification. onCreate reads the version data from the launching
 * intent and shows a confirm dialog. Download starts UpdateApkAsync: onPreExecute shows a progress
 * dialog, doInBackground streams the file into savePath and publishes percentages, and
 * onPostExecute picks install or notification from interceptFlag. The file name "apk_" +
 * versionName + ".apk" is built separately in three places and must stay identical. When
 * force_update is set, declining or pressing back ends the whole process.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.shop.R;
import com.jallero.shop.Welcome;
import com.jallero.shop.application.ShopApplication;
import com.jallero.trade.ApkInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 版本更新
 *
 */
public class UpdateActivity extends Activity {
	/**
	 * Built once at class load and ends in a slash, so file names are appended directly.
	 */
	private static final String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.jallero/update/";
	private static final String NOTE = "有最新的软件包，赶紧下载吧~";
	/****Dialog组件****/
	private TextView dialog_title;
	private TextView dialog_message;
	private Button dialog_ok;
	private Button dialog_cancel;
	private LinearLayout dialog_view;
	/**
	 * Static handle to the live instance, assigned in onCreate.
	 */
	public static UpdateActivity activityThis;
	private String changeLog;//apk变化信息
	private ApkInfo apkInfo;

	private String apkPath;//apk地址
	private int versionCode;//版本编码
	private String versionName;//版本名	
	/**
	 * When true, Cancel and Back call System.exit(0) instead of just closing this screen.
	 */
	private boolean force_update;//是否强制退出自动更新
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShopApplication.getApplicationInstance().addActivity(this);
		activityThis=this;
		// The changeLog extra must be present, because it is dereferenced when the message text is
		// chosen.
		apkPath = getIntent().getStringExtra("apkPath");
		versionCode = getIntent().getIntExtra("versionCode", 0);
		versionName = getIntent().getStringExtra("versionName");
		changeLog = getIntent().getStringExtra("changeLog");
		force_update=getIntent().getBooleanExtra("force_update",false);
        // Only path, code and name reach the download task; the change log stays in this activity.
        apkInfo=new ApkInfo();
        apkInfo.setApkPath(apkPath);
        apkInfo.setVersionCode(versionCode);
        apkInfo.setVersionName(versionName);
        final AlertDialog dialog = new AlertDialog.Builder(UpdateActivity.this).create();
		dialog.setCanceledOnTouchOutside(false);// 对话框设置点击其它无效
		// The dialog is shown before its custom layout is set, and the findViewById calls below
		// work only after setContentView has installed that layout.
		dialog.show();
		dialog.setContentView(R.layout.my_alert_dialog);
		dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
		dialog_message = (TextView) dialog.findViewById(R.id.dialog_message);
		dialog_ok = (Button) dialog.findViewById(R.id.dialog_ok);
		dialog_cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
		dialog_view = (LinearLayout) dialog.findViewById(R.id.dialog_view);
		dialog_title.setText("软件版本更新");
		// An empty change log shows only NOTE; otherwise the log is appended on its own lines.
		if (changeLog.equals("")) {
			dialog_message.setText(NOTE);
		} else {
			dialog_message.setText(NOTE + "\n" + "更新内容:" + "\n" + changeLog);
		}
		dialog_ok.setText("下载");
		dialog_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A fresh task per click, since an AsyncTask instance can execute only once; the
				// argument 10 is never read by doInBackground.
				UpdateApkAsync updateApk=new UpdateApkAsync(UpdateActivity.this,apkInfo,force_update);
				updateApk.execute(10);
				dialog.dismiss();
			}
		});
		
		dialog_cancel.setText("以后再说");

		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Under a forced update the process exits, so the dismiss below runs only in the
				// optional case.
				if (force_update) {
					System.exit(0);
				} else {
					UpdateActivity.this.finish();
				}
				dialog.dismiss();
			}
		});
	}
	@Override
	  public void onResume() {
		super.onResume();    
		  // Page tracking is opened here and closed in onPause, so the two must stay paired.
		  MobclickAgent.onPageStart("UpdateActivity");
		 MobclickAgent.onResume(this);        
		}
	  @Override
	  public void onPause() {
	    super.onPause();     
	    MobclickAgent.onPageEnd("UpdateActivity");
	    MobclickAgent.onPause(this);
	  }
	@Override
	public void onBackPressed() {
		if (force_update) {
			System.exit(0);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Runs the download and owns the progress dialog; the context passed in is this activity, and
	 * installApk casts it to Activity.
	 */
	class UpdateApkAsync extends AsyncTask<Integer,Integer,String>{
        //进度对话框被关闭的标记，下载完成后改为通知提醒。
		private boolean interceptFlag=false;
		private int count=0;//下载进程
		private TextView textView;
		private boolean force_update=false;
		private ProgressBar progressView;
		private Button back_btn;
		private AlertDialog downloadDialog;
		private Context context;
		private ApkInfo apkInfo;
		/**
		 * @param apkInfo 要更新的apk信息
		 * @param force_update 是否强制更新
		 */
		public UpdateApkAsync(Context ctx,ApkInfo apkInfo,boolean force_update) {
			context=ctx;
			this.apkInfo=apkInfo;
			this.force_update=force_update;
		}
        /**
         * 在onPreExecute()完成后立即执行，用于执行较为费时的操作，此方法将接收输入参数，
         * 和返回计算结果。在执行过程中可以调用publishProgress(Integer... values)
         * 来更新进度信息。 
         */
		@Override
		protected String doInBackground(Integer... params) {
			// Ends as "success" or "fail"; onPostExecute acts only on "success".
			String result="";
			if(apkInfo==null){
				result="fail";
			}else{
			if (apkInfo != null) {
				InputStream is = null;
				FileOutputStream fos = null;
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				try {
					// URL
					URL url = new URL(apkInfo.getApkPath());
					// 创建文件
					File localFile = new File(savePath);
					if (!localFile.exists()) {
						localFile.mkdirs();
					}
					// 连接
					String file_path=savePath + "apk_" + apkInfo.getVersionName() + ".apk";
					URLConnection conn = url.openConnection();
					is = conn.getInputStream();
					// The reported length is the denominator for the percentage below.
					int fileSize = conn.getContentLength();// 根据响应获取文件大小	
					// 写入
					fos = new FileOutputStream(file_path);
					int curSize = 0;
					int numread = 0;
					byte[] buf = new byte[1024];					
					// Copies in 1 KB chunks until read returns -1 at end of stream.
					while (true) {
						numread = is.read(buf); // 读到的数据存入缓冲区
						if (numread == -1){
							break;
						}	
						curSize += numread;
						// Example: 51200 of 102400 bytes gives 0.5 × 100 = 50; progress is
						// published before the chunk is written.
						int progressCount = (int) (((float) curSize / fileSize) * 100);//下载进度
		                publishProgress(progressCount);
						fos.write(buf, 0, numread); // 从缓冲区写出数据
					}
					fos.flush();
					result="success";
					} catch (Exception e) {
						e.printStackTrace();
						result="fail";
					} finally {
						try {
							if (fos != null) {
								fos.close();
							}
							if (is != null) {
								is.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
							result="fail";
						}
					}
				}
			}
			return result;
		}
        /**
         * 运行在UI线程，任务一旦开始执行时被执行
         */
		@Override
		protected void onPreExecute() {
			// With no apkInfo no dialog exists, which is why onPostExecute checks downloadDialog
			// for null.
			if (apkInfo != null) {
				showDownloadDialog();
			}
			super.onPreExecute();
		}
		/**
		 * 弹出执行进度对话框。
		 */
		private void showDownloadDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			downloadDialog = builder.create();
			downloadDialog.setCanceledOnTouchOutside(false);// 对话框设置点击其它无效
			downloadDialog.show();
			downloadDialog.setContentView(R.layout.updateprogressbar);
			TextView title=(TextView)downloadDialog.findViewById(R.id.title);
			title.setText("正在更新版本");

			textView = (TextView) downloadDialog.findViewById(R.id.progressCount_text);
			textView.setText("进度：" + 0);
			
			progressView = (ProgressBar) downloadDialog.findViewById(R.id.progressbar);
			back_btn=(Button) downloadDialog.findViewById(R.id.back_btn);
			// Hides the progress, sets interceptFlag and closes both the welcome screen and this
			// screen; the task keeps running, so completion later posts a notification.
			back_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					downloadDialog.cancel();

					//下载继续在后台进行，完成后发通知
					interceptFlag=true;

                    //关掉欢迎页和更新页
					Welcome.activityThis.finish();
					UpdateActivity.this.finish();
				}
			});
		}
		/**
		 * 任务执行完成之后。在此我们安装apk或者显示后台下载完毕提醒。
		 */
		@Override
		protected void onPostExecute(String result) {
			if (downloadDialog != null) {
				downloadDialog.dismiss();
			}
			// A success during which the back button was pressed posts a notification; any other
			// success installs directly. A failure shows nothing, and this activity is finished in
			// every case.
			if ("success".equals(result)) {
				if(interceptFlag){
					this.addNotificaction();
					}else{
						this.installApk();
				}
			} else if("netfail".equals(result)){
				Toast.makeText(context, "连接服务器失败，请稍后重试。", Toast.LENGTH_LONG).show();
            }
			super.onPostExecute(result);
			UpdateActivity.this.finish();
		}
		/**
		 * 在publishProgress()被调用以后执行，publishProgress()用于更新进度信息。
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread with the value from publishProgress and updates both the bar
			// and the percentage label.
			count=values[0];
			progressView.setProgress(count);
			textView.setText("进度："+count+"%");
			super.onProgressUpdate(values);
		}
		
		/**
		 * 安装暂存目录中的apk文件
		 */
		private void installApk() {
			// Installs only if the file exists, using the package-archive MIME type;
			// FLAG_ACTIVITY_NEW_TASK starts the installer in its own task.
			String file_path=savePath+"apk_" + apkInfo.getVersionName()+ ".apk";
			File apkfile = new File(file_path);
			if (apkfile.exists()) {
			    Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkfile),"application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				((Activity)context).startActivityForResult(intent,1); 
			}
		}
		/**
		 * Builds a notification whose tap opens the installer for the downloaded file.
		 */
		private void addNotificaction(){
			  NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			  Notification notification = new Notification();
			  notification.icon=R.drawable.lining_icon;
		      notification.tickerText="软件包已经下载完成，请点击更新";
		      notification.defaults=Notification.DEFAULT_SOUND;
		      notification.audioStreamType=-1;
		      String file_path="file://"+savePath+"apk_" + apkInfo.getVersionName()+ ".apk";
		      File apkfile = new File(file_path.substring(7, file_path.length()));
		      
			  if(apkfile.exists()){
			      Intent intent = new Intent(Intent.ACTION_VIEW);
			      Uri uri=Uri.parse(file_path);
				  intent.setDataAndType(uri, "application/vnd.android.package-archive");
				  // FLAG_ONE_SHOT lets the pending intent be used only once; notify id 1 replaces
				  // any earlier notification with that id.
				  PendingIntent us = PendingIntent.getActivity(
			      context, 0, intent,PendingIntent.FLAG_ONE_SHOT);
			      notification.setLatestEventInfo(context,"软件更新:","软件包已经下载完成，请点击更新",us);
			      manager.notify(1, notification);    
			      }
			  }
		}
}
