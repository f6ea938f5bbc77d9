/*
 * Declares a push service that inherits every behaviour from JCommonService unchanged.
 */
package com.miroro.oasis.toolkit.jpush;

import cn.jpush.android.service.JCommonService;

public class jpService extends JCommonService{
}
