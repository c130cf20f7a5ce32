/*
 * Runs a one-shot update check as a Service. On creation it fetches the server's version record,
 * parses it into UpdateAppData and compares version_code with the installed versionCode. If the
 * server's is higher, a system-level dialog offers the update, and accepting it starts
 * UpdateAppTask. That task downloads the APK to external storage while a progress dialog tracks
 * bytes received, then opens the package installer. Every ending path calls stopSelf, so the
 * service lives only for one check and at most one download.
 */
package com.xd.ctb.service;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.xd.ctb.R;
import com.xd.ctb.entity.UpdateAppData;
import com.xd.ctb.util.MJson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.maxmal.http.AsyncHttpClient;
import me.maxmal.http.JsonHttpResponseHandler;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 升级服务
 */
public class UpdateService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("升级服务","启动升级！");
        // updateAppHandler is an instance field, so it is already set when the service is
        // constructed and is ready before this GET uses it.
        init();
    }

    private void init() {
        // Uses its own AsyncHttpClient rather than the shared MHttpClient instance.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get("http://203.0.113.10:7001/services/mobile/gainVersion?terminal_type=3", updateAppHandler);
    }

    private final JsonHttpResponseHandler updateAppHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            // The response is turned back into text and parsed into UpdateAppData. A null result
            // stops the service without showing anything.
            final UpdateAppData updateAppData = MJson.getInstance().fromJson(String.valueOf(response), UpdateAppData.class);
            if (updateAppData == null) {
                stopSelf();
            } else {
                int currentVersion = getVerCode();
                int newVersion = updateAppData.getVersion_code();
                Log.d("比较版本","currentVersion = " + currentVersion + " , newVersion = " + newVersion);
                // -1 means the package lookup failed and is treated like "already current". For
                // example, installed 5 and server 6 shows the dialog, while 6 and 6 shows the
                // toast and stops.
                if (currentVersion != -1 && currentVersion < newVersion) {
                    //弹出软件更新提示窗
                    showAlertDialog(updateAppData);
                }else {
                    Toast.makeText(UpdateService.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                    stopSelf();
                }
            }
        }

        // Reads versionCode from this app's own package info. It returns -1 if the name lookup
        // throws.
        private int getVerCode() {
            int versionCode = -1;
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(getClass().getName(), e.getMessage());
            }
            return versionCode;
        }

        private void showAlertDialog(final UpdateAppData updateAppData) {
            AlertDialog.Builder builder = new AlertDialog.Builder(UpdateService.this);
            builder.setTitle("升级提示：");
            builder.setIcon(R.drawable.infoicon);
            builder.setMessage(updateAppData.getDesc());
            builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Accepting starts the download, and the service keeps running until the task
                    // ends and stops it.
                    new UpdateAppTask().execute(updateAppData);
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling ends the service without downloading.
                    stopSelf();
                }
            });

            AlertDialog dialog = builder.create();
            // A Service has no activity window, so the dialog is given the system-alert window
            // type to be shown.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        }

        @Override
        public void onFailure(Throwable e, String errorResponse) {
            super.onFailure(e, errorResponse);
            // A failed version request is logged with the error response, then the service stops.
            Log.e("升级服务", "获取服务器版本失败，错误码 = " + errorResponse);
            e.printStackTrace();
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 下载文件的异步类
     */
    private class UpdateAppTask extends AsyncTask<UpdateAppData, Integer, File> {
        /**
         * Shared by onPreExecute, downloadApk, onProgressUpdate and onPostExecute. Its showing
         * state also decides whether the download gets installed.
         */
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(UpdateService.this);
            dialog.setIcon(R.drawable.infoicon);
            dialog.setTitle("正在下载...");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setIndeterminate(false);
            dialog.setCancelable(true);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Only dismisses the dialog, and the download keeps running. onPostExecute
                    // then finds the dialog not showing and stops the service without installing.
                    dialogInterface.dismiss();
                }
            });
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        }

        @Override
        protected File doInBackground(UpdateAppData... params) {
            // Stays null when the record has no app_url or when downloadApk throws an IOException,
            // and null leads onPostExecute to skip installing.
            File file = null;
            final UpdateAppData updateAppData = params[0];
            final String downloadUrl = updateAppData.getApp_url();
            if (downloadUrl != null) {
                try {
                    file = downloadApk(downloadUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return file;
        }

        private File downloadApk(String downloadUrl) throws IOException {
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpGet httpGet = new HttpGet(downloadUrl);
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                // The entity's content length sets the bar's maximum, so progress is shown in
                // bytes.
                long length = entity.getContentLength();
                dialog.setMax((int)length);
                InputStream is = entity.getContent();
                // Always writes to the same name in external storage, replacing any earlier
                // download.
                File file = new File(Environment.getExternalStorageDirectory(), "updateCtb.apk");
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[1024];
                    int count = 0;
                    for ( ; ;) {
                        // Reads up to 1024 bytes per pass until read returns -1. count is
                        // cumulative, so after three full reads it publishes 3072.
                        int len = is.read(buf);
                        if (len == -1) {
                            break;
                        }
                        fileOutputStream.write(buf, 0, len);
                        count += len;
                        publishProgress(count);
                    }
                    fileOutputStream.flush();
                } finally {
                    // Both streams are closed even if a read or write throws.
                    fileOutputStream.close();
                    is.close();
                }
                return file;
            } finally {
                // The connection manager is shut down whether the download succeeds or throws.
                httpClient.getConnectionManager().shutdown();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            dialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // Installs only when a file was returned and the dialog was not cancelled. Otherwise
            // it just closes the dialog and stops.
            if (file != null && dialog.isShowing()) {
                dialog.dismiss();
                installApk(file);
            }else {
                dialog.dismiss();
                UpdateService.this.stopSelf();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("升级服务","升级程序停止！");
    }

    /**
     * 安装应用程序
     */
    private void installApk(File file) {
        // Opens the downloaded file as an Android package archive. FLAG_ACTIVITY_NEW_TASK is set
        // because the activity is started from a Service context, and the service stops either
        // way.
        if (file != null && file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        stopSelf();
    }
}
