/*
 * Runs the main screen of a tunnel client: it builds the views, restores the protocol and server
 * choices from shared preferences, starts or stops the tunnel through TunnelControl and LaunchVpn,
 * and keeps the start button and status text in step with ErrorLogger's running state. The server
 * list comes from a config file in the app's files directory. fetchServerConfig refreshes that
 * file over Volley, and loadLocalConfig reads it back for getServerArray, getServerVersion and the
 * spinner. verifyAccountStatus checks the account against a remote endpoint and may hand off to
 * showExpired or showAccountExpired. ErrorLogger status callbacks reach this activity only between
 * onResume and onPause.
 */
package com.prilavo.alamin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.kyleduo.switchbutton.SwitchButton;
import com.prilavo.alamin.activities.BaseActivity;
import com.prilavo.alamin.activities.ConfigExportFileActivity;
import com.prilavo.alamin.activities.ConfigGeralActivity;
import com.prilavo.alamin.activities.ConfigImportFileActivity;
import com.prilavo.azvipnet.udp.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountWatcher;
import unnamed.AppInfo;
import unnamed.ClearConfigDialog;
import unnamed.ConfigDecoder;
import unnamed.CrashHandler;
import unnamed.ErrorLogger;
import unnamed.ExitDialog;
import unnamed.LicenseChecker;
import unnamed.LogAdapter;
import unnamed.PreferenceStore;
import unnamed.ProxyDialog;
import unnamed.ServerAdapter;
import unnamed.ServerConfig;
import unnamed.SettingsFile;
import unnamed.SslDialog;
import unnamed.StateLevel;
import unnamed.StringDecoder;
import unnamed.ThemeManager;
import unnamed.TunnelControl;

/**
 * The activity is its own listener for drawer events, view clicks, ErrorLogger status, dialog
 * buttons and AccountWatcher callbacks. Most public fields are view references that initViews and
 * the setup methods fill in during onCreate, so they are null until then.
 */
public class MainActivity extends BaseActivity implements DrawerLayout.DrawerListener, View.OnClickListener,
        ErrorLogger.StatusListener, DialogInterface.OnClickListener, AccountWatcher.Listener {
    public Toolbar toolbar;
    public LinearLayout mainLayout;
    /**
     * Default shared preferences, set in onCreate. This store holds the chosen protocol index, the
     * spinner position and the login flag, while most other settings are read and written through
     * config.getPreferences().
     */
    public SharedPreferences prefs;
    /**
     * Wraps the tunnel settings. It is created first in onCreate because initViews and
     * updateStatusView read it straight away.
     */
    public PreferenceStore config;
    public DrawerLayout drawerLayout;
    public Button startVPNB;
    public CheckBox tunnelWholeDeviceCheck;
    /**
     * Rebuilt on every setupServerSpinner call. Its item at position 0 is the default entry that
     * loadServers adds ahead of the configured servers.
     */
    public Spinner serverSpin;
    /**
     * The spinner's backing list. It is replaced, not cleared, on each rebuild, so an older
     * adapter never sees later additions.
     */
    public ArrayList<JSONObject> serverArray;
    public ServerAdapter serverAdapter;

    public TextView slowdnsText;
    public CardView tunnelCard;

    public TextView proxyText;


    public View proxyLayout;


    public TextInputEditText payloadEdit;


    /**
     * Created in onCreate, so it posts to the main thread. onServiceStatus uses it to run
     * updateStatusView there.
     */
    public Handler handler;


    public CardView connectionCard;

    public CardView msgCard;
    public TextView msgTextView;

    public RecyclerView logRV;
    public LogAdapter logAdapter;
    public View sslLayout;

    /**
     * Assigned only in onCreateOptionsMenu, so this and folderMenuItem stay null until the options
     * menu has been created.
     */
    public MenuItem settingsMenuItem;
    public MenuItem folderMenuItem;

    /**
     * On API 33 and above, requests the permission with request code 1212 when it is not already
     * granted. On older versions it does nothing, and once granted it makes no request. Both
     * rationale branches call requestPermissions.
     */
    public final void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, StringDecoder.decode(-154095286367322L)) != PackageManager.PERMISSION_GRANTED) {

                if (shouldShowRequestPermissionRationale(StringDecoder.decode(-154258495124570L))) {
                    ActivityCompat.requestPermissions(this, new String[]{StringDecoder.decode(-154421703881818L)}, 1212);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{StringDecoder.decode(-155684424266842L)}, 1212);
                }
            }
        }
    }
    /**
     * Registered with LocalBroadcastManager in onCreate for two actions and unregistered in
     * onDestroy. The first action refreshes the status view. The second slides open the log drawer
     * on the end edge unless it is already open.
     */
    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // An intent sent without an action would otherwise throw on the equals calls below.
            if(action == null) return;

            if(action.equals(StringDecoder.decode(-142679263294554L))) {
                updateStatusView();
            }else if(action.equals(StringDecoder.decode(-142735097869402L))) {
                if (!drawerLayout.isDrawerOpen(GravityCompat.END)) {
                    drawerLayout.openDrawer(GravityCompat.END);
                }
            }

        }
    };

    // Decoded once at class load; the results are not used.
    static {
        StringDecoder.decode(-155847633024090L);
        StringDecoder.decode(-155903467598938L);
        StringDecoder.decode(-156019431715930L);
        StringDecoder.decode(-156049496487002L);
    }


    /**
     * Wired to the about item in the drawer. The positive button stops a running tunnel and then
     * ends the whole process with System.exit(1). The neutral button only dismisses the dialog.
     * The negative button opens the system screen built by openVpnSettings.
     */
    public final void showClearAndExitDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setMessage(StringDecoder.decode(-154649337148506L));
        dialogBuilder.setPositiveButton(StringDecoder.decode(-154795366036570L),new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The tunnel is stopped before the exit so that the process does not die while a
                // tunnel is still marked as running.
                if (ErrorLogger.isRunning()) {
                    TunnelControl.stop(MainActivity.this);
                }
                System.exit(1);
            }});
        dialogBuilder.setNeutralButton(StringDecoder.decode(-154808250938458L),new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){}
        });
        dialogBuilder.setNegativeButton(StringDecoder.decode(-154846905644122L),new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                openVpnSettings();
            }});
        dialogBuilder.show();
    }

    /**
     * Assigns drawerLayout, which onBackPressed, statusReceiver, startTunnel and the menu use, so
     * it must run before any of them. The package info from AppInfo can be null, and the version
     * fields are read only when it is not.
     */
    public void setupVersionInfo(Toolbar toolbar) {
        drawerLayout = findViewById(R.id.drawerLayoutMain);

        PackageInfo pInfo = AppInfo.getPackageInfo(this);

        if (pInfo != null) {
            String appVersionName = pInfo.versionName;
            int appVersionCode = pInfo.versionCode;
            String.format(StringDecoder.decode(-144843926811738L), appVersionName, appVersionCode);
        }
    }



    /**
     * Binds the main views and their click handlers, using this activity as the shared
     * OnClickListener. onCreate calls it before updateStatusView, which reads msgCard,
     * msgTextView, proxyText, proxyLayout, connectionCard, slowdnsText and tunnelWholeDeviceCheck
     * from here.
     */
    public final void initViews() {



        toolbar = findViewById(R.id.toolbar_main);
        setupVersionInfo(toolbar);
        setSupportActionBar(toolbar);

        setupLog();

        tunnelWholeDeviceCheck = findViewById(R.id.tunnelWholeDevice);
        // The listener is attached before the stored value is restored below. If that value
        // differs from the checkbox's initial state, the restore runs the listener once and writes
        // the value straight back.
        tunnelWholeDeviceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                String key;
                SharedPreferences.Editor pref = config.getPreferences().edit();
                // The key is chosen by the new state, so checking and unchecking write to
                // different preference entries.
                if (checked) {
                    key = StringDecoder.decode(-141291988857946L);
                }else{
                    key = StringDecoder.decode(-141322053629018L);
                }

                pref.putBoolean(key, checked).apply();
            }
        });
        // A missing preference counts as checked, so the box starts ticked on a fresh install.
        tunnelWholeDeviceCheck.setChecked(config.getPreferences().getBoolean(StringDecoder.decode(-142241176630362L),true));



        mainLayout = findViewById(R.id.activity_mainLinearLayout);

        startVPNB = findViewById(R.id.activity_starterButtonMain);

        startVPNB.setOnClickListener(this);

        msgCard = findViewById(R.id.activitymainCardView1);
        msgTextView = findViewById(R.id.activity_mainMensagemConfigTextView);


        tunnelCard = findViewById(R.id.tunnelCardView);
        tunnelCard.setOnClickListener(this);

        slowdnsText = findViewById(R.id.activitymainTextView1);

        connectionCard =  findViewById(R.id.connection_cardView);

        proxyText = findViewById(R.id.proxyText);
        payloadEdit = findViewById(R.id.payloadEdit);
        View payloadLayout = findViewById(R.id.payloadLayout);

        proxyLayout = findViewById(R.id.proxyLayout);
        proxyLayout.setOnClickListener(this);

        sslLayout = findViewById(R.id.sslLayout);
        sslLayout.setOnClickListener(this);

        TextView sslText = findViewById(R.id.sslText);



    }

    /**
     * Synchronized so that two callers cannot build and apply edits at the same time. It runs on
     * resume, on destroy, and before the start button and the proxy and SSL dialogs act. The
     * payload text is saved only when the first flag is false and the second flag is explicitly
     * false; an unset second flag defaults to true and skips the save. Both fixed pairs are
     * rewritten on every call, and apply() commits them asynchronously.
     */
    public final synchronized void savePreferences() {
        SharedPreferences prefs = config.getPreferences();
        SharedPreferences.Editor edit = prefs.edit();

        if (!prefs.getBoolean(StringDecoder.decode(-142288421270618L), false))
        {
            if ((this.payloadEdit != null) && (!prefs.getBoolean(StringDecoder.decode(-142344255845466L), true)))
            {
                if (mainLayout != null) {
                    // Moves focus to the main layout before the payload text is read.
                    mainLayout.requestFocus();
                }
                edit.putString(StringDecoder.decode(-143533961786458L), this.payloadEdit.getText().toString());
            }
        }

        edit.putString(StringDecoder.decode(-143581206426714L), StringDecoder.decode(-143624156099674L));

        edit.putString(StringDecoder.decode(-143667105772634L), StringDecoder.decode(-143701465511002L));

        edit.apply();
    }



    /**
     * Gives the same LinearLayoutManager to the LogAdapter and the RecyclerView, so the adapter
     * can scroll the list it is shown in. It then asks the adapter to scroll to the end.
     */
    public void setupLog() {
        LinearLayoutManager logLM = new LinearLayoutManager(this);
        logAdapter = new LogAdapter(logLM,this);
        logRV =  findViewById(R.id.recyclerLog);
        logRV.setAdapter(logAdapter);
        logRV.setLayoutManager(logLM);
        logAdapter.scrollToBottom();
    }

    /**
     * Refreshes everything that depends on tunnel state and settings. It first updates the start
     * button, then decides the message card and the proxy row. The message card shows only when
     * the message flag is set and the stored message is non-empty. The proxy row shows fixed text
     * and stays disabled when its lock flag is on. Otherwise it is clickable only while the tunnel
     * is stopped, and its label depends on the tunnel type. The connection card is always hidden
     * and the label is reset to the slowdns string.
     */
    public final void updateStatusView() {
        SharedPreferences config = this.config.getPreferences();
        SharedPreferences.Editor vpnPrefsEdit = config.edit();



        vpnPrefsEdit.putInt(StringDecoder.decode(-143731530282074L), 4);

        boolean running = ErrorLogger.isRunning();


        // Runs first so the button label, status text and the enabled states of the spinner and
        // checkbox match ErrorLogger before the rest of the screen is updated.
        updateStatusButton(this.startVPNB, this);


        boolean usarazonproxy = config.getBoolean(StringDecoder.decode(-143770184987738L), false);
        String prefTunnelType = this.config.getString(StringDecoder.decode(-143843199431770L));
        String proxyMsg = StringDecoder.decode(-143894739039322L);
        // Defaults to hidden; only the branch below that finds a non-empty message makes the card
        // visible.
        int msgVisibility = View.GONE;

        if(config.getBoolean(StringDecoder.decode(-143890444072026L), false)) {

            String msg = (this.config.getString(StringDecoder.decode(-143963458516058L)));

            if(!msg.isEmpty()) {
                // Substitutes one substring throughout the stored message before it is rendered as
                // HTML further down.
                proxyMsg = msg.replace(StringDecoder.decode(-144019293090906L), StringDecoder.decode(-144027883025498L));
                msgVisibility = View.VISIBLE;
            }

            String urlping = this.config.getString(StringDecoder.decode(-142954141201498L));

            if(!(urlping.isEmpty())){
                String urlpong = this.config.getString(StringDecoder.decode(-143005680809050L));
                urlpong.isEmpty();
            }
        }



        CharSequence msgspanned;
        // An empty message gets fixed text instead of going through Html.fromHtml.
        if (proxyMsg.isEmpty())
            msgspanned = StringDecoder.decode(-143087285187674L);
        else
            msgspanned = Html.fromHtml(proxyMsg);


        msgTextView.setText(msgspanned);
        msgCard.setVisibility(msgVisibility);


        String tunnelType = this.config.getString(StringDecoder.decode(-143082990220378L));
        tunnelType.equals(StringDecoder.decode(-143134529827930L));

        boolean enabled = config.getBoolean(StringDecoder.decode(-143160299631706L), false);

        if(enabled) {
            proxyText.setText(StringDecoder.decode(-143233314075738L));
            proxyLayout.setEnabled(false);
        }else {
            // While the tunnel runs, the proxy row cannot be tapped, which matches the state check
            // in onClick.
            proxyLayout.setEnabled(!running);

            // One tunnel type shows the squid string resource. Any other type is formatted
            // together with a second stored setting.
            if (prefTunnelType.equals(StringDecoder.decode(-143302033552474L))) {

                proxyText.setText(R.string.squid);



            }else {
                proxyText.setText(String.format(StringDecoder.decode(-143297738585178L), prefTunnelType, this.config.getString(StringDecoder.decode(-143323508388954L))));

            }
        }






        // Hidden unconditionally on every refresh, whatever the tunnel state.
        connectionCard.setVisibility(View.GONE);
        slowdnsText.setText(getString(R.string.slowdns));




    }

    /**
     * Takes the part of the date string before the first separator, splits it into year, month and
     * day, and returns a formatted whole-day count from now. For example, parts 2030, 5 and 10
     * become set(2030, 4, 10), which is 10 May 2030, because Calendar months start at zero. Fields
     * not set, such as the time of day, come from the current time. Long division truncates toward
     * zero, so partial days are dropped and past dates give zero or a negative count. Malformed
     * input throws NumberFormatException or ArrayIndexOutOfBoundsException.
     */
    public final String daysUntilExpiry(String expiryDateString) {
        String date = expiryDateString.split(StringDecoder.decode(-153253472777306L))[0];
        String[] date_parts = date.split(StringDecoder.decode(-153262062711898L));

        Calendar expiry = Calendar.getInstance();

        expiry.set(Integer.valueOf(date_parts[0]),Integer.valueOf(date_parts[1])-1,Integer.valueOf(date_parts[2]));

        Calendar now = Calendar.getInstance();
        long difference = expiry.getTimeInMillis() - now.getTimeInMillis();

        return String.format(StringDecoder.decode(-153270652646490L), difference / DateUtils.DAY_IN_MILLIS);

    }

    /**
     * Status messages can arrive off the main thread, so the check is moved onto the UI thread;
     * showExpired updates views and starts an activity. Only messages that contain the marker
     * string have any effect.
     */
    @Override
    public void onTunnelMessage(final String message) {
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                if (message.contains(StringDecoder.decode(-141369298269274L))) {
                    showExpired(StringDecoder.decode(-141472377484378L));
                }
            }});
    }

    /**
     * Parses the server config as JSON after passing it through ConfigDecoder. It reads the stored
     * file when one exists and falls back to the built-in text otherwise. Any read, decode or
     * parse failure returns null. getServerArray and getServerVersion call it each time, so the
     * file is reread on every call.
     */
    public JSONObject loadLocalConfig() {
        File file = new File(getFilesDir(), StringDecoder.decode(-148224066073690L));
        try {

            if(file.exists()) {
                String content = readStream(new FileInputStream(file));
                return new JSONObject(ConfigDecoder.decode(content));
            }else{
                String content = StringDecoder.decode(-148262720779354L);
                return new JSONObject(ConfigDecoder.decode(content));
            }
        }
        catch(Exception ignored) { }
        return null;
    }

    /**
     * Called from AccountWatcher. Both network checks are started from the UI thread: a config
     * fetch that shows the "no update" toast, and an account check.
     */
    @Override
    public void onSessionRefresh() {
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                fetchServerConfig(false);
                verifyAccountStatus();
            }
        });
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset)
    {

    }

    @Override
    public void onDrawerOpened(View drawerView) {}

    @Override
    public void onDrawerClosed(View drawerView) {}

    /**
     * Returns the first server whose identifying field equals that of the spinner's current item,
     * or null if none matches. It throws a NullPointerException when the config cannot be read,
     * because getServerArray then returns null. A JSONException propagates if either object lacks
     * the field.
     */
    public final JSONObject getSelectedServer() throws JSONException {
        JSONArray servers = getServerArray();
        for (int i = 0; i < servers.length(); i++) {
            JSONObject srv = servers.getJSONObject(i);
            JSONObject selected = (JSONObject) this.serverSpin.getSelectedItem();
            if (srv.getString(StringDecoder.decode(-146570503664730L)).equals(selected.getString(StringDecoder.decode(-146600568435802L)))) {
                return srv;
            }
        }
        return null;
    }

    @Override
    public void onDrawerStateChanged(int newState) {}

    /**
     * Any failure, including a null config, returns the fallback string instead of throwing, so
     * the version label can always be set.
     */
    public String getServerVersion() {
        try {
            return loadLocalConfig().getString(StringDecoder.decode(-151891968144474L));
        } catch(Exception e) {
            return StringDecoder.decode(-151926327882842L);
        }
    }

    /**
     * Returns null whenever the config or its server array cannot be read. Callers that index into
     * the result without checking will then throw.
     */
    public JSONArray getServerArray() {
        try {
            return loadLocalConfig().getJSONArray(StringDecoder.decode(-152673652192346L));
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * Adds a fixed default entry first, so spinner position 0 never holds a configured server;
     * launchVpn treats that position as a request for a random server. If the server array is
     * null, the loop's NullPointerException is swallowed and the list holds only the default
     * entry. The adapter is notified after each added server.
     */
    public void loadServers() {
        try {
            JSONObject defaultOpt = new JSONObject();
            defaultOpt.put(StringDecoder.decode(-146613453337690L),StringDecoder.decode(-146643518108762L));
            defaultOpt.put(StringDecoder.decode(-146716532552794L),StringDecoder.decode(-146746597323866L));
            defaultOpt.put(StringDecoder.decode(-146768072160346L), StringDecoder.decode(-147914828428378L));
            defaultOpt.put(StringDecoder.decode(-147936303264858L),StringDecoder.decode(-148017907643482L));
            defaultOpt.put(StringDecoder.decode(-148013612676186L),StringDecoder.decode(-148043677447258L));
            defaultOpt.put(StringDecoder.decode(-148039382479962L), 1);
            defaultOpt.put(StringDecoder.decode(-148073742218330L), 2);
            // The last two values are byte sizes: 192 × 1024 = 196,608 and 480 × 1024 = 491,520.
            defaultOpt.put(StringDecoder.decode(-148116691891290L), 192 * 1024);
            defaultOpt.put(StringDecoder.decode(-148176821433434L), 480 * 1024);
            serverArray.add(defaultOpt);
            JSONArray servers = getServerArray();
            for (int i = 0; i < servers.length(); i++) {
                serverArray.add(servers.getJSONObject(i));
                serverAdapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {}
    }

    /**
     * On confirmation it stops a running tunnel, clears the flag in the default preferences, opens
     * LoginActivity and finishes this activity, so back does not return here. Cancel does nothing.
     */
    public void showLogoutDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(StringDecoder.decode(-151934917817434L));
        dialogBuilder.setPositiveButton(StringDecoder.decode(-152089536640090L),new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                // logout
                if (ErrorLogger.isRunning()) {
                    TunnelControl.stop(MainActivity.this);
                }
                // apply() writes asynchronously, but the in-memory preferences already show the
                // new value to LoginActivity when it starts.
                prefs.edit().putBoolean(StringDecoder.decode(-140819542455386L), false).apply();
                startActivity(new Intent(MainActivity.this,LoginActivity.class));
                finish();
            }});
        dialogBuilder.setNegativeButton(StringDecoder.decode(-152093831607386L),new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){}});
        dialogBuilder.show();
    }

    /**
     * Starts the system activity named by the action and category. FLAG_ACTIVITY_NEW_TASK replaces
     * any flags already on the intent.
     */
    public void openVpnSettings() {
        Intent intent = new Intent(StringDecoder.decode(-154876970415194L));
        intent.addCategory(StringDecoder.decode(-155001524466778L));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Stops a running tunnel, shows fixed expiry text, clears the flag in the default preferences
     * and opens LoginActivity with a short toast. Unlike the logout paths, it does not finish this
     * activity, so MainActivity stays on the back stack under the login screen.
     */
    public void showExpired(String msgText) {
        if (ErrorLogger.isRunning()) {
            TunnelControl.stop(this);
        }
        ((TextView) findViewById(R.id.showExpiryDate)).setText(StringDecoder.decode(-153335077155930L));
        prefs.edit().putBoolean(StringDecoder.decode(-154503308260442L), false).apply();
        Toast.makeText(getApplicationContext(), StringDecoder.decode(-154537667998810L), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Every status callback posts a full updateStatusView to the main-thread handler. After that,
     * the switch only decides whether exit stays false.
     */
    @Override
    public void onServiceStatus(String status, String runningText, final int runningCode, StateLevel level, Intent data) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                updateStatusView();
            }
        });


        boolean exit = false;
        // The switch is on the string's hash, and equals then confirms the match, because
        // different strings can share a hash. A hash match whose equals check fails falls through
        // into default, as does any other status.
        switch (status.hashCode()) {

            case -2087582999:
                if (status.equals(StringDecoder.decode(-144049357861978L))) {

                    break;
                }

            default:
                exit = true;
        }
        if (!exit) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1000);
        }
    }




    /**
     * Parse errors from daysUntilExpiry propagate to the caller. verifyAccountStatus catches and
     * ignores them, which leaves the label unchanged.
     */
    public void showExpiryDate(String expiryDate) {
        ((TextView) findViewById(R.id.showExpiryDate)).setText(StringDecoder.decode(-152939940164698L)+this.daysUntilExpiry(expiryDate));
    }

    /**
     * Reads the whole stream in chunks of up to 1024 chars, using the platform default charset,
     * until read returns -1 at the end. try-with-resources closes the reader, and with it the
     * stream. An error part way through is swallowed, so the caller gets whatever was read before
     * it, possibly an empty string.
     */
    public String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        try (Reader r = new BufferedReader(new InputStreamReader(is))) {
            char[] buffer = new char[1024];
            int len;
            while ((len = r.read(buffer, 0, buffer.length)) > 0) {
                sb.append(buffer, 0, len);
            }
        } catch (Exception ignored) { }
        return sb.toString();
    }

    /**
     * Downloads the remote server config and replaces the local file only when the download is
     * newer. quiet only suppresses the "no update" toast; the success toast always shows. Each
     * call creates its own RequestQueue. While the tunnel runs, requests go through
     * ProxyUrlConnector instead of the default stack.
     */
    public final void fetchServerConfig(final boolean quiet) {
        String url = StringDecoder.decode(-152708011930714L);



        RequestQueue httpRequest_q = Volley.newRequestQueue(this);
        if (ErrorLogger.isRunning()) {
            httpRequest_q = Volley.newRequestQueue(this,new ProxyUrlConnector());
        }

        // httpRequest_q may be reassigned above, so it is not effectively final. This final copy
        // is what the anonymous listeners capture.
        final RequestQueue httpRequest_q_bkp = httpRequest_q;
        StringRequest httpR = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response == null) {
                    return;
                }
                // An empty body skips the update but still reaches the cache clear below. A null
                // body returns before it.
                if (!response.isEmpty()) {
                    try {
                        File file = new File(getFilesDir(), StringDecoder.decode(-141575456699482L));
                        JSONObject serverConfig = new JSONObject(ConfigDecoder.decode(response));
                        String newServerVersion = serverConfig.getString(StringDecoder.decode(-141614111405146L));
                        JSONObject localConfig = loadLocalConfig();
                        // The file is written only when the remote version is strictly newer, or
                        // when the local config can't be read. The raw, still encoded response is
                        // stored, because loadLocalConfig decodes what it reads. Any failure here
                        // is swallowed; one before the write leaves the old file in place.
                        if (localConfig == null || isNewerVersion(newServerVersion,localConfig.getString(StringDecoder.decode(-141648471143514L)))) {
                            try (OutputStream os = new FileOutputStream(file)) {
                                os.write(response.getBytes());
                                os.flush();
                            }
                            Toast.makeText(MainActivity.this, StringDecoder.decode(-141682830881882L),Toast.LENGTH_SHORT).show();
                            ((TextView) findViewById(R.id.servertextVersion)).setText(getServerVersion());
                            setupServerSpinner();
                        }else if (!quiet) {
                            Toast.makeText(MainActivity.this, StringDecoder.decode(-141773025195098L),Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ignored) {}
                }
                // The cache is cleared after success and after failure, so the next fetch goes
                // back to the network rather than to a cached reply.
                httpRequest_q_bkp.getCache().clear();
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        httpRequest_q_bkp.getCache().clear();
                    }
                });

        httpRequest_q.add(httpR);
    }

    /**
     * Compares version strings part by part after splitting on the separator. It skips the leading
     * parts that are equal as strings and compares the first differing pair numerically. For
     * example, [1,2,10] against [1,2,9] stops at index 2, and 10 > 9 gives true. If one list is a
     * prefix of the other, the longer one is newer: [1,2,0] beats [1,2], but [1,2] against [1,2,0]
     * gives false. Parts such as 01 and 1 differ as strings but compare equal as numbers, giving
     * false. A non-numeric differing part throws NumberFormatException.
     */
    public final boolean isNewerVersion(String newServerVersion, String currServerVersion) {
        String[] newParts = newServerVersion.split(StringDecoder.decode(-151866198340698L));
        String[] currParts = currServerVersion.split(StringDecoder.decode(-151870493307994L));

        int i = 0;
        while (i < newParts.length && i < currParts.length &&
                newParts[i].equals(currParts[i])) {
            i++;
        }
        if (i < newParts.length && i < currParts.length) {
            return Integer.signum(
                    Integer.valueOf(newParts[i]).compareTo(Integer.valueOf(currParts[i]))) > 0;
        } else {
            return Integer.signum(newParts.length - currParts.length) > 0;
        }
    }

    /**
     * Back first closes the log drawer if it is open; only with the drawer closed does it ask to
     * leave, through ExitDialog.
     */
    @Override
    public void onBackPressed() {
        if(drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }else {
            ExitDialog dialog = new ExitDialog(this);
            dialog.show(getSupportFragmentManager(), StringDecoder.decode(-146884036277338L));
        }
    }

    /**
     * Required by DialogInterface.OnClickListener; dialog buttons here are handled by their own
     * listeners instead.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }

    /**
     * Handles every view that initViews registers with this activity. The start button saves
     * settings and then toggles the tunnel. The tunnel card, the proxy dialog and the SSL dialog
     * open only while the tunnel is stopped and their lock flag is not set. The proxy and SSL rows
     * save settings before checking, so the dialogs see the current payload.
     */
    @Override
    public void onClick(View view) {

        SharedPreferences config = this.config.getPreferences();


        boolean state = ErrorLogger.isRunning();

        switch (view.getId()) {
            case R.id.activity_starterButtonMain:
                savePreferences();
                this.startTunnel(this);
                break;
            case R.id.tunnelCardView:
                if(!(state) && !config.getBoolean(StringDecoder.decode(-144878286550106L), false)) {
                    startActivity(new Intent(this, TunnelActivity.class));
                }
                break;
            case R.id.proxyLayout: {
                savePreferences();
                if(!config.getBoolean(StringDecoder.decode(-144951300994138L), false) && !state) {
                    new ProxyDialog().show(getSupportFragmentManager(), StringDecoder.decode(-145007135568986L));
                }
                break;
            }
            case R.id.sslLayout: {
                savePreferences();
                if(!config.getBoolean(StringDecoder.decode(-145058675176538L), false) && !state) {
                    new SslDialog().show(getSupportFragmentManager(), StringDecoder.decode(-145131689620570L));
                }
                break;
            }
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Setup order matters. config and prefs are created first because later steps read them. The
     * layout is inflated only after the license check passes; otherwise System.exit(0) ends the
     * process. Views are bound before the drawer, switches and spinner are set up. The receiver is
     * registered before the first updateStatusView and the notification permission request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.config = new PreferenceStore(this);
        this.prefs =  PreferenceManager.getDefaultSharedPreferences(this);



        this.config.getPreferences().edit().putInt(StringDecoder.decode(-141914759115866L), 4).apply();


        LicenseChecker licenseSettings = new LicenseChecker(this);
        // The license key is loaded before isValid is checked, so validity depends on this call
        // running first.
        licenseSettings.loadKey(StringDecoder.decode(-141970593690714L));
        if (licenseSettings.isValid()) {
            setContentView(R.layout.activity_main_drawer);
        } else {
            System.exit(0);
            finish();
        }

        this.handler = new Handler();

        new ThemeManager(this);
        // From here on, uncaught exceptions on every thread in the process go to CrashHandler
        // instead of the previous default handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        initViews();
        setupDrawerItems();
        setupProtocolSwitches();
        setupServerSpinner();
        IntentFilter status = new IntentFilter();
        status.addAction(StringDecoder.decode(-142069377938522L));
        status.addAction(StringDecoder.decode(-142125212513370L));
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, status);
        // Paints the initial state once before any status broadcast or ErrorLogger callback
        // arrives.
        updateStatusView();
        requestNotificationPermission();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        settingsMenuItem = menu.findItem(R.id.miSettings);
        folderMenuItem = menu.findItem(R.id.folder);
        return true;
    }

    /**
     * Saves the settings one last time and unregisters the receiver registered in onCreate, so no
     * broadcasts reach a destroyed activity.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        savePreferences();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
    }

    /**
     * Menu actions that change or replace configuration (clear, import, export) are refused with a
     * toast while the tunnel is running. Export is also refused while the lock flag is set. The
     * DNS entry opens the general settings screen with a dedicated action. Every item, handled or
     * not, still returns super's result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        SharedPreferences config = this.config.getPreferences();

        boolean state = ErrorLogger.isRunning();
        int statusPref = config.getInt(StringDecoder.decode(-144092307534938L), 1);
        switch (item.getItemId()) {
            case R.id.updater:
                fetchServerConfig(false);
                break;
            case R.id.clearappdata:
                showClearDataDialog();
                break;
            case R.id.accoutlogin:
                showLogoutDialog();
                break;
            case R.id.showLogs:
                drawerLayout.openDrawer(GravityCompat.END);
                break;
            case R.id.miExit:
                // finishAffinity, available from API 16, closes this task's activities before
                // System.exit(0) ends the process.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                }
                System.exit(0);
                break;
            case R.id.miLimparConfig:
                if(!(state)) {
                    ClearConfigDialog dialog = new ClearConfigDialog();
                    dialog.show(getSupportFragmentManager(), StringDecoder.decode(-144130962240602L));
                } else {
                    Toast.makeText(this, R.string.error_tunnel_service_execution, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.miDNSSettings: {
                Intent geralIntent = new Intent(this, ConfigGeralActivity.class);
                geralIntent.setAction(ConfigGeralActivity.ACTION_DNS_SETTINGS);
                geralIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(geralIntent);
                break;
            }
            case R.id.miSettingImportar: {
                if(state) {
                    Toast.makeText(this, R.string.error_tunnel_service_execution, Toast.LENGTH_SHORT).show();
                } else {
                    Intent importIntent = new Intent(this, ConfigImportFileActivity.class);
                    startActivity(importIntent);
                }
                break;
            }
            case R.id.miSettingExportar: {
                if(state) {
                    Toast.makeText(this, R.string.error_tunnel_service_execution, Toast.LENGTH_SHORT).show();
                } else if(config.getBoolean(StringDecoder.decode(-144203976684634L), false)){
                    Toast.makeText(this, R.string.locked_msg, Toast.LENGTH_SHORT).show();
                } else {
                    Intent exportIntent = new Intent(this, ConfigExportFileActivity.class);
                    startActivity(exportIntent);
                }
                break;
            }
            case R.id.miSettings: {
                Intent geralIntent = new Intent(this, ConfigGeralActivity.class);
                startActivity(geralIntent);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes the listener added in onResume, so this activity gets no ErrorLogger status
     * callbacks while it is paused.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        ErrorLogger.removeStatusListener(this);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState)
    {
        super.onPostCreate(savedInstanceState, persistentState);

    }

    /**
     * On every resume it starts a config fetch that shows no "no update" toast, rebuilds the
     * spinner, checks the account and registers for status callbacks. The fetch is asynchronous,
     * so the version label set here shows the stored file's version. It changes only if a newer
     * config is written.
     */
    @Override
    public void onResume() {
        super.onResume();
        fetchServerConfig(true);
        setupServerSpinner();
        verifyAccountStatus();
        ((TextView) findViewById(R.id.servertextVersion)).setText(getServerVersion());
        ErrorLogger.addStatusListener(this);
        savePreferences();
    }

    /**
     * Wires the three drawer entries: update runs a config fetch that shows the "no update" toast,
     * account opens the logout dialog, and about opens the clear-and-exit dialog.
     */
    public void setupDrawerItems() {
        LinearLayout updateB = findViewById(R.id.b_update);
        LinearLayout accountB = findViewById(R.id.b_account);
        LinearLayout appB = findViewById(R.id.b_about);

        updateB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchServerConfig(false);
            }
        });



        accountB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
        appB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearAndExitDialog();
            }
        });


    }

    /**
     * Makes the three switches mutually exclusive. Checking one unchecks the other two, writes its
     * flag, key and value into PreferenceStore, and stores its index, 0, 1 or 2, in the default
     * preferences. Unchecking fires the listeners with false, which they ignore, so there is no
     * loop. The stored index is restored at the end, which runs the matching listener and rewrites
     * its settings. A stored value outside 0 to 2 leaves every switch unchecked.
     */
    public void setupProtocolSwitches() {
        final SwitchButton protoA = findViewById(R.id.sb_protoa);
        final SwitchButton protoB = findViewById(R.id.sb_protob);
        final SwitchButton protoC = findViewById(R.id.sb_protoc);

        protoA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked) {
                    protoA.setChecked(true);
                    protoB.setChecked(false);
                    protoC.setChecked(false);
                    PreferenceStore cm = new PreferenceStore(MainActivity.this);
                    cm.setProtocolFlag(false);
                    cm.setProtocolKey(StringDecoder.decode(-141171729773658L));
                    cm.setProtocolValue(StringDecoder.decode(-141206089512026L));
                    MainActivity.this.prefs.edit().putInt(StringDecoder.decode(-141240449250394L), 0).apply();
                }
            }
        });

        protoB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked) {
                    protoA.setChecked(false);
                    protoB.setChecked(true);
                    protoC.setChecked(false);
                    PreferenceStore cm = new PreferenceStore(MainActivity.this);
                    cm.setProtocolFlag(true);
                    cm.setProtocolKey(StringDecoder.decode(-141283398923354L));
                    cm.setProtocolValue(StringDecoder.decode(-142417270289498L));

                    MainActivity.this.prefs.edit().putInt(StringDecoder.decode(-142451630027866L), 1).apply();

                }
            }
        });


        protoC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked) {
                    protoA.setChecked(false);
                    protoB.setChecked(false);
                    protoC.setChecked(true);
                    PreferenceStore cm = new PreferenceStore(MainActivity.this);
                    cm.setProtocolFlag(true);
                    cm.setProtocolKey(StringDecoder.decode(-142494579700826L));
                    cm.setProtocolValue(StringDecoder.decode(-142528939439194L));

                    MainActivity.this.prefs.edit().putInt(StringDecoder.decode(-142563299177562L), 2).apply();

                }
            }
        });

        int protocol = this.prefs .getInt(StringDecoder.decode(-154017976955994L), 0);

        if(protocol== 0) {
            protoA.setChecked(true);
        }

        if(protocol== 1) {
            protoB.setChecked(true);
        }

        if(protocol== 2) {
            protoC.setChecked(true);
        }

    }

    /**
     * Creates a new list, adapter and selection listener each time it is called, then loads the
     * servers. The saved position is restored only if it is inside the new list: with a default
     * entry plus three servers, size 4, a saved position of 5 falls back to 0. The selection
     * listener stores every position the user picks, and may also store the restored one.
     */
    public void setupServerSpinner() {

        serverArray = new ArrayList<JSONObject>();
        serverSpin = findViewById(R.id.server_spin);
        serverAdapter = new ServerAdapter(this,serverArray);
        serverSpin.setAdapter(serverAdapter);
        serverSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MainActivity.this.prefs.edit().putInt(StringDecoder.decode(-141841744671834L), position).apply();

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        loadServers();
        if (this.prefs.getInt(StringDecoder.decode(-146965640655962L), 0) < serverArray.size()) {
            serverSpin.setSelection(this.prefs.getInt(StringDecoder.decode(-147012885296218L), 0));
        } else {
            serverSpin.setSelection(0);
        }
    }

    /**
     * Chooses the button label and enabled state in priority order. Expiry comes first, then the
     * root block when its flag is set, then two particular status values, then everything else.
     * The label defaults to stop, becomes expired, blocked or stopping in those cases, and becomes
     * start only when nothing is running. The whole body, status text included, is skipped when
     * the button is null. The server spinner and whole-device checkbox are disabled while the
     * tunnel runs.
     */
    public void updateStatusButton(Button startVPNB, Activity activity) {
        String status = ErrorLogger.getStatus();
        boolean isRunning = ErrorLogger.isRunning();
        TextView statusText = findViewById(R.id.status);
        int resId = R.string.stop;
        if (startVPNB != null) {
            PreferenceStore cm = new PreferenceStore(activity);
            SharedPreferences prefs = cm.getPreferences();
            boolean isBlocked = SettingsFile.isExpired(prefs.getLong(StringDecoder.decode(-143460947342426L), 0L));
            if (isBlocked) {
                resId = R.string.expired;
                startVPNB.setEnabled(false);
                if (isRunning) {
                    // With the tunnel running, startTunnel goes to its stop branch, so an expired
                    // account shuts down the active tunnel here.
                    this.startTunnel(activity);
                }
            } else if (prefs.getBoolean(StringDecoder.decode(-144633473414234L), false) && SettingsFile.isRootDetected(activity)) {
                resId = R.string.blocked;
                startVPNB.setEnabled(false);
                Toast.makeText(activity, R.string.error_root_detected, Toast.LENGTH_SHORT).show();
                if (isRunning) {
                    this.startTunnel(activity);
                }
            } else if (StringDecoder.decode(-144676423087194L).equals(status));
            else if (StringDecoder.decode(-144706487858266L).equals(status)) {
                resId = R.string.state_stopping;
            } else {
                if(!isRunning) {
                    resId = R.string.start;
                }
                startVPNB.setEnabled(true);
            }

            // One status value is shown as the text for a different one; every other status is
            // passed to getStatusText unchanged.
            statusText.setText( ErrorLogger.getStatusText((ErrorLogger.getStatus()).equals(StringDecoder.decode(-144753732498522L)) ? StringDecoder.decode(-144796682171482L): ErrorLogger.getStatus()));
            if(serverSpin != null) serverSpin.setEnabled(!isRunning);
            tunnelWholeDeviceCheck.setEnabled(!isRunning);




            startVPNB.setText(resId);
        }
    }

    /**
     * Clearing uses ActivityManager.clearApplicationUserData on API 19 and above, which also ends
     * the app. Older versions run a shell command with the package name appended. Any exception is
     * only printed to the log, and the negative button just dismisses.
     */
    public final void showClearDataDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(StringDecoder.decode(-144259811259482L));
        dialogBuilder.setMessage(StringDecoder.decode(-144315645834330L));
        dialogBuilder.setPositiveButton(StringDecoder.decode(-144483149558874L), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                        ActivityManager am = (ActivityManager)MainActivity.this.getSystemService(StringDecoder.decode(-142851061986394L));
                        am.clearApplicationUserData();
                    } else {
                        String packageName = MainActivity.this.getApplicationContext().getPackageName();
                        Runtime runtime = Runtime.getRuntime();
                        runtime.exec(StringDecoder.decode(-142898306626650L) + packageName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setNegativeButton(StringDecoder.decode(-144504624395354L), null)
                .show();
    }

    /**
     * Stops a running tunnel and marks the label as expired before asking. Confirming logs out the
     * same way showLogoutDialog does; the running check is repeated in case the tunnel was
     * restarted while the dialog was open. Cancel leaves the user here with the tunnel stopped.
     */
    public void showAccountExpired() {
        if (ErrorLogger.isRunning()) {
            TunnelControl.stop(MainActivity.this);
        }
        ((TextView) findViewById(R.id.showExpiryDate)).setText(StringDecoder.decode(-153597070160986L));
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(StringDecoder.decode(-153665789637722L));
        dialogBuilder.setMessage(StringDecoder.decode(-153713034277978L));
        dialogBuilder.setPositiveButton(StringDecoder.decode(-152875515655258L),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // logout
                        if (ErrorLogger.isRunning()) {
                            TunnelControl.stop(MainActivity.this);
                        }
                        MainActivity.this.prefs.edit().putBoolean(StringDecoder.decode(-141137370035290L), false).apply();
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        finish();
                    }
                });
        dialogBuilder.setNegativeButton(StringDecoder.decode(-152901285459034L),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
        dialogBuilder.show();
    }

    /**
     * Does nothing unless both a username and a password are stored. The response JSON is checked
     * in order: the first status match goes to showExpired, the second to showAccountExpired, and
     * otherwise the expiry date is shown. Network errors, missing fields and parse errors are all
     * ignored silently.
     */
    public final void verifyAccountStatus() {
        String url = StringDecoder.decode(-152132486313050L);
        ServerConfig server_config = new ServerConfig(this);
        String username = server_config.getUsername();
        String password = server_config.getPassword();

        if(username.isEmpty() || password.isEmpty()) {
            return;
        }

        // The URL template is filled with username, device id and model, in that order, the
        // username and model URL-encoded.
        url = String.format(url,Uri.encode(username),MainActivity.getDeviceHash(),Uri.encode(Build.MODEL));

        RequestQueue  httpRequest_q = Volley.newRequestQueue(this);
        // As in fetchServerConfig, the check goes through the local proxy while the tunnel is
        // running.
        if (ErrorLogger.isRunning()) {
            httpRequest_q = Volley.newRequestQueue(this,new ProxyUrlConnector());
        }
        StringRequest httpR = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject result = new JSONObject(response);

                            if(result.getString(StringDecoder.decode(-140853902193754L)).equals(StringDecoder.decode(-140901146834010L))) {
                                MainActivity.this.showExpired(StringDecoder.decode(-140931211605082L));
                                return;
                            }else if(result.getString(StringDecoder.decode(-141025700885594L)).equals(StringDecoder.decode(-141072945525850L))) {
                                MainActivity.this.showAccountExpired();
                                return;
                            }
                            MainActivity.this.showExpiryDate(result.getString(StringDecoder.decode(-141098715329626L)));

                        } catch (Exception ignored) {}
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                });
        httpRequest_q.add(httpR);

    }

    /**
     * Builds a device fingerprint from the serial, six single digits and the hardware name, then
     * returns its MD5 hex in upper case. Each digit is a Build field's length mod 5, from 0 to 4;
     * for example, a BOARD of length 7 adds "2". The value stays the same while those Build fields
     * do not change.
     */
    public static String getDeviceHash() {
        return getMD5Hash(new StringBuffer()
                .append(Build.SERIAL)
                .append(Build.BOARD.length() % 5)
                .append(Build.BRAND.length() % 5)
                .append(Build.DEVICE.length() % 5)
                .append(Build.MANUFACTURER.length() % 5)
                .append(Build.MODEL.length() % 5)
                .append(Build.PRODUCT.length() % 5)
                .append(Build.HARDWARE).toString())
                .toUpperCase(Locale.getDefault());
    }

    /**
     * Hashes the string's bytes, in the platform default charset, with the digest named by the
     * decoded algorithm string. Each byte becomes a lower-case hex pair: 0xFF & b turns a signed
     * byte such as -1 into 255, which is "ff", and a one-digit result like "a" is padded on the
     * left until it is two characters. Returns null if the algorithm is unavailable, and
     * getDeviceHash would then throw when it upper-cases that null.
     */
    public static final String getMD5Hash(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(StringDecoder.decode(-153571300357210L));
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = StringDecoder.decode(-153588480226394L) + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    /**
     * Goes through LocalBroadcastManager, so only receivers registered in this process, such as
     * statusReceiver, can get it.
     */
    public static void sendUpdateBroadcast(Context context) {
        Intent intent = new Intent(StringDecoder.decode(-146926985950298L));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Toggles the tunnel. A running tunnel is stopped. Otherwise the start request and its state
     * are recorded, the log is cleared, the log drawer is opened, and launchVpn carries out the
     * start.
     */
    public void startTunnel(Activity activity) {

        boolean state = ErrorLogger.isRunning();
        if(state) {
            TunnelControl.stop(activity);
        }else {
            PreferenceStore cm = new PreferenceStore(this);
            cm.setStartRequested(true);
            cm.setStartState(StringDecoder.decode(-143405112767578L));
            ErrorLogger.clearLog();
            this.drawerLayout.openDrawer(GravityCompat.END);
            this.launchVpn(activity);
        }
    }

    /**
     * Starts AccountWatcher, picks a server, copies its settings into ServerConfig, and launches
     * LaunchVpn with an action, adding an extra when PreferenceStore reports one. Spinner position
     * 0, the default entry, means a random configured server; any other position uses the matching
     * entry. Any failure, such as a missing field, no config or no match, shows the exception
     * message in a toast instead of starting.
     */
    public void launchVpn(Activity activity) {
        try{
            AccountWatcher.start(this);

            SharedPreferences config = this.config.getPreferences();

            ServerConfig server_config = new ServerConfig(this);
            JSONObject selServer;
            // The index is drawn on every call. An empty server array makes nextInt throw
            // IllegalArgumentException, and a null array gives a NullPointerException; both end in
            // the catch below.
            int randomIndex = new Random().nextInt(getServerArray().length());
            if(this.serverSpin.getSelectedItemPosition()==0) {

                selServer = getServerArray().getJSONObject(randomIndex);
            }else{
                selServer = getSelectedServer();
            }
            String server_str = selServer.getString(StringDecoder.decode(-147042950067290L));
            String user = selServer.getString(StringDecoder.decode(-147073014838362L));

            // The chosen user name is also stored in the tunnel preferences, separate from the
            // copy in ServerConfig.
            config.edit().putString(StringDecoder.decode(-147137439347802L), user).apply();
            String pass = selServer.getString(StringDecoder.decode(-147180389020762L));
            int port = selServer.getInt(StringDecoder.decode(-147210453791834L));
            int tun_mtu = selServer.getInt(StringDecoder.decode(-147244813530202L));
            int socket_buffer_size = selServer.getInt(StringDecoder.decode(-147287763203162L));
            int udpgw = selServer.getInt(StringDecoder.decode(-146248381117530L));

            server_config.setServer(server_str);
            server_config.setUser(user);
            server_config.setPassword(pass);
            server_config.setPort(port);
            server_config.setTunMtu(tun_mtu);
            server_config.setSocketBufferSize(socket_buffer_size);
            server_config.setUdpgw(udpgw);

            PreferenceStore cm = new PreferenceStore(activity);
            Intent intent = new Intent(activity,LaunchVpn.class);
            intent.setAction(StringDecoder.decode(-146278445888602L));
            if(cm.hasLaunchExtra()) {
                intent.putExtra(StringDecoder.decode(-146402999940186L), true);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * A Volley HTTP stack that opens every connection through an HTTP proxy on port 8118.
     * fetchServerConfig and verifyAccountStatus use it only while the tunnel is running.
     * createUnresolved leaves host name resolution until the connection is made, and a fresh Proxy
     * is built for each connection.
     */
    public class ProxyUrlConnector extends HurlStack {

        @Override
        public HttpURLConnection createConnection(URL url) throws IOException {
            Proxy proxy = new Proxy(Proxy.Type.HTTP,
                    InetSocketAddress.createUnresolved(StringDecoder.decode(-141871809442906L), 8118));
            return (HttpURLConnection) url.openConnection(proxy);
        }
    }

}
