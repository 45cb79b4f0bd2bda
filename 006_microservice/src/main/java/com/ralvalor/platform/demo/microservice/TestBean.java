/*
 * Declares an empty public class that has no fields or methods of its own.
 */
package com.ralvalor.platform.demo.microservice;

public class TestBean {
}
