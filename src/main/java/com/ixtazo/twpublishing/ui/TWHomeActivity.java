/*
 * Home activity with no members of its own; behaviour comes from TWHomeBaseActivity.
 */
package com.ixtazo.twpublishing.ui;

public class TWHomeActivity extends TWHomeBaseActivity implements HomeInterface {
	
}
