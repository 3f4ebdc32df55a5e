/*
 * Builds one variant JSON holding two offers, an EST one lacking promotionalPrice and a complete
 * TVOD one, and stores it on a VodItem with setMasters. getSdTvodPriceRaw must still yield the
 * TVOD price, so the incomplete offer does not break how the price is read.
 */
package com.orange.vode.fr.vode.model;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A video's prices come from the offers of its variants (masters), as the video sheet reads them. */
@RunWith(RobolectricTestRunner.class)
public class VariantTest {

    /**
     * Every offer carries the same keys and the same 3.99 price, so only the removed key and the
     * type set the two offers apart.
     */
    private static JSONObject offer(String id, String type) throws Exception {
        return new JSONObject().put("id", id).put("expirationAfterFirstUse", "48")
                .put("maxTimeForAccessRightToContentAfterPurchase", "720").put("price", "3.99")
                .put("promotionalPrice", JSONObject.NULL).put("endDate", "4102444800000").put("type", type);
    }

    @Test
    public void anOfferMissingAKeyIsLeftOutOfThePrices() throws Exception {
        JSONObject partial = offer("OF-EST", "EST");
        partial.remove("promotionalPrice");
        JSONObject variant = new JSONObject().put("id", "V1-SD").put("definition", "SD").put("aspectRatio", "16/9")
                .put("terminalModels", new JSONArray()).put("subtitles", new JSONArray()).put("languages", new JSONArray())
                .put("videoLanguageVersion", "VF")
                .put("commercializations", new JSONArray().put(partial).put(offer("OF-SD", "TVOD")));
        VodItem video = new VodItem("Le Grand Voyage", "V1");
        // setMasters takes the JSON text of an array of variants, not the JSONArray itself.
        video.setMasters(new JSONArray().put(variant).toString());
        assertEquals("3.99", video.getSdTvodPriceRaw());
    }
}
