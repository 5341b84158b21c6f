/*
 * Turns a query string into the parameter map for the HTML content type. With dataKeyName set, it
 * stores the string whole. Otherwise it decrypts the string first when encryptionMethod is set,
 * then splits it into names and values through MapUtil and RequestMapUtil.
 */
package inno4.net.filter.wrapper.support;

import inno4.core.utils.map.MapUtil;
import inno4.net.utils.request.RequestMapUtil;
import inno4.security.utils.encryption.EncryptionUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * HTML ContentType 지원을 위한 요청 데이터 변환 만들기.
 */
public class HtmlContentSupport  {
	protected static final Log logger = LogFactory.getLog(HtmlContentSupport.class);
	
	public static Map<String, String[]> makeRequestMap(String queryString,String encryptionMethod,boolean xssActive,String dataKeyName) {
		Map<String, String[]> requestMap = new HashMap<String, String[]>();
		boolean urlDecodeActive = true;
		
		logger.debug("### queryString=> "+queryString);
		if(StringUtils.isNotEmpty(dataKeyName)) {
			// The raw string is stored as-is, with no URL decoding or decryption.
			requestMap.put(dataKeyName, new String[] { queryString });
		} else {
			if(StringUtils.isNotEmpty(encryptionMethod)) {
				// Encrypted text arrives URL-encoded, so it is decoded before decryption.
				// urlDecodeActive is then cleared so the later RequestMapUtil call is not asked to
				// URL-decode a second time.
				try{queryString = URLDecoder.decode(queryString, "UTF-8");}catch (UnsupportedEncodingException e){e.printStackTrace();}
				queryString = EncryptionUtil.decodeHash(queryString,encryptionMethod);
				urlDecodeActive = false;
			}
			
			requestMap = RequestMapUtil.makeRequestMap(MapUtil.getMapAsQueryString(queryString), xssActive, urlDecodeActive);		
		}
		return requestMap;
	}
}
