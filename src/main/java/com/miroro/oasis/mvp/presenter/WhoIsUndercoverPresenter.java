package com.miroro.oasis.mvp.presenter;

public class WhoIsUndercoverPresenter {
}
