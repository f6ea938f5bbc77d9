/*
 * Interface that a component registered with the Router implements to produce request signature
 * strings.
 */
package tv.miroro.basis.router.facade.component;

/**
 * Signs request parameters.
 */
public interface SignComponent extends BaseComponent {
    String sign(String appSign, String signUrl);

    String wsign(String wsignUrl);
}
