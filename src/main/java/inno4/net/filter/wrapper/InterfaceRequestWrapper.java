/*
 * Request wrapper that reads the filter's init parameters when constructed. It then replaces the
 * request's parameters with a map built from the query string, a JSON body or an XML body, chosen
 * by the contentType setting. One of the three support classes fills the map once in the
 * constructor, and all parameter getters serve it without falling back to the wrapped request's
 * own parameters. An unsupported contentType leaves the map empty rather than failing.
 */
package inno4.net.filter.wrapper;

import inno4.net.filter.wrapper.exception.InterfaceRequestParameterInitException;
import inno4.net.filter.wrapper.support.HtmlContentSupport;
import inno4.net.filter.wrapper.support.JsonContentSupport;
import inno4.net.filter.wrapper.support.XmlContentSupport;
import inno4.net.utils.request.exception.NotFoundHeaderParameterException;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Interface 연동을위한 요청 데이터 변환 만들기.
 */
public class InterfaceRequestWrapper extends HttpServletRequestWrapper{
	protected final Log logger = LogFactory.getLog(getClass());
	
	/**
	 * Set only on the HTML path; the other content types leave it null.
	 */
	String queryString;
	Map<String, String[]> requestMap = new HashMap<String, String[]>();
	
	private static final String INIT_PARAM_CONTENT_TYPE        = "contentType";
	private static final String INIT_PARAM_ENCRYPTION_METHOD   = "encryptionMethod";
	private static final String INIT_PARAM_XSS_ACTIVE          = "xssActive";
	private static final String INIT_PARAM_DATA_KEY_NAME       = "dataKeyName";
	private static final String INIT_PARAM_HEADER_PARAMS       = "headerParams";
	
	private static final String CONTENT_TYPE_TEXT_HTML = "HTML";
	private static final String CONTENT_TYPE_APPLICATION_JSON = "JSON";
	private static final String CONTENT_TYPE_TEXT_XML  = "XML";
	
	/**
	 * Defaults apply when an init parameter is absent or empty, so with no configuration the query
	 * string is parsed with no decryption and xssActive false.
	 */
	private String contentType        = CONTENT_TYPE_TEXT_HTML;
	private String encryptionMethod   = "";
	private boolean xssActive         = false;
	private String  dataKeyName       = "";
	private String  headerParams[]    = new String[0];
	
	/**
	 * Reads the settings in a fixed order. dataKeyName is checked first because it excludes the
	 * next two: when it is set, any non-empty encryptionMethod or xssActive throws, even
	 * xssActive=false.
	 */
	private void initFilterConfig(FilterConfig filterConfig) throws InterfaceRequestParameterInitException {
		String p = null;
		
    	p = filterConfig.getInitParameter(INIT_PARAM_CONTENT_TYPE);
    	if(StringUtils.isNotEmpty(p)) contentType = p;
    	
    	p = filterConfig.getInitParameter(INIT_PARAM_DATA_KEY_NAME);
    	if(StringUtils.isNotEmpty(p))  {
    		dataKeyName = p;
    		p = filterConfig.getInitParameter(INIT_PARAM_ENCRYPTION_METHOD);
        	if(StringUtils.isNotEmpty(p)) throw new InterfaceRequestParameterInitException("If 'dataKeyName' is Active Then Not Allow 'encryptionMethod' !! ");
        	p = filterConfig.getInitParameter(INIT_PARAM_XSS_ACTIVE);
        	if(StringUtils.isNotEmpty(p)) throw new InterfaceRequestParameterInitException("If 'dataKeyName' is Active Then Not Allow 'xssActive' !! ");
    	} else {
    		p = filterConfig.getInitParameter(INIT_PARAM_ENCRYPTION_METHOD);
        	if(StringUtils.isNotEmpty(p)) encryptionMethod = p;
        	
        	//xssActive=[true,false : default]
        	p = filterConfig.getInitParameter(INIT_PARAM_XSS_ACTIVE);
        	// Boolean.parseBoolean ignores case and yields false for anything but true, so a value
        	// such as yes leaves it off.
        	if(StringUtils.isNotEmpty(p)) xssActive = Boolean.parseBoolean(p);
    	}
    	
    	//headerParams Key 값 목록   
    	p = filterConfig.getInitParameter(INIT_PARAM_HEADER_PARAMS);
        // Commons-lang split drops empty tokens, so a,,b gives the two names a and b. Spaces
        // around names are kept.
        if(StringUtils.isNotEmpty(p)) headerParams = StringUtils.split(p, ",");
    }
	
	public InterfaceRequestWrapper(HttpServletRequest servletRequest, FilterConfig filterConfig) throws NotFoundHeaderParameterException, InterfaceRequestParameterInitException {
		super(servletRequest);
		initFilterConfig(filterConfig);
		
		// Matching is exact and case-sensitive, so json or Json falls through to the last branch.
		if(StringUtils.equals(CONTENT_TYPE_TEXT_HTML, contentType)) {
			// The raw query string is passed on undecoded; any decoding happens in
			// HtmlContentSupport.
			queryString = servletRequest.getQueryString();
			 requestMap = HtmlContentSupport.makeRequestMap(queryString, encryptionMethod, xssActive,dataKeyName);
		} else if(StringUtils.equals(CONTENT_TYPE_APPLICATION_JSON, contentType)) {
			 requestMap = JsonContentSupport.makeRequestMap(servletRequest, encryptionMethod, xssActive, dataKeyName, headerParams);
		} else if(StringUtils.equals(CONTENT_TYPE_TEXT_XML, contentType)) {
			 requestMap = XmlContentSupport.makeRequestMap(servletRequest, encryptionMethod, xssActive, dataKeyName, headerParams);
		} else {
			// Only logs; the request continues with an empty parameter map.
			logger.error("# InterfaceRequestWrapper -> contentType not support value!! ["+contentType+"]");
		}
    }
	
	/**
	 * Returns the query string captured for HTML content, otherwise null.
	 */
	public String getQueryString() {
		return queryString;
	}
	
	/**
	 * Returns the first value of the parameter from the converted request map.
	 */
	public String getParameter(String parameter) {
		// Returns null both for an unknown name and for a name mapped to an empty array.
		if(requestMap.get(parameter) != null && requestMap.get(parameter).length>0) {
	        return requestMap.get(parameter)[0];
		}else{
			return null;
		}
    }
    
	/**
	 * Returns the values of the parameter from the converted request map.
	 */
    public String[] getParameterValues(String parameter) {
       return requestMap.get(parameter);
    }
    
    /**
	 * Returns the converted request map.
	 */
    public Map<String,String[]> getParameterMap() {
       // Hands out the internal map itself, so changes made by a caller are seen by later
       // getParameter calls.
       return requestMap;
    }
    
    /**
	 * Returns the parameter names of the converted request map.
	 */
    public Enumeration<String> getParameterNames() {
       return Collections.enumeration(requestMap.keySet());
    }
}
