/*
 * Passes a category tab's id and name to ProductListFragment.newInstance and returns the page it
 * builds.
 */
package com.ralvavo.yescustomer.itcfood;

/**
 * Makes the page of one category tab for MainActivity's pager.
 */
public class ProductTabFragment {

    public ProductListFragment newInstance(String categoryId, String categoryName) {
        return ProductListFragment.newInstance(categoryId, categoryName);
    }
}
