// Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal:library 1.1.3, not served).
package cn.finalteam.rxgalleryfinal;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;

/**
 * The builder of a gallery request. The stand-in has no gallery screen of its own: openGallery
 * lets the user pick in the system's picker (ACTION_GET_CONTENT) and posts what was picked to the
 * subscriber, ImageRadioResultEvent for radio() and ImageMultipleResultEvent (at most maxSize)
 * for multiple(). Leaving the picker posts nothing. There is no cropper: after a crop() pick the
 * crop listener gets the picked file itself.
 */
public class RxGalleryFinal {
    private static final String TAG = "RxGalleryFinal";
    static IRadioImageCheckedListener cropListener;
    private final Context context;
    private boolean image = true;
    private boolean radio = true;
    private boolean crop;
    private int maxSize = 1;
    private RxBusResultDisposable subscriber;

    private RxGalleryFinal(Context context) {
        this.context = context;
    }

    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal(context);
    }

    public RxGalleryFinal image() {
        image = true;
        return this;
    }

    public RxGalleryFinal video() {
        image = false;
        return this;
    }

    public RxGalleryFinal radio() {
        radio = true;
        return this;
    }

    public RxGalleryFinal multiple() {
        radio = false;
        return this;
    }

    public RxGalleryFinal crop() {
        crop = true;
        return this;
    }

    /** The system picker has no preview to hide. */
    public RxGalleryFinal hidePreview() {
        return this;
    }

    public RxGalleryFinal maxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    /** The system picker takes no preselection. */
    public RxGalleryFinal selected(List<MediaBean> list) {
        return this;
    }

    /** The system picker draws its own thumbnails. */
    public RxGalleryFinal imageLoader(ImageLoaderType imageLoaderType) {
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultDisposable<?> subscriber) {
        this.subscriber = subscriber;
        return this;
    }

    public void openGallery() {
        if (!(context instanceof Activity)) {
            Log.w(TAG, "openGallery needs an Activity, got " + context);
            return;
        }
        PickFragment fragment = new PickFragment();
        fragment.request = this;
        ((Activity) context).getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    @SuppressWarnings("unchecked")
    private void deliver(Context context, List<Uri> uris) {
        List<MediaBean> beans = new ArrayList<>();
        for (Uri uri : uris) {
            MediaBean bean = toMediaBean(context, uri);
            if (bean != null && (radio ? beans.isEmpty() : beans.size() < maxSize)) {
                beans.add(bean);
            }
        }
        if (beans.isEmpty() || subscriber == null) {
            return;
        }
        // The event goes straight to this request's subscriber and is not posted through the
        // library's RxBus, so only the subscriber given to subscribe() receives it, and with none
        // set (checked above) the pick is dropped.
        subscriber.onNext(radio ? new ImageRadioResultEvent(beans.get(0)) : new ImageMultipleResultEvent(beans));
        if (radio && crop && cropListener != null) {
            cropListener.cropAfter(new File(beans.get(0).getOriginalPath()));
        }
    }

    /** The file behind the uri with its size in pixels and bytes; null when it has no file. */
    private MediaBean toMediaBean(Context context, Uri uri) {
        String path = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "no file for " + uri, e);
            }
        }
        if (path == null) {
            return null;
        }
        MediaBean bean = new MediaBean();
        bean.setOriginalPath(path);
        bean.setLength(new File(path).length());
        if (image) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            bean.setWidth(Math.max(options.outWidth, 0));
            bean.setHeight(Math.max(options.outHeight, 0));
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                bean.setWidth(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
                bean.setHeight(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
            } catch (RuntimeException e) {
                Log.w(TAG, "no video size for " + path, e);
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignore) {
                    // Nothing left to free.
                }
            }
        }
        return bean;
    }

    /** Starts the system picker and hands its answer back to the request. */
    public static class PickFragment extends Fragment {
        RxGalleryFinal request;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                // Recreated without its request: nobody waits for an answer.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType(request.image ? "image/*" : "video/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !request.radio);
            try {
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "no picker on this device", e);
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (resultCode != Activity.RESULT_OK || data == null || request == null) {
                return;
            }
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            request.deliver(getActivity(), uris);
        }
    }
}
