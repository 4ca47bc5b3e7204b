/*
 * Shows a captioned image in a zoomable view inside a dialog-styled screen. The image is decoded
 * from the file path in the "urlimg" extra, the caption comes from the "label" extra, and the
 * button closes the screen. On resume, unless the return comes from within the app's own screens,
 * it rechecks the user's connection when one was recorded. It also sends parameters to MobPlus,
 * including the user's email only when the device is connected.
 */
package com.emc.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.language.AppUtils;
import app.update.ConnexionCheck;

import com.emc.BaseActivityStatus;
import com.emc.customViews.ZommingImageView;

public class IconoActivity extends BaseActivityStatus {

	public ZommingImageView zoomImageView;
	public Bitmap bitmap;
	
	@Override
	public void onContentChanged(){
		// The view is looked up again each time the content view is set, so the field matches the
		// current layout.
		zoomImageView = (ZommingImageView)findViewById(R.id.urlimg);
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.icono_dialog);
		
	        String ruta = getIntent().getExtras().getString("urlimg");
	        String label = getIntent().getExtras().getString("label");
	        
	        ((TextView)findViewById(R.id.icono_text)).setText(label);
	        // BitmapFactory returns null for a missing or undecodable file, which leaves the view
	        // empty instead of crashing.
	        bitmap = BitmapFactory.decodeFile(ruta);
	        
	        zoomImageView = (ZommingImageView) findViewById(R.id.urlimg);
	        zoomImageView.setImageBitmap(bitmap);
	
	        Button but = (Button) findViewById(R.id.icono_boton);
	        but.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IconoActivity.this.finish();
					}
				});
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Removing the drawable drops the view's reference to the decoded bitmap when the screen
		// is destroyed.
		zoomImageView.setImageDrawable(null);
		zoomImageView = null;		       
	}
	
	@Override
    public void onResume() {
        super.onResume();
        
        // The check runs only if a last connection is recorded and the screen was not resumed from
        // another screen of the app.
        if(!AppUtils.getLastUserConnexion(getApplicationContext()).equals("") && !fromOwnActivity){
            Handler customhandler = new Handler();
            ConnexionCheck mchecking = new ConnexionCheck(getApplicationContext(), this, null,null, "", null, customhandler, false);
            mchecking.checkConnexion();
        }
        
        if(!fromOwnActivity){
            if(AppUtils.getConnectedState(getApplicationContext())){
            	 AppUtils.sendParamsToMobPlus(getApplicationContext(), AppUtils.usermail);
            }else{                  	   
            	 AppUtils.sendParamsToMobPlus(getApplicationContext(), null);
            }
        }
    }
}
