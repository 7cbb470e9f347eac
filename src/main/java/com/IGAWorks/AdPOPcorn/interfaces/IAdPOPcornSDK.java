package com.IGAWorks.AdPOPcorn.interfaces;

/**
 * The SDK as AdPOPcornFactory gives it.
 */
public interface IAdPOPcornSDK {
}
