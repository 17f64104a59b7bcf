/*
 * Builds TLS trust from the certificates of a PEM stream together with the platform's default
 * trust store. getSpecificTrustManagersFromPem puts every certificate of the stream into an empty
 * in-memory key store and turns that store into trust managers.
 * createSSLContextSpecificCertAndDefaultCert takes such managers, adds the default ones, and wraps
 * all X509 managers in one manager that accepts a server chain as soon as any of them does. Both
 * get their managers from trustManagers, which runs the default factory algorithm over the given
 * store or over the default one.
 */
package com.pax.poslink.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLUtil {
    /**
     * Trust managers that trust the certificates of the PEM stream.
     */
    public static TrustManager[] getSpecificTrustManagersFromPem(InputStream pem)
            throws GeneralSecurityException, IOException {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with no stream and no password makes the store empty and usable;
        // setCertificateEntry on a store that was never loaded throws KeyStoreException.
        store.load(null, null);
        int i = 0;
        for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(pem)) {
            // Aliases count from zero, so three certificates become specific0, specific1 and
            // specific2, and none overwrites another.
            store.setCertificateEntry("specific" + i++, certificate);
        }
        return trustManagers(store);
    }

    /**
     * A TLS context that trusts a host whose chain any of the given trust managers or the default
     * ones accept.
     */
    public static SSLContext createSSLContextSpecificCertAndDefaultCert(TrustManager[] specific)
            throws GeneralSecurityException {
        final List<X509TrustManager> managers = new ArrayList<X509TrustManager>();
        List<TrustManager> all = new ArrayList<TrustManager>();
        // The given managers go in before the default ones, so checkServerTrusted tries them
        // first; a null array makes addAll throw NullPointerException.
        Collections.addAll(all, specific);
        Collections.addAll(all, trustManagers(null));
        for (TrustManager manager : all) {
            // Managers of other kinds cannot check X509 chains and are left out.
            if (manager instanceof X509TrustManager) {
                managers.add((X509TrustManager) manager);
            }
        }
        X509TrustManager any = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // a client context checks no client
                throw new CertificateException("client certificates are not checked");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // This stays the thrown exception only when no X509 manager was collected;
                // otherwise the failure of the last manager tried replaces it.
                CertificateException last = new CertificateException("no trust manager");
                for (X509TrustManager manager : managers) {
                    try {
                        manager.checkServerTrusted(chain, authType);
                        return;
                    } catch (CertificateException e) {
                        last = e;
                    }
                }
                throw last;
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                List<X509Certificate> issuers = new ArrayList<X509Certificate>();
                for (X509TrustManager manager : managers) {
                    Collections.addAll(issuers, manager.getAcceptedIssuers());
                }
                return issuers.toArray(new X509Certificate[issuers.size()]);
            }
        };
        // Only the combined manager is installed, so its accept-if-any rule decides every server
        // check made through this context.
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(null, new TrustManager[]{any}, new SecureRandom());
        return context;
    }

    /**
     * The trust managers of the store; null: the default trust store.
     */
    private static TrustManager[] trustManagers(KeyStore store) throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        return factory.getTrustManagers();
    }
}
