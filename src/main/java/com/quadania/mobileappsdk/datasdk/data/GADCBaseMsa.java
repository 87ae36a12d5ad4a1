/*
 * initEntry starts the MdidSdkHelper SDK, whose callback saves the reported OAID in
 * GADCPreferences when the device reports support and the value is non-empty. build only reads
 * that saved value into dataMap under "oaid", so it reflects whatever earlier callbacks stored,
 * not a fresh query.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;

/**
 * 初始化msa相关的设备标志
 */
public class GADCBaseMsa extends GADCIData{

    public GADCBaseMsa(Context context){
        super(context);
    }

    @Override
    public GADCHashMap build(){
        dataMap.clear();

        try{
            String oaid = GADCPreferences.getOAId(context);
            dataMap.put("oaid",oaid);
        }catch (Throwable t){}
        return dataMap;
    }

    private static int initMdidSdk(final Context cxt)
    {
        // The result code from InitSdk is only logged and returned; the OAID arrives through the
        // listener.
        int result = MdidSdkHelper.InitSdk(cxt, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                // With no supplier nothing is read or saved.
                if (supplier == null) {
                    return;
                }
                String oaid = supplier.getOAID();
                Log.d("GiantSdkDC", "oaid : " + oaid);
                if(isSupport && !TextUtils.isEmpty(oaid)){
                    GADCPreferences.saveOAId(cxt,oaid);
                }
            }
        });
        Log.d("GiantSdkDC", "return value: " + result);
        return result;
    }

    public static void initEntry(Context cxt){
        initMdidSdk(cxt);
    }

}
