/*
 * A callback that takes one value, returns one and may throw.
 */
package com.common.service;

public interface Service {

	Object service(Object t) throws Exception;
}
