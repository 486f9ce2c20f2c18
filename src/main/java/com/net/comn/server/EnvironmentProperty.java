/*
 * Static access to Spring Environment properties, with typed overloads that convert the raw string
 * and fall back to a default or fail. When Spring manages an instance, it feeds each application
 * context it sees into ServerContext, once when the context is injected and again on every
 * refresh. The Environment itself is then found through ServerContext. Every lookup funnels
 * through getProperty(String) or getRequiredProperty(String); the typed variants only convert the
 * string those return.
 */
package com.net.comn.server;

import com.java.comn.assist.ObjGet;
import com.java.comn.util.ObjUtil;
import com.java.comn.util.SmallTool;

import java.util.Date;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.env.Environment;

/**
 * 获取系统属性
 * <p>
 *
 */
public class EnvironmentProperty implements ApplicationContextAware, ApplicationListener<ContextRefreshedEvent> {
	/**
	 * Supplier for the Environment bean, resolved through ServerContext. It can only find one
	 * after some application context has been registered there.
	 */
	private static ObjGet<Environment> environmentGet = ObjGet.build(() -> ServerContext.getBean(Environment.class));

	/**
	 * Registering here as well as on refresh makes the context known from injection onward.
	 * addApplicationContext keeps only the first root and a set of children, so the second call
	 * for the same context adds nothing.
	 */
	@Override
	public void setApplicationContext(ApplicationContext appContext) throws BeansException {
		ServerContext.addApplicationContext(appContext);
	}

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		ServerContext.addApplicationContext(event.getApplicationContext());
	}

	public static Environment getEnvironment() {
		return environmentGet.get(); 
	}

	public static String getProperty(String key) {
		Environment environment = getEnvironment();
		// With no Environment available, because no context is registered yet or the bean lookup
		// failed, the plain lookup yields null rather than throwing.
		if(environment == null) {
			return null;
		}
		return environment.getProperty(key);
	}

	public static String getRequiredProperty(String key) {
		Environment environment = getEnvironment();
		// Returns null, not an exception, when there is no Environment. Spring's
		// getRequiredProperty throws IllegalStateException for a missing key only when an
		// Environment is present.
		if(environment == null) {
			return null;
		}
		return environment.getRequiredProperty(key);
	}

	public static <M> M getProperty(String key, Class<M> clazz) {
		return getProperty(key, clazz, null);
	}

	public static <M> M getProperty(String key, Class<M> clazz, M defaultValue) {
		// Conversion and the fallback default are left to ObjUtil.valueConvert. The overload
		// taking only a class passes a null default.
		return ObjUtil.valueConvert(getProperty(key), clazz, defaultValue);
	}

	public static String getProperty(String key, String defaultValue) {
		return ObjUtil.valueConvert(getProperty(key), String.class, defaultValue);
	}

	/**
	 * Each overload from here parses the raw string with the matching SmallTool converter, passing
	 * the default as its fallback. The overload is chosen by the static type of defaultValue, so a
	 * literal null default is ambiguous and needs a cast.
	 */
	public static Boolean getProperty(String key, Boolean defaultValue) {
		return SmallTool.toBoolean(getProperty(key), defaultValue);
	}

	public static Float getProperty(String key, Float defaultValue) {
		return SmallTool.toFloat(getProperty(key), defaultValue);
	}

	public static Double getProperty(String key, Double defaultValue) {
		return SmallTool.toDouble(getProperty(key), defaultValue);
	}

	public static Byte getProperty(String key, Byte defaultValue) {
		return SmallTool.toByte(getProperty(key), defaultValue);
	}

	public static Short getProperty(String key, Short defaultValue) {
		return SmallTool.toShort(getProperty(key), defaultValue);
	}

	public static Integer getProperty(String key, Integer defaultValue) {
		return SmallTool.toInteger(getProperty(key), defaultValue);
	}

	public static Long getProperty(String key, Long defaultValue) {
		return SmallTool.toLong(getProperty(key), defaultValue);
	}

	public static Date getProperty(String key, Date defaultValue) {
		return SmallTool.toDate(getProperty(key), defaultValue);
	}

	public static Character getProperty(String key, Character defaultValue) {
		return SmallTool.toCharacter(getProperty(key), defaultValue);
	}
	
	public static Boolean getRequiredBooleanProperty(String key) {
		// Two failure paths end here. With an Environment, a missing key throws inside
		// getRequiredProperty before any conversion. Without one, the null string converts to the
		// null default and reaches the IllegalStateException below. Every required typed getter
		// that follows repeats this pattern.
		Boolean property = SmallTool.toBoolean(getRequiredProperty(key), null);
		if (property == null) {
			throw new IllegalStateException("Required key '" + key + "' not found");
		}
		return property;
	}

	public static Float getRequiredFloatProperty(String key) {
		Float property = SmallTool.toFloat(getRequiredProperty(key), null);
		if (property == null) {
			throw new IllegalStateException("Required key '" + key + "' not found");
		}
		return property;
	}

	public static Double getRequiredDoubleProperty(String key) {
		Double property = SmallTool.toDouble(getRequiredProperty(key), null);
		if (property == null) {
			throw new IllegalStateException("Required key '" + key + "' not found");
		}
		return property;
	}

	public static Byte getRequiredByteProperty(String key) {
		Byte property = SmallTool.toByte(getRequiredProperty(key), null);
		if (property == null) {
			throw new IllegalStateException("Required key '" + key + "' not found");
		}
		return property;
	}

	public static Short getRequiredShortProperty(String key) {
		Short property = SmallTool.toShort(getRequiredProperty(key), null);
		if (property == null) {
			throw new IllegalStateException("Required key '" + key + "' not found");
		}
		return property;
	}

	public static Integer getRequiredIntegerProperty(String key) {
		Integer property = SmallTool.toInteger(getRequiredProperty(key), null);
		if (property == null) {
			throw new IllegalStateException("Required key '" + key + "' not found");
		}
		return property;
	}

	public static Long getRequiredLongProperty(String key) {
		Long property = SmallTool.toLong(getRequiredProperty(key), null);
		if (property == null) {
			throw new IllegalStateException("Required key '" + key + "' not found");
		}
		return property;
	}

	public static Date getRequiredDateProperty(String key) {
		Date property = SmallTool.toDate(getRequiredProperty(key), null);
		if (property == null) {
			throw new IllegalStateException("Required key '" + key + "' not found");
		}
		return property;
	}

	public static Character getRequiredCharacterProperty(String key) {
		Character property = SmallTool.toCharacter(getRequiredProperty(key), null);
		if (property == null) {
			throw new IllegalStateException("Required key '" + key + "' not found");
		}
		return property;
	}
	
}
