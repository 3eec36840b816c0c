/*
 * Shared meeting point of the two search tasks; results stays null until the first one finishes.
 */
package com.ixvivio.bpcommon.adapter;

import java.util.List;

final class ResultSink {
		List results;		
		
		final SearchAdapter adapter;
		
		ResultSink(SearchAdapter searchadapter) {
			super();
			this.adapter = searchadapter;
		}

	}
