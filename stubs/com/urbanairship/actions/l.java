// Stand-in for the Urban Airship SDK (not served): the deep link action.
package com.urbanairship.actions;

public class l extends Action {
}
