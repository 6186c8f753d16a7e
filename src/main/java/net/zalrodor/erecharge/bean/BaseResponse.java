/*
 * Generic envelope whose data field Gson fills from the data member of the response.
 */
package net.zalrodor.erecharge.bean;

/**
 * The server's answer envelope.
 */
public class BaseResponse<T> {

	private T data;

	public T getData() {
		return data;
	}
}
