// Stand-in for the Urban Airship SDK (not served): an action argument.
package com.urbanairship.actions;

public class ActionValue {
}
