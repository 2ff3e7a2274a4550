/*
 * Starts a VPN connection once the system consent and the saved settings allow it. onCreate builds
 * the preference store, then handleLaunchIntent (for a main-action intent only) may clear the log
 * and calls requestVpnPermission. That method either shows the system consent screen or passes
 * RESULT_OK straight to onActivityResult. onActivityResult checks network, proxy, payload and SSH
 * server in that order and stops with a toast at the first failure. A missing SSH user or password
 * opens askForCredential, whose OK button runs the same checks again; a failed check, a started
 * VPN or a declined consent ends the activity.
 */
package com.prilavo.alamin;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.prilavo.alamin.activities.BaseActivity;
import com.prilavo.azvipnet.udp.R;

import unnamed.ErrorLogger;
import unnamed.NetworkChecker;
import unnamed.PreferenceStore;
import unnamed.StateLevel;
import unnamed.VpnStarter;

public class LaunchVpn extends BaseActivity implements DialogInterface.OnCancelListener {

	/**
	 * Request code for the VPN permission dialog
	 */
	private static final int VPN_PERMISSION_EVENT = 70;

	/**
	 * Created in onCreate before handleLaunchIntent runs; every check in onActivityResult reads
	 * through it, so it must be set before any launch path starts.
	 */
	public PreferenceStore config;
    /**
     * Taken from the launch intent extra; when true, the log window broadcast is skipped just
     * before the VPN starts.
     */
    public boolean showNoLogWindow = false;
	public String password;
    
    /**
     * VpnService.prepare returns null when consent is already held; in that case the result
     * handler is called directly, so both paths go through the same checks.
     */
    public final void requestVpnPermission(){
        	Intent vpnConsentIntent = VpnService.prepare(LaunchVpn.this);
    		if (vpnConsentIntent != null){
    			// The state is set to waiting before the consent screen appears, so the log shows
    			// why nothing is connecting yet.
    			ErrorLogger.updateState("USER_VPN_PERMISSION","",R.string.state_user_vpn_permission, StateLevel.LEVEL_WAITING_FOR_USER_INPUT);

    			try {
    		
    				startActivityForResult(vpnConsentIntent,VPN_PERMISSION_EVENT);
    			}catch(ActivityNotFoundException ane){
    			    // The system has no activity to grant VPN permission
                    ErrorLogger.logError(R.string.no_vpn_support_image);
                    // When no consent activity exists, the error is logged and the log window is
                    // asked for; this path does not call finish.
                    sendOpenLogsBroadcast();
    			}

    		}else{
    			// Permission already granted
    			onActivityResult(VPN_PERMISSION_EVENT, RESULT_OK, null);
    		}
	}
    
	/**
     * Asks the app to open the log window through a local broadcast.
     */
    public final void sendOpenLogsBroadcast() {
        // Local broadcasts stay inside this app's process, and only a receiver registered for this
        // exact action string gets the request.
        Intent intent = new Intent("com.prilavo.azvipnet.udp:openLogs");
        LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(this);
        broadcast.sendBroadcast(intent);

    }

	/**
	 * Only an ACTION_MAIN intent starts the flow; any other action leaves the activity open with
	 * nothing requested.
	 */
	public void handleLaunchIntent() {

		Intent intent = getIntent();

		if (Intent.ACTION_MAIN.equals(intent.getAction())) {

			if (config.shouldClearLogs())
				ErrorLogger.clearLog();

			// The extra defaults to false, so the log window opens unless the caller asks
			// otherwise.
			this.showNoLogWindow = intent.getBooleanExtra("com.prilavo.azvipnet.udp.showNoLogWindow", false);

			requestVpnPermission();

		}
		
	}

	@Override
	public void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);

		switch(request) {

			case VPN_PERMISSION_EVENT: {
				if(result == RESULT_OK){

					// The tunnel type and payload flag are read from these raw preferences, while
					// the string settings go through config.getString.
					SharedPreferences prefs = config.getPreferences();
					
					//verificar se a rede está desligada.
					if(!NetworkChecker.isNetworkAvailable(LaunchVpn.this)){
						ErrorLogger.updateState("USER_VPN_PASSWORD_CANCELLED","",R.string.state_user_vpn_password_cancelled, StateLevel.LEVEL_NOTCONNECTED);
						Toast.makeText(LaunchVpn.this, R.string.error_internet_off, Toast.LENGTH_SHORT).show();

					}else if(prefs.getInt("tunnelType", 1) == 2 && (config.getString("proxyRemoto").isEmpty() || (config.getString("proxyRemotoPorta")).isEmpty())){
						// Tunnel type 2 is the HTTP choice saved by TunnelActivity; it needs both
						// proxyRemoto and proxyRemotoPorta to be non-empty.
						ErrorLogger.updateState("USER_VPN_PASSWORD_CANCELLED","",R.string.state_user_vpn_password_cancelled, StateLevel.LEVEL_NOTCONNECTED);
						Toast.makeText(LaunchVpn.this, R.string.error_proxy_invalid, Toast.LENGTH_SHORT).show();

					}else if(!(prefs.getBoolean("usarDefaultPayload", true)) && (config.getString("proxyPayload").isEmpty())){
						// This check applies only in custom payload mode (usarDefaultPayload
						// false); with the default true it is skipped.
						ErrorLogger.updateState("USER_VPN_PASSWORD_CANCELLED","",R.string.state_user_vpn_password_cancelled, StateLevel.LEVEL_NOTCONNECTED);
						Toast.makeText(LaunchVpn.this, R.string.error_empty_payload, Toast.LENGTH_SHORT).show();

					//verificar se ssi numero da porkta e o dominio estao salvados no banco de dados.
					}else if((config.getString("sshServer").isEmpty() || (config.getString("sshPort")).isEmpty())){
						// An empty SSH server or port shows a toast and then opens the settings
						// screen, so the user can fill them in.
						ErrorLogger.updateState("USER_VPN_PASSWORD_CANCELLED","",R.string.state_user_vpn_password_cancelled, StateLevel.LEVEL_NOTCONNECTED);

					   Toast.makeText(LaunchVpn.this, R.string.error_empty_settings, Toast.LENGTH_SHORT).show();
					   
					   //abre a janela de SSH para o user configurar as definicoes do SSH
						
						Intent sshSettingsIntent =  new Intent();
						
						// The target is named by string from the package name, so the class must
						// exist at that path; the action openSSHScreen is passed for the target to
						// read.
						sshSettingsIntent.setComponent(new ComponentName(LaunchVpn.this, getPackageName()+ ".activities.ConfigGeralActivity"));
						sshSettingsIntent.setAction("openSSHScreen");
						sshSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						
						startActivity(sshSettingsIntent);
						
					}else{
						
						
						//Se a senha fora definida no perfil.
						if((config.getString("sshUser").isEmpty())){
							// A missing SSH user or password is asked for, and the checks run again
							// once it is given.
							ErrorLogger.updateState("USER_VPN_PASSWORD","",R.string.state_user_vpn_password, StateLevel.LEVEL_WAITING_FOR_USER_INPUT);
							// Returning here skips finish, so the activity stays alive to host the
							// prompt; its OK button reruns this whole method.
							askForCredential("sshUser");
							return;

						}else if ((config.getString("sshPass").isEmpty())) {
							
							// A non-empty password field lets the start go ahead even though
							// sshPass is empty in the store.
							if (this.password == null || this.password.isEmpty()) {
								
								ErrorLogger.updateState("USER_VPN_PASSWORD","",R.string.state_user_vpn_password, StateLevel.LEVEL_WAITING_FOR_USER_INPUT);
								askForCredential("sshPass");
								return;

							}else{
								if (!showNoLogWindow)
									sendOpenLogsBroadcast();
							}
						} else {
							if (!showNoLogWindow)
								sendOpenLogsBroadcast();
						}
						// Reached only with the SSH user and a password.
						VpnStarter.startVpn(this);
						
					}

				}else if(result == RESULT_CANCELED) {
					// The user declined the system consent screen.
					ErrorLogger.updateState("USER_VPN_PERMISSION_CANCELLED","",R.string.state_user_vpn_permission_cancelled, StateLevel.LEVEL_NOTCONNECTED);

					// On API 24 and above, an extra warning resource is logged as well.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
						ErrorLogger.logError(R.string.nought_alwayson_warning);
					
				}else{
					// Any other result code returns without finishing, which leaves the activity
					// open.
					return;
				}
				
				// Reached after any failed check, a VPN start, or a declined consent.
				finish();

				break;
			}
		}
	}

	/**
	 * Asks for the SSH user or password missing under key. OK stores it and runs the checks
	 * again; cancelling the prompt ends the launch through onCancel.
	 */
	private void askForCredential(final String key) {
		final EditText input = new EditText(this);
		// Only the password prompt masks its input.
		if (key.equals("sshPass"))
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(this)
				.setTitle(key.equals("sshPass") ? R.string.password : R.string.username)
				.setView(input)
				.setOnCancelListener(this)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Saved under the same key the checks test. An empty entry fails that
						// check again and reopens the prompt.
						config.getPreferences().edit().putString(key, input.getText().toString()).apply();
						onActivityResult(VPN_PERMISSION_EVENT, RESULT_OK, null);
					}
				})
				.show();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling either prompt marks the launch as cancelled and closes the activity without
		// starting the VPN.
		ErrorLogger.updateState("USER_VPN_PASSWORD_CANCELLED","",R.string.state_user_vpn_password_cancelled, StateLevel.LEVEL_NOTCONNECTED);

		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launchvpn);

		config = new PreferenceStore(this);
		// Must follow the config assignment, because the launch flow reads config immediately.
		handleLaunchIntent();

	
	}
}
