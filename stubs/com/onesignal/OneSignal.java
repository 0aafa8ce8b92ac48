// Stand-in for the OneSignal push SDK: the init builder only logs, nothing is registered.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {
    private static final String TAG = "OneSignal";

    public enum OSInFocusDisplayOption {
        Notification
    }

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        private OSInFocusDisplayOption displayOption;
        private boolean unsubscribeWhenDisabled;

        private Builder() {
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            this.unsubscribeWhenDisabled = set;
            return this;
        }

        public void init() {
            Log.d(TAG, "init: inFocusDisplaying=" + displayOption
                    + ", unsubscribeWhenNotificationsAreDisabled=" + unsubscribeWhenDisabled);
        }
    }
}
