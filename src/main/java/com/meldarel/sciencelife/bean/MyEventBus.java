/*
 * Carries one object, fixed at construction; getObj returns it uncast, so readers must cast it
 * themselves.
 */
package com.meldarel.sciencelife.bean;

public class MyEventBus {
	
	private Object obj;

	/**
	 * 把对象通过构造方法set到bus中
	 * @param obj
	 */
	public MyEventBus(Object obj) {
		this.obj = obj;
	}
	
	public Object getObj() {
		return this.obj;
	}
}
