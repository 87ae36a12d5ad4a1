/* Stand-in for the MSA (OAID) SDK's identifier holder, as GADCBaseMsa uses it. */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
