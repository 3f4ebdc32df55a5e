package com.orange.authentication.manager;

/**
 * Names of the userinfo fields the manager maps to identity members. Other fields are kept as
 * extra wassup fields.
 */
enum NAMES {
    ufn, uln, uit, uid, uip, ulo, uidpm, uem, ucs, lang, msisdn, spr, usc, mco, cooses, wrt, dsn, userGivenLogin, tag, wct, wvd, aol
}
