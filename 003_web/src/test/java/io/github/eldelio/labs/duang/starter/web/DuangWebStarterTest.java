/*
 * Boots a web app with MockMvc and a small controller to check the error bodies the starter
 * writes. A BusinessException keeps its code, message and domain, validation failures become code
 * 1001 with per-field messages, and Spring MVC errors carry the request URL and a detail. Further
 * cases check that class-prefixed parameters are not bound, that the favicon is served, the
 * defaults set at startup, and the property switches that remove each bean.
 */
package io.github.eldelio.labs.duang.starter.web;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.github.eldelio.labs.duang.common.exception.BusinessException;
import io.github.eldelio.labs.duang.common.model.Response;
import io.github.eldelio.labs.duang.starter.web.enhance.adapter.DuangWebMvcConfigurerAdapter;
import io.github.eldelio.labs.duang.starter.web.enhance.webdatabinder.DuangWebDataBinder;
import io.github.eldelio.labs.duang.starter.web.exception.handlers.DefaultExceptionHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;

import lombok.Data;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Import;
import org.springframework.core.env.Environment;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * A web app that gets the starter through spring.factories, as a user's app does.
 */
@SpringBootTest
@AutoConfigureMockMvc
class DuangWebStarterTest {

    @Autowired
    private MockMvc mvc;

    @Test
    void businessExceptionKeepsCodeMessageAndDomain() throws Exception {
        // The handler turns the exception thrown at /business into a body whose error holds 4001,
        // the message and the sku map.
        String body = mvc.perform(get("/business"))
                .andExpect(jsonPath("$.error.code").value(4001))
                .andExpect(jsonPath("$.error.msg").value("out of stock"))
                .andExpect(jsonPath("$.error.domain.sku").value("A1"))
                .andReturn().getResponse().getContentAsString();

        // Read back as a raw Response, the domain arrives as a Map, so a client can rebuild an
        // equal BusinessException from the JSON body.
        BusinessException again = new BusinessException(new ObjectMapper().readValue(body, Response.class));
        assertThat(again.getCode()).isEqualTo(4001);
        assertThat(again.getMessage()).isEqualTo("out of stock");
        assertThat(again.getDomain()).isEqualTo(Map.of("sku", "A1"));
    }

    @Test
    void validationFailuresComeBackAsIllegalParam() throws Exception {
        // Three binding routes break the same rule: a JSON body, form fields, and a method-level
        // @RequestParam checked through @Validated.
        illegalParam(mvc.perform(post("/body").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"\"}")))
                .andExpect(jsonPath("$.error.domain.name").value("name is required"));
        illegalParam(mvc.perform(post("/form").param("name", "")))
                .andExpect(jsonPath("$.error.domain.name").value("name is required"));
        // A single space counts as blank for @NotBlank. For a method parameter the domain key is
        // the path param.name, method name then parameter name, not the bare field name.
        illegalParam(mvc.perform(get("/param").param("name", " ")))
                .andExpect(jsonPath("$.error.domain['param.name']").value("name is required"));
    }

    private ResultActions illegalParam(ResultActions result) throws Exception {
        // 1001 and "illegal parameter" are the ILLEGAL_PARAM values from CommonErrorCode.
        return result.andExpect(jsonPath("$.error.code").value(1001))
                .andExpect(jsonPath("$.error.msg").value("illegal parameter"));
    }

    @Test
    void springWebErrorsCarryUrlAndDetail() throws Exception {
        // No handler maps /nowhere, so the 404 body carries the full URL and a detail naming the
        // path in brackets.
        mvc.perform(get("/nowhere"))
                .andExpect(jsonPath("$.error.code").value(404))
                .andExpect(jsonPath("$.error.domain.url").value("http://localhost/nowhere"))
                .andExpect(jsonPath("$.error.domain.detail", containsString("[/nowhere]")));
        // /body takes only POST, so a GET gives 405 with the method named in the detail.
        mvc.perform(get("/body"))
                .andExpect(jsonPath("$.error.code").value(405))
                .andExpect(jsonPath("$.error.domain.url").value("http://localhost/body"))
                .andExpect(jsonPath("$.error.domain.detail", containsString("[GET]")));
        // /body expects JSON, so text/plain gives 415 with the offered type in the detail.
        mvc.perform(post("/body").contentType(MediaType.TEXT_PLAIN).content("x"))
                .andExpect(jsonPath("$.error.code").value(415))
                .andExpect(jsonPath("$.error.domain.url").value("http://localhost/body"))
                .andExpect(jsonPath("$.error.domain.detail", containsString("[text/plain")));
        // An unexpected exception yields 500 with the generic message instead of "boom".
        mvc.perform(get("/boom"))
                .andExpect(jsonPath("$.error.code").value(500))
                .andExpect(jsonPath("$.error.msg").value("internal server error"));
    }

    @Test
    void classParametersAreNeverBoundAndFaviconIsServed() throws Exception {
        // Parameters beginning with class. or containing .class. are reported as suppressed by the
        // binder, while name binds as usual.
        mvc.perform(post("/bind").param("class.x", "1").param("a.class.x", "1").param("name", "n"))
                .andExpect(content().json("[\"class.x\",\"a.class.x\"]"));
        // The served favicon must match, byte for byte, /public/favicon.ico on the test classpath.
        mvc.perform(get("/favicon.ico"))
                .andExpect(status().isOk())
                .andExpect(content().bytes(DuangWebStarterTest.class.getResourceAsStream("/public/favicon.ico").readAllBytes()));
    }

    @Test
    void startingListenerSetsNameAndDefaultsThatUserSettingsOverride() {
        // app.name is set before startup so that spring.application.name can be taken from it.
        System.setProperty("app.name", "orders");
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(App.class)
                .web(WebApplicationType.NONE).run("--spring.mvc.throw-exception-if-no-handler-found=false")) {
            Environment env = context.getEnvironment();
            assertThat(env.getProperty("spring.application.name")).isEqualTo("orders");
            assertThat(env.getProperty("spring.web.resources.add-mappings")).isEqualTo("false");
            assertThat(env.getProperty("spring.mvc.throw-exception-if-no-handler-found")).isEqualTo("false");
        } finally {
            // The run may also leave spring.application.name as a system property, so both are
            // cleared to keep them out of later tests.
            System.clearProperty("app.name");
            System.clearProperty("spring.application.name");
        }
    }

    @Test
    void switchesRemoveTheirBeans() {
        // This runner has no MockMvc, and each property switch is tried on a fresh context.
        WebApplicationContextRunner runner = new WebApplicationContextRunner().withUserConfiguration(App.class);
        runner.run(context -> assertThat(context).hasSingleBean(DefaultExceptionHandler.class)
                .hasSingleBean(DuangWebDataBinder.class).hasSingleBean(DuangWebMvcConfigurerAdapter.class));
        // Turning off only the exception handler removes that bean alone.
        runner.withPropertyValues("duang.web.exception.handler.enabled=false")
                .run(context -> assertThat(context).doesNotHaveBean(DefaultExceptionHandler.class));
        // Switching off the binder and the favicon removes DuangWebDataBinder and
        // DuangWebMvcConfigurerAdapter but leaves the exception handler.
        runner.withPropertyValues("duang.web.enhance.web-data-binder.enabled=false", "duang.web.enhance.favicon.enabled=false")
                .run(context -> assertThat(context).doesNotHaveBean(DuangWebDataBinder.class)
                        .doesNotHaveBean(DuangWebMvcConfigurerAdapter.class).hasSingleBean(DefaultExceptionHandler.class));
        // The enhance master switch alone removes both enhancement beans.
        runner.withPropertyValues("duang.web.enhance.enabled=false")
                .run(context -> assertThat(context).doesNotHaveBean(DuangWebDataBinder.class)
                        .doesNotHaveBean(DuangWebMvcConfigurerAdapter.class));
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @Import(TestController.class)
    static class App {
    }

    @Data
    public static class Form {
        /**
         * Every validation case matches this message in the domain values.
         */
        @NotBlank(message = "name is required")
        private String name;
    }

    @RestController
    @Validated
    static class TestController {

        @GetMapping("/business")
        String business() {
            // Code 4001 is not a CommonErrorCode value, which shows any number passes through the
            // handler unchanged.
            throw new BusinessException(4001, "out of stock", Map.of("sku", "A1"), null);
        }

        @PostMapping("/body")
        String body(@Valid @RequestBody Form form) {
            return form.getName();
        }

        @PostMapping("/form")
        String form(@Valid Form form) {
            return form.getName();
        }

        @GetMapping("/param")
        String param(@RequestParam @NotBlank(message = "name is required") String name) {
            return name;
        }

        @GetMapping("/boom")
        String boom() {
            throw new IllegalStateException("boom");
        }

        @PostMapping("/bind")
        List<String> bind(Form form, BindingResult result) {
            return Arrays.asList(result.getSuppressedFields());
        }
    }
}
