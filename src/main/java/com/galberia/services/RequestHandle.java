package com.galberia.services;

/** A request a screen has under way. */
public class RequestHandle {
}
