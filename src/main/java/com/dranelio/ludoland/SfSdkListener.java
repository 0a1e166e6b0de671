/*
 * Acts as a shared SDK callback object. Plain request results are only logged. Account-list
 * replies reach Unity through Junction only while SdkCurGetId is 5, which GetLinkState sets, and
 * one script call carrying that account's type is sent per account.
 */
package com.dranelio.ludoland;

import android.util.Log;

import com.common.box.Junction;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.data.SFAccount;

import java.util.List;

public class SfSdkListener implements SFRequestListener, SFRequestResultListener<List<SFAccount>> {
    /**
     * -1 means no pending query. Neither this class nor SfSdkHelp resets it after a reply, so list
     * replies keep being forwarded until ResetSdkCurGetId is called.
     */
    public static int SdkCurGetId = -1;

    static public void ResetSdkCurGetId(){
        SdkCurGetId = -1;
    }


    @Override
    public void onFailed(int code, String message) {
        android.util.Log.d("onFailed  ", "onFailed   " + code + "   " + message );

    }

    @Override
    public void onSuccess() {
        Log.d("onSuccess  ", "onSuccess   " );
    }

    @Override
    public void onSuccess(List<SFAccount> infolst) {
        if( 5 == SdkCurGetId ){
            int cntsize = infolst.size();
            Log.d("onSuccess Accountsize  ", "onSuccess Accountsize  " + cntsize );
            for (int i=0;i<cntsize ;i++){
                SFAccount account = infolst.get(i);
                Log.d("onSuccess Account", account.getName() +   "  " + account.getAccountType() + "   " );
                Junction.setCallback(
                        String.format("JavaBack.backSdkAccountType(\"%s\",\"%s\",\"%s\");",
                                "SfSdk", "1", ""+account.getAccountType()   ));//把 jar接收值返回给Untiy
            }
        }
    }


}
