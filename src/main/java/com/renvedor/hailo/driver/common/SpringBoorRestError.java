package com.renvedor.hailo.driver.common;

import java.io.Serializable;

/**
 * Error body in Spring Boot's default shape (timestamp, status, error, message, path); only the
 * status is read. The no-arg instance, used when the body cannot be read, has status 0.
 */
public class SpringBoorRestError implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * An int, so a missing status reads as 0 and never as null in a switch.
     */
    private int status;

    public int getStatus() { return status; }
}
