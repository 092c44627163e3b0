/*
 * Lets the user type a number and, when the query button is pressed, shows that number and its
 * location from findHomeLocation.getCityName, or a toast prompt when the field is empty.
 */
package com.android.HomeLocation;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class PhoneNumberHomeLocation extends Activity {
	private String phoneNumber = null;
	private String city = null;
	private findHomeLocation fhl;
	private TextView getNumber;
	private TextView getLocation;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// One finder is built per activity and reused for every query.
		fhl = new findHomeLocation(PhoneNumberHomeLocation.this);
		Button bt = (Button) findViewById(R.id.button_query);
		getNumber = (TextView) findViewById(R.id.text_get_number);
		getLocation = (TextView) findViewById(R.id.text_get_location);
		final EditText et = (EditText) findViewById(R.id.edit_text);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneNumber = et.getText().toString();
				// Only an empty field is rejected; whitespace or non-digit text still goes to the
				// lookup.
				if(phoneNumber.isEmpty()){
					Toast.makeText(PhoneNumberHomeLocation.this, R.string.input_query_number_toast, Toast.LENGTH_LONG).show();
				}else{
	
					city = fhl.getCityName(phoneNumber);
					getNumber.setText(phoneNumber);
					// The lookup's "unknown" marker is replaced by the localized R.string.unknown
					// text, and any other result is shown as returned.
					if(city.equals("unknown"))
						getLocation.setText(R.string.unknown);
					else
						getLocation.setText(city);
				}
					
			}
			
		});
		
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
}
