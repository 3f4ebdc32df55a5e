package com.orange.authentication.manager;

import java.io.Serializable;

/**
 * An authenticated user, as stored in the identities file.
 */
public abstract class OLAuthenticationIdentity implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean mValid;

    private boolean mLastUsed;

    /**
     * @return true once the identity got its credentials and while they have not expired.
     */
    public boolean isValid() {
        return mValid && getValidity();
    }

    protected abstract boolean getValidity();

    abstract boolean isInitialized();

    void setValid() {
        mValid = true;
    }

    /**
     * @return true for the identity used last.
     */
    public boolean isLastUsed() {
        return mLastUsed;
    }

    void setIsLastUsed(boolean lastUsed) {
        mLastUsed = lastUsed;
    }
}
