/*
 * Holds the application context of a given context; it stays null if none is given.
 */
package com.alibaba.wireless.security.context;

import android.content.Context;

public class ContextHolder
{
  private Context context;

  public ContextHolder(Context context)
  {
    if (context != null)
      this.context = context.getApplicationContext();
  }
}
