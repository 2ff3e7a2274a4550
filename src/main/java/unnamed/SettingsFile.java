/*
 * Saves and restores the tunnel settings as an encrypted XML properties file. writeSettings reads
 * SharedPreferences and the PreferenceStore, checks them and serialises them with storeToXML into
 * memory. It then encrypts the bytes with CipherStream under PASSWORD and copies them to the
 * caller's stream. readSettings runs the reverse path: decrypt, parse, check version, expiry and
 * root, then write each value back and commit. Failures surface as IOException carrying a
 * localised message from the app resources.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.prilavo.azvipnet.udp.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.crypto.NoSuchPaddingException;

public class SettingsFile {
  /**
   * The same key is passed to CipherStream in both directions, so a file can be read only with the
   * identical value.
   */
  public static final String PASSWORD = "YOUR_SETTINGS_KEY";
  /**
   * Written as file.appVersionCode. readSettings refuses a file whose value is greater than the
   * installed versionCode, for example 3 against an installed 2.
   */
  public static final int VERSION = 3;

  /**
   * @param output      The file output.
   * @param context     The Context.
   * @param proteger    Indicates if set <code>true</code> the settings will be protected.
   * @param requestPass Indicates if set <code>true</code> will request a password for open the app.
   * @param blockRoot   Indicates if set <code>true</code> the root check will be enabled.
   * @param msg         Custom message stored in the file.
   * @param expiration  The expiration date (milliseconds).
   * @throws IOException If occur any error.
   */
  public static void writeSettings(OutputStream output, Context context,
                                   boolean proteger, boolean requestPass, boolean blockRoot, String msg,
                                   long expiration) throws IOException {
    Properties prop = new Properties();
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PreferenceStore store = new PreferenceStore(context);
    SharedPreferences prefs = store.getPreferences();

    try {
      // Fails if the app version code cannot be read.
      getVersionCode(context);

      // The stored code is the fixed VERSION, not the value fetched by the call above.
      prop.setProperty("file.appVersionCode", Integer.toString(VERSION));
      // Properties rejects a null value, so a null msg throws here and ends in the
      // invalid-settings error.
      prop.setProperty("file.msg", msg);
      prop.setProperty("file.proteger", proteger ? "1" : "0");
      prop.setProperty("bloquearRoot", blockRoot ? "1" : "0");
      prop.setProperty("file.validade", Long.toString(expiration));
      prop.setProperty("file.pedirLogin", requestPass ? "1" : "0");

      String sshServer = prefs.getString("sshServer", "");
      String sshPort = prefs.getString("sshPort", "");

      // A protected file must name both server and port. The bare Exception is turned into the
      // invalid-settings IOException by the catch below.
      if (proteger && (sshServer.isEmpty() || sshPort.isEmpty())) {
        throw new Exception();
      }

      prop.setProperty("sshServer", sshServer);
      prop.setProperty("sshPort", sshPort);

      prop.setProperty("sshUser", prefs.getString("sshUser", ""));
      prop.setProperty("sshPass", prefs.getString("sshPass", ""));
      // These defaults suit readSettings: sshPortaLocal must parse as an int there, and tunnelType
      // is stored as a number.
      prop.setProperty("sshPortaLocal", prefs.getString("sshPortaLocal", "1080"));
      prop.setProperty("tunnelType", Integer.toString(prefs.getInt("tunnelType", 0x1)));
      prop.setProperty("dnsForward", store.isDnsForward() ? "1" : "0");
      prop.setProperty("dnsResolver", store.getDnsResolver());
      prop.setProperty("udpForward", store.isUdpForward() ? "1" : "0");
      prop.setProperty("udpResolver", store.getUdpResolver());

      prop.setProperty("proxyRemoto", prefs.getString("proxyRemoto", ""));
      prop.setProperty("proxyRemotoPorta", prefs.getString("proxyRemotoPorta", ""));

      // Flags in this file are encoded as "1" or "0".
      String usarDefaultPayload = prefs.getBoolean("usarDefaultPayload", true) ? "1" : "0";
      String proxyPayload = prefs.getString("proxyPayload", "");

      String sslProxy = prefs.getString("sslProxy", "");

      String chaveKey = prefs.getString("chaveKey", "");
      String serverNameKey = prefs.getString("serverNameKey", "");
      String dnsKey = prefs.getString("dnsKey", "");

      prop.setProperty("usarDefaultPayload", usarDefaultPayload);
      prop.setProperty("proxyPayload", proxyPayload);

      prop.setProperty("chaveKey", chaveKey);
      prop.setProperty("serverNameKey", serverNameKey);
      prop.setProperty("dnsKey", dnsKey);

      prop.setProperty("sslProxy", sslProxy);
    } catch (Exception e) {
      throw new IOException(context.getString(R.string.error_file_settings_invalid));
    }

    try {
      String comment = "Arquivo de Configura\u00e7\u00e3o";
      prop.storeToXML(baos, comment);
    } catch (FileNotFoundException e) {
      // FileNotFoundException must be caught before IOException, its superclass; otherwise the
      // second catch would be unreachable and would not compile.
      throw new IOException("File Not Found");
    } catch (IOException e) {
      throw new IOException("Error Unknown", e);
    }

    try {
      InputStream input = new ByteArrayInputStream(baos.toByteArray());

      InputStream encrypted = encryptStream(input);

      // Catching Throwable turns any failure in encryption or copying, Errors included, into the
      // save error.
      StreamCopier.copy(encrypted, output);
    } catch (Throwable e) {
      throw new IOException(context.getString(R.string.error_save_settings));
    }
  }

  /**
   * @param input   The file input.
   * @param context The Context.
   * @return <code>true</code> if the settings could be loaded successfully, or <code>false</code> otherwise.
   */
  public static boolean readSettings(InputStream input, Context context) {
    Properties prop = new Properties();
    PreferenceStore store = new PreferenceStore(context);
    // All preference changes below go through this one editor and take effect only at the final
    // commit, so an exception before it leaves these entries unchanged.
    SharedPreferences.Editor edit = store.getPreferences().edit();

    try {
      // The whole input is decrypted into memory before parsing.
      InputStream dinput = decryptStream(input);

      try {
        prop.loadFromXML(dinput);
      } catch (FileNotFoundException e) {
        throw new IOException("File Not Found");
      } catch (IOException e) {
        throw new Exception("Error Unknown", e);
      }

      // A missing version key makes parseInt throw NumberFormatException, which ends as the
      // error_file_invalid IOException.
      int file_versionCode = Integer.parseInt(prop.getProperty("file.appVersionCode"));
      int versionCode = getVersionCode(context);

      // Files from a newer app are refused; equal or older versions pass.
      if (file_versionCode > versionCode) {
        throw new IOException(context.getString(R.string.alert_update_app));
      }

      String msg = prop.getProperty("file.msg");
      // A missing file.proteger throws NullPointerException here and is handled like any other
      // malformed file.
      boolean proteger = prop.getProperty("file.proteger").equals("1");

      long validade = -1;

      try {
        // A missing or non-numeric file.validade is reported with the update-app message.
        validade = Long.parseLong(prop.getProperty("file.validade"));
      } catch (Exception e) {
        throw new IOException(context.getString(R.string.alert_update_app));
      }

      // Unprotected files and negative values store 0, meaning no expiry. A protected file holding
      // 0 skips the check. A protected file holding a past time in milliseconds is refused as
      // expired.
      if (!proteger || validade < 0) {
        validade = 0;
      } else if (validade > 0 && isExpired(validade)) {
        throw new IOException(context.getString(R.string.error_settings_expired));
      }

      boolean bloquearRoot = false;

      String prop_bloquearRoot = prop.getProperty("bloquearRoot");

      // Files without bloquearRoot load with the root check off.
      if (prop_bloquearRoot != null) {
        bloquearRoot = prop_bloquearRoot.equals("1");

        if (bloquearRoot && isRootDetected(context)) {
          throw new IOException(context.getString(R.string.error_root_detected));
        }
      }

      // Failures in this block, such as a null sshUser reaching isEmpty, are logged in debug mode
      // and reported as invalid settings. IOExceptions thrown earlier bypass this catch and keep
      // their own messages.
      try {
        String sslProxy = prop.getProperty("sslProxy");

        String sshServer = prop.getProperty("sshServer");
        String sshPort = prop.getProperty("sshPort");
        String sshUser = prop.getProperty("sshUser");
        String sshPass = prop.getProperty("sshPass");
        int sshPortaLocal = Integer.parseInt(prop.getProperty("sshPortaLocal"));

        String chaveKey = prop.getProperty("chaveKey");
        String serverNameKey = prop.getProperty("serverNameKey");
        String dnsKey = prop.getProperty("dnsKey");

        String ts = prop.getProperty("tunnelType");
        int tunnelType = 0x1;

        // "sshProxy" maps to 2, while "sshDirect" and an empty value map to 1. Any other value
        // must parse as an int, and a missing key throws at isEmpty.
        if (!ts.isEmpty()) {
          if (ts.equals("sshProxy")) {
            tunnelType = 0x2;
          } else if (ts.equals("sshDirect")) {
            tunnelType = 0x1;
          } else {
            tunnelType = Integer.parseInt(ts);
          }
        } else {
          tunnelType = 0x1;
        }

        // A file without sshServer is rejected as invalid settings.
        if (sshServer == null) {
          throw new Exception();
        }

        String proxyRemoto = prop.getProperty("proxyRemoto");
        String proxyRemotoPorta = prop.getProperty("proxyRemotoPorta");

        if (proxyRemoto == null) proxyRemoto = "";
        if (proxyRemotoPorta == null) proxyRemotoPorta = "";

        edit.putString("proxyRemoto", proxyRemoto);
        edit.putString("proxyRemotoPorta", proxyRemotoPorta);

        String usarDefaultPayload = prop.getProperty("usarDefaultPayload");
        String proxyPayload = prop.getProperty("proxyPayload");

        if (proxyPayload == null) proxyPayload = "";

        // A missing usarDefaultPayload throws NullPointerException here, which ends as invalid
        // settings.
        edit.putBoolean("usarDefaultPayload", usarDefaultPayload.equals("1"));
        edit.putString("proxyPayload", proxyPayload);

        if (proteger) {
          if (msg == null) msg = "";
          edit.putString("mensagemConfig", msg);

          // Loading a protected file switches debug mode off through a fresh PreferenceStore.
          new PreferenceStore(context).setDebugMode(false);
          String prop_pedirLogin = prop.getProperty("file.pedirLogin");

          // An absent key means no password prompt.
          boolean pedirLogin = prop_pedirLogin == null ? false : prop_pedirLogin.equals("1");

          edit.putBoolean("inputPassword", pedirLogin);
        } else {
          edit.putString("mensagemConfig", "");
          edit.putBoolean("inputPassword", false);
        }

        // "_true" is stored only when both user and password are empty.
        edit.putString("enable_auth", sshUser.isEmpty() && sshPass.isEmpty() ? "_true" : "_false");

        edit.putString("chaveKey", chaveKey);
        edit.putString("serverNameKey", serverNameKey);
        edit.putString("dnsKey", dnsKey);

        edit.putString("sslProxy", sslProxy);
        edit.putString("sshServer", sshServer);
        edit.putString("sshPort", sshPort);
        edit.putString("sshUser", sshUser);
        edit.putString("sshPass", sshPass);
        edit.putString("sshPortaLocal", Integer.toString(sshPortaLocal));
        edit.putInt("tunnelType", tunnelType);
        edit.putBoolean("protegerConfig", proteger);
        edit.putLong("validadeConfig", validade);
        edit.putBoolean("blockRoot", bloquearRoot);

        String s = prop.getProperty("dnsForward");

        // An absent dnsForward means on, while an absent udpForward below means off.
        boolean isDnsForward = s == null || !s.equals("0");

        String dnsResolver = prop.getProperty("dnsResolver");
        // writeSettings never writes dnsResolver2, so files it produced pass null here.
        String dnsResolver2 = prop.getProperty("dnsResolver2");

        store.setDnsForward(isDnsForward);
        store.setDnsResolver(dnsResolver);
        store.setDnsResolver2(dnsResolver2);

        s = prop.getProperty("udpForward");

        boolean isUdpForward = s != null && s.equals("1");
        String udpResolver = prop.getProperty("udpResolver");

        store.setUdpForward(isUdpForward);
        store.setUdpResolver(udpResolver);
      } catch (Exception e) {
        if (store.isDebugMode()) {
          ErrorLogger.logError("Error Settings", e);
        }

        throw new IOException(context.getString(R.string.error_file_settings_invalid));
      }

      // Returns the commit result, so false means the editor could not persist; every other
      // failure is thrown instead.
      return edit.commit();
    } catch (IOException e) {
      // IOExceptions keep their message. sneakyThrow throws them even though readSettings declares
      // no checked exceptions, so callers must catch Exception or Throwable to receive them.
      throw sneakyThrow(e);
    } catch (Exception e) {
      // Other exceptions are wrapped as error_file_invalid with the cause kept; the Throwable case
      // below drops the cause.
      throw sneakyThrow(new IOException(context.getString(R.string.error_file_invalid), e));
    } catch (Throwable e) {
      throw sneakyThrow(new IOException(context.getString(R.string.error_file_invalid)));
    }
  }

  /**
   * @param input The file input.
   * @return input where you can read the file.
   */
  public static InputStream decryptStream(InputStream input)
      throws IOException, InvalidKeyException, NoSuchAlgorithmException,
      InvalidKeySpecException, NoSuchPaddingException {
    // Receives the cleartext.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    // The whole plaintext is buffered before the stream is returned, so CipherStream errors
    // surface in this call rather than during later reads.
    CipherStream.decrypt(PASSWORD, input, baos);

    return new ByteArrayInputStream(baos.toByteArray());
  }

  /**
   * @param input The file input.
   * @return input where you can read the encrypted data.
   */
  public static InputStream encryptStream(InputStream input)
      throws IOException, InvalidKeyException, NoSuchAlgorithmException,
      InvalidKeySpecException, NoSuchPaddingException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    // This mirrors decryptStream with the same PASSWORD and also buffers the whole result.
    CipherStream.encrypt(PASSWORD, input, baos);

    return new ByteArrayInputStream(baos.toByteArray());
  }

  /**
   * @return the app version code.
   * @throws IOException if Build ID not found.
   */
  public static int getVersionCode(Context context) throws IOException {
    try {
      // Flag 0 requests no extra package data; versionCode is the only field used.
      return context.getPackageManager().getPackageInfo(
          context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      // NameNotFoundException becomes an IOException, so callers handle a single exception type.
      throw new IOException("Build ID not found");
    }
  }

  /**
   * @param context The Context.
   * @return <code>true</code> if an su binary is installed, or <code>false</code> otherwise.
   */
  public static boolean isRootDetected(Context context) {
    // Tests only the existence of three fixed paths and returns true at the first one found.
    for (String su : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
      if (new File(su).exists()) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param expiration The expiration date (milliseconds).
   * @return <code>true</code> if expired, or <code>false</code> otherwise.
   */
  public static boolean isExpired(long expiration) {
    // 0 is the no-expiry value that readSettings stores.
    if (expiration == 0) {
      return false;
    }

    Date now = Calendar.getInstance().getTime();
    long nowTime = now.getTime();

    // Equality already counts as expired: with expiration 1000 and a current time of 1000, the
    // result is true.
    return nowTime >= expiration;
  }

  /**
   * Rethrows a checked exception without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at each call, and the erased cast checks nothing, so the
    // original checked exception escapes unchanged. The RuntimeException return type only lets
    // callers write throw sneakyThrow(e).
    throw (T) thrown;
  }
}
