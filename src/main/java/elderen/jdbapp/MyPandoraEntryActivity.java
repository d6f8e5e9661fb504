/*
 * Entry activity of a DCloud web app that uses the application-wide name as a launch flag. The
 * first creation stores "JDB2" and starts the H5 setup. Later creations in the same process that
 * see "JDB2" close at once. startH5 turns on window hardware acceleration unless the device is on
 * a model or model-and-version blocklist.
 */
package elderen.jdbapp;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import io.dcloud.WebAppActivity;

import java.util.ArrayList;
import java.util.List;

public class MyPandoraEntryActivity extends WebAppActivity {
	public MyPandoraEntryActivity(){
		System.out.println("JDB==com.s361=======:start MyPandoraEntryActivity");
	}
	@Override
	public boolean isStreamAppMode() {
		return false;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, and this value alone decides whether this instance keeps
		// running.
		String is_mainac=((JDBApplication) this.getApplication()).getName();
		System.out.println("JDB==com.s361=======:MyPandoraEntryActivity.onCreate start:"+is_mainac);
		super.onCreate(savedInstanceState);

		if(is_mainac==null){
			//第一次启动程序
			((JDBApplication) this.getApplication()).setName("JDB2");
			startH5();
		}else{
			// The first launch always stores "JDB2", so any later instance in the same process
			// finishes immediately. The final branch runs only if something else set a different
			// name.
			if("JDB2".equals(is_mainac)){
				finish();
			}else{
				startH5();
			}
		}

	}


	public void startH5() {
		List<String[]> disabledHardwareAcceleratedList = new ArrayList<String[]>();
		/**
		 * 屏蔽硬件加速黑名单数组
		 * ["1", "X900"]：屏蔽机型X900
		 * ["2", "X900", "5.0.1"]：屏蔽机型X900的5.0.1版本
		 */
		disabledHardwareAcceleratedList.add(new String[]{
	            "1", "SCL-CL00", ""
	    });
		disabledHardwareAcceleratedList.add(new String[]{
	            "1", "S11t", ""
	    });
		disabledHardwareAcceleratedList.add(new String[]{
	            "1", "vivo S11t", ""
	    });
		disabledHardwareAcceleratedList.add(new String[]{
	            "1", "x500", ""
	    });
		disabledHardwareAcceleratedList.add(new String[]{
	            "1", "x800", ""
	    });
		disabledHardwareAcceleratedList.add(new String[]{
	            "1", "x900", ""
	    });
		disabledHardwareAcceleratedList.add(new String[]{
				"2", "x600", "5.0.1"
		});
		disabledHardwareAcceleratedList.add(new String[]{
				"1", "Redmi Note 3", ""
		});
		// Type "1" rows match the model alone and type "2" rows also need an equal Android
		// release, both ignoring case. A phone reporting "X900" matches ["1","x900",""]. "x600"
		// matches only on release 5.0.1.
		boolean disabled = false;
		String model = android.os.Build.MODEL;
		String version = android.os.Build.VERSION.RELEASE;
		for (String[] tempArray : disabledHardwareAcceleratedList) {
	         if (tempArray[0].equals("1") && tempArray[1].equalsIgnoreCase(model)) {
	             disabled = true;
	             break;
	         } else if (tempArray[0].equals("2") && tempArray[1].equalsIgnoreCase(model) && tempArray[2].equalsIgnoreCase(version)) {
	        	 disabled = true;
	             break;
	         }
	     }
		 // Listed devices keep the window's default acceleration setting, and only unlisted ones
		 // get the flag forced on.
		 if (!disabled) {
			 getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					 WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		 }

		System.out.println("JDB==com.s361=======:MyPandoraEntryActivity.onCreate end");
	}

}
