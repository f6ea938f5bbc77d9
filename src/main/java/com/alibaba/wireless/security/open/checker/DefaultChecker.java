/*
 * SecurityChecker whose check passes to a CheckerCore, optionally bound to a process name. It
 * initializes the core with no option, with result checking on and exception throwing off.
 */
package com.alibaba.wireless.security.open.checker;

import android.content.Context;

import com.alibaba.wireless.security.open.SecException;

public class DefaultChecker
  implements SecurityChecker
{
  CheckerCore core;

  public DefaultChecker() {
    this.core = new CheckerCore();
  }

  public DefaultChecker(String processName) {
    this.core = new CheckerCore(processName);
  }

  @Override
  public int check(Context context) throws SecException {
    return doCheck(context);
  }

  public int doCheck(Context context)
		  throws SecException {
    return this.core.initialize(context, null, true, false);
  }
}
