/*
 * Wraps a BasicCredentialsProvider and empties it on the next get or set once more than
 * expiryInterval milliseconds have passed since the last set, or since construction. Each
 * setCredentials renews the deadline for all stored credentials, not only the one set. All methods
 * are synchronized on the instance.
 */
package org.raltalor.collect.android.utilities;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;

/**
 * A credentials provider whose credentials are dropped once they have not been set again for
 * the given time.
 */
public class AgingCredentialsProvider implements CredentialsProvider {
    private final CredentialsProvider provider = new BasicCredentialsProvider();
    private final long expiryInterval;
    private long nextClearTimestamp;

    public AgingCredentialsProvider(int expiryInterval) {
        this.expiryInterval = expiryInterval;
        nextClearTimestamp = System.currentTimeMillis() + expiryInterval;
    }

    private void expire() {
        // With an interval of 60000 and the last set at time t, a get at t+60000 still returns the
        // credentials, while one at t+60001 clears them all.
        if (System.currentTimeMillis() > nextClearTimestamp) {
            provider.clear();
        }
    }

    @Override
    public synchronized void setCredentials(AuthScope authscope, Credentials credentials) {
        expire();
        nextClearTimestamp = System.currentTimeMillis() + expiryInterval;
        provider.setCredentials(authscope, credentials);
    }

    @Override
    public synchronized Credentials getCredentials(AuthScope authscope) {
        expire();
        return provider.getCredentials(authscope);
    }

    @Override
    public synchronized void clear() {
        provider.clear();
    }
}
