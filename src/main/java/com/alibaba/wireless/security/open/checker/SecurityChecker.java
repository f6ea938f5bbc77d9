/*
 * Single-method contract: check a context and return an int, or throw SecException.
 */
package com.alibaba.wireless.security.open.checker;

import android.content.Context;

import com.alibaba.wireless.security.open.SecException;

public abstract interface SecurityChecker {
   public abstract int check(Context context)
		   throws SecException;
}
