// Stand-in for the MSA OAID SDK's listener (com.bun.miitmdid, vendor only and native; a device id).
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void onSupport(IdSupplier supplier);
}
