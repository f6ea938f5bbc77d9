/*
 * Factory contract. create builds a Component from a context, a property-manager component, a
 * peer, a type string and extra arguments, and may throw SecException. get returns an instance for
 * a class.
 */
package com.alibaba.wireless.security.open.checker;

import android.content.Context;

import com.alibaba.wireless.security.framework.Component;
import com.alibaba.wireless.security.framework.ComponentPeer;
import com.alibaba.wireless.security.open.SecException;

public interface CheckerFactory {
   public abstract Component create(Context context,
		   Component propertyManager, ComponentPeer peer, String factoryType,
		   Object... args) throws SecException;

   public abstract <T> T get(Class<T> clazz);
}
