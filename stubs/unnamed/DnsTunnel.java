/*
 * STAND-IN for the SlowDNS transport (tunnel type 4). The real transport carries the SSH stream
 * inside DNS queries to the name server (serverNameKey) with its public key (dnsKey); no served
 * package does that, and it is not rebuilt here. This stand-in carries the SSH stream straight to
 * the SSH server, so a type 4 tunnel connects as a direct one does.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class DnsTunnel {

    public static Socket connect(Socket socket, String host, int port, String nameServer, String publicKey)
            throws IOException {
        // nameServer and publicKey go unread; connect waits up to 30 seconds.
        socket.connect(new InetSocketAddress(host, port), 30000);
        return socket;
    }
}
