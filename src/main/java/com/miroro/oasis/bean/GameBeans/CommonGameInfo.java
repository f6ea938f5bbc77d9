/*
 * BaseGameInfo bound to CommonGamePlayer, adding no fields of its own.
 */
package com.miroro.oasis.bean.GameBeans;


public class CommonGameInfo extends BaseGameInfo<CommonGamePlayer> {



}
