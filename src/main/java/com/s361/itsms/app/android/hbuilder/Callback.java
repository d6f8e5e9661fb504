/*
 * Launches CallCameraActivity from a caller's activity and keeps the caller's CallbackEvent in a
 * static field. The launch happens only when cameraId equals the empty string; otherwise the
 * constructor only logs. Shown as an activity, it displays the main layout and finishes as soon as
 * any result arrives.
 */
package com.s361.itsms.app.android.hbuilder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.s361.itsms.app.android.R;

public class Callback extends Activity
{
    /**
     * Static and shared by all instances, so the listener outlives the constructing object; set
     * only by the three-argument constructor.
     */
    public static CallbackEvent callbackEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
    }
    
    public Callback(){
    	
    }
    
    public Callback(Context context, CallbackEvent newobserver, String cameraId){
    	System.out.println("VVVVVVVVVVVVVVVVV action:"+cameraId);
    	// Throws ClassCastException if the context is not an Activity, before any check on
    	// cameraId.
    	Activity main = (Activity) context;
    	
        if("".equals(cameraId)){
        	callbackEvent = newobserver;
            CallCameraActivity.callback=this;
            Intent tempIntent = new Intent();
            tempIntent.setClass(main,CallCameraActivity.class);
            main.startActivity(tempIntent);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.finish();
    }
}
