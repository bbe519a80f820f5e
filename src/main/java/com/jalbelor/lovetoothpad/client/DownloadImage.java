/*
 * Downloads a list of image URLs into a local cache on a background task and notifies a
 * DownloadResult when the pass ends. startDownload hands a new DownloadImageTask to
 * AsyncTaskExecutor. doInBackground fetches each URL in list order into the path CacheUtile
 * derives from it, skipping files that already exist with data. Each finished file is test-decoded
 * and deleted if it cannot be decoded, and a failed download is also deleted. The task reports
 * true on every run, so callers learn of single failures only from which files exist.
 */
package com.jalbelor.lovetoothpad.client;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.jalbelor.lovetoothpad.utile.AsyncTaskExecutor;
import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.jalbelor.lovetoothpad.utile.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DownloadImage {
    public Context context = null;
    public String msg = null;
    public DownloadResult downloadResult = null;
    public DownloadImage(Context context, String msg,DownloadResult downloadresult){
        this.context = context;
        this.msg = msg;
        this.downloadResult = downloadresult;
    }
    public void startDownload(ArrayList<String> imageUrl){
        DownloadImageTask asyncTask = new DownloadImageTask();
        // Each call creates a new task, since an AsyncTask instance can be executed only once.
        AsyncTaskExecutor.executeTaskAllVersion(asyncTask, imageUrl);
    }
    class DownloadImageTask extends AsyncTask<ArrayList<String>,Integer,Boolean>{
        private ProgressDialog dialog = null;//progreess对象，默认为空
        public String progressMsg = "加载中...";//默认的加载消息为"加载中..."
        private int flag = 0;

        @Override
        protected Boolean doInBackground(ArrayList<String>... params) {
            ArrayList<String> arrayListUrlString = params[0];
            for(int i = 0;i< arrayListUrlString.size();i++){
                String urlString = arrayListUrlString.get(i);
                String imagePath = CacheUtile.urlToPath(urlString);
                File file = new File(imagePath);
                // A file is skipped when it exists with a length above zero; a missing or empty
                // file is downloaded again.
                if(!file.exists() || file.length() <= 0){
                    // Downloading happens only when newFileAttachPath returns true for the path
                    // and the URL is not null.
                    if(CacheUtile.newFileAttachPath(imagePath) && urlString != null){
                            FileOutputStream fos = null;
                            InputStream is = null;
                            try {
                                // Opening the output stream creates or truncates the file before
                                // any connection is made.
                                fos = new FileOutputStream(file);
                                URL url = new URL(urlString);
                                URLConnection urlConn = url.openConnection();
                                // Connecting and each read are limited to 5000 ms.
                                urlConn.setConnectTimeout(5 * 1000);
                                urlConn.setReadTimeout(5 * 1000);

                                is = urlConn.getInputStream();
                                // The body is copied in chunks of up to 1024*10 = 10240 bytes
                                // until read returns -1.
                                byte[] bytearray = new byte[1024*10];
                                while(true){
                                    int lenth = is.read(bytearray);
                                    if(lenth == -1)
                                    {
                                        // 下载完成后校验图片，无法解码则删除
                                        Bitmap tmp = ImageUtil.getFile(null,imagePath,10,10);
                                        if(tmp == null){
                                            file.delete();
                                        }else{
                                            // The check bitmap is recycled at once, because only
                                            // the success of the decode matters.
                                            tmp.recycle();
                                            System.gc();
                                        }
                                        fos.close();
                                        is.close();
                                        break;
                                    }
                                    fos.write(bytearray,0,lenth);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                // A failed or cut-off download is closed and deleted, so a later
                                // run fetches it again.
                                try{
                                    if(fos != null)
                                        fos.close();
                                    if(is != null)
                                        is.close();
                                }catch(Exception e2){
                                }
                                file.delete();
                            }
                    }
                }
            }
            // True is returned even when some or all downloads failed, so onPostExecute always
            // takes the OnResult branch.
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(dialog != null){
                dialog.dismiss();
            }
            if(downloadResult != null){
                if(result){
                    try{
                        // An exception thrown by the callback is caught and printed, so it does
                        // not propagate on the main thread.
                        downloadResult.OnResult();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }else{
                    downloadResult.OnFail("");
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(dialog != null){
                dialog.dismiss();
            }
            // After a cancel, onPostExecute does not run, so OnCacnel is the only notification.
            downloadResult.OnCacnel();
        }
    }
}
