/*
 * Servlet filter that replaces each incoming request with an InterfaceRequestWrapper built from
 * this filter's init parameters, so downstream code reads parameters converted from the query
 * string, a JSON body or an XML body. A new wrapper is built for every request from the saved
 * FilterConfig. If the wrapper rejects the configuration or reports a missing header parameter,
 * the rest of the chain is not run and the client gets status 405.
 */
package inno4.net.filter;

import inno4.net.filter.wrapper.InterfaceRequestWrapper;
import inno4.net.filter.wrapper.exception.InterfaceRequestParameterInitException;
import inno4.net.utils.request.exception.NotFoundHeaderParameterException;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Interface 연동을위한 Request Filter
 */
public class InterfaceRequestFilter implements Filter{
	protected final Log logger = LogFactory.getLog(getClass());
	
	/**
	 * Kept from init because each request hands it to a new wrapper, which reads the init
	 * parameters again.
	 */
	private FilterConfig filterConfig;
	
	/*
	 * WEB PARAMTERS :
	 * contentType=[HTML : default,JSON,XML],
	 * encryptionMethod=[None : default,...]
	 * xssActive=[true,false : default]
	 * dataKeyName = Value (encryptionMethod, xssActive 와 함께 사용 불가)
	 * headerParams Key 값 목록 (콤마 구분)
	 */
	
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
	}
	
	public void destroy() {
		filterConfig = null;
	}
	
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletResponse res = (HttpServletResponse) response;
		
		try {
			// The cast assumes an HTTP request; the response is passed on unwrapped.
			chain.doFilter(new InterfaceRequestWrapper((HttpServletRequest) request,filterConfig), response);
		}catch (InterfaceRequestParameterInitException e){
			logger.error("# InterfaceRequestFilter -> ["+e.getMessage()+"]");
			// Both failures log the message and answer 405 without invoking the rest of the chain.
			res.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		}catch (NotFoundHeaderParameterException e){
			logger.error("# InterfaceRequestFilter -> ["+e.getMessage()+"]");
			res.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		}
			
	}

}
