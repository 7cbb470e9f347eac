package com.IGAWorks.AdPOPcorn.interfaces;

/**
 * The ad server's answer to a pop icon request.
 */
public interface IRequestGetPopiconResult {
}
