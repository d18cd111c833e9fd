// Stand-in for the MSA OAID SDK's id supplier (com.bun.miitmdid, vendor only and native; a device id).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
