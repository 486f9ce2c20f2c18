package example;

import com.java.comn.annotation.InitClass;

/**
 * SpringRunnerApplication.run loads the @InitClass classes of App's package before Spring starts.
 */
@InitClass
public class AppInit {
	static final long LOADED_AT = System.currentTimeMillis();

	static {
		System.out.println("AppInit loaded before the Spring context");
	}
}
