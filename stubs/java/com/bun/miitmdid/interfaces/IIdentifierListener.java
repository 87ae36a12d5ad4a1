/* Stand-in for the MSA (OAID) SDK's callback, as GADCBaseMsa uses it. */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
