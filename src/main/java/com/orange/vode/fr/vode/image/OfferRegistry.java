/*
 * Holds one shared list of offer records and matches video items against it. setOffers stores the
 * list as given. findMatchingOffer returns the first offer whose video id equals the item id
 * ignoring case. It returns null when there is no list, no item or no match.
 */
package com.orange.vode.fr.vode.image;

import com.orange.vode.fr.vode.model.GiftRecord;
import com.orange.vode.fr.vode.model.VodItem;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class OfferRegistry {
    private static OfferRegistry instance = null;
    List offers;
    private String timeOffset = "+00:00";

    public static OfferRegistry getInstance() {
        if (instance == null) {
            instance = new OfferRegistry();
        }
        return instance;
    }

    public GiftRecord findMatchingOffer(VodItem item) {
        if (offers == null) {
            return null;
        }
        if (item == null) {
            return null;
        }
        Iterator iterator = offers.iterator();
        while (iterator.hasNext()) {
            GiftRecord offer = (GiftRecord) iterator.next();
            // Offers without a video and items without an id never match. Ids ABC12 and abc12 do
            // match.
            if (offer.getVideo() != null && item.getId() != null && item.getId().equalsIgnoreCase(offer.getVideo().getId())) {
                return offer;
            }
        }
        return null;
    }

    public void setOffers(List orderList) {
        offers = orderList;
    }

    /**
     * The error a back-end reply carries: "json error" without a reply, the "error" value (text,
     * or an object's JSON text) when there is one, else null.
     */
    static String replyError(JSONObject reply) {
        if (reply == null) {
            return "json error";
        }
        return reply.isNull("error") ? null : reply.opt("error").toString();
    }
}
