/*
 * Sends HTTP POST requests and returns the response body as text, or parsed from JSON or XML into
 * a raw Map. Three send methods, for a generic entity, a string entity and a URL-encoded form,
 * follow one pattern. Each builds a fresh client with the shared HttpConfigure request config,
 * adds a TLS socket factory for https URLs, and sets headers from the contentType constant and
 * then from the caller's map. It then posts and reads the body line by line in the caller's
 * encoding. The other methods wrap one of these and hand the text to Gson or XmlParser, and each
 * request opens and closes its own client.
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
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class PostConnection {
	
	protected static final Log logger = LogFactory.getLog(PostConnection.class);
	
	/**
	 * The contentType values that the send methods choose their headers by.
	 */
	public static final String CONTENT_TYPE_JSON = "JSON";
	/**
	 * XML and SYRUP_JSON change headers only in postStrigEntitySend; postHttpEntitySend and
	 * postUrlEncodedFormEntitySend react to JSON alone and add nothing for other values.
	 */
	public static final String CONTENT_TYPE_XML = "XML";
	public static final String CONTENT_TYPE_SYRUP_JSON = "SYRUP_JSON";

	/**
	 * The response status is not checked, and whatever body arrives is returned with every line
	 * ending in \n. For CONTENT_TYPE_JSON the headers become Content-Type application/json and
	 * Accept application/json;charset= plus the lowercased encoding, so UTF-8 gives charset=utf-8.
	 */
	public static String postHttpEntitySend(String sendUrl, HttpEntity httpEntity , String contentType, String encoding , Map<String, String> headerParams) throws IOException {
		String returnString = "";
		HttpClientBuilder builder = HttpClientBuilder.create();
		RequestConfig config = HttpConfigure.getRequestConfig();

		builder.setDefaultRequestConfig(config);
		if (StringUtils.contains(sendUrl, "https://")){
			try {
				SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(SSLContext.getDefault());
				builder.setSSLSocketFactory(sslsf);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		CloseableHttpClient httpclient = builder.build();

		try {
			
			HttpPost httpPost = new HttpPost(sendUrl);
			if (StringUtils.equals(contentType, CONTENT_TYPE_JSON)){
				httpPost.setHeader("Content-Type", "application/json");
				httpPost.setHeader("Accept", "application/json;charset=" + StringUtils.lowerCase(encoding));
			}
			// Caller headers are set after the content-type ones, and setHeader replaces headers
			// with the same name, so the map can override them. An explicit Content-Type set on
			// the request takes precedence over the one the entity carries.
			if(headerParams != null) headerParams.forEach((k,v)-> httpPost.setHeader(k, StringUtil.valueOf(v)));
			
			// With a null entity the POST is sent without a body.
			if(httpEntity != null) httpPost.setEntity(httpEntity);
			
			CloseableHttpResponse responsePost = httpclient.execute(httpPost);
			
			try {
				HttpEntity resEntity = responsePost.getEntity();
				InputStream is = resEntity.getContent();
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

				// The entity is consumed fully before the finally blocks close the response and
				// then the client.
				EntityUtils.consume(resEntity);
			} finally {
				responsePost.close();
			}
		} finally {
			httpclient.close();
		}
		
		return returnString;
	}
	
	@SuppressWarnings("rawtypes")
	public static Map postHttpEntitySendJsonReturn(String sendUrl, HttpEntity httpEntity , String contentType,  String encoding) throws IOException {
		
		String returnString = postHttpEntitySend(sendUrl, httpEntity, contentType, encoding, null);
		
		Gson gson = new Gson();
		// Parses into a raw HashMap; JSON numbers come back as Double and nested objects as maps.
		// Empty input gives null.
		return gson.fromJson(returnString, HashMap.class);
	}
	
	@SuppressWarnings("rawtypes")
	public static Map postHttpEntitySendJsonReturn(String sendUrl, HttpEntity httpEntity , String contentType,  String encoding, Map<String, String> headerParam) throws IOException {
		
		String returnString = postHttpEntitySend(sendUrl, httpEntity, contentType, encoding, headerParam);
		
		Gson gson = new Gson();
		return gson.fromJson(returnString, HashMap.class);
	}
	
	/**
	 * Chooses among three header sets. JSON sends Content-Type without a charset. SYRUP_JSON puts
	 * the charset on both Content-Type and Accept and adds Cache-Control: no-cache, so UTF-8
	 * yields application/json;charset=utf-8 for each. XML sends Content-Type text/xml and Accept
	 * text/xml with the charset. Any other value, including null, adds none of these and leaves
	 * whatever Content-Type the entity carries.
	 */
	public static String postStrigEntitySend(String sendUrl, StringEntity stringEntity , String contentType, String encoding , Map<String, String> headerParams) throws IOException {
		String returnString = "";
		HttpClientBuilder builder = HttpClientBuilder.create();
		RequestConfig config = HttpConfigure.getRequestConfig();

		builder.setDefaultRequestConfig(config);
		if (StringUtils.contains(sendUrl, "https://")){
			try {
				SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(SSLContext.getDefault());
				builder.setSSLSocketFactory(sslsf);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		
		CloseableHttpClient httpclient = builder.build();
		
		try {
			HttpPost httpPost = new HttpPost(sendUrl);
			if (StringUtils.equals(contentType, CONTENT_TYPE_JSON)){
				httpPost.setHeader("Content-Type", "application/json");
				httpPost.setHeader("Accept", "application/json;charset=" + StringUtils.lowerCase(encoding));
			}else if (StringUtils.equals(contentType, CONTENT_TYPE_SYRUP_JSON)){
				httpPost.setHeader("Content-Type", "application/json;charset=" + StringUtils.lowerCase(encoding));
				httpPost.setHeader("Accept", "application/json;charset=" + StringUtils.lowerCase(encoding));
				httpPost.setHeader("Cache-Control", "no-cache");
			}else if(StringUtils.equals(contentType, CONTENT_TYPE_XML)){
				httpPost.setHeader("Content-Type", "text/xml");
				httpPost.setHeader("Accept", "text/xml;charset=" + StringUtils.lowerCase(encoding));
			}
			if(headerParams != null) headerParams.forEach((k,v)-> httpPost.setHeader(k, StringUtil.valueOf(v)));
			
			// A null entity posts an empty request, and the caller's headers are still applied.
			if(stringEntity != null) httpPost.setEntity(stringEntity);

			CloseableHttpResponse responsePost = httpclient.execute(httpPost);
			
			try {
				HttpEntity resEntity = responsePost.getEntity();
				InputStream is = resEntity.getContent();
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

				EntityUtils.consume(resEntity);
					
			} finally {
				responsePost.close();
			}
		} finally {
			httpclient.close();
		}
		
		return returnString;
	}
	
	@SuppressWarnings("rawtypes")
	public static Map postStringEntitySendJsonReturn(String sendUrl, StringEntity stringEntity , String contentType,  String encoding) throws IOException {
		
		String returnString = postStrigEntitySend(sendUrl, stringEntity, contentType, encoding, null);
		
		logger.debug("## returnString =>" + returnString);
		
		Gson gson = new Gson();
		return gson.fromJson(returnString, HashMap.class);
	}
	
	@SuppressWarnings("rawtypes")
	public static Map postStringEntitySendXmlReturn(String sendUrl, StringEntity stringEntity, Map headerParam, String contentType,  String encoding) throws IOException, ResponseXmlParshingException {
		
		String returnString = postStrigEntitySend(sendUrl, stringEntity, contentType, encoding, headerParam);
		
		Map resultParam = XmlParser.getXMLParshing(returnString , encoding);

		if (resultParam == null){
			logger.error("## returnString =>" + returnString);
			String msg = "Api Server측에서의 응답형태 Context-Type이 정상적인 XML형태가 아닙니다.";
			throw new ResponseXmlParshingException(msg);
		}
	
		return resultParam;
	}
	
	/**
	 * Returns the body text unparsed, and nothing on this path throws the declared
	 * ResponseXmlParshingException.
	 */
	public static String postStringEntitySendStringReturn(String sendUrl, StringEntity stringEntity, Map headerParam,String contentType,  String encoding) throws IOException, ResponseXmlParshingException {
		
		return postStrigEntitySend(sendUrl, stringEntity, contentType, encoding, headerParam);
	}
	
	
	/**
	 * Only CONTENT_TYPE_JSON adds headers here. For any other value the request carries the form
	 * entity's own application/x-www-form-urlencoded type, and the caller's map is applied last as
	 * in the other send methods.
	 */
	public static String postUrlEncodedFormEntitySend(String sendUrl,
			UrlEncodedFormEntity urlEncodedFormEntity, String contentType,
			String encoding, Map<String, String> headerParams)
			throws IOException {
		String returnString = "";
		HttpClientBuilder builder = HttpClientBuilder.create();
		RequestConfig config = HttpConfigure.getRequestConfig();

		builder.setDefaultRequestConfig(config);
		if (StringUtils.contains(sendUrl, "https://")) {
			try {
				SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
						SSLContext.getDefault());
				builder.setSSLSocketFactory(sslsf);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}

		CloseableHttpClient httpclient = builder.build();

		try {
			HttpPost httpPost = new HttpPost(sendUrl);
			if (StringUtils.equals(contentType, CONTENT_TYPE_JSON)) {
				httpPost.setHeader("Content-Type", "application/json");
				httpPost.setHeader("Accept", "application/json;charset="
						+ StringUtils.lowerCase(encoding));
			}
			if (headerParams != null)
				headerParams.forEach((k, v) -> httpPost.setHeader(k, StringUtil.valueOf(v)));

			if (urlEncodedFormEntity != null)
				httpPost.setEntity(urlEncodedFormEntity);

			CloseableHttpResponse responsePost = httpclient.execute(httpPost);

			try {
				HttpEntity resEntity = responsePost.getEntity();
				InputStream is = resEntity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, encoding), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					if (line != "\n") {
						sb.append(line).append("\n");
					}
				}
				returnString = sb.toString();

				// The entity is drained before the response and then the client are closed, inner
				// finally first.
				EntityUtils.consume(resEntity);

			} finally {
				responsePost.close();
			}
		} finally {
			httpclient.close();
		}

		return returnString;
	}
	
	
	@SuppressWarnings("rawtypes")
	public static Map postUrlEncodedFormEntitySendJsonReturn(String sendUrl, UrlEncodedFormEntity urlEncodedFormEntity , String contentType,  String encoding) throws IOException {
		
		String returnString = postUrlEncodedFormEntitySend(sendUrl, urlEncodedFormEntity, contentType, encoding, null);
		
		Gson gson = new Gson();
		return gson.fromJson(returnString, HashMap.class);
	}
	
	
	@SuppressWarnings("rawtypes")
	public static Map postUrlEncodedFormEntitySendJsonReturn(String sendUrl, UrlEncodedFormEntity urlEncodedFormEntity , String contentType,  String encoding , Map headerParam) throws IOException {
		
		String returnString = postUrlEncodedFormEntitySend(sendUrl, urlEncodedFormEntity, contentType, encoding, headerParam);
		
		Gson gson = new Gson();
		return gson.fromJson(returnString, HashMap.class);
	}

}
