// Stand-in for the Urban Airship SDK (not served): the base of an action.
package com.urbanairship.actions;

public abstract class Action {
}
