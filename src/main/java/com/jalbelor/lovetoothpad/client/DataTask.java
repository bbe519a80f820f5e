/*
 * Runs one HTTP GET or POST on a background thread and delivers the body to an IResult on the main
 * thread. onPreExecute shows a cancelable loading dialog when the context is an Activity, and
 * doInBackground buffers the whole response into memory. onPostExecute turns that buffer into a
 * UTF-8 string or, with isBYTE, a Base64 string, then calls OnResult or OnFail. errCode and errMsg
 * are shared across threads: doInBackground and the converters set them, so the callback choice
 * reflects failures from either stage. Cancelling the dialog cancels the task, which routes to
 * OnCacnel instead.
 */
package com.jalbelor.lovetoothpad.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.dataparser.JsonParserLocal;
import com.jalbelor.lovetoothpad.utile.Base64Utile;
import com.jalbelor.lovetoothpad.utile.GlobalData;
import com.jalbelor.lovetoothpad.view.FileOp;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

//负责给网络请求添加特效，比如添加loading效果等。所以执行此命令返回的网络请求结果肯定是字符串类型
class DataTask extends AsyncTask<String, Integer, InputStream>{
    /**
     * Wraps one HTTP request in an AsyncTask with an optional loading dialog and reports through
     * iResult. errCode is 0 on success, -1 when the request or reading its body fails and -2 when
     * the body read cannot be handled.
     */
    public Context context = null;
    public IResult iResult = null;//此接口是网络交互完成后，回调使用
    public boolean isPost = false;//默认为get请求
    public boolean isBYTE = false;//默认返回的是字符串
    private ProgressDialog dialog = null;//progreess对象，默认为空
    public String progressMsg = "加载中...";//默认的加载消息为"加载中..."
    private String requestUrl = "";
    private String requestData = "";
    private String errMsg = null;//错误消息，默认为空。
    private int errCode = 0;//错误代码，默认没有错误

    /**
     * 在执行下面的方法前执行
     */
    @Override
    protected void onPreExecute() {
        // The dialog is shown only when isActivity accepts the context; with no context, or a
        // context it rejects, the request runs with no loading view and dialog stays null.
        if(context != null && ISSConnect.isActivity(context)){
               // The arguments are no title, progressMsg as the message, not indeterminate, and
               // cancelable, so the back key can cancel it.
               dialog = ProgressDialog.show(context, null, progressMsg, false, true);
                ((Activity)context).getLayoutInflater();
                View tipView = LayoutInflater.from(context).inflate(R.layout.process_view, null);
                // The inflated process_view layout replaces the dialog's content after the dialog
                // is already shown.
                dialog.setContentView(tipView);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface cancelledDialog) {
                    // Cancelling with interruption allowed makes onCancelled run instead of
                    // onPostExecute, so the caller gets OnCacnel rather than a result.
                    DataTask.this.cancel(true);
                }
            });
        }
    }

    /**
     * 在doInBackground(Parms...) 方法中执行 publishProgress() 方法后，调用此方法。此方法在主线程中执行
     */
    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    /**
     * 此方法处于另一个线程中，所有耗时的工作应在此方法中执行。
     */
    @Override
    protected InputStream doInBackground(String... params) {
        InputStream instream = null;
        // Callers must pass at least two strings: params[0] is the URL and params[1] the body.
        // params[1] is read even for GET, where it is only logged.
        requestUrl = params[0];
        requestData = params[1];
        // errCode starts at 0 on each run; only the catch below or the converters in onPostExecute
        // change it.
        errCode = 0;
        try {
            if(isPost){
                HttpClient httpclient = new DefaultHttpClient();
                // The connect and socket read timeouts are both 60000 ms, one minute each.
                httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                        60000);
                httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                        60000);
                HttpPost httppost = new HttpPost(params[0]);
                StringEntity httpbody = new StringEntity(params[1], "UTF-8");
                httppost.setEntity(httpbody);
                // The body is sent as UTF-8 text labelled application/json, so params[1] should
                // hold JSON for POST.
                httppost.setHeader("Content-Type","application/json");
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                // The body is read here, off the main thread, and handed on in memory. Any HTTP
                // status is treated as success here.
                instream = new ByteArrayInputStream(EntityUtils.toByteArray(entity));
                // The body has already been copied into memory, so shutting down the connection
                // manager here does not affect the returned stream.
                httpclient.getConnectionManager().shutdown();
            }else{
                HttpClient httpclient = new DefaultHttpClient();
                httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                        60000);
                httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                        60000);
                // GET sends no body; any query must already be part of params[0].
                HttpGet httpget = new HttpGet(params[0]);
                HttpResponse response = httpclient.execute(httpget);
                HttpEntity entity = response.getEntity();
                instream = new ByteArrayInputStream(EntityUtils.toByteArray(entity));
                httpclient.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            // instream stays null, so onPostExecute gets null. A body cut off while read lands here too.
            errCode = -1;//连接错误
            if(context != null){
                errMsg = context.getResources().getString(R.string.network_exception);
            }else{
                errMsg = "亲，网络不正常";
            }
        }
        return instream;
    }
    @Override
    protected void onCancelled() {
        super.onCancelled();
        try{
            // dialog is null when no dialog was shown; the empty catch absorbs that and any
            // dismiss failure so the callback below still runs.
            dialog.dismiss();
            dialog = null;
        }catch(Exception e){

        }
        if(iResult != null)
            iResult.OnCacnel();
    }
    /**
     * Reads the whole body, ending every line with "\n". A read error sets errCode to -2.
     */
    private String isToStr(InputStream is){
        String result = "";
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            result = sb.toString();
            // A success field equal to -1 in the JSON triggers GlobalData's token check; the text
            // is still returned as the result.
            int flag = JsonParserLocal.getInt(result, JsonParserLocal.success);
            if(flag == -1){
                GlobalData.getInstance().checkToken();
            }
            // These logs run only after a successful read, so a failed read is not logged.
            Log.d("api request","request:\nurl  ---->>>   "+ requestUrl +"\npost Data:\n" + requestData );
            Log.d("api response", "api name  ---->>>   " + requestUrl + "\n" + result);

        } catch (Exception e) {
            errCode = -2;
            errMsg = e.toString();
        }
        return result;
    }
    /**
     * Returns null for a null stream or a read error; a read error sets errCode to -2.
     */
    private byte[] isToByte(InputStream is){
        byte[] result = null;
        if(is != null){
            try {
                // FileOp reads the whole stream into one array in memory.
                result = FileOp.getInstance().input2byte(is);
            } catch (IOException e) {
                e.printStackTrace();
                errCode = -2;
                errMsg = e.toString();
            }
        }
        return result;
    }
    @Override
    protected void onPostExecute(InputStream is) {
        String result = "";
        // With isBYTE and a null stream, data is null and result stays empty; errCode is already
        // -1 from doInBackground, so OnFail is called.
        if(isBYTE){
            byte[] data = isToByte(is);
            if(data != null)
                result = Base64Utile.encode(data);
        }else if(is != null){
            // String conversion and JSON inspection run here on the main thread, after the network
            // work has finished.
            result = isToStr(is);
        }
        if(iResult != null){
            // Example: a dropped connection gives a null stream and errCode -1, so OnFail receives
            // the network_exception text or the fallback message. A readable JSON body gives
            // errCode 0, so OnResult gets the text with each line ending in a newline.
            if(errCode == 0){
                iResult.OnResult(result);
            }else{
                iResult.OnFail(errMsg);
            }
        }
        // The dialog is dismissed only after the callback, so it stays visible while OnResult or
        // OnFail runs.
        if(dialog != null){
            try{
                dialog.dismiss();
                dialog = null;
            }catch(Exception e){

            }
        }
    }

}
