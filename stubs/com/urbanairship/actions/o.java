// Stand-in for the Urban Airship SDK (not served): the open external URL action.
package com.urbanairship.actions;

public class o extends Action {
}
