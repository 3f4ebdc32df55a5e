/*
 * Receives a loaded article list together with the category callback to forward it to.
 */
package com.orange.vode.fr.vode.async;

import java.util.List;

public interface ArticlesListener extends UpdateArticlesCallback{

    void onArticlesLoaded(List articles, CategoryCallback itemCallBack);
}
