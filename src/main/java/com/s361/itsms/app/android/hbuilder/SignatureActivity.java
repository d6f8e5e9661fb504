/*
 * Shows a drawing pad for a handwritten signature and reports each user action to a statically
 * held NjsHelloEvent, as JSON text or, for keys, a plain "back:" string. The two-argument
 * constructor stores the listener and starts the activity. onCreate wires four buttons, then sends
 * a "ready" message from a background thread about 200 ms later. Saving renders the view into a
 * timestamped PNG under the app's external signature folder and reports a "_doc/signature/" path,
 * or reports "error" with the stack trace. Every handler calls the listener without a null check,
 * so it must be set before the activity is shown.
 */
package com.s361.itsms.app.android.hbuilder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.s361.itsms.app.android.R;

import io.dcloud.NjsHelloEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.simple.JSONObject;

public class SignatureActivity extends Activity {
	
	/**
	 * Static so the activity instance the framework creates sees the listener stored by the
	 * launcher instance built in the constructor.
	 */
	public static NjsHelloEvent njsHelloEvent;

	private SignatureView signatureView;
	public SignatureActivity(){

    }
	 
    /**
     * @param context - Form context
     */
	public SignatureActivity(Context  context, Object arg)
    {
		// The cast throws ClassCastException unless arg is an NjsHelloEvent. The object built here
		// only launches a new SignatureActivity and is not the one shown.
		SignatureActivity.njsHelloEvent=(NjsHelloEvent)arg;
        Intent mainIntent = new Intent();
        mainIntent.setClass(context, SignatureActivity.class);
        context.startActivity(mainIntent);
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out); 
        setContentView(R.layout.activity_signature);
        
        Button clearButton = findViewById(R.id.button_clear);
        Button okButton = findViewById(R.id.button_ok);
        Button deleteButton = findViewById(R.id.button_delete);
        Button closeButton = findViewById(R.id.button_close);
        signatureView = findViewById(R.id.view_signature);
        /**
         * 关闭
         */
        closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The overridden finish below also applies the fade animation. The listener is
				// told {"signature":"close"} after the finish is requested.
				finish();
				SignatureActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); 
				JSONObject jsonObj = new JSONObject();
        		jsonObj.put("signature", "close");
    			String jsonresult =jsonObj.toString();
    			SignatureActivity.njsHelloEvent.onEventInvoked(jsonresult);
			}
		}); 
        /**
         *确定保存文件 
         */
        okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject jsonObj = new JSONObject();
				try{
					File tempDirectory =new File(Environment.getExternalStorageDirectory()+java.io.File.separator+"Android/data/com.s361.itsms.app.android/apps/JDB/doc/signature");
					if (!tempDirectory.exists()) {
						tempDirectory.mkdirs();
					}
					// The name has one-second resolution, so two saves in the same second give the
					// same name; the old file is deleted first and then replaced.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
					Date curDate = new Date(System.currentTimeMillis());//获取当前时间
					String dateText = formatter.format(curDate);
					String fileName="signature"+dateText+".png";
					File tempPicture =new File(tempDirectory.getAbsolutePath()+"/"+fileName);
					if(tempPicture.exists()){
						tempPicture.delete();
					}
					tempPicture.createNewFile();
					// The bitmap matches the view's current size. A zero width or height makes
					// createBitmap throw, which the catch below reports as "error".
					Bitmap bitmap = Bitmap.createBitmap(
							    signatureView.getWidth(), signatureView.getHeight(), Bitmap.Config.ARGB_8888); 
					Canvas canvas = new Canvas(bitmap);
					signatureView.draw(canvas);
					// Opened once the drawing is done, so a failure above leaves no stream open.
					FileOutputStream fos = new FileOutputStream(tempPicture);  
					// PNG is lossless, so the quality argument of 100 has no effect.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();  
					fos.close();  
					bitmap.recycle();
        		
	        		/*
	        		 * 返回文件路径
	        		 */
	        		jsonObj.put("signature", "ok");
	        		// The reply gives the path relative to the app's "_doc" root, not the absolute
	        		// file path built above.
	        		jsonObj.put("name", "_doc/signature/"+fileName);
	    			String jsonresult =jsonObj.toString();
	    			SignatureActivity.njsHelloEvent.onEventInvoked(jsonresult);
	
	        		/*
	        		 * 清除画板，以便重新绘制
	        		 */
	        		signatureView.clear();
				}catch(Exception e ){
					// put replaces any "ok" already set. That happens if the listener itself threw
					// after the success reply was built.
					jsonObj.put("signature", "error");
			    	StringWriter sw = new StringWriter();
			    	PrintWriter pw = new PrintWriter(sw);
			    	e.printStackTrace(pw); //将出错的栈信息输出到printWriter中
			    	String msg = sw.toString();           
	    			jsonObj.put("content",msg);
	        		SignatureActivity.njsHelloEvent.onEventInvoked(jsonObj.toString());
					Toast.makeText(SignatureActivity.this, "处理签字失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}); 
        /**
         * 删除
         */
		 deleteButton.setOnClickListener(new View.OnClickListener() {
		 
		 		@Override
				public void onClick(View v) {	
					// Delete only notifies the listener; the pad is left as it is.
					JSONObject jsonObj = new JSONObject();
		    		jsonObj.put("signature", "delete");
					String jsonresult =jsonObj.toString();
					SignatureActivity.njsHelloEvent.onEventInvoked(jsonresult);
				}
			});
        
        /**
         * 清除
         */
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
		        /*
        		 * 清除画板，以便重新绘制
        		 */
        		signatureView.clear();
			}
		});
		
		// After the 200 ms sleep, the listener is called on this worker thread, not the UI thread.
		Thread thr = new Thread(){
			@Override
			public void run(){
				/* 发送消息 */
				try {
					sleep(200);
					JSONObject jsonObj = new JSONObject();
		    		jsonObj.put("signature", "ready");
					String jsonresult =jsonObj.toString();
					SignatureActivity.njsHelloEvent.onEventInvoked(jsonresult);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		};
		thr.start();
    }

    @Override
    public void finish() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Every key, back included, is consumed by returning true, so no key closes the
			// activity; the listener gets the key code to decide.
			SignatureActivity.njsHelloEvent.onEventInvoked("back:"+keyCode);
    		return true;
    }

}
