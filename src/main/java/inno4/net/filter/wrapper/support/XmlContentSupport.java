/*
 * Builds the parameter map for the XML content type. Configured header values go in first. The
 * whole body, decoded with the request charset, is then either stored raw under dataKeyName or
 * converted by EncryptionUtil with the fixed element names root and item, then by RequestMapUtil.
 * Body entries are merged with putAll and replace header entries of the same name.
 */
package inno4.net.filter.wrapper.support;

import inno4.core.utils.text.StringUtil;
import inno4.net.utils.request.RequestMapUtil;
import inno4.net.utils.request.exception.NotFoundHeaderParameterException;
import inno4.security.utils.encryption.EncryptionUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * XML ContentType 지원을 위한 요청 데이터 변환 만들기.
 */
public class XmlContentSupport {
	protected static final Log logger = LogFactory.getLog(XmlContentSupport.class);
	/**
	 * Matched as a substring of the request Content-Type, so text/xml; charset=UTF-8 passes but
	 * application/xml does not.
	 */
	private static final String XML_CONTENT_TYPE = "text/xml";
	
	/**
	 * Passed to EncryptionUtil.makeDecodeXmlMap as the root element name and the list item element
	 * name.
	 */
	private static final String XML_ROOT_TAG = "root";
	private static final String XML_LIST_NAME = "item";
	
	@SuppressWarnings("rawtypes")
	public static Map<String, String[]> makeRequestMap(HttpServletRequest servletRequest, String encryptionMethod, boolean xssActive,String dataKeyName,String headerParams[]) throws NotFoundHeaderParameterException {
		Map<String, String[]> requestMap = new HashMap<String, String[]>();
		boolean urlDecodeActive = true;
		
		// With encryption configured, RequestMapUtil is asked not to URL-decode the values.
		if(StringUtils.isNotEmpty(encryptionMethod)) urlDecodeActive = false;
		// Filled before the Content-Type check, so a rejected body still leaves header values in
		// the returned map.
		RequestMapUtil.getRequestHeaderParams(servletRequest,headerParams,requestMap); //HttpHeader Value
		
		if(StringUtils.contains(servletRequest.getContentType(), XML_CONTENT_TYPE)){
			byte[] buffer = new byte[1024];
			int index = 0;
			StringBuffer requestBodyData = new StringBuffer();
			
			try {
				ServletInputStream servletInputStream = servletRequest.getInputStream();
				ByteArrayOutputStream bodyBytes = new ByteArrayOutputStream();
				// Collects chunks of up to 1024 bytes until read reports end of stream.
				while ( (index = servletInputStream.read(buffer, 0, buffer.length))  > 0) {
					bodyBytes.write(buffer, 0, index);
				}
				// decode once, with the request's charset (UTF-8 when it names none), so multi-byte characters split across reads stay intact
				requestBodyData.append(new String(bodyBytes.toByteArray(), StringUtils.defaultIfEmpty(servletRequest.getCharacterEncoding(), "UTF-8")));
				
				logger.debug("## [HttpServletRequest:XmlString]" + StringUtil.valueOf(requestBodyData));
				
				// An empty body skips conversion and returns header values only.
				if(StringUtils.isNotEmpty(StringUtil.valueOf(requestBodyData))) {
					if(StringUtils.isNotEmpty(dataKeyName)) {
						requestMap.put(dataKeyName, new String[] { StringUtil.valueOf(requestBodyData)});
						// The raw XML text is kept unparsed under dataKeyName.
						return requestMap;
					}
					Map decodeXmlMap = EncryptionUtil.makeDecodeXmlMap(requestBodyData.toString(), encryptionMethod, XML_ROOT_TAG, XML_LIST_NAME);
					logger.debug("## [HttpServletRequest:decodeXmlMap]"+decodeXmlMap.toString());
					requestMap.putAll(RequestMapUtil.makeRequestMap(decodeXmlMap,xssActive,urlDecodeActive));
				}
			
			}catch (IOException e){
				// An IOException is logged, not rethrown, and whatever was added so far is
				// returned.
				e.printStackTrace();
				logger.error("# XmlContentSupport -> "+e.getMessage());
			}
		}else{
			logger.error("# XmlContentSupport -> Content-Type error!! ["+servletRequest.getContentType()+"]");
		}
		
		return requestMap;
	}
}
