// Stand-in for the Urban Airship SDK (not served): the landing page action.
package com.urbanairship.actions;

public class n extends Action {
}
