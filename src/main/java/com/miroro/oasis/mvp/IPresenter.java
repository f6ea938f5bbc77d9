package com.miroro.oasis.mvp;

/**
 * The presenter as the MVP screens see it.
 */
public interface IPresenter {
}
