/*
 * Extends the context registry with servlet-aware lookups. It provides a root-context getter that
 * falls back to the root web application context stored in the ServletContext, and access to the
 * ServletContext itself.
 */
package com.net.comn.server;

import javax.servlet.ServletContext;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class WebServerContext extends ServerContext {
	
	/**
	 * This hides ServerContext.getRootAppContext, so only calls made through WebServerContext get
	 * the servlet fallback. A root found this way is written into the shared field, which
	 * ServerContext's lookups then see too. Any failure, such as having no current web application
	 * context, leaves the field unchanged.
	 */
	public static ApplicationContext getRootAppContext() {
		if(appRootContext != null) {
			return appRootContext;
		}
		try {
			WebApplicationContext webApplicationContext = ContextLoader.getCurrentWebApplicationContext();
			ServletContext servletContext = webApplicationContext.getServletContext();
			Object obj = servletContext.getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
			if(obj instanceof ApplicationContext) {
				appRootContext = (ApplicationContext) obj;
			}
		} catch (Exception e) {
			
		}
		return appRootContext;
	}

	public static ServletContext getServletContext() {
		// getAppContext is the inherited version. It searches the stored root and the children
		// without the servlet fallback above.
		WebApplicationContext webApplicationContext = WebServerContext.getAppContext(WebApplicationContext.class);
		if(webApplicationContext == null) {
			return null;
		}
		return webApplicationContext.getServletContext();
	}
	
}
