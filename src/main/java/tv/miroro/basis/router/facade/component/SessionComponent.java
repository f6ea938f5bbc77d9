package tv.miroro.basis.router.facade.component;

/**
 * The login session, as the libraries end it.
 */
public interface SessionComponent extends BaseComponent {
    /** The server ended this session (the account logged in elsewhere). */
    void onKickOut();
}
