/*
 * Runs the framework's one-time startup for a process. The first successful initialize call
 * configures the shared Initializer for the given context and process name, then starts it and
 * marks this core as initialized. Later calls do nothing and return 0.
 */
package com.alibaba.wireless.security.open.checker;

import android.content.Context;

import com.alibaba.wireless.security.framework.Initializer;
import com.alibaba.wireless.security.framework.pkginfo.Logger;
import com.alibaba.wireless.security.open.SecException;

import java.util.HashSet;
import java.util.Set;

public class CheckerCore
{
  private Set<Object> knownObjects = new HashSet();
  private Object lock = new Object();
  private String processName = null;
  boolean initialized = false;

  public CheckerCore() {
  }

  public CheckerCore(String processName) {
    this.processName = processName;
  }

  /**
   * Synchronized so that concurrent callers cannot start setup twice. A null context throws code
   * 101 before anything is configured.
   */
  public synchronized int initialize(Context context, String option, boolean checkResult, boolean throwException)
		  throws SecException {
    if (!this.initialized) {
      if (context == null) {
        throw new SecException(101);
      }
      long startTime = System.currentTimeMillis();
      Initializer initUtil = Initializer.getInstance(context, this.processName);
      initUtil.setCheckResult(checkResult);
      initUtil.setThrowException(throwException);
      initUtil.setOption(option);
      // start takes the result of prepare, so prepare always runs first.
      initUtil.start(initUtil.prepare());
      this.initialized = true;
      Logger.debug("initialization used time: " + (System.currentTimeMillis() - startTime) + " ms");
    }
    return this.initialized ? 0 : 1;
  }
}
