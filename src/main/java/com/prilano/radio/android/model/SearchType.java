package com.prilano.radio.android.model;

/**
 * Search the station list by search type
 */
public enum SearchType {
	Base,
	Genre,
	City;
}
