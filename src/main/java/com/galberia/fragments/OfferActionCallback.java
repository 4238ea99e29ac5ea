package com.galberia.fragments;

/**
 * Reports an answer's success response or failure message, its clearing, and an action's finish.
 */
public interface OfferActionCallback {
    void onSuccess(String response);
    void onFailure(String message);
    void onAnswerCleared();
    void onFinish();
}
