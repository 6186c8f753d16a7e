/*
 * Runs a camera barcode scan and turns each decoded text into a server request whose outcome is
 * reported back through ScanChannel. onResume calls startScan, which opens the camera at once when
 * the preview surface already exists, or otherwise waits for surfaceCreated. Opening creates the
 * CaptureActivityHandler, and the stopScan call in onPause quits it and closes the driver. A
 * result handed to handleDecode, text typed into the input dialog and text passed in the "decode"
 * extra all end in parseLink. A successful parse sends status 1 and finishes, a failed one shows a
 * message and resumes scanning unless the input dialog is visible, and cancelling sends status 0.
 */
package net.zalrodor.erecharge.avtivity.demo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import api.ApiErrors;
import api.ScanApi;

import camera.CameraManager;

import channel.ScanChannel;

import decoding.CaptureActivityHandler;
import decoding.InactivityTimer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import androidx.fragment.app.FragmentTransaction;

import org.jetbrains.annotations.NotNull;

import net.zalrodor.erecharge.QR.view.ViewfinderView;
import net.zalrodor.erecharge.R;
import net.zalrodor.erecharge.bean.BaseResponse;
import net.zalrodor.erecharge.bean.ParseLinkVO;

import ui.ScanInputDialogFragment;
import ui.ToastUtils;

import util.ErrorReporter;
import util.NetworkUtils;

import widget.LoadingDialogs;

public class ScanWindow extends FragmentActivity implements
		SurfaceHolder.Callback {

	public static final String WX_CODE_SID_URL = "http://scan.example/wxmp/view/wxCode.ac?sId";
	public static final String WX_CODE_URL = "http://scan.example/wxmp/view/wxCode.ac?";
	/**
	 * Request code for the location settings screen opened from showLocationSettingsDialog.
	 */
	public static final int REQUEST_LOCATION_SETTINGS = 100;


	// 扫描成功后的震动
	public boolean vibrate;
	// 闪光灯状态 - 是否开启
	public boolean flashOn = false;

	public TextView noticeText;
	public TextView inputText;
	public RelativeLayout bottomLayout;

	// 播放提示音频
	public MediaPlayer mediaPlayer;
	public boolean playBeep;
	public static final float BEEP_VOLUME = 0.10f;
	public static final long VIBRATE_DURATION = 200L;
	public String lastLink;

	// 扫面输入dialog
	public ScanInputDialogFragment inputDialog;

	public FrameLayout mScanLayout;

	/**
	 * Built on the first tap of the input text and reused, unchanged, for every later tap.
	 */
	public HashMap<String, Object> trackParams;
	/**
	 * Shared by the success and cancel paths; each overwrites status, code and message before
	 * sending.
	 */
	public HashMap<String, Object> statusParams;
	public final static String FLAG_POINT_KEY = "flagPoint";

	// 扫描框上边距
	public int frameTop = 94;
	// 扫描框边长
	public int frameSize = 422;
	// 扫描线边长
	public int lineSize = frameSize;
	public int mFL = 444;
	public int mLR = 60;
	public int mFR = 54;
	public int mBW = 720;
	public int mBH = 1135;
	public int mDW = 720;
	public int mSW = 640;
	public int mSH = 960;
	public int mGW = 466;
	public int mGH = 440;
	public int mRR = 200;
	public int mFW = 160;
	public int mFH = 175;
	public int mDM = 544;
	public int mEM = 654;
	public int mDWd = 608;
	public int mDHd = 340;
	public int mDX = 540;
	public int mDY = 542;
	// 扫描失败文案的宽高
	public int noticeWidth = 547;
	public int noticeHeight = 99;
	// 底部布局相对扫描框的间距
	public int bottomMargin = 80;
	public TextView tipText;// scan_tip_text
	public ScaleAnimation lineAnimation;
	public ImageView scanLine;
	public ImageView scanFrame;
	/**
	 * True between surfaceCreated and surfaceDestroyed; startScan uses it to choose between
	 * opening the camera now and waiting for the callback.
	 */
	public boolean hasSurface;
	public Vector<BarcodeFormat> decodeFormats;
	public String characterSet;
	public ImageView resultImage;
	public InactivityTimer inactivityTimer;
	public ImageView exitButton;
	public ImageView flashIcon;
	public Button actionButton;
	public Dialog loadingDialog;
	public View hideBackground;
	public HashMap<String, String> linkParams;
	public Context context;
	public Boolean isWebData;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanwindow);

		// Must run before any CameraManager.get() call, which startScan makes through openCamera
		// in onResume.
		CameraManager.init(this);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		context = this;

		resultImage = findViewById(R.id.myIV);
		exitButton = findViewById(R.id.iv_scan_exit);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelScan();
			}
		});
		scanLine = findViewById(R.id.scan_line);
		scanFrame = findViewById(R.id.scan_frame);
		tipText = findViewById(R.id.scan_tip_text);
		noticeText = findViewById(R.id.tv_scan_not);
		flashIcon = findViewById(R.id.iv_scan_icon);
		flashIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flashOn) {
					flashIcon.setImageResource(R.drawable.scan_light1);
				} else {
					flashIcon.setImageResource(R.drawable.scan_light2);
				}
				// The icon is chosen from the old state, the camera is reopened with the new
				// state, and only then is the flag flipped; when the flash was on, scan_light1 is
				// shown and the camera reopens without flash.
				switchFlash(!flashOn);
				flashOn = !flashOn;
			}
		});

		inputText = findViewById(R.id.scan_input_show);
		// Same id as inputText, so both fields refer to one view, and hiding actionButton in
		// web-data mode hides the input trigger.
		actionButton = findViewById(R.id.scan_input_show);
		inputText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInputDialog();
				if(trackParams==null) {
					trackParams = new HashMap<>();
					trackParams.put("name", "trackPoint");
					HashMap<String, Object> data = new HashMap<>();
					data.put("pointName", "button_scan_input");
					trackParams.put("data", data);
				}
				// The tracking event is sent on every tap, not only the first.
				ScanChannel.getInstance().getEventSink().send(trackParams);
			}
		});
		mScanLayout = findViewById(R.id.fl_scan_image);
		hideBackground = findViewById(R.id.view_hide_scan_bg);
		bottomLayout = findViewById(R.id.rl_scan_bottom);
		// 部分文字变色
		String string = tipText.getText().toString();
 			SpannableStringBuilder style = new SpannableStringBuilder(string);
		// Colours from index 4 to the end, so the tip text needs at least 4 characters; for a
		// 10-character text, characters 4 to 9 take the highlight colour.
		style.setSpan(
				new ForegroundColorSpan(Color.parseColor("#FFAA00")),
				4,
				string.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tipText.setText(style);
		// Created once and reused by every parseLink call; onDestroy dismisses it.
		loadingDialog = LoadingDialogs.create(this, null, true, null);
		// Needs the views found above.
		adjustLayout();
		// Stretches the line vertically from 0 to 1.02 of its height over 2 s; 50 repeats means 51
		// runs, about 102 s, and setFillAfter keeps the final state.
		lineAnimation = new ScaleAnimation(1f,
				1f, 0f, 1.02f);
		lineAnimation.setDuration(2000);
		lineAnimation.setRepeatCount(50);
		lineAnimation.setFillAfter(true);
		scanLine.startAnimation(lineAnimation);
		linkParams = new HashMap<>();
		statusParams = new HashMap<>();
		// A text passed in goes to parseLink before the camera is opened, since startScan runs
		// later, in onResume.
		String deco = getIntent().getStringExtra("decode");
		if (!TextUtils.isEmpty(deco)) {
			handleDecodeText(deco);
		}
		isWebData = getIntent().getBooleanExtra("web_data", false);
		// isWebData is a boxed Boolean unboxed here; the extra defaults to false.
		if (isWebData) {
			tipText.setVisibility(View.GONE);
			actionButton.setVisibility(View.GONE);
		}
	}

	private void handleDecodeText(String string) {
		parseLink(string);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (inactivityTimer != null) {
			inactivityTimer.shutdown();
		}
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onResume: the camera is closed while paused and reopened on return.
		stopScan();
	}

	@Override
	public void onResume() {
		super.onResume();
		startScan();
	}

	@Override
	public void onBackPressed() {
		// Back reports a cancel (status 0) and finishes, instead of the default behaviour.
		cancelScan();
	}

	// 获取镂空ViewFinderView
	public ViewfinderView getViewfinderView() {
		// Looks the view up on each call and caches it in viewfinderView for drawViewfinder.
		viewfinderView = findViewById(R.id.viewfinder_view);
		return viewfinderView;
	}

	// 获取扫描surface
	public SurfaceView getSurfaceView() {
		return findViewById(R.id.preview_view);
	}

	// 动态改变属性
	public void adjustLayout() {
		// Multiplies the size fields in place, so each call compounds the scale; the width is read
		// in pixels from the default display.
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int screenWidth = outMetrics.widthPixels;
		// Compound assignments truncate. For example, a width of 1080 gives scale 1.5, so frameTop
		// becomes 141 and frameSize becomes 633.
		if (screenWidth != 720) {
			float scale = screenWidth / 720.0F;
			frameTop *= scale;
			frameSize *= scale;
			lineSize *= scale;
			mFL *= scale;
			mLR *= scale;
			mFR *= scale;
			mGW *= scale;
			mGH *= scale;
			mSW *= scale;
			mSH *= scale;
			mRR *= scale;
			mFW *= scale;
			mFH *= scale;
			mDM *= scale;
			mEM *= scale;
			mDW *= scale;
			mBH *= scale;
			noticeWidth *= scale;
			noticeHeight *= scale;
			mDWd *= scale;
			mDHd *= scale;
			mDY *= scale;
			mBW *= scale;
		}
		// 扫描框
		FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) scanFrame
				.getLayoutParams();
		// Frame and line are squares with a top margin of frameTop; at 720 width, 422 by 422 at
		// 94.
		frameParams.height = frameParams.width = frameSize;
		frameParams.setMargins(0, frameTop, 0, 0);
		FrameLayout.LayoutParams lineParams = (FrameLayout.LayoutParams) scanLine
				.getLayoutParams();
		lineParams.height = lineParams.width = lineSize;
		lineParams.setMargins(0, frameTop, 0, 0);
		// 调整扫描失败文案位置
		RelativeLayout.LayoutParams noticeParams = (RelativeLayout.LayoutParams) noticeText
				.getLayoutParams();
		noticeParams.width = noticeWidth;
		noticeParams.height = noticeHeight;
		// frameSize / 2 is integer division. At 720 width: 94 / 1.5 + 211 ≈ 273.67, which is cast to
		// 273.
		noticeParams.setMargins(0, (int) (frameTop / 1.5 + frameSize / 2), 0, 0);
		noticeText.setLayoutParams(noticeParams);
		// 底部布局
		RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomLayout
				.getLayoutParams();
		// frameTop is counted twice. At 720 width: 80 + 94 + 94 + 422 = 690.
		bottomParams.setMargins(0, bottomMargin + frameTop + frameTop + frameSize, 0, 0);
	}

	// 扫描完成后的回调结果处理
	public void handleDecode(Result rawResult, Bitmap barcode) {
		// Resets the inactivity timer, gives sound and vibration feedback and stops the scan line
		// before the text is sent to parseLink.
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();// 声音和震动
		if (scanLine.getAnimation() != null) {
			scanLine.clearAnimation();
		}
		parseLink(rawResult.getText());
	}

	/**
	 * 初始化提示音
	 */
	private void initBeepSound() {
		// Builds the player only once; nothing happens when the ringer mode turned playBeep off,
		// and on an IOException the player is released and left null, so no beep plays.
		if (playBeep && mediaPlayer == null) {
			// Play on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(completionListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The descriptor is closed once setDataSource has it.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	private void showLocationSettingsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("打开定位开关");
		builder.setMessage("无法正常定位，请进入系统设置中打开开关，并允许示例应用使用定位服务。");
		// Opens the system location settings with REQUEST_LOCATION_SETTINGS; the cancel button
		// only closes the dialog.
		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {


				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void playBeepSoundAndVibrate() {
		// 播放提示音
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		// 震动
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getApplicationContext()
					.getSystemService(VIBRATOR_SERVICE);
			// Vibrates for VIBRATE_DURATION, 200 ms.
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	public final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds so the next start plays the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	private void startScan() {
		SurfaceView surfaceView = getSurfaceView();
		viewfinderView = getViewfinderView();
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// Activity was paused but not stopped,
			// so the surface still exists.
			// Therefore surfaceCreated() won't be called,
			// so init the camera here.
			openCamera(surfaceHolder, false);
		} else {
			// Install the callback and wait for surfaceCreated() to
			// init the camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		// Recomputed on each resume: any ringer mode other than normal, such as silent or vibrate,
		// turns the beep off.
		playBeep = true;
		AudioManager audioService = (AudioManager) getApplicationContext()
				.getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}

		// 初始化各种声音
		initBeepSound();
		// Vibration is turned on whenever scanning starts.
		vibrate = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a second callback from opening the camera again.
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder, false);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The callback is removed here, so the next startScan adds it again and waits for a new
		// surface.
		hasSurface = false;
		holder.removeCallback(this);
	}

	private void setScanning(boolean show) {
		// true restarts the line animation and reopens the camera through startScan; false stops
		// both.
		if (show) {
			scanLine.startAnimation(lineAnimation);
			startScan();
		} else {
			scanLine.clearAnimation();
			stopScan();
		}
	}

	private void parseLink(String url) {
		// Without a network nothing is sent, and decoding resumes on the camera that is open.
		if(!NetworkUtils.isAvailable(true, null)) {
			// While the input dialog is showing, scanning stays paused for it.
			if(inputDialog == null || !inputDialog.isVisible()) {
				scanLine.startAnimation(lineAnimation);
				restartPreview();
			}
			return;
		}
		loadingDialog.show();
		// Empty or null text shows and dismisses the loading dialog, sends nothing and does not
		// restart the preview.
		if (TextUtils.isEmpty(url) || url.equals("")) {
			loadingDialog.dismiss();
			return;
		}
		// linkParams is reused, and the link key is overwritten on each call.
		linkParams.put("link", url);
		ScanApi.parseLink(linkParams, new Callback<BaseResponse<ParseLinkVO>>() {
			@Override
			public void onResponse(@NotNull Call<BaseResponse<ParseLinkVO>> call, @NotNull Response<BaseResponse<ParseLinkVO>> response) {

                // The camera is closed as soon as the server answers; an answer without data is
                // handled as a failed call.
                stopScan();// 连接到服务器后就可以关闭摄像头了
				BaseResponse<ParseLinkVO> body = response.body();

				if(body==null) {
					onFailure(call, new HttpException(response));
					return;
				}

                ParseLinkVO data = body.getData();
                if(data==null) {
                	onFailure(call, new IllegalStateException("No data in the answer"));
                	return;
                }
                // Status 0 is success: status 1 and the connector id are sent and the activity
                // finishes, leaving the loading dialog for onDestroy to dismiss.
                if(data.getSuccStat()==0) {
                	statusParams.put("status", 1);
					statusParams.put("code", String.valueOf(data.getConnectorId()));
					statusParams.put("message", data.getFailReasonMsg());
					ScanChannel.getInstance().getResultSink().send(statusParams);
                	finish();

                }else if(data.getSuccStat()==1) {
                	if(loadingDialog != null) {
						loadingDialog.dismiss();
					}
					ToastUtils.show(data.getFailReasonMsg());
					if(inputDialog == null || !inputDialog.isVisible()) {
						// Since stopScan has run, setScanning(true) reopens the camera, or waits
						// for the surface, before restartPreview asks the new handler to decode
						// again.
						setScanning(true);//扫描失败，动画继续
						restartPreview();
					}
				}
			}

			@Override
			public void onFailure(@NotNull Call<BaseResponse<ParseLinkVO>> call, @NotNull Throwable t) {
				// Also reached from onResponse when the body or its data is missing.
				if(loadingDialog != null) {
					loadingDialog.dismiss();
				}
				ToastUtils.show(t.toString());
				// The failure is shown as text and reported with a description from ApiErrors.
				ErrorReporter.report(ApiErrors.describe(t),t);
				if(inputDialog == null || !inputDialog.isVisible()) {
					setScanning(true);//扫描失败，动画继续
					restartPreview();
				}

			}

		});
	}

	public void stopScan() {
		// The handler is quit before the driver is closed, and nulling it makes later stopScan,
		// restartPreview and switchFlash calls skip this step.
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
			CameraManager.get().closeDriver();
		}

		// If the surface has not been created yet, the callback is removed so a late
		// surfaceCreated does not open the camera while paused.
		if (!hasSurface) {
			SurfaceView surfaceView = findViewById(R.id.preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
	}

	public void restartPreview() {
		// Does nothing while the camera is closed.
		if (captureHandler != null) {
			captureHandler.restartPreviewAndDecode();
		}
	}

	private void cancelScan() {
		// Cancel sends status 0 with an empty code and message.
		statusParams.put("status", 0);
		statusParams.put("code", "");
		statusParams.put("message", "");
		ScanChannel.getInstance().getResultSink().send(statusParams);
		finish();
	}

	// 关闭并以新的闪光灯状态重新打开摄像头
	public void switchFlash(boolean flash) {
		SurfaceHolder surfaceHolder = getSurfaceView().getHolder();
		// The camera may already be closed, or have failed to open.
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
			CameraManager.get().closeDriver();
		}
		// The camera reopens with the new flash state; if opening fails, openCamera shows the
		// error and no handler exists.
		openCamera(surfaceHolder, flash);
	}

	private void openCamera(SurfaceHolder surfaceHolder, boolean flash) {
		try {
			// If opening fails, the error is shown and captureHandler stays null, so stopScan and
			// restartPreview then do nothing.
			CameraManager.get().openDriver(surfaceHolder, flash);
		} catch (Exception e) {
			ToastUtils.show(e.toString());
			ErrorReporter.report("Camera failed to open", e);
			return;
		}
		// A handler is created only when none exists; after stopScan or switchFlash it is null, so
		// each reopen gets a new one.
		if (captureHandler == null) {
			captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	public CaptureActivityHandler getHandler() {
		return captureHandler;
	}

	public void drawViewfinder() {
		if (viewfinderView == null) {
			viewfinderView = getViewfinderView();
		}
		// Clearing the result bitmap returns the view to its scanning animation.
		viewfinderView.clearResultBitmap();
	}

	public void showResultImage(Bitmap bitmap) {
		resultImage.setImageBitmap(bitmap);
		resultImage.setVisibility(View.VISIBLE);
	}


	public void showInputDialog() {
		// Scanning is stopped before the dialog shows, and while it is visible, failed parses do
		// not restart scanning.
		setScanning(false);
		inputDialog = ScanInputDialogFragment.newInstance(DialogFragment.STYLE_NO_TITLE);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		inputDialog
				.setOnInputListener(new ScanInputDialogFragment.OnInputListener() {
					@Override
					public void onCodeInput(String qrCode) {
						// Typed codes take the same path as scanned ones.
						parseLink(qrCode);
					}

					@Override
					public void onResumeScan() {
						setScanning(true);
					}

					@Override
					public void onExit() {
						cancelScan();
					}

					@Override
					public void onDismiss() {
						// Nulling the field lets later parseLink failures resume scanning again.
						inputDialog.release();
						inputDialog = null;
					}
				});
		inputDialog.show(transaction, "ScanInputDialogFragment");

	}

	public ViewfinderView viewfinderView;
	/**
	 * Non-null only while the camera is open through openCamera; getHandler hands it out.
	 */
	public CaptureActivityHandler captureHandler;
}
