/*
 * Checks FreeMarkerUtil rendering of an inline template and of a template file, then the service
 * and controller generators. The generators write Java sources for Person into a temporary
 * directory. The test checks marker text in those sources and compiles them with the JDK compiler
 * against the test's own class path. Each test gets its own JUnit temporary directory.
 */
package com.net.comn.util;

import static org.junit.jupiter.api.Assertions.*;

import com.net.comn.dao.Person;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FreeMarkerTest {

	@TempDir
	File dir;

	@Test
	void stringTemplate() {
		assertEquals("Hi ann, 3 items: a,b,c", FreeMarkerUtil.templateStringOut("Hi ${name}, ${items?size} items: <#list items as i>${i}<#sep>,</#list>",
				Map.of("name", "ann", "items", List.of("a", "b", "c"))));
		// A template that fails to parse is expected to give null rather than throw.
		assertNull(FreeMarkerUtil.templateStringOut("${broken", Map.of()));
	}

	@Test
	void fileTemplate() throws Exception {
		File template = new File(dir, "mail.txt");
		// The template holds non-ASCII text, so an exact match in the output shows that both the
		// template and the result are handled as UTF-8.
		Files.writeString(template.toPath(), "价格 ${price}", StandardCharsets.UTF_8);
		File out = FreeMarkerUtil.templateFileOut(template.getPath(), Map.of("price", 12.5), new File(dir, "out").getPath());
		assertEquals("价格 12.5", Files.readString(out.toPath(), StandardCharsets.UTF_8));
	}

	@Test
	void generatorsWriteSourcesThatCompile() throws Exception {
		File src = new File(dir, "src");
		assertTrue(HibernateServiceUtil.createServiceFile(Person.class, "tester", src.getPath()));
		assertTrue(SpringControllerUtil.createControllerFile(Person.class, MediaUtil.class, "tester", src.getPath(), "com.example.web"));
		File service = new File(src, "com/net/comn/service/PersonService.java");
		File serviceImpl = new File(src, "com/net/comn/service/impl/PersonServiceImpl.java");
		// The controller source lands under "comn/" in the source root, but its class compiles to
		// com/example/web/comn, so its package is the given base package plus "comn".
		File controller = new File(src, "comn/PersonController.java");
		assertTrue(Files.readString(serviceImpl.toPath()).contains("TABLE_NAME = \"person\""));
		assertTrue(Files.readString(controller.toPath()).contains("@RequestMapping(\"/comn/person\")"));

		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		File classes = new File(dir, "classes");
		classes.mkdirs();
		// -proc:none skips annotation processing, and the test's own class path lets the generated
		// imports resolve; a result of 0 means every file compiled.
		int result = javac.run(null, null, null, "-proc:none", "-encoding", "UTF-8", "-cp", System.getProperty("java.class.path"),
				"-d", classes.getPath(), service.getPath(), serviceImpl.getPath(), controller.getPath());
		assertEquals(0, result);
		assertTrue(new File(classes, "com/example/web/comn/PersonController.class").isFile());
	}
}
