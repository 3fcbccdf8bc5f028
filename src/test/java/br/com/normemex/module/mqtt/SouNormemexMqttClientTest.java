/*
 * Runs the client against a minimal broker on a loopback socket, which serves one connection at a
 * time on its own thread. The test checks that both connect overloads, called one after the other
 * with a disconnect in between, leave the client connected.
 */
package br.com.normemex.module.mqtt;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SouNormemexMqttClientTest {

    /** A broker that accepts only the account joao / senha123 and closes each connection at the client's DISCONNECT. */
    private static ServerSocket broker() throws IOException {
        // Port 0 takes any free port, which the test reads back, and binding to loopback keeps the
        // broker off other interfaces.
        final ServerSocket broker = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (true) {
                try (Socket socket = broker.accept()) {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    in.readByte();
                    int length = 0;
                    // Reads the remaining length seven bits per byte, least significant first,
                    // while the high bit is set; bytes 0x96 0x01 give 22 + 1 * 128 = 150.
                    for (int shift = 0, b = 0x80; (b & 0x80) != 0; shift += 7) {
                        b = in.readUnsignedByte();
                        length |= (b & 0x7f) << shift;
                    }
                    byte[] connect = new byte[length];
                    in.readFully(connect);
                    // the CONNECT ends with the user name and the password, each after its length
                    boolean known = new String(connect, StandardCharsets.ISO_8859_1).endsWith("\0\4joao\0\10senha123");
                    socket.getOutputStream().write(new byte[] {0x20, 2, 0, (byte) (known ? 0 : 5)});
                    // Drains bytes until the stream ends or a byte of value 0xE0 arrives, after
                    // which the try block closes the socket.
                    for (int type = 0; type != -1 && type != 0xE0; type = in.read()) {
                    }
                } catch (IOException e) {
                    // Closing the server socket at the test's end makes accept throw, which ends
                    // this thread.
                    return;
                }
            }
        }).start();
        return broker;
    }

    @Test
    public void connectsWithItsAccount() throws Exception {
        try (ServerSocket broker = broker()) {
            SouNormemexMqttClient client = new SouNormemexMqttClient("tcp://127.0.0.1", String.valueOf(broker.getLocalPort()),
                    "worker/1/track", "worker/1", "joao", "senha123");
            client.connect("courier", null, true);
            assertTrue(client.isConnected());
            client.disconnect();
            client.connect("courier");
            assertTrue(client.isConnected());
            client.disconnect();
        }
    }
}
