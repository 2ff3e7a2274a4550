/*
 * Robolectric tests that run TunnelService against a real Apache MINA SSHD server on a free
 * localhost port that accepts only user/secret, and in some tests through a one-connection HTTP
 * CONNECT proxy on its own thread. Each test stores the server and credentials through
 * ServerConfig and records AccountWatcher callbacks in events. It starts the service by hand and
 * polls the static ErrorLogger until a status is reached and that status's text is logged. Tests
 * cover a direct connect and stop, a custom proxy payload, a proxy refusal and a wrong password;
 * the after-hook stops the tunnel before the server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prilavo.alamin.LaunchVpn;

import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TunnelServiceTest {
    private SshServer sshd;
    /**
     * Callbacks in arrival order: each session refresh as "session", each tunnel message as sent.
     */
    private final List<String> events = new ArrayList<>();
    private SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("localhost");
        // Port 0 lets the system choose a free port; getPort after start gives the real one, which
        // ServerConfig receives below.
        sshd.setPort(0);
        // Generates a host key when first needed, so no key file has to exist.
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) -> "user".equals(user) && "secret".equals(password));
        // The banner lets a test check that the first message relayed to the listener came from
        // this server.
        CoreModuleProperties.WELCOME_BANNER.set(sshd, "Welcome to the test server");
        sshd.start();

        // ErrorLogger holds static state shared across tests, so its log is cleared before each
        // one.
        ErrorLogger.clearLog();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        ServerConfig server = new ServerConfig(RuntimeEnvironment.getApplication());
        server.setServer("localhost");
        server.setUser("user");
        server.setPassword("secret");
        server.setPort(sshd.getPort());
        AccountWatcher.start(new AccountWatcher.Listener() {
            @Override
            public void onSessionRefresh() {
                events.add("session");
            }

            @Override
            public void onTunnelMessage(String message) {
                events.add(message);
            }
        });
    }

    @After
    public void stopServer() throws Exception {
        // The tunnel is stopped first, then the server shuts down at once (true).
        TunnelControl.stop(RuntimeEnvironment.getApplication());
        sshd.stop(true);
    }

    private TunnelService connect() {
        // Only create() runs; the start command is delivered by hand with a null intent and
        // startId 1, and isRunning must be true right after it, before any connection completes.
        TunnelService service = Robolectric.buildService(TunnelService.class).create().get();
        service.onStartCommand(null, 0, 1);
        assertTrue(ErrorLogger.isRunning());
        return service;
    }

    private void waitFor(String state) throws InterruptedException {
        // Polls every 50 ms for at most 200 rounds, about 10 seconds, until the status matches and
        // its status text is in the log; a timeout shows up as the status assertion below failing.
        for (int i = 0; i < 200 && !(state.equals(ErrorLogger.getStatus()) && logged(ErrorLogger.getStatusText(state))); i++) {
            Thread.sleep(50);
        }
        assertEquals(state, ErrorLogger.getStatus());
    }

    /**
     * True if any log entry carries the given string resource id.
     */
    private static boolean logged(int resId) {
        for (ErrorLogger.LogItem item : ErrorLogger.getLog()) {
            if (item.resId == resId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void connectsDirectlyThenStops() throws Exception {
        // A null prepare result means VPN permission is already granted, so LaunchVpn goes
        // straight to starting the service. The test checks only which service it asked for, and
        // connect() then starts the service by hand.
        ShadowVpnService.setPrepareResult(null);
        LaunchVpn launcher = Robolectric.buildActivity(LaunchVpn.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertEquals(TunnelService.class.getName(), shadowOf(launcher).getNextStartedService().getComponent().getClassName());
        connect();
        waitFor("CONNECTED");
        // One active session on the server shows a real SSH connection was made.
        assertEquals(1, sshd.getActiveSessions().size());
        assertTrue(events.contains("session"));
        // The banner must be the very first event; the whole list is printed on failure.
        assertTrue(events.toString(), events.get(0).contains("Welcome to the test server"));

        // The status and running flag must change before stop returns.
        TunnelControl.stop(RuntimeEnvironment.getApplication());
        assertEquals("DISCONNECTED", ErrorLogger.getStatus());
        assertFalse(ErrorLogger.isRunning());
    }

    /**
     * A one-connection HTTP proxy on localhost: records the request line, answers with the given
     * status line, then joins the client to the host and port of the CONNECT request.
     */
    private int startProxy(final String answer, final List<String> requests) throws Exception {
        // Loopback only, backlog 1, with port 0 choosing a free port.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Try-with-resources closes the listening socket after the single accept, so no second
            // client is served.
            try (ServerSocket listening = server; Socket client = listening.accept()) {
                // ISO-8859-1 maps bytes to chars one to one, so request bytes are read unchanged.
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
                String request = in.readLine();
                requests.add(request);
                // A blank line ends the request headers.
                while (!in.readLine().isEmpty()) {
                    // skips the header lines
                }
                client.getOutputStream().write((answer + "\r\n\r\n").getBytes("ISO-8859-1"));
                // Any answer without " 200 " closes the client right after the reply, as a
                // refusing proxy would.
                if (!answer.contains(" 200 ")) {
                    return;
                }
                // For "CONNECT localhost:2222 HTTP/1.0", the second word splits into host
                // "localhost" and port 2222.
                String[] target = request.split(" ")[1].split(":");
                try (Socket upstream = new Socket(target[0], Integer.parseInt(target[1]))) {
                    // A second thread copies server to client while this one copies client to
                    // server; when the client side ends, the upstream socket closes and the other
                    // copy ends with an ignored IOException.
                    new Thread(() -> pipe(upstream, client)).start();
                    pipe(client, upstream);
                }
            } catch (IOException ignored) {
            }
        }).start();
        // The socket is bound already, so the port is final even before the thread accepts.
        return server.getLocalPort();
    }

    private static void pipe(Socket from, Socket to) {
        try {
            // Copies until end of stream; a socket error simply ends the copy.
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    @Test
    public void connectsThroughHttpProxyWithCustomPayload() throws Exception {
        List<String> requests = new ArrayList<>();
        int proxyPort = startProxy("HTTP/1.1 200 Connection established", requests);
        // [host], [port] and [crlf] are placeholders. The expected request line shows [host] and
        // [port] replaced by the SSH server's address and [crlf] by a line break; the proxy skips
        // the X-Test header line.
        prefs.edit().putInt("tunnelType", 2).putString("proxyRemoto", "localhost")
                .putString("proxyRemotoPorta", Integer.toString(proxyPort)).putBoolean("usarDefaultPayload", false)
                .putString("proxyPayload", "CONNECT [host]:[port] HTTP/1.0[crlf]X-Test: 1[crlf][crlf]").commit();
        connect();
        waitFor("CONNECTED");
        assertEquals("CONNECT localhost:" + sshd.getPort() + " HTTP/1.0", requests.get(0));
    }

    @Test
    public void proxyRefusalStopsTheTunnel() throws Exception {
        int proxyPort = startProxy("HTTP/1.1 403 Forbidden", new ArrayList<>());
        prefs.edit().putInt("tunnelType", 2).putString("proxyRemoto", "localhost")
                .putString("proxyRemotoPorta", Integer.toString(proxyPort)).putBoolean("usarDefaultPayload", true).commit();
        connect();
        waitFor("DISCONNECTED");
        // state_connected never appears in the log, showing the tunnel gave up before SSH.
        assertFalse(logged(com.prilavo.azvipnet.udp.R.string.state_connected));
        // The second log entry must carry the proxy's 403 reply; the log is printed on failure.
        assertTrue(ErrorLogger.getLog().toString(), ErrorLogger.getLog().get(1).message.contains("403"));
    }

    @Test
    public void wrongPasswordFailsAuthAndStops() throws Exception {
        // Overrides the password set through ServerConfig; the test relies on sshPass being the
        // key the password is read from.
        prefs.edit().putString("sshPass", "wrong").commit();
        connect();
        waitFor("DISCONNECTED");
        assertFalse(ErrorLogger.isRunning());
        assertTrue(logged(com.prilavo.azvipnet.udp.R.string.state_auth_failed));
        // After the refusal, the last listener message must begin with "Auth".
        assertTrue(events.toString(), events.get(events.size() - 1).startsWith("Auth"));
    }
}
