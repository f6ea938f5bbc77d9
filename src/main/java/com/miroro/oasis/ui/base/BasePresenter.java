/*
 * Keeps the BaseView, typed by V, that a presenter reports to.
 */
package com.miroro.oasis.ui.base;

public class BasePresenter<V extends BaseView> {
    protected V view;
}
