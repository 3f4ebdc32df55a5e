/*
 * Receives one loaded catalog item together with the error-aware callback that gets it.
 */
package com.orange.vode.fr.vode.async;

import com.orange.vode.fr.vode.model.VodItem;

public interface ArticleListener extends UpdateArticlesCallback {

    void onArticleLoaded(VodItem catalogArticle, ItemErrorCallback itemErrorCallback);

}
