/*
 * Runs the action for a tapped dynamic product; product, productId and purchaseFlag must be set
 * before it is posted. Rate-app offers open the app's store page, record a click and start the
 * timer that onResume checks. Install-app offers open the configured URL when one is present. Any
 * other type is purchased, with purchaseFlag passed as the offer flag.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

public class DynamicIAPProductClickHandler implements Runnable
{
    public boolean purchaseFlag;
    public String productId;
    public DynamicIAPProduct product;

    @Override
    public void run()
    {
        switch (product.type)
        {
            case OFFER:
                if (product.actionType == DynamicIAPProduct.ActionType.RATE_APP)
                {
                    // The flag and start time let DynamicIAPProduct.onResume measure how long the
                    // user stayed away.
                    DynamicIAPProduct.setRateFlag(product, true);
                    Utility.openUrl("market://details?id=" + ((Context) ExtensionManager.context).getPackageName());
                    product.trackEvent(DynamicIAPProduct.EVENTS.CLICK);
                    product.rateStartTime = System.currentTimeMillis();
                }
                else if (product.actionType == DynamicIAPProduct.ActionType.INSTALL_APP)
                {
                    if (product.url != null)
                    {
                        DynamicIAPProduct.setRateFlag(product, true);
                        Utility.openUrl(product.url);
                    }
                }
                break;

            default:
                DynamicIAPProduct.purchaseProduct(product, productId, purchaseFlag);
                break;
        }
    }
}
