/*
 * Spring Boot entry base class that also extends SpringBootServletInitializer, so a subclass can
 * be deployed into a servlet container as well as started from main. run(Class, ...) loads
 * InitClass-annotated classes, starts Spring with the banner off and blocks the caller. The
 * callbacks register contexts in ServerContext and forward runner calls to the onRun hooks. The
 * InitClass scan covers the primary class's package plus every package named in a ComponentScan's
 * value or basePackages. It is reached only from run(Class, ...).
 */
package com.net.comn.server;

import com.java.comn.annotation.InitClass;
import com.java.comn.assist.ApplicationDeployConfig;
import com.java.comn.util.SmallTool;
import com.net.comn.log4j.CustomPropertyLookup;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.Banner;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.core.type.filter.AnnotationTypeFilter;

/**
 * SpringBoot Web应用启动基类，启动前先加载带有InitClass注解的类
 * <p>
 *
 */
public class SpringWebApplication extends SpringBootServletInitializer implements ApplicationListener<ApplicationStartedEvent>, ApplicationContextAware, ApplicationRunner, CommandLineRunner {
	static {
		// Runs on the class's first initialization, which includes a container instantiating a
		// subclass as its initializer, not only a call to run.
		ApplicationDeployConfig.initialize();
		CustomPropertyLookup.initialize();
	}
	/**
	 * Set only by run(Class, ...); null when run(SpringApplication, ...) is called directly or a
	 * container boots the application.
	 */
	private static SpringApplication staticSpringApplication;
	/**
	 * Taken from the ApplicationStartedEvent; null until that event reaches this instance.
	 */
	private SpringApplication springApplication;

	/**
	 * Empty hooks for subclasses, called from the runner methods after the context has been
	 * refreshed.
	 */
	public void onRun(ApplicationArguments args) throws Exception {

	}

	public void onRun(String... args) throws Exception {

	}

	/**
	 * 运行SpringApplication
	 * @param primarySource
	 * @param args
	 */
	public static void run(Class<? extends SpringWebApplication> primarySource, String... args){
		staticSpringApplication = new SpringApplication(primarySource);
		staticSpringApplication.setBannerMode(Banner.Mode.OFF);
		initClassAnnotation(primarySource);
		run(staticSpringApplication, args);
	}

	/**
	 * 运行SpringApplication
	 * @param springApplication
	 * @param args
	 */
	public static void run(SpringApplication springApplication, String... args){
		if(springApplication == null) {
			return ;
		}
		try {
			springApplication.run(args);
			// Blocks the caller indefinitely after startup. Only a startup failure or an interrupt
			// leads to the catch, which prints the exception.
			Thread.currentThread().join();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run(ApplicationArguments args) throws Exception {
		onRun(args);
	}

	@Override
	public void run(String... args) throws Exception {
		onRun(args);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		ServerContext.addApplicationContext(applicationContext);
	}

	public ApplicationContext getApplicationContext() {
		return ServerContext.getRootAppContext();
	}

	@Override
	public void onApplicationEvent(ApplicationStartedEvent event) {
		springApplication = event.getSpringApplication();
	}

	public SpringApplication getSpringApplication() {
		return springApplication;
	}

	public static SpringApplication getStaticSpringApplication() {
		return staticSpringApplication;
	}

	/*
	 * Class.forName初始化静态类
	 */
	private static Integer initClassAnnotation(Class<?> primarySource) {
		// Returns the count of classes loaded, or null for a null source. Failed loads are skipped
		// silently, and duplicate names across packages load once through the shared set.
		if(primarySource == null) {
			return null;
		}
		// 构建扫描器
		ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
		// 设置注解类型过滤器
		provider.addIncludeFilter(new AnnotationTypeFilter(InitClass.class));
		// 扫描的包路径，用设定类所在的包
		Set<String> classNames = new HashSet<>();
		classNames.addAll(findClassNames(provider, primarySource.getPackage().getName()));
		// getAnnotationsByType also returns repeated ComponentScan annotations.
		ComponentScan[] componentScans = primarySource.getAnnotationsByType(ComponentScan.class);
		if(componentScans != null && componentScans.length > 0) {
			for(ComponentScan componentScan : componentScans) {
				for(String basePackage : componentScan.value()) {
					classNames.addAll(findClassNames(provider, basePackage));
				}
				// Plain Java reflection does not merge ComponentScan's aliased attributes, so
				// value and basePackages are read separately. A package listed in both is scanned
				// twice, and the set drops the duplicate names.
				for(String basePackage : componentScan.basePackages()) {
					classNames.addAll(findClassNames(provider, basePackage));
				}
			}
		}

		int initClassCount = 0;
		for(String className : classNames) {
			try {
				Class.forName(className);
				initClassCount++;
			} catch(Exception e) { }
		}
		return initClassCount;
	}

	private static Set<String> findClassNames(ClassPathScanningCandidateComponentProvider provider, String basePackage){
		Set<String> classNames = new HashSet<>();
		// A null provider or an empty package name yields an empty set. A scan error is printed
		// and also yields an empty set, since names are collected only after
		// findCandidateComponents returns.
		if(provider == null || SmallTool.isEmpty(basePackage)) {
			return classNames;
		}
		try {
			// 查找要扫描的候选组件
			Set<BeanDefinition> beanDefinitionSet = provider.findCandidateComponents(basePackage);
			if (beanDefinitionSet != null && beanDefinitionSet.size() > 0) {
				beanDefinitionSet.forEach(beanDefinition -> {
					classNames.add(beanDefinition.getBeanClassName());
				});
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return classNames;
	}
}
