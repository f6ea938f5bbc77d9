/*
 * Click listener that finishes the given BaseActivity when the view it is set on is clicked.
 */
package com.miroro.oasis.ui.base;

import android.view.View;

class FinishClickListener
  implements View.OnClickListener
{
  final BaseActivity activity;

  FinishClickListener(BaseActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v)
  {
    this.activity.finish();
  }
}
