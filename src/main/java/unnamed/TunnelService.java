/*
 * Runs the tunnel as an Android VpnService. onStartCommand claims the static instance and starts
 * connect on a background thread, which opens a JSch session through TunnelSocketFactory and then
 * establishes the VPN interface. The static instance field is the shared run flag. connect checks
 * it under the service's lock before storing the session and the interface, and disconnect clears
 * it. A stop that lands in the middle of connect therefore makes the remaining steps return early.
 * ErrorLogger receives each state change, and AccountWatcher gets server banners and
 * authentication failure messages.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SocketFactory;
import com.jcraft.jsch.UserInfo;
import com.prilavo.azvipnet.udp.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The VPN service: opens the SSH session with the settings that LaunchVpn checked, over the chosen
 * tunnel type (1 direct, 2 HTTP proxy, 4 SlowDNS, 6 SSL), then builds the VPN interface. Moving
 * packets between the interface and the session is not part of this project.
 */
public class TunnelService extends VpnService {
    /**
     * In milliseconds, and used both for the SSH connect and for each TCP connect in the socket
     * factory.
     */
    private static final int TIMEOUT = 30000;

    /**
     * The service that currently owns the tunnel, or null. It is volatile because the tunnel
     * thread, the main thread and TunnelControl read it without the lock, while writes happen only
     * under the service's monitor.
     */
    static volatile TunnelService instance;

    /**
     * Set only while instance is this, so disconnect closes whatever connect has created so far.
     */
    private Session session;
    private ParcelFileDescriptor tun;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start command for the service that already runs is ignored, so only one
        // connect thread runs per service.
        synchronized (this) {
            if (instance == this) {
                return START_NOT_STICKY;
            }
            instance = this;
        }
        ErrorLogger.setRunning(true);
        // Connecting blocks on the network, so it runs off the main thread. START_NOT_STICKY keeps
        // the system from recreating the service after it is killed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }, "tunnel").start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // disconnect returns at its guard when it has already run, so destroying the service after
        // stopSelf does no second teardown.
        disconnect();
        super.onDestroy();
    }

    void connect() {
        PreferenceStore config = new PreferenceStore(this);
        ErrorLogger.updateState("CONNECTING", "", R.string.state_connecting, StateLevel.LEVEL_CONNECTING);
        try {
            // The port is parsed from a string setting. A value that is not a number throws
            // NumberFormatException, which the generic catch logs before disconnecting.
            Session newSession = new JSch().getSession(config.getString("sshUser"),
                    config.getString("sshServer"), Integer.parseInt(config.getString("sshPort")));
            newSession.setPassword(config.getString("sshPass"));
            newSession.setConfig("StrictHostKeyChecking", "no");
            newSession.setUserInfo(new ServerMessages());
            // Every socket JSch opens for this session goes through the tunnel-type choice in
            // TunnelSocketFactory.
            newSession.setSocketFactory(new TunnelSocketFactory(config));
            // The session is kept only if no stop has happened since start; otherwise it is
            // dropped unconnected. Storing it before connect lets disconnect reach a session that
            // is still connecting.
            synchronized (this) {
                if (instance != this) {
                    return;
                }
                session = newSession;
            }
            newSession.connect(TIMEOUT);

            Builder builder = new Builder()
                    .setSession(getString(R.string.app_name))
                    .setMtu(new ServerConfig(this).getTunMtu())
                    .addAddress(InetAddress.getByAddress(new byte[]{10, 0, 0, 2}), 32)
                    .addRoute(InetAddress.getByAddress(new byte[4]), 0);
            // A DNS server is added only when forwarding is on. getByName accepts a literal
            // address and otherwise looks the name up.
            if (config.isDnsForward()) {
                builder.addDnsServer(InetAddress.getByName(config.getDnsResolver()));
            }
            // Checked again because disconnect may have run while the session was connecting.
            // establish returns null when the app has no VPN consent, which leaves tun null.
            synchronized (this) {
                if (instance != this) {
                    return;
                }
                tun = builder.establish();
            }
            ErrorLogger.updateState("CONNECTED", "", R.string.state_connected, StateLevel.LEVEL_CONNECTED);
            AccountWatcher.sessionRefreshed();
        } catch (JSchException e) {
            // A message starting with Auth is treated as a login failure and shown to the user,
            // but only while this service still owns the tunnel. A failure after a stop, or any
            // other SSH error, is only logged.
            if (instance == this && e.getMessage() != null && e.getMessage().startsWith("Auth")) {
                ErrorLogger.updateState("AUTH_FAILED", e.getMessage(), R.string.state_auth_failed, StateLevel.LEVEL_AUTH_FAILED);
                AccountWatcher.tunnelMessage(e.getMessage());
            } else {
                ErrorLogger.logError("SSH", e);
            }
            // Tears down whatever was opened and reports DISCONNECTED, so every failed connect
            // ends in a stopped service.
            disconnect();
        } catch (Exception e) {
            ErrorLogger.logError("Tunnel", e);
            disconnect();
        }
    }

    /**
     * Closes the session and the interface and stops the service; does nothing once stopped.
     */
    synchronized void disconnect() {
        // instance is the guard: the first call clears it, so later calls from onDestroy,
        // TunnelControl or a failed connect do nothing.
        if (instance != this) {
            return;
        }
        instance = null;
        if (session != null) {
            session.disconnect();
        }
        if (tun != null) {
            try {
                tun.close();
            } catch (IOException ignored) {
            }
        }
        ErrorLogger.setRunning(false);
        ErrorLogger.updateState("DISCONNECTED", "", R.string.state_disconnected, StateLevel.LEVEL_NOTCONNECTED);
        // stopSelf leads to onDestroy, whose own disconnect call then returns at the guard.
        stopSelf();
    }

    /**
     * Opens the session's connection, outside the VPN, over the chosen tunnel type.
     */
    private class TunnelSocketFactory implements SocketFactory {
        private final PreferenceStore config;

        TunnelSocketFactory(PreferenceStore config) {
            this.config = config;
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            // The tunnel type is read each time a socket is made and defaults to 1 (direct) when
            // it was never set. Any other unknown type also falls through to the direct path.
            SharedPreferences prefs = config.getPreferences();
            int tunnelType = prefs.getInt("tunnelType", 1);
            Socket socket = new Socket();
            // protect keeps this socket out of the VPN, so the session's own traffic does not loop
            // back into the interface it feeds. It is called before any connect.
            protect(socket);

            if (tunnelType == 4) {
                // The DNS path hands the protected, unconnected socket and both keys to DnsTunnel
                // and returns whatever socket it gives back.
                return DnsTunnel.connect(socket, host, port, config.getString("serverNameKey"), config.getString("dnsKey"));
            }
            if (tunnelType == 2) {
                // For the HTTP proxy, the TCP connection goes to the proxy's host and port, not to
                // the SSH server. The payload then names the SSH host and port.
                socket.connect(new InetSocketAddress(config.getString("proxyRemoto"),
                        Integer.parseInt(config.getString("proxyRemotoPorta"))), TIMEOUT);
                // Placeholders are filled in by plain text replacement. For host ssh.example and
                // port 22, the default payload becomes CONNECT ssh.example:22 HTTP/1.1, then a
                // Host line with the same value, then an empty line, each ended by CR LF.
                String payload = prefs.getBoolean("usarDefaultPayload", true)
                        ? "CONNECT [host]:[port] HTTP/1.1[crlf]Host: [host]:[port][crlf][crlf]"
                        : config.getString("proxyPayload");
                sendPayload(socket, payload.replace("[host]", host)
                        .replace("[port]", Integer.toString(port)).replace("[crlf]", "\r\n"));
                return socket;
            }
            // Direct and SSL both connect straight to the SSH server.
            socket.connect(new InetSocketAddress(host, port), TIMEOUT);
            if (tunnelType == 6) {
                String sni = config.getString("sslProxy");
                // A non-empty sslProxy setting replaces the name sent in the TLS handshake, while
                // the TCP target stays the SSH server. autoClose true makes closing the TLS socket
                // close the plain one too.
                SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                        .createSocket(socket, sni.isEmpty() ? host : sni, port, true);
                // The handshake runs here, so a TLS failure surfaces as an IOException from
                // createSocket before JSch sends anything.
                ssl.startHandshake();
                return ssl;
            }
            return socket;
        }

        /**
         * Sends the payload to the proxy and reads its answer's header, which must be 2xx or 101.
         */
        private void sendPayload(Socket socket, String payload) throws IOException {
            // ISO-8859-1 turns each char below 256 into one byte, so the payload goes out byte for
            // byte as typed.
            socket.getOutputStream().write(payload.getBytes(StandardCharsets.ISO_8859_1));
            InputStream in = socket.getInputStream();
            // The first line is the status line. The loop then reads and drops header lines up to
            // the blank line, leaving the stream at the first byte after the response header,
            // where SSH starts.
            String status = readLine(in);
            while (!readLine(in).isEmpty()) {
                // skips the header lines
            }
            String[] parts = status.split(" ");
            // The second space-separated word is the status code. HTTP/1.1 200 OK passes, as does
            // 101. HTTP/1.1 403 Forbidden, or a line without a space, throws.
            if (parts.length < 2 || !(parts[1].startsWith("2") || parts[1].equals("101"))) {
                throw new IOException("Proxy: " + status);
            }
        }

        private String readLine(InputStream in) throws IOException {
            StringBuilder line = new StringBuilder();
            int c;
            // Reads one byte at a time so that no byte past the line end is consumed. CR is
            // dropped, LF ends the line, and each byte becomes one char, matching the ISO-8859-1
            // sending. End of stream before LF throws.
            while ((c = in.read()) != '\n') {
                if (c == -1) {
                    throw new IOException("Proxy closed the connection");
                }
                if (c != '\r') {
                    line.append((char) c);
                }
            }
            return line.toString();
        }

        @Override
        public InputStream getInputStream(Socket socket) throws IOException {
            // The socket's own streams are used unwrapped, whichever tunnel type built the socket.
            return socket.getInputStream();
        }

        @Override
        public OutputStream getOutputStream(Socket socket) throws IOException {
            return socket.getOutputStream();
        }
    }

    /**
     * Hands the server's messages (its banner) to AccountWatcher and answers no prompt.
     */
    private static class ServerMessages implements UserInfo {
        /**
         * Every prompt is declined and no secret is given from here, so the only password offered
         * is the one set on the session.
         */
        @Override
        public String getPassphrase() {
            return null;
        }

        @Override
        public String getPassword() {
            return null;
        }

        @Override
        public boolean promptPassword(String message) {
            return false;
        }

        @Override
        public boolean promptPassphrase(String message) {
            return false;
        }

        @Override
        public boolean promptYesNo(String message) {
            return false;
        }

        @Override
        public void showMessage(String message) {
            AccountWatcher.tunnelMessage(message);
        }
    }
}
