/*
 * Builds the shared HttpClient RequestConfig from three millisecond timeouts: 10 s to connect, 10
 * s to obtain a connection from the manager, and 30 s of socket inactivity.
 */
package inno4.net.client.http;

import org.apache.http.client.config.RequestConfig;

/**
 * HTTP 요청 공통 설정.
 */
public class HttpConfigure {

	public static final int CONNECT_TIMEOUT = 10000;
	public static final int CONNECTION_REQUEST_TIMEOUT = 10000;
	public static final int SOCKET_TIMEOUT = 30000;

	public static RequestConfig getRequestConfig() {
		return RequestConfig.custom()
				.setConnectTimeout(CONNECT_TIMEOUT)
				.setConnectionRequestTimeout(CONNECTION_REQUEST_TIMEOUT)
				.setSocketTimeout(SOCKET_TIMEOUT)
				.build();
	}
}
