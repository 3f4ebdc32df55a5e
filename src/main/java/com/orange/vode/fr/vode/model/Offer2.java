package com.orange.vode.fr.vode.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields are plain strings, prices included. No number parsing is done here.
 */
public class Offer2 implements Serializable{
    private String offerId,expirationAfterFirstUse,maxTimeForAccessRight,price,promotionalPrice,endDate,type,catalogId,catalogName,catalogType;

    // Fills this offer from the JSON object; returns it, or null when a key up to "type" is missing.
    public Offer2 parseFromJson(JSONObject result) {
        Offer2 offer=null;

        if (result != null) {
            try {
                // Every key up to "type" is required. getString throws on the first missing one,
                // which leaves earlier fields set and later ones null. The exception is only
                // printed, and the offer is not returned.
                offerId=result.getString("id");
                expirationAfterFirstUse=result.getString("expirationAfterFirstUse");
                maxTimeForAccessRight=result.getString("maxTimeForAccessRightToContentAfterPurchase");
                price=result.getString("price");
                promotionalPrice=result.getString("promotionalPrice");
                endDate=result.getString("endDate");
                type=result.getString("type");
                offer=this;
                // isNull is true when catalog is absent or JSON null. In that case the three
                // catalog fields stay null.
                if (!result.isNull("catalog")) {
                    JSONObject catalog = result.getJSONObject("catalog");
                    catalogId=catalog.getString("id");
                    catalogName=catalog.getString("name");
                    catalogType=catalog.getString("type");
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  offer;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getPrice() {
        return price;
    }

    public String getPromotionalPrice() {
        return promotionalPrice;
    }

    public String getType() {
        return type;
    }

    public String getCatalogId() {
        return catalogId;
    }
}
