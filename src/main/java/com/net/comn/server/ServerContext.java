/*
 * Static registry of the Spring application contexts the process has seen, split into one root
 * context and a set of child contexts. Its bean, class-loader and context lookups try the root
 * first and then each child. Contexts arrive through addApplicationContext, called by this bean's
 * own callbacks and by other classes, and each callback here also reruns
 * ApplicationDeployConfig.initialize(). Lookup failures are absorbed and come back as null, so
 * callers must read null as "not found in any registered context".
 */
package com.net.comn.server;

import com.java.comn.assist.ApplicationDeployConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

/**
 * spring上下文
 * <p>
 *
 */
@Component
public class ServerContext implements ApplicationContextAware, ApplicationListener<ContextRefreshedEvent> {
	/**
	 * Static state shared by every instance and subclass. Writes go through the synchronized
	 * addApplicationContext, and the bean lookups copy the child set under the same lock; other
	 * reads are not synchronized. HashSet order is unspecified, so the
	 * order in which children are searched is not defined.
	 */
	protected static final Set<ApplicationContext> appChildrenContextSet = new HashSet<>();
	/**
	 * addApplicationContext assigns this only while it is null. It becomes the first parentless
	 * context registered, or the top of the parent chain of the first child registered.
	 */
	protected static ApplicationContext appRootContext;
	
	@Override
	public void setApplicationContext(ApplicationContext appContext) throws BeansException {
		addApplicationContext(appContext);
		// This runs on injection and again on every refresh, so initialize is called more than
		// once per context.
		ApplicationDeployConfig.initialize();
	}
	
	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		addApplicationContext(event.getApplicationContext());
		ApplicationDeployConfig.initialize();
	}

	/**
	 * A parentless context becomes the root only if none is set yet; later parentless contexts are
	 * dropped, not added as children. A context with a parent always joins the child set. If no
	 * root is known, the loop climbs getParent() to the topmost ancestor: for child C with parent
	 * B and grandparent A, rootAppContext ends as A, and A becomes the root.
	 */
	public static synchronized void addApplicationContext(ApplicationContext appContext) {
		if(appContext == null) {
			return ;
		}
		if(appContext.getParent() == null) {
			if(appRootContext == null) {
				appRootContext = appContext;
			}
		}else {
			if(appRootContext == null) {
				ApplicationContext rootAppContext = null;
				ApplicationContext parentAppContext = appContext;
				while((parentAppContext = parentAppContext.getParent()) != null) {
					rootAppContext = parentAppContext;
				}
				if(rootAppContext != null && rootAppContext.getParent() == null) {
					appRootContext = rootAppContext;
				}
			}
			appChildrenContextSet.add(appContext);
		}
	}
	
	/**
	 * Spring exceptions, such as no bean of the type or several matching beans, are swallowed and
	 * reported as null.
	 */
	public static <T> T getBean(ApplicationContext appContext, Class<T> clazz) {
		try {
			if(appContext == null || clazz == null) {
				return null;
			}
			return appContext.getBean(clazz);
		}catch(Exception e) {
			
		}
		return null;
	}

	/**
	 * The root is tried first, and the children only when the root gives nothing. The child set is
	 * copied under the class lock, so a context registered concurrently cannot disturb this
	 * iteration.
	 */
	public static <T> T getBean(Class<T> clazz) {
		T t = getBean(getRootAppContext(), clazz);
		if(t != null) {
			return t;
		}
		try {
			Iterator<ApplicationContext> iter;
			synchronized(ServerContext.class) {
				iter = new ArrayList<>(appChildrenContextSet).iterator();
			}
			while(iter.hasNext()) {
				t = getBean(iter.next(), clazz);
				if(t != null) {
					return t;
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static <T> T getBean(ApplicationContext appContext, String beanName, Class<T> clazz) {
		try {
			if(appContext == null || beanName == null || clazz == null) {
				return null;
			}
			return appContext.getBean(beanName, clazz);
		}catch(Exception e) {
			
		}
		return null;
	}

	/**
	 * Same root-then-children order, by name. A bean whose name matches but whose type does not
	 * makes Spring throw, so it is treated as absent.
	 */
	public static <T> T getBean(String beanName, Class<T> clazz) {
		T t = getBean(getRootAppContext(), beanName, clazz);
		if(t != null) {
			return t;
		}
		try {
			Iterator<ApplicationContext> iter;
			synchronized(ServerContext.class) {
				iter = new ArrayList<>(appChildrenContextSet).iterator();
			}
			while(iter.hasNext()) {
				t = getBean(iter.next(), beanName, clazz);
				if(t != null) {
					return t;
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static <T> Map<String, T> getBeansOfType(ApplicationContext appContext, Class<T> clazz) {
		try {
			if(appContext == null || clazz == null) {
				return null;
			}
			return appContext.getBeansOfType(clazz);
		}catch(Exception e) {
			
		}
		return null;
	}

	/**
	 * Spring's getBeansOfType returns an empty map rather than null when nothing matches. So
	 * an empty map is passed over and the next context is consulted.
	 */
	public static <T> Map<String, T> getBeansOfType(Class<T> clazz) {
		Map<String, T> mapT = getBeansOfType(getRootAppContext(), clazz);
		if(mapT != null && !mapT.isEmpty()) {
			return mapT;
		}
		try {
			Iterator<ApplicationContext> iter;
			synchronized(ServerContext.class) {
				iter = new ArrayList<>(appChildrenContextSet).iterator();
			}
			while(iter.hasNext()) {
				Map<String, T> childMapT = getBeansOfType(iter.next(), clazz);
				if(childMapT != null) {
					mapT = childMapT;
					if(!mapT.isEmpty()) {
						return mapT;
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		// Returns null when no context produced a map. Otherwise it returns the last empty map
		// seen, so a caller gets either null or an empty map when nothing matches.
		return mapT;
	}
	
	public static ClassLoader getSpringClassLoader(ApplicationContext appContext) {
		if(appContext == null) {
			return null;
		}
		return appContext.getClassLoader();
	}

	public static ClassLoader getSpringClassLoader() {
		// Children are consulted only when there is no root or the root reports no class loader.
		ClassLoader classLoader = getSpringClassLoader(getRootAppContext());
		if(classLoader != null) {
			return classLoader;
		}
		try {
			Iterator<ApplicationContext> iter = appChildrenContextSet.iterator();
			while(iter.hasNext()) {
				classLoader = getSpringClassLoader(iter.next());
				if(classLoader != null) {
					return classLoader;
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * This method is static, so WebServerContext's method of the same name hides it rather than
	 * overriding it. Every lookup inside this class binds to this version and reads the field
	 * directly.
	 */
	public static ApplicationContext getRootAppContext() {
		return appRootContext;
	}
	
	/**
	 * Builds a fresh list on each call: the root, if set, comes first, followed by every child.
	 */
	public static List<ApplicationContext> getAllAppContext() {
		List<ApplicationContext> list = new ArrayList<>();
		ApplicationContext  appRootContext = getRootAppContext();
		if(appRootContext != null) {
			list.add(appRootContext);
		}
		list.addAll(appChildrenContextSet);
		return list;
	}
	
	/**
	 * Matches by runtime-class assignability. Asking for a supertype such as ApplicationContext
	 * therefore returns the root whenever one exists.
	 */
	public static <T extends ApplicationContext> T getAppContext(Class<T> clazz) {
		try {
			if(clazz == null) {
				return null;
			}
			ApplicationContext applicationContext = getRootAppContext();
			if(applicationContext != null && clazz.isAssignableFrom(applicationContext.getClass())) {
				return clazz.cast(applicationContext);
			}
			Iterator<ApplicationContext> iter = appChildrenContextSet.iterator();
			while(iter.hasNext()) {
				applicationContext = iter.next();
				if(applicationContext != null && clazz.isAssignableFrom(applicationContext.getClass())) {
					return clazz.cast(applicationContext);
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static List<ApplicationContext> getChildrenAppContext() {
		return new ArrayList<>(appChildrenContextSet);
	}
}
