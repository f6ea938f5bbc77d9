package com.miroro.oasis.mvp;

public class BaseMvpFragment {
}
