/*
 * Drives IMBlackListFragment for one of two contact lists, chosen by the constructor's type. When
 * type is 1 it shows the blacklist, fetched in one call; for any other value it shows the
 * undisturbed list, fetched page by page with a breakpoint cursor. load() and toggleBlock() both
 * branch on type, so an instance only loads and removes from its own list. Loaded contacts build
 * up in the public contacts list, which is followed by refreshContactList(), and a contact leaves
 * that list once the server confirms its removal. Every callback returns early when no fragment is
 * attached.
 */
package tv.miroro.athena.ui.fragment;

import com.miroro.imclient.message.category.FlowWrapper;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.im2.ImApi;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.ui.base.ValueHolder;
import tv.miroro.basis.router.facade.callback.ApiActionCallback;
import tv.miroro.basis.router.facade.callback.ApiCallback;

public class IMBlackListPresenter extends ValueHolder<IMBlackListFragment> {
    /**
     * Public and mutable; the blacklist path replaces its contents, while the undisturbed path
     * appends to them.
     */
    public List<KasImContact> contacts = new ArrayList<>();
    /**
     * Cursor for the undisturbed list only: null before the first page, then whatever the last
     * reply returned.
     */
    private String breakpoint;
    /**
     * Selects the list: 1 for the blacklist, any other value for the undisturbed list.
     */
    private int type;

    public IMBlackListPresenter(int type) {
        this.type = type;
    }

    public void load() {
        if (type == 1) {
            loadBlackList();
        } else {
            loadMoreBlackList();
        }
    }

    /**
     * Removes the contact from this instance's list; on success the contact is dropped from
     * contacts and onRemoveSuccess is called.
     */
    public void toggleBlock(KasImContact subject) {
        if (type == 1) {
            unblock(subject);
        } else {
            removeFromBlacklist(subject);
        }
    }

    private void loadBlackList() {
        ImApi.getBlacklist(new ApiCallback<List<KasImContact>>() {
            @Override
            public void onSuccess(List<KasImContact> data) {
                if (!hasValue()) {
                    return;
                }

                // Sends onError 2 on success, paired with the 1 sent from onStart.
                value.onError(2);
                // The blacklist arrives whole, so old entries are cleared first; a null reply
                // leaves the list empty.
                contacts.clear();
                if (data != null) {
                    contacts.addAll(data);
                }
                value.refreshContactList();
            }

            @Override
            public void onFailure(int errCode, String errMsg, Throwable tr) {
                if (!hasValue()) {
                    return;
                }
                // Only the error code reaches the fragment; the message and throwable are not used
                // here.
                value.showLoadState(errCode);
            }

            @Override
            public void onStart() {
                if (!hasValue()) {
                    return;
                }

                value.onError(1);
            }
        });
    }

    private void unblock(final KasImContact subject) {
        ImApi.updateBlacklist(false, subject.userId, new ApiActionCallback() {
            @Override
            public void onStart() {
                if (!hasValue()) {
                    return;
                }
                value.showLoading(true);
            }

            @Override
            public void onSuccess() {
                if (!hasValue()) {
                    return;
                }
                value.showLoading(false);
                // The contact is removed locally only after the server confirms, so a failed call
                // leaves the row in place.
                contacts.remove(subject);
                value.onRemoveSuccess();
            }

            @Override
            public void onFailure(int errCode, String errMsg, Throwable tr) {
                if (!hasValue()) {
                    return;
                }
                value.showLoading(false);
                value.showRemoveFailure(errCode, errMsg);
            }
        });
    }

    private void loadMoreBlackList() {
        // Sends the stored breakpoint, so repeated calls continue from where the last page ended
        // instead of starting over.
        ImApi.getUndisturbedList(breakpoint, new ApiCallback<FlowWrapper<KasImContact>>() {
            @Override
            public void onStart() {
                if (!hasValue()) {
                    return;
                }
                value.onError(1);
            }

            @Override
            public void onSuccess(FlowWrapper<KasImContact> out) {
                if (!hasValue()) {
                    return;
                }

                value.onError(2);
                List<KasImContact> subjects = out.getItems();
                if (subjects != null) {
                    // Appends instead of replacing, since each reply holds only the next page.
                    contacts.addAll(subjects);
                }
                // The cursor advances even when the page had no items.
                breakpoint = out.getBreakpoint();
                value.refreshContactList();
            }

            @Override
            public void onFailure(int errCode, String errMsg, Throwable tr) {
                if (!hasValue()) {
                    return;
                }
                value.showLoadState(errCode);

            }
        });
    }

    /**
     * Same flow as unblock, but removes the contact from the undisturbed list through its own API
     * call.
     */
    private void removeFromBlacklist(final KasImContact subject) {
        ImApi.removeUndisturbed(subject.userId, new ApiActionCallback() {
            @Override
            public void onStart() {
                if (!hasValue()) {
                    return;
                }

                value.showLoading(true);
            }

            @Override
            public void onSuccess() {
                if (!hasValue()) {
                    return;
                }

                value.showLoading(false);
                contacts.remove(subject);
                value.onRemoveSuccess();
            }

            @Override
            public void onFailure(int errCode, String errMsg, Throwable tr) {
                if (!hasValue()) {
                    return;
                }

                value.showLoading(false);
                value.showRemoveFailure(errCode, errMsg);
            }
        });
    }

}
