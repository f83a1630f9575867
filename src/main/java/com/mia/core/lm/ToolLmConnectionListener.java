package com.mia.core.lm;

import com.mia.itmf.lm.core.ILmConnectionListener;

import java.util.List;

/**
 * Adds a configuration choice to the base connection listener. The returned value is one of the
 * configurations offered.
 */
public interface ToolLmConnectionListener extends ILmConnectionListener {
    /**
     * Query Method to choose a ValidProduct from the list of valid license
     * products.
     * 
     * @param products
     * @return product
     */
    public MiaConfiguration getSelectedConfiguration(List<MiaConfiguration> products);
}
