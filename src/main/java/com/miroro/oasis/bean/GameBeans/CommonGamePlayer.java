/*
 * BaseGamePlayer subtype that adds no fields or methods.
 */
package com.miroro.oasis.bean.GameBeans;


public class CommonGamePlayer  extends BaseGamePlayer {

}
