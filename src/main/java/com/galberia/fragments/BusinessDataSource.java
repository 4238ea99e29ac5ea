package com.galberia.fragments;

import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

/** Gives the store list its stores, with their distances from the device. */
public interface BusinessDataSource {
	ArrayList<BusinessLocation> getLocations();
}
