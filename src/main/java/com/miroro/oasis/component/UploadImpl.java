/*
 * Keeps the application context from init and hands each uploadFile call, with all its arguments
 * and callback, to a new FileUploadTask; init must run first so the task gets a non-null context.
 */
package com.miroro.oasis.component;

import android.app.Application;
import android.content.Context;

import com.miroro.oasis.toolkit.upload.FileUploadTask;

import java.io.File;

import tv.miroro.basis.router.facade.component.UploadComponent;

public class UploadImpl implements UploadComponent {
    Context mApplicationContext;

    @Override
    public void init(Application application) {
        mApplicationContext = application;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void uploadFile(int bizType, String bizId, File localFile, UploadCallback cb) {
        new FileUploadTask(mApplicationContext).upload(bizType, bizId, localFile, cb);
    }
}
