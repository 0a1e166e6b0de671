/*
 * Stand-in for the Facebook SDK's GameRequestDialog. show keeps the content in FacebookDialogBase.SHOWN and
 * reports success to the registered callback with a request id made locally and no recipients (nobody
 * picks friends here).
 */
package com.facebook.gamingservices;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    public GameRequestDialog(Activity activity) {
    }

    public GameRequestDialog(Fragment fragment) {
    }

    public GameRequestDialog(android.app.Fragment fragment) {
    }

    @Override
    protected Result resultOf(GameRequestContent content) {
        return new Result(UUID.randomUUID().toString(), new ArrayList<String>());
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        public Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
