/*
 * Request callback base: subclasses receive a T in onSuccess or a code and message in onFailure,
 * and may override the empty onStart and onLoading hooks.
 */
package com.obvetor.cof.utils;

import java.lang.reflect.ParameterizedType;

/**
 * 功能：将onSuccess中的返回值 处理为不同的具体对象
 * 
 * @param <T>
 */
public abstract class MyRequestCallBack<T>  {
	private Class<T> clazz;

	
	public Object tag;

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}


	public MyRequestCallBack() {
		// Needs a direct subclass with a concrete type argument, as in new
		// MyRequestCallBack<SaveModel>() {...}; otherwise the casts fail.
		ParameterizedType type = (ParameterizedType) getClass()
				.getGenericSuperclass();
		clazz = (Class<T>) type.getActualTypeArguments()[0];
	}

	public Class<T> getClazz() {
		return clazz;
	}

	public void onStart() {
	}

	public void onLoading(long total, long current, boolean isUploading) {

	}

	public abstract void onSuccess(T result);

	public abstract void onFailure(int code, String msg);

}
