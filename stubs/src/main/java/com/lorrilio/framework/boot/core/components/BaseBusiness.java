// Stand-in for the maker's web framework (not available): only the members this project calls.
package com.lorrilio.framework.boot.core.components;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;

/**
 * Base of business classes: a logger and, for Spring beans, the injected environment.
 */
public abstract class BaseBusiness {

    protected final Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    protected Environment environment;
}
