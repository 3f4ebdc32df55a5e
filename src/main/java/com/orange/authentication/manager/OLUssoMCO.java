package com.orange.authentication.manager;

/**
 * Mobile Country Organization, sent as "MCO=" + name() in the userinfo requests.
 */
public enum OLUssoMCO {
    OFR
}
