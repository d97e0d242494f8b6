/*
 * Holds the adapter's version string in a static field visible within the package.
 */
package com.pririlix.android.googleplayadapter;

class AdapterVersion {
	
	static String version = "2.7.0";
}
