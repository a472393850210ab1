package com.dorrobex.view;

/**
 * Reached through ViewContext.getDataBinder; index arrives unchanged from ViewBuilder.bindData.
 */
public interface DataBinder {

    /**
     * Returns, per child name of the cell, the attributes to apply to that child.
     */
    Object bind(String bindKey, Object data, int index) throws Exception;
}
