/*
 * Recognises hummed or sung audio with ACRCloudClient, taking either an audio file or chunks
 * pushed during a singing session. A session runs in order: start clears the buffer and stores the
 * title hint, addAudioData appends chunks while singing, and stopToRecognizer ends the session,
 * joins a snapshot of the chunks and recognises it. Both recognise paths run on the io scheduler
 * and deliver the result string on the main thread to the one registered listener. init has to run
 * first, because each path captures the client that is present when it is called.
 */
package com.miroro.oasis.component;

import android.app.Application;
import android.text.TextUtils;

import com.acrcloud.rec.ACRCloudClient;
import com.acrcloud.rec.ACRCloudConfig;
import com.acrcloud.utils.ACRCloudExtrTool;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.miroro.basis.router.facade.component.MusicRecognizer;

public class MusicRecognizerImpl implements MusicRecognizer {
    private ACRCloudClient mMusicRecognizerClient;
    /**
     * Sent as the title hint by stopToRecognizer. It is read when the background task runs, not
     * when the session stops.
     */
    private String mCurrentMusicName;
    private boolean userSinging = false;
    /**
     * Chunks are added only while userSinging is true. The list is cleared on start, after each
     * file result, and after each recording result unless a new session is singing.
     */
    private final List<byte[]> mAudioDatas = new ArrayList<>();
    private RecognizeListener mMusicRecognizeListener;
    /**
     * Holds only the latest recognition. Starting another overwrites the reference, so destroy
     * disposes only that one.
     */
    private Disposable mMusicRecognizeDisposable;

    @Override
    public void init(Application application) {
        // A second init is a no-op while a client exists.
        if (mMusicRecognizerClient != null) {
            return;
        }
        ACRCloudConfig mConfig = new ACRCloudConfig();
        mConfig.context = application;

        mConfig.host = "identify-cn-north-1.acrcloud.com";
        mConfig.accessKey = "YOUR_ACR_ACCESS_KEY";
        mConfig.accessSecret = "YOUR_ACR_ACCESS_SECRET";

        mConfig.protocol = ACRCloudConfig.NetworkProtocol.HTTPS;

        mConfig.recorderType = ACRCloudConfig.RecorderType.USER;

        mMusicRecognizerClient = new ACRCloudClient(); //ACRCloudClient类初始化
        mMusicRecognizerClient.initWithConfig(mConfig);//将ACRCloudConfig对象传入到ACRCloudClient对象中来初始化ACRCloudClient对象

    }

    @Override
    public void destroy() {
        if (mMusicRecognizerClient != null) {
            mMusicRecognizerClient.release();
            mMusicRecognizerClient = null;
        }

        if (mMusicRecognizeDisposable != null && !mMusicRecognizeDisposable.isDisposed()) {
            mMusicRecognizeDisposable.dispose();
            mMusicRecognizeDisposable = null;
        }
    }

    @Override
    public void recognizerAudioFile(final String filePath, final String musicName) {
        final ACRCloudClient client = mMusicRecognizerClient;
        // subscribeOn moves decoding and the network call to an io thread, and observeOn brings
        // the result back to the main thread, so listeners run on the UI thread.
        mMusicRecognizeDisposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                byte[] file = ACRCloudExtrTool.decodeAudioFile(filePath, 0, 0);
                Map<String, String> extra = null;
                // The title hint is sent only for a non-empty name; otherwise extra stays null.
                if (!TextUtils.isEmpty(musicName)) {
                    extra = new HashMap<>();
                    extra.put("title", musicName);
                }
                String result = client.recognize(file, file.length, 8000, 1, ACRCloudConfig.RecognizerType.HUMMING, extra);
                e.onNext(result);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        if (mMusicRecognizeListener != null) {
                            mMusicRecognizeListener.onMusicRecognize(result);
                        }

                        // This also drops any chunks buffered by a singing session in progress.
                        mAudioDatas.clear();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Recognition failed; no result is delivered.
                    }
                });
    }

    @Override
    public void start(String currentMusicName) {
        // Clearing before the flag goes up keeps chunks from an earlier session out of this one.
        mAudioDatas.clear();
        mCurrentMusicName = currentMusicName;
        userSinging = true;
    }

    @Override
    public void addAudioData(byte[] audioData) {
        if (userSinging) {
            mAudioDatas.add(audioData);
        }
    }

    @Override
    public void stopToRecognizer() {
        // The flag drops first so later chunks are refused. The list is then copied, so the io
        // thread reads a stable snapshot while the main thread may clear it or start a new
        // session.
        userSinging = false;
        final List<byte[]> audioDatas = new ArrayList<>(mAudioDatas);
        final ACRCloudClient client = mMusicRecognizerClient;
        mMusicRecognizeDisposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // The buffer is sized as the first chunk's length times the chunk count, so at
                // least one chunk is needed and chunks are taken to be equal in size. For example,
                // 50 chunks of 640 bytes give a 32000-byte buffer.
                ByteBuffer buffer = ByteBuffer.allocate(audioDatas.get(0).length * audioDatas.size());
                for (byte[] bytes : audioDatas) {
                    buffer.put(bytes);
                }
                byte[] file = buffer.array();
                Map<String, String> extra = null;
                if (!TextUtils.isEmpty(mCurrentMusicName)) {
                    extra = new HashMap<>();
                    extra.put("title", mCurrentMusicName);
                }
                String result = client.recognize(file, file.length, 8000, 1, ACRCloudConfig.RecognizerType.HUMMING, extra);
                e.onNext(result);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        if (mMusicRecognizeListener != null) {
                            mMusicRecognizeListener.onMusicRecognize(result);
                        }

                        // If start began a new session while recognition ran, that session's fresh
                        // chunks are kept.
                        if (!userSinging) {
                            mAudioDatas.clear();
                        }
                    }
                });
    }

    @Override
    public void registerMusicRecognizeListener(RecognizeListener recognizeListener) {
        // A single listener is kept; registering replaces the previous one.
        mMusicRecognizeListener = recognizeListener;
    }

    @Override
    public void unregisterMusicRecognizeListener() {
        mMusicRecognizeListener = null;
    }
}
