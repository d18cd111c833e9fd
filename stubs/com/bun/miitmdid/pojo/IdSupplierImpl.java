// Stand-in for the MSA OAID SDK's empty id supplier (com.bun.miitmdid, vendor only and native; a device id): unsupported, with empty ids.
package com.bun.miitmdid.pojo;

import com.bun.miitmdid.interfaces.IdSupplier;

public class IdSupplierImpl implements IdSupplier {

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public String getOAID() {
        return "";
    }

    @Override
    public String getVAID() {
        return "";
    }

    @Override
    public String getAAID() {
        return "";
    }
}
