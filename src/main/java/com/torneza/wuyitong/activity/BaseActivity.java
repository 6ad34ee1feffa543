/*
 * Base screen for the app's activities: it registers each instance with the shared App object in
 * onCreate and unregisters it when the screen closes. It also offers shorthand helpers over
 * findViewById for reading and setting views, a custom centred toast, and navigation that passes
 * slide-animation resources to AnimationUtil before starting or finishing. The finish paths each
 * perform the App removal exactly once.
 */
package com.torneza.wuyitong.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.app.App;
import com.torneza.wuyitong.util.AnimationUtil;

public class BaseActivity extends NetworkActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) getApplication();
		app.add(this);
	}
	
	/**
	 * Returns an empty string, not null, when the package lookup fails or the manifest gives no
	 * version name.
	 */
	public String getAppVersionName(){
		String versionName = "";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				versionName = "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	@Override
	public void finish() {
		super.finish();
		app.remove(this);
	}



	protected View id(int id) {
		return findViewById(id);
	}


	
	/**
	 * Error and request codes are ignored; only the message is shown, under a fixed title.
	 */
	protected void processRequestError(int errorCode,int requestCode,String msg){
		msg("错误提示",msg);
	}
	
	protected void msg(String msg){
		msg("", msg);
	}

	protected void msg(String title, String content) {
		msg(title, content, 2500);
	}
	
	protected void image(int id,int resource){
		View v = id(id);
		if(v instanceof ImageView){
			ImageView iv = (ImageView) v;
			iv.setImageResource(resource);
		}
	}
	
	protected void visibility(int id,int visibility){
		View v = id(id);
		if(v != null ){
			v.setVisibility(visibility);
		}
	}

	/**
	 * Builds the toast from the custom toast layout, filling its title and message views, and
	 * centres it on screen; the shown length is always Toast.LENGTH_SHORT.
	 */
	protected void msg(String title, String content, long duration) {
		View layout = View.inflate(this, R.layout.toast, null);

		TextView txtTitle = (TextView) layout.findViewById(R.id.toast_title);
		txtTitle.setText(title);

		TextView txtContent = (TextView) layout.findViewById(R.id.toast_msg);
		txtContent.setText(content);
		
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

   /**
    * The id must resolve to a view in the current layout, because the result is used without a
    * null check.
    */
   protected void enable(int id,boolean isEnable){
	   View v = id(id);
	   v.setEnabled(isEnable);
   }
   protected boolean isEmpty(int id){
	   TextView v = (TextView) id(id);
		String s = v.getText().toString();
		return isEmpty(s);
   }
   
   /**
    * Whitespace-only text counts as empty, so "  " returns true.
    */
   protected boolean isEmpty(String str){
	   return str == null || str.trim().equals("");
   }
   
	protected void startLoadingAnimation(View v) {

		Animation anim = AnimationUtils.loadAnimation(this, R.anim.loading);
		v.startAnimation(anim);
	}

	protected void stopLoadingAnimation(View v) {
		v.clearAnimation();
	}

	protected void next(Intent intent,int requestCode){
		AnimationUtil.setLayout(R.anim.in_right2left, R.anim.out_right2left);
		startActivityForResult(intent, requestCode);
	}
	
	protected void next(Intent intent){
		AnimationUtil.setLayout(R.anim.in_right2left, R.anim.out_right2left);
		startActivity(intent);
	}
	
	
	protected void next(Class<Object> pageName){
		Intent intent = new Intent(this, pageName);
		AnimationUtil.setLayout(R.anim.in_right2left, R.anim.out_right2left);
		startActivity(intent);
	}
	
	protected void next(Class<Object> pageName,int requestCode){
		Intent intent = new Intent(this, pageName);
		AnimationUtil.setLayout(R.anim.in_right2left, R.anim.out_right2left);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Calls super.finish rather than the overridden finish, so App removal runs once here and not
	 * twice.
	 */
	protected void back(int resultCode,Intent data){
		AnimationUtil.setLayout(R.anim.out_left2right, R.anim.in_left2right);
		setResult(resultCode,data);
		super.finish();
		app.remove(this);
	}

	protected void back(int resultCode){
		AnimationUtil.setLayout(R.anim.out_left2right, R.anim.in_left2right);
		setResult(resultCode);
		super.finish();
		app.remove(this);
	}
	
	protected void back() {
		AnimationUtil.setLayout(R.anim.out_left2right, R.anim.in_left2right);
		super.finish();
		app.remove(this);
	}

	/**
	 * A null value clears the text; ids that are missing or not TextViews are silently ignored.
	 */
	protected void v(int id, String value) {
		View v = id(id);
		if (v instanceof TextView) {
			if (value == null) {
				((TextView) v).setText("");
			} else {
				((TextView) v).setText(value);
			}
		}
	}
	
	protected void v(int id, Spanned value) {
		View v = id(id);
		if (v instanceof TextView) {
			if (value == null) {
				((TextView) v).setText("");
			} else {
				((TextView) v).setText(value);
			}
		}
	}

	protected void value(int id, String value) {
		v(id, value);
	}

	protected void v(int id, int resource) {
		View v = id(id);
		if (v instanceof TextView) {
			((TextView) v).setText(resource);
		}
	}

	/**
	 * Returns an empty string when the view is missing or not a TextView; the EditText branch
	 * yields the same text as the TextView branch.
	 */
	protected String v(int id) {
		View v = id(id);
		String value = "";
		if (v instanceof EditText) {
			value = ((EditText) v).getText().toString();
		} else if (v instanceof TextView) {
			value = ((TextView) v).getText().toString();
		}
		return value;
	}

	
	/**
	 * Set in onCreate, so it is null until then.
	 */
	protected App app;
	
	/**
	 * Returns null when the application info has no meta-data bundle, the key is absent, or the
	 * package lookup fails.
	 */
	public String getMetaValue(String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				apiKey = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("BaseActivity", "error when get meta data", e);
		}
		return apiKey;
	}

}
