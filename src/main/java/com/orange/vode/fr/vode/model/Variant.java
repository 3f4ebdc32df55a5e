/*
 * Describes one playable version of a content: definition, aspect ratio, terminal models,
 * subtitles, languages and its purchase offers. parseFromJson fills the string fields and keeps
 * the commercializations array as JSON text, which parseCommercializations then turns into Offer2
 * entries in the offers list. The find methods and the first-offer getters read that list, while
 * the subtitle and language checks re-parse their stored JSON text on each call.
 */
package com.orange.vode.fr.vode.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Variant implements Serializable {

    private String contentId,definition,aspectRatio,terminalModels,subtitles,languages,videoLanguageVersion,commercializations;
    /**
     * Holds only Offer2 instances; the casts in the lookups below depend on that.
     */
    List offers=new ArrayList();
    /**
     * Returns the id of the first offer whose type matches typeStr, ignoring case, or null when no
     * offer matches or the list is empty.
     */
    public String findOfferIdByType(String typeStr){
        String offerId=null;
        if(offers.size()>0){
            for(Iterator it=offers.iterator();it.hasNext();){
                Offer2 offer=(Offer2)it.next();
                if(offer.getType().equalsIgnoreCase(typeStr)){
                    offerId=offer.getOfferId();
                    break;
                }
            }
        }
        return offerId;
    }


    /**
     * Uses the same first-match rule as findOfferIdByType; promotional picks the promotional price
     * instead of the regular one.
     */
    public String findOfferPrice(boolean promotional,String typeStr){
        String offerPrice=null;
        if(offers.size()>0){
            for(Iterator it=offers.iterator();it.hasNext();){
                Offer2 offer=(Offer2)it.next();
                if(offer.getType().equalsIgnoreCase(typeStr)){
                    offerPrice=promotional?offer.getPromotionalPrice():offer.getPrice();
                    break;
                }
            }
        }
        return offerPrice;
    }



    /**
     * Appends to offers without clearing, so a second call adds duplicates. An offer whose parsing
     * stopped partway is left out.
     */
    public void parseCommercializations(){
        try {
            JSONArray array = new JSONArray(commercializations);
            for(int iOffer=0;iOffer<array.length();iOffer++){
                Offer2 offer=new Offer2();
               if(offer.parseFromJson(array.getJSONObject(iOffer))!=null)
                offers.add(offer);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void parseFromJson(JSONObject result) {
        if (result != null) {

            try {
                contentId=result.getString("id");
                definition=result.getString("definition");
                aspectRatio=result.getString("aspectRatio");
                terminalModels=result.getString("terminalModels");
                subtitles=result.getString("subtitles");
                languages=result.getString("languages");
                videoLanguageVersion=result.getString("videoLanguageVersion");
                JSONArray array=result.getJSONArray("commercializations");
                // The text must be stored before parseCommercializations runs, because that method
                // reads this field rather than the local array.
                commercializations=array.toString();
                parseCommercializations();


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This and getOfferType read only the first offer and return null when there are no offers.
     */
    public String getCatalogId(){
        String catalogId=null;
        if(offers.size()>0)
            catalogId=((Offer2)offers.get(0)).getCatalogId();
        return catalogId;

    }

    public String getOfferType(){
        String type=null;
        if(offers.size()>0)
            type=((Offer2)offers.get(0)).getType();
        return type;

    }

    /**
     * True when any entry's language field equals "qad", ignoring case. A parse error or missing
     * key returns false, because a match breaks out of the loop before later entries are read.
     */
    public boolean hasQadLanguage(){
        boolean founded=false;
        try {
            JSONArray array=new JSONArray(languages);
            for(int k=0;k<array.length();k++){
                JSONObject language=(JSONObject)array.get(k);
                String language_=language.getString("language");
                if(language_.equalsIgnoreCase("qad")){
                    founded=true;
                    break;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return founded;

    }
    /**
     * Returns true at the first entry flagged hearingImpaired, and false otherwise. That includes
     * an entry lacking the flag, since only a false value can have been stored before the
     * exception.
     */
    public boolean hasHearingImpairedSubtitles(){
        boolean foundedSubtitle=false;
        try {
            JSONArray array=new JSONArray(subtitles);
            for(int k=0;k<array.length();k++){
               JSONObject subtitle=(JSONObject)array.get(k);
                foundedSubtitle=subtitle.getBoolean("hearingImpaired");
                if(foundedSubtitle)
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return foundedSubtitle;
    }

    public String getDefinition() {
        return definition;
    }

    public String getTerminalModels() {
        return terminalModels;
    }

    public String getVideoLanguageVersion() {
        return videoLanguageVersion;
    }
}
