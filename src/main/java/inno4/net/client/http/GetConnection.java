/*
 * Sends HTTP GET requests and returns the response body as text, or parsed from XML or JSON into a
 * raw Map. getSend does the network work with a new client for each call, configured by the shared
 * HttpConfigure request config. The two other methods pass its text to XmlParser or Gson and log
 * it at debug level first.
 */
package inno4.net.client.http;

import com.google.gson.Gson;

import inno4.core.utils.text.StringUtil;
import inno4.core.utils.xml.XmlParser;
import inno4.net.client.http.exception.ResponseXmlParshingException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class GetConnection {
	
	protected static final Log logger = LogFactory.getLog(PostConnection.class);
	
	/**
	 * The status code is never checked, so an error page comes back like any other body. Each line
	 * read is ended again with a single \n, so a body of "a\r\nb" returns as "a\nb\n".
	 */
	public static String getSend(String sendUrl, String encoding , Map<String, String> headerParams) throws IOException {
		String returnString = "";
		RequestConfig config = HttpConfigure.getRequestConfig();
		CloseableHttpClient httpclient = HttpClientBuilder.create()
				.setDefaultRequestConfig(config).build();
		try {
			HttpGet httpGet = new HttpGet(sendUrl);
			// Header values pass through StringUtil.valueOf, and setHeader replaces any earlier
			// header with the same name.
			if(headerParams != null) headerParams.forEach((k,v)-> httpGet.setHeader(k, StringUtil.valueOf(v)));
			CloseableHttpResponse responseGet = httpclient.execute(httpGet);

			try {
				HttpEntity resEntity = responseGet.getEntity();

				InputStream is = resEntity.getContent();
				// The body is decoded with the caller's charset, whatever charset the response
				// declares.
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, encoding), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					if (line != "\n") {
						sb.append(line).append("\n");
					}
				}
				
				returnString = sb.toString();

				// The entity is drained first; then the finally blocks close the response and,
				// after it, the client.
				EntityUtils.consume(resEntity);
			} finally {
				responseGet.close();
			}
		} finally {
			httpclient.close();
		}
		
		return returnString;
	}
	
	@SuppressWarnings("rawtypes")
	public static Map getSendXmlReturn(String sendUrl, String encoding) throws IOException, ResponseXmlParshingException{
		
		// No extra headers are sent on the XML path.
		String returnString = getSend(sendUrl, encoding, null);
		logger.debug("## getSendXmlReturn => " +  returnString);
		// The parser returning null is the only sign of a body that is not XML, and it is turned
		// into ResponseXmlParshingException instead of being returned.
		Map resultParam = XmlParser.getXMLParshing(returnString , encoding);
		if (resultParam == null){
			String msg = "Api Server측에서의 응답형태 Context-Type이 정상적인 XML형태가 아닙니다.";
			throw new ResponseXmlParshingException(msg);
		}

		return resultParam;
	}
	
	@SuppressWarnings("rawtypes")
	public static Map getSendJsonReturn(String sendUrl, String encoding,  Map headerParam) throws IOException {
		
		String returnString = getSend(sendUrl, encoding, headerParam);

		logger.debug("## getSendJsonReturn => " +  returnString);
		
		Gson gson = new Gson();
		// Gson parses into a raw HashMap, so nested objects become maps and numbers become Double.
		// An empty body yields null.
		return gson.fromJson(returnString, HashMap.class);
	}
}
