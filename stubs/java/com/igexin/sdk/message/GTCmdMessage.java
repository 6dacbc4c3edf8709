// Stand-in for GeTui's GTCmdMessage: the receipt of a push command, as handed to GTIntentService.
package com.igexin.sdk.message;

public class GTCmdMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
