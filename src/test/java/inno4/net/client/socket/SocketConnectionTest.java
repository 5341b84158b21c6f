/*
 * Exercises the socket client against a single-connection ServerSocket on loopback. A peer thread
 * reads exactly five bytes and replies in upper case, in two writes 100 ms apart.
 */
package inno4.net.client.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SocketConnectionTest {

	@Test
	public void sendAndReadFixedLength() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// answers the 5-byte message in upper case, written in two pieces, then closes the stream
			Thread peer = new Thread(() -> {
				try (Socket socket = server.accept()) {
					byte[] message = new byte[5];
					new DataInputStream(socket.getInputStream()).readFully(message);
					byte[] answer = new String(message, StandardCharsets.US_ASCII).toUpperCase().getBytes(StandardCharsets.US_ASCII);
					OutputStream out = socket.getOutputStream();
					out.write(answer, 0, 2);
					out.flush();
					Thread.sleep(100);
					out.write(answer, 2, 3);
					out.flush();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			peer.start();

			SocketConnection connection = new SocketConnection("127.0.0.1", server.getLocalPort());
			// A five-second read timeout makes a lost reply fail the test instead of hanging it.
			connection.setSoTimeout(5000);
			connection.send("hello".getBytes(StandardCharsets.US_ASCII));
			// read(5) must return all five bytes even though they arrive as two pieces, of 2 and 3
			// bytes.
			assertArrayEquals("HELLO".getBytes(StandardCharsets.US_ASCII), connection.read(5));
			// Waiting for the peer guarantees its socket is closed, so the next read meets end of
			// stream and returns null.
			peer.join();
			assertNull(connection.read(1));
			connection.close();
		}
	}
}
