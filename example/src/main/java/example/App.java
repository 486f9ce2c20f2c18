package example;

import com.net.comn.server.EnvironmentProperty;
import com.net.comn.server.SpringRunnerApplication;
import com.net.comn.util.FreeMarkerUtil;
import com.net.comn.util.SQLUtil;
import com.net.comn.util.ZXingCodeUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringBootConfiguration;

/**
 * The library's start: App [text] [startDate] [endDate]. Once Spring has started, onRun puts the
 * text through a QR code and a FreeMarker template, turns the dates into a SQL fragment, prints
 * the results and ends the program.
 */
@SpringBootConfiguration
public class App extends SpringRunnerApplication {

	public static void main(String[] args) {
		SpringRunnerApplication.run(App.class, args);
	}

	@Override
	public void onRun(String... args) throws Exception {
		String text = args.length > 0 ? args[0] : "Proofs and algorithms";
		System.out.println("AppInit was loaded before the context started: " + (AppInit.LOADED_AT <= getApplicationContext().getStartupDate()));

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(ZXingCodeUtil.getQrcodeBufferedImage(text, 300), "png", png);
		System.out.println("QR code decodes to: " + ZXingCodeUtil.readImageContent(new ByteArrayInputStream(png.toByteArray())));

		System.out.println(FreeMarkerUtil.templateStringOut("FreeMarker: ${text?upper_case} has ${text?length} characters, arguments: ${args?join(\", \")}",
				Map.of("text", text, "args", List.of(args))));
		System.out.println("SQL date fragment:" + SQLUtil.dateQueryStr(args.length > 1 ? args[1] : null, args.length > 2 ? args[2] : null, "t.created"));
		System.out.println("web application type: " + EnvironmentProperty.getProperty("spring.main.web-application-type"));

		System.exit(SpringApplication.exit(getApplicationContext()));
	}
}
