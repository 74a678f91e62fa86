package com.prilano.radio.android.model;

/**
 * Types of main menu animations
 */
public enum MainMenuAnimationType {
	IN,
	OUT,
	NONE
}
