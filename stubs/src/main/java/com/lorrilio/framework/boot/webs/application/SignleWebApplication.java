// Stand-in for the maker's web framework (not available): only the members this project calls.
package com.lorrilio.framework.boot.webs.application;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.context.AnnotationConfigServletWebServerApplicationContext;

/**
 * Base of a Spring Boot web application. The annotation is inherited by the application class.
 */
@SpringBootApplication
public abstract class SignleWebApplication {

    public static final Logger logger = LoggerFactory.getLogger(SignleWebApplication.class);

    /**
     * Starts the web application of clazz. Components are found below the parent of clazz's
     * package, so a launcher in a.b.application finds those in a.b.apps.
     */
    protected static void run(Class<?> clazz, String[] args) {
        String pkg = clazz.getPackage().getName();
        String root = pkg.substring(0, pkg.lastIndexOf('.'));
        SpringApplication app = new SpringApplication(clazz);
        app.addInitializers(ctx -> ((AnnotationConfigServletWebServerApplicationContext) ctx).scan(root));
        app.run(args);
    }
}
