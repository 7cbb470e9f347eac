package com.IGAWorks.AdPOPcorn.interfaces;

/**
 * The holder of the app's keys for the SDK, as AdPOPcornFactory gives it.
 */
public interface IAdPOPcornParameter {
}
