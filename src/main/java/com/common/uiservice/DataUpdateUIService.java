/*
 * A view that updates itself from a new value of type T.
 */
package com.common.uiservice;

public interface DataUpdateUIService<T> {

	void updateData(T t);
}
