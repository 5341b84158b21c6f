package inno4.net.utils.request;

import inno4.core.utils.xss.XSSUtil;
import inno4.net.utils.request.exception.NotFoundHeaderParameterException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class RequestMapUtil{	
	
	/**
	 * Entries with empty or null values are dropped, so the result holds only keys that had a
	 * value.
	 */
	public static Map<String,String[]> makeRequestMap(final Map<String,String> requestParam,boolean xssActive,boolean urlDecodeActive){
		Map<String,String[]> requestMap = new HashMap<String,String[]>(); // any url parameter
		
		requestParam.forEach((k, v)->{
			if(StringUtils.isNotEmpty(v)){
				if(urlDecodeActive){//web-client send data처리
					try {
						v = URLDecoder.decode(v, "UTF-8"); //입력 받은 한글을 url decode를 처리해서 들어온 값에 대해서만 해야함.
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// XSS replacement runs after URL decoding, so escaped sequences that decode into
				// script text are replaced too.
				if(xssActive){
					v = XSSUtil.replaceScriptToPlain(v);
				}
				requestMap.put(k, new String[]{v});
			}
		});
		return requestMap;
	}
		
	//web-client 용
	public static void getRequestHeaderParams(HttpServletRequest servletRequest,final String[] headerParams,Map<String,String[]> requestMap) 
		throws NotFoundHeaderParameterException
	{
		// Stops at the first missing or empty header; headers already copied stay in requestMap.
		for (String headerParam : headerParams) {
			String value = servletRequest.getHeader(headerParam);
			
			if(!StringUtils.isNotEmpty(value)) {
				String errorMsg = new StringBuilder("Request Header Parameter [").append(headerParam).append("] is Not Found !!").toString();
				throw new NotFoundHeaderParameterException(errorMsg);
			}else {
				requestMap.put(headerParam, new String[]{value});
			}
		}
	}
}
