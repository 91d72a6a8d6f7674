/*
 * The constructor fills the TLS socket factory and, in one case, the hostname verifier of the
 * inherited HttpClient. With a null key store it installs TrustAllManager and a verifier that
 * returns true. Otherwise it builds key managers and trust managers from the same store. Every
 * later request on this client uses that socket factory.
 */
package com.zenvetia.toolbox;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import khandroid.ext.apache.http.client.HttpClient;

/**
 * The HTTPS client for the contact server. With a key store, it trusts that store's certificates
 * and presents its keys (unlocked by aPassword); without one, it accepts any certificate and host,
 * so a server with a self-signed certificate can be reached.
 */
public class SslHttpClient extends HttpClient {

	public SslHttpClient(KeyStore aKeyStore, String aPassword) {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			if (aKeyStore == null) {
				sslContext.init(null, new TrustManager[] { new TrustAllManager() }, null);
				// Only this branch sets mHostnameVerifier. With a key store, the inherited
				// verifier is left as it was.
				mHostnameVerifier = new HostnameVerifier() {
					@Override
					public boolean verify(String aHostname, SSLSession aSession) {
						return true;
					}
				};
			} else {
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				// aPassword must not be null when a key store is given, because it unlocks the
				// store's private keys.
				kmf.init(aKeyStore, aPassword.toCharArray());
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(aKeyStore);
				sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			}
			// Set after either branch, so both cases use a socket factory from the context just
			// initialized.
			mSslSocketFactory = sslContext.getSocketFactory();
		} catch (GeneralSecurityException e) {
			// Key store or algorithm errors come out of the constructor as an
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Accepts every server certificate chain.
	 */
	private static class TrustAllManager implements X509TrustManager {
		/**
		 * Both checks return without throwing, so every chain passes.
		 */
		@Override
		public void checkClientTrusted(X509Certificate[] aChain, String aAuthType) {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] aChain, String aAuthType) {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			// Returns an empty array rather than null.
			return new X509Certificate[0];
		}
	}
}
