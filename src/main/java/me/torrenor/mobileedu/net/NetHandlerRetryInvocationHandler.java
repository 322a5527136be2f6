/*
 * Wraps an object in a dynamic proxy that lets at most sixteen reflective calls run at once across
 * all proxies. After any exception or null result, it switches host, caches the host IP and calls
 * once more.
 */
package me.torrenor.mobileedu.net;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import me.torrenor.mobileedu.actions.HostAction_;
import me.torrenor.mobileedu.util.Utils;

/**
 * 客户端的请求的一些操作，对所有请求做统一处理，切换IP，异常处理等等
 *
 */
public class NetHandlerRetryInvocationHandler implements InvocationHandler {
	private static final int MAX_TASK = 16;
	private static int netInvokeRunningTaskCount = 0;

	/**
	 * The interfaces come from the wrapped object's superclass, not its own class.
	 */
	public static Object newInstance(Object proxy) {
		return Proxy.newProxyInstance(proxy.getClass().getClassLoader(), proxy
				.getClass().getSuperclass().getInterfaces(),
				new NetHandlerRetryInvocationHandler(proxy));
	}

	private Object obj;

	public NetHandlerRetryInvocationHandler(Object obj) {
		this.obj = obj;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable  {
		Object result = null;
		try {
			Utils.debugFormat("NetHandler %s,running:%d", method.getName(),netInvokeRunningTaskCount);
			boolean acquired;
			// The check and the increment share one lock, so two threads cannot both take the last
			// slot.
			synchronized (NetHandlerRetryInvocationHandler.class) {
				acquired = netInvokeRunningTaskCount < MAX_TASK;
				if (acquired) netInvokeRunningTaskCount++;
			}
			if (acquired) {
				try {
					result =  method.invoke(obj, args);
				} finally {
					synchronized (NetHandlerRetryInvocationHandler.class) {
						netInvokeRunningTaskCount--;
					}
				}
				if(result == null) throw new Exception("net return null");
				return result;
			} else {
				Utils.debug("NetHandler too many task");
				// A proxy cannot return null for int: upload's refusal is -1.
				return method.getReturnType() == int.class ? -1 : result;
			}
		} catch (Throwable restException) {
			Utils.debug("NetHandler Net invoke exception " + restException.getMessage());
			HostAction_.getInstance_(null).switchHost();
			HostAction_.getInstance_(null).cacheHostIP();
			try {
				return method.invoke(obj, args);
			} catch (InvocationTargetException e) {
				// Unwraps the reflection wrapper so the caller sees the implementation's own
				// exception.
				throw e.getCause();
			}
		}
	}
}
