/*
 * Turns a parameter map into an HTTP request payload: a form entity, a JSON or XML entity or
 * string, a query string, or a full GET URL. When `encryption` is non-empty, the output passes
 * through `EncryptionUtil.encodeHash` with that value. The form builder hashes each key and value
 * separately, while the JSON, XML and query builders hash the whole serialized text. The
 * two-argument overloads fill in UTF-8, and no method keeps state between calls.
 */
package inno4.net.utils.entity;

import com.fasterxml.jackson.databind.ObjectMapper;

import inno4.core.utils.text.StringUtil;
import inno4.core.utils.xml.XmlWriter;
import inno4.security.utils.encryption.EncryptionUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

public class EntityMakeUtil {
	
	protected final static Log logger = LogFactory.getLog(EntityMakeUtil.class);
	
	//url encoded form entity 만들고
	public static UrlEncodedFormEntity makeUrlEncodedFormEntity(Map<String,String> requestParam, final String Encoding, final String encryption) throws IOException {
		List urlParameters = new ArrayList() ;
		
		// The lambda may reassign k and v because lambda parameters need not be effectively final;
		// only the local copies change, not the map.
		requestParam.forEach((k, v)->{
			if(StringUtils.isNotEmpty(encryption)){
				k = EncryptionUtil.encodeHash(k, encryption);
				// When encryption is set, keys are always hashed, but empty or null values are
				// added unchanged.
				if(StringUtils.isNotEmpty(v))
					v = EncryptionUtil.encodeHash(v, encryption);
			}
			urlParameters.add(new BasicNameValuePair(k, v));
		});
		
        // Encoding is the charset UrlEncodedFormEntity uses to percent-encode the pairs, added in
        // the map's iteration order.
        return new UrlEncodedFormEntity(urlParameters,Encoding);
	}
	
	
	public static UrlEncodedFormEntity makeUrlEncodedFormEntity(Map requestParam,final String encryption) throws IOException{
		return makeUrlEncodedFormEntity(requestParam,"UTF-8",encryption);
	}
	
	public static StringEntity makeJsonStringEntity(Map requestParam,final String encryption,final String encoding) throws IOException{
		ObjectMapper mapper = new ObjectMapper();
		String jsonString = mapper.writeValueAsString(requestParam);
		// The entire JSON text is hashed as one string, so the body is no longer JSON once
		// encryption is set.
		if(StringUtils.isNotEmpty(encryption)){
			jsonString = EncryptionUtil.encodeHash(jsonString ,encryption);
		}
		return new StringEntity(jsonString, encoding);
	}
	
	public static StringEntity makeJsonStringEntity(Map requestParam,final String encryption) throws IOException{
		return makeJsonStringEntity(requestParam,encryption,"UTF-8");
	}
	
	public static StringEntity makeXmlStringEntity(Map requestParam, Map<String, String> configParam,final String encryption){
		final String encoding = StringUtil.valueOf(configParam.get("encoding"));
		final String rootTag = StringUtil.valueOf(configParam.get("rootTag"));
		// Boolean.valueOf(String) is true only for "true" in any case, so a missing or other value
		// gives false.
		final boolean listKeyView = Boolean.valueOf(configParam.get("listKeyView"));
		final String listItemTag = StringUtil.valueOf(configParam.get("listItemTag"));				
		
		String xmlString = XmlWriter.makeXmlString(requestParam, encoding, rootTag, listKeyView, listItemTag);
		if(StringUtils.isNotEmpty(encryption)){
			xmlString = EncryptionUtil.encodeHash(xmlString ,encryption);
		}
		
		// The same configured encoding is passed to XmlWriter and to the entity, keeping the
		// body's bytes in step with the charset given to XmlWriter.
		return new StringEntity(xmlString, encoding);
	}
	
	public static String makeJsonString(Map requestParam,final String encryption) throws IOException{
		ObjectMapper mapper = new ObjectMapper();
		String jsonString = mapper.writeValueAsString(requestParam);
		if(StringUtils.isNotEmpty(encryption)){
			jsonString = EncryptionUtil.encodeHash(jsonString ,encryption);
		}
		return jsonString;
	}
	
	/**
	 * Same steps as makeXmlStringEntity, but the text is returned instead of being wrapped in an
	 * entity.
	 */
	public static String makeXmlString(Map requestParam, Map<String, String> configParam,final String encryption){
		final String encoding = StringUtil.valueOf(configParam.get("encoding"));
		final String rootTag = StringUtil.valueOf(configParam.get("rootTag"));
		final boolean listKeyView = Boolean.valueOf(configParam.get("listKeyView"));
		final String listItemTag = StringUtil.valueOf(configParam.get("listItemTag"));				
		
		String xmlString = XmlWriter.makeXmlString(requestParam, encoding, rootTag, listKeyView, listItemTag);
		if(StringUtils.isNotEmpty(encryption)){
			xmlString = EncryptionUtil.encodeHash(xmlString ,encryption);
		}
		
		return xmlString;
	}
	
	/**
	 * Builds "k=v&" for every entry, so the result always ends with '&' when the map is non-empty,
	 * e.g. {a=1,b=} gives "a=1&b=&". Without encryption each value is URL encoded (UTF-8), as the
	 * receiving RequestMapUtil decodes it; keys and the values inside a hashed string are appended as they are.
	 */
	public static String makeQueryString(Map<String,String> requestParam,final String encryption){
		String queryString = "";
		final StringBuffer sb = new StringBuffer();
		requestParam.forEach((k, v)->{
			// The key and '=' are appended even for an empty or null value, which yields "b=" with
			// nothing after it.
			sb.append(k).append("=");
			if(StringUtils.isNotEmpty(v)){
				// With encryption set, values stay unencoded because the whole string is hashed at
				// the end instead.
				if(StringUtils.isEmpty(encryption)){
					// If encoding throws, v keeps its raw value and is appended anyway.
					try{v = URLEncoder.encode(v, "UTF-8");}catch (UnsupportedEncodingException e){e.printStackTrace();}
				}
				sb.append(v);
			}
			sb.append("&");
		});
		
		queryString = sb.toString();
		if(StringUtils.isNotEmpty(encryption)){
			// The hash covers the full string, including its trailing '&'.
			queryString = EncryptionUtil.encodeHash(sb.toString(), encryption);
		}
		
        return queryString;
	}
	
	public static String makeGetUrl(final Map requestParam, final String encryption, final String getUrl){
		// String.valueOf turns a null getUrl into "null"; getUrl "/p" with {a=1} and no encryption
		// gives "/p?a=1&".
		return new StringBuilder(String.valueOf(getUrl)).append("?").append(EntityMakeUtil.makeQueryString(requestParam, encryption)).toString();
	}
}
