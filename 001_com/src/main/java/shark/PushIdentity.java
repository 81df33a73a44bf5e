/*
 * Two identities are equal only when their ids match; kind is ignored. An empty id on the other
 * object never matches, so two empty identities are unequal.
 */
package shark;

import android.text.TextUtils;

final class PushIdentity {
    int kind = 0;
    String id = "";

    public PushIdentity() {
    }

    @Override
    public final boolean equals(Object obs) {
        if (obs == null || !(obs instanceof PushIdentity)) {
            return false;
        }
        PushIdentity passive = (PushIdentity) obs;
        return !TextUtils.isEmpty(passive.id) && passive.id.equals(id);
    }
}
