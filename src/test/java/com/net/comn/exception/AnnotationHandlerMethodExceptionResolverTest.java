/*
 * Runs AnnotationHandlerMethodExceptionResolver behind a standalone MockMvc whose single
 * controller throws from every mapped handler. setUp configures the resolver once, with a Jackson
 * converter and the error view name, and calls afterPropertiesSet before the MockMvc is built
 * around it. The tests pin three outcomes. A @ResponseBody handler gets a JSON failure body with
 * outOk -1 and outCode 0, and keeps its declared status. An @ExceptionHandler's return value is
 * sent as it is. A view handler gets the error view with outOk in the model, or JSON when the
 * request carries ajax=true.
 */
package com.net.comn.exception;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.stereotype.Controller;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

class AnnotationHandlerMethodExceptionResolverTest {

	@Controller
	static class FailingController {
		@GetMapping("/data")
		@ResponseBody
		@ResponseStatus(HttpStatus.BAD_REQUEST)
		String data() {
			throw new IllegalStateException("boom");
		}

		@GetMapping("/page")
		String page() {
			throw new IllegalStateException("boom");
		}

		@GetMapping("/handled")
		@ResponseBody
		String handled() {
			throw new UnsupportedOperationException("no");
		}

		@ExceptionHandler
		@ResponseBody
		Map<String, Object> unsupported(UnsupportedOperationException e) {
			return Map.of("outOk", -3);
		}
	}

	static MockMvc mvc;

	@BeforeAll
	static void setUp() {
		AnnotationHandlerMethodExceptionResolver resolver = new AnnotationHandlerMethodExceptionResolver();
		resolver.setMessageConverters(List.of(new MappingJackson2HttpMessageConverter()));
		resolver.setDefaultErrorView("error");
		// Called after both setters, so whatever setup it does sees the converter list and the
		// default view.
		resolver.afterPropertiesSet();
		mvc = MockMvcBuilders.standaloneSetup(new FailingController()).setHandlerExceptionResolvers(resolver).build();
	}

	@Test
	void responseBodyHandlerGetsTheJsonAnswer() throws Exception {
		mvc.perform(get("/data").accept(MediaType.APPLICATION_JSON))
				.andExpect(status().isBadRequest())
				.andExpect(content().json("{\"outOk\":-1,\"outCode\":0,\"outMsg\":\"操作失败\"}"));
	}

	@Test
	void exceptionHandlerBodyIsTheWholeAnswer() throws Exception {
		// content().string compares exactly, so the resolver must not merge outOk, outCode or
		// outMsg into the map the @ExceptionHandler returned.
		mvc.perform(get("/handled").accept(MediaType.APPLICATION_JSON))
				.andExpect(content().string("{\"outOk\":-3}"));
	}

	@Test
	void pageHandlerGetsTheErrorView() throws Exception {
		mvc.perform(get("/page"))
				.andExpect(view().name("error"))
				.andExpect(model().attribute("outOk", -1));
		// The same view handler with ajax=true is expected to answer with the JSON failure fields
		// instead of rendering the view.
		mvc.perform(get("/page").param("ajax", "true"))
				.andExpect(jsonPath("$.outCode").value(0));
	}
}
