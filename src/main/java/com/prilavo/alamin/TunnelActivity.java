/*
 * Lets the user choose a tunnel type and whether to use a custom payload, and saves both to the
 * preferences that LaunchVpn checks before connecting. setupViews restores the radios, checkbox
 * and label from tunnelType and usarDefaultPayload. onClick unchecks the other radios by hand and
 * keeps the label in step. saveSettings writes the choice back, opens MainActivity and sends an
 * update broadcast. The stored codes are 1 for direct, 2 for HTTP, 4 for SlowDNS and 6 for SSL,
 * and the custom payload choice is stored inverted as usarDefaultPayload.
 */
package com.prilavo.alamin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prilavo.alamin.activities.BaseActivity;
import com.prilavo.alamin.view.MaterialButton;
import com.prilavo.azvipnet.udp.R;

import unnamed.PreferenceStore;

public class TunnelActivity extends BaseActivity implements View.OnClickListener {

    public Toolbar toolbar;

    /**
     * Each click handler unchecks the other three, so at most one should be checked when saving.
     */
    public RadioButton directRadio, httpRadio, sslRadio, slowDnsRadio;
    public MaterialButton saveButton;
    public CheckBox customPayloadCheck;
    public TextView tunnelTypeLabel;

    public PreferenceStore config;
    public SharedPreferences prefs;
        
    /**
     * The first checked radio, in this order, decides the code. If none is checked, tunnelType is
     * left as it was.
     */
    public final void saveSettings(){
		SharedPreferences.Editor editor = this.config.getPreferences().edit();
		
        	if(this.directRadio.isChecked()){
        		editor.putInt("tunnelType", 1);
        		
        	}else if(this.httpRadio.isChecked()){
        		editor.putInt("tunnelType", 2);
        		
        	}else if(this.sslRadio.isChecked()){
        		// SSL is stored as 6, not 3; setupViews and LaunchVpn compare against these exact
        		// numbers.
        		editor.putInt("tunnelType", 6);
        		
        	}else if(this.slowDnsRadio.isChecked()){
        		editor.putInt("tunnelType", 4);  
        	}
		
		// Stored inverted: a checked box saves usarDefaultPayload false.
		if(customPayloadCheck.isChecked()){
			editor.putBoolean("usarDefaultPayload", false);
			
		}else{
			editor.putBoolean("usarDefaultPayload", true);
			
		}
        	
		// apply updates the in-memory values at once and writes to disk in the background.
		editor.apply();

        	// finish is not called, so this screen stays on the back stack under MainActivity.
        	Intent saveSettings =  new Intent(this,MainActivity.class);
        	startActivity(saveSettings);        	

		MainActivity.sendUpdateBroadcast(this.getApplicationContext());
    }

    public final void setupViews() {

        tunnelTypeLabel = findViewById(R.id.tunneltypeTextView1);

        //tunnel type radios

        directRadio = findViewById(R.id.btnDirect);
        directRadio.setOnClickListener(this);

        httpRadio = findViewById(R.id.btnHTTP);
        httpRadio.setOnClickListener(this);

        sslRadio = findViewById(R.id.btnSSL);
        sslRadio.setOnClickListener(this);

        slowDnsRadio = findViewById(R.id.btnSlowDNS);
        slowDnsRadio.setOnClickListener(this);

        customPayloadCheck = findViewById(R.id.customPayload);
        customPayloadCheck.setOnClickListener(this);

        saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this);


        // With the defaults 1 and true, a fresh install shows Direct with the default payload.
        int tunnelType = prefs.getInt("tunnelType", 1);
        customPayloadCheck.setChecked(!prefs.getBoolean("usarDefaultPayload", true));

        // A stored value other than 1, 2, 4 or 6 matches no case, leaving all radios unchecked and
        // the label unchanged.
        switch (tunnelType) {
            case 1:
                directRadio.setChecked(true);
                httpRadio.setChecked(false);
                sslRadio.setChecked(false);
                slowDnsRadio.setChecked(false);
                customPayloadCheck.setEnabled(true);
                // For example, with a custom payload the label is the direct string followed by
                // the custom_payload1 suffix.
                tunnelTypeLabel.setText(prefs.getBoolean("usarDefaultPayload", true) ? getString(R.string.direct) : getString(R.string.direct)+getString(R.string.custom_payload1));
                break;
            case 2:
                httpRadio.setChecked(true);
                directRadio.setChecked(false);
                sslRadio.setChecked(false);
                slowDnsRadio.setChecked(false);
                customPayloadCheck.setEnabled(true);
                tunnelTypeLabel.setText(prefs.getBoolean("usarDefaultPayload", true) ? getString(R.string.http) : getString(R.string.http)+getString(R.string.custom_payload1));
                break;
            case 4:
                slowDnsRadio.setChecked(true);
                httpRadio.setChecked(false);
                sslRadio.setChecked(false);
                directRadio.setChecked(false);
                // SlowDNS disables and clears the payload box, so saving it stores
                // usarDefaultPayload true.
                customPayloadCheck.setEnabled(false);
                customPayloadCheck.setChecked(false);
                tunnelTypeLabel.setText(getString(R.string.slowdns));
                break;
            case 6:
                sslRadio.setChecked(true);
                httpRadio.setChecked(false);
                directRadio.setChecked(false);
                slowDnsRadio.setChecked(false);
                customPayloadCheck.setEnabled(true);
                // The SSL label never gets the custom payload suffix, even though the box stays
                // enabled.
                tunnelTypeLabel.setText(getString(R.string.ssl));
                break;
        }
    }

    @Override
    public void onClick(View view) {
    	String text;
    	
    	switch (view.getId()){
    	
    	// Only the direct and HTTP labels react to the checkbox; with SSL or SlowDNS selected, the
    	// label stays as it is.
    	case R.id.customPayload:
    		if (customPayloadCheck.isChecked()){
        		
        		if(directRadio.isChecked()){
        			text = getString(R.string.direct);
        			tunnelTypeLabel.setText(text + getString(R.string.custom_payload1));            			
        		}else if(httpRadio.isChecked()){
        			text = getString(R.string.http);
        			tunnelTypeLabel.setText(text + getString(R.string.custom_payload1));
        		}
        		
        	}else{
        		
        		if(directRadio.isChecked()){
        			tunnelTypeLabel.setText(getString(R.string.direct));
        		}else if(httpRadio.isChecked()){
        			tunnelTypeLabel.setText(getString(R.string.http));
        		}
        	}        	
    		break;
    		
    	case R.id.btnDirect:        		
        	
        	httpRadio.setChecked(false);
    		sslRadio.setChecked(false);
    		slowDnsRadio.setChecked(false);		
    		        			
    		customPayloadCheck.setEnabled(true);
    		
    		if(customPayloadCheck.isChecked()){
    			text = getString(R.string.direct);
    			tunnelTypeLabel.setText(text + getString(R.string.custom_payload1));
    			
    		}else{
    			tunnelTypeLabel.setText(getString(R.string.direct));
    			
    		}
        	
        	break;
        	
        case R.id.btnHTTP:        		
        			directRadio.setChecked(false);
        	 		sslRadio.setChecked(false);
        	 		slowDnsRadio.setChecked(false);		
        	 		
        	 		customPayloadCheck.setEnabled(true);
        	 		
        	 		if(customPayloadCheck.isChecked()){
        	 			text = getString(R.string.http);
        	 			tunnelTypeLabel.setText(text + getString(R.string.custom_payload1));
        	 			
        	 		}else{
        	 			tunnelTypeLabel.setText(getString(R.string.http));
        	 			
        	 		}
        	break;
        	
		case R.id.btnSSL:
			                	
               
                   httpRadio.setChecked(false);
                   directRadio.setChecked(false);
                   slowDnsRadio.setChecked(false);
                   customPayloadCheck.setEnabled(true);
                   // SSL forces custom payload on, so saving stores usarDefaultPayload false, and
                   // LaunchVpn then requires a non-empty proxyPayload.
                   customPayloadCheck.setChecked(true);
                   tunnelTypeLabel.setText(getString(R.string.ssl));

            break;
            
        case R.id.btnSlowDNS:
        	
        	httpRadio.setChecked(false);
    		sslRadio.setChecked(false);
    		directRadio.setChecked(false);  
    		customPayloadCheck.setEnabled(false);
    		// Clearing the box here matches what setupViews shows for a saved SlowDNS choice.
    		customPayloadCheck.setChecked(false);
    		tunnelTypeLabel.setText(getString(R.string.slowdns));
        	
        	break;
       
        case R.id.saveButton:
        	this.saveSettings();
        	break;
        	
    	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tunnel_type);


        config = new PreferenceStore(this);
        // setupViews reads this, so it must be assigned before setupViews is called.
        prefs= config.getPreferences();

        toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        // setSupportActionBar above makes the action bar available here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupViews();
    }
}
