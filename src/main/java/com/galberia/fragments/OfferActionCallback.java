package com.galberia.fragments;

/**
 * Reports an offer action's start, finish, success response or failure message.
 */
public interface OfferActionCallback {
    void onSuccess(String response);
    void onFailure(String message);
    void onStart();
    void onFinish();
}
