/*
 * Abstract base giving subclasses a logger named by their runtime class.
 */
package com.ralvalor.platform.datacenter.jpa.business;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseBusiness {

    protected Logger logger = LoggerFactory.getLogger(this.getClass());
    
}
