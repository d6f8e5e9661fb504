/*
 * Full-screen capture screen that previews through a SurfaceView, takes a JPEG on the on-screen
 * button or the camera key, and returns a result intent to the caller. The surface callbacks own
 * the camera: surfaceCreated opens camera_id and starts the preview, surfaceChanged picks the
 * widest picture size, and surfaceDestroyed releases it; switchCamera reopens the other-facing
 * camera. Each picture is written as original.jpg in FileHelper's folder, and a down-sampled JPEG
 * copy gets a random name. The result intent carries both before the activity finishes. The fields
 * camera, degree and camera_direction are shared across these paths.
 */
package mycapture;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import elderen.jdbapp.FileHelper;

import com.s361.itsms.app.android.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * 拍照Activity
 * */
public class CaputreActivity extends Activity {
	private View layout;
	
	private Camera camera;
	/**
	 * Holds the parameters last applied by initCamera.
	 */
	private Camera.Parameters parameters = null;
	private ProgressDialog dialog;
	/**
	 * Replaced on each picture with a Bundle holding the raw JPEG bytes under "bytes".
	 */
	Bundle bundle = null;
	private String mJid;

	/**
	 * Changed only by switchCamera; surfaceCreated opens this camera again.
	 */
	int camera_id = 0;
	
	public String filePath;
	private boolean af;
	/**
	 * Written by getPreviewDegree and read by getCompressBitmap as the back camera's rotation.
	 */
	private int degree;				// 预览旋转角度

	
	/**
	 * Toggled by switchCamera. When it is front-facing, getCompressBitmap rotates by 270 whatever
	 * degree holds.
	 */
	public int camera_direction = Camera.CameraInfo.CAMERA_FACING_BACK;
	
	SurfaceView surfaceView;
    
	/**
	 * Created while the activity is constructed on the main thread, so messages run there. Message
	 * 0 dismisses the progress dialog after the finish call already queued before it.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
	    	Log.d(">>>>>Mhandler", "CaputreActivity");   
			if(msg.what ==0){
				dialog.dismiss();
			}
		}
	};
	
	/**
	 * Activity创建时调用此方法
	 * **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_caputre);
		
		layout = findViewById(R.id.buttonLayout);
		
		// This local hides the surfaceView field, so the field is left unassigned here.
		SurfaceView surfaceView = findViewById(R.id.surfaceView);
		//设置Surface不需要自己的缓冲区，由系统安排
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);//设置类型
        Display mDisplay = getWindowManager().getDefaultDisplay();
		int W = mDisplay.getWidth();
		int H = mDisplay.getHeight();
		surfaceView.setFocusable(true);
		// Fixes the surface buffer to the display's pixel size as read at creation time.
		surfaceView.getHolder().setFixedSize(W,H);
		//设置拍照时屏幕不自动熄灭
		surfaceView.getHolder().setKeepScreenOn(true);
		//holder为这个surface的接口，不能为空
		surfaceView.getHolder().addCallback(new SurfaceCallback());//为SurfaceView的句柄添加一个回调函数
	}

    /**
     * 拍照按钮
     * */
	public void btnOnclick(View v) {
		//按下按钮，拍照
		if(camera !=null){
			
			System.out.println("###");
			// Here the picture is taken whether or not focusing succeeded, unlike the camera-key
			// path, which requires success.
			camera.autoFocus(new Camera.AutoFocusCallback(){
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					camera.takePicture(null, null, new MyPictureCallback(CaputreActivity.this));			
				}
			});
		}
	}
	
    /**
     * 前后摄像头切换
     */
	public void switchCamera() {
		
		if(camera_direction == Camera.CameraInfo.CAMERA_FACING_BACK){
			camera_direction =  Camera.CameraInfo.CAMERA_FACING_FRONT;
		}else{
			camera_direction = Camera.CameraInfo.CAMERA_FACING_BACK;
		}
        int mNumberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        
        // Keeps the last index whose facing matches. If no camera matches, camera_id keeps its
        // previous value. For example, with back 0 and front 1, switching to front sets 1.
        for (int i = 0; i < mNumberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == camera_direction) {
            	camera_id = i;
            }
        }
		
		// The old camera must be released first, because opening a camera that is still held
		// fails.
		if(camera !=null){
			camera.stopPreview();
			camera.release();
		}

		try {
			camera = Camera.open(camera_id);
		} catch (RuntimeException e) {
			// Another app holds the camera: no camera is left open.
			camera = null;
			e.printStackTrace();
			return;
		}
        SurfaceView  surfaceView = findViewById(R.id.surfaceView);
        try {
			camera.setPreviewDisplay(surfaceView.getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
        // Orientation is recomputed on every switch, since the display may have rotated since the
        // surface was created.
        camera.setDisplayOrientation(getPreviewDegree(this));
        camera.startPreview();
	}

	public void switchButtonOnclick(View v) {
		switchCamera();
	}
	
	/**
	 * 取消按钮
	 */
	public void cancleClick(View v) {
		if (v.getId() == R.id.cancle) {
			if (camera != null) {
				camera.stopPreview();
			}
			// The dialog is shown and finish is requested; message 0, queued behind them,
			// dismisses the dialog.
			dialog = ProgressDialog.show(this, "处理中...", "正在退出...请稍候");
			dialog.show();
			finish();
			mHandler.sendEmptyMessage(0);
			 
		}
	}
	
	/**
	 * 生成随机文件名称
	 * **/
	public String generateRandomFilename() {
		Random rand = new Random();
		// A negative value is negated for the name. Integer.MIN_VALUE overflows on negation and
		// keeps its minus sign.
		int random = rand.nextInt();
		Calendar calCurrent = Calendar.getInstance();
		int intDay = calCurrent.get(Calendar.DATE);
		// Calendar.MONTH counts from 0, so 1 is added. Parts are not zero-padded: month 3, day 7
		// gives a prefix ending in "_3_7_".
		int intMonth = calCurrent.get(Calendar.MONTH) + 1;
		int intYear = calCurrent.get(Calendar.YEAR);
		String now = String.valueOf(intYear) 
				     + "_" + String.valueOf(intMonth) 
				     + "_" + String.valueOf(intDay) 
				     + "_";
		Log.e("Info","生成于今日的文件名前缀为："+now);
		return now + String.valueOf(((random > 0) ? random : (-1) * random))
				+ ".jpg";
	}
	
	/**
	 * 将拍下来的照片存放在SD卡中
	 * 
	 * @param data
	 * @throws IOException
	 */
	public String saveToSDCard(byte[] data) throws IOException {
		String path = "";
		// The fixed name means each capture overwrites the previous original.
		String filename ="original.jpg";
		FileHelper helper = new FileHelper();

		try {
			File jpgFile = new File(helper.FilePath,filename);
			FileOutputStream outputStream = new FileOutputStream(jpgFile);// 文件输出流
			try {
				outputStream.write(data); // 写入sd卡中
			} finally {
				outputStream.close(); // 关闭输出流
			}
			// On an IOException the error is printed and "" is returned, so callers must treat an
			// empty path as failure.
			path = jpgFile.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
        
	}

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Any touch-down starts autofocus with no callback, so touching focuses but never shoots.
        if (event.getAction() == MotionEvent.ACTION_DOWN && camera != null)
        {
            camera.autoFocus(null); // 自动对焦
            af = true;
        }
        return true;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_CAMERA:
	      if (camera != null) {
	        // Requiring a repeat count of 0 means holding the camera key triggers only one
	        // capture.
	        if (event.getRepeatCount() == 0) {
	        	camera.autoFocus(new Camera.AutoFocusCallback(){
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						if(success){
							camera.takePicture(null, null, new MyPictureCallback(CaputreActivity.this));
						}
					}});
	        }
	      }
	      break;
	    default:
	      break;
	    }
	    // Passing every key to super keeps default handling, such as back closing the activity.
	    return super.onKeyDown(keyCode, event);
	  }
	
	/**
	 * 取得当前预览角度
	 * @param activity
	 * @return
	 */
	public int getPreviewDegree(Activity activity) {
		// 获得手机的方向
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		// Maps display rotation to preview rotation: 0 gives 90, 90 gives 0, 180 gives 270 and 270
		// gives 180. Any other value leaves 0. The result is also stored in degree.
		degree = 0;
		// 根据手机的方向计算相机预览画面应该旋转的角度
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 90;
			break;
		case Surface.ROTATION_90:
			degree = 0;
			break;
		case Surface.ROTATION_180:
			degree = 270;
			break;
		case Surface.ROTATION_270:
			degree = 180;
			break;
		default:
			break;
		}
		return degree;
	}
	
	/**
	 * 从SD卡上取得图片
	 */
	public Bitmap getCompressBitmap(String filePath) {	
		   // 拍摄方向调整
        int rotate = degree;
        if (camera_direction == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            // 前置摄像头和后置的反向正好相反
            rotate = 270;
        }   
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the dimensions into options and returns no bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		
		// Targets 480 by 800. The second decode then uses RGB_565, at two bytes per pixel, to cut
		// memory.
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// 通过这个bitmap获取图片
		bitmap = BitmapFactory.decodeFile(filePath, options);
		// 按拍摄方向旋转图片
        if (rotate > 0)
        {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotate);
            // After the second decode, outWidth and outHeight hold the decoded, sampled size, so
            // the crop spans the whole bitmap.
            Bitmap rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
            // 如果发生旋转
            if (rotaBitmap != null)
            {
                bitmap.recycle(); // 删除对原始位图的引用
                bitmap = rotaBitmap;
            }
        }
		return bitmap;
	}
	 /**
     * 计算缩放比
     * 
     * @param options
     *            BitmapFactory.Options
     * @param reqWidth
     *            int
     * @param reqHeight
     *            int
     * @return int
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        
        // A 3000-wide, 4000-high photo gives heightRatio round(4000/800)=5 and widthRatio
        // round(3000/480)=round(6.25)=6, so inSampleSize is 5. An image within both limits keeps
        // 1.
        if (height > reqHeight || width > reqWidth) {
            
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            
            // Choose the smaller ratio as inSampleSize value
            inSampleSize = (heightRatio < widthRatio) ? heightRatio : widthRatio;
        }
        
        return inSampleSize;
    }
    
   // 获得存储卡的路径  
    public String getExternDir(){
	   try{
		   String filePath =  Environment.getExternalStorageDirectory()
		        + "/"
		        + "myCapture";
		   File file = new File(filePath);
		   if (!file.exists()){
			   // mkdir creates only the last directory, so the call does nothing if the parent is
			   // missing.
			   file.mkdir();
		   }
		   return filePath ;
	   }catch(Exception e){
		   e.printStackTrace();
		    return "";
	   }	   
	   
    }    
    /**
	 * 
	 * 实现拍照时的回调方法
	 */
	private final class MyPictureCallback implements Camera.PictureCallback {
				/**
				 * Always the enclosing activity, since only this class creates the callback,
				 * passing itself.
				 */
				CaputreActivity caputreActivity;
				  public MyPictureCallback(CaputreActivity activity) {
					    caputreActivity = activity;
					  }
		/**
		 * 当拍照功能发生
		 * data 包含所有相片的数据
		 * @param data
		 * @param camera
		 */
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {		
			try {
				bundle = new Bundle();
				bundle.putByteArray("bytes", data); //将图片字节数据保存在bundle当中，实现数据交换
				// The original is saved first, then a resized copy; once the copy is written,
				// saveCompressBitmp sets the result before finish so the caller receives it.
				String path = saveToSDCard(data); // 将照片保存到SD卡中
				// Writes the resized copy and sets the result intent before finish below, so the
				// caller receives it. If the original save failed, the path is "" and resize
				// fails, so no result is set.
				saveCompressBitmp(path);
				camera.stopPreview();
				dialog = ProgressDialog.show(caputreActivity, "处理中...", "正在处理...请稍候");
				dialog.show();
				camera.stopPreview();
				caputreActivity.finish();
				// The dialog stays up only until this message runs after the finish request.
				mHandler.sendEmptyMessage(0);
				
				
			} catch (Exception e) {			
				e.printStackTrace();
			}
		}
	}

	/**
	 * 实现预览时的回调方法
	 * 
	 */
	private final class SurfaceCallback implements SurfaceHolder.Callback {

		/**
		 * 当Surface的状态（大小和格式）发生变化的时候会调用该函数
		 */
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// surfaceCreated may have failed to open the camera, leaving it null.
			if (camera == null) {
				return;
			}

		    camera.autoFocus(new Camera.AutoFocusCallback(){  
	 		        @Override  
	 		        public void onAutoFocus(boolean success, Camera camera) {  
	 		            if(success){  
	 		                camera.cancelAutoFocus();
	 		            }  
	 		        }  
	 		    });  
			initCamera(width, height);
		}

		private void initCamera(int width, int height) {

			parameters = camera.getParameters();
			//设置相片的输出格式
			parameters.setPictureFormat(ImageFormat.JPEG); 
			List<Camera.Size> cameraSupportSizes = parameters.getSupportedPictureSizes();
			int tmpCameraWidth = 0,tmpCameraHeight = 0;
			// Picks the widest supported size; on equal widths the first listed wins. For example,
			// 4000x3000 listed before 4000x2250 is kept. The surface's width and height play no
			// part.
			for(int i = 0;i<cameraSupportSizes.size();i++){
				Camera.Size tmpPictureSize = cameraSupportSizes.get(i);
				if(tmpPictureSize.width > tmpCameraWidth){
					tmpCameraWidth = tmpPictureSize.width;
					tmpCameraHeight = tmpPictureSize.height;
				}
			}
			
			parameters.setPictureSize(tmpCameraWidth, tmpCameraHeight);
			
			// Cancels the focus just started in surfaceChanged before the parameters are applied.
			camera.cancelAutoFocus();
			parameters.setJpegQuality(100);
			camera.setParameters(parameters);
		}

		/**
		 * 当Surface第一次创建后会立即调用该函数。
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// Opens the camera that switchCamera last chose, the first one at start.
				camera = Camera.open(camera_id); // 打开摄像头			
				camera.setPreviewDisplay(holder); // 通过surfaceview显示取景画面			
				camera.setDisplayOrientation(getPreviewDegree(CaputreActivity.this));
				camera.startPreview(); // 开始预览
				Toast.makeText(getApplicationContext(), "触摸调焦", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "无法打开摄像头", Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * 若SurfaceView不可见时，Surface被摧毁，在surface消失前我们应该停止绘图的线程。
		 */
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Releasing here frees the camera for switchCamera, surfaceCreated and other apps, and
			// setting null stops later calls on a released camera.
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}	
	}

	public String saveCompressBitmp(String srcPath) {
		
		String name = generateRandomFilename();//获得文件名称	
		FileHelper helper = new FileHelper();
		String mPhotoPath =  helper.FilePath;

		// Downscales toward a width of 1500. On failure it returns "" and sets no result, so the
		// caller gets RESULT_CANCELED.
		if (!resize(srcPath, mPhotoPath+name, 1500)) {
			return "";
		}
        Intent intent = new Intent();
        // "path" is the original full-size file, not the copy; "name" holds the copy's file name
        // in the same folder. NjsHello reads "path".
        intent.putExtra("path",srcPath);
        intent.putExtra("name", name);
        setResult(RESULT_OK,intent);
        Toast.makeText(getApplicationContext(), "拍照成功", Toast.LENGTH_LONG).show();
		
		return mPhotoPath+name;
	}
	/**
	 * 对图片进行缩小处理
	 * @param filePath
	 * @param toFilePath
	 * @param imgWidth
	 * @return
	 */
	public boolean resize(String filePath, String toFilePath, int imgWidth) {
	  BitmapFactory.Options options = new BitmapFactory.Options();
	  options.inJustDecodeBounds = true;
	  BitmapFactory.decodeFile(filePath, options);
	  // Rounds the scale up: width 4000 gives 2.67, so 3, and the decoder uses the power of two
	  // below it, 2, for 2000 wide. Width 3000 gives exactly 2. If the bounds decode failed, the
	  // width is 0, so the sample size is 0 and is treated as 1.
	  float scale = (float) options.outWidth / (float) imgWidth;
	  int intScale;
	  if (scale - (int) scale > 0) {
	    intScale = ((int) scale) + 1;
	  } else {
	    intScale = (int) scale;
	  }
	  options.inJustDecodeBounds = false;
	  options.inSampleSize = intScale;
	  // If decoding fails, srcBitmap is null. compress then throws inside the try, leaving an
	  // empty output file, and the method returns false.
	  Bitmap srcBitmap = BitmapFactory.decodeFile(filePath, options);
	  try {
	    BufferedOutputStream outStream = new BufferedOutputStream(
	        new FileOutputStream(new File(toFilePath)));
	    try {
	      // Quality 50 trades detail for a smaller upload-sized file.
	      srcBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
	    } finally {
	      outStream.close();
	    }
	  } catch (Exception ex) {
	    return false;
	  }
	  try {
	    // A failed recycle is ignored because the file is already written.
	    srcBitmap.recycle();
	  } catch (Exception ex) {
	    // 回收失败不影响结果
	  }
	  return true;
	}
}
