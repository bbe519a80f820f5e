/*
 * Shows one shared dialog where the user writes a question, with optional emoji and one camera or
 * gallery photo, and posts it to the server. showInContext stores the host Activity, category,
 * question id and listener and builds the dialog, whose onCreate binds the views the other methods
 * use. Camera and gallery run through the host Activity, so it must pass their results to
 * onActivityResult, which loads the picture into cameraBitmap and the preview. commit validates
 * and Base64-encodes the text, JPEG-compresses any photo and posts both. Success notifies the
 * listener and dismisses, and dismissal clears the dialog and listener references.
 */
package com.jalbelor.lovetoothpad;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalbelor.lovetoothpad.bean.CategoryBean;
import com.jalbelor.lovetoothpad.client.IResultHandler;
import com.jalbelor.lovetoothpad.client.ISSConnect;
import com.jalbelor.lovetoothpad.dataparser.JsonParserLocal;
import com.jalbelor.lovetoothpad.utile.Base64Utile;
import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.jalbelor.lovetoothpad.utile.Constans;
import com.jalbelor.lovetoothpad.utile.GlobalData;
import com.jalbelor.lovetoothpad.utile.ImageUtil;
import com.jalbelor.lovetoothpad.view.CustAlertDialog;
import com.jalbelor.lovetoothpad.view.EmojiEditText;
import com.jalbelor.lovetoothpad.view.EmojiKeyView;
import com.jalbelor.lovetoothpad.view.FileOp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AskDialog {
    private String questionId = "0";
	private CategoryBean categoryBean=null;
	private Activity context=null;
	
	private EmojiKeyView emojiView;
	private ImageButton faceBtn;
	private EmojiEditText editTextQuestion; 
	private View photoContain;
	private ImageView askPhoto;
	private Button delAskPhotoBtn;
	private CustAlertDialog dialog=null;
	/**
	 * The attached photo from either camera or gallery; null means no photo, and commit then sends
	 * no image bytes.
	 */
	private Bitmap cameraBitmap=null;
	/**
	 * Created lazily on the first getInstance call; every later showInContext reuses this object
	 * and overwrites its fields.
	 */
	private static AskDialog instance=null;
	/**
	 * Request codes given to startActivityForResult; onActivityResult tells the camera and gallery
	 * results apart by these values.
	 */
	private final static int REQUEST_CAMERA=1;
	private final static int REQUEST_GALLERY=2;
	private final static int REQUEST_PICZOOM=3;
	/**
	 * First path segment that isDocumentUri requires.
	 */
	private final static String PATH_DOCUMENT = "document";
	
	private AskDialogListener askListener=null;
	
	public static AskDialog getInstance(){
		if (instance==null) {
			instance=new AskDialog();
		}
		return instance;
	}
	/**
	 * A null category is sent as id "0", and a null qId as questionId "0" (a new question). The
	 * dialog opens with no photo.
	 */
	public void showInContext(Activity cContext,AskDialogListener listener,CategoryBean cBean,String qId) {
		context=cContext;
		this.categoryBean=cBean;
		if(categoryBean==null){
			categoryBean=new CategoryBean();
			categoryBean.setId("0");
		}
		this.questionId=qId!=null?qId:"0";
		cameraBitmap=null;
		this.askListener=listener;
		
		// onCreate runs when the dialog's views exist, so the view fields used by btnListener,
		// emojiAction, closeKeyBord and commit are only set after this point.
		dialog = new CustAlertDialog.Builder(context,R.layout.alertdialog_ask) {
			@Override
			protected void onCreate(final CustAlertDialog dialog) {
				dialog.findViewById(R.id.picBtn).setOnClickListener(btnListener);
				dialog.findViewById(R.id.camearBtn).setOnClickListener(btnListener);
				dialog.findViewById(R.id.faceBtn).setOnClickListener(btnListener);
				dialog.findViewById(R.id.delAskPhotoBtn).setOnClickListener(btnListener);
				
				photoContain=dialog.findViewById(R.id.photoContain);
				askPhoto = (ImageView) dialog.findViewById(R.id.askPhoto);
				faceBtn = (ImageButton) dialog.findViewById(R.id.faceBtn);
				delAskPhotoBtn = (Button) dialog.findViewById(R.id.delAskPhotoBtn);
				
				editTextQuestion = (EmojiEditText) dialog.findViewById(R.id.editTextQuestion);
				emojiView = (EmojiKeyView)dialog.findViewById(R.id.emojiView);
				emojiView.setEditText(editTextQuestion);
			}
		}.setPositiveButton("关  闭", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setNegativeButton("发 送", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				closeKeyBord();
				commit();
			}
		}).create();
		
		dialog.setCanceledOnTouchOutside(true);
		
		// Clearing dialog and listener here means a server reply arriving after the user closed
		// the dialog neither notifies the listener nor dismisses again, since the result handler
		// null-checks both.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				closeKeyBord();
				AskDialog.this.dialog=null;
				AskDialog.this.askListener=null;
			}
		});
		
		// Needs dialog.getWindow(), so it must follow create().
		setDialogSize(false);
		
		dialog.show();
	}
	private void setDialogSize(boolean isForEmoji){
		// Example: on a 1280x800 screen the dialog is 640 wide and 320 high, or 640 high while the
		// emoji panel is open.
		int w=GlobalData.getInstance().screenW/2;
		int h=(int) (GlobalData.getInstance().screenH*0.4);
		if(isForEmoji){
			h=(int)(GlobalData.getInstance().screenH*0.8);
		}
        dialog.getWindow().setLayout(w, h);
	}
	
	
	private View.OnClickListener btnListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
		    case R.id.picBtn:startPicLib();break;
		    case R.id.camearBtn:startCamera();break;
		    case R.id.faceBtn:emojiAction();break;
			// Clearing cameraBitmap as well as the preview keeps commit from sending the removed
			// photo.
			case R.id.delAskPhotoBtn:
				askPhoto.setImageBitmap(null);
				cameraBitmap=null;
				delAskPhotoBtn.setVisibility(View.GONE);
				askPhoto.setVisibility(View.GONE);
				break;
			default:break;
			}
		}
	};
	
	
	/**
	 * return-data asks the crop activity to put the cropped bitmap in the result intent instead of
	 * a file.
	 */
	public void startPhotoZoom(Uri uri) {//裁剪图片
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 3);// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectY", 4);
		intent.putExtra("outputX", 300); // outputX outputY 是裁剪图片宽高
		intent.putExtra("outputY", 400);
		intent.putExtra("scale", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("return-data", true);
		 context.startActivityForResult(intent, REQUEST_PICZOOM);
	}
	
	/**
	 * The capture is written to cameraTmp.jpg under FileOp.dataPath; the camera branch of
	 * onActivityResult reads the same path, so the two must stay in step.
	 */
	private void startCamera(){
		File tmpFile=new File(FileOp.dataPath + "cameraTmp.jpg");
		try {
			// Removing an earlier capture first keeps an old photo from standing in for the new
			// one.
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
			tmpFile = new File(FileOp.dataPath + "cameraTmp.jpg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Uri u = Uri.fromFile(tmpFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
		context.startActivityForResult(intent, REQUEST_CAMERA);
	}
	/**
	 * The gallery pick uses REQUEST_GALLERY as its request code, and onActivityResult handles it
	 * under that code.
	 */
	private void startPicLib(){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	    intent.addCategory(Intent.CATEGORY_OPENABLE);
	    intent.setType("image/*");;
	    context.startActivityForResult(intent, REQUEST_GALLERY);
	}

	/**
	 * Toggles between the emoji panel and the soft keyboard, growing the dialog to 0.8 of screen
	 * height while the panel shows and shrinking it back to 0.4 when it hides.
	 */
	private void emojiAction() {
		InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (emojiView.getVisibility() == View.VISIBLE) {
			setDialogSize(false);
			emojiView.setVisibility(View.GONE);
			context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			mInputMethodManager.showSoftInput(editTextQuestion, InputMethodManager.SHOW_FORCED);
			faceBtn.setImageResource(R.drawable.img_emoji);
		} else {
			setDialogSize(true);
			emojiView.setVisibility(View.VISIBLE);
			context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			mInputMethodManager.hideSoftInputFromWindow(editTextQuestion.getWindowToken(), 0);
			faceBtn.setImageResource(R.drawable.img_keyboard);
		}
	}
	
	/**
	 * Reads the whole file, decodes it and re-encodes it through bitmapToData; any exception, or a
	 * file that does not decode, yields null.
	 */
	private byte[] cameraBmpToData(String camearTmpPath ){
		byte[] data=null;
		File file = new File(camearTmpPath);
		try {
			FileInputStream fis = new FileInputStream(file);
			if (fis != null) {
				int len=fis.available();
				data=new byte[len];
				fis.read(data);
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, len);
				data=bitmapToData(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	private byte[] bitmapToData(Bitmap bmp){
		byte[] data=null;
		if(bmp!=null){
			try {
				// JPEG quality shrinks as the bitmap grows beyond 600x800
				int scalew=60000/bmp.getWidth();
				int scaleh=80000/bmp.getHeight();
				// Example: 1200x1600 gives 60000/1200=50 and 80000/1600=50, so quality 50; when
				// the ratios differ the smaller one wins. A zero width or height throws
				// ArithmeticException, caught below, leaving data null.
				int quality=Math.min(scalew, scaleh);
				if(quality<0){
					quality=0;
				}
				// Bitmaps smaller than 600x800 give values above 100, for example 300x400 gives
				// 200, so the value is capped.
				if(quality>100){
					quality=100;
				}
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.JPEG, quality,bos);
				bos.flush();
				bos.close();
				data= bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	
	/**
	 * Local time in 24-hour year-month-day-hour:minute:second form, sent with each question.
	 */
	private String getTimestampStr() {
		SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd-HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}
	private void closeKeyBord(){
		InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		mInputMethodManager.hideSoftInputFromWindow(editTextQuestion.getWindowToken(), 0);
	}
	
	/**
	 * Text is checked on the emoji text: 9 characters is rejected, 10 to 200 is accepted, 201 is
	 * rejected, and 12 spaces pass the length test but fail the trimmed-empty test.
	 */
	public void commit(){
		String contents = editTextQuestion.getEmojiText();
		if(contents.trim().equals("") || contents.length() < 10){
			Toast.makeText(context,"请输入你的问题，至少10个字", Toast.LENGTH_SHORT).show();
			return;
		}
		if(contents.length() > 200){
			Toast.makeText(context,"亲，最多为200个字符哦", Toast.LENGTH_SHORT).show();
			return;
		}
		byte[] data=null;
		// The photo is compressed only at send time, so swapping or removing it before sending
		// costs nothing.
		if(cameraBitmap!=null) {
			data=bitmapToData(cameraBitmap);
		} 
		// The server reply comes back through iResultCommiteQuestion.
		ISSConnect connect=new ISSConnect(context, "", iResultCommiteQuestion);
		// getBytes uses the platform default charset, UTF-8 on Android, before Base64 encoding.
		contents=Base64Utile.encode(contents.getBytes());
		connect.questionCommit(questionId,contents,categoryBean.getId(),data,getTimestampStr());
	}
	private IResultHandler iResultCommiteQuestion = new IResultHandler() {
		@Override
		public void OnResult(String jsonStr) {
			// Only a parsed result of 1 counts as accepted; any other value shows the failure
			// toast and leaves the dialog open so the user can resend.
			int success = (new JsonParserLocal()).parseQuestionCommit(jsonStr);
			(new JsonParserLocal()).parseFordocmedal(jsonStr);
			if(success == 1){
				String typeStr=CacheUtile.getUserInfo("myMode");
				if(TextUtils.isEmpty(typeStr)){
					typeStr=Constans.RegisterType.auto.ordinalStr();
				}
				Constans.RegisterType.getByOrdinal(typeStr);
				Toast.makeText(context, "提交成功", Toast.LENGTH_LONG).show();
				if(askListener!=null){
					askListener.onAskSuc();
				}
				// dialog is null if the user already closed it, since the dismiss listener clears
				// it.
				if(dialog!=null){
					dialog.dismiss();
				}
			} else {
				Toast.makeText(context, "问题提交失败了，请稍后重试。", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Must be called by the host Activity with its own results. Any result other than RESULT_OK is
	 * ignored, so a cancelled pick keeps the earlier photo. Both branches load the image through
	 * ImageUtil.getFile with 600x800, the same size bitmapToData's quality formula is built
	 * around.
	 */
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		 if (resultCode == Activity.RESULT_OK) {
			 if(requestCode == REQUEST_CAMERA){
			    	if (resultCode == Activity.RESULT_OK) {
						try {
							// Same file that startCamera asked the camera to write.
							cameraBitmap=ImageUtil.getFile(context,FileOp.dataPath + "cameraTmp.jpg",600,800);
		    		    	if(cameraBitmap!=null){
		    		    		askPhoto.setImageBitmap(cameraBitmap);
		    		    		askPhoto.setVisibility(View.VISIBLE);
		    		    		delAskPhotoBtn.setVisibility(View.VISIBLE);
		    		    		
		    		    	}else{
		    		    		delAskPhotoBtn.setVisibility(View.GONE);
		    		    	}
						} catch (Exception e) {
							delAskPhotoBtn.setVisibility(View.GONE);
							e.printStackTrace();
						}
			    	} else {
			    		delAskPhotoBtn.setVisibility(View.GONE);
			    	}
			 }else  if(requestCode == REQUEST_GALLERY){
				 try {
					 	Uri originalUri = data.getData();                                
				        String[] proj = {MediaStore.Images.Media.DATA};  
				        CursorLoader loader = new CursorLoader(context, originalUri, proj, null, null, null);  
				        Cursor cursor = loader.loadInBackground();
						String imgPathStr;
						try {
							int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst(); 
							imgPathStr = cursor.getString(column_index);
						} finally {
							cursor.close();
						}
					    // This path is the one loaded; getPathFromUri also handles media document
					    // URIs, not only plain content URIs.
					    imgPathStr=getPathFromUri(context, originalUri);
					    cameraBitmap=ImageUtil.getFile(context,imgPathStr,600,800);
		    		    if(cameraBitmap!=null){
			    		     askPhoto.setImageBitmap(cameraBitmap);
			    		     askPhoto.setVisibility(View.VISIBLE);
		    		    	delAskPhotoBtn.setVisibility(View.VISIBLE);
		    		    }else{
		    		    	delAskPhotoBtn.setVisibility(View.GONE);
		    		    }
		    		    
					} catch (Exception e) {
						e.printStackTrace();
						delAskPhotoBtn.setVisibility(View.GONE);
					}
			 }
	    }
	}
	 private boolean isDocumentUri(Uri uri) {
	        final List<String> paths = uri.getPathSegments();
	        if (paths.size() >= 2 && PATH_DOCUMENT.equals(paths.get(0))) {
	            if (uri.getAuthority().equals("com.android.providers.media.documents")) {
	                return true;
	            }
	        }
	        return false;
	    }

	    /**
	     * The last segment is split on ':', so "image:42" gives "42"; a segment with no colon or
	     * with more than one gives null.
	     */
	    private String getDocumentId(final Uri documentUri) {
	        if (documentUri == null) {
	            return null;
	        }

	        final String[] paths = documentUri.getLastPathSegment().split(":");
	        if (paths.length == 2) {
	            return paths[1];
	        }
	        return null;
	    }
	    /**
	     * Document URIs are resolved by looking up their id in the external images table; any
	     * other URI is queried directly for its DATA column. The document branch returns null when
	     * no row matches.
	     */
	    private String getPathFromUri(final Activity context, final Uri uri) {
	            if (isDocumentUri(uri)) {
	                final String id = getDocumentId(uri);
	                final String column = MediaStore.Images.Media.DATA;
	                final String[] columns = {column};
	                // Used as "_id=?" with the document id as the single argument.
	                final String selection = MediaStore.MediaColumns._ID;
	                final ContentResolver contentResolver = context.getContentResolver();
	                final Cursor cursor = contentResolver
                                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection + "=?",
	                                        new String[]{id}, null);
	                String filePath = null;
	                final int columnIndex = cursor.getColumnIndex(columns[0]);
	                if (cursor.moveToFirst()) {
	                    filePath = cursor.getString(columnIndex);
	                }
	                cursor.close();
	                return filePath;
	            } else {
	                String[] proj = {MediaStore.Images.Media.DATA};  
	                Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst(); 
					String filePath = cursor.getString(column_index);
					cursor.close();
					return filePath;
	            }
	        }
}
