// Stand-in for RxGalleryFinal's BaseResultEvent (cn.finalteam.rxgalleryfinal:library 1.1.3, not served).
package cn.finalteam.rxgalleryfinal.rxbus.event;

/**
 * A result that the gallery posts to its subscriber.
 */
public class BaseResultEvent {
}
