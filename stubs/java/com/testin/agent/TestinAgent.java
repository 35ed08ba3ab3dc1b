// Stand-in for the Testin crash-report SDK (com.testin.agent): the service can't be had,
// so init does nothing and no crash is reported anywhere.
package com.testin.agent;

import android.content.Context;

public class TestinAgent {

	/** 什么也不做 */
	public static void init(Context context) {
	}
}
