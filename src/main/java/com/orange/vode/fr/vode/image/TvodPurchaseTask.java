package com.orange.vode.fr.vode.image;

import android.content.Context;

import com.orange.vode.fr.vode.model.VodItem;
import com.orange.vode.fr.vode.utils.ApiClient;
import com.orange.vode.fr.vode.utils.VodeUrls;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders the rental (TVOD offer, SD when the article has one, else HD) of an article. The
 * listener hears onOrder with a null error once it is paid; the error is the back end's error
 * (an object's JSON text) otherwise, and retry is true only when no reply came.
 */
public class TvodPurchaseTask extends com.android.toolbox.d.b_2 {

    final OfferRegistry registry;
    private Context context;
    private PaymentListener listener;
    private VodItem article;
    private String giftId;
    /** As the callers pass it; the order the back end is sent is the same either way. */
    private boolean purchasing;
    private boolean retry;

    public TvodPurchaseTask(OfferRegistry registry, Context ctx, PaymentListener listener, VodItem article, String giftId,
            boolean purchasing) {
        this.registry = registry;
        this.context = ctx;
        this.listener = listener;
        this.article = article;
        this.giftId = giftId;
        this.purchasing = purchasing;
    }

    protected String order(Void... params) {
        super.doInBackground(params);
        String offerId = article.getSdMasterValue("TVOD");
        if (offerId == null) {
            offerId = article.getHdMasterValue("TVOD");
        }
        List values = new ArrayList();
        values.add(new BasicNameValuePair(VodeUrls.commercializationIdParam, offerId));
        values.add(new BasicNameValuePair(VodeUrls.articleIdParam, article.getId()));
        values.add(new BasicNameValuePair(VodeUrls.catalogIdParam, article.getPrimaryCatalogId()));
        if (giftId != null) {
            values.add(new BasicNameValuePair(VodeUrls.giftIdParam, giftId));
        }
        JSONObject reply = ApiClient.getInstance().request(context, VodeUrls.getOrderUrl(), true, true, values, 1, null);
        retry = reply == null;
        return OfferRegistry.replyError(reply);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return order((Void[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        listener.onOrder((String) o, retry);
    }
}
