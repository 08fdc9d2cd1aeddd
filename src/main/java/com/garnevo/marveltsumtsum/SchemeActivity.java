/*
 * Entry point for VIEW links. On each resume it registers referral sources and passes the link's
 * query string, or "" if there is none, to AppActivity. It then starts AppActivity and finishes
 * itself.
 */
package com.garnevo.marveltsumtsum;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.mobileapptracker.MobileAppTracker;

import org.cocos2dx.cpp.AppActivity;

public class SchemeActivity extends Activity {

	
	@Override
	public void onResume() {
		super.onResume();
		
		MobileAppTracker.getInstance().setReferralSources(this);
		
		Intent intent = getIntent();
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {

			Uri data = intent.getData();
			Log.d("query","query_check");
			// When the intent has no URI, the stored query is left untouched.
			if(data != null) {
				String queryParam = data.getQuery();
				if(queryParam != null) {
					AppActivity.setQuery(queryParam);
				} else {
					AppActivity.setQuery("");
				}
			}
			
			// Clearing the data means a later onResume on the same intent does not set the query
			// again.
			intent.setData(null);
		}
		
		Intent nextIntent = new Intent(this, AppActivity.class);
		startActivity(nextIntent);
		finish();
	}
}
