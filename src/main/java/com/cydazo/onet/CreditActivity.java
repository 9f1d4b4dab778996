package com.cydazo.onet;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class CreditActivity extends BaseActivity {
	private Button mBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features and flags must be set before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.credit);
		//tampilan versi
		try {
			// Flag 0 asks for no extra package data, since only versionName is read. If the lookup
			// fails, the catch leaves the version view with whatever text the layout gives it.
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			TextView versi = (TextView) findViewById(R.id.versi);
			versi.setText("Version " + pinfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {}

		mBack = (Button) findViewById(R.id.backCredit);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {                   
				// Finishing returns to whichever screen started this one.
				finish();
			}
		});

		//rate app
        Button rateApp = (Button) findViewById(R.id.rateApp);
        rateApp.setOnClickListener(new View.OnClickListener(){                 
               @Override
               public void onClick(View v) {
                     // getPackageName makes the link point to this installed app's own listing.
                     startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
               }
                });
        //find app
        Button findApp = (Button) findViewById(R.id.findApp);
        findApp.setOnClickListener(new View.OnClickListener(){                 
			@Override
			public void onClick(View v) {
			      	 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:%22Example+Games+Studio%22")));
			}
		 });
	}
}
