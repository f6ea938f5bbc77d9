// Stand-in for FaceUnity Nama's faceunity wrapper (nama.jar, not served).
package com.faceunity.wrapper;

/**
 * Face tracking. The stand-in has no tracking engine: it never finds a face, so tracking is 0 and
 * face info is left as it was.
 */
public class faceunity {
    private faceunity() {
    }

    /** Tracks the faces in an NV21 frame; the number found. */
    public static int fuTrackFaceWithTongue(byte[] img, int flags, int w, int h) {
        return 0;
    }

    /** The number of faces tracked now. */
    public static int fuIsTracking() {
        return 0;
    }

    /** Fills ret with the named info of face faceId; 0 when there is none. */
    public static int fuGetFaceInfo(int faceId, String name, float[] ret) {
        return 0;
    }
}
