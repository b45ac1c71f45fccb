/*
 * Registers UpdateApkReceiver for the update-progress action on the given context and then starts
 * CheckUpdate.
 */
package com.jallero.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jallero.extern.CheckUpdate;
import com.jallero.shop.broadcastReceiver.UpdateApkReceiver;

public class UpdateApk {


	private Context context;

    public UpdateApk(Context context){
    	this.context = context;
    }
    public void startCheckUpdate(){
        IntentFilter filter = new IntentFilter("com.jallero.shop.action.UPDATE_ACTION_PROCESS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver is registered before the check starts so that broadcasts sent during the
        // check are received; each call registers another one.
        BroadcastReceiver receiver = new UpdateApkReceiver();
        context.registerReceiver(receiver, filter); // 注册Broadcast
        CheckUpdate update = new CheckUpdate(context);
        update.startCheckUpdate();
    }
}
