// Stand-in for the Urban Airship SDK (not served): the share action.
package com.urbanairship.actions;

public class s extends Action {
}
