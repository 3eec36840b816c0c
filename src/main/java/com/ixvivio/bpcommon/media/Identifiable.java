/*
 * Contract for items matched by both a name and an integer id.
 */
package com.ixvivio.bpcommon.media;

public interface Identifiable {

	String getName();

	int getId();

	boolean matches(Identifiable identifiable);

}
