/*
 * Starts one of two activities depending on the constructor argument, and passes a photo path back
 * to a static NjsHelloEvent observer. If arg is an NjsHelloEvent, it becomes the observer, this
 * instance is stored in MainActivity.njsHello, and MainActivity is launched; any other arg
 * launches CallCameraActivity. onActivityResult forwards the "path" extra only for request code
 * CTYPE with RESULT_OK, and finishes in every case.
 */
package io.dcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.s361.itsms.app.android.hbuilder.CallCameraActivity;

import mycapture.MainActivity;

public class NjsHello extends Activity {

	public static final String name = "test";
	public final String BIRTHDAY = "2013-01-13";

	public static final int CTYPE = 1;
	/**
	 * Static, so it is shared by every instance and replaced by each call to setEventObserver or
	 * the NjsHelloEvent constructor path.
	 */
	public static NjsHelloEvent observer;
	
	public void updateName(String name) {
		
	}
	
	public void setEventObserver(NjsHelloEvent newobserver) {
		observer = newobserver;
	}

	public void test() {
		System.out.printf("My name is: %s", name);
		observer.onEventInvoked(name);
	}
	
	public static int count = 0;
	
	public NjsHello(){
	}
	
	public static void testCount() {
		System.out.printf("Static count is:%d", count);
		
	}
	 public NjsHello(Context context, Object arg ){
		 // arg.getClass() throws NullPointerException when arg is null, before either branch runs.
		 System.out.println("VVVVVVVVVVVVVVVVV NjsHello name is:"+arg.getClass().getName() );
		 Activity main = (Activity) context;
		if(arg instanceof NjsHelloEvent){
			observer = (NjsHelloEvent)arg;
			Intent mainIntent = new Intent();
			mainIntent.setClass(context, MainActivity.class);
			MainActivity.njsHello = this;
			main.startActivity(mainIntent);
		
		}else{
			Intent tempIntent = new Intent();
			tempIntent.setClass(context,CallCameraActivity.class);
			main.startActivity(tempIntent);
		}
	 }
	 
	 public void showCamera() {
			System.out.printf("showCamera count is:%d", count);	
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    	Log.e("sdfsdfdsfsdf----", "sdfsdf");
        // CTYPE is 1, so only a result for request code 1 with RESULT_OK is forwarded. The
        // observer must already be set, or the call throws.
        if(requestCode==CTYPE&&resultCode==Activity.RESULT_OK){
            String path=data.getStringExtra("path");
                observer.onEventInvoked(path);
            
           
            finish();
        }else{
            finish();
        }
    }
}
