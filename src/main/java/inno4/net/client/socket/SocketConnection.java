/*
 * Wraps one TCP socket, opened in the constructor, to send raw byte messages and read replies of a
 * fixed length; close releases it. Without setSoTimeout, read blocks until data arrives. With a
 * timeout set, a stalled read throws SocketTimeoutException.
 */
package inno4.net.client.socket;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class SocketConnection {
	/**
	 * Number of zero-byte reads that read tolerates before it gives up and returns null.
	 */
	private static final int READ_RETRY_CNT = 3;
	
	private String host;
	private int port;
	private Socket socket;
	
	public SocketConnection(String host, int port) throws UnknownHostException, IOException{
		this.host = host;
		this.port = port;
		// Connects at once, so an unknown host or a refused connection surfaces from the
		// constructor as one of the declared exceptions.
		this.socket = new Socket(this.host, this.port);
	}
	/**
	 * Set Socket Timeout
	 * @param timeout milliseconds
	 */
	public void setSoTimeout(int timeout) throws SocketException {
		this.socket.setSoTimeout(timeout);
	}
	/**
	 * 전문 전송
	 * @param data
	 */
	public void send(byte []data) throws IOException {
		this.socket.getOutputStream().write(data, 0, data.length);
	}
	/**
	 * 전문 수신
	 * @param len 수신할 바이트 수
	 * @return 수신 데이터, 스트림 종료 또는 재시도 초과 시 null
	 */
	public byte[] read(int len) throws IOException {
		int retry = 0;
		int readLength = 0;
		int totalReadLength = 0;
		byte[] buff = new byte[len];
		InputStream is = socket.getInputStream();
		
		// Loops because one stream read may return fewer bytes than asked for. For len 10 read as
		// 4 then 6, the offsets 0 and 4 fill the buffer. A len of 0 skips the loop and returns an
		// empty array.
		while (totalReadLength < len) {
			readLength = is.read(buff, totalReadLength, len - totalReadLength);
			
			if (readLength > 0) {
				totalReadLength += readLength;
			}else if (readLength == -1) {
                // End of stream before len bytes have arrived discards the partial data.
                return null;
            }else {
                if (readLength == 0 && ++ retry == READ_RETRY_CNT ) {
                    return null;
                }
            }
		}
		return buff;
	}
	public void close() throws IOException{
		socket.close();
	}

}
