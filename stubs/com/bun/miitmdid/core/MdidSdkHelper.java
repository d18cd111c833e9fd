// Stand-in for the MSA OAID SDK (com.bun.miitmdid, vendor only and native; a device id): checks the certificate, then reports that this device has no OAID provider.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class MdidSdkHelper {

    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    public static final int INIT_ERROR_CERT_ERROR = 1008616;

    private static boolean certInited;

    /** True when the PEM text holds an X.509 certificate. */
    public static boolean InitCert(Context context, String cert) {
        if (cert == null || cert.isEmpty()) {
            return false;
        }
        try {
            CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(cert.getBytes(StandardCharsets.US_ASCII)));
            certInited = true;
        } catch (CertificateException e) {
            return false;
        }
        return true;
    }

    /** No vendor OAID provider runs here: the device is reported as unsupported and the listener is not called. */
    public static int InitSdk(Context context, boolean isLogOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener) {
        if (!certInited) {
            return INIT_ERROR_CERT_ERROR;
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
