package com.orange.authentication.manager;

/**
 * Convergence status of an identity (the "ucs" field). The server sends it as an int, the
 * position of the state in this list.
 */
enum OLUssoConvergenceStatusState {
    CREATED,
    MERGED,
    UNMERGED,
    DOWNGRADED_to_M,
    DOWNGRADED_to_I;

    /**
     * @return the state sent as the given int, or null for an unknown code.
     */
    static OLUssoConvergenceStatusState valueOf(int code) {
        final OLUssoConvergenceStatusState[] states = values();
        return (code >= 0 && code < states.length) ? states[code] : null;
    }
}
